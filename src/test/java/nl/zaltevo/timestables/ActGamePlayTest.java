/*
 * Plays a full quick game of table 2 through ActGamePlay, once with choice buttons and once with
 * typed digits, on Robolectric with a cleared database. awaitQuestion advances the main looper
 * until the engine waits for an answer, and sum reads the factors from the on-screen sum. The
 * first test misses one question once, then checks the saved score row, the faults list, the
 * result text and the result code. The second checks the typed echo, the saved input mode and that
 * playing again reopens the pre-play dialog.
 */
package nl.zaltevo.timestables;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

import nl.zaltevo.timestables3.managers.GameEngineFragment;
import nl.zaltevo.timestables3.model.GameInput;
import nl.zaltevo.timestables3.model.GameStatus;
import nl.zaltevo.timestables3.model.PlayerTimesTables;
import nl.zaltevo.timestables3.model.TableScore;
import nl.zaltevo.timestables3.persistant.DatabaseManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActGamePlayTest {

	@Before
	public void emptyDatabase() {
		DatabaseManager.init(RuntimeEnvironment.getApplication());
		DatabaseManager.getInstance().clearAll();
	}

	@Test
	public void quickGameWithChooseInputIsScoredAndSaved() {
		ActGamePlay game = startQuickGame();
		// With no player chosen, the ready text is the no-player variant.
		assertEquals(game.getString(R.string.readytoplay_noplayer), text(game, R.id.tv_readytoplay));
		// The quick game preselects table 2, whose selection view is tagged "2".
		assertTrue(game.findViewById(R.id.lay_selected).findViewWithTag("2").isSelected());
		game.findViewById(R.id.btn_go).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		GameEngineFragment engine = (GameEngineFragment) game.getSupportFragmentManager().findFragmentByTag("gameEngine");

		int missed = 0;
		for (int q = 0; q < 10; q++) {
			awaitQuestion(engine);
			int[] sum = sum(game);
			// Only the first question is missed once; its first factor is kept, since table 2 is
			// always the second factor.
			if (q == 0) {
				missed = sum[0];
				choose(game, sum[0] * sum[1], false);
				assertEquals(game.getString(R.string.ms_wrongtryagain), text(game, R.id.toasttext));
				// After "try again" the same sum waits for an answer again before the right choice
				// is clicked.
				awaitQuestion(engine);
			}
			choose(game, sum[0] * sum[1], true);
			assertEquals(game.getString(R.string.ms_correct), text(game, R.id.toasttext));
		}
		// An answer that the speech or write pad sends after the last one is not taken: the game ends.
		engine.handleInput(true, "0", 0L);
		ShadowLooper.idleMainLooper(3500);
		assertEquals(GameStatus.PLAY_IDLE_ENDED, engine.getStatus());

		PlayerTimesTables player = DatabaseManager.getInstance().getPlayerById("");
		assertTrue(player.getHighScore() > 0);
		String result = text(game, R.id.txtResult);
		assertTrue(result.startsWith(game.getString(R.string.result99, "")));
		assertTrue(result.contains(game.getString(R.string.resultscored) + " " + player.getHighScore()));
		TableScore two = DatabaseManager.getInstance().getTableScoresById("_2");
		for (int i = 1; i <= 10; i++) {
			assertEquals(1, two.getCorrectAt(i));
			// With sum "4 x 2" missed, only multiplier 4 has one fault, and every multiplier has
			// one correct.
			assertEquals(i == missed ? 1 : 0, two.getFaultAt(i));
		}
		assertEquals(1, two.getPlayed());
		// The faults list holds the missed sum once, written as e.g. "4 x 2".
		assertEquals(Collections.singletonList(missed + " x 2"),
				DatabaseManager.getInstance().getFoutenLijstByPlayerId("").getFoutenLijst());

		game.findViewById(R.id.btnBack).performClick();
		assertTrue(game.isFinishing());
		// Back finishes the game with RESULT_OK, which the starting screen receives.
		assertEquals(Activity.RESULT_OK, shadowOf(game).getResultCode());
	}

	@Test
	public void quickGameWithTypeInputEchoesTheDigitsAndScoresTheAnswer() {
		ActGamePlay game = startQuickGame();
		// One click switches the input from choose to type.
		game.findViewById(R.id.btn_input).performClick();
		game.findViewById(R.id.btn_go).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		GameEngineFragment engine = (GameEngineFragment) game.getSupportFragmentManager().findFragmentByTag("gameEngine");

		for (int q = 0; q < 10; q++) {
			awaitQuestion(engine);
			int[] sum = sum(game);
			String answer = String.valueOf(sum[0] * sum[1]);
			View keys = game.findViewById(R.id.chosefragment);
			// Typing 7 and then pressing back checks that the back key erases a digit before the
			// real answer goes in.
			keys.findViewWithTag("7").performClick();
			keys.findViewById(R.id.buttonback).performClick();
			for (char digit : answer.toCharArray()) {
				keys.findViewWithTag(String.valueOf(digit)).performClick();
			}
			// The typed digits are echoed after the sum on screen.
			assertTrue(text(game, R.id.txtSom).endsWith(" " + answer));
			keys.findViewById(R.id.buttonenter).performClick();
			assertEquals(game.getString(R.string.ms_correct), text(game, R.id.toasttext));
		}
		ShadowLooper.idleMainLooper(3500);

		// Every answer was right the first time, so the full-score result text is shown.
		assertTrue(text(game, R.id.txtResult).startsWith(game.getString(R.string.result100, "")));
		assertEquals(GameInput.TYPE, DatabaseManager.getInstance().getPlayerById("").getLastInputModePlayed());

		game.findViewById(R.id.btnAgain).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Playing again reopens the pre-play input dialog rather than starting the next game
		// straight away.
		assertTrue(game.getSupportFragmentManager().findFragmentByTag("preplay_input_dialog").isVisible());
	}

	private static ActGamePlay startQuickGame() {
		ActMainMenu menu = Robolectric.buildActivity(ActMainMenu.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		menu.findViewById(R.id.quickgame).performClick();
		Intent play = shadowOf(menu).getNextStartedActivity();
		ActGamePlay game = Robolectric.buildActivity(ActGamePlay.class, play).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return game;
	}

	/** Idles the game's timers until its next question waits for an answer. */
	private static void awaitQuestion(GameEngineFragment engine) {
		for (int i = 0; i < 20 && engine.getStatus() != GameStatus.AWAIT_ANSWER; i++) {
			ShadowLooper.idleMainLooper(100);
		}
		ShadowLooper.idleMainLooper(100);
		assertEquals(GameStatus.AWAIT_ANSWER, engine.getStatus());
	}

	/** The two factors of the sum on screen, e.g. "4 x 2 = " gives {4, 2}. */
	private static int[] sum(Activity game) {
		String[] words = text(game, R.id.txtSom).split(" ");
		return new int[]{Integer.parseInt(words[0]), Integer.parseInt(words[2])};
	}

	/** Clicks the offered choice that is (or is not) the answer. */
	private static void choose(Activity game, int answer, boolean right) {
		for (int id : new int[]{R.id.btnChoice1, R.id.btnChoice2, R.id.btnChoice3, R.id.btnChoice4}) {
			View choice = game.findViewById(id);
			// With right false, the first choice whose tag differs from the answer is clicked;
			// with right true, the one that matches it.
			if (String.valueOf(answer).equals(choice.getTag()) == right) {
				choice.performClick();
				return;
			}
		}
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
