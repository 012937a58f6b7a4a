/*
 * Serializable snapshot of one ChallengeData row, used inside backups. The constructor copies
 * every persisted field one to one, and ChallengeData's BU_Challengedata constructor copies them
 * back, so both field lists must change together when a column is added. BU_TimesTables writes
 * lists of these objects with Gson, which uses the field names as JSON keys. Renaming a field
 * therefore changes the backup format, and older backups would restore that field as null or zero.
 */
package nl.zaltevo.timestables3.model;

import java.io.Serializable;
import java.util.Date;

public class BU_Challengedata implements Serializable {

    /**
     * A fixed serialVersionUID keeps Java serialisation of this class compatible between builds as
     * long as the fields stay compatible.
     */
    private static final long   serialVersionUID = -12359235201788903L;

    //identity
    public final String         mId;
    public final String         mPlayerId;
    public final Date           mCreatedAt;
    public final Date           mUpdatedAt;
    public final Date           mTargetDate;
    public final Date           mDoneDate;
    public final String         mTables;
    public final long           mScore;
    public final long           mTimed;
    public final int            mPlayed;
    public final int            mPerfects;
    public final int            mDoneNotYet;
    public final int            mDoneAtLevel1;
    public final int            mDoneAtLevel2;
    public final int            mDoneAtLevel3;
    public final int            mMaster;
    public final int            mRewardItemInt;
    public final int            mRewardItemString;
    public final int            mRewardOrder;

    /**
     * The Date fields are assigned by reference, so the snapshot shares its Date objects with the
     * source challenge until it is serialised.
     */
    public BU_Challengedata(ChallengeData challengeData) {
        mId = challengeData.mId;
        mPlayerId = challengeData.mPlayerId;
        mCreatedAt = challengeData.mCreatedAt;
        mUpdatedAt = challengeData.mUpdatedAt;
        mTargetDate = challengeData.mTargetDate;
        mDoneDate = challengeData.mDoneDate;
        mTables = challengeData.mTables;
        mScore = challengeData.mScore;
        mTimed = challengeData.mTimed;
        mPlayed = challengeData.mPlayed;
        mPerfects = challengeData.mPerfects;
        mDoneNotYet = challengeData.mDoneNotYet;
        mDoneAtLevel1 = challengeData.mDoneAtLevel1;
        mDoneAtLevel2 = challengeData.mDoneAtLevel2;
        mDoneAtLevel3 = challengeData.mDoneAtLevel3;
        mMaster = challengeData.mMaster;
        mRewardItemInt = challengeData.mRewardItemInt;
        mRewardItemString = challengeData.mRewardItemString;
        mRewardOrder = challengeData.mRewardOrder;
    }

}
