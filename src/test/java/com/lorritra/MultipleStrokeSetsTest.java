package com.lorritra;

import android.graphics.PointF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MultipleStrokeSetsTest {

    /** Digits are kept in order, 'I' reads as '1', other symbols are dropped; a set without results gives nothing. */
    @Test
    public void numericResultKeepsTheDigitsOfEachSet() {
        MultipleStrokeSets sets = new MultipleStrokeSets();
        sets.addPoint(new PointF(1, 1));
        sets.next();
        sets.next();
        sets.addPoint(new PointF(50, 1));
        assertEquals(3, sets.size());                   // the skipped set 1 exists, empty

        sets.setResults(new String[] {"7", "I", "Z", "?"}, 0);
        sets.setResults(new String[] {"Z", "?"}, 2);

        assertArrayEquals(new char[] {'7', '1'}, sets.getNumericResult(0));
        assertArrayEquals(new char[0], sets.getNumericResult(1));
        assertArrayEquals(new char[0], sets.getNumericResult(2));
        assertArrayEquals(new char[0], sets.getNumericResult(3));
    }

    /** After reset the next point opens a new first set, without the strokes and results written before. */
    @Test
    public void resetStartsAgainFromAnEmptyFirstSet() {
        MultipleStrokeSets sets = new MultipleStrokeSets();
        sets.addPoint(new PointF(1, 1));
        sets.setResults(new String[] {"7"}, 0);
        sets.next();
        sets.addPoint(new PointF(50, 1));

        sets.reset();
        sets.addPoint(new PointF(9, 9));
        assertEquals(1, sets.size());
        assertEquals(1, sets.getStrokes(0).getNumberOfPoints());
        assertArrayEquals(new char[0], sets.getNumericResult(0));
    }
}
