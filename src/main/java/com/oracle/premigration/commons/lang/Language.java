/*
 * Builds a message lookup from classpath properties bundles. Each base file fills an English
 * dictionary, and for a non-English locale the locale-suffixed file fills a native one. The shared
 * instance is built on first use from the JVM's user.language and user.country properties. It
 * registers six resource names and then calls populate(), so resources must be added before
 * populate runs. Lookups read the current dictionary, native or English, and fall back to English
 * and then to the key itself, applying MessageFormat when arguments are passed.
 */
package com.oracle.premigration.commons.lang;

import com.oracle.premigration.commons.io.StdUtil;
import com.oracle.premigration.exceptions.ConfigurationError;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * Loads different language resource files
 */
public class Language implements Serializable {
    private static final long serialVersionUID = 358849365485784974L;
    public enum SupportedLanguage {
        LANG_EN("en"),
        LANG_ES("es"),
        LANG_DE("de"),
        LANG_FR("fr"),
        LANG_IT("it"),
        LANG_JA("ja"),
        LANG_KO("ko"),
        LANG_PT("pt"),
        LANG_ZH("zh");
        private final String language;

        SupportedLanguage(String lang) {
            language = lang;
        }

        public String getLanguage() {
            return language;
        }

        /**
         * Matches exact lowercase codes only, so "en", "EN", "C" or any unknown code all map to
         * LANG_EN; getLang screens out null before calling this.
         */
        public static SupportedLanguage getSupportedLanguage(String lang)
        {
            return switch (lang) {
                case "es" -> LANG_ES;
                case "de" -> LANG_DE;
                case "fr" -> LANG_FR;
                case "it" -> LANG_IT;
                case "ja" -> LANG_JA;
                case "ko" -> LANG_KO;
                case "pt" -> LANG_PT;
                case "zh" -> LANG_ZH;
                default -> LANG_EN;
            };
        }
    }

    /**
     * Country codes are used only to build suffixed tags such as "zh_TW", never on their own.
     */
    public enum SupportedCountry {
        COUNTRY_BR("BR"),
        COUNTRY_CN("CN"),
        COUNTRY_TW("TW");
        private final String country;

        SupportedCountry(String country) {
            this.country = country;
        }

        public String getCountry() {
            return country;
        }
    }

    private Map<String, String> currentDictionary;
    private final Map<String, String> nativeDictionary = new HashMap<>();
    private final Map<String, String> englishDictionary = new HashMap<>();
    private final List<String> resourceFiles = new ArrayList<>();
    /**
     * Holds the tag forms getLang can produce, plain codes plus pt_BR, zh_CN and zh_TW, so
     * populate can reject anything else, for example "xx".
     */
    private final List<String> supportedLanguages = Arrays.asList(
                        SupportedLanguage.LANG_EN.getLanguage(),
                        SupportedLanguage.LANG_ES.getLanguage(),
                        SupportedLanguage.LANG_DE.getLanguage(),
                        SupportedLanguage.LANG_FR.getLanguage(),
                        SupportedLanguage.LANG_IT.getLanguage(),
                        SupportedLanguage.LANG_JA.getLanguage(),
                        SupportedLanguage.LANG_KO.getLanguage(),
                        SupportedLanguage.LANG_PT.getLanguage() + "_" + SupportedCountry.COUNTRY_BR.getCountry(),
                        SupportedLanguage.LANG_ZH.getLanguage() + "_" + SupportedCountry.COUNTRY_CN.getCountry(),
                        SupportedLanguage.LANG_ZH.getLanguage() + "_" + SupportedCountry.COUNTRY_TW.getCountry());

    private String lang;

    /**
     * The dictionary choice tests the raw argument rather than the resolved tag, so "EN" in any
     * case selects English, while any other value starts on the native dictionary even if populate
     * later falls back to English.
     */
    private Language(String lang, String country) {
        this.lang = getLang(lang, country);

        if (lang.equalsIgnoreCase(SupportedLanguage.LANG_EN.getLanguage())) {
            currentDictionary = englishDictionary;
        } else {
            currentDictionary = nativeDictionary;
        }
    }

    /**
     * Compares references, so two calls restore the original choice; with English as the language
     * the native dictionary stays empty and txt then falls through to English anyway.
     */
    public void alterDictionary() {
        if (currentDictionary == nativeDictionary) {
            currentDictionary = englishDictionary;
        } else {
            currentDictionary = nativeDictionary;
        }
    }

    /**
     * Worked cases: "pt" with any country gives "pt_BR"; "zh" with "TW" gives "zh_TW", and "zh"
     * with null or another country gives "zh_CN"; every other code, such as "fr", "en" or "C", is
     * returned unchanged.
     */
    private String getLang(String lang, String country) {
        if (lang == null)
            return SupportedLanguage.LANG_EN.getLanguage();

        SupportedLanguage sLang = SupportedLanguage.getSupportedLanguage(lang);

        switch (sLang) {
            case LANG_PT -> {
                return SupportedLanguage.LANG_PT.getLanguage() + "_" + SupportedCountry.COUNTRY_BR.getCountry();
            }
            case LANG_ZH -> {
                if (country == null) {
                    return SupportedLanguage.LANG_ZH.getLanguage() + "_" + SupportedCountry.COUNTRY_CN.getCountry();
                }

                if (country.equals(SupportedCountry.COUNTRY_TW.getCountry())) {
                    return SupportedLanguage.LANG_ZH.getLanguage() + "_" + SupportedCountry.COUNTRY_TW.getCountry();
                }

                return SupportedLanguage.LANG_ZH.getLanguage() + "_" + SupportedCountry.COUNTRY_CN.getCountry();
            }
            default -> {
                return lang;
            }
        }
    }

