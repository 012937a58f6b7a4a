/*
 * Wraps DatabaseHelper behind one process-wide object and turns its DAOs into plain calls that
 * save, load, list and delete players, table scores, FoutenLijst rows and challenges. init must
 * run before getInstance returns anything but null; after that, every method reaches the database
 * through the same helper. SQLExceptions are caught inside each method and only printed, so a
 * caller sees a failure as null, false or an unchanged database rather than as an exception.
 */
package nl.zaltevo.timestables3.persistant;

import android.annotation.SuppressLint;
import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;
import java.util.Locale;

import nl.zaltevo.timestables3.model.ChallengeData;
import nl.zaltevo.timestables3.model.FoutenLijst;
import nl.zaltevo.timestables3.model.PlayerTimesTables;
import nl.zaltevo.timestables3.model.TableScore;

public class DatabaseManager {

    /**
     * Set once by init and never replaced, so every caller of getInstance shares one helper and
     * its cached DAOs.
     */
    private static DatabaseManager INSTANCE;

    private DatabaseHelper helper;

    /**
     * Only the first call creates the instance; later calls are ignored, even when they pass a
     * different Context.
     */
    public static void init(Context ctx) {
        if (null == INSTANCE) {
            INSTANCE = new DatabaseManager(ctx);
        }
    }

    /**
     * Returns null until init has run; isInitialized lets a caller check first.
     */
    public static DatabaseManager getInstance() {
        return INSTANCE;
    }

    public static boolean isInitialized() {
        return (null != INSTANCE);
    }

    // no outside construction
    private DatabaseManager(Context ctx) {
        helper = new DatabaseHelper(ctx);
    }

    private DatabaseHelper getHelper() {
        return helper;
    }

    public void release() {
        OpenHelperManager.releaseHelper();
    }

