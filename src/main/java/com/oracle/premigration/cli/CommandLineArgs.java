/*
 * Carries one premigration run's options, built with a Lombok builder. The expected order is
 * applyDefaultValuesCommandLine, then validate, then getReconstitutedArgArray.
 * applyDefaultValuesCommandLine fills unset options through toBuilder into a new instance.
 * validate then reconciles conflicting options in place: it nulls bad numbers, edits the
 * migration-method list and clears tablespace or schema filters, printing a message for each
 * change. getReconstitutedArgArray turns the settled state back into a flat list of long options
 * and values. validate needs the defaults step first, because it reads the tablespace lists
 * without null checks and changes the method and tablespace lists.
 */
package com.oracle.premigration.cli;

import com.oracle.premigration.commons.EnvironmentContext;
import com.oracle.premigration.commons.enums.GatherDetailsOptions;
import com.oracle.premigration.commons.enums.MigrationMethod;
import com.oracle.premigration.commons.enums.ReportFormat;
import com.oracle.premigration.commons.enums.ResultLevel;
import com.oracle.premigration.commons.enums.TargetCloud;
import com.oracle.premigration.commons.io.StdUtil;
import com.oracle.premigration.helpers.Utilities;
import com.oracle.premigration.logger.PremigrationLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.Singular;
import lombok.ToString;

