package nl.zaltevo.timestables3.model;

import java.util.Locale;

import nl.zaltevo.timestables3.misc.Log;

public enum GameType {

	UNDEFINED,
	NORMAL,
	CORRECTION,
	CHALLENGE;

	public boolean isNormal() {
		return equals(NORMAL);
	}

	public boolean isNothing() {
		return equals(UNDEFINED);
	}

	public boolean isChallenge() {
		return equals(CHALLENGE);
	}

	public boolean isCorrections() {
		return equals(CORRECTION);
	}

	/**
	 * NORMAL and UNDEFINED go to CHALLENGE, CHALLENGE goes to CORRECTION when there are
	 * corrections to play and to NORMAL otherwise, and CORRECTION goes back to NORMAL.
	 */
	public GameType toggleNext(boolean correctionsAvailable) {
		if (this.equals(NORMAL) || this.equals(UNDEFINED)) {
			return CHALLENGE;
		}
		else if (this.equals(CHALLENGE) && correctionsAvailable) {
			return CORRECTION;
		}
		else {
			return NORMAL;
		}
	}

	/**
	 * Reads what toString wrote, trimmed and upper-cased. Unknown names are logged and give
	 * UNDEFINED, as callers expect a type.
	 */
	public static GameType fromString(String name) {
		if (name != null) {
			try {
				return GameType.valueOf(name.trim().toUpperCase(Locale.getDefault()));
			} catch(IllegalArgumentException ex) {
				Log.e((ex.getMessage()));
			}
		}
		return UNDEFINED;
	}
}
