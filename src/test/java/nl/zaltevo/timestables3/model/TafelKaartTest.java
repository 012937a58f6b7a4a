package nl.zaltevo.timestables3.model;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Collections;
import java.util.Locale;

import nl.zaltevo.timestables3.managers.Digit;

import static org.junit.Assert.assertEquals;

/** The same right answers score the same points in every locale, the table bonus included. */
@RunWith(RobolectricTestRunner.class)
public class TafelKaartTest {

	@Test
	@Config(qualifiers = "ar")
	public void aGameOfTableFourScoresAsInEnglish() {
		assertEquals(points(english(), null), points(RuntimeEnvironment.getApplication().getResources(), null));
	}

	@Test
	@Config(qualifiers = "zh")
	public void aCorrectionsGameScoresAsInEnglish() {
		assertEquals(points(english(), "3 x 4"), points(RuntimeEnvironment.getApplication().getResources(), "3 x 4"));
	}

	/** A wrong answer after 3 s stops the clock at 3 s; the shown time does not add that interval again. */
	@Test
	public void theClockCountsAnAnsweredIntervalOnce() {
		TafelKaart card = new TafelKaart(english(), false);
		card.init("p", Collections.singletonList("4"), 1, 1);
		card.nextSom();
		ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
		card.isCorrect("0", -1, 1, false, 0);
		assertEquals(3000, card.getTiming());
	}

	/** Points for a right first answer in a game of table 4, or in a corrections game of this sum. */
	private static int points(Resources res, String correction) {
		TafelKaart card = new TafelKaart(res, false);
		if (correction == null) {
			card.init("p", Collections.singletonList("4"), 1, 1);
		} else {
			String[] sum = correction.split(" x ");
			card.init("p", new String[]{Digit.convert(sum[0], res) + " x " + Digit.convert(sum[1], res)});
		}
		card.nextSom();
		card.isCorrect(card.getOplossing(), 0, 1, false, 0);
		return card.getScoreInt();
	}

	private static Resources english() {
		Context app = RuntimeEnvironment.getApplication();
		Configuration english = new Configuration(app.getResources().getConfiguration());
		english.setLocale(Locale.ENGLISH);
		return app.createConfigurationContext(english).getResources();
	}
}
