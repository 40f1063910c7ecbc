/*
 * Stateless checks and formatting for phone numbers, codes, passwords and emails, which treat null
 * input as empty.
 */
package com.lanrovan.android.loginregistersdk.e;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Validator {

    private static final String TAG = Validator.class.getSimpleName();

    private Validator() {
    }

    public static boolean hasText(CharSequence charSequence) {
        // False for null and for whitespace-only text.
        return trimToEmpty(charSequence).length() > 0;
    }

    public static boolean isPhoneNumber(String num) {
        if (!TextUtils.isEmpty(num)) {
            String trim = num.trim();
            // Checks only that the trimmed value starts with "1" and is exactly 11 characters
            // long; the remaining characters are not examined.
            return trim.startsWith("1") && trim.length() == 11;
        }
        return false;
    }

    public static boolean isSixDigitCode(CharSequence charSequence) {
        // Checks only that the text is not blank and its untrimmed length is exactly 6.
        return hasText(charSequence) && charSequence.length() == 6;
    }

    public static boolean isValidPassword(String password) {
        if (TextUtils.isEmpty(password)) {
            return false;
        } else {
            // The first character is a letter or digit, followed by 5 to 15 letters, digits or
            // underscores, so the total length is 6 to 16. "abc12" fails on length and "_abc12"
            // fails on the leading underscore.
            String regex = "^[a-zA-Z0-9]\\w{5,15}$";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(password);
            return matcher.matches();
        }
    }

    public static boolean isValidEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            return false;
        } else {
            String patternStr = "[\\w\\.\\-]+@([\\w\\-]+\\.)+[\\w\\-]+";
            Pattern pattern = Pattern.compile(patternStr, Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(email);
            return matcher.matches();
        }
    }

    public static String formatPhoneNumber(String phoneNum) {
        if (TextUtils.isEmpty(phoneNum)) {
            return "";
        } else if (phoneNum.length() == 11) {
            // For an 11-character input, a space goes at index 3 and then at index 8 of the longer
            // string, giving "138 1234 5678" for "13812345678". Capacity 13 covers the two spaces.
            // Other lengths are returned unchanged.
            StringBuilder builder = new StringBuilder(13);
            builder.append(phoneNum);
            builder.insert(3, " ");
            builder.insert(8, " ");
            phoneNum = builder.toString();
        }
        return phoneNum;
    }


    public static String trimToEmpty(CharSequence charSequence) {
        return charSequence == null ? "" : charSequence.toString().trim();
    }

    public static String toNonNullString(CharSequence charSequence) {
        return charSequence == null ? "" : charSequence.toString();
    }
}
