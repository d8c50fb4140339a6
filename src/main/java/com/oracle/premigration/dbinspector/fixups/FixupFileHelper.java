/*
 * Writes one fixup SQL file for a check, from opening to closing. The constructor creates the
 * file's folder, opens a PrintWriter and writes a comment prolog at once, so the prolog always
 * comes first. The caller then adds static text, line lists or notes in any order. close() then
 * appends the epilog, closes the writer and reports any write failure. Because PrintWriter hides
 * I/O errors, close() is the only place a failed write shows up, so callers should use
 * try-with-resources.
 */
package com.oracle.premigration.dbinspector.fixups;

import com.oracle.premigration.commons.Constants;
import com.oracle.premigration.commons.lang.Language;
import com.oracle.premigration.dbinspector.Check;
import com.oracle.premigration.helpers.Utilities;
import com.oracle.premigration.logger.PremigrationLogger;
import com.oracle.premigration.reports.text.TextValueHint;
import com.oracle.premigration.reports.text.serialization.TextReportDisplayElement;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import lombok.Data;

@Data
public final class FixupFileHelper implements Closeable {
    private static final PremigrationLogger log = PremigrationLogger.getLogger(FixupFileHelper.class.getName());
    private static final Language lang = Language.getInstance();

    private final Check check;
    private final Fixup fixup;
    private final PrintWriter printWriter;

    /**
     * If the file can't be created, the constructor throws and no helper exists, so there is
     * nothing to close.
     */
    public FixupFileHelper(Check check, Fixup fixup) throws IOException {
        this.check = check;
        this.fixup = fixup;

       this.printWriter = createPrintWriter();

       writeStandardProlog();
    }

    private PrintWriter createPrintWriter() throws IOException {

        File fixupFile = fixup.getFile();

        log.info("Creating '" + fixup.getFixupName() + "' fixup for " + check.getName() + ": " + fixupFile.getPath() );

        File parentFile = fixupFile.getParentFile();
        // The folder is accepted if it already exists or mkdirs creates it. A missing parent, or a
        // failed mkdirs, stops the process with an IOException naming the file.
        if( parentFile == null || ! (parentFile.exists() || parentFile.mkdirs()) ) {
            throw new IOException("Unable to create PrintWriter for " + fixupFile.getCanonicalPath());
        }

        // Opening the file this way creates it, or empties an existing file of the same name.
        return new PrintWriter(fixupFile);
    }

    /**
     * For static remediation, all we do is dump out the remediation as is.
     */
    public void writeStaticFixupText( ) {
        // The static text is looked up by the check name in upper case and written as one block.
        String fixupText = Utilities.getStaticFixupText(check.getName().toUpperCase());
        printWriter.println(fixupText);
    }

    public void writeFixupText( List<String> fixupText ) {
        writeFixupText(fixupText, 0);
    }

    /**
     * A null list writes nothing, and so does an empty one. Each line is written followed by the
     * text that Utilities.repeatCharacter builds from spacing and '\n', then the println line end.
     * The one-argument overload passes 0.
     */
    public void writeFixupText( List<String> fixupText, int spacing ) {

        if (fixupText == null) {
            return;
        }

        final String spacingChars = Utilities.repeatCharacter(spacing,'\n');

        for( String aLine : fixupText ) {
            printWriter.println( aLine + spacingChars );
        }
    }

    public void writeNotes( ) {

        // When there are no notes, even the notes heading is skipped.
        if( ! fixup.getNotes().isEmpty() ) {

            printWriter.println( "-- " + lang.txt("CHECK_FIXUP_NOTES") );

            for( String note : fixup.getNotes() ) {

                TextReportDisplayElement fixupComments = new TextReportDisplayElement(note, TextValueHint.NATURAL_LANGUAGE);

                // getSomeText takes chunks of at most MAX_FIXUP_LINE_WIDTH until the note is used
                // up, so a long note becomes several "--    " lines. A lone "--" separates one
                // note from the next.
                while (fixupComments.hasDataRemaining()) {
                    printWriter.println("--    " + fixupComments.getSomeText(Constants.MAX_FIXUP_LINE_WIDTH));
                }
                printWriter.println( "--" );
            }
        }
    }

    /**
     * Comment text is wrapped at 74 characters so that each line, with its
     * "--    " prefix, stays within 80 characters.
     */
    private void writeStandardProlog() {

        // The prolog gives the same facts as Fixup.toString, as SQL comments: name, check name and
        // result, where to run, the CDB note only when TRUE, and restart yes or no.
        printWriter.println("-- " + fixup.getFixupName());
        printWriter.println("--");
        printWriter.println("-- " + lang.txt("CHECK_NAME_LABEL") + " " + check.getName());
        printWriter.println("-- " + lang.txt("CHECK_RESULT_LABEL") + " " + check.getResult());

        printWriter.println("--");
        printWriter.println("-- " + lang.txt("CHECK_FIXUP_EXECUTION_CONTEXT"));
        printWriter.println("--    " + lang.txt("CHECK_FIXUP_LOCUS_PREFIX") + " " + fixup.getFixupLocus());
        if (Boolean.TRUE.equals(fixup.getRunAtCDBLevel())) {
            printWriter.println("--    " + lang.txt("CHECK_FIXUP_CDB_CONTEXT"));
        }
        if (Boolean.TRUE.equals(fixup.getRestartRequired())) {
            printWriter.println("--    " + lang.txt("CHECK_FIXUP_RESTART_REQUIRED_YES"));
        } else {
            printWriter.println("--    " + lang.txt("CHECK_FIXUP_RESTART_REQUIRED_NO"));
        }

        printWriter.println("--");
        printWriter.println("-- " + lang.txt("CHECK_4_ACTION_LABEL"));

        TextReportDisplayElement fixupComments = new TextReportDisplayElement(check.getAction(), TextValueHint.NATURAL_LANGUAGE);

        while( fixupComments.hasDataRemaining() ) {
            printWriter.println("--    " + fixupComments.getSomeText(Constants.MAX_FIXUP_LINE_WIDTH));
        }

        // The blank line keeps the prolog apart from the fixup body that follows.
        printWriter.println();
    }

    private void writeStandardEpilog() {
        printWriter.println();
        printWriter.println("-- end of " + fixup.getFixupName());
    }

    @Override
    public void close() throws IOException {
        if( printWriter != null ) {
            // The epilog must be written before close, or it would be lost.
            writeStandardEpilog();
            printWriter.close();
            // checkError is true if any earlier println or the close failed, so one check here
            // covers the whole file. Only a fully written file logs completion.
            if( printWriter.checkError() ) {
                throw new IOException("Error writing fixup file " + fixup.getFile().getPath());
            }
            log.info( "Completed generation of '" + fixup.getFixupName() + "'" );
        }
    }
}
