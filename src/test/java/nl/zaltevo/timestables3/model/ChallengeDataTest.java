/*
 * Takes one ChallengeData through getLevel's three levels by recording plays and achievements.
 */
package nl.zaltevo.timestables3.model;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ChallengeDataTest {

    /** Level 1 until level 1 is achieved, then 2, and 3 once level 2 is achieved more than 3 times. */
    @Test
    public void getLevelReachesAllThreeLevels() {
        ChallengeData challenge = new ChallengeData("2,5", "p1");
        assertEquals(1, challenge.getLevel());
        // A play without an achievement leaves the level at 1.
        challenge.setPlayed();
        assertEquals(1, challenge.getLevel());
        challenge.setAchieved(1);
        assertEquals(2, challenge.getLevel());
        // Three level-2 achievements keep level 2; the fourth makes it more than 3 and gives level
        // 3.
        for (int i = 0; i < 3; i++) {
            challenge.setAchieved(2);
        }
        assertEquals(2, challenge.getLevel());
        challenge.setAchieved(2);
        assertEquals(3, challenge.getLevel());
    }
}
