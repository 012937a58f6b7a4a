/*
 * Runs Digit under three resource configurations chosen by the Config qualifiers. ar gives
 * Arabic-Indic digits, zh gives Chinese numerals and nl gives Western digits. Each case writes 17
 * with valueOf and reads it back with deconvertmax20, which must return the same int.
 */
package nl.zaltevo.timestables3.managers;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/**
 * R.string.locale chooses the digits: values-ar and values-zh switch them, every other locale
 * keeps Western digits; what is written is read back.
 */
@RunWith(RobolectricTestRunner.class)
public class DigitTest {

	@Test
	@Config(qualifiers = "ar")
	public void arabicDigitsAreWrittenAndReadBack() {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		assertEquals("\u0661\u0667", Digit.valueOf(17, res));
		// Reading back what valueOf wrote, rather than a literal, ties the two directions
		// together.
		assertEquals(17, Digit.deconvertmax20(Digit.valueOf(17, res), res));
	}

	@Test
	@Config(qualifiers = "zh")
	public void chineseNumeralsAreWrittenAndReadBack() {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		assertEquals("\u5341\u4e03", Digit.valueOf(17, res));
		assertEquals(17, Digit.deconvertmax20(Digit.valueOf(17, res), res));
		// In this locale the round trip is also checked at 20, not only at 17.
		assertEquals(20, Digit.deconvertmax20(Digit.valueOf(20, res), res));
	}

	@Test
	@Config(qualifiers = "nl")
	public void otherLocalesKeepWesternDigits() {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		assertEquals("17", Digit.valueOf(17, res));
		// With Western digits, plain "17" parses straight back.
		assertEquals(17, Digit.deconvertmax20("17", res));
	}
}
