/*
 * Holds one player's record, stored by OrmLite under the string key mId, with its table scores
 * loaded eagerly as a foreign collection ordered by the "table" column. mScore carries no
 * DatabaseField annotation, so the score of the running game is not stored. mPlayerDescription
 * holds a JSON object of string extras (last selection, group key, perfect-play count, input mode,
 * game type, level). These are read through getStringExtra and rewritten whole by putStringExtra.
 * mDescription holds JSON that Gson turns into report metadata. A second constructor rebuilds a
 * player from a backup record.
 */
package nl.zaltevo.timestables3.model;

import android.annotation.SuppressLint;

import com.google.gson.Gson;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.TimeZone;

import nl.zaltevo.timestables3.misc.Log;

import org.json.JSONObject;

public class PlayerTimesTables {

    @DatabaseField(id = true)
    String mId;
    @DatabaseField
    String mPlayerName;

    @DatabaseField
    int mPlayerIcon;
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    Calendar mPlayerBirth;
    @DatabaseField
    String mPlayerCountry;
    @DatabaseField
    String mPlayerLanguage;
    @DatabaseField
    String mPlayerGender;
    @DatabaseField
    String mDescription;

    @DatabaseField
    int mCurrentHighScore;
    @DatabaseField
    int mOverallHighScore;
    @DatabaseField
    int mGamesPlayed;
    @DatabaseField
    long mLastUpdate = 0;
    @DatabaseField
    String mPlayerDescription;


    @ForeignCollectionField(eager = true, orderColumnName = "table")
    ForeignCollection<TableScore> mTableScores;

    int mScore;

    PlayerTimesTables() {
        // for OrmLite
    }

    public PlayerTimesTables(String id, String name) {
        mPlayerName = name;
        mPlayerIcon = 0;
        mId = id;
        mDescription = "";
        mScore = 0;
        mCurrentHighScore = 0;
        mOverallHighScore = 0;
        mGamesPlayed = 0;
        mLastUpdate = 0;
    }

    /**
     * Copies mPlayerDescription from the backup, so the stored extras come back with the player.
     * The backup's current high score becomes the overall high score, while mCurrentHighScore
     * stays 0.
     */
    public PlayerTimesTables(BU_PlayerTimesTables playerBackup) {
        mPlayerName = playerBackup.PlayerName;
        mPlayerIcon = playerBackup.PlayerIcon;
        mPlayerBirth = playerBackup.PlayerBirth;
        mId = playerBackup.Id;
        mDescription = "";
        mScore = 1;
        mCurrentHighScore = 0;
        mOverallHighScore = 0;
        setHighScore(playerBackup.CurrentHighScore);
        mGamesPlayed = playerBackup.GamesPlayed;
        mLastUpdate = 0;
        mPlayerDescription = playerBackup.PlayerDescription;
    }

    public String getId() {
        // A null id is reported as "dummy".
        return mId == null ? "dummy" : mId;
    }

    public String getPlayerName() {
        return mPlayerName;
    }

    public String getPlayerAge() {
        String age = "";
        Calendar today = Calendar.getInstance();
        if (mPlayerBirth != null) {
            int playerAge = today.get(Calendar.YEAR) - mPlayerBirth.get(Calendar.YEAR);
            // The year difference is reduced by one if this year's birthday has not come yet. For
            // example, born on day 15 of a month and today is day 14 of the same month: the days
            // are compared and one year is subtracted.
            if (today.get(Calendar.MONTH) < mPlayerBirth.get(Calendar.MONTH) || (today.get(Calendar.MONTH) == mPlayerBirth.get(Calendar.MONTH)
                    && today.get(Calendar.DAY_OF_MONTH) < mPlayerBirth.get(Calendar.DAY_OF_MONTH))) {
                playerAge--;
            }

            age = String.valueOf(playerAge);
        }
        // Returns an empty string when no birth date is set.
        return age;
    }

    public String getDescription() {
        return mDescription;
    }

    /**
     * Always stores the score. The overall high score rises only on a strictly greater value, and
     * only then does the method return true.
     */
    public boolean setScore(int val) {
        mScore = val;
        boolean change = false;
        if (val > mOverallHighScore) {
            mOverallHighScore = val;
            change = true;
        }

        return change;
    }

    public int getScore() {
        return mScore;
    }

    public int getHighScore() {
        return mOverallHighScore;
    }

