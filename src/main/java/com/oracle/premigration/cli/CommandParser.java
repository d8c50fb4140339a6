/*
 * Turns raw command-line arguments into a CommandLineArgs value by trying one mode after another:
 * help or version, then update checks, then a parameter file, then target mode, and finally source
 * mode. The constructor builds one Apache Commons CLI option set per mode from CliOption
 * constants. parse() runs those sets against the same argument array in that fixed order and
 * returns at the first mode that matches. The buildCommonArgs, buildSourceArgs and buildTargetArgs
 * methods fill a shared builder, and buildCommonArgs may prompt for a password while parsing.
 * printHelp reuses the same option sets to print one help section per mode.
 */
package com.oracle.premigration.cli;

import static com.oracle.premigration.cli.CliOption.*;

import com.oracle.premigration.commons.enums.GatherDetailsOptions;
import com.oracle.premigration.commons.enums.LoggingLevel;
import com.oracle.premigration.commons.enums.MigrationMethod;
import com.oracle.premigration.commons.enums.ReportFormat;
import com.oracle.premigration.commons.enums.ResultLevel;
import com.oracle.premigration.commons.enums.TargetCloud;
import com.oracle.premigration.commons.lang.Language;

import java.io.Console;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.logging.Level;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionGroup;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

@SuppressWarnings("java:S106")
public class CommandParser {
	/**
	 * Shared source of localized text for the password prompt and every help section.
	 */
	private static final Language lang = Language.getInstance();
	/**
	 * Holds the help and version flags in one group, so at most one of them may appear; parse()
	 * checks this set first.
	 */
	private final Options helpOptions = new Options();
	private final Options sourceOptions = new Options();
	private final Options targetOptions = new Options();
	/**
	 * Holds the simple-version, compare-version and update-check flags as one group, so only one
	 * of them may be chosen per run.
	 */
	private final Options updateOptions = new Options();
	/**
	 * Includes OUTDIR and OUTFILEPREFIX so that those two values can be given together with a
	 * parameter file.
	 */
	private final Options configurationFileOptions = new Options();
	/**
	 * Has the same options as sourceOptions except the hidden CPATKEY, and is used only by
	 * printHelp, so that option never shows in the source-mode help.
	 */
	private final Options visibleSourceOptions = new Options();

	public CommandParser() {
		/* "help" mode options */
		OptionGroup helpGroup = createGroup(HELP, VERSION);
		helpOptions.addOptionGroup(helpGroup);

		OptionGroup updateGroup = createGroup(SIMPLE_VERSION, COMPARE_VERSION, UPDATE_CHECK);
		updateOptions.addOptionGroup(updateGroup);

		/* build common options */
		CliOption[] commonOptions = { CONNECT_STRING, USERNAME, SYSDBA, PDBNAME, OUTDIR, OUTFILEPREFIX, LOGGINGLEVEL, QUIET, ZIP,
				ENLANG };

		// Each addOptions call builds new Option objects, so no two sets share an instance; the
		// description change in printHelpForMode affects only the target set's username option.
		addOptions(sourceOptions, commonOptions);
		addOptions(visibleSourceOptions, commonOptions);
		addOptions(targetOptions, commonOptions);

		/* source mode options */
		OptionGroup schemasGroup = createGroup(SCHEMAS, EXCLUDE_SCHEMAS);
		// Each group lets only one of its two options be selected, so includes and excludes cannot
		// be mixed; the same group instances serve both source sets.
		OptionGroup tablespacesGroup = createGroup(TABLESPACES, EXCLUDE_TABLESPACES);

		sourceOptions.addOptionGroup(schemasGroup);
		sourceOptions.addOptionGroup(tablespacesGroup);

		visibleSourceOptions.addOptionGroup(schemasGroup);
		visibleSourceOptions.addOptionGroup(tablespacesGroup);

		CliOption[] visibleOptions = { TARGET_CLOUD, FULL, MIGRATION_METHOD, ANALYSISPROPS, REPORT_FORMAT, MAXTEXTROWS,
				SQL_IN_TEXT_REPORT, MAXRELEVANTOBJECTS, RESULT_LEVEL, GENFIXUPS, MAXSUBPROCESSES, GATHERDETAILS, REPORT_FILTER_FILE,
				REPORT_EXCLUDE_OBJECTS, REPORT_EXCLUDE_TYPES, REPORT_EXCLUDE_OWNERS };

		// Accepted when parsing source mode but left out of the help listing.
		CliOption[] hiddenOptions = { CPATKEY };

		addOptions(visibleSourceOptions, visibleOptions);
		addOptions(sourceOptions, visibleOptions);
		addOptions(sourceOptions, hiddenOptions);

		/* target mode options */
		addOptions(targetOptions, GETTARGETPROPS);

		/* configfile mode options */
		addOptions(configurationFileOptions, PARFILE, LOADPASSWORD, NOCONSOLE, OUTDIR, OUTFILEPREFIX);
	}

