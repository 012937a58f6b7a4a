/*
 * Formats and parses numbers according to the app's locale string resource. "ar" is handled by
 * DigitFormatArabic, "zh" by DigitFormatChinese, and any other value uses plain decimal digits.
 */
package nl.zaltevo.timestables3.managers;

import android.content.res.Resources;

import nl.zaltevo.timestables.R;

public class Digit {

    /**
     * The int is widened and handled by the long overload.
     */
    public static String valueOf(int d, Resources resources) {
        String locale = resources.getString(R.string.locale);
        return valueOf(d, locale);
    }

    public static String valueOf(long d, Resources resources) {
        String locale = resources.getString(R.string.locale);
        return valueOf(d, locale);
    }

    public static String valueOf(long d, String locale) {
        String result = String.valueOf(d);
        if (locale.equals("ar")) {
            result = DigitFormatArabic.valueOf(d);
        } else if (locale.equals("zh")) {
            result = DigitFormatChinese.valueOf(d);
        }
        return result;
    }

    public static String convert(String stringnumber, Resources resources) {
        String result = stringnumber;
        String locale = resources.getString(R.string.locale);
        if (locale.equals("ar")) {
            result = DigitFormatArabic.convert(stringnumber);
        } else if (locale.equals("zh")) {
            result = DigitFormatChinese.convert(stringnumber);
        }
        return result;
    }

    /**
     * For "ar" and "zh" the entries are converted in place and the same array is returned. For
     * other locales it is returned unchanged.
     */
    public static String[] convert(String[] altAnswers, Resources resources) {
        String[] result = altAnswers;
        String locale = resources.getString(R.string.locale);
        if (locale.equals("ar")) {
            result = DigitFormatArabic.convert(altAnswers, resources);
        } else if (locale.equals("zh")) {
            result = DigitFormatChinese.convert(altAnswers, resources);
        }
        return result;
    }

    /**
     * Chinese text is read only up to 20, while Arabic-Indic digit strings of any length are read.
     * Other locales use Integer.parseInt, which throws NumberFormatException on text that is not a
     * decimal number.
     */
    public static int deconvertmax20(String string, Resources resources) {

        int result = 0;

        String locale = resources.getString(R.string.locale);
        if (locale.equals("ar")) {
            result = DigitFormatArabic.deconvert(string);
        } else if (locale.equals("zh")) {
            result = DigitFormatChinese.deconvertmax20(string);
        } else {
            result = Integer.parseInt(string);
        }
        return result;
    }

}
