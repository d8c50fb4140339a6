package com.oracle.premigration.dbinspector;

import com.oracle.premigration.PremigrationApp;
import com.oracle.premigration.cli.CommandLineArgs;
import com.oracle.premigration.commons.EnvironmentContext;
import com.oracle.premigration.commons.enums.AnalysisMode;
import com.oracle.premigration.commons.enums.MigrationMethod;
import com.oracle.premigration.commons.enums.ReportFormat;
import com.oracle.premigration.commons.io.OutputFilenamesContainer;
import com.oracle.premigration.commons.io.ZipFileHelper;
import com.oracle.premigration.commons.lang.Language;
import com.oracle.premigration.exceptions.AccessDeniedException;
import com.oracle.premigration.exceptions.CDBSI100;
import com.oracle.premigration.exceptions.CDBSI101;
import com.oracle.premigration.exceptions.CDBSI102;
import com.oracle.premigration.exceptions.CommonException;
import com.oracle.premigration.exceptions.PremigrationException;
import com.oracle.premigration.helpers.AppVersion;
import com.oracle.premigration.helpers.SqlUtils;
import com.oracle.premigration.helpers.Utilities;
import com.oracle.premigration.logger.PremigrationLogger;
import com.oracle.premigration.reports.CDBReportSummary;
import com.oracle.premigration.reports.PDBAnalysisSummary;
import com.oracle.premigration.reports.html.HtmlPdbReport;
import com.oracle.premigration.reports.json.serialization.JsonSerializer;
import com.oracle.premigration.reports.text.TextReport;
import com.oracle.premigration.reports.text.TextReportContext;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.management.ManagementFactory;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Analyses several PDBs of a CDB from a connection to CDB$ROOT. Each open PDB is analysed by a
 * child process of this program started with {@code --pdbname <pdb>} and its own output folder
 * {@code <outdir>/<pdb>}. A summary of all the analyses is written under the summary names of the
 * OutputFilenamesContainer.
 */
public class CDBSourceInspector {

    private static final PremigrationLogger log = PremigrationLogger.getLogger(CDBSourceInspector.class.getName());

    private static final Language lang = Language.getInstance();

    private CDBSourceInspector() {
        // Utility class, not instantiated.
    }

    /**
     * One PDB to analyse: its name, the schemas passed to its analysis and the command that runs it.
     */
    private static final class PdbTask {
        final String pdbName;
        final List<String> schemas;
        final String outDir;
        final List<String> command;

        PdbTask(String pdbName, List<String> schemas, String outDir, List<String> command) {
            this.pdbName = pdbName;
            this.schemas = schemas;
            this.outDir = outDir;
            this.command = command;
        }
    }