	/**
	 * Returns at the first mode that matches, in this order: help or version, update, parameter
	 * file, target, source. Only the last two parses reject unknown tokens, and a
	 * NumberFormatException from source mode is rethrown as a ParseException.
	 */
	public CommandLineArgs parse(String[] arguments) throws ParseException {
		CommandLineParser parser = new DefaultParser();

		/* first parse for help */
		CommandLine helpCmd;
		// With stopAtNonOption set to true, an unrecognized token ends parsing instead of raising
		// an error, so options from other modes don't break this pass; flags placed after such a
		// token are not seen here.
		helpCmd = parser.parse(helpOptions, arguments, true);
		// An empty argument array is handled as a request for help.
		if (arguments.length == 0 || helpCmd.hasOption(HELP.getLongOpt()) || helpCmd.hasOption(VERSION.getLongOpt())) {
			boolean help = arguments.length == 0 || helpCmd.hasOption(HELP.getLongOpt());
			return CommandLineArgs.builder().outdir(getDefaultOutputDirectory()).help(help).version(helpCmd.hasOption(VERSION.getLongOpt()))
					.build();
		}

		/* secondly parse for update check args */
		CommandLine updateCmd = parser.parse(updateOptions, arguments, true);
		// The compare-version value is read only when that flag is present; otherwise it stays
		// null.
		if (updateCmd.hasOption(SIMPLE_VERSION.getLongOpt()) || updateCmd.hasOption(COMPARE_VERSION.getLongOpt())
				|| updateCmd.hasOption(UPDATE_CHECK.getLongOpt())) {

			String compareVersion = updateCmd.hasOption(COMPARE_VERSION.getLongOpt())
					? getLatestOptionForArg(updateCmd, COMPARE_VERSION.getLongOpt())
					: null;

			return CommandLineArgs.builder().outdir(getDefaultOutputDirectory()).simpleVersion(updateCmd.hasOption(SIMPLE_VERSION.getLongOpt()))
					.compareVersion(compareVersion).checkForUpdates(updateCmd.hasOption(UPDATE_CHECK.getLongOpt())).build();
		}

		/* thirdly parse for configuration file */
		CommandLine parFileCmd = parser.parse(configurationFileOptions, arguments, true);
		// A parameter file given as an empty string counts as absent, so parsing continues to
		// target and source mode.
		String parameterFile = parFileCmd.hasOption(PARFILE.getLongOpt()) ? getLatestOptionForArg(parFileCmd, PARFILE.getLongOpt()) : null;
		boolean loadPassword = parFileCmd.hasOption(LOADPASSWORD.getLongOpt());
		boolean noconsole = parFileCmd.hasOption(NOCONSOLE.getLongOpt());
		String outdir = parFileCmd.hasOption(OUTDIR.getLongOpt()) ? getLatestOptionForArg(parFileCmd, OUTDIR.getLongOpt())
				: getDefaultOutputDirectory();
		String outFilePrefix = parFileCmd.hasOption(OUTFILEPREFIX.getLongOpt()) ? getLatestOptionForArg(parFileCmd, OUTFILEPREFIX.getLongOpt())
				: null;

		if (parameterFile != null && !parameterFile.isEmpty()) {
			CommandLineArgs.CommandLineArgsBuilder parBuilder = CommandLineArgs.builder();

			// parFileCmd defines none of the connection options, so buildCommonArgs finds them
			// absent and supplies only defaults, with no password prompt; outdir and outFilePrefix
			// from this pass are then applied over them.
			parBuilder = buildCommonArgs(parBuilder, parFileCmd);

			return parBuilder.configurationFile(parameterFile).loadPassword(loadPassword).noconsole(noconsole).outdir(outdir)
					.outFilePrefix(outFilePrefix).build();
		}

		/* then attempt to parse for target mode */
		try {

			// A strict parse that throws on any source-only option. An argument list holding only
			// common options succeeds here, so it yields target-mode args with fetchTargetProps
			// false, and it may prompt for a password along the way.
			CommandLine targetCmd = parser.parse(targetOptions, arguments);
			CommandLineArgs.CommandLineArgsBuilder targetBuilder = CommandLineArgs.builder();

			targetBuilder = buildCommonArgs(targetBuilder, targetCmd);
			return buildTargetArgs(targetBuilder, targetCmd).build();
		} catch (ParseException pe) {
			List<String> argList = Arrays.asList(arguments);
			// If the target flag was typed, its parse error is reported as it is instead of
			// falling back to source mode, which doesn't know that flag.
			if (argList.contains("--" + GETTARGETPROPS.getLongOpt()) || argList.contains("-" + GETTARGETPROPS.getOpt()))
				throw pe;
		}

		/* failing target mode parsing, source mode assumed */
		try {
			// Also strict, so unknown options and a second member of an include/exclude group
			// raise a ParseException to the caller.
			CommandLine sourceCmd = parser.parse(sourceOptions, arguments);
			CommandLineArgs.CommandLineArgsBuilder sourceBuilder = CommandLineArgs.builder();

			sourceBuilder = buildCommonArgs(sourceBuilder, sourceCmd);

			return buildSourceArgs(sourceBuilder, sourceCmd).build();
		} catch (NumberFormatException e) {
			// The integer options in buildSourceArgs throw NumberFormatException on non-numeric
			// text; wrapping it keeps ParseException as the only failure type this method reports.
			ParseException pe = new ParseException(e.getLocalizedMessage());
			pe.initCause(e);
			throw pe;
		}
	}

