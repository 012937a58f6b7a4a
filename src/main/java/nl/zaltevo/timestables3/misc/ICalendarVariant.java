/*
 * Pluggable date source that CalendarVariant consults for today's date.
 */
package nl.zaltevo.timestables3.misc;

import org.joda.time.LocalDate;

public interface ICalendarVariant {
	LocalDate getNow();
}
