/*
 * Lists the ways a player can answer, with helpers that classify each mode and a toggle that
 * cycles between them. UNDEFINED behaves like CHOOSE throughout, and TYPE, SPEAK and WRITE count
 * as open answers that get one unit of extra time.
 */
package nl.zaltevo.timestables3.model;

import java.util.Locale;

import nl.zaltevo.timestables3.misc.Log;

public enum GameInput {

	UNDEFINED,
	CHOOSE, 
	TYPE,
	SPEAK,
	WRITE, 
	NEEDS_RECORD_AUDIO_PERMISSION;

	public boolean isChoose() {
		return equals(CHOOSE) || equals(UNDEFINED);        
	}

	public boolean isType() {
		return equals(TYPE);        
	}

	public boolean isSpeak() {
		return equals(SPEAK);        
	}

	public boolean isWrite() {
		return equals(WRITE);        
	}

	/**
	 * SPEAK or the permission state goes to CHOOSE, and CHOOSE or UNDEFINED goes to TYPE; from
	 * TYPE or WRITE it goes to SPEAK if speaking is wanted and allowed, to
	 * NEEDS_RECORD_AUDIO_PERMISSION if wanted but not allowed, else back to CHOOSE.
	 */
	public GameInput toggleNext(boolean toSpeak, boolean toWrite, boolean isRecordAudioPermission) {

		// if previous was speaking, switch to choosing
		if (this.equals(SPEAK) || this.equals(NEEDS_RECORD_AUDIO_PERMISSION)) {
			return CHOOSE;
		}
		else if (this.equals(CHOOSE) || this.equals(UNDEFINED)) {
			return TYPE;
		}
		else if (toSpeak && isRecordAudioPermission) {
			return SPEAK;
		}
		else if (toSpeak && !isRecordAudioPermission) {
			return NEEDS_RECORD_AUDIO_PERMISSION;
		}
		else {
			return CHOOSE;
		}
	}

	public static GameInput fromString(String name) {
		return getEnumFromString(GameInput.class, name);
	}

	/**
	 * Trims and upper-cases before the lookup, so " speak " yields SPEAK; a null argument yields
	 * null, and an unknown name is logged and also yields null.
	 */
	private static <T extends Enum<T>> T getEnumFromString(Class<T> c, String string) {
		if (c != null && string != null) {
			try {
				return Enum.valueOf(c, string.trim().toUpperCase(Locale.getDefault()));
			} catch(IllegalArgumentException ex) {
				Log.e((ex.getMessage()));
			}
		}
		return null;
	}

	public int getExtraTime() {
		return (this.equals(TYPE) || this.equals(SPEAK) || this.equals(WRITE)) ?
            1 :
			0;
	}

	public boolean isOpenAnswer() {
		return (this.equals(TYPE) || this.equals(SPEAK) || this.equals(WRITE));
	}
}