    /**
     * Analyse the open PDBs of the CDB (all of them, or those given with --pdbname), at most
     * --maxsubprocesses at a time, and write the summary reports.
     *
     * @param exeCtx the ExecutionContext of the CDB$ROOT connection
     * @param appVersion the application version
     * @return the most severe result of the PDB analyses
     * @throws CommonException when the PDBs cannot be listed or analysed, or the summary cannot be written
     */
    public static CheckResult analyzeSourcePDBs(ExecutionContext exeCtx, String appVersion) throws CommonException {
        final CommandLineArgs cla = exeCtx.getParsedArgs();
        final EnvironmentContext envCtx = exeCtx.getEnvCtx();
        final String outDir = OutputFilenamesContainer.getOutdirValidated(exeCtx.getOutputFilenamesContainer().getOutDir());

        CDBReportSummary summary = new CDBReportSummary();
        summary.setAppVersion(appVersion);
        summary.setAppBuildDate(AppVersion.getAppVersionDate());
        summary.setReportDate(new Date());
        summary.setHostName(Utilities.getHostName());
        summary.setCommandLineOptions(cla.getReconstitutedArgs());
        summary.setAbsoluteOutputPath(outDir);
        summary.setOpenPDBs(new ArrayList<>());
        summary.setClosedPDBs(new ArrayList<>());
        if (cla.getSchemas() != null && !cla.getSchemas().isEmpty()) {
            summary.setSchemaListOptions(new ArrayList<>(cla.getSchemas()));
        }

        CheckResult overallResult = CheckResult.PASS;
        try {
            List<String> pdbsToAnalyze = findPdbsToAnalyze(exeCtx, summary);
            if (pdbsToAnalyze.isEmpty()) {
                throw new CDBSI101(exeCtx.getDbUniqueName());
            }

            // The SQL runs here, one PDB after the other, since it switches the container of the
            // one pooled session. Only the child processes run in parallel.
            List<PdbTask> tasks = new ArrayList<>();
            for (String pdbName : pdbsToAnalyze) {
                tasks.add(createPdbTask(exeCtx, pdbName, outDir));
            }

            int maxSubprocesses = cla.getMaxSubprocesses() == null ? 1 : cla.getMaxSubprocesses();
            String startMsg = lang.txt("CDB_PDBS_TO_ANALYZE", pdbsToAnalyze.size(), Math.min(maxSubprocesses, pdbsToAnalyze.size()),
                    Utilities.join(", ", pdbsToAnalyze));
            Utilities.printAndLogMessage(startMsg, envCtx, Level.INFO);

            List<PDBAnalysisSummary> results = runPdbTasks(exeCtx, tasks, maxSubprocesses, outDir);
            results.sort(PDBAnalysisSummary.getComparator());
            summary.getPdbAnalysisResults().addAll(results);
            for (PDBAnalysisSummary result : results) {
                overallResult = CheckResult.max(overallResult, result.getAnalysisResult());
            }
        } catch (CommonException e) {
            // The summary still tells what stopped the analysis; the caller reports the exception.
            summary.setErrorMessage(e instanceof PremigrationException
                    ? lang.entxt(e.getErrorName() + ".CAUSE", (Object[]) e.getReplacements())
                    : e.getCustomCause(true));
            try {
                writeSummaryReports(summary, exeCtx);
            } catch (CommonException writeException) {
                log.severe("The summary of the failed analysis could not be written", writeException);
            }
            throw e;
        } finally {
            // The password was kept only to start the PDB analyses.
            cla.nullifyPassword();
        }

        String completedMsg = lang.txt("APP_COMPLETED_MSG", overallResult.toString());
        Utilities.printAndLogMessage(completedMsg, envCtx, Level.INFO);

        writeSummaryReports(summary, exeCtx);
        return overallResult;
    }

    /**
     * Lists the PDBs of the CDB (PDB$SEED left out) into the summary's open and closed lists, and
     * returns the open PDBs to analyse: those given with --pdbname, or all open ones.
     */
    private static List<String> findPdbsToAnalyze(ExecutionContext exeCtx, CDBReportSummary summary) throws CommonException {
        final CommandLineArgs cla = exeCtx.getParsedArgs();
        List<String> allPdbs = getPdbNames(exeCtx);
        List<String> openPdbs = SqlUtils.cleanAndValidateOpenPDBNames(allPdbs, exeCtx);
        summary.getOpenPDBs().addAll(openPdbs);
        for (String pdbName : allPdbs) {
            if (!openPdbs.contains(pdbName)) {
                summary.getClosedPDBs().add(pdbName);
            }
        }

        if (!cla.isPdbNameSpecified()) {
            if (!summary.getClosedPDBs().isEmpty()) {
                String msg = lang.txt("CDB_PDBS_NOT_ANALYZED", Utilities.join(", ", summary.getClosedPDBs()));
                Utilities.printAndLogMessage(msg, exeCtx.getEnvCtx(), Level.INFO);
            }
            return openPdbs;
        }

        // Names given are matched without regard to case, as with a single --pdbname.
        List<String> givenPdbs = new ArrayList<>();
        List<String> notAnalyzed = new ArrayList<>();
        for (String given : cla.getPdbNames()) {
            String pdbName = allPdbs.stream().filter(given::equalsIgnoreCase).findFirst().orElse(null);
            if (pdbName != null && openPdbs.contains(pdbName)) {
                if (!givenPdbs.contains(pdbName)) {
                    givenPdbs.add(pdbName);
                }
            } else {
                notAnalyzed.add(given);
            }
        }
        if (!notAnalyzed.isEmpty()) {
            String msg = lang.txt("CDB_PDBS_NOT_ANALYZED", Utilities.join(", ", notAnalyzed));
            Utilities.printAndLogErrorMessage(msg, exeCtx.getEnvCtx(), Level.WARNING);
        }
        return givenPdbs;
    }

