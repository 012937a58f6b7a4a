package nl.zaltevo.timestables3.model;

import java.io.Serializable;
import java.util.Date;

public class BU_Challengedata implements Serializable {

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

    public BU_Challengedata(ChallengeData paramChallengeData) {
        mId = paramChallengeData.mId;
        mPlayerId = paramChallengeData.mPlayerId;
        mCreatedAt = paramChallengeData.mCreatedAt;
        mUpdatedAt = paramChallengeData.mUpdatedAt;
        mTargetDate = paramChallengeData.mTargetDate;
        mDoneDate = paramChallengeData.mDoneDate;
        mTables = paramChallengeData.mTables;
        mScore = paramChallengeData.mScore;
        mTimed = paramChallengeData.mTimed;
        mPlayed = paramChallengeData.mPlayed;
        mPerfects = paramChallengeData.mPerfects;
        mDoneNotYet = paramChallengeData.mDoneNotYet;
        mDoneAtLevel1 = paramChallengeData.mDoneAtLevel1;
        mDoneAtLevel2 = paramChallengeData.mDoneAtLevel2;
        mDoneAtLevel3 = paramChallengeData.mDoneAtLevel3;
        mMaster = paramChallengeData.mMaster;
        mRewardItemInt = paramChallengeData.mRewardItemInt;
        mRewardItemString = paramChallengeData.mRewardItemString;
        mRewardOrder = paramChallengeData.mRewardOrder;
    }

}
