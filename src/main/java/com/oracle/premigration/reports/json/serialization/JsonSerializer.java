package com.oracle.premigration.reports.json.serialization;

import com.oracle.premigration.exceptions.CommonException;
import com.oracle.premigration.exceptions.JSONSER100;
import com.oracle.premigration.helpers.Utilities;
import com.oracle.premigration.logger.PremigrationLogger;
import com.oracle.premigration.reports.json.CpatJsonIgnore;
import com.oracle.premigration.reports.json.CpatJsonIgnoreIfNull;
import com.oracle.premigration.reports.json.CpatJsonPreferNullOverEmpty;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonStructure;
import jakarta.json.JsonValue;
import jakarta.json.JsonWriter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Reflection-based conversion of report objects to JSON; nothing is cached, so every call re-reads
 * getters and annotations.
 */
public class JsonSerializer {
    private static final PremigrationLogger log = PremigrationLogger.getLogger(JsonSerializer.class.getName());

    private JsonSerializer() {
        // Container class of static methods only
    }

    /**
     * Convert the POJO dynbean into a JSON structure and write it out to the indicated file.
     * 
     * @param reportData The data for the final report.
     * @param jsonOutputFilename Filename of the JSON file
     * @return jsonFilename name of the json file
     */
    public static String writeJSON(Object reportData, String jsonOutputFilename) throws CommonException {
        try {
            // Every toJson branch builds a JSON array or object, so this cast holds; a null
            // reportData escapes as NullPointerException rather than JSONSER100.
            JsonStructure jsonReport = (JsonStructure) toJson(reportData);
            File reportFile = new File(jsonOutputFilename);
            FileWriter fileWriter = new FileWriter(reportFile);
            try {
                JsonWriter writer = Json.createWriter(fileWriter);
                writer.write(jsonReport);
                // Closing the JsonWriter also closes the FileWriter, so the file is flushed before its
                // path is returned.
                writer.close();
            } finally {
                fileWriter.close();
            }
            Utilities.throwExceptionForTesting("cpat.lrg.forceWriteErrorTest", "Forced Exception Test JSON");
            return reportFile.getCanonicalPath();
        } catch (IOException e) {
            // Failures creating or writing the file, or resolving its canonical path, all surface
            // as JSONSER100.
            throw new JSONSER100(e);
        }
    }

