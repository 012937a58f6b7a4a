/*
 * Tests that drive the table-select screen from the main menu into a game. The first stores and
 * activates a player, chooses table 3, presses Play, checks the stored last choice, answers all
 * twelve sums correctly by reading each sum's text and checks the stored score per multiplier,
 * then returns the game's result to the select screen and expects it to finish. The second starts
 * with an empty database and no player and checks that the first sum uses the chosen table 5. Both
 * reset the shared DatabaseManager first.
 */
package nl.zaltevo.timestables;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import nl.zaltevo.timestables3.managers.GameEngineFragment;
import nl.zaltevo.timestables3.misc.Misc;
import nl.zaltevo.timestables3.model.GameStatus;
import nl.zaltevo.timestables3.model.PlayerTimesTables;
import nl.zaltevo.timestables3.model.TableScore;
import nl.zaltevo.timestables3.persistant.DatabaseManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActSelectTest {

	@Test
	public void playPlaysTheSelectedTableWithTwelveSumsAndTheReturnClosesTheScreen() {
		Application app = RuntimeEnvironment.getApplication();
		DatabaseManager.init(app);
		// Clearing every stored player and score gives the test a known starting database.
		DatabaseManager.getInstance().clearAll();
		PlayerTimesTables ann = new PlayerTimesTables("ann", "Ann");
		DatabaseManager.getInstance().updateOrCreatePlayer(ann);
		// Ann is made active so the game greets her by name and her scores are stored under her
		// id.
		Misc.setActivePlayer(app, ann);

		ActMainMenu menu = Robolectric.buildActivity(ActMainMenu.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		menu.findViewById(R.id.select).performClick();
		ActSelect select = Robolectric.buildActivity(ActSelect.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		// The table buttons are found by their tag text inside lay_buttons.
		select.findViewById(R.id.lay_buttons).findViewWithTag("3").performClick();
		select.findViewById(R.id.imgBtn1012).performClick();
		assertTrue(select.findViewById(R.id.imgBtn1012).isSelected());
		ArrayList<View> play = new ArrayList<>();
		// findViewsWithText matches the visible caption, so this depends on the English "Play"
		// text; the first match is taken.
		select.getWindow().getDecorView().findViewsWithText(play, "Play", View.FIND_VIEWS_WITH_TEXT);
		play.get(0).performClick();
		assertEquals("3x", DatabaseManager.getInstance().getPlayerById("ann").getLastPlaySelected());

		// The game was started for a result; the intent is kept so the result can be fed back to
		// the select screen later.
		Intent started = shadowOf(select).getNextStartedActivityForResult().intent;
		ActGamePlay game = Robolectric.buildActivity(ActGamePlay.class, started).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(game.getString(R.string.readytoplay, "Ann"), text(game, R.id.tv_readytoplay));
		View tables = game.findViewById(R.id.lay_selected);
		// Only the table chosen on the select screen is marked in the game's table list; table 2
		// checks that no other one is.
		assertTrue(tables.findViewWithTag("3").isSelected());
		assertFalse(tables.findViewWithTag("2").isSelected());
		game.findViewById(R.id.btn_go).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		GameEngineFragment engine = (GameEngineFragment) game.getSupportFragmentManager().findFragmentByTag("gameEngine");
		for (int q = 0; q < 12; q++) {
			// Polls up to 20 steps of 100 ms, 2 s of looper time, until the engine waits for an
			// answer; if it never does, the loop ends and the parse below runs anyway.
			for (int i = 0; i < 20 && engine.getStatus() != GameStatus.AWAIT_ANSWER; i++) {
				ShadowLooper.idleMainLooper(100);
			}
			// The sum text is split on spaces with the first factor at index 0 and the table at
			// index 2, e.g. "7 x 3" gives "7" and "3", and the answer "21".
			String[] sum = text(game, R.id.txtSom).split(" ");
			assertEquals("3", sum[2]);
			String answer = String.valueOf(Integer.parseInt(sum[0]) * 3);
			// The answer button is the one whose tag equals the product.
			game.findViewById(R.id.chosefragment).findViewWithTag(answer).performClick();
		}
		// 3.5 s of looper time lets the game finish after the last answer.
		ShadowLooper.idleMainLooper(3500);
		assertEquals(GameStatus.PLAY_IDLE_ENDED, engine.getStatus());
		// The table score id joins the player id and the table number: "ann" and 3 give "ann_3".
		TableScore three = DatabaseManager.getInstance().getTableScoresById("ann_3");
		for (int i = 1; i <= 12; i++) {
			// Every multiplier 1 to 12 has exactly one correct answer, so the twelve sums covered
			// each multiplier once.
			assertEquals(1, three.getCorrectAt(i));
		}

		game.findViewById(R.id.btnBack).performClick();
		// The game's result code goes to the select screen together with the original intent, and
		// that result is what makes the select screen finish.
		shadowOf(select).receiveResult(started, shadowOf(game).getResultCode(), null);
		assertTrue(select.isFinishing());
	}

	/** With no stored player the game asks the tables chosen on the Select screen. */
	@Test
	public void withNoStoredPlayerTheGameAsksTheSelectedTable() {
		// No player is stored or made active here, unlike the test above.
		DatabaseManager.init(RuntimeEnvironment.getApplication());
		DatabaseManager.getInstance().clearAll();
		ActMainMenu menu = Robolectric.buildActivity(ActMainMenu.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		menu.findViewById(R.id.select).performClick();
		ActSelect select = Robolectric.buildActivity(ActSelect.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		select.findViewById(R.id.lay_buttons).findViewWithTag("5").performClick();
		ArrayList<View> play = new ArrayList<>();
		select.getWindow().getDecorView().findViewsWithText(play, "Play", View.FIND_VIEWS_WITH_TEXT);
		play.get(0).performClick();

		ActGamePlay game = Robolectric.buildActivity(ActGamePlay.class, shadowOf(select).getNextStartedActivityForResult().intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(game.findViewById(R.id.lay_selected).findViewWithTag("2").isSelected());
		game.findViewById(R.id.btn_go).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		GameEngineFragment engine = (GameEngineFragment) game.getSupportFragmentManager().findFragmentByTag("gameEngine");
		for (int i = 0; i < 20 && engine.getStatus() != GameStatus.AWAIT_ANSWER; i++) {
			ShadowLooper.idleMainLooper(100);
		}
		// Index 2 of the space-split sum text is the table, as in the test above.
		assertEquals("5", text(game, R.id.txtSom).split(" ")[2]);
	}

	/**
	 * Casts the found view to TextView, so the id must name a TextView.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
