/*
 * ORMLite-persisted record of one challenge a player takes on. It holds a comma-separated set of
 * times tables, dates, score and play counters, and per-level completion counts. The id comes from
 * the player id and the table digits, so building the same table set for the same player gives the
 * same id. Game code updates it through setPlayed, incPlayed, bestScore, addScore, setAchieved and
 * setNotAchieved. Display code reads getLevel, getTrophyResource and getTableImage.
 * getDefaultChallenges builds the preset list, and the BU_Challengedata constructor restores a row
 * from a backup.
 */
package nl.zaltevo.timestables3.model;

import android.annotation.SuppressLint;
import android.content.Context;

import com.j256.ormlite.field.DatabaseField;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import nl.zaltevo.timestables.R;
import nl.zaltevo.timestables3.misc.Log;

/** This class defines a challenge the player accepts. */
@SuppressLint("DefaultLocale")
public class ChallengeData {
    
    //identity
    @DatabaseField(id = true)  String mId; // composed of mPlayerID + 'tablestring'

    // relations
    @DatabaseField(columnName = PLAYERID_FIELD_NAME)   String   mPlayerId; // tradional foreign key
    /**
     * Holds text such as "2,5". setTables writes it without spaces, and getTables also accepts
     * spaces around entries.
     */
    @DatabaseField(columnName = TABLES_FIELD_NAME)     String mTables;

    @DatabaseField  Date         mCreatedAt; 
    @DatabaseField  Date         mUpdatedAt;
    @DatabaseField  Date         mTargetDate;
    @DatabaseField  Date         mDoneDate;


    // statistics recorded also here
    @DatabaseField(columnName = SCORE_FIELD_NAME)      long            mScore;
    @DatabaseField(columnName = TIMED_FIELD_NAME)      long            mTimed;
    @DatabaseField(columnName = PLAYED_FIELD_NAME)     int            mPlayed; // how much times did the player play this challenge
    @DatabaseField  int            mPerfects;
    @DatabaseField  int            mDoneNotYet; // 0 means done, >0 means still to do.
    @DatabaseField  int            mDoneAtLevel1;
    @DatabaseField  int            mDoneAtLevel2;
    @DatabaseField  int            mDoneAtLevel3;
    @DatabaseField  int            mMaster;
    @DatabaseField  int            mRewardItemInt;
    @DatabaseField  int            mRewardItemString;
    @DatabaseField  int            mRewardOrder;
    
    
    public static final String TABLES_FIELD_NAME = "tables";

    public static final String PLAYERID_FIELD_NAME = "player";

    public static final String SCORE_FIELD_NAME = "score";

    public static final String TIMED_FIELD_NAME = "timed";

    public static final String PLAYED_FIELD_NAME = "played";
    
    /**
     * ORMLite needs a no-argument constructor to build rows it reads from the database.
     */
    public ChallengeData() { }
    
    @Override
    public String toString() {
        String out = "";
        out = out + mPlayerId + " - ";
        out = out + mTables + " - ";
        out = out + mTargetDate + " - ";
        out = out + "played="+String.valueOf(mPlayed) + " - ";
        return out;
    }
    /**
     * Copies mId as well, so a restored row keeps its stored id instead of deriving a new one.
     */
    public ChallengeData(BU_Challengedata bu) {
        mId= bu.mId;
        mPlayerId= bu.mPlayerId;
        mCreatedAt= bu.mCreatedAt;
        mUpdatedAt= bu.mUpdatedAt;
        mTargetDate= bu.mTargetDate;
        mDoneDate= bu.mDoneDate;
        mTables= bu.mTables;
        mScore= bu.mScore;
        mTimed= bu.mTimed;
        mPlayed= bu.mPlayed;
        mPerfects= bu.mPerfects;
        mDoneNotYet= bu.mDoneNotYet;
        mDoneAtLevel1= bu.mDoneAtLevel1;
        mDoneAtLevel2= bu.mDoneAtLevel2;
        mDoneAtLevel3= bu.mDoneAtLevel3;
        mMaster= bu.mMaster;
        mRewardItemInt= bu.mRewardItemInt;
        mRewardItemString= bu.mRewardItemString;
        mRewardOrder= bu.mRewardOrder;
    }
    
