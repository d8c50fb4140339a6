package com.oracle.premigration.loadpwd.security.keystorage;

import java.util.Optional;

/**
 * Declaration order sets the numbering in the help list.
 */
public enum PasswordConsoleOption {
    // Commands
    ADD("add"),
    DELETE("delete"),
    LIST("list"),
    SAVE("save"),
    HELP("help"),
    EXIT("exit");

    private final String optionString;

    PasswordConsoleOption(String optionString) {
        this.optionString = optionString;
    }

    String getOptionString() {
        return optionString;
    }

    /**
     * Given the first word given by the user, tries to map it to a valid option and returns the associated option.
     *
     * @param optionParam user input.
     * @return Maybe an enum option associated to the user input.
     */
    public static Optional<PasswordConsoleOption> getOptionFromInput(String optionParam) {
        // A null word gives an empty result instead of an exception.
        if (optionParam == null) {
            return Optional.empty();
        }

        for (PasswordConsoleOption option : PasswordConsoleOption.values()) {
            // Case-insensitive, so "EXIT" and "Exit" both select EXIT.
            if (option.optionString.equalsIgnoreCase(optionParam)) {
                return Optional.of(option);
            }
        }
        return Optional.empty();
    }
}
