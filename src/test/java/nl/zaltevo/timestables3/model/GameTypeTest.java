/*
 * Checks GameType's transitions and parsing. toggleNext leads from CHALLENGE to CORRECTION only
 * when passed true. fromString reads back every toString result, accepts " challenge " despite its
 * spaces, and gives UNDEFINED for unknown text or null.
 */
package nl.zaltevo.timestables3.model;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class GameTypeTest {

	@Test
	public void toggleNextOffersCorrectionsOnlyWhenThereAreMistakes() {
		// UNDEFINED and NORMAL lead to CHALLENGE and CORRECTION leads back to NORMAL; only
		// CHALLENGE is checked with both arguments.
		assertEquals(GameType.CHALLENGE, GameType.UNDEFINED.toggleNext(false));
		assertEquals(GameType.CHALLENGE, GameType.NORMAL.toggleNext(true));
		assertEquals(GameType.CORRECTION, GameType.CHALLENGE.toggleNext(true));
		assertEquals(GameType.NORMAL, GameType.CHALLENGE.toggleNext(false));
		assertEquals(GameType.NORMAL, GameType.CORRECTION.toggleNext(true));
	}

	@Test
	public void fromStringReadsWhatToStringWroteAndGivesUndefinedOtherwise() {
		for (GameType type : GameType.values()) {
			assertEquals(type, GameType.fromString(type.toString()));
		}
		assertEquals(GameType.CHALLENGE, GameType.fromString(" challenge "));
		assertEquals(GameType.UNDEFINED, GameType.fromString("SPEAK"));
		assertEquals(GameType.UNDEFINED, GameType.fromString(null));
	}
}
