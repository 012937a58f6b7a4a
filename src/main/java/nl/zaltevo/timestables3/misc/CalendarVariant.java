/*
 * Central source of today's date for the date checks, which a static delegate can replace.
 */
package nl.zaltevo.timestables3.misc;

import org.joda.time.LocalDate;

public class CalendarVariant {
	private static ICalendarVariant tvDelegate = null;

	public static void setDelegate(ICalendarVariant delegate) {
		tvDelegate = delegate;
	}

	/**
	 * With no delegate set, the default, this falls back to the device clock.
	 */
	public static LocalDate getNow() {
		if (tvDelegate != null) {
			return tvDelegate.getNow();
		}
		return LocalDate.now();
	}
}
