/*
 * Declares every command line option as an enum constant that carries its long name, an optional
 * short name, how many values it takes, the placeholder name of its value, a description key, and
 * optionally the enum its values come from together with default values. The parser and the help
 * output read these through the getters. getDescription builds the help text through Language by
 * joining the value enum's listed help names and the defaults' help names into the key's two
 * arguments.
 */
package com.oracle.premigration.cli;

import com.oracle.premigration.commons.enums.GatherDetailsOptions;
import com.oracle.premigration.commons.enums.LoggingLevel;
import com.oracle.premigration.commons.enums.MigrationMethod;
import com.oracle.premigration.commons.enums.ReportFormat;
import com.oracle.premigration.commons.enums.ResultLevel;
import com.oracle.premigration.commons.enums.TargetCloud;
import com.oracle.premigration.commons.lang.Language;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The command line options. Long names are the constant names in lower case without underscores.
 * Options that take values from an enum list those values (the ones shown in help) and their
 * defaults in the description, as {0} and {1} of the description key.
 */
public enum CliOption {
  /**
   * Flags built with TAKES_NO_ARGS have no parameter name, no value type and no defaults, so
   * getDefaultValue returns null and getDescription formats the key without arguments.
   */
  HELP("help", null, NumParams.TAKES_NO_ARGS, null, "CLI_OPTION_HELP_DESC", null),
  VERSION("version", null, NumParams.TAKES_NO_ARGS, null, "CLI_OPTION_VERSION_DESC", null),
  SIMPLE_VERSION("simpleversion", null, NumParams.TAKES_NO_ARGS, null, "CLI_OPTION_SIMPLE_VERSION_DESC", null),
  COMPARE_VERSION("compareversion", null, NumParams.TAKES_ONE_ARG, "version", "CLI_OPTION_COMPARE_VERSION_DESC", null),
  UPDATE_CHECK("updatecheck", null, NumParams.TAKES_NO_ARGS, null, "CLI_OPTION_UPDATE_CHECK_DESC", null),

  CONNECT_STRING("connectstring", null, NumParams.TAKES_ONE_ARG, "connect_string", "CLI_OPTION_CONNECT_STRING_DESC", null),
  USERNAME("username", null, NumParams.TAKES_ONE_ARG, "user", "CLI_OPTION_USERNAME_DESC", null),
  SYSDBA("sysdba", null, NumParams.TAKES_NO_ARGS, null, "CLI_OPTION_SYSDBA_DESC", null),
  /**
   * Several PDB names make this run analyse each named container in a separate child run, and each
   * child gets a single name.
   */
  PDBNAME("pdbname", null, NumParams.TAKES_ONE_OR_MORE_ARGS, "pdb", "CLI_OPTION_PDBNAME_DESC", null),
  OUTDIR("outdir", null, NumParams.TAKES_ONE_ARG, "dir", "CLI_OPTION_OUTDIR_DESC", null),
  OUTFILEPREFIX("outfileprefix", null, NumParams.TAKES_ONE_ARG, "prefix", "CLI_OPTION_OUTFILEPREFIX_DESC", null),
  /**
   * One default here, so getDefaultValue and getDefaultValues both yield FINE.
   */
  LOGGINGLEVEL("logginglevel", null, NumParams.TAKES_ONE_ARG, "level", "CLI_OPTION_LOGGINGLEVEL_DESC", LoggingLevel.class,
      LoggingLevel.FINE),
  QUIET("quiet", null, NumParams.TAKES_NO_ARGS, null, "CLI_OPTION_QUIET_DESC", null),
  ZIP("zip", null, NumParams.TAKES_NO_ARGS, null, "CLI_OPTION_ZIP_DESC", null),
  ENLANG("enlang", null, NumParams.TAKES_NO_ARGS, null, "CLI_OPTION_ENLANG_DESC", null),

