/*
 * Text helpers for Android drawing: two methods shorten a string until its measured pixel width,
 * plus room for an ellipsis, fits a limit, and one styles the text between a pair of marker tokens
 * and then removes the markers. The truncation methods measure with the Paint they are given, so
 * results depend on its font and text size.
 */
package com.melrilia.utils;

import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;

public class StringUtils {
    /**
     * @param aFont           Paint object for the {@link Paint} of the font used in the text
     * @param aVariableString The string that is to be checked and displayed
     * @param aWidth          The width that is constraint to the string
     * @return The checked and re-mapped string which can be fit within the provided width
     */
    public static String stringMappingSingleLine(Paint aFont, String aVariableString, int aWidth) {
        // A null string yields an empty result instead of an exception.
        if (aVariableString == null) return "";

        int stringWidth = (int) aFont.measureText(aVariableString);

        StringBuffer tempStringBuff = new StringBuffer(aVariableString);

        // If the string width is larger than the width provided
        if (aWidth < stringWidth) {

            // Width left for the text once the ellipsis is appended
            int ellipsisWidth = (int) (aWidth - (aFont.measureText("...") - 2));

            // Determine how many characters the string has to have removed before it fits
            String temp = aVariableString;
            // Drops two trailing characters per pass and measures again; the first pass tests the
            // full string. Passes are capped at half the original length, so a 10-character string
            // is tested at lengths 10, 8, 6, 4 and 2, and if none fits, the original is returned
            // unchanged and with no ellipsis.
            for (int index = 0; index < tempStringBuff.length() / 2; index++) {
                // If the new string fits, set the return string
                if (ellipsisWidth >= stringWidth) {
                    // Rebuilds the result from the shortened text so the ellipsis follows the kept
                    // characters.
                    tempStringBuff = new StringBuffer(temp);
                    tempStringBuff.append("...");
                    break;
                }

                // Drop two characters from the string
                temp = temp.substring(0, temp.length() - 2);

                // Calculate the new width of the string and iterate again.
                stringWidth = (int) aFont.measureText(temp);
            }
        }

        return tempStringBuff.toString();
    }

    /**
     * @param aFont           Paint object for the {@link Paint} of the font used in the text
     * @param aVariableString The string that is to be checked and displayed
     * @param aWidth          The width that is constraint to the string
     * @return The checked and re-mapped string which can be fit within the provided width
     */
    public static String stringMappingFirstWordOnly(Paint aFont, String aVariableString, int aWidth) {
        // Runs the same two-characters-per-pass truncation as stringMappingSingleLine, with the
        // same pass cap and the same return of the original string when nothing fits.
        if (aVariableString == null) return "";

        int stringWidth = (int) aFont.measureText(aVariableString);

        StringBuffer tempStringBuff = new StringBuffer(aVariableString);

        // If the string width is larger than the width provided
        if (aWidth < stringWidth) {

            // Width left for the text once the ellipsis is appended
            int ellipsisWidth = (int) (aWidth - (aFont.measureText("...") - 2));

            // Determine how many characters the string has to have removed before it fits
            String temp = aVariableString;
            for (int index = 0; index < tempStringBuff.length() / 2; index++) {
                // If the new string fits, set the return string
                if (ellipsisWidth >= stringWidth) {
                    tempStringBuff = new StringBuffer(temp);
                    tempStringBuff.append("...");
                    break;
                }

                // Drop two characters from the string
                temp = temp.substring(0, temp.length() - 2);

                // Calculate the new width of the string and iterate again.
                stringWidth = (int) aFont.measureText(temp);
            }
        }

        return tempStringBuff.toString();
    }

    /**
     * Applies the given styles to the text between the first pair of tokens
     * and removes both tokens.
     */
    public static CharSequence setSpanBetweenTokens(CharSequence c, String s, CharacterStyle... cs) {
        // Example: c = "a ##b## c" and s = "##" give a start of 4 and an end of 5, so every style
        // covers "b".
        int tokenLen = s.length();
        int startIndexOfSpan = c.toString().indexOf(s) + tokenLen;
        int endIndexerOfSpan = c.toString().indexOf(s, startIndexOfSpan);

        if (startIndexOfSpan > -1 && endIndexerOfSpan > -1) {
            SpannableStringBuilder ssb = new SpannableStringBuilder(c);
            for (CharacterStyle cc : cs) {
                ssb.setSpan(cc, startIndexOfSpan, endIndexerOfSpan, 0);
            }

            // The closing token is removed first so that startIndexOfSpan still points at the same
            // text; deleting the opening token then shifts the text left by tokenLen, the builder
            // moves the spans with it, and the result is "a b c" with "b" styled.
            ssb.delete(endIndexerOfSpan, endIndexerOfSpan + tokenLen);
            ssb.delete(startIndexOfSpan - tokenLen, startIndexOfSpan);
            c = ssb;
        }

        // When no closing token is found, the input is returned as it was passed, with no builder
        // copy.
        return c;
    }

}
