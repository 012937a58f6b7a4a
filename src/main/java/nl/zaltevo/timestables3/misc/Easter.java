/*
 * Computes Easter Sunday for a Gregorian year and returns it as a Holiday.
 */
package nl.zaltevo.timestables3.misc;

import org.joda.time.LocalDate;

public class Easter {

	/**
	 * Easter Sunday of the Gregorian calendar (anonymous Gregorian algorithm).
	 */
	public static Holiday getEaster(int year) {
		int a = year % 19;
		int b = year / 100;
		int c = year % 100;
		int d = b / 4;
		int e = b % 4;
		int f = (b + 8) / 25;
		int g = (b - f + 1) / 3;
		int h = (19 * a + b - d - g + 15) % 30;
		int i = c / 4;
		int k = c % 4;
		int l = (32 + 2 * e + 2 * i - h - k) % 7;
		int m = (a + 11 * h + 22 * l) / 451;
		// 114/31 is 3 remainder 21, so the small terms added keep month at 3 or 4; day is the
		// remainder plus one.
		int month = (h + l - 7 * m + 114) / 31;
		int day = ((h + l - 7 * m + 114) % 31) + 1;

		Holiday easter = new Holiday();
		easter.date = new LocalDate(year, month, day);
		easter.text = "Easter Sunday";
		return easter;
	}
}