  SCHEMAS("schemas", null, NumParams.TAKES_ONE_OR_MORE_ARGS, "schema", "CLI_OPTION_SCHEMAS_DESC", null),
  EXCLUDE_SCHEMAS("excludeschemas", null, NumParams.TAKES_ONE_OR_MORE_ARGS, "schema", "CLI_OPTION_EXCLUDE_SCHEMAS_DESC", null),
  TABLESPACES("tablespaces", null, NumParams.TAKES_ONE_OR_MORE_ARGS, "tablespace", "CLI_OPTION_TABLESPACES_DESC", null),
  EXCLUDE_TABLESPACES("excludetablespaces", null, NumParams.TAKES_ONE_OR_MORE_ARGS, "tablespace",
      "CLI_OPTION_EXCLUDE_TABLESPACES_DESC", null),
  /**
   * There is a value enum but no default, so the defaults list is empty, getDefaultValue returns
   * null, and the {1} argument of the description joins nothing.
   */
  TARGET_CLOUD("targetcloud", null, NumParams.TAKES_ONE_ARG, "target", "CLI_OPTION_TARGET_CLOUD_DESC", TargetCloud.class),
  FULL("full", null, NumParams.TAKES_NO_ARGS, null, "CLI_OPTION_FULL_DESC", null),
  MIGRATION_METHOD("migrationmethod", null, NumParams.TAKES_ONE_OR_MORE_ARGS, "method", "CLI_OPTION_MIGRATION_METHOD_DESC",
      MigrationMethod.class, MigrationMethod.DATAPUMP),
  ANALYSISPROPS("analysisprops", null, NumParams.TAKES_ONE_ARG, "file", "CLI_OPTION_ANALYSISPROPS_DESC", null),
  /**
   * There are two defaults, so getDefaultValue gives only JSON while getDefaultValues gives JSON
   * then TEXT, and the description lists both in that order.
   */
  REPORT_FORMAT("reportformat", null, NumParams.TAKES_ONE_OR_MORE_ARGS, "format", "CLI_OPTION_REPORT_FORMAT_DESC",
      ReportFormat.class, ReportFormat.JSON, ReportFormat.TEXT),
  MAXTEXTROWS("maxtextrows", null, NumParams.TAKES_ONE_ARG, "rows", "CLI_OPTION_MAXTEXTROWS_DESC", null),
  SQL_IN_TEXT_REPORT("sqlintextreport", null, NumParams.TAKES_NO_ARGS, null, "CLI_OPTION_SQL_IN_TEXT_REPORT_DESC", null),
  MAXRELEVANTOBJECTS("maxrelevantobjects", null, NumParams.TAKES_ONE_ARG, "count", "CLI_OPTION_MAXRELEVANTOBJECTS_DESC", null),
  RESULT_LEVEL("resultlevel", null, NumParams.TAKES_ONE_ARG, "level", "CLI_OPTION_RESULT_LEVEL_DESC", ResultLevel.class,
      ResultLevel.R1),
  GENFIXUPS("genfixups", null, NumParams.TAKES_NO_ARGS, null, "CLI_OPTION_GENFIXUPS_DESC", null),
  /**
   * When the option is not given, the CDB analysis treats it as 1 and runs the PDB analyses one at
   * a time.
   */
  MAXSUBPROCESSES("maxsubprocesses", null, NumParams.TAKES_ONE_ARG, "count", "CLI_OPTION_MAXSUBPROCESSES_DESC", null),
  GATHERDETAILS("gatherdetails", null, NumParams.TAKES_ONE_OR_MORE_ARGS, "detail", "CLI_OPTION_GATHERDETAILS_DESC",
      GatherDetailsOptions.class, GatherDetailsOptions.NONE),
  REPORT_FILTER_FILE("reportfilterfile", null, NumParams.TAKES_ONE_ARG, "file", "CLI_OPTION_REPORT_FILTER_FILE_DESC", null),
  REPORT_EXCLUDE_OBJECTS("reportexcludeobjects", null, NumParams.TAKES_ONE_ARG, "objects", "CLI_OPTION_REPORT_EXCLUDE_OBJECTS_DESC",
      null),
  REPORT_EXCLUDE_TYPES("reportexcludetypes", null, NumParams.TAKES_ONE_ARG, "types", "CLI_OPTION_REPORT_EXCLUDE_TYPES_DESC", null),
  REPORT_EXCLUDE_OWNERS("reportexcludeowners", null, NumParams.TAKES_ONE_ARG, "owners", "CLI_OPTION_REPORT_EXCLUDE_OWNERS_DESC",
      null),
  CPATKEY("cpatkey", null, NumParams.TAKES_ONE_ARG, "key", "CLI_OPTION_CPATKEY_DESC", null),