	/**
	 * Reads the options shared by every mode. Single-valued options take their last value through
	 * getLatestOptionForArg, and options that are missing get null, false, an empty list or a
	 * default.
	 */
	private static CommandLineArgs.CommandLineArgsBuilder buildCommonArgs(CommandLineArgs.CommandLineArgsBuilder claBuilder, CommandLine cmd)
			throws ParseException {
		String connectString = cmd.hasOption(CONNECT_STRING.getLongOpt()) ? getLatestOptionForArg(cmd, CONNECT_STRING.getLongOpt()) : null;
		String username = null;
		// The password stays an empty array unless a username is given.
		char[] password = new char[] {};

		if (cmd.hasOption(USERNAME.getLongOpt())) {
			username = getLatestOptionForArg(cmd, USERNAME.getLongOpt());
			// Blocks for interactive input while parsing is still running.
			password = getPassword(username);
		}

		boolean quiet = cmd.hasOption(QUIET.getLongOpt());

		// Keeps every pdbname value in the order given, instead of only the last one.
		List<String> pdbNames = cmd.hasOption(PDBNAME.getLongOpt()) ? new ArrayList<>(Arrays.asList(cmd.getOptionValues(PDBNAME.getLongOpt())))
				: Collections.emptyList();
		boolean sysdba = cmd.hasOption(SYSDBA.getLongOpt());

		String outdir = cmd.hasOption(OUTDIR.getLongOpt()) ? getLatestOptionForArg(cmd, OUTDIR.getLongOpt()) : getDefaultOutputDirectory();
		String outFilePrefix = cmd.hasOption(OUTFILEPREFIX.getLongOpt()) ? getLatestOptionForArg(cmd, OUTFILEPREFIX.getLongOpt()) : null;
		String loggingLevel = cmd.hasOption(LOGGINGLEVEL.getLongOpt()) ? getLatestOptionForArg(cmd, LOGGINGLEVEL.getLongOpt())
				: LOGGINGLEVEL.getDefaultValue().name();

		Level level;
		try {
			// The name must pass both checks. For example, "800" parses as a java.util.logging
			// level, but it is not a LoggingLevel constant name, so it ends up as FINE.
			level = Level.parse(loggingLevel.toUpperCase());
			Enum.valueOf(LoggingLevel.class, loggingLevel.toUpperCase());
		} catch (Exception e) {
			// Any level that fails either check falls back to FINE instead of failing the parse.
			level = Level.FINE;
		}

		boolean zip = cmd.hasOption(ZIP.getLongOpt());
		boolean enLang = cmd.hasOption(ENLANG.getLongOpt());

		return claBuilder.username(username).password(password).connectString(connectString).quiet(quiet).genZipFile(zip).enLang(enLang)
				.sysdba(sysdba).pdbNames(pdbNames).outdir(outdir).loggingLevel(level).outFilePrefix(outFilePrefix);

	}

