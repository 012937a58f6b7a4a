/*
 * Holds one player's stored results for a single times table, saved by ORMLite with an id built
 * from player id and table number. It keeps totals (played, perfects), a best score, a best or
 * summed time, three flags, and one packed int holding master, shield and challenge levels. Three
 * 13-slot arrays log corrects, faults and times per multiplier. In the times array, slot 0 holds a
 * sample count for the running means, so most array methods start at index 1.
 */
package nl.zaltevo.timestables3.model;

import android.annotation.SuppressLint;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("DefaultLocale")
public class TableScore {
	/**
	 * Declared here but not used in this class.
	 */
	static SimpleDateFormat sEnglishSimpleDateFormat;
	@DatabaseField(id = true)
	String mId;
	@DatabaseField(foreign = true)
	PlayerTimesTables mPlayerTimesTables;
	@DatabaseField
	Date mCreatedAt;
	@DatabaseField
	Date mUpdatedAt;
	@DatabaseField(columnName = PLAYED_FIELD_NAME)
	int mPlayed;
	@DatabaseField
	int mPerfects;
	
	@DatabaseField
	boolean mTriple;
	@DatabaseField
	boolean mCombi;
	@DatabaseField
	boolean mFastest;
	
	/**
	 * Packed as challenge*1000 + shield*100 + master, so 3207 reads as challenge 3, shield 2,
	 * master 7.
	 */
	@DatabaseField
	int mMaster;//master, shield and challenge
	
	public static final String SCORE_FIELD_NAME = "score";
	@DatabaseField(columnName = SCORE_FIELD_NAME)
	long mScore;
	@DatabaseField(columnName = TABLE_FIELD_NAME)
	int mTable;
	public static final String TABLE_FIELD_NAME = "table";

	public static final String TIMED_FIELD_NAME = "timed";
	@DatabaseField(columnName = TIMED_FIELD_NAME)
	long mTimed;
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	int[] mCorrect;
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	int[] mFault;
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	long[]  mTimes;

	public static final String PLAYERID_FIELD_NAME = "player";
	@DatabaseField(columnName = PLAYERID_FIELD_NAME)
	String mPlayerId;
	public static final String PLAYED_FIELD_NAME = "played";

	
	/**
	 * ORMLite fills the fields after this runs, so the arrays are only as long as the stored data
	 * makes them.
	 */
	public TableScore() {
		//For ormlite
	}
	/**
	 * setId must run after mTable and mPlayerId are set, because the id is built from both. Player
	 * "p1" with table 7 gets id "p1_7".
	 */
	public TableScore(int table, String playerId) {
		Calendar c = Calendar.getInstance();
		mCreatedAt = c.getTime();
		mTable = table;
		mPlayerId = playerId;
		setId();
		mCorrect = new int[13];
		mFault = new int[13];
		mTimes = new long[13];
	}
	
	/**
	 * The arrays are assigned, not cloned, so this object and ts share them. mPlayerId is not
	 * copied, so the id comes from ts rather than from setId.
	 */
	public TableScore(BU_TableScore ts){
		mId = ts.id;
		mCorrect = ts.Correct;
		mFault = ts.Fault;
		mCreatedAt = ts.CreatedAt;
		mUpdatedAt = ts.UpdatedAt;
		mScore = ts.Score;
		mTimed = ts.Timed;
		mTimes = ts.Times;
		mPlayed = ts.Played;
		mPerfects = ts.Perfects;
		mTriple = ts.Triple;
		mCombi = ts.Combi;
		mFastest = ts.Fastest;
		mMaster = ts.Master;
		mTable = ts.Table;
	}
	
	public Date getCreatedAt() {
		return mCreatedAt;
	}
	
	public int getTable(){
		return mTable;
	}
	
    public String getId() {
    	return mId;
    }
    
    public void setId() {
    	mId = mPlayerId+"_"+String.valueOf(mTable);
    }
	
	public void setPlayerId(String playerId){
		mPlayerId = playerId;
	}
	
    public String getPlayerId() {
    	return mPlayerId;
    }
	
    public PlayerTimesTables getPlayerTimesTables() {
    	return mPlayerTimesTables;
    }
    
    public void setPlayerTimesTables(PlayerTimesTables playerTimesTables) {
    	mPlayerTimesTables = playerTimesTables;
    }
	
	public long getScore(){
		return mScore;
	}
	
	public void setScore(long score) {
		mScore = score;
	}
	
	/**
	 * A higher score wins; returns true only when the stored best was replaced.
	 */
	public boolean bestScore(long score){
		boolean newbest = false;
		if(score > mScore){
			mScore = score;
			newbest = true;
		}
		return newbest;
	}
	
	public void addScore(long score){
		mScore += score;
	}
	
	public long getTimed(){
		return mTimed;
	}
	
	/**
	 * Sums slots 1 to 12 and skips slot 0, which updateMeanTimes uses as its sample count. If
	 * mTimes is null, the stored mTimed is returned unchanged.
	 */
	public long reconstructTimed(){
		if(mTimes != null){
			mTimed = 0;
		    for(int i=1; i<mTimes.length; i++){
		    	mTimed += mTimes[i];
		    }
		}
		return mTimed;
	}
	
	public void setTimed(long timed){
		mTimed = timed;
	}
	
	/**
	 * A lower time wins; while mTimed is still 0, no positive time replaces it.
	 */
	public boolean bestTimed(long timed){
		boolean newbest = false;
		if(timed < mTimed){
			mTimed = timed;
			newbest = true;
		}
		return newbest;
	}
	
	public void addTimed(long timed){
		mTimed += timed;
	}
	
