/*
 * Turns one answered question into points. A wrong answer gets 0, and a right one sums fixed
 * bonuses for the sum value, the table, shuffling, challenge mode, open questions and, unless the
 * question is a retry, response speed.
 */
package nl.zaltevo.timestables3.managers;

import android.content.res.Resources;
import nl.zaltevo.timestables3.persistant.Constants;

/**
 * ScoreManager class to calculate the score of correctly answered questions.
 */

public class ScoreManager  {

	public ScoreManager() {
	}		
	
	/**
	 * Maps the converted sum value to 1 to 4 points; any value outside 1 to 15 gives 0.
	 */
	private int somBonus(int digit) {
		switch (digit) {
			case 1: case 2 : case 10: return 1;
			case 3: case 4: case 5: case 6: return 2;
			case 7: case 8: case 9:	return 3;
			case 11:	case 12: case 13: case 14: case 15:	return 4;
		}
		return 0;
	}
	
	
	/**
	 * Only tables 3 to 9 and 11 to 13 earn points; 1, 2, 10 and all other values give 0.
	 */
	private int tafelBonus(int digit) {
		switch (digit) {
			case 3: case 5: return 1;
			case 4: case 6: return 2;
			case 7: case 8: case 9: return 3;
			case 11: case 12: case 13: return 4;
		}
		return 0;
	}
	
	
	private int responseBonus(long responseTime) {
		// Checked from fastest down: under 1190 gives 4, then under each Constants threshold in
		// turn gives 3, 2 or 1, and anything at or above RESPONSETIME_GOOD gives 0.
		return (responseTime < 1190) ? 4 : (responseTime < Constants.RESPONSETIME_FASTEST) ? 3 : (responseTime < Constants.RESPONSETIME_FAST)? 2 : (responseTime < Constants.RESPONSETIME_GOOD) ? 1 : (responseTime < 28740) ? 0 : 0;
	}
	
	
	private int challengeBonus(boolean isChallenge, int challengeFactor) {
		return (!isChallenge) ? 0 : challengeFactor;
	}
	
	
	private int shuffleBonus(boolean isShuffle) {
		return (isShuffle) ? 1 : 0;
	}
	
	private int questionBonus(boolean isOpen) {
		return (isOpen) ? 1 : 0;
	}
	
	
	/* Points for an answer; an incorrect answer scores 0.
	 * The response time only counts when the question is not a retry.
	 */
	public int CalcScore(boolean isCorrect, String som, 
											String tafel, 
											long responseTime, 
											boolean isShuffled, 
											boolean isOpen, 
											boolean isRetry,
											int extraFactor, 
											int challengeFactor, 
											boolean isChallenge, Resources res) {
		int pts = 0;
		// Both texts are parsed before the correctness check, so unparseable input throws even for
		// a wrong answer.
		int s = Digit.deconvertmax20(som, res);
		int t = Integer.parseInt(tafel); // the table column is Western text
		if (!isCorrect)
			return 0;
		// Example: a correct, shuffled, open answer with sum value 7 at table 8 and a time under
		// 1190 scores 3 + 3 + 1 + 0 + 4 + 1 = 12.
		pts += somBonus(s) + tafelBonus(t) + shuffleBonus(isShuffled) + challengeBonus(isChallenge, challengeFactor);
		if ( !isRetry) pts += responseBonus(responseTime);
		pts += questionBonus(isOpen);
		return pts;
	}

}
