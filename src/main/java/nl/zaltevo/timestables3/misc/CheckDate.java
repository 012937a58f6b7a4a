/*
 * Answers calendar questions for the app: whether today is a player's birthday, a holiday window
 * or an award period, and how many days ago a stored date was. Every check reads today from
 * CalendarVariant.getNow, so a delegate set there shifts all results. Range checks go through
 * isNowInBetween, which builds both bounds in the current year. Parse and date errors are caught
 * and become false, or -1 for countDaysAgo.
 */
package nl.zaltevo.timestables3.misc;

import org.joda.time.Days;
import org.joda.time.LocalDate;

// uses Joda Time

public class CheckDate {

	public static boolean IsBirthday(String birthday) {
		boolean result = false;

		// Null input gives false. The stored default "99/99/9999" passes the length check, parses
		// as month 99 and is then rejected by the month guard in isNowInBetween.
		if (birthday != null && !birthday.equals("99/99/999")) {
			try {
				
				// Shorter strings are not parsed and give false. A string without slashes or with
				// a non-numeric part throws, is caught, and also gives false.
				if (birthday.length() >= 10) {
					// assume format of input = dd/MM/yyyy
					String[] tokens = birthday.split("/");
					int d = Integer.parseInt(tokens[0]);
					int m = Integer.parseInt(tokens[1]);
					// Only day and month are compared, so the birth year is ignored: "05/03/2010"
					// is true on every 5 March.
					result = isNowInBetween(m, d);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return result;
	}

	public static boolean IsEaster() {
		LocalDate now = CalendarVariant.getNow();
		Holiday h = Easter.getEaster(now.getYear());
		
		// the Easter day itself and the day after
		return now.isEqual(h.date) || now.isEqual(h.date.plusDays(1));
	}

	public static boolean IsNewYear() {
		return isNowInBetween(1, 1, 1, 8);
	}

	public static boolean IsOldYear() {
		return isNowInBetween(12, 31, 12, 31);
	}

	public static boolean IsXMas() {
		return isNowInBetween(12, 24, 12, 31);
	}
	
	public static boolean IsXMas2() {
		return isNowInBetween(1, 1, 1, 4);
	}

	/**
	 * Returns 99 for the "never set" value, which is above the 30-day backup threshold. Returns -1
	 * when the input cannot be parsed. Example: "2015-03-01T10:00" with today 2015-03-31 gives 30.
	 */
	public static int countDaysAgo(String dateAgo) {
		int countDays = 0;

		// The input must not be null, since equals is called before the try.
		if (dateAgo.equals("99/99/9999")) {
			countDays = 99;
		} else {
			try {
				// assume format of input = yyyy-MM-dd
				
				LocalDate checkDate = CalendarVariant.getNow(); // today

				// Anything after a "T" is dropped, so "2015-03-01" and "2015-03-01T10:00" give the
				// same date.
				String[] t = dateAgo.split("T");
				String[] tokens = t[0].split("-");

				int y = Integer.parseInt(tokens[0]);
				int m = Integer.parseInt(tokens[1]);
				int d = Integer.parseInt(tokens[2]);

				LocalDate dateStored = new LocalDate(y, m, d);

				// Positive for past dates, and negative if the stored date is after today.
				countDays = Days.daysBetween(dateStored, checkDate).getDays();
			} catch (Exception ex) {
				ex.printStackTrace();
				countDays = -1;
			}
		}

		return countDays;
	}

	public static boolean isBestAwardPeriod() {
		// True only in 2015, from 24 June through 5 July inclusive.
		return isNowInBetween(6, 24, 7, 5, 2015);
	}
	
	private static boolean isNowInBetween(int monthFrom, int dayFrom) {
		return isNowInBetween(monthFrom, dayFrom, monthFrom, dayFrom);
	}

	private static boolean isNowInBetween(int monthFrom, int dayFrom, int monthTo, int dayTo) {
		boolean result = false;

		// A month above 12 returns false without reading the date. An invalid day such as 31 April
		// throws in LocalDate, is caught, and also gives false.
		if (monthFrom > 12) {
			return result;
		}

		try {
			// current date
			LocalDate checkDate = CalendarVariant.getNow(); // today
			final int year = checkDate.getYear();

			// Both bounds use the current year, so a range cannot wrap past year end, and a from
			// date after the to date matches no day.
			LocalDate dateFrom = new LocalDate(year, monthFrom, dayFrom);
			LocalDate dateTo = new LocalDate(year, monthTo, dayTo);

			final int compareFrom = checkDate.compareTo(dateFrom);
			final int compareTo = checkDate.compareTo(dateTo);

			// Both ends are inclusive. With today 2 January and the range 1–8 January, compareFrom
			// is 1 and compareTo is -1, so the result is true.
			if (compareFrom >= 0 && compareTo <= 0) {
				result = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return result;
	}

	private static boolean isNowInBetween(int monthFrom, int dayFrom, int monthTo, int dayTo, int criteriaYear) {
		boolean result = false;

		if (monthFrom > 12) {
			return result;
		}

		try {
			// current date
			LocalDate checkDate = CalendarVariant.getNow();
			final int year = checkDate.getYear();

			if (year == criteriaYear) {
				LocalDate dateFrom = new LocalDate(year, monthFrom, dayFrom);
				LocalDate dateTo = new LocalDate(year, monthTo, dayTo);

				final int compareFrom = checkDate.compareTo(dateFrom);
				final int compareTo = checkDate.compareTo(dateTo);

				if (compareFrom >= 0 && compareTo <= 0) {
					result = true;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return result;
	}
}
