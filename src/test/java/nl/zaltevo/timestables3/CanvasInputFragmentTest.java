package nl.zaltevo.timestables3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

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
}