    /**
     * Names of all the PDBs in V$PDBS except PDB$SEED.
     */
    private static List<String> getPdbNames(ExecutionContext exeCtx) throws CommonException {
        List<String> pdbNames = SqlUtils.bindAndExecuteQuery(Collections.singletonList("PDB$SEED"), exeCtx,
                "SELECT NAME FROM V$PDBS WHERE NAME <> ? ORDER BY NAME");
        log.info("PDBs in the CDB: " + pdbNames);
        return pdbNames;
    }

    /**
     * Builds the command line of the analysis of one PDB: the schemas of the given list that exist
     * in the PDB (or the list as given when none does, so the analysis reports them), and under
     * XTTS the tablespaces of the PDB.
     */
    private static PdbTask createPdbTask(ExecutionContext exeCtx, String pdbName, String outDir) throws CommonException {
        final CommandLineArgs cla = exeCtx.getParsedArgs();
        boolean isXtts = cla.getMigrationMethods() != null && cla.getMigrationMethods().contains(MigrationMethod.XTTS);

        List<String> schemas = Collections.emptyList();
        List<String> tablespaces = Collections.emptyList();
        if (isXtts) {
            // The schemas of an XTTS analysis come from its tablespaces.
            tablespaces = SqlUtils.getValidTablespaceNamesInPdb(pdbName, exeCtx);
        } else {
            schemas = SqlUtils.getValidSchemaNamesInPdb(pdbName, exeCtx);
            if (schemas.isEmpty()) {
                schemas = cla.getSchemas();
            }
        }

        List<MigrationMethod> migrationMethods = cla.getMigrationMethods();
        // Both only come from the expansion of ALL; a single analysis given both keeps only
        // DATAPUMP_DBLINK, so ALL is passed on instead.
        if (migrationMethods != null && migrationMethods.contains(MigrationMethod.DATAPUMP)
                && migrationMethods.contains(MigrationMethod.DATAPUMP_DBLINK)) {
            migrationMethods = new ArrayList<>(Collections.singletonList(MigrationMethod.ALL));
        }

        String pdbOutDir = Paths.get(outDir, pdbName).toString();
        CommandLineArgs pdbCla = cla.toBuilder()
                .clearPdbNames().pdbName(pdbName)
                .schemas(schemas)
                .tablespaces(tablespaces)
                .excludeTablespaces(Collections.emptyList())
                .migrationMethods(migrationMethods)
                .outdir(pdbOutDir)
                // A single analysis rejects the option (ERROR1021).
                .maxSubprocesses(null)
                // The PDB's files go into the summary zip.
                .genZipFile(null)
                // ENLANG is a flag: "--enlang false" would turn it on.
                .enLang(cla.isEnLangSpecified() ? Boolean.TRUE : null)
                .configurationFile(null)
                .loadPassword(null)
                .noconsole(null)
                .build();

        List<String> command = new ArrayList<>();
        command.add(Paths.get(System.getProperty("java.home"), "bin", Utilities.isWindows() ? "java.exe" : "java").toString());
        // System properties and memory settings of this run apply to the PDB analyses too.
        for (String jvmArg : ManagementFactory.getRuntimeMXBean().getInputArguments()) {
            if (jvmArg.startsWith("-D") || jvmArg.startsWith("-X")) {
                command.add(jvmArg);
            }
        }
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        command.add(PremigrationApp.class.getName());
        for (Object arg : pdbCla.getReconstitutedArgArray(false, !isXtts)) {
            command.add(String.valueOf(arg));
        }
        log.info("Analysis command for PDB " + pdbName + ": " + Utilities.join(" ", command));

        return new PdbTask(pdbName, schemas, pdbOutDir, command);
    }

