/*
 * Persists, through ORMLite, one list of strings per player, with the player id serving as the
 * primary key and the whole list stored as a single serialized column.
 */
package nl.zaltevo.timestables3.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class FoutenLijst {

	public final static String PLAYERID_FIELD_NAME = "player";
	@DatabaseField
	Date mCreatedAt;

	@DatabaseField
	Date mUpdatedAt;
	
	@DatabaseField(id = true)
	String mId;

	@DatabaseField(columnName = PLAYERID_FIELD_NAME)
	String mPlayerId;
	
	public final static String TABLE_FIELD_NAME = "table";
	
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	ArrayList<String> mFoutenLijst;
	
	
	
	public Date getCreatedAt()	{
		return mCreatedAt;
	}

	
	/**
	 * Used by ORMLite to instantiate rows read from the database.
	 */
	private FoutenLijst()	{
	}
	
	public FoutenLijst(String playerid)	{  
		Calendar c = Calendar.getInstance();  
		mCreatedAt = c.getTime();
		  
		mId = playerid;
		mPlayerId = playerid;
	}

	
	public void setFoutenLijst(ArrayList<String> foutenlijst) {
		mFoutenLijst = foutenlijst;
	}	
	
	/**
	 * When no list exists yet, the passed list itself is adopted and the loop then finds each item
	 * present and adds nothing. Otherwise items not already present are appended in order, e.g.
	 * [a,b] plus [b,c,c] gives [a,b,c].
	 */
	public void addFoutenLijst(ArrayList<String> foutenlijst) {
		if (mFoutenLijst == null)	{
			setFoutenLijst(foutenlijst);
		}
		for (int i=0; i<foutenlijst.size(); i++)	{
			if (!mFoutenLijst.contains(foutenlijst.get(i)))
				mFoutenLijst.add(foutenlijst.get(i));
		}
	}	

	public ArrayList<String> getFoutenLijst()  {
		return mFoutenLijst;
	}
	
	/**
	 * This and the methods below need a list set first, because mFoutenLijst is null until
	 * setFoutenLijst or addFoutenLijst runs.
	 */
	public String[] getFoutenArray()  {
		return mFoutenLijst.toArray(new String[mFoutenLijst.size()]); 
	}
	
	public boolean isFouten()	{
		return mFoutenLijst.size()>0;
	}
	
	public int aantalFouten()	{
		return mFoutenLijst.size();
	}
}
