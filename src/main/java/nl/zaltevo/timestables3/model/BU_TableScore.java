/*
 * Serializable copy of one TableScore's statistics, used inside a player's backup. It leaves out
 * the player id, which BU_PlayerTimesTables supplies again on restore. Field names become JSON
 * keys when Gson writes the backup, so renaming one changes the backup format.
 */
package nl.zaltevo.timestables3.model;

import java.io.Serializable;
import java.util.Date;

public class BU_TableScore implements Serializable {

    /**
     * A fixed UID keeps Java serialisation compatible as long as the fields stay compatible.
     */
    private static final long   serialVersionUID = -123659765201788902L;
    public final String id;
    public final int[]          Correct;
    public final int[]          Fault;
    public final long[]         Times;
    public final Date           CreatedAt;
    public final Date           UpdatedAt;
    public final long                   Score;
    public final long                   Timed;
    public final int                    Played;
    public final int                    Perfects;
    public final boolean                Triple;
    public final boolean                Combi;
    public final boolean                Fastest;
    public final int                    Master;
    public final int                    Table;

    /**
     * The arrays and Dates are assigned by reference, so changes to the TableScore's arrays show
     * up in this snapshot until it is serialised.
     */
    public BU_TableScore(TableScore tableScore) {
        id = tableScore.mId;
        Correct = tableScore.mCorrect;
        Fault = tableScore.mFault;
        Times = tableScore.mTimes;
        CreatedAt = tableScore.mCreatedAt;
        UpdatedAt = tableScore.mUpdatedAt;
        Score = tableScore.mScore;
        Timed = tableScore.mTimed;
        Played = tableScore.mPlayed;
        Perfects = tableScore.mPerfects;
        Triple = tableScore.mTriple;
        Combi = tableScore.mCombi;
        Fastest = tableScore.mFastest;
        Master = tableScore.mMaster;
        Table = tableScore.mTable;
    }
    

}