    /**
     * The nested holder class is initialised by the JVM once, on the first getInstance call, so
     * the default resources load lazily and only once.
     */
    private static final class InstanceHolder {
        static final Language instance = Language.getInstanceWithDefaultResources();
    }

    public static Language getInstance() {
        return InstanceHolder.instance;
    }

    private static synchronized Language getInstanceWithDefaultResources() {
        Language lang = new Language(System.getProperty("user.language"), System.getProperty("user.country"));

        // The order of these names does not matter, but no key may appear in two of them, or
        // populateDictionary aborts the load.
        return lang.addResource("/general_messages").
                addResource("/check_messages").
                addResource("/error_messages").
                addResource("/exceptions_messages").
                addResource("/text_report").
                addResource("/html_report").
                populate();
    }

    public Language addResource(String resource) {
        this.resourceFiles.add(resource);
        return this;
    }

    public Language populate() {

        // "c" covers the POSIX C locale, which names no real language.
        if (lang == null || lang.toLowerCase().equals("c")) {
            StdUtil.errPrintf("Language [%s] cannot be determined, defaulting to English\n", lang);
            lang = SupportedLanguage.LANG_EN.getLanguage();
        } else {
            if (!supportedLanguages.contains(lang)) {
                StdUtil.errPrintf("Unsupported language [%s], defaulting to English\n", lang);
                lang = SupportedLanguage.LANG_EN.getLanguage();
            }
        }

        // This check sits outside the try, so it propagates as IllegalStateException instead of
        // being wrapped as ConfigurationError.
        if (resourceFiles.size() == 0) {
            StdUtil.errPrintln("No dictionary file loaded!");
            throw new IllegalStateException(("No dictionary file loaded!"));
        }

        try {


            for (String resource : resourceFiles) {


                String enPath = resource + ".properties";
                // The English base file is loaded for every resource, whatever the locale, so
                // English can serve as the fallback for every key.
                try (InputStream is = getClass().getResourceAsStream(enPath)) {
                    populateDictionary(new PropertyResourceBundle(new InputStreamReader(is, StandardCharsets.UTF_8)), englishDictionary);

                }

                if (!lang.equalsIgnoreCase(SupportedLanguage.LANG_EN.getLanguage())) {
                    String path = resource + "_" + lang + ".properties";
                    try (InputStream is = getClass().getResourceAsStream(path)) {

                        // A missing translation file is skipped, and its keys then resolve through
                        // the English fallback in txt.
                        if (is == null)
                            continue;
                        populateDictionary(new PropertyResourceBundle(new InputStreamReader(is, StandardCharsets.UTF_8)), nativeDictionary);
                    }
                }

            }


            return this;
        } catch (Exception e) {
            e.printStackTrace();
            throw new ConfigurationError("Unable to load message files.");
        }
    }

    /**
     * put returns the earlier value, so a key already present in the target map triggers the
     * abort. Calling populate a second time on the same instance therefore fails, because it
     * reloads keys that are already present.
     */
    private void populateDictionary(ResourceBundle source, Map<String, String> dictionary) {

        Enumeration<String> keys = source.getKeys();
        while (keys.hasMoreElements()) {
            String key = keys.nextElement();
            String oldVal = dictionary.put(key, source.getString(key));
            if (oldVal != null) {
                StdUtil.println("Overlapping Resource File (" + key + "). Exiting...");
                throw new IllegalStateException("Overlapping Resource File (" + key + "). Exiting...");
            }
        }
    }

    public String txt(String StringKey) {
        if (currentDictionary.containsKey(StringKey)) {
            return currentDictionary.get(StringKey);
        } else {
            return entxt(StringKey);
        }
    }

    /**
     * With values, the entry is used as a MessageFormat pattern, e.g. "{0} rows" with 5 gives "5
     * rows". With no values the raw entry is returned unformatted, so quotes and braces stay
     * literal.
     */
    public String txt(String StringKey, Object... values) {
        if (currentDictionary.containsKey(StringKey)) {
            if (values.length > 0) {
                return MessageFormat.format(currentDictionary.get(StringKey), values);
            } else {
                return currentDictionary.get(StringKey);
            }
        } else {
            return entxt(StringKey, values);
        }
    }

    public String entxt(String StringKey) {
        if (englishDictionary.containsKey(StringKey)) {
            return englishDictionary.get(StringKey);
        } else {
            return StringKey;
        }
    }

    /**
     * An unknown key is returned as is and the values are ignored, so callers see the key text
     * instead of an exception.
     */
    public String entxt(String StringKey, Object... values) {
        if (englishDictionary.containsKey(StringKey)) {
            if (values.length > 0) {
                return MessageFormat.format(englishDictionary.get(StringKey), values);
            } else {
                return englishDictionary.get(StringKey);
            }
        } else {
            return StringKey;
        }
    }


    /**
     * Its signature matches txt(String, Object...), so a method reference such as
     * Language.getInstance()::txt satisfies it.
     */
    public interface LangChoice {
        /**
         * Chooses a message for the given key and values at runtime.
         */
        String choice(String key, Object... values);
    }
}
