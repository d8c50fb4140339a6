/*
 * Describes one generated remediation file: its type, name, whether it runs on the source or
 * target database, its location, and its restart and CDB needs. It also contributes the file to a
 * ZIP archive. The file's absolute location is always parentPath, the separator and
 * relativeFilePath; getFile, getZipEntryStream and toString all build it the same way.
 * createStaticSqlFixupBuilder sets up the usual SQL layout, and the caller finishes it with any
 * optional flags and build(). toString turns the same facts into a localized sentence for reports.
 */
package com.oracle.premigration.dbinspector.fixups;

import com.oracle.premigration.commons.io.ZipContributor;
import com.oracle.premigration.commons.lang.Language;
import com.oracle.premigration.logger.PremigrationLogger;
import com.oracle.premigration.reports.json.CpatJsonIgnore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import lombok.Builder;
import lombok.Builder.Default;
import lombok.Data;
import lombok.Getter;
import lombok.NonNull;

@Data
@Builder
public final class Fixup implements ZipContributor {

    private static final PremigrationLogger log = PremigrationLogger.getLogger(Fixup.class.getName());
    /**
     * Shared by toString and by the Locus constructor, which reads it when the enum constants are
     * created.
     */
    static Language lang = Language.getInstance();

    /**
     * Indicates the kind of fixup file that was created.
     */
    public enum FixupType {
        SQL_FILE
    }
    /**
     * Each constant plays two roles: its lower-case name is the directory for its files, and its
     * localized text is what toString and the fixup prolog show.
     */
    public enum Locus {
        source( "CHECK_FIXUP_LOCUS_SOURCE" ),
        target( "CHECK_FIXUP_LOCUS_TARGET" );

        Locus(String textProperty) {
            textRepresentation = Fixup.lang.txt(textProperty);
        }

        public String getPathContribution() { return this.name(); };

        @Override
        public String toString() {
            return textRepresentation;
        }

        private final String textRepresentation;
    }

    @NonNull private final FixupType type;
    @NonNull private final String fixupName;
    @NonNull private final Locus fixupLocus;        // this is the source database or the target database
    @NonNull private final String relativeFilePath; // file path relative to parentPath
    /**
     * A builder that never sets these gets FALSE, not null. Readers still test with
     * Boolean.TRUE.equals, so an explicit null counts as false.
     */
    @Default    private final Boolean restartRequired = Boolean.FALSE;
    @Default    private final Boolean runAtCDBLevel = Boolean.FALSE;
    /**
     * The getter is also excluded from JSON, so the machine-local absolute folder stays out of
     * serialized output.
     */
    @Getter(onMethod_ = {@CpatJsonIgnore})
    @CpatJsonIgnore @NonNull private final String parentPath;

    /**
     * The builder skips this field, so every Fixup starts with its own empty list. Notes can only
     * be added through getNotes().add(...) after build().
     */
    @Getter private final List<String> notes = new ArrayList<>();

    @Override
    public String toString() {

        String fixupPath;
        // If the canonical path can't be resolved, a warning is logged and the plain joined path
        // is used instead, so toString never throws.
        try {
            fixupPath = getFile().getCanonicalPath();
        }
        catch(IOException e) {
            log.warning("Failed to get canonical path from Fixup", e);
            fixupPath = getFile().getPath();
        }

        String fixupFileInfo = lang.txt("CHECK_FIXUP_FILE_INFO", type, fixupPath);
        String fixupPurpose = lang.txt("CHECK_FIXUP_PURPOSE");
        String fixupLocusInfo = lang.txt("CHECK_FIXUP_LOCUS_PREFIX") + " " + fixupLocus;

        StringBuilder fixupBuilder = new StringBuilder();
        fixupBuilder.append(fixupFileInfo).append(" ").append(fixupPurpose).append(" ").append(fixupLocusInfo).append(". ");

        // The CDB sentence appears only when the flag is TRUE. The restart sentence always
        // appears, either as yes or as no.
        if (Boolean.TRUE.equals(runAtCDBLevel)) {
            fixupBuilder.append(lang.txt("CHECK_FIXUP_CDB_CONTEXT")).append(". ");
        }
        String restartOrNot = Boolean.TRUE.equals(restartRequired) ? lang.txt("CHECK_FIXUP_RESTART_REQUIRED_YES") : lang.txt("CHECK_FIXUP_RESTART_REQUIRED_NO");
        fixupBuilder.append(restartOrNot).append(".");

        return fixupBuilder.toString();
    }

    @CpatJsonIgnore
    public File getFile() {
        String filePath = getParentPath() + File.separator + getRelativeFilePath();
        return new File(filePath);
    }

    @Override
    @CpatJsonIgnore
    public String getZipRelativeFilePath() {
        String zipRelativeFilePath = getRelativeFilePath();
        /*
         * A leading "./" in the relative path is dropped from the ZIP entry name.
         */
        if (zipRelativeFilePath.startsWith("./")) {
            return zipRelativeFilePath.substring(2);
        }
        else {
            return zipRelativeFilePath;
        }
    }

    @Override
    @CpatJsonIgnore
    public InputStream getZipEntryStream() throws IOException {
        // Same path as getFile. The caller owns the returned stream and must close it.
        Path filePath = new File(getParentPath() + File.separator + getRelativeFilePath()).toPath();
        return Files.newInputStream(filePath);
    }

    /**
     * The locus name becomes the subfolder. For example, ("fix_a", target, "/out") gives
     * relativeFilePath "target/fix_a.sql" and getFile "/out/target/fix_a.sql" on a '/' system. The
     * returned builder still needs build().
     */
    public static FixupBuilder createStaticSqlFixupBuilder(String fixupName, Locus fixupLocus, String parentFolderPath) {

        String relPath = fixupLocus.getPathContribution() + File.separator + fixupName + ".sql";

        return Fixup.builder()
                .type(FixupType.SQL_FILE)
                .fixupLocus(fixupLocus)
                .fixupName(fixupName)
                .parentPath(parentFolderPath)
                .relativeFilePath(relPath);
    }
}
