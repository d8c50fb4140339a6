package com.oracle.premigration.cli.configuration;

import com.oracle.premigration.commons.lang.Language;

import lombok.Getter;

import org.apache.commons.cli.ParseException;

/**
 * One namespace of a prefixed configuration file: its name and its options as command line
 * arguments. "db1.connectstring=x" and "db1.full=true" give "db1" with {"--connectstring", "x", "--full"}.
 */
@Getter
public class NameSpace {

    private static final Language lang = Language.getInstance();

    private final String name;
    private final String[] args;

    public NameSpace(String name, String[] args) {
        this.name = name;
        this.args = args;
    }

    /**
     * Returns the token after the option, e.g. "--connectstring", or null when the namespace does
     * not set it.
     *
     * @throws ParseException when the option is not followed by a value.
     */
    public String getArgumentValue(String dashedOpt) throws ParseException {
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals(dashedOpt)) {
                if (i + 1 == args.length || args[i + 1].startsWith("--")) {
                    throw new ParseException(lang.txt("NS_MISSING_VALUE", dashedOpt, name));
                }
                return args[i + 1];
            }
        }
        return null;
    }
}
