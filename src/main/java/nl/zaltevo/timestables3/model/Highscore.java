/*
 * Maps one row of the ORMLite "highscores" table, keyed by player id so each player has a single
 * row. The public constructor copies the name, age, best score and id from a PlayerTimesTables and
 * derives the age group and the global or local marker. The date, marker, week and month columns
 * are not set here.
 */
package nl.zaltevo.timestables3.model;

import android.content.res.Resources;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

import nl.zaltevo.timestables3.managers.Digit;

@DatabaseTable(tableName = "highscores")
public class Highscore {

	public static final String ID = "_id";
	public static final String MARKER_FIELD_NAME = "marker";
	public static final String CHANGEDAT_FIELD_NAME = "changedat";
	public static final String PLAYERAGE_FIELD = "playerage";
	public static final String SCORE_FIELD = "score";
	public static final String AGEGROUP_FIELD = "playeragegroup";
	public static final String SCORE_STRING_FIELD = "score_string";
	public static final String PLAYERNAME_FIELD = "playername";
	public static final String DAYSAGO_FIELD_NAME = "daysago";
	public static final String GLOBAL_FIELD_NAME = "global";

	public static final String WEEKOFYEAR_FIELD_NAME = "weekofyear";
    public static final String MONTHOFYEAR_FIELD_NAME = "monthofyear";

    @DatabaseField(columnName = ID, id = true)
	public String player_id;
	@DatabaseField(columnName = SCORE_FIELD)
	public int player_score;
	@DatabaseField(columnName = CHANGEDAT_FIELD_NAME)
	public Date mutation;
	@DatabaseField(columnName = MARKER_FIELD_NAME)
	public int marker;
	@DatabaseField(columnName = PLAYERNAME_FIELD)
	public String player_name;
	@DatabaseField(columnName = AGEGROUP_FIELD)
	public String player_agegroup;
	@DatabaseField(columnName = PLAYERAGE_FIELD)
	public int player_age;
	@DatabaseField(columnName = DAYSAGO_FIELD_NAME)
	public int daysago;
	@DatabaseField(columnName = GLOBAL_FIELD_NAME)
	public String globalhighscore;
	@DatabaseField(columnName = WEEKOFYEAR_FIELD_NAME)
	public int weekofyear;
	@DatabaseField(columnName = MONTHOFYEAR_FIELD_NAME)
	public int monthofyear;


	private Highscore() {
		// needed by ormlite
	}

	public Highscore(PlayerTimesTables player, boolean global) {
		init(player.getPlayerName(), player.getPlayerAge(), player.getHighScore(), player.getId(), global);
	}

	/**
	 * An empty age leaves player_age at 0 and the group "?"; otherwise the string must parse as an
	 * int, or Integer.parseInt throws NumberFormatException. Scores of zero or below are stored as
	 * 0, and daysago always starts at 0.
	 */
	private void init(String name, String age, int highscore, String id, boolean notLocal) {
		this.player_name = name;
		if (age.length() > 0) {
			this.player_age = Integer.parseInt(age);

			this.player_agegroup = calcAgeString();
		} else {
			this.player_agegroup = "?";
		}
		if (highscore > 0) {
			this.player_score = highscore;
		} else {
			this.player_score = 0;
		}
		this.player_id = id;
		this.daysago = 0;
		if (notLocal) {
			this.globalhighscore = "global";
		} else {
			this.globalhighscore = "local";
		}
	}

	public int getAgeInt() {
		return player_age;
	}

	public int getDaysAgo() {
		return daysago;
	}

	public String getAgeString() {
		return player_agegroup;
	}

	public String calcAgeString() {
		// Ages below 10 show as the number itself, 10 to 17 as "10+" and 18 or above as "18+";
		// e.g. 7 gives "7" and 12 gives "10+".
		return (player_age < 10)?String.valueOf(player_age):((player_age >= 10 && player_age<18) ?"10+":((player_age >= 18)?"18+":"?"));
	}

	public String getScore() {
		return String.valueOf(player_score);
	}

	public String getScore(Resources resources) {
		return Digit.valueOf(player_score, resources);
	}

}
