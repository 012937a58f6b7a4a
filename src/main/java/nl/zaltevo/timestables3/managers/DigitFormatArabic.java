/*
 * Converts decimal digits to Arabic-Indic digits and back. It puts a left-to-right embedding mark
 * before each x and = so that a times-table sum keeps its left-to-right order inside right-to-left
 * text. Both convert methods build their result character by character, and deconvert reverses the
 * digit mapping.
 */
package nl.zaltevo.timestables3.managers;

import android.content.res.Resources;

public class DigitFormatArabic {

    // x and = are preceded by a left-to-right embedding mark (U+202A)
    private static final String digx = "\u202Ax";
    private static final String digis = "\u202A=";

    /**
     * Indexes 0 to 9 map each digit value to its Arabic-Indic digit. Index 10 holds the
     * two-character form of ten, used only when the whole input is exactly "10".
     */
    private static final String[] digsch = {"\u0660", "\u0661", "\u0662", "\u0663", "\u0664", "\u0665", "\u0666",
            "\u0667", "\u0668", "\u0669", "\u0661\u0660"};

    public static String valueOf(int d) {
        String dstring = String.valueOf(d);
        return convert(dstring);
    }

    public static String valueOf(long d) {
        String dstring = String.valueOf(d);
        return convert(dstring);
    }

    public static String convert(String string) {
        String result = "";

        char[] chars = string.toCharArray();
        if (string.equals("10")) {
            // ten has its own entry in digsch
            result = digsch[10];
        } else {
            // x and = get their left-to-right mark; other characters that are not digits are
            // copied unchanged.
            for (char charToProcess: chars) {
                // isDigit also accepts digits from other scripts, such as Arabic-Indic ones. For
                // those, subtracting '0' gives an index outside the table, so they are copied
                // unchanged.
                if (Character.isDigit(charToProcess)) {
                    int ix = charToProcess - '0';
                    if ((ix >= 0) && (ix < digsch.length)) {
                        result = result + digsch[ix];
                    } else {
                        result = result + charToProcess;
                    }
                } else if (charToProcess == 'x') {
                    result = result + digx;
                } else if (charToProcess == '=') {
                    result = result + digis;
                } else {
                    result = result + charToProcess;
                }
            }
        }

        return result;
    }

    /**
     * The array passed in is overwritten in place and returned.
     */
    public static String[] convert(String[] altAnswers, Resources resources) {

        int L = altAnswers.length;
        int ix;
        for (ix=0; ix < L; ix++) {
            altAnswers[ix] = convert(altAnswers[ix]);
        }

        return altAnswers;
    }

    public static int deconvert(String string) {

        // Only the first character of each entry is stored. Entry 10 therefore starts with the one
        // digit, and a search stops at index 1 before it reaches 10.
        char[] allchars = new char[digsch.length];
        int i=0;
        for (i=0; i<digsch.length;i++) {
            allchars[i] = digsch[i].charAt(0);
        }

        int L = string.length();
        int result=0;
        char c;
        int r;
        for (i=0; i<L; i++) {
            c = string.charAt(i);
            r = findSymbolIndex(c, allchars);
            // Digits are read left to right in base 10. For example, the Arabic-Indic one followed
            // by two gives 1 and then 12.
            result = (result*10) + r;
        }
        return result;
    }

    private static int findSymbolIndex(char symbol, char[] chars) {
        // A symbol not found in the table counts as 0.
        int result = 0;
        {
            for (int i = 0; i < chars.length; i++) {
                if (chars[i] == symbol) {
                    result = i;
                    break;
                }
            }
        }
        return result;
    }

}