    static SimpleDateFormat sEnglishSimpleDateFormat;
    
    /**
     * Example: tables {2,5} and player "p" give mTables "2,5" and id "p_25". Dates other than
     * mCreatedAt and all counters start as null or 0.
     */
    public ChallengeData(final int[] tables, final String playerId) {
        final Calendar c = Calendar.getInstance();
        mCreatedAt = c.getTime();
        mTables = setTables(tables);
        mPlayerId = playerId;
        setId();
    }

    /**
     * The string is stored as given. setId parses it through getTables, so a non-numeric entry
     * throws NumberFormatException here.
     */
    public ChallengeData(final String tables, final String playerId) {
        final Calendar c = Calendar.getInstance();
        mCreatedAt = c.getTime();
        mTables = tables;
        mPlayerId = playerId;
        setId();
    }

    public Date getCreatedAt() {
        return mCreatedAt;
    }

    /**
     * Joins the entries with commas and no spaces, so {1,10} gives "1,10". A null or empty array
     * gives "".
     */
    private String setTables(final int[] tables) {
        String tablesstring = "";
        if (tables != null && tables.length > 0) {
            final int L = tables.length;
            for (int i = 0; i < L; i++) {
                if (i > 0) {
                    tablesstring = tablesstring + ",";
                }
                tablesstring = tablesstring + String.valueOf(tables[i]);
            }
        }
        return tablesstring;
    }
    
    /**
     * Splits on commas and removes spaces from each entry, so "1, 10" gives {1,10}. An empty entry
     * in the middle, as in "1,,2", throws NumberFormatException.
     */
    public int[] getTables() {
        final int[] tables;
        if (mTables == null || mTables.length() == 0) {
            tables = new int[0];
        } else {
            final String[] tablestring = mTables.split(",");
            if (tablestring == null || tablestring.length == 0) {
                tables = new int[0];
            } else {
                final int L = tablestring.length;
                tables = new int[L];
                for (int i = 0; i < L; i++) {
                    tables[i] = Integer.valueOf(tablestring[i].replace(" ",""));
                }
            }
        }
        return tables;
    }
    
    public String getId() {
        return mId;
    }

    /**
     * Must run after mPlayerId and mTables are set. Example: player "p" and tables "1,10" give
     * "p_110".
     */
    private void setId() {
        mId = defineId(mPlayerId, intArrayAsString(getTables()));
    }
    
    public static String defineId(final String playerId, final String tablesAsString) {
        return playerId + "_" + tablesAsString;
    }

    public void setPlayerId(final String playerId) {
        mPlayerId = playerId;
    }
    
    public String getPlayerId() {
        return mPlayerId;
    }

    public long getScore() {
        return mScore;
    }

    public void setScore(final long score) {
        mScore = score;
    }

    /**
     * Keeps the maximum. An equal score returns false and leaves mScore unchanged.
     */
    public boolean bestScore (final long score) {
        if (score > mScore) {
            mScore = score;
            return true;
        }
        return false;
    }
    
    public void addScore (final long score) {
        mScore = mScore + score;
    }

    public long getTimed() {
        return mTimed;
    }

    public int getPlayed() {
        return mPlayed;
    }

    /**
     * Only turns 0 into 1. Further increases go through incPlayed.
     */
    public void setPlayed() {
        if (mPlayed == 0) {
            mPlayed = 1;
        }
    }

    public void incPlayed() {
        mPlayed = mPlayed + 1;
    }

    public void setLastUpdated() {
        final Calendar c = Calendar.getInstance();
        mUpdatedAt = c.getTime();
    }

    /**
     * Going through Calendar produces a new Date for the same instant, so later changes to the
     * caller's Date do not reach mTargetDate.
     */
    public void setTargetDate(final Date date) {
        final Calendar c = Calendar.getInstance();
        c.setTime(date);
        mTargetDate = c.getTime();
    }

    /**
     * Once a completion date exists, it is reported in place of the target date.
     */
    public Date getTargetDate() {
        return mDoneDate != null ? mDoneDate : mTargetDate;
    }