	/**
	 * Reads the source-mode options. Enum values are matched case-insensitively, and a bad name
	 * raises a ParseException naming the value.
	 */
	private static CommandLineArgs.CommandLineArgsBuilder buildSourceArgs(CommandLineArgs.CommandLineArgsBuilder claBuilder,
			CommandLine sourceCmd) throws ParseException {

		//If analysisprops given then no need to specify targetcloud.
		TargetCloud cloudType;
		// Without analysisprops, getLatestOptionForArg throws when targetcloud is missing, so the
		// target cloud is in effect required in that case.
		if (!sourceCmd.hasOption(TARGET_CLOUD.getLongOpt()) && sourceCmd.hasOption(ANALYSISPROPS.getLongOpt())) {
			cloudType = null;
		} else {
			cloudType = toTargetCloudType(getLatestOptionForArg(sourceCmd, TARGET_CLOUD.getLongOpt()));
		}

		boolean forceFull = sourceCmd.hasOption(FULL.getLongOpt());

		String[] schemasArray = sourceCmd.hasOption(SCHEMAS.getLongOpt()) ? sourceCmd.getOptionValues(SCHEMAS.getLongOpt()) : new String[] {};
		List<String> schemas = new ArrayList<>(Arrays.asList(schemasArray));

		String[] excludeSchemasArray = sourceCmd.hasOption(EXCLUDE_SCHEMAS.getLongOpt()) ? sourceCmd.getOptionValues(EXCLUDE_SCHEMAS.getLongOpt())
				: new String[] {};
		List<String> excludeSchemas = new ArrayList<>(Arrays.asList(excludeSchemasArray));

		String[] tablespaceArray = sourceCmd.hasOption(TABLESPACES.getLongOpt()) ? sourceCmd.getOptionValues(TABLESPACES.getLongOpt())
				: new String[] {};
		List<String> tablespaces = new ArrayList<>(Arrays.asList(tablespaceArray));

		String[] excludeTablespaceArray = sourceCmd.hasOption(EXCLUDE_TABLESPACES.getLongOpt())
				? sourceCmd.getOptionValues(EXCLUDE_TABLESPACES.getLongOpt())
				: new String[] {};
		List<String> excludeTablespaces = new ArrayList<>(Arrays.asList(excludeTablespaceArray));

		List<MigrationMethod> migrationMethods = new ArrayList<>();

		if (sourceCmd.hasOption(MIGRATION_METHOD.getLongOpt())) {
			// Every value is converted and duplicates are kept; with no values given, the list
			// holds just the CliOption default.
			for (String mmString : sourceCmd.getOptionValues(MIGRATION_METHOD.getLongOpt())) {
				migrationMethods.add(toMigrationMethodType(mmString));
			}
		} else {
			migrationMethods.add((MigrationMethod) MIGRATION_METHOD.getDefaultValue());
		}

		List<ReportFormat> reportFormats = new ArrayList<>();

		if (sourceCmd.hasOption(REPORT_FORMAT.getLongOpt())) {
			for (String format : sourceCmd.getOptionValues(REPORT_FORMAT.getLongOpt())) {
				ReportFormat reportFormat = toReportFormatType(format);
				// A format repeated on the command line is stored only once, in the order it first
				// appeared.
				if (!reportFormats.contains(reportFormat))
					reportFormats.add(reportFormat);
			}
		} else {
			// Defaults are held as generic enums and converted to ReportFormat by constant name.
			for (Enum<?> defaultReportFormat : REPORT_FORMAT.getDefaultValues()) {
				ReportFormat reportFormat = ReportFormat.valueOf(defaultReportFormat.name());
				reportFormats.add(reportFormat);
			}
		}

		String analysisPropsFile = sourceCmd.hasOption(ANALYSISPROPS.getLongOpt()) ? getLatestOptionForArg(sourceCmd, ANALYSISPROPS.getLongOpt())
				: null;

		// A non-numeric value throws NumberFormatException here, which parse() turns into a
		// ParseException.
		Integer maxTextRows = sourceCmd.hasOption(MAXTEXTROWS.getLongOpt())
				? Integer.valueOf(getLatestOptionForArg(sourceCmd, MAXTEXTROWS.getLongOpt()))
				: null;
		boolean textIncludeSql = sourceCmd.hasOption(SQL_IN_TEXT_REPORT.getLongOpt());
		Integer maxRelevantObjects = sourceCmd.hasOption(MAXRELEVANTOBJECTS.getLongOpt())
				? Integer.valueOf(getLatestOptionForArg(sourceCmd, MAXRELEVANTOBJECTS.getLongOpt()))
				: null;

		ResultLevel resultLevel = sourceCmd.hasOption(RESULT_LEVEL.getLongOpt()) ? toResultLevel(getLatestOptionForArg(sourceCmd, RESULT_LEVEL.getLongOpt()))
				: (ResultLevel) RESULT_LEVEL.getDefaultValue();
		boolean genFixups = sourceCmd.hasOption(GENFIXUPS.getLongOpt());
		Integer maxSubprocesses = sourceCmd.hasOption(MAXSUBPROCESSES.getLongOpt())
				? Integer.valueOf(getLatestOptionForArg(sourceCmd, MAXSUBPROCESSES.getLongOpt()))
				: null;

		/* gather requests */
		List<GatherDetailsOptions> gatherDetailsOptions = new ArrayList<>();

		if (sourceCmd.hasOption(GATHERDETAILS.getLongOpt())) {
			String[] gatherDetailsValues = sourceCmd.getOptionValues(GATHERDETAILS.getLongOpt());

			for (String detailToGather : gatherDetailsValues) {
				GatherDetailsOptions gatherDetailsOption = toGatherDetailsOption(detailToGather);

				// ALL always replaces the list, and NONE replaces it unless ALL is already there;
				// once either one is present, other values are ignored. Trace with some other
				// value X: (X, NONE, X) gives [NONE], and (ALL, NONE) gives [ALL].
				if ((gatherDetailsOption == GatherDetailsOptions.NONE && !gatherDetailsOptions.contains(GatherDetailsOptions.ALL))
						|| gatherDetailsOption == GatherDetailsOptions.ALL) {

					gatherDetailsOptions.clear();
					gatherDetailsOptions.add(gatherDetailsOption);
				} else if (!gatherDetailsOptions.contains(GatherDetailsOptions.ALL) && !gatherDetailsOptions.contains(GatherDetailsOptions.NONE)
						&& !gatherDetailsOptions.contains(gatherDetailsOption)) {

					// Any other value is added at most once, and only while neither ALL nor NONE
					// has been chosen.
					gatherDetailsOptions.add(gatherDetailsOption);
				}
			}
		} else {
			// With no gatherdetails values given, the CliOption defaults are converted by constant
			// name.
			for (Enum<?> defaultOptions : GATHERDETAILS.getDefaultValues()) {
				GatherDetailsOptions gatherOption = GatherDetailsOptions.valueOf(defaultOptions.name());
				gatherDetailsOptions.add(gatherOption);
			}
		}

		String cpatKey = sourceCmd.hasOption(CPATKEY.getLongOpt()) ? getLatestOptionForArg(sourceCmd, CPATKEY.getLongOpt()) : null;

		String reportFilterFile = sourceCmd.hasOption(REPORT_FILTER_FILE.getLongOpt())
				? getLatestOptionForArg(sourceCmd, REPORT_FILTER_FILE.getLongOpt())
				: null;
		String reportExcludeObjects = sourceCmd.hasOption(REPORT_EXCLUDE_OBJECTS.getLongOpt())
				? getLatestOptionForArg(sourceCmd, REPORT_EXCLUDE_OBJECTS.getLongOpt())
				: null;

		String reportExcludeTypes = sourceCmd.hasOption(REPORT_EXCLUDE_TYPES.getLongOpt())
				? getLatestOptionForArg(sourceCmd, REPORT_EXCLUDE_TYPES.getLongOpt())
				: null;

		String reportExcludeOwners = sourceCmd.hasOption(REPORT_EXCLUDE_OWNERS.getLongOpt())
				? getLatestOptionForArg(sourceCmd, REPORT_EXCLUDE_OWNERS.getLongOpt())
				: null;

		return claBuilder.targetCloud(cloudType).forceFull(forceFull).schemas(schemas).excludeSchemas(excludeSchemas).tablespaces(tablespaces)
				.excludeTablespaces(excludeTablespaces).migrationMethods(migrationMethods).reportFormats(reportFormats)
				.analysisPropertiesFile(analysisPropsFile).maxTextRows(maxTextRows).sqlInTextReport(textIncludeSql)
				.maxRelevantObjects(maxRelevantObjects).resultLevel(resultLevel).genFixups(genFixups).maxSubprocesses(maxSubprocesses)
				.gatherDetailsOptions(gatherDetailsOptions).cpatKey(cpatKey).reportFilterFile(reportFilterFile)
				.reportExcludeObjects(reportExcludeObjects).reportExcludeTypes(reportExcludeTypes).reportExcludeOwners(reportExcludeOwners);

	}