@Builder(toBuilder = true)
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class CommandLineArgs {

    /**
     * Used where validate writes a message straight to the log and to stderr instead of going
     * through Utilities.printAndLogErrorMessage.
     */
    private static final PremigrationLogger log = PremigrationLogger.getLogger(CommandLineArgs.class.getName());

    private final String username;
    /**
     * Left out of toString and never emitted by getReconstitutedArgArray; nullifyPassword hands
     * this array to Utilities.clearCharArray.
     */
    @ToString.Exclude
    private final char[] password;
    private final String connectString;
    private final Boolean sysdba;
    @Singular private List<String> pdbNames;
    private final List<String> schemas;
    private final List<String> excludeSchemas;
    /**
     * Not final, so applyDefaultValuesCommandLine can supply a mutable list that validate may
     * later add "ALL" to.
     */
    private List<String> tablespaces;
    private List<String> excludeTablespaces;
    private final Boolean help;
    private final Boolean version;
    private final Boolean simpleVersion;
    private final String compareVersion;
    private final Boolean checkForUpdates;
    private final String outdir;
    private final String outFilePrefix;
    @Setter
    private TargetCloud targetCloud;
    @Setter
    private List<MigrationMethod> migrationMethods;
    @Singular private final List<ReportFormat> reportFormats;
    private final Boolean fetchTargetProps;
    private final String analysisPropertiesFile;
    private final Boolean sqlInTextReport;
    /**
     * Not final because validate may set it to null or clamp it to maxRelevantObjects.
     */
    private Integer maxTextRows;
    private final Level loggingLevel;
    /**
     * Not final because validate forces it to true when XTTS is the migration method.
     */
    private Boolean forceFull;
    private Integer maxRelevantObjects;
    private final Boolean quiet;
    private final ResultLevel resultLevel;
    private final Boolean genFixups;
    private final Boolean genZipFile;
    private final Boolean enLang;
    private Integer maxSubprocesses;
    private final String configurationFile;
    private final Boolean loadPassword;
    @Singular private final List<GatherDetailsOptions> gatherDetailsOptions;
    private final Boolean noconsole;
    @ToString.Exclude
    private final String cpatKey;
    // Report filter parameters
    private final String reportFilterFile;
    private final String reportExcludeObjects;
    private final String reportExcludeTypes;
    private final String reportExcludeOwners;

    public void nullifyPassword() {
        Utilities.clearCharArray(password);
    }

    /**
     * Empties the lists in place rather than replacing them, so a list that was non-null stays
     * non-null; a null list is left as null.
     */
    public void nullifyAllSchemaNames() {
        if (schemas!=null)
            schemas.clear();
        if (excludeSchemas!=null)
            excludeSchemas.clear();
    }

    public void nullifyAllTablespaceNames(){
        if (tablespaces!=null)
            tablespaces.clear();
        if (excludeTablespaces!=null)
            excludeTablespaces.clear();
    }

    /**
     * Passes false for both omit flags, so the PDB names and both tablespace lists are included.
     */
    public List<Object> getReconstitutedArgArray(){
        return this.getReconstitutedArgArray(false, false);
    }

    /**
     *
     * @param omitPDBNames true to omit the PDB names argument.
     * @param omitTbs true to omit the tablespace arguments.
     * @return a list of arguments, re-constituted from values supplied by the user (typically via
     * command line or programmatically).
     */
    public List<Object> getReconstitutedArgArray(boolean omitPDBNames, boolean omitTbs){
        // Each set option becomes its dashed long option followed by its value or values. Boolean
        // switches are added as a bare flag only when TRUE, and list options are skipped when null
        // or empty, so a flag never appears without its values. For example, sysdba TRUE and
        // schemas [HR, SCOTT] add the SYSDBA flag, then the SCHEMAS flag, "HR" and "SCOTT". Values
        // keep their types (String, Integer, enum, Boolean).
        List<Object> arguments = new ArrayList<>();

        if (connectString != null) {
            arguments.add(CliOption.CONNECT_STRING.getDashedLongOpt());
            arguments.add(connectString);
        }

        if (targetCloud != null) {
            arguments.add(CliOption.TARGET_CLOUD.getDashedLongOpt());
            arguments.add(targetCloud.name());
        }

        if (username != null) {
            arguments.add(CliOption.USERNAME.getDashedLongOpt());
            arguments.add(username);
        }

        if (Boolean.TRUE.equals(sysdba))
            arguments.add(CliOption.SYSDBA.getDashedLongOpt());

        if (Boolean.TRUE.equals(fetchTargetProps))
            arguments.add(CliOption.GETTARGETPROPS.getDashedLongOpt());

        if (analysisPropertiesFile != null) {
            arguments.add(CliOption.ANALYSISPROPS.getDashedLongOpt());
            arguments.add(analysisPropertiesFile);
        }

        if (configurationFile != null) {
            arguments.add(CliOption.PARFILE.getDashedLongOpt());
            arguments.add(configurationFile);
        }

        // isPdbNameSpecified already covers both a null and an empty list.
        if (isPdbNameSpecified() && !omitPDBNames) {
            arguments.add(CliOption.PDBNAME.getDashedLongOpt());
            arguments.addAll(pdbNames);
        }

        if (Boolean.TRUE.equals(forceFull))
            arguments.add(CliOption.FULL.getDashedLongOpt());

        if (schemas!=null && !schemas.isEmpty()){
            arguments.add(CliOption.SCHEMAS.getDashedLongOpt());
            arguments.addAll(schemas);
        }

        if (excludeSchemas!=null && !excludeSchemas.isEmpty()){
            arguments.add(CliOption.EXCLUDE_SCHEMAS.getDashedLongOpt());
            arguments.addAll(excludeSchemas);
        }

        // omitTbs drops both the include and the exclude tablespace filters together.
        if (tablespaces!=null && !tablespaces.isEmpty() && !omitTbs){
            arguments.add(CliOption.TABLESPACES.getDashedLongOpt());
            arguments.addAll(tablespaces);
        }

        if (excludeTablespaces!=null && !excludeTablespaces.isEmpty() && !omitTbs){
            arguments.add(CliOption.EXCLUDE_TABLESPACES.getDashedLongOpt());
            arguments.addAll(excludeTablespaces);
        }

        // An empty outdir is skipped here, whereas outFilePrefix below is emitted for any non-null
        // value, including an empty one.
        if (outdir!=null && !outdir.isEmpty()) {
            arguments.add(CliOption.OUTDIR.getDashedLongOpt());
            arguments.add(outdir);
        }

        if (loggingLevel != null) {
            arguments.add(CliOption.LOGGINGLEVEL.getDashedLongOpt());
            // The Level is emitted by name, which is the form Level.parse accepts in
            // applyDefaultValuesCommandLine.
            arguments.add(loggingLevel.getName());
        }

        if (outFilePrefix != null) {
            arguments.add(CliOption.OUTFILEPREFIX.getDashedLongOpt());
            arguments.add(outFilePrefix);
        }

        if (migrationMethods!=null && !migrationMethods.isEmpty()) {
            arguments.add(CliOption.MIGRATION_METHOD.getDashedLongOpt());
            // The enum constants are added as objects; they are rendered to text only when the
            // list is joined.
            arguments.addAll(migrationMethods);
        }

        if (reportFormats!=null && !reportFormats.isEmpty()) {
            arguments.add(CliOption.REPORT_FORMAT.getDashedLongOpt());
            arguments.addAll(reportFormats);
        }

        if (maxTextRows != null) {
            arguments.add(CliOption.MAXTEXTROWS.getDashedLongOpt());
            arguments.add(maxTextRows);
        }

        if (maxRelevantObjects != null) {
            arguments.add(CliOption.MAXRELEVANTOBJECTS.getDashedLongOpt());
            arguments.add(maxRelevantObjects);
        }

        if (Boolean.TRUE.equals(sqlInTextReport))
            arguments.add(CliOption.SQL_IN_TEXT_REPORT.getDashedLongOpt());

        if (Boolean.TRUE.equals(help))
            arguments.add(CliOption.HELP.getDashedLongOpt());

        if (Boolean.TRUE.equals(version))
            arguments.add(CliOption.VERSION.getDashedLongOpt());

        if (Boolean.TRUE.equals(simpleVersion))
            arguments.add(CliOption.SIMPLE_VERSION.getDashedLongOpt());

        if (compareVersion!=null && !compareVersion.isEmpty()) {
            arguments.add(CliOption.COMPARE_VERSION.getDashedLongOpt());
            arguments.add(compareVersion);
        }

        if (Boolean.TRUE.equals(checkForUpdates))
            arguments.add(CliOption.UPDATE_CHECK.getDashedLongOpt());

        if (Boolean.TRUE.equals(quiet))
            arguments.add(CliOption.QUIET.getDashedLongOpt());

        if (resultLevel != null) {
            arguments.add(CliOption.RESULT_LEVEL.getDashedLongOpt());
            arguments.add(resultLevel);
        }

        if (Boolean.TRUE.equals(genFixups))
            arguments.add(CliOption.GENFIXUPS.getDashedLongOpt());

        if (Boolean.TRUE.equals(genZipFile))
            arguments.add(CliOption.ZIP.getDashedLongOpt());

        // Unlike the other switches, this is emitted whenever it is non-null, followed by its
        // Boolean value, so FALSE also appears.
        if (enLang != null) {
            arguments.add(CliOption.ENLANG.getDashedLongOpt());
            arguments.add(enLang);
        }

        if (maxSubprocesses != null) {
            arguments.add(CliOption.MAXSUBPROCESSES.getDashedLongOpt());
            arguments.add(maxSubprocesses);
        }

        if (Boolean.TRUE.equals(loadPassword))
            arguments.add(CliOption.LOADPASSWORD.getDashedLongOpt());

        if (gatherDetailsOptions!= null && !gatherDetailsOptions.isEmpty()){
            arguments.add(CliOption.GATHERDETAILS.getDashedLongOpt());
            arguments.addAll(gatherDetailsOptions);
        }

        if (cpatKey != null) {
            arguments.add(CliOption.CPATKEY.getDashedLongOpt());
            arguments.add(cpatKey);
        }

        if (Boolean.TRUE.equals(noconsole))
            arguments.add(CliOption.NOCONSOLE.getDashedLongOpt());

        // Report filter parameters
        if (reportFilterFile != null && !reportFilterFile.isEmpty()) {
            arguments.add(CliOption.REPORT_FILTER_FILE.getDashedLongOpt());
            arguments.add(reportFilterFile);
        }

        if (reportExcludeObjects != null && !reportExcludeObjects.isEmpty()) {
            arguments.add(CliOption.REPORT_EXCLUDE_OBJECTS.getDashedLongOpt());
            arguments.add(reportExcludeObjects);
        }

        if (reportExcludeTypes != null && !reportExcludeTypes.isEmpty()) {
            arguments.add(CliOption.REPORT_EXCLUDE_TYPES.getDashedLongOpt());
            arguments.add(reportExcludeTypes);
        }

        if (reportExcludeOwners != null && !reportExcludeOwners.isEmpty()) {
            arguments.add(CliOption.REPORT_EXCLUDE_OWNERS.getDashedLongOpt());
            arguments.add(reportExcludeOwners);
        }

        return arguments;
    }

    /**
     * Joins the full argument list (nothing omitted) with single spaces.
     */
    public String getReconstitutedArgs(){
        return Utilities.join(" ", getReconstitutedArgArray());
    }

    /**
     * The checks run in a fixed order, and later ones read values that earlier ones may have
     * changed. Invalid values are reset or adjusted, with a message, rather than thrown as errors.
     * For example, if maxTextRows is 50 and TEXT is not a report format, it is nulled first, so
     * the clamp and default steps then work only from maxRelevantObjects.
     */
    public void validate(EnvironmentContext envCtx) {
        // Nulling the value here keeps the later clamp and default steps from bringing back a row
        // limit for a report that is not produced.
        if (getMaxTextRows() != null && !getReportFormats().contains(ReportFormat.TEXT)) {
            String errorMessage = Utilities.getPremigrationErrorText("ERROR1009");
            Utilities.printAndLogErrorMessage(errorMessage, envCtx, Level.INFO);
            // Nullify the value of MaxTextRows so that it isn't emitted in the reconstituted command-line args
            this.setMaxTextRows(null);
        }

        if (getMaxTextRows() != null && getMaxTextRows() < 0) {
            String errorMessage = Utilities.getPremigrationErrorText("ERROR1008", CliOption.MAXTEXTROWS.getDashedLongOpt());
            Utilities.printAndLogErrorMessage(errorMessage, envCtx, Level.INFO);
            this.setMaxTextRows(null);
        }

        // A negative value is treated as unset, printed directly to stderr and logged at INFO
        // level.
        if (getMaxRelevantObjects() != null && getMaxRelevantObjects() < 0) {
            String errorMessage = Utilities.getPremigrationErrorText("ERROR1008", CliOption.MAXRELEVANTOBJECTS.getDashedLongOpt());
            log.info(errorMessage);
            StdUtil.errPrintln(errorMessage);
            this.setMaxRelevantObjects(null);
        }

        // Row limit is clamped to the object limit: maxTextRows 50 with maxRelevantObjects 20 ends
        // as maxTextRows 20. Both values are already known to be non-negative at this point.
        if (this.getMaxTextRows() != null && this.getMaxRelevantObjects() != null &&
                this.getMaxRelevantObjects() < this.getMaxTextRows()) {
            String errorMessage = Utilities.getPremigrationErrorText("ERROR1012");
            Utilities.printAndLogErrorMessage(errorMessage, envCtx, Level.INFO);
            this.setMaxTextRows(this.getMaxRelevantObjects());
        }

        // Applies only when TEXT output is requested; for example, maxRelevantObjects 30 with no
        // maxTextRows gives maxTextRows 30.
        if (this.getMaxTextRows()==null && this.getMaxRelevantObjects() != null &&
            getReportFormats().contains(ReportFormat.TEXT)) {
            // If MaxTextRows isn't set, default it to MaxRelevantObjects
            this.setMaxTextRows(this.getMaxRelevantObjects());
        }

        // When both are requested, DATAPUMP is dropped and DATAPUMP_DBLINK is kept. The list must
        // be mutable, which the defaults step guarantees for its own default list.
        if (getMigrationMethods() != null &&
                getMigrationMethods().contains(MigrationMethod.DATAPUMP) &&
                getMigrationMethods().contains(MigrationMethod.DATAPUMP_DBLINK)) {
            String errorMessage = Utilities.getPremigrationErrorText("ERROR1010");
            Utilities.printAndLogErrorMessage(errorMessage, envCtx, Level.INFO);
            this.getMigrationMethods().remove(MigrationMethod.DATAPUMP);
        }

        // Zero is rejected as well as negative values; the option then falls back to unset.
        if (getMaxSubprocesses() != null &&
                getMaxSubprocesses() < 1) {
            String errorMessage = Utilities.getPremigrationErrorText("ERROR1020", CliOption.MAXSUBPROCESSES.getDashedLongOpt());
            log.info(errorMessage);
            StdUtil.errPrintln(errorMessage);
            this.setMaxSubprocesses(null);
        }

        // Only a warning is given: a PDB list of any size other than one is left unchanged.
        if (Boolean.TRUE.equals(getFetchTargetProps())) {
            if (isPdbNameSpecified() && getPdbNames().size() != 1) {
                String errorMessage = Utilities.getPremigrationErrorText("ERROR1019");
                Utilities.printAndLogErrorMessage(errorMessage, envCtx, Level.WARNING);
            }
        }

        // XTTS is kept only when it is the sole method. For example, [XTTS, GOLDENGATE] becomes
        // [GOLDENGATE]. This runs before the ALL expansion, so [ALL, XTTS] ends as the three
        // expanded methods without XTTS.
        if ((getMigrationMethods() != null &&
                getMigrationMethods().size() > 1) &&
                getMigrationMethods().contains(MigrationMethod.XTTS)) {
            getMigrationMethods().remove(MigrationMethod.XTTS);
            String errorMessage = Utilities.getPremigrationErrorText("ERROR1026");
            Utilities.printAndLogErrorMessage(errorMessage, envCtx, Level.INFO);
        }

        // Expand ALL into the individual migration methods
        if (getMigrationMethods() != null &&
                getMigrationMethods().contains(MigrationMethod.ALL)) {
            getMigrationMethods().clear();
            getMigrationMethods().addAll(Arrays.asList(MigrationMethod.DATAPUMP,
                    MigrationMethod.DATAPUMP_DBLINK, MigrationMethod.GOLDENGATE));
        }

        // Because of the removal above, this block is reached only when XTTS is the single method,
        // and it forces a full analysis.
        if (getMigrationMethods() != null){
            if (getMigrationMethods().contains(MigrationMethod.XTTS)){
                this.setForceFull(true);
                // The target cloud is still null here when it is to come from the analysis
                // properties; that too becomes DEFAULT.
                if (!TargetCloud.DEFAULT.equals(this.getTargetCloud())){
                    this.setTargetCloud(TargetCloud.DEFAULT);
                    String errorMessage = Utilities.getPremigrationErrorText("ERROR1028");
                    Utilities.printAndLogErrorMessage(errorMessage, envCtx, Level.INFO);
                }

                // If we're doing XTTS and no tablespaces are explicitly set, work on ALL
                if (getTablespaces().isEmpty() && getExcludeTablespaces().isEmpty()){
                    this.getTablespaces().add("ALL");
                }
            }
        }

        // Tablespace filters are only kept for XTTS; for other migration methods they are cleared
        if ((getTablespaces()!=null && !getTablespaces().isEmpty()||
                (getExcludeTablespaces()!=null && !getExcludeTablespaces().isEmpty())) &&
                getMigrationMethods()!=null &&
                !getMigrationMethods().contains(MigrationMethod.XTTS)){
            if (getTablespaces()!=null) getTablespaces().clear();
            if (getExcludeTablespaces()!=null) getExcludeTablespaces().clear();
            String errorMessage = Utilities.getPremigrationErrorText("ERROR1025");
            Utilities.printAndLogErrorMessage(errorMessage, envCtx, Level.INFO);
        }
        // This is the mirror of the tablespace rule: for XTTS, schema filters are dropped, so the
        // two kinds of filter never survive together when a method is set.
        if ((getSchemas()!=null && !getSchemas().isEmpty()||
                (getExcludeSchemas()!=null && !getExcludeSchemas().isEmpty())) &&
                getMigrationMethods()!=null &&
                getMigrationMethods().contains(MigrationMethod.XTTS)) {
            if (getSchemas() != null)
                getSchemas().clear();
            if (getExcludeSchemas() != null)
                getExcludeSchemas().clear();
            String errorMessage = Utilities.getPremigrationErrorText("ERROR1024");
            Utilities.printAndLogErrorMessage(errorMessage, envCtx, Level.INFO);
        }

        // Make sure SYS tablespaces are in the exclusion list.
        if (getExcludeTablespaces()!=null && !getExcludeTablespaces().isEmpty()){
            if (!getExcludeTablespaces().contains("SYSTEM"))
                getExcludeTablespaces().add("SYSTEM");
            if (!getExcludeTablespaces().contains("SYSAUX"))
                getExcludeTablespaces().add("SYSAUX");
        }

    }

    /**
     * Each of these accessors turns a nullable Boolean option into a primitive, treating null as
     * false.
     */
    public boolean isForceFull() { return Boolean.TRUE.equals(this.getForceFull()); }
    public boolean isSysdba() {return Boolean.TRUE.equals(this.getSysdba());}
    public boolean isGenFixups() {return Boolean.TRUE.equals(this.getGenFixups());}
    public boolean isQuiet() {return Boolean.TRUE.equals(this.getQuiet());}
    public boolean isHelp() {return Boolean.TRUE.equals(this.getHelp());}
    public boolean isVersion() {return Boolean.TRUE.equals(this.getVersion());}
    public boolean isSimpleVersion() {return Boolean.TRUE.equals(this.getSimpleVersion());}
    public boolean isCheckForUpdates() {return Boolean.TRUE.equals(this.getCheckForUpdates());}
    public boolean isFetchTargetProps() {return Boolean.TRUE.equals(this.getFetchTargetProps());}
    public boolean isSqlInTextReport() {return Boolean.TRUE.equals(this.getSqlInTextReport());}
    public boolean isGenZipFile() {return Boolean.TRUE.equals(this.getGenZipFile());}
    public boolean isEnLangSpecified() {return Boolean.TRUE.equals(this.getEnLang());}
    public boolean isPdbNameSpecified() {return (getPdbNames() != null && !getPdbNames().isEmpty());}
    public boolean isLoadPassword() {return Boolean.TRUE.equals(this.getLoadPassword());}
    public boolean isNoConsole() {return Boolean.TRUE.equals(this.getNoconsole());}
    /**
     * Returns the first PDB name, or null when none is given.
     */
    public String getPdbName(){
        return (isPdbNameSpecified()) ? getPdbNames().get(0) : null;
    }

    // Inserts the given name as the first PDB name
    public void setPdbName(String pdbName){
        // The list is always replaced by a fresh ArrayList, since a builder-made @Singular list
        // cannot be changed. For example, [A, B] with "C" becomes [C, A, B].
        if (pdbNames==null)
            pdbNames = new ArrayList<>();
        else
            pdbNames = new ArrayList<>(pdbNames);
        pdbNames.add(0, pdbName);
    }
    /**
     * Replaces the contents in place only when the list exists; on a null schemas list the
     * argument is ignored.
     */
    public void setSchemas(List<String> schemasList) {
        if (schemas != null) {
            schemas.clear();
            schemas.addAll(schemasList);
        }
    }
    /**
     * Same in-place rule as setSchemas: a null tablespaces list is left null and the argument is
     * dropped.
     */
    public void setTablespaces(List<String> tablespaceList){
        if (tablespaces!=null){
            tablespaces.clear();
            tablespaces.addAll(tablespaceList);
        }
    }

    /**
     * Returns a new instance from toBuilder with each unset option filled in; parsedCla itself is
     * not reassigned. Call it before validate, which relies on the list defaults set here.
     */
    public static CommandLineArgs applyDefaultValuesCommandLine(CommandLineArgs parsedCla){

        CommandLineArgsBuilder claBuilder = parsedCla.toBuilder();
        if (parsedCla.getLoggingLevel()==null){
            // The default enum constant is converted by name through Level.parse, which throws
            // IllegalArgumentException if that name is not a known level.
            String defaultLoggingLevel = CliOption.LOGGINGLEVEL.getDefaultValue().name();
            claBuilder.loggingLevel(Level.parse(defaultLoggingLevel));
        }

        if (parsedCla.getOutdir()==null){
            // An unset output directory becomes the JVM's working directory.
            claBuilder.outdir(System.getProperty("user.dir"));
        }

        if (parsedCla.getResultLevel()==null){
            claBuilder.resultLevel((ResultLevel) CliOption.RESULT_LEVEL.getDefaultValue());
        }

        if (parsedCla.getSchemas()==null){
            claBuilder.schemas(Collections.emptyList());
        }

        if (parsedCla.getExcludeSchemas()==null){
            claBuilder.excludeSchemas(Collections.emptyList());
        }

        if (parsedCla.getTablespaces()==null){
            // A mutable ArrayList, unlike the other list defaults, because validate may add "ALL"
            // to it for XTTS.
            claBuilder.tablespaces(new ArrayList<>());
        }
        if (parsedCla.getExcludeTablespaces()==null){
            claBuilder.excludeTablespaces(Collections.emptyList());
        }

        // The default method is applied only when target properties are not being fetched and no
        // method was given; a fetch run can therefore keep migrationMethods null, which validate's
        // null checks allow for.
        if (((parsedCla.getFetchTargetProps()==null) || !parsedCla.getFetchTargetProps()) &&
                (parsedCla.getMigrationMethods()==null || parsedCla.getMigrationMethods().isEmpty())){
            MigrationMethod defaultValueMigration = (MigrationMethod)CliOption.MIGRATION_METHOD.getDefaultValue();
            // Wrapped in an ArrayList because validate may remove from, clear or refill this list.
            List<MigrationMethod> defList = new ArrayList<>(Collections.singletonList(defaultValueMigration));
            claBuilder.migrationMethods(defList);
        }

        if (parsedCla.getReportFormats().isEmpty()) {
            // The defaults are enum values of a general type; each is converted to ReportFormat by
            // name and added through the @Singular single-item adder.
            for (Enum<?> defaultReportFormat : CliOption.REPORT_FORMAT.getDefaultValues()) {
                ReportFormat reportFormat = ReportFormat.valueOf(defaultReportFormat.name());
                claBuilder.reportFormat(reportFormat);
            }
        }

        return claBuilder.build();
    }

}