    /**
     * Any positive level records the first completion date only once and sets mDoneNotYet to 0.
     * Only levels 1 to 3 raise a counter, so level 4 marks the challenge done without counting it,
     * and 0 or a negative level changes nothing.
     */
    public void setAchieved(final int level) {
        if (level > 0) {
            if (mDoneDate == null) {
                mDoneDate = Calendar.getInstance().getTime();
            }
            mDoneNotYet = 0;
        }
        switch (level){
            case 1: mDoneAtLevel1 ++; break;
            case 2: mDoneAtLevel2 ++; break;
            case 3: mDoneAtLevel3 ++; break;
            default:
                break;
        }
    }

    public void setNotAchieved(final int amountLeft) {
        mDoneNotYet = amountLeft;
    }
    
    public boolean isAchieved (final int level) {
        switch (level) {
            case 1: return mDoneAtLevel1 > 0;
            case 2: return mDoneAtLevel2 > 0;
            case 3: return mDoneAtLevel3 > 0;
            default: return false;
        }
    }
    
    /**
     * The highest level reached picks the trophy. For example mDoneAtLevel1=2 with both other
     * counters at 0 gives challenge_trophy1.
     */
    public int getTrophyResource() {
        return mDoneAtLevel3 > 0 ? R.drawable.challenge_trophy3 : mDoneAtLevel2 > 0 ? R.drawable.challenge_trophy2 : mDoneAtLevel1 > 0 ? R.drawable.challenge_trophy1 : R.drawable.challenge_trophy0;
    }

    /**
     * Builds the drawable name by removing commas, semicolons and whitespace, so "2, 4,8" looks up
     * "challenge248". getIdentifier returns 0 when no such drawable exists, and challengedotdot is
     * used then.
     */
    public int getTableImage (Context context) {
        String resource = mTables.replaceAll("[,;\\s]", "");
        int resourceId = context.getResources().getIdentifier("challenge"+resource, "drawable", context.getPackageName());
        if (resourceId == 0) {
            Log.d(String.format("resource for '%s' not found", mTables));
            resourceId = R.drawable.challengedotdot;
        }
        return resourceId;
    }
    
    public boolean isAchievedAny () {
        return mDoneAtLevel1 > 0 || mDoneAtLevel2 > 0|| mDoneAtLevel3 > 0;
    }
    
    /**
     * A challenge never played is level 1 whatever its counters say. Level 3 needs level 2 done at
     * least four times and is checked before level 1. For example, mPlayed=5, mDoneAtLevel1=1 and
     * mDoneAtLevel2=4 give 3, while mDoneAtLevel2=3 gives 2.
     */
    public int getLevel() {
        if (mPlayed == 0 ) {
            return 1;
        }
        else if (mDoneAtLevel2 > 3 ) {
            return 3;
        }
        else if (mDoneAtLevel1 > 0 ) {
            return 2;
        }
        return 1;
    }
    
    /**
     * Joins the digits with no separator, and an empty array gives "". This string forms the table
     * part of the id.
     */
    private static String intArrayAsString(final int[] values) {
        String str = "";
        for (final int value : values) {
            str = str + String.valueOf(value);
        }
        return str;
    }

    
    /**
     * Each entry passes through ChallengeData(String, String), so it must be a list of integers
     * separated by commas.
     */
    private static final String[] presetChallenges = {
        "1,10", "1,5,10", "2,5", "1,2,5,10", "1,2,3",
        "3,5", "2,3,5", "2,4", "1,2,3,4,5,10", "2,4,8",
        "6,8", "3,4,6,8", "6,7,8", "2,4,6,7,8",
        "8,9", "7,8,9", "1,2,3,4,5,6,7,8,9,10",
        "1,2,3,4,5,6,7", "7,8,9,10,11,12", "2,4,8,16",
        "1,3,5,7,9,11", "1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20"
    };
    /**
     * Builds one ChallengeData per preset, in array order, all for the given player. The objects
     * are only created in memory here, and nothing is written to the database.
     */
    public static List<ChallengeData> getDefaultChallenges(String playerId) {
        List<ChallengeData> challengeData = new ArrayList<>();
        for (final String chal : presetChallenges) {
            ChallengeData challenge = new ChallengeData(chal, playerId);
            challengeData.add(challenge);
        }
        return challengeData;
    }
    
    public String getTablestring ( ) {
        return mTables;
    }

}