	private static CommandLineArgs.CommandLineArgsBuilder buildTargetArgs(CommandLineArgs.CommandLineArgsBuilder claBuilder,
			CommandLine targetCmd) throws ParseException {
		
		// The only target-specific value; everything else comes from buildCommonArgs.
		boolean fetchTargetProps = targetCmd.hasOption(CliOption.GETTARGETPROPS.getLongOpt());
		
		return claBuilder.fetchTargetProps(fetchTargetProps);
	}

	/**
	 * Prompts with a localized message that includes the username. A real console reads the
	 * password without echoing it; otherwise the password is read from standard input.
	 */
	private static char[] getPassword(String username) {
		String prompt = lang.txt("PASSWORD_PROMPT_MSG", username);

		Console console = System.console();
		if (console != null) {
			return console.readPassword(prompt);
		} else {
			System.out.print(prompt);
			Scanner sysInScanner = new Scanner(System.in);
			System.out.println();

			char[] password;
			// Scanner.next() returns only the first whitespace-delimited token, so a password
			// containing spaces is cut at the first space; when no input is left, the password is
			// empty.
			if (sysInScanner.hasNext()) {
				password = sysInScanner.next().toCharArray();
			} else {
				password = "".toCharArray();
			}
			return password;
		}
	}

	/**
	 * The process working directory is used whenever no outdir is given.
	 */
	public static String getDefaultOutputDirectory() {
		return System.getProperty("user.dir");
	}

