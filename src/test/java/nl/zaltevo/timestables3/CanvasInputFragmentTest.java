package nl.zaltevo.timestables3;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;

import nl.zaltevo.timestables.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CanvasInputFragmentTest {

    private final CanvasInputFragment fragment = new CanvasInputFragment();

    private String recognized(String expected, String... candidates) {
        ArrayList<char[]> results = new ArrayList<char[]>();
        for (String c : candidates) {
            results.add(c.toCharArray());
        }
        return fragment.testHandleRecognized(expected, new String[0], results);
    }

    /** The answer counts when the top candidates spell it, or when each digit is among its position's candidates. */
    @Test
    public void handleRecognizedAcceptsTheExpectedAnswer() {
        assertEquals("12", recognized("12", "17", "2"));
        assertEquals("12", recognized("12", "71", "2"));
        assertEquals("12", recognized("12", "", "1", "2"));    // an empty set is skipped
    }

    /** Otherwise the top candidates are handed on, each followed by a space. */
    @Test
    public void handleRecognizedReturnsTheTopCandidatesOtherwise() {
        assertEquals("7 3 ", recognized("12", "7", "3"));
        assertEquals("2 1 ", recognized("12", "2", "1"));         // the right digits in the wrong places
        assertEquals("1 2 3 ", recognized("12", "1", "2", "3"));  // one set too many
        assertEquals("", recognized("12"));
    }

    /** A drawing finished while no recognition is asked for sends no answer. */
    @Test
    public void aDrawingWithoutARequestSendsNoAnswer() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View canvas = ((ViewGroup) host.findViewById(R.id.canvas)).getChildAt(0);
        long down = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 40, 20, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, 40, 140, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, 40, 140, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));    // the pause that ends a drawing
        assertEquals("", ((TextView) host.findViewById(R.id.tvFeedback)).getText().toString());
    }
}
