/*
 * Static string helpers for joining collections, a loose e-mail check, comma grouping of counts,
 * adding a plural letter to a unit label, and parse checks for int and double text.
 */
package com.melrilia.utils;

import android.text.TextUtils;
import android.util.Log;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Collection;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextUtilities {

    private static final String TAG = "TextUtilities";

    /**
     * Our own implementation of array/List/Set join using the StringBuilder
     *
     * @param coll the collection of Objects to be joined
     * @param join string to be used as the separator
     * @return the joined string
     */
    public static String join(Collection<?> coll, String join) {
        // Null or empty input gives ""; otherwise the first element is written with toString and
        // each later one comes after the separator. Example: [1, 2, 3] with ", " gives "1, 2, 3".
        if (coll == null || coll.isEmpty()) {
            return "";
        }
        Iterator<?> iter = coll.iterator();
        StringBuilder buffer = new StringBuilder(iter.next().toString());
        while (iter.hasNext()) {
            buffer.append(join).append(iter.next());
        }
        return buffer.toString();
    }

    public static boolean isEmailAddress(String text) {
        Pattern pattern = Pattern
                .compile(".+@.+\\.[a-z]+");
        Matcher matcher = pattern.matcher(text);
        return matcher.matches();
    }

    public static String numberFormatter(int points) {
        String digits = Integer.toString(points);
        int digitCount = digits.length();
        // Inserts one comma only, before the last three digits: 1234 gives "1,234" and 1234567
        // gives "1234,567".
        if (digitCount > 3) {
            digits = digits.substring(0, digitCount - 3) + "," + digits.substring(digitCount - 3);
        }

        return digits;
    }

    public static String usNumberFormat(String string) {

        // Null or empty text, and text that is not an int, both return null, the latter after
        // logging; valid text is passed to the int overload.
        if (TextUtils.isEmpty(string))
            return null;

        int count = 0;
        try {
            count = Integer.parseInt(string);
            return usNumberFormat(count);
        } catch (NumberFormatException e) {
            Log.e(TAG, e.toString());
            return null;
        }
    }

    /**
     * Uses DecimalFormat with the grouping separator forced to a comma, so 1234567 gives
     * "1,234,567".
     */
    public static String usNumberFormat(int num) {
        DecimalFormat df = new DecimalFormat();
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        dfs.setGroupingSeparator(',');
        df.setDecimalFormatSymbols(dfs);

        return df.format(num);
    }

    public static String toProperWordTense(int count, String unitLabel) {

        String label = "";

        // The plural letter follows the case of the label's last non-blank character: (3, "view")
        // gives "views", (3, "VIEW") gives "VIEWS", and a count of 1 or less keeps the label. A
        // null or empty label gives "".
        if (unitLabel != null && unitLabel.length() >= 1) {
            String temp = unitLabel.trim();
            char lastChar = temp.charAt(temp.length() - 1);
            char s = 'S';
            if (Character.isLowerCase(lastChar))
                s = 's';

            if (count > 1)
                label = unitLabel + s;
            else
                label = unitLabel;
        }

        return label;
    }

    /**
     * True exactly when Integer.parseInt accepts the text, so values outside the int range count
     * as not integers.
     */
    public static boolean isInteger(String s) {
        try {
            Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return false;
        }

        return true;
    }

    /**
     * True when Double.parseDouble accepts the text, which also admits forms such as "NaN" and
     * "1e3".
     */
    public static boolean isDouble(String s) {
        try {
            Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }

}