    /**
     * createOrUpdate inserts the player when no row has its id and updates that row otherwise. A
     * SQLException is printed and swallowed, so the caller cannot tell whether the player was
     * saved.
     */
    public void updateOrCreatePlayer(PlayerTimesTables pPlayer) {
        Dao<PlayerTimesTables, String> playersTimesTablesDao = null;
        try {
            playersTimesTablesDao = getHelper().getPlayersTimesTablesDao();
            playersTimesTablesDao.createOrUpdate(pPlayer);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rows come back in whatever order the database yields, and the result is null rather than an
     * empty list if the query fails.
     */
    public List<PlayerTimesTables> getAllPlayers() {
        List<PlayerTimesTables> lPlayers = null;
        try {
            lPlayers = getHelper().getPlayersTimesTablesDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return lPlayers;
    }

    /**
     * With pDefaults false, the sorted list passes through removeDefaultPlayerFromList; with true,
     * it is returned as is.
     */
    public List<PlayerTimesTables> getAllPlayersSorted(boolean pDefaults) {
        if (!pDefaults) {
            List<PlayerTimesTables> lPlayers = getAllPlayersSorted();
            lPlayers = removeDefaultPlayerFromList(lPlayers);
            return lPlayers;
        } else {
            return getAllPlayersSorted();
        }
    }

    /**
     * Behaves exactly like getAllPlayersSorted(boolean), so both branches return the list sorted
     * by last update.
     */
    public List<PlayerTimesTables> getAllPlayers(boolean pDefaults) {
        if (!pDefaults) {
            List<PlayerTimesTables> lPlayers = getAllPlayersSorted();
            lPlayers = removeDefaultPlayerFromList(lPlayers);
            return lPlayers;
        } else {
            return getAllPlayersSorted();
        }
    }

    public List<PlayerTimesTables> getAllPlayersSorted() {
        List<PlayerTimesTables> lPlayers = null;
        Dao<PlayerTimesTables, String> lPlayersTimesTablesDao = null;
        try {
            lPlayersTimesTablesDao = getHelper().getPlayersTimesTablesDao();
            QueryBuilder<PlayerTimesTables, String> queryBuilder = lPlayersTimesTablesDao
                    .queryBuilder();
            // Passing false sorts on mLastUpdate newest first. The string must match a column name
            // of PlayerTimesTables.
            queryBuilder.orderBy("mLastUpdate", false);
            PreparedQuery<PlayerTimesTables> preparedQuery = queryBuilder
                    .prepare();
            lPlayers = lPlayersTimesTablesDao.query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return lPlayers;
    }

    /**
     * Edits the given list in place and returns the same list, so null or empty input comes back
     * unchanged. A player is dropped when its name is null or empty, its id is empty, or its id
     * equals DEFAULT_PLAYER_ID ignoring case. Example: for ids [a, default, b], index 1 is
     * removed, i drops back to 0, and the loop moves i to 1 and checks b, which has shifted there.
     */
    private List<PlayerTimesTables> removeDefaultPlayerFromList(
            List<PlayerTimesTables> pPlayers) {

        if (pPlayers != null && pPlayers.size() > 0) {
            String id = "";
            String name = "";
            for (int i = 0; i < pPlayers.size(); i++) {
                id = pPlayers.get(i).getId();
                name = pPlayers.get(i).getPlayerName();
                if (name == null || name.length() == 0 || id.length() == 0
                        || id.equalsIgnoreCase(Constants.DEFAULT_PLAYER_ID)) {
                    pPlayers.remove(i);
                    // stay on this index, the next player has moved into it
                    i--;
                }
            }
        }

        return pPlayers;
    }

    public List<TableScore> getTableScoresOfPlayer(PlayerTimesTables pPlayer) {
        List<TableScore> lTableScores = null;
        Dao<TableScore, String> tablesTableScoreDao = null;
        try {
            tablesTableScoreDao = getHelper().getTableScoresDao();
            QueryBuilder<TableScore, String> queryBuilder = tablesTableScoreDao
                    .queryBuilder();
            // Filters the player column by the player's id, which is why pPlayer must not be null.
            // Results come back in ascending order of the table column.
            queryBuilder.where().eq("player",
                    pPlayer.getId());
            queryBuilder.orderBy("table", true);
            PreparedQuery<TableScore> preparedQuery = queryBuilder.prepare();
            lTableScores = tablesTableScoreDao.query(preparedQuery);

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return lTableScores;
    }

    @SuppressLint("DefaultLocale")
    public boolean isPlayerKnown(String pPlayerName) {
        PlayerTimesTables lPlayer = null;
        try {
            lPlayer = getHelper().getPlayersTimesTablesDao().queryForId(
                    pPlayerName.toLowerCase(Locale.US));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return lPlayer != null;
    }

    /**
     * Matches the id exactly, without the lowercasing that isPlayerKnown applies. Returns null
     * when there is no such row or when the query fails.
     */
    public PlayerTimesTables getPlayerById(String pPlayerid) {
        PlayerTimesTables lPlayer = null;
        try {
            lPlayer = getHelper().getPlayersTimesTablesDao().queryForId(
                    pPlayerid);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return lPlayer;
    }

    /**
     * queryForId uses playerid as the FoutenLijst primary key, so each player has at most one such
     * row.
     */
    public FoutenLijst getFoutenLijstByPlayerId(String playerid) {

        Dao<FoutenLijst, String> mFoutenLijstenDao = null;
        FoutenLijst lFoutenLijst = null;
        try {
            mFoutenLijstenDao = getHelper().getFoutenLijstenDao();
            lFoutenLijst = mFoutenLijstenDao.queryForId(playerid);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return lFoutenLijst;

    }

    public void updateFoutenLijst(FoutenLijst pFoutenLijst) {

        Dao<FoutenLijst, String> mFoutenLijstenDao = null;

        // A null list is ignored rather than passed on to createOrUpdate.
        if (pFoutenLijst != null) {
            try {
                mFoutenLijstenDao = getHelper().getFoutenLijstenDao();
                mFoutenLijstenDao.createOrUpdate(pFoutenLijst);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Inserts or updates by the TableScore id; errors are swallowed, as in the other save methods.
     */
    public void updateOrCreateTableScore(TableScore pTable) {
        Dao<TableScore, String> tablesTableScoreDao = null;
        try {
            tablesTableScoreDao = getHelper().getTableScoresDao();
            tablesTableScoreDao.createOrUpdate(pTable);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<TableScore> getAllTableScores() {
        List<TableScore> lTableScores = null;
        try {
            lTableScores = getHelper().getTableScoresDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return lTableScores;
    }

    /**
     * Returns null both when no row has pID and when the query fails, so the caller cannot tell
     * these two cases apart.
     */
    public TableScore getTableScoresById(String pID) {
        TableScore lTableScore;
        try {
            lTableScore = getHelper().getTableScoresDao().queryForId(pID);
        } catch (SQLException e) {
            e.printStackTrace();
            lTableScore = null;
        }
        return lTableScore;
    }

    /**
     * delete returns the number of rows removed, and only exactly one counts as success. Example:
     * deleting a player that is already gone removes 0 rows, so the method returns false.
     */
    public boolean deletePlayer(PlayerTimesTables pPlayerToDelete) {
        Dao<PlayerTimesTables, String> playersTimesTablesDao;
        int reslt = 0;
        boolean lResult = true;
        try {
            playersTimesTablesDao = getHelper().getPlayersTimesTablesDao();
            reslt = playersTimesTablesDao.delete(pPlayerToDelete);
            if (reslt != 1) {
                lResult = false;
            }
        } catch (SQLException e) {
            lResult = false;
            e.printStackTrace();
        }
        return lResult;
    }

    /**
     * Wipes all five tables through DatabaseHelper.clearAll; the result is false only when
     * recreating a table failed.
     */
    public boolean clearAll() {
        return getHelper().clearAll();
    }

    /**
     * Returns null when no challenge has this id or when the query fails.
     */
    public ChallengeData getChallengeById(String challengeId) {

        Dao<ChallengeData, String> mDao = null;
        ChallengeData lChallenge = null;
        try {
            mDao = getHelper().getChallengesDao();
            lChallenge = mDao.queryForId(challengeId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return lChallenge;

    }

    /**
     * Returns null, not an empty list, if the query fails.
     */
    public List<ChallengeData> getAllChallenges() {

        Dao<ChallengeData, String> mDao = null;
        List<ChallengeData> lChallenges = null;
        try {
            mDao = getHelper().getChallengesDao();
            lChallenges = mDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return lChallenges;

    }

    public List<ChallengeData> getChallengesByPlayerId(String playerid) {
        List<ChallengeData> lquery = null;
        Dao<ChallengeData, String> challengesDao = null;
        try {
            challengesDao = getHelper().getChallengesDao();
            QueryBuilder<ChallengeData, String> queryBuilder = challengesDao
                    .queryBuilder();
            // Filters on the player column only and sets no ordering, so rows come back in
            // whatever order the database returns.
            queryBuilder.where().eq("player",
                    playerid);
            PreparedQuery<ChallengeData> preparedQuery = queryBuilder.prepare();
            lquery = challengesDao.query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return lquery;
    }

    /**
     * Inserts or updates by the challenge's id; a failure is only printed.
     */
    public void updateOrCreateChallenge(ChallengeData pChallenge) {
        Dao<ChallengeData, String> mDao = null;
        try {
            mDao = getHelper().getChallengesDao();
            mDao.createOrUpdate(pChallenge);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}