	private static Option buildOption(CliOption cliOption) {
		Option.Builder builder;

		builder = Option.builder(cliOption.getOpt()).longOpt(cliOption.getLongOpt()).desc(cliOption.getDescription())
				.required(cliOption.isRequired());

		// Maps the declared arity to Commons CLI settings: none, exactly one, one or more without
		// limit, or any number including zero.
		switch (cliOption.getNumParams()) {
		case TAKES_NO_ARGS -> builder.hasArg(false);
		case TAKES_ONE_ARG -> {

			builder.hasArg(true);
			builder.argName(cliOption.getParamName());
		}
		case TAKES_ONE_OR_MORE_ARGS -> {
			builder.hasArgs();
			builder.argName(cliOption.getParamName());
		}
		case TAKES_ZERO_OR_MORE_ARGS -> {
			// Lets the option appear with no value; getLatestOptionForArg then finds no values and
			// throws for it.
			builder.optionalArg(true);
			builder.hasArgs();
			builder.argName(cliOption.getParamName());
		}
		// Reached only if the arity enum has a constant that isn't handled above.
		default -> throw new IllegalArgumentException("Unexpected cliOption.getNumParams()");
		}

		return builder.build();
	}

	/**
	 * Puts new Option instances into a group, so the parser accepts at most one of them per run.
	 */
	private OptionGroup createGroup(CliOption... cliOptions) {
		OptionGroup optionGroup = new OptionGroup();

		for (CliOption cliOption : cliOptions) {
			Option option = buildOption(cliOption);
			optionGroup.addOption(option);
		}

		return optionGroup;
	}

