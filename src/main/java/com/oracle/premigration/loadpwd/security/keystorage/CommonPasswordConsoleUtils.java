package com.oracle.premigration.loadpwd.security.keystorage;

import com.oracle.premigration.commons.lang.Language;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Locale;

public final class CommonPasswordConsoleUtils {

    private static final Language lang = Language.getInstance();

    private CommonPasswordConsoleUtils() {
        // utility class, not to be instantiated
    }

    /**
     * Asks until the answer is yes or no (or y, n; any case). The end of input counts as no.
     */
    public static boolean getYesNo(String prompt, BufferedReader br) throws IOException {
        while (true) {
            String answer = PasswordConsole.getInput(prompt, br);
            if (answer == null) {
                return false;
            }
            answer = answer.trim().toLowerCase(Locale.ROOT);
            if (answer.equals("yes") || answer.equals("y")) {
                return true;
            }
            if (answer.equals("no") || answer.equals("n")) {
                return false;
            }
            System.out.println(lang.txt("PCU_ANSWER_YES_OR_NO"));
        }
    }
}
