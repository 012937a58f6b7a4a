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