    /**
     * Runs the analyses, at most maxSubprocesses at a time, and returns their summaries in the
     * order they complete.
     */
    private static List<PDBAnalysisSummary> runPdbTasks(ExecutionContext exeCtx, List<PdbTask> tasks, int maxSubprocesses, String outDir)
            throws CommonException {
        final EnvironmentContext envCtx = exeCtx.getEnvCtx();
        List<PDBAnalysisSummary> results = new ArrayList<>();
        ExecutorService executor = Executors.newFixedThreadPool(Math.min(maxSubprocesses, tasks.size()));
        try {
            CompletionService<PDBAnalysisSummary> completionService = new ExecutorCompletionService<>(executor);
            for (PdbTask task : tasks) {
                completionService.submit(() -> runPdbTask(exeCtx, task, outDir));
            }
            for (int i = 0; i < tasks.size(); i++) {
                PDBAnalysisSummary result = completionService.take().get();
                results.add(result);
                if (exeCtx.getParsedArgs().isGenZipFile()) {
                    addPdbFilesToZip(exeCtx, outDir, Paths.get(outDir, result.getAnalysisOutputBasePath()));
                }
                String progressMsg = lang.txt("APP_PROGRESS_SPAWNED_TASKS", results.size(), tasks.size());
                Utilities.printAndLogMessage(progressMsg, envCtx, Level.INFO);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new CDBSI102(e);
        } catch (ExecutionException e) {
            throw new CDBSI102(e.getCause());
        } finally {
            executor.shutdownNow();
        }
        return results;
    }

    /**
     * Runs the analysis of one PDB as a child process of this program. The password goes to the
     * child's standard input, which it reads when it has no console. The child's output goes to
     * this log.
     */
    private static PDBAnalysisSummary runPdbTask(ExecutionContext exeCtx, PdbTask task, String outDir) throws IOException, InterruptedException {
        final CommandLineArgs cla = exeCtx.getParsedArgs();
        final EnvironmentContext envCtx = exeCtx.getEnvCtx();

        Utilities.printAndLogMessage(lang.txt("CDB_PDB_ANALYSIS_STARTED", task.pdbName), envCtx, Level.INFO);
        long start = System.currentTimeMillis();

        Process process = new ProcessBuilder(task.command).redirectErrorStream(true).start();
        try {
            try (Writer stdin = new OutputStreamWriter(process.getOutputStream(), Charset.defaultCharset())) {
                if (cla.getUsername() != null && cla.getPassword() != null) {
                    stdin.write(cla.getPassword());
                    stdin.write(System.lineSeparator());
                }
            } catch (IOException e) {
                // A child that has already ended gets its result from its exit code below.
                log.warning("Could not pass the password to the analysis of PDB " + task.pdbName, e);
            }
            try (BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream(), Charset.defaultCharset()))) {
                String line;
                while ((line = output.readLine()) != null) {
                    log.info("[" + task.pdbName + "] " + line);
                }
            }
            int exitCode = process.waitFor();
            long durationMillis = System.currentTimeMillis() - start;

            CheckResult result = CheckResult.fromCommandLineExitCode(exitCode);
            if (result == null) {
                log.warning("Analysis of PDB " + task.pdbName + " ended with unknown exit code " + exitCode);
                result = CheckResult.FATAL;
            }
            String completedMsg = lang.txt("CDB_PDB_ANALYSIS_COMPLETED", task.pdbName, Utilities.formatTimeInterval(durationMillis), result.toString());
            Utilities.printAndLogMessage(completedMsg, envCtx, Level.INFO);

            return buildPdbSummary(exeCtx, task, result, durationMillis, outDir);
        } finally {
            process.destroy();
        }
    }

    /**
     * The output paths in a PDB summary are relative to the summary's output folder.
     */
    private static PDBAnalysisSummary buildPdbSummary(ExecutionContext exeCtx, PdbTask task, CheckResult result, long durationMillis, String outDir) {
        final CommandLineArgs cla = exeCtx.getParsedArgs();
        // A null prefix when the summary has none, so an invalid prefix is not reported again.
        String prefix = exeCtx.getOutputFilenamesContainer().getPrefix().isEmpty() ? null : cla.getOutFilePrefix();
        OutputFilenamesContainer pdbNames = new OutputFilenamesContainer(prefix, task.outDir);

        Map<ReportFormat, String> reportFiles = new EnumMap<>(ReportFormat.class);
        for (ReportFormat reportFormat : cla.getReportFormats()) {
            String fileName;
            switch (reportFormat) {
                case JSON:
                    fileName = pdbNames.getJsonOutputFilename();
                    break;
                case TEXT:
                    fileName = pdbNames.getTextOutputFilename();
                    break;
                case HTML:
                    fileName = pdbNames.getHtmlOutputFilename();
                    break;
                case HTML_OFFLINE:
                    fileName = pdbNames.getHtmlOutputFilename().replace(".html", ".offline.html");
                    break;
                default:
                    throw new IllegalArgumentException("Invalid report format");
            }
            Path reportPath = Paths.get(task.outDir, fileName);
            // A failed analysis may have written no report.
            if (Files.exists(reportPath)) {
                reportFiles.put(reportFormat, Utilities.relativizePath(outDir, reportPath.toString()));
            }
        }

        boolean isFull = cla.isForceFull() || task.schemas == null || task.schemas.isEmpty();
        return PDBAnalysisSummary.builder()
                .pdbName(task.pdbName)
                .analysisResult(result)
                .analysisResultDisplayText(result.toString())
                .schemaList(task.schemas)
                .analysisModeDisplayText((isFull ? AnalysisMode.FULL : AnalysisMode.SCHEMA).name())
                .analysisDurationSeconds(durationMillis / 1000)
                .analysisOutputBasePath(Utilities.relativizePath(outDir, task.outDir))
                .analysisLogFile(Utilities.relativizePath(outDir, Paths.get(task.outDir, pdbNames.getLogOutputFilename()).toString()))
                .reportFiles(reportFiles)
                .build();
    }

    /**
     * Adds every file of a PDB's output folder to the zip, under its path relative to the output
     * folder.
     */
    private static void addPdbFilesToZip(ExecutionContext exeCtx, String outDir, Path pdbOutDir) {
        if (!Files.isDirectory(pdbOutDir)) {
            return;
        }
        try (Stream<Path> paths = Files.walk(pdbOutDir)) {
            for (Path path : paths.filter(Files::isRegularFile).collect(Collectors.toList())) {
                exeCtx.getZipContents().add(ZipFileHelper.createZipContributorForFile(
                        Utilities.relativizePath(outDir, path.toString()), path.toString()));
            }
        } catch (IOException e) {
            log.warning("Could not add the files of " + pdbOutDir + " to the zip file", e);
        }
    }

    /**
     * Writes the summary in each report format; HTML and HTML_OFFLINE both give the one summary
     * page. A failure in one format is logged, and CDBSI100 is thrown once all have been tried.
     */
    private static void writeSummaryReports(CDBReportSummary summary, ExecutionContext exeCtx) throws CommonException {
        final CommandLineArgs cla = exeCtx.getParsedArgs();
        final EnvironmentContext envCtx = exeCtx.getEnvCtx();
        final OutputFilenamesContainer namesContainer = exeCtx.getOutputFilenamesContainer();

        boolean deferredException = false;
        Set<ReportFormat> written = new HashSet<>();
        for (ReportFormat reportFormat : cla.getReportFormats()) {
            try {
                String createdFilePath;
                String fileName;
                String filePath;
                switch (reportFormat) {
                    case JSON:
                        fileName = namesContainer.getJsonOutputFilename();
                        filePath = namesContainer.getValidatedJSONReportPath();
                        createdFilePath = JsonSerializer.writeJSON(summary, filePath);
                        break;
                    case TEXT:
                        fileName = namesContainer.getTextOutputFilename();
                        filePath = namesContainer.getValidatedTextReportPath();
                        createdFilePath = TextReport.writeText(summary, TextReportContext.createTextReportContext(cla, filePath));
                        break;
                    case HTML:
                    case HTML_OFFLINE:
                        if (!written.add(ReportFormat.HTML)) {
                            continue;
                        }
                        fileName = namesContainer.getHtmlOutputFilename();
                        filePath = namesContainer.getValidatedHtmlReportPath();
                        createdFilePath = HtmlPdbReport.writeHtml(summary, filePath);
                        break;
                    default:
                        throw new IllegalArgumentException("Invalid report format");
                }

                String reportLocationMsg = lang.txt("APP_REPORT_LOCATION_MSG", createdFilePath);
                Utilities.printAndLogMessage(reportLocationMsg, envCtx, Level.INFO);

                if (cla.isGenZipFile()) {
                    exeCtx.getZipContents().add(ZipFileHelper.createZipContributorForFile(fileName, filePath));
                }
            } catch (CommonException | AccessDeniedException e) {
                String errorMessage = Utilities.getPremigrationErrorTextNoAction("ERROR3000", e);
                log.severe(errorMessage, e);
                deferredException = true;
            }
        }

        if (deferredException) {
            throw new CDBSI100();
        }
    }
}
