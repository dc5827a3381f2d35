/*
 * Checks an 18-character ID number by recomputing its check character from the weighted sum of the
 * first 17 digits and comparing it with the last character.
 */
package com.belleria.faceu.sdk.common.tool;

public class IdCardUtil {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_DIGITS = "10X98765432";

    /**
     * 18 characters: 17 digits and the ISO 7064 MOD 11-2 check character (0-9 or X, either case).
     */
    public static boolean isValidIdCardNo(String idNo) {
        if (idNo == null || !idNo.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idNo.charAt(i) - '0') * WEIGHTS[i];
        }
        // The sum mod 11 indexes CHECK_DIGITS, so a remainder of 2 accepts only 'X' or 'x' as the
        // last character.
        return CHECK_DIGITS.charAt(sum % 11) == Character.toUpperCase(idNo.charAt(17));
    }
}
