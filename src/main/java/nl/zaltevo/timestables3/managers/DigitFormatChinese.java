/*
 * Writes numbers up to 9999 as Chinese numerals with the thousand, hundred and ten place markers,
 * and reads back numerals up to 20. A place whose digit is 1 gets the marker alone, and zero
 * places are left out entirely. convert parses a decimal string first and then formats it.
 */
package nl.zaltevo.timestables3.managers;

import android.content.res.Resources;

public class DigitFormatChinese {

    // 100 = [一]百

    private static String[] digsch = {"零","一","二","三","四","五","六","七","八","九","十"};
    private static String dig10 = "十";
    private static String dig100 = "百";
    private static String dig1000 = "千";

    public static String valueOf(int d) {
        return valueOf((long) d);
    }

    public static String valueOf(long d) {

        String result = "";

        // The cast applies before the modulo, so the long is truncated to an int and only its last
        // four decimal digits are used. For example, 2305 gives two-thousand, three-hundred, no
        // tens, then five.
        int dd = (int) d % 10000; // max 9999
        int di;
        int ix;
        if (dd > 999) { // x000
            di = dd/1000;
            // A 1 in this place writes the marker alone, so 1000 becomes just the thousand symbol.
            // The same rule gives 100 as the hundred symbol alone and 12 as ten followed by two.
            if (di > 1) {
                result = result + symbolForDigit(di) + dig1000;
            } else {
                result = result + dig1000;
            }
        }

        dd = (int) d % 1000; // max 999
        if (dd > 99) { // x00
            di = dd/100;
            if (di > 1) {
                result = result + symbolForDigit(di) + dig100;
            } else {
                result = result + dig100;
            }
        }

        dd = (int) d % 100; // max 99
        if (dd > 9) { // x0
            di = dd/10;
            if (di > 1) {
                result = result + symbolForDigit(di) + dig10;
            } else {
                result = result + dig10;
            }
        }

        dd = (int) d % 10; // max 9
        // Zero is written only when the whole number is 0. Otherwise a zero in the units place is
        // dropped, so 20 becomes two followed by ten.
        if ((dd > 0) || (d==0)) { // 0x
            ix = dd % 10; // >= 0 && <= 9
            result = result + symbolForDigit(ix);
        }

        return result;
    }

    public static String convert(String string) {
        int d = 0;
        try {
            d = Integer.parseInt(string);
        } catch (NumberFormatException e) {
            // Text that does not parse leaves d at 0, so it is formatted as zero.
            e.printStackTrace();
        }
        return valueOf(d);
    }

    public static String[] convert(String[] altAnswers, Resources resources) {

        int L = altAnswers.length;
        int ix;
        for (ix=0; ix < L; ix++) {
            altAnswers[ix] = convert(altAnswers[ix]);
        }

        return altAnswers;
    }

    /**
     * Reads a numeral up to 20 as valueOf writes it: a single numeral from digsch gives its index,
     * e.g. the ten symbol gives 10, ten followed by a digit gives 11 to 19, and two followed by
     * ten gives 20. Any other text gives 0.
     */
    public static int deconvertmax20(String string) {

        // A two-character string starting with ten reads as 10 plus its second symbol: ten
        // followed by three gives 13.
        if (string.length() == 2 && string.startsWith(dig10)) {
            return 10 + deconvertmax20(string.substring(1));
        }
        // Two followed by ten gives 10 × 2 = 20.
        if (string.length() == 2 && string.endsWith(dig10)) {
            return 10 * deconvertmax20(string.substring(0, 1));
        }
        int result=0;
        int i=0;
        for (i=0; i<digsch.length;i++) {
            if (digsch[i].equals(string)) {
                result = i;
                break;
            }
        }

        return result;
    }

    private static String symbolForDigit(int d) {
        // The modulo keeps the index inside the table. Callers pass single digits from 0 to 9.
        return digsch[d % digsch.length];
    }

}
