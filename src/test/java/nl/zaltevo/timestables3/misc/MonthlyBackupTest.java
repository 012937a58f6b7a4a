/*
 * Checks Misc's monthly backup timing by giving CalendarVariant a delegate that returns a fixed
 * day. With no backup date stored, a backup is due. Right after setDateOfMontlyBackup it is not,
 * and it becomes due again only a month later, across a change of year.
 */
package nl.zaltevo.timestables3.misc;

import android.content.Context;

import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MonthlyBackupTest {

	@After
	public void useTheDeviceClock() {
		// Clearing the delegate lets later tests read the default clock again.
		CalendarVariant.setDelegate(null);
	}

	private static void today(final int year, final int month, final int day) {
		CalendarVariant.setDelegate(new ICalendarVariant() {
			@Override
			public LocalDate getNow() {
				return new LocalDate(year, month, day);
			}
		});
	}

	@Test
	public void monthlyBackupIsDueOnlyAfterThirtyDaysAcrossTheYearEnd() {
		Context context = RuntimeEnvironment.getApplication();
		assertTrue(Misc.isTimeForMontlyBackup(context));

		today(2023, 12, 20);
		Misc.setDateOfMontlyBackup(context);
		assertFalse(Misc.isTimeForMontlyBackup(context));

		// Thirty days after the stored backup day, a backup is not yet due.
		today(2024, 1, 19);
		assertFalse(Misc.isTimeForMontlyBackup(context));

		// Thirty-one days after, it is.
		today(2024, 1, 20);
		assertTrue(Misc.isTimeForMontlyBackup(context));
	}
}