	/**
	 * Adds a newly built Option for each constant, so the same constant added to several sets
	 * yields separate objects.
	 */
	private void addOptions(Options options, CliOption... cliOptions) {
		for (CliOption cliOption : cliOptions) {
			Option option = buildOption(cliOption);
			options.addOption(option);
		}
	}

	/**
	 * toUpperCase makes the match case-insensitive, and a null or unknown name is turned into a
	 * ParseException with the original cause.
	 */
	private static ReportFormat toReportFormatType(String reportFormatStr) throws ParseException {
		try {
			//If this succeeds then it is valid and code stops here.
			return ReportFormat.valueOf(reportFormatStr.toUpperCase());
		} catch (Exception e) {
			ParseException parseException = new ParseException("Not a valid Report Format value: " + reportFormatStr);
			parseException.initCause(e);
			throw parseException;
		}

	}

	private static MigrationMethod toMigrationMethodType(String migrationMethodStr) throws ParseException {
		try {
			return MigrationMethod.valueOf(migrationMethodStr.toUpperCase());
		} catch (Exception e) {
			ParseException parseException = new ParseException("Not a valid Migration Method value: " + migrationMethodStr);
			parseException.initCause(e);
			throw parseException;
		}

	}

	private static TargetCloud toTargetCloudType(String targetCloudStr) throws ParseException {
		try {
			return TargetCloud.valueOf(targetCloudStr.toUpperCase());
		} catch (Exception e) {
			ParseException parseException = new ParseException("Not a valid Target Cloud value: " + targetCloudStr);
			parseException.initCause(e);
			throw parseException;
		}

	}

	private static ResultLevel toResultLevel(String resultLevelStr) throws ParseException {
		try {
			return ResultLevel.valueOf(resultLevelStr.toUpperCase());
		} catch (Exception e) {
			ParseException parserException = new ParseException("Not a valid Result Level value: " + resultLevelStr);
			parserException.initCause(e);
			throw parserException;
		}

	}

	private static GatherDetailsOptions toGatherDetailsOption(String gatherOptionString) throws ParseException {
		try {
			return GatherDetailsOptions.valueOf(gatherOptionString.toUpperCase());
		} catch (Exception e) {
			ParseException parseException = new ParseException("Not a valid Gather Details value: " + gatherOptionString);
			parseException.initCause(e);
			throw parseException;
		}
	}

	/**
	 * Returns the last value across all occurrences, so the last one wins; for example, "-outdir a
	 * -outdir b" gives "b".
	 */
	static private String getLatestOptionForArg(CommandLine sourceCmd, String cliOption) throws ParseException {
		String[] allValuesArg = sourceCmd.getOptionValues(cliOption);

		// Throws when the option is absent or was given with no value, since getOptionValues
		// returns null in both cases.
		if (allValuesArg == null || allValuesArg[allValuesArg.length - 1] == null) {
			throw new ParseException("Not a valid value for: " + cliOption);
		}

		return allValuesArg[allValuesArg.length - 1];
	}

