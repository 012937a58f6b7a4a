package nl.zaltevo.timestables;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

import nl.zaltevo.timestables3.misc.Misc;
import nl.zaltevo.timestables3.model.GameInput;
import nl.zaltevo.timestables3.model.PlayerTimesTables;
import nl.zaltevo.timestables3.persistant.DatabaseManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A WRITE game from the main menu: the answer 17 to 1 x 17 is written on the canvas as a "1" and a
 * "7", recognised and scored.
 */
@RunWith(RobolectricTestRunner.class)
public class WriteGameTest {

    @Before
    public void emptyDatabase() {
        // the DatabaseManager instance is static and outlives a test
        DatabaseManager.init(RuntimeEnvironment.getApplication());
        DatabaseManager.getInstance().clearAll();
        // recognition runs in an AsyncTask: run it on the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void writtenAnswerIsRecognisedAndScored() {
        ActGamePlay game = startWriteGame();
        TextView som = game.findViewById(R.id.txtSom);
        String question = "1 x 17 " + game.getString(R.string.is) + " ";
        assertEquals(question, som.getText().toString());

        ViewGroup pad = game.findViewById(R.id.canvas);
        View canvas = pad.getChildAt(0);
        draw(canvas, 40, 20, 40, 60, 40, 100, 40, 140);              // 1: a vertical line
        draw(canvas, 100, 20, 160, 20, 140, 80, 120, 140);            // 7: bar, then down-left
        idle(1300);                                                   // the pause that ends the answer

        assertEquals(">17", ((TextView) game.findViewById(R.id.tvFeedback)).getText().toString());
        assertEquals(question + "17", som.getText().toString());
        assertTrue(som.isSelected());                                 // marked correct
        idle(3000);                                                   // the up-score animation
        TextView score = game.findViewById(R.id.txtScore);
        assertTrue(Integer.parseInt(score.getText().toString()) > 0);
    }

    /** After btnClear, or a long press, the answer written on the new pad is recognised and scored. */
    @Test
    public void anAnswerWrittenAfterClearingThePadIsScored() {
        ActGamePlay game = startWriteGame();
        TextView som = game.findViewById(R.id.txtSom);
        ViewGroup pad = game.findViewById(R.id.canvas);
        draw(pad.getChildAt(0), 100, 20, 160, 20, 140, 80, 120, 140); // a wrong 7
        idle(500);
        game.findViewById(R.id.btnClear).performClick();
        draw(pad.getChildAt(0), 40, 20, 40, 60, 40, 100, 40, 140);    // 1
        idle(800);                                                    // past the cleared pad's end of answer
        draw(pad.getChildAt(0), 100, 20, 160, 20, 140, 80, 120, 140); // 7
        idle(1300);
        assertEquals("1 x 17 " + game.getString(R.string.is) + " 17", som.getText().toString());
        assertTrue(som.isSelected());

        idle(3000);                                                   // the next question: 2 x 17
        long down = SystemClock.uptimeMillis();
        pad.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 40, 20, 0));
        idle(5100);                                                   // the long press clears the pad
        draw(pad.getChildAt(0), 50, 32, 74, 20, 104, 30, 110, 50, 98, 68, 74, 78, 98, 86, 114, 106, 104, 130,
                74, 140, 46, 128);                                    // 3: two bulges
        draw(pad.getChildAt(0), 206, 20, 158, 98, 242, 98, 218, 56, 218, 140); // 4: corner, bar, stem
        idle(1300);
        assertEquals("2 x 17 " + game.getString(R.string.is) + " 34", som.getText().toString());
        assertTrue(som.isSelected());
    }

    private static ActGamePlay startWriteGame() {
        Context context = RuntimeEnvironment.getApplication();
        // A player who last played table 17 at level 1 (not shuffled) with written input.
        PlayerTimesTables player = new PlayerTimesTables("p1", "Anna");
        player.setLastInputModePlayed(GameInput.WRITE);
        player.setLastLevelPlayed(1);
        player.setLastPlaySelected("17x");
        DatabaseManager.getInstance().updateOrCreatePlayer(player);
        Misc.setActivePlayer(context, player);

        ActMainMenu menu = Robolectric.buildActivity(ActMainMenu.class).setup().get();
        menu.findViewById(R.id.quickgame).performClick();
        Intent play = shadowOf(menu).getNextStartedActivity();
        ActGamePlay game = Robolectric.buildActivity(ActGamePlay.class, play).setup().get();
        idle(0);
        game.findViewById(R.id.btn_go).performClick();
        idle(0);
        return game;
    }

    private static void draw(View view, int... xy) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int i = 2; i < xy.length; i += 2) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * xy.length, MotionEvent.ACTION_UP,
                xy[xy.length - 2], xy[xy.length - 1], 0));
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
