/*
 * Top-level backup record. The constructor turns the players (each with their own scores) and all
 * challenges into BU_ snapshots and stores them as two Gson JSON strings. It also records an id,
 * the version tag "v2", the creation time, a player count and an int check value. On restore, the
 * two getters wrap a bare JSON array in an object so Gson can map it onto the wrapper classes.
 * isHashVerified recomputes the check value to detect a changed playersData.
 */
package nl.zaltevo.timestables3.model;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import nl.zaltevo.timestables3.misc.Log;

public class BU_TimesTables implements Serializable {

    private static final long   serialVersionUID = -123659765201788900L;
    public final String         id;
    public final String         version;
    public final Date           createdAt;
    public final String         playersData;
    public final String         challengesData;
    public final int            count;
    public final int            hash;

    /**
     * This prefix is mixed into the check value, so changing it makes isHashVerified false for
     * every existing backup.
     */
    private static final String PREHASH = "secret_code_1234:";

    public BU_TimesTables(List<PlayerTimesTables> pPlayersList, List<TableScore> pTableScoresList, List<ChallengeData> allChallengesData, String pId) {
        id = pId;
        version = "v2";
        createdAt = Calendar.getInstance().getTime();

        int cnt = 0;
        List<BU_PlayerTimesTables> bu_playerslist = new ArrayList<>();
        for (final PlayerTimesTables pl : pPlayersList) {
            final BU_PlayerTimesTables bu_pl = new BU_PlayerTimesTables(pl, pTableScoresList);
            bu_playerslist.add(bu_pl);
            cnt++;
        }
        List<BU_Challengedata> bu_challenges = new ArrayList<>();
        for (final ChallengeData cd : allChallengesData) {
            final BU_Challengedata bu_cd = new BU_Challengedata(cd);
            bu_challenges.add(bu_cd);
        }

        final Gson gson = new Gson();
        playersData = gson.toJson(bu_playerslist);
        // The check value is String.hashCode over the prefix plus the exact JSON text. Any later
        // change to playersData, even whitespace, makes isHashVerified return false.
        hash = (PREHASH + playersData).hashCode();
        // An empty list serialises as "[]", two characters, so count becomes 0. Each player object
        // includes at least the primitive LastUpdate key, so any non-empty list is longer than 5
        // characters and count equals the number of players.
        if (playersData != null && playersData.length() > 5) {
            count = cnt;
        } else {
            count = 0;
        }
        challengesData = gson.toJson(bu_challenges);
    }

    /**
     * For example "[{...}]" becomes " {\"data\":[{...}]}", which Gson maps onto
     * PlayersDataWrapper.data. Text that does not start with "[" is parsed as it is.
     */
    public ArrayList<BU_PlayerTimesTables> getPlayersToRestore() {
        String parse = playersData;
        if (parse.startsWith("[")) {
            parse = " {\"data\":" + parse + "}";
        }
        final Gson gson = new Gson();
        final PlayersDataWrapper playersDataWrapper = gson.fromJson(parse, PlayersDataWrapper.class);
        Log.v(playersDataWrapper.data.toString());
        return playersDataWrapper.data;
    }
    
    /**
     * A null challengesData, for example from a backup that lacks that key, returns null rather
     * than an empty list, so callers must handle null.
     */
    public ArrayList<BU_Challengedata> getChallengesToRestore() {
        ArrayList<BU_Challengedata> returnValue;
        if (challengesData == null) {
            returnValue = null;
        } else {
            String parse = challengesData;
            if (parse.startsWith("[")) {
                parse = " {\"challenges\":" + parse + "}";
            }
            final Gson gson = new Gson();
            final ChallengesDataWrapper challengesDataWrapper = gson.fromJson(parse, ChallengesDataWrapper.class);
            Log.v(challengesDataWrapper.challenges.toString());
            returnValue = challengesDataWrapper.challenges;
        }
        return returnValue;
    }
    public boolean isHashVerified() {
        return hash == (PREHASH + playersData).hashCode();
    }

    /**
     * The field names "data" and "challenges" must match the keys the two getters insert when they
     * wrap the array.
     */
    public static class PlayersDataWrapper implements Serializable {
        private static final long serialVersionUID = -123659765201788905L;
        public ArrayList<BU_PlayerTimesTables> data;
    }

    public static class ChallengesDataWrapper implements Serializable {
        private static final long serialVersionUID = -12365972348806L;
        public ArrayList<BU_Challengedata> challenges;
    }
 
}
