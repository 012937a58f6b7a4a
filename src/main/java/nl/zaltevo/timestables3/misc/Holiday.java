/*
 * Plain holder pairing a holiday's date with its text.
 */
package nl.zaltevo.timestables3.misc;

import org.joda.time.LocalDate;

public class Holiday {
    public LocalDate date;
    public String text;

    Holiday() {}
}