	/**
	 * Prints a general preamble, then the source, target, help, update and parameter-file sections
	 * in that order, then the connect-string notes, all wrapped to the configured width.
	 */
	public void printHelp(String premigrationSyntax, PrintWriter pw) {
		HelpFormatter formatter = new HelpFormatter();
		int helpWidth = getHelpWidth(); // console width

		formatter.printWrapped(pw, helpWidth, 1, lang.txt("CLI_HELP_PREAMBLE"));

		// source mode help
		printHelpForMode(premigrationSyntax, pw, formatter, helpWidth, "CLI_HELP_SOURCE_MODE_PREAMBLE",
				"CLI_HELP_SOURCE_MODE_CLI_HEADER", visibleSourceOptions, "CLI_HELP_SOURCE_MODE_DESCRIPTION",
				"CLI_HELP_SOURCE_MODE_EXAMPLES", "CLI_HELP_SOURCE_MODE_USAGE_NOTES");

		// target mode help
		printHelpForMode(premigrationSyntax, pw, formatter, helpWidth, "CLI_HELP_TARGET_MODE_PREAMBLE",
				"CLI_HELP_TARGET_MODE_CLI_HEADER", targetOptions, "CLI_HELP_TARGET_MODE_DESCRIPTION",
				"CLI_HELP_TARGET_MODE_EXAMPLES", "CLI_HELP_TARGET_MODE_USAGE_NOTES");
		
		// help mode help
		printHelpForMode(premigrationSyntax, pw, formatter, helpWidth, "CLI_HELP_HELP_MODE_PREAMBLE",
				"CLI_HELP_HELP_MODE_CLI_HEADER", helpOptions, "CLI_HELP_HELP_MODE_EXAMPLES");

		// update mode help
		printHelpForMode(premigrationSyntax, pw, formatter, helpWidth, "CLI_HELP_UPDATE_MODE_PREAMBLE",
				"CLI_HELP_UPDATE_MODE_CLI_HEADER", updateOptions, "CLI_HELP_UPDATE_MODE_DESCRIPTION",
				"CLI_HELP_UPDATE_MODE_EXAMPLES", "CLI_HELP_UPDATE_MODE_USAGE_NOTES");

		// configuration file mode help
		printHelpForMode(premigrationSyntax, pw, formatter, helpWidth, "CLI_HELP_CONFIGURATION_FILE_MODE_PREAMBLE",
				"CLI_HELP_CONFIGURATION_FILE_CLI_HEADER", configurationFileOptions, "CLI_HELP_CONFIGURATION_FILE_MODE_DESCRIPTION",
				"CLI_HELP_CONFIGURATION_FILE_MODE_EXAMPLES");

		// Connect String instructions
		formatter.printWrapped(pw, helpWidth, 3, lang.txt("CLI_HELP_JDBC_CONNECTSTRING_INFO"));

		// Flushes the writer so the help text appears even if the caller never flushes or closes
		// it.
		pw.flush();
	}


	/**
	 * Prints the mode preamble, a blank line and the option table with usage, then each
	 * post-section text indented by three columns.
	 */
	private void printHelpForMode(String premigrationSyntax, PrintWriter pw, HelpFormatter formatter, int helpWidth, String modePreambleKey,
			String modeCliHeader, Options cliOptions, String... modePostKeys) {
		// Only the target set has gettargetprops, so only its username description is cut to the
		// text before the first period; for example, "A. B." becomes "A.". The change lasts, so
		// later calls cut it again without effect.
		if (cliOptions.hasLongOption("gettargetprops")) {
			String[] desc = cliOptions.getOption("username").getDescription().split("\\.");
			cliOptions.getOption("username").setDescription(desc[0] + ".");
		}
		formatter.printWrapped(pw, helpWidth, lang.txt(modePreambleKey));
		pw.println();
		// Uses a left pad of 1 and a description pad of 3, with no footer, and the usage line is
		// generated from cliOptions.
		formatter.printHelp(pw, helpWidth, premigrationSyntax, lang.txt(modeCliHeader), cliOptions, 1, 3, null, true);

		for (String key : modePostKeys) {
			formatter.printWrapped(pw, helpWidth, 3, lang.txt(key));
		}
	}

	/**
	 * Width defaults to 74 columns and can be overridden by CPAT_TERMINAL_WIDTH.
	 */
	private static int getHelpWidth() {
		int terminalWidth = 74;
		// The system property takes precedence, and the environment variable is used only when the
		// property is not set.
		String cpatTerminalWidth = System.getProperty("CPAT_TERMINAL_WIDTH", System.getenv("CPAT_TERMINAL_WIDTH"));
		if (cpatTerminalWidth != null && !cpatTerminalWidth.isEmpty()) {
			try {
				// A non-numeric value such as "wide" is ignored, so the width stays 74.
				terminalWidth = Integer.parseInt(cpatTerminalWidth);
			} catch (Exception e) {
				// no action
			}
		}
		return terminalWidth;
	}
}