  /**
   * No other constant has a short name; every other getOpt returns null.
   */
  GETTARGETPROPS("gettargetprops", "gtp", NumParams.TAKES_NO_ARGS, null, "CLI_OPTION_GETTARGETPROPS_DESC", null),

  PARFILE("parfile", null, NumParams.TAKES_ONE_ARG, "file", "CLI_OPTION_PARFILE_DESC", null),
  LOADPASSWORD("loadpassword", null, NumParams.TAKES_NO_ARGS, null, "CLI_OPTION_LOADPASSWORD_DESC", null),
  NOCONSOLE("noconsole", null, NumParams.TAKES_NO_ARGS, null, "CLI_OPTION_NOCONSOLE_DESC", null);

  /**
   * How many values an option takes on the command line. Several values are separate tokens.
   */
  public enum NumParams {
    TAKES_NO_ARGS,
    TAKES_ONE_ARG,
    TAKES_ONE_OR_MORE_ARGS,
    TAKES_ZERO_OR_MORE_ARGS
  }

  private final String longOpt;
  private final String opt;
  private final NumParams numParams;
  private final String paramName;
  private final String descriptionKey;
  /**
   * The class must be an enum that implements HelpOption, because getDescription lists its
   * constants through getEnumConstants.
   */
  private final Class<? extends HelpOption> valueType;
  /**
   * Every default is cast to HelpOption in getDescription, so each one must be a constant of a
   * type that implements it, normally valueType.
   */
  private final List<Enum<?>> defaultValues;

  CliOption(String longOpt, String opt, NumParams numParams, String paramName, String descriptionKey,
      Class<? extends HelpOption> valueType, Enum<?>... defaultValues) {
    this.longOpt = longOpt;
    this.opt = opt;
    this.numParams = numParams;
    this.paramName = paramName;
    this.descriptionKey = descriptionKey;
    this.valueType = valueType;
    // When no defaults are passed, the varargs array is empty and the result is an empty list,
    // never null. List.of also makes the list unmodifiable and rejects null elements.
    this.defaultValues = List.of(defaultValues);
  }

  /**
   * @return the short name, or null when the option has none.
   */
  public String getOpt() {
    return opt;
  }

  public String getLongOpt() {
    return longOpt;
  }

  public String getDashedLongOpt() {
    // This gives the form the command line uses, for example "--connectstring", which
    // NameSpace.getArgumentValue looks for among its tokens.
    return "--" + longOpt;
  }

  /**
   * No option is required by the parser itself; each mode checks what it needs.
   */
  public boolean isRequired() {
    return false;
  }

  public String getParamName() {
    return paramName;
  }

  public NumParams getNumParams() {
    return numParams;
  }

  /**
   * @return the first default value, or null when the option has none.
   */
  public Enum<?> getDefaultValue() {
    // Only the first default is returned, so callers that must honour several defaults, as
    // REPORT_FORMAT has, need getDefaultValues instead.
    return defaultValues.isEmpty() ? null : defaultValues.get(0);
  }

  /**
   * @return the default values in order; empty when the option has none.
   */
  public List<Enum<?>> getDefaultValues() {
    // The list is unmodifiable, so callers cannot add defaults through it.
    return defaultValues;
  }

  /**
   * The description text. For an option with a value enum, {0} is the list of the values shown in
   * help and {1} the list of defaults.
   */
  public String getDescription() {
    Language lang = Language.getInstance();
    // An option without a value enum gets its text from the key with no arguments filled in.
    if (valueType == null) {
      return lang.txt(descriptionKey);
    }
    // Values come in enum declaration order. Those whose showInHelp is false are still accepted on
    // the command line but left out of this list.
    String values = Arrays.stream(valueType.getEnumConstants())
                          .filter(HelpOption::showInHelp)
                          .map(HelpOption::getHelpName)
                          .collect(Collectors.joining(", "));
    // Defaults keep their constructor order and are not filtered by showInHelp, so a hidden value
    // set as a default still appears in {1}.
    String defaults = defaultValues.stream()
                                   .map(value -> ((HelpOption) value).getHelpName())
                                   .collect(Collectors.joining(", "));
    return lang.txt(descriptionKey, values, defaults);
  }
}
