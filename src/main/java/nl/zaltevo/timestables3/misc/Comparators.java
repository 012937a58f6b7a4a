/*
 * Comparators for sorting in descending order: highscores by their score text read as an integer,
 * and players by last update time, newest first.
 */
package nl.zaltevo.timestables3.misc;

import java.util.Comparator;

import nl.zaltevo.timestables3.model.Highscore;
import nl.zaltevo.timestables3.model.PlayerTimesTables;

public class Comparators {
	
	public static class ScoreComparator implements Comparator<Highscore> {

		@Override
		public int compare(Highscore lhs, Highscore rhs) {
			// A score that is not an integer string throws NumberFormatException out of the sort.
			int i1 = Integer.parseInt(lhs.getScore());
			int i2 = Integer.parseInt(rhs.getScore());
			
			return i1 > i2 ? -1 : (i1 == i2 ? 0 : 1);
		}
		
	}

	public static class LastUpdateComparator implements Comparator<PlayerTimesTables> {
		
		@Override
		public int compare(PlayerTimesTables lhs, PlayerTimesTables rhs) {
			Long l1 = lhs.getLastUpdate();
			Long l2 = rhs.getLastUpdate();
			return l2.compareTo(l1); // descending
		}
	}
}
