package net.midanex.sdk.util;

import java.util.regex.Pattern;

/**
 * Formats of the identifiers the SDK accepts from the application.
 */
public enum Input {
    /**
     * A user id: 1 to 128 letters, digits or one of {@code . _ - + @}.
     */
    UID("[A-Za-z0-9._+@-]{1,128}"),
    /**
     * A meeting point hash: 1 to 64 letters or digits.
     */
    HASH("[A-Za-z0-9]{1,64}");

    private final Pattern pattern;

    Input(String regex) {
        this.pattern = Pattern.compile(regex);
    }

    public boolean isValid(String value) {
        return value != null && pattern.matcher(value).matches();
    }

    @Override
    public String toString() {
        return pattern.pattern();
    }
}