    /**
     * use with care, only to correct manual imported scores
     */
    public void setHighScore(int score) {
        mOverallHighScore = score;
    }

    public long getLastUpdate() {
        return mLastUpdate;
    }

    public void setLastUpdate() {
        mLastUpdate = System.currentTimeMillis();
    }

    public void addTableScores(Collection<TableScore> tablescores) {
        // Neither public constructor assigns mTableScores, so it must already have been set, as by
        // OrmLite, before this is called.
        mTableScores.addAll(tablescores);
    }

    @Override
    public String toString()
    {
        return mPlayerName;
    }

    public void setBirth(Calendar playerbirth) {
        // A null argument falls back to the current time.
        mPlayerBirth = playerbirth != null ? playerbirth : Calendar.getInstance();
    }

    public Calendar getBirth()
    {
        return mPlayerBirth;
    }

    @SuppressLint("SimpleDateFormat")
    public String getBirthdate() {
        // Returned unchanged when no birth date is set.
        String dob = "99/99/9999";
        if (mPlayerBirth != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            sdf.setTimeZone(TimeZone.getDefault());
            dob = sdf.format(mPlayerBirth.getTime());
        }
        return dob;
    }

    public String getLastPlaySelected() {
        return getStringExtra("lastselection");
    }

    public void setLastPlaySelected(String val) {
        putStringExtra("lastselection", val);
    }

    public String getPlayerGroupKey() {
        return getStringExtra("groupkey");
    }

    public void setPlayerGroupKey(String groupKey) {
        putStringExtra("groupkey", groupKey);
    }

    public void clearPlayedPerfect() {
        putStringExtra("playedperfect", String.valueOf(0));
    }

    public int incPlayedPerfect()
    {
        String val = getStringExtra("playedperfect");
        // A missing value counts as 0. A stored value that is not numeric makes Integer.valueOf
        // throw, and that is not caught here.
        int progress= val != null ? Integer.valueOf(val) : 0;
        progress++;
        putStringExtra("playedperfect", String.valueOf(progress));
        return progress;
    }

    public GameInput getLastInputModePlayed() {
        String val = getStringExtra("inputmode");
        return val != null ? GameInput.fromString(val) : GameInput.UNDEFINED;
    }

    public void setLastInputModePlayed(GameInput val) {
        putStringExtra("inputmode", val.toString());
    }
    public GameType getLastGameTypePlayed() {
        String val = getStringExtra("gametype");
        return val != null ? GameType.fromString(val) : GameType.UNDEFINED;
    }

    public void setLastGameTypePlayed(GameType val) {
        putStringExtra("gametype", val.toString());
    }
    public int getLastLevelPlayed() {
        String val = getStringExtra("gamelevel");
        // Level 2 is the default when no level has been stored.
        int level = 2;
        if (val != null) {
            level = Integer.parseInt(getStringExtra("gamelevel"));
        }
        return level;
    }

    public void setLastLevelPlayed(int val) {
        putStringExtra("gamelevel", String.valueOf(val));
    }

    private String getStringExtra(String key) {
        try {
            // If mPlayerDescription cannot be parsed, the exception is logged and null is
            // returned, the same result as for a missing key.
            JSONObject data = new JSONObject(mPlayerDescription);
            if (data.has(key)) {
                return data.getString(key);
            } else {
                return null;
            }
        } catch (Exception ex) {
            Log.e(ex.getMessage());
        }
        return null;
    }

    private void putStringExtra(String key, String value) {
        // Starting from an empty object lets the first put on a null description create a one-key
        // object. If the existing text fails to parse, the catch skips the write, and the
        // description stays as it was.
        JSONObject data = new JSONObject();
        try {
            if (mPlayerDescription != null) {
                data = new JSONObject(mPlayerDescription);
            }
            if (data.has(key)) {
                data.remove(key);
            }
            data.put(key, value);
            mPlayerDescription = data.toString();

        } catch (Exception ex) {
            Log.e(ex.getMessage());
        }
    }

    public DataWrappers.ReportMetaData getPlayerReport() {
        try {
            // Returns null when mDescription is null or Gson fails to parse it.
            if (mDescription != null) {
                Gson gson = new Gson();
                return gson.fromJson(mDescription, DataWrappers.ReportMetaData.class);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Overwrites mDescription, the same text that getPlayerReport parses as report metadata.
     */
    public void setReportKey(String reportKey) {
        mDescription = reportKey;
    }
}
