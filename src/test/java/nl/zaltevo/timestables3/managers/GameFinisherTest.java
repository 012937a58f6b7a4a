/*
 * Passes GameFinisher.getScoreGameFeedback the same finished game of table 3 twice and checks the
 * per-sum counts stored after each. The helper plays all ten sums in order with the first one
 * answered wrong. So each game adds a fault to sum 1 and a correct answer to sums 2 to 10, and
 * played rises by one.
 */
package nl.zaltevo.timestables3.managers;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import nl.zaltevo.timestables.R;
import nl.zaltevo.timestables3.model.GameType;
import nl.zaltevo.timestables3.model.PlayerTimesTables;
import nl.zaltevo.timestables3.model.TableScore;
import nl.zaltevo.timestables3.model.TafelKaart;
import nl.zaltevo.timestables3.persistant.DatabaseManager;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GameFinisherTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void theFirstGameOfATableIsStoredWithSingleCountsAndLaterGamesAddToThem() {
		DatabaseManager.init(app);
		DatabaseManager.getInstance().clearAll();
		PlayerTimesTables player = new PlayerTimesTables("p", "Ann");
		// Inflating game_fragment gives the view that getScoreGameFeedback is handed.
		View view = LayoutInflater.from(app).inflate(R.layout.game_fragment, null);

		// Game 1 checks the first stored row. Game 2 checks that the row is added to rather than
		// replaced, so every count equals the number of games.
		for (int game = 1; game <= 2; game++) {
			GameFinisher.getScoreGameFeedback(app, playedWithFirstSumWrong(), player, null, false, view,
					GameType.NORMAL, 1, false, false);
			// The table score of player p for table 3 is read under p_3.
			TableScore stored = DatabaseManager.getInstance().getTableScoresById("p_3");
			assertEquals(0, stored.getCorrectAt(1));
			assertEquals(game, stored.getFaultAt(1));
			for (int i = 2; i <= 10; i++) {
				assertEquals(game, stored.getCorrectAt(i));
				assertEquals(0, stored.getFaultAt(i));
			}
			assertEquals(game, stored.getPlayed());
		}
	}

	/** Table 3 in order (1 x 3 .. 10 x 3), the first sum answered wrong and the others right. */
	private TafelKaart playedWithFirstSumWrong() {
		TafelKaart kaart = new TafelKaart(app.getResources(), false);
		kaart.init("p", Collections.singletonList("3"), 10, 10);
		for (int i = 0; i < 10; i++) {
			kaart.nextSom();
			// "0" is never the answer to a sum of table 3 (3 up to 30), so only the first answer
			// counts as wrong.
			kaart.isCorrect(i == 0 ? "0" : kaart.getOplossing(), -1, 1, false, 0);
		}
		return kaart;
	}
}
