package com.belremex.sdk.android.common.ext;

/**
 * Accepts a vehicle identification number: 17 letters and digits without I, O or Q, whose 9th
 * character is the check digit (0-9 or X) of the weighted sum of the others.
 */
public class VinValidator implements Validator {
    private static final int[] WEIGHTS = {8, 7, 6, 5, 4, 3, 2, 10, 0, 9, 8, 7, 6, 5, 4, 3, 2};
    private static final String LETTER_VALUES = "12345678_12345_7_923456789";

    @Override
    public boolean validate(CharSequence text) {
        if (text == null || text.length() != 17) {
            return false;
        }
        String vin = text.toString().toUpperCase();
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            int value = value(vin.charAt(i));
            if (value < 0) {
                return false;
            }
            sum += value * WEIGHTS[i];
        }
        int check = sum % 11;
        return vin.charAt(8) == (check == 10 ? 'X' : (char) ('0' + check));
    }

    /**
     * The transliterated value of a VIN character, or -1 when a VIN may not hold it.
     */
    private static int value(char c) {
        if (c >= '0' && c <= '9') {
            return c - '0';
        }
        if (c >= 'A' && c <= 'Z' && LETTER_VALUES.charAt(c - 'A') != '_') {
            return LETTER_VALUES.charAt(c - 'A') - '0';
        }
        return -1;
    }
}
