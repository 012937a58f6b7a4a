/*
 * Turns numbers and sum text into the symbols of the digits string-array resource, and reads such
 * symbols back into an int. The valueOf overloads format the number in decimal and pass it to
 * convert. The array overload rewrites each element in place and returns the same array. deconvert
 * goes the other way, matching against the first character of each resource entry.
 */
package nl.zaltevo.timestables3.managers;

import android.content.res.Resources;

import nl.zaltevo.timestables.R;

public class DigitFormatDefault {


    public static String valueOf(int d, Resources resources) {
        String dstring = String.valueOf(d);
        return convert(dstring, resources);
    }

    public static String valueOf(long d, Resources resources) {
        String dstring = String.valueOf(d);
        return convert(dstring, resources);
    }

    public static String convert(String string, Resources resources) {
        String result = "";
        char[] array = string.toCharArray();
        String[] digits = resources.getStringArray(R.array.digits);
        // The exact text "10" is replaced as a whole by entry 10 of the digits array, so that
        // array needs at least eleven entries.
        if (string.equals("10")) {
            result = digits[10];
        } else {
            for (char c : array) {
                if (Character.isDigit(c)) {
                    // Subtracting 48 ('0') gives the digit's offset, e.g. '7' gives 7.
                    // Character.isDigit also accepts non-ASCII digits, whose offset is used only
                    // if it falls inside the table; otherwise the character is copied unchanged.
                    int ix = c - 48;
                    if (ix >= 0 && ix < digits.length) {
                        result = result + digits[ix];
                    } else {
                        result = result + c;
                    }
                } else if (c == 'x') {
                    result = result + resources.getString(R.string.x);
                } else if (c == '=') {
                    result = result + resources.getString(R.string.is);
                } else {
                    result = result + c;
                }
            }
        }
        return result;
    }


    public static String[] convert(String[] altAnswers, Resources resources) {
        int L = altAnswers.length;
        for (int i = 0; i < L; i++) {
            altAnswers[i] = convert(altAnswers[i], resources);
        }
        return altAnswers;
    }

    public static int deconvert(String string, Resources resources) {
        String[] digits = resources.getStringArray(R.array.digits);
        char[] chars = new char[digits.length];
        int i;
        for (i = 0; i < digits.length; i++) {
            chars[i] = digits[i].charAt(0);
        }
        int L = string.length();
        int result = 0;
        // Builds the number in decimal, e.g. the symbols at indexes 4 and 2 give 4*10+2 = 42. A
        // character that matches no symbol counts as 0.
        for (i = 0; i < L; i++) {
            int r = findSymbolIndex(string.charAt(i), chars);
            result = result * 10 + r;
        }
        return result;
    }

    private static int findSymbolIndex(char symbol, char[] chars) {
        int i;
        for (i = 0; i < chars.length; i++) {
            if (chars[i] == symbol) {
                return i;
            }
        }
        return 0;
    }
}
