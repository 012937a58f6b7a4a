/*
 * Checks Easter.getEaster against Easter Sundays expected for five years.
 */
package nl.zaltevo.timestables3.misc;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class EasterTest {

	@Test
	public void easterSundayOfSeveralYears() {
		// The expected Sundays fall in both March and April, so both month outcomes of the
		// calculation are checked.
		assertEquals(new LocalDate(2008, 3, 23), Easter.getEaster(2008).date);
		assertEquals(new LocalDate(2019, 4, 21), Easter.getEaster(2019).date);
		assertEquals(new LocalDate(2024, 3, 31), Easter.getEaster(2024).date);
		assertEquals(new LocalDate(2025, 4, 20), Easter.getEaster(2025).date);
		assertEquals(new LocalDate(2038, 4, 25), Easter.getEaster(2038).date);
	}
}
