/*
 * Accepts either one to nine digits with no leading zero, with an optional point and up to two
 * decimals, or a zero that must be followed by a point and up to two decimals.
 */
package com.garsadex.pocket.expenses.format;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AmountValidator {
    private static boolean matchesPattern(String strPattern, String string) {
        // Null, empty or whitespace-only input is rejected before any regex is compiled.
        if (string == null || string.trim().equals("")) {
            return false;
        }
        Pattern p = Pattern.compile(strPattern);
        Matcher m = p.matcher(string);
        return m.matches();
    }

    public static boolean isValidAmount(String amount) {
        if (matchesPattern("^([1-9]\\d{0,8})(\\.\\d{0,2})?$", amount)) {
            return true;
        }
        // The point is required here, so a bare "0" fails, while "0." and "0.05" pass.
        if (matchesPattern("0(\\.\\d{0,2})$", amount)) {
            return true;
        }
        return false;
    }
}