    /**
     * Convert a POJO into a jakarta.json.JsonValue (it might actually be an array or object).
     * 
     * <p>Lists become JSON arrays, maps become JSON objects keyed by the string form of each key, and any other object becomes a
     * JSON object built from its public getters.
     * 
     * <p>Getters annotated with CpatJsonIgnore are skipped. Null getter values are omitted when annotated with
     * CpatJsonIgnoreIfNull, written as null when annotated with CpatJsonPreferNullOverEmpty, and written as an empty string
     * otherwise.
     * 
     * @param object the object or map that must be converted to json
     * @return an object that extends JsonValue and which can be added to the growing Json object
     */
    public static JsonValue toJson(Object object) {
        JsonValue result;
        // Lists and maps are checked first; every other object, including sets and arrays, is
        // written through its getters.
        if (object instanceof List) {
            // Create new array builder
            List list = (List) object;
            JsonArrayBuilder arrayBuilder = Json.createArrayBuilder();
            for (Object element : list) {
                // Null elements land here and become JSON null, unlike null getter values, which
                // default to an empty string.
                if (isSimpleType(element)) {
                    addSimpleJsonValue(null, arrayBuilder, null, element);
                } else {
                    arrayBuilder.add(toJson(element));
                }
            }
            result = arrayBuilder.build();

        } else if (object instanceof Map) {
            // Create new object builder
            Map<Object, Object> map = (Map) object;
            JsonObjectBuilder objectBuilder = Json.createObjectBuilder();
            for (Map.Entry<Object, Object> entry : map.entrySet()) {
                Object key = entry.getKey();
                Object mapObj = entry.getValue();
                if (isSimpleType(mapObj)) {
                    // Keys are written by toString: a null key throws, and keys with the same
                    // string form overwrite each other, the last iterated winning.
                    addSimpleJsonValue(objectBuilder, null, key.toString(), mapObj);
                } else {
                    objectBuilder.add(key.toString(), toJson(map.get(key)));
                }
            }
            result = objectBuilder.build();
        } else {
            // Any other object is serialized through its public getters.
            JsonObjectBuilder objectBuilder = Json.createObjectBuilder();
            Class<?> clazz = object.getClass();
            // getMethods includes inherited public methods in no fixed order, so field order in
            // the output may vary.
            for (Method getter : clazz.getMethods()) {
                if (!isInappropriateMethod(getter)) {
                    String name = getterNameToJsonFieldName(getter.getName());
                    Object value;
                    try {
                        value = getter.invoke(object);
                    } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                        log.severe("Unexpected exception in JSON Serializer", e);
                        // A failing getter is logged and its field left out; the rest of the
                        // object is still written.
                        continue;
                    }
                    // CpatJsonIgnoreIfNull drops the key, CpatJsonPreferNullOverEmpty writes null,
                    // otherwise an empty string; IgnoreIfNull wins if both are present.
                    if (value == null) {
                        if (!getter.isAnnotationPresent(CpatJsonIgnoreIfNull.class)) {
                            if (getter.isAnnotationPresent(CpatJsonPreferNullOverEmpty.class)) {
                                objectBuilder.addNull(name);
                            } else {
                                objectBuilder.add(name, "");
                            }
                        }
                    } else {
                        if (isSimpleType(value)) {
                            // very blunt instrument check for simple types.
                            addSimpleJsonValue(objectBuilder, null, name, value);
                        } else {
                            // nested list, map or object: convert recursively
                            objectBuilder.add(name, toJson(value));
                        }
                    }
                }
            }
            result = objectBuilder.build();
        }
        return result;
    }

    /**
     * Given a JsonBuilder, a key name, and a POJO object, convert it into a comparable primitive type and add to the builder.
     * 
     * @param objectBuilder JsonObjectBuilder object under construction to receive the field key-value pair.
     * @param arrayBuilder JsonArrayBuilder object under construction to receive the item value.
     * @param objectName key name
     * @param object POJO for which to extract a Json object format
     */
    private static void addSimpleJsonValue(JsonObjectBuilder objectBuilder,
            JsonArrayBuilder arrayBuilder,
            String objectName,
            Object object) {
        // Writes to objectBuilder under objectName when it is set, otherwise appends to
        // arrayBuilder. Null reaches here only from list elements and map values.
        if (object == null) {
            if (objectBuilder != null) {
                objectBuilder.add(objectName, JsonValue.NULL);
            } else {
                arrayBuilder.add(JsonValue.NULL);
            }
        } else if (object instanceof String) {
            if (objectBuilder != null) {
                objectBuilder.add(objectName, (String) object);
            } else {
                arrayBuilder.add((String) object);
            }
        } else if (object instanceof Enum) {
            if (objectBuilder != null) {
                objectBuilder.add(objectName, ((Enum) object).name());
            } else {
                arrayBuilder.add(((Enum) object).name());
            }
        } else if (object instanceof Date) {
            if (objectBuilder != null) {
                objectBuilder.add(objectName, Utilities.getISODateTimeString(object));
            } else {
                arrayBuilder.add(Utilities.getISODateTimeString(object));
            }
        } else if (object instanceof Integer) {
            if (objectBuilder != null) {
                objectBuilder.add(objectName, (Integer) object);
            } else {
                arrayBuilder.add((Integer) object);
            }
        } else if (object instanceof Boolean) {
            if (objectBuilder != null) {
                objectBuilder.add(objectName, (Boolean) object ? JsonValue.TRUE : JsonValue.FALSE);
            } else {
                arrayBuilder.add((Boolean) object ? JsonValue.TRUE : JsonValue.FALSE);
            }
        } else if (object instanceof Float) {
            if (objectBuilder != null) {
                objectBuilder.add(objectName, (Float) object);
            } else {
                arrayBuilder.add((Float) object);
            }
        } else if (object instanceof Double) {
            if (objectBuilder != null) {
                objectBuilder.add(objectName, (Double) object);
            } else {
                arrayBuilder.add((Double) object);
            }

        } else if (object instanceof Long) {
            if (objectBuilder != null) {
                objectBuilder.add(objectName, (Long) object);
            } else {
                arrayBuilder.add((Long) object);
            }
        } else {
            // Only reached if isSimpleType accepts a type not handled above; a message string is
            // written as the value instead of throwing.
            String wth;
            wth = "Something went wrong and addSimpleJson was passed something inappropriate.  Class: " + object.getClass()
                    + ", value: " + object;
            if (objectBuilder != null) {
                objectBuilder.add(objectName, wth);
            } else {
                arrayBuilder.add(wth);
            }
        }
    }

    /**
     * Determine if the passed in object is one of the acceptable simple format object values.
     * 
     * @param object Object to if is recognizable as a simple object.
     * @return true if the object is of simple type.
     */
    private static boolean isSimpleType(Object object) {
        // Must list the same types as addSimpleJsonValue. Other values, such as Short, BigDecimal
        // or Character, are serialized as objects built from their getters.
        return (object == null
            || object instanceof String
            || object instanceof Enum
            || object instanceof Date
            || object instanceof Integer
            || object instanceof Boolean
            || object instanceof Float
            || object instanceof Double
            || object instanceof Long);
    }

    /**
     * Returns whether the getter method should or should not be ignored for the purposes of determining the JSON output.
     * 
     * <p>The rule is that the method must be named as a GETTER (by existing convention only), have no parameters, must not be
     * declared by Object and must not be annotated with CpatJsonIgnore.
     * 
     * @param getter Method that declares a potential value will be written out to JSON.
     * @return whether the getter should be skipped when writing JSON.
     */
    private static boolean isInappropriateMethod(Method getter) {
        // Boolean getters named isX are not written. The Object check drops getClass, which every
        // class would otherwise contribute.
        return !getter.getName().startsWith("get")
            || getter.getParameterTypes().length > 0
            || getter.getDeclaringClass() == Object.class
            || getter.isAnnotationPresent(CpatJsonIgnore.class);
    }

    /**
     * Convert the Java class getter method name into a respectable Json field name.
     * 
     * @param getterName Name of the getter method
     * @return String
     */
    private static String getterNameToJsonFieldName(String getterName) {
        // Lower-cases only the character after get: getCheckName gives checkName, getURL gives
        // uRL.
        return getterName.substring(3, 4).toLowerCase() + getterName.substring(4);
    }
}