	public int getPlayed(){
		return mPlayed;
	}
	
	public void setPlayed(int played){
		mPlayed = played;
	}
	
	public void incPlayed(){
		mPlayed++;
	}
	
	public void setLastUpdated(){
		Calendar c = Calendar.getInstance();
		mUpdatedAt = c.getTime();
	}
	
	public int getPerfects(){
		return mPerfects;
	}
	
	public void incPerfects(){
		mPerfects++;
	}
	
	public void setPerfects(int perfects){
		mPerfects = perfects;
	}
	
	public int getMaster(){
		return mMaster % 100;
	}
	
	/**
	 * Keeps the challenge and shield parts and replaces only the low part. master must stay below
	 * 100, or it spills into the shield digit.
	 */
	public void setMaster(int master){
		int currentmaster = mMaster % 100;
		int l = (mMaster / 1000) * 1000;
		// The value left after removing challenge and master is the shield in hundreds. For 3207,
		// that is 3207 - 3000 - 7 = 200.
		int s = ((mMaster - l - currentmaster) / 100) * 100;
		mMaster = l + s + master;
	}
	
	public boolean getFastest(){
		return mFastest;
	}
	
	public int getShield(){
		int currentmaster = mMaster % 100;
		int l = (mMaster / 1000) * 1000;
		int s = ((mMaster - l - currentmaster) / 100) * 100;
		return s/100;
	}
	
	/**
	 * Only raises the shield. For it to stay in the hundreds digit, shield must be 0 to 9.
	 */
	public void setShield(int shield){
		int currentmaster = mMaster % 100;
		int l = (mMaster / 1000) * 1000;
		int s = ((mMaster - l - currentmaster) / 100) * 100;
		if(shield*100 > s)
		    mMaster = shield*100 + l + currentmaster;
	}
	
	public int getChallenge(){
		int l = (mMaster / 1000) * 1000;
		return l/1000;
	}
	
	/**
	 * Only raises the challenge, and returns true when it did. Calling it with 2 on 3207 leaves
	 * the value unchanged.
	 */
	public boolean setChallenge(int challenge){
		int currentmaster = mMaster % 100;
		int l = (mMaster / 1000) * 1000;
		int s = ((mMaster - l - currentmaster) / 100) * 100;
		boolean newchallenge = false;
		if(challenge*1000 > l){
		    mMaster = challenge*1000 + s + currentmaster;
		    newchallenge = true;
		}
		return newchallenge;
	}
	
	public void setFastest(boolean fastest){
		mFastest = fastest;
	}
	
	public boolean getTriple(){
		return mTriple;
	}
	
	public void setTriple(boolean triple){
		mTriple = triple;
	}

	public boolean getCombi(){
		return mCombi;
	}
	
	public void setCombi(boolean combi){
		mCombi = combi;
	}
	
	public void incCorrectAt(int index){
		mCorrect[index]++;
	}
	
	public void incFaultsAt(int index){
		mFault[index]++;
	}
	
	/**
	 * Assumes all three arrays have the same length. It also clears slot 0, which restarts the
	 * mean-time weighting.
	 */
	public void clearIndividualLogs(){
		for(int i=0; i<mCorrect.length; i++){
			mCorrect[i] = 0;
			mFault[i] = 0;
			mTimes[i] = 0;
		}
	}
	
	public int[] getCorrects(){
		return mCorrect;
	}
	
	/**
	 * Counts the slots, slot 0 included, that have at least one correct or wrong answer.
	 */
	public int amountPlayed(){
		// how many times are in the log?
		int a = 0;
		for(int i=0; i<mCorrect.length; i++){
			if(mCorrect[i]!=0 || mFault[i]!=0)
				a++;
		}
		return a;
	}
	
	/**
	 * Clones the arrays, so later changes by the caller do not reach the stored logs.
	 */
	public void setCorrectFaultsTimes(int[] cs, int[] fs, long[] ts){
		mCorrect = cs.clone();
		mFault = fs.clone();
		mTimes = ts.clone();
	}
	
	public int getCorrectAt(int i){
		return mCorrect[i];
	}
	
	public int[] getFaults(){
		return mFault;
	}
	
	public int getFaultAt(int i){
		return mFault[i];
	}
	
	/**
	 * Adds element by element from index 1; newcorrects must be at least as long as mCorrect. A
	 * null argument is ignored, unlike in updateFaults.
	 */
	public void updateCorrects(int[] newcorrects){
		if(newcorrects!=null){
		    for(int i=1; i<mCorrect.length; i++){
			    mCorrect[i] += newcorrects[i];
		    }
		}
	}
	
	public void updateFaults(int[] newfaults){
		for(int i=1; i<mFault.length; i++){
			mFault[i] += newfaults[i];
		}
	}
	
	public long[] getTimes(){
		return mTimes;
	}
	
	public long getTimeAt(int i){
		return mTimes[i];
	}
	
	public void putTimeAt(long time, int index){
		mTimes[index]= time;
	}
	
	/**
	 * Folds one new sample into each running mean, weighted by the count in slot 0. With weight 2,
	 * mean 300 and new time 600, the result is (600+600)/3 = 400 and the weight becomes 3. Integer
	 * division truncates.
	 */
	public void updateMeanTimes(long[] newtimes){
		long currentweigh = mTimes[0];
		for(int i=1; i<mTimes.length; i++){
			mTimes[i] = (mTimes[i]*currentweigh + newtimes[i])/(currentweigh+1);
		}
		mTimes[0] += 1;
	}
	
	public long[] getMeanTimes(){
		return mTimes;
	}
}
