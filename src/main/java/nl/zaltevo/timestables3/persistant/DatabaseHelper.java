/*
 * Opens the app's SQLite database through ORMLite, creates the five entity tables on first use,
 * and migrates older schema versions by adding the tables each version lacked. The DAO getters
 * build one DAO per entity on their first call and cache it in a field; close clears those fields,
 * so the next getter call builds a fresh DAO. The clear methods drop and recreate chosen tables,
 * which deletes their rows, and report through a boolean whether the recreation succeeded.
 * DatabaseManager holds one instance and reaches the database through these getters and clear
 * methods.
 */
package nl.zaltevo.timestables3.persistant;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import nl.zaltevo.timestables3.model.ChallengeData;
import nl.zaltevo.timestables3.model.FoutenLijst;
import nl.zaltevo.timestables3.model.Highscore;
import nl.zaltevo.timestables3.model.PlayerTimesTables;
import nl.zaltevo.timestables3.model.TableScore;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	
    /**
     * Raising this number makes Android call onUpgrade with the installed version as oldVersion.
     * Only versions 1, 2 and 3 are migrated in place, so any other old version, including 4 after
     * a bump to 5, falls into the branch that drops every table and loses all stored data.
     */
    static final int DATABASE_VERSION = 4;
    /**
     * Changing the file name leaves the old file untouched and starts a new, empty database.
     */
    static final String DATABASE_NAME = "mytimestable.sqlite";
    
    /**
     * Cached DAOs: each is null until its getter first runs, and close sets it back to null.
     */
    Dao<PlayerTimesTables, String> mPlayersTimesTablesDao;
    Dao<TableScore, String> mTableScoresDao;
    Dao<FoutenLijst, String> mFoutenLijstenDao;
    Dao<Highscore, String> mHighscoresDao;
    Dao<ChallengeData,String> mChallengesDao;

    public DatabaseHelper(Context context) {
        // The null argument asks for the default cursor factory.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource cs) {
        // A checked SQLException cannot pass through this override, so it is wrapped in a
        // RuntimeException, which makes opening the database fail.
        try {
            TableUtils.createTable(cs, PlayerTimesTables.class);
            TableUtils.createTable(cs, TableScore.class);	
            TableUtils.createTable(cs, FoutenLijst.class);
            TableUtils.createTable(cs, Highscore.class);
            TableUtils.createTable(cs, ChallengeData.class);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource cs, int oldVersion, int newVersion) {
        // Each branch keys only on oldVersion and creates just the tables that version lacked, so
        // the tables that already existed keep their rows. Example: upgrading from 2 creates
        // Highscore and ChallengeData and leaves PlayerTimesTables, TableScore and FoutenLijst
        // untouched.
        Log.v(Constants.TAG, "Upgrading database from version " + oldVersion + " to " + newVersion);
        // Version 3 lacked only the challenge table.
        if (oldVersion == 3) {
        	Log.v(Constants.TAG, "Do the upgrading database from version " + oldVersion + " to " + newVersion);
        	try {
        		TableUtils.createTable(cs, ChallengeData.class);
    		} catch (SQLException e) {
    			throw new RuntimeException(e);
    		}
        } else
	        if (oldVersion == 2) {
	        	Log.v(Constants.TAG, "Do the upgrading database from version " + oldVersion + " to " + newVersion);
	        	try {
	        		TableUtils.createTable(cs, Highscore.class);
	        		TableUtils.createTable(cs, ChallengeData.class);
	    		} catch (SQLException e) {
	    			throw new RuntimeException(e);
	    		}
	        } else {
	        	// Upgrading from 1 adds the three tables that onCreate builds besides
	        	// PlayerTimesTables and TableScore.
	        	if (oldVersion == 1) {
	        		Log.v(Constants.TAG, "Do the upgrading database from version " + oldVersion + " to " + newVersion);
	        		try {
	        			TableUtils.createTable(cs, FoutenLijst.class);
	        			TableUtils.createTable(cs, Highscore.class);
	        			TableUtils.createTable(cs, ChallengeData.class);
	    			} catch (SQLException e) {
	    				throw new RuntimeException(e);
	    			}
	        		
	        	}else {
	        	// Any other version: drop all tables and rebuild the database
	            try {
	                // The true argument tells ORMLite to ignore errors, so a table that does not
	                // exist yet does not stop the remaining drops.
	                TableUtils.dropTable(cs, PlayerTimesTables.class, true);
	                TableUtils.dropTable(cs, TableScore.class, true);
	                TableUtils.dropTable(cs, Highscore.class, true);
	                TableUtils.dropTable(cs, FoutenLijst.class, true);
	                TableUtils.dropTable(cs, ChallengeData.class, true);
	                // Rebuilds the current schema by reusing onCreate, so a fresh install and this
	                // reset produce the same tables.
	                onCreate(db, cs); 
	            } catch (SQLException e) {
	                throw new RuntimeException(e);
	            }
	        	}
	        }
        
    }
    
    /**
     * The first call asks ORMLite for the DAO, and later calls return the cached one until close
     * resets it. The other four getters work the same way.
     */
    public Dao<PlayerTimesTables, String> getPlayersTimesTablesDao() throws SQLException {
        if(mPlayersTimesTablesDao == null) {
        	mPlayersTimesTablesDao = getDao(PlayerTimesTables.class);
        }
        return mPlayersTimesTablesDao;
    }
    
    public Dao<TableScore, String> getTableScoresDao() throws SQLException {
        if(mTableScoresDao == null) {
        	mTableScoresDao = getDao(TableScore.class);
        }
        return mTableScoresDao;
    }
    
    public Dao<FoutenLijst, String> getFoutenLijstenDao() throws SQLException {
        if(mFoutenLijstenDao == null) {
        	mFoutenLijstenDao = getDao(FoutenLijst.class);
        }
        return mFoutenLijstenDao;
    }

    public Dao<Highscore, String> getHighscoresDao() throws SQLException {
        if(mHighscoresDao == null) {
        	mHighscoresDao = getDao(Highscore.class);
        }
        return mHighscoresDao;
    }
    
    public Dao<ChallengeData, String> getChallengesDao() throws SQLException {
        if(mChallengesDao == null) {
        	mChallengesDao = getDao(ChallengeData.class);
        }
        return mChallengesDao;
    }

    /**
     * Drop errors are only printed and do not affect the result, so false comes back only when
     * recreating the table fails. When both steps succeed, every high score row is gone.
     */
    public boolean clearHighscores() {
    	boolean lreturn = true;
    	try {
                TableUtils.dropTable(connectionSource, Highscore.class, true);
    	} catch (SQLException e) {
                e.printStackTrace();
    	}  
    	
        try {
        	TableUtils.createTable(connectionSource, Highscore.class);
    	} catch (SQLException e) {
    		e.printStackTrace();
    		lreturn = false;
    	}
         
        return lreturn;        
    }
    
    /**
     * Clears score data only: high scores, FoutenLijst rows and table scores are deleted, while
     * players and challenges keep their rows. All three drops share one try block, so an exception
     * from one skips the drops after it.
     */
    public boolean clearAllScores() {
    	boolean lreturn = true;
    	try {
            TableUtils.dropTable(connectionSource, Highscore.class, true);
            TableUtils.dropTable(connectionSource, FoutenLijst.class, true);
            TableUtils.dropTable(connectionSource, TableScore.class, true);
    	} catch (SQLException e) {
                e.printStackTrace();
    	}  
    	
        try {
        	TableUtils.createTable(connectionSource, Highscore.class);
        	TableUtils.createTable(connectionSource, FoutenLijst.class);
        	TableUtils.createTable(connectionSource, TableScore.class);
    	} catch (SQLException e) {
    		e.printStackTrace();
    		lreturn = false;
    	}
         
        return lreturn;        
    }    
    
    /**
     * Drops and recreates all five tables, the same set that onCreate builds, deleting every row;
     * DatabaseManager.clearAll calls this.
     */
    public boolean clearAll() {
    	boolean lreturn = true;
    	try {
            TableUtils.dropTable(connectionSource, PlayerTimesTables.class, true);
            TableUtils.dropTable(connectionSource, Highscore.class, true);
            TableUtils.dropTable(connectionSource, FoutenLijst.class, true);
            TableUtils.dropTable(connectionSource, TableScore.class, true);
            TableUtils.dropTable(connectionSource, ChallengeData.class, true);
    	} catch (SQLException e) {
                e.printStackTrace();
    	}  
    	
        try {
        	TableUtils.createTable(connectionSource, PlayerTimesTables.class);
        	TableUtils.createTable(connectionSource, Highscore.class);
        	TableUtils.createTable(connectionSource, FoutenLijst.class);
        	TableUtils.createTable(connectionSource, TableScore.class);
        	TableUtils.createTable(connectionSource, ChallengeData.class);
    	} catch (SQLException e) {
    		e.printStackTrace();
    		lreturn = false;
    	}
         
        return lreturn;        
    }
    
    @Override
    public void close() {
        // The connection is closed first, then the DAO fields are nulled so that the next getter
        // call asks ORMLite again instead of returning the old DAOs.
        super.close();
        mPlayersTimesTablesDao = null;
        mTableScoresDao = null;
        mFoutenLijstenDao = null;
        mHighscoresDao = null;
        mChallengesDao= null;
    }

}
