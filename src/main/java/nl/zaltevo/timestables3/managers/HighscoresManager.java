/*
 * Keeps one shared set of highscore data: the local players' scores read from the database, and
 * the global and group lists downloaded from a server. setup fills the shared instance with the
 * device id, version, language, group keys, upload setting and server URLs taken from resources,
 * and builds the local list. It must run before any download or upload, because those read these
 * fields. startHighscoresAsync fetches the server JSON in a task and, on success, splits out the
 * group lists before telling the Callback. Uploads send one player's score and report the day's
 * rank back.
 */
package nl.zaltevo.timestables3.managers;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import nl.zaltevo.timestables.R;
import nl.zaltevo.timestables3.misc.Comparators;
import nl.zaltevo.timestables3.misc.Misc;
import nl.zaltevo.timestables3.model.DataWrappers;
import nl.zaltevo.timestables3.model.Highscore;
import nl.zaltevo.timestables3.model.PlayerTimesTables;
import nl.zaltevo.timestables3.persistant.DatabaseManager;
import nl.zaltevo.timestables3.support.ConnectToServerForHighscores;
import nl.zaltevo.timestables3.support.ConnectToServerForUploadScore;
import nl.zaltevo.timestables3.support.HighscoresLoader;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class HighscoresManager {
	/**
	 * Used in place of a null groupKeys argument, so mGroupKeys always holds an array with at
	 * least one key.
	 */
	private static final String[] EMPTY_GROUPKEY = {""};

	/**
	 * Created eagerly once; setup writes into this shared instance, so every caller of getInstance
	 * sees the same fields.
	 */
	private static final HighscoresManager INSTANCE = new HighscoresManager();
	public static HighscoresManager getInstance() {
		return INSTANCE;
	}

	public String[] mGroupKeys;
	private DataWrappers.ServerResponse mServerResponse;
	private String mClientLanguageCode;
	private String mClientVersion;
	private String mDeviceId;
	private boolean isUpload;
	private String mServerDownloadPathUrl;
	private String mServerUploadPathUrl;
	/**
	 * Receives download and upload results; each call to setup replaces it.
	 */
	private Callback mCallback;
	private JSONArray mHighscoresFromLocalSB;
	/**
	 * Whole server reply; null until a download succeeds, and read by getByKey, getByKeyString and
	 * checkIfGroupHighscores.
	 */
	private JSONObject mHighscoresFromServerInRawJson;
	public boolean isAvailableHighscoresGlobal = false;
	public boolean isAvailableHighscoresLocal = false;
	public boolean isAvailableHighscoresGroup = false;
	/**
	 * The three group arrays are parallel: index i of names, urls and raw objects comes from the
	 * same entry of the group list, and they are only complete while isAvailableHighscoresGroup is
	 * true.
	 */
	public String[] mGroupNames;
	public String[] mGroupUrls;
	public JSONObject[] mGroupRawJsons;

	public interface Callback {
        public void onDownloadReady(boolean success);
		public void onUploadReady(int rank);
	}

	
	public JSONArray getHigscoresLocal() {
		return mHighscoresFromLocalSB;
	}

	
	/**
	 * Static so it can run before any instance method; the global flag is reset so it stays false
	 * until a new download succeeds, and the upload setting defaults to true when it was never
	 * stored.
	 */
	public static void setup(Context context, Callback callback, String[] groupKeys) {
        INSTANCE.isAvailableHighscoresGlobal = false;
		INSTANCE.mDeviceId = Misc.getDeviceId(context);
        INSTANCE.mCallback = callback;
		INSTANCE.mClientVersion = Misc.getAppVersionName(context);
		INSTANCE.mClientLanguageCode = context.getResources().getString(R.string.sent_language);
		INSTANCE.mGroupKeys = (groupKeys == null)? HighscoresManager.EMPTY_GROUPKEY : groupKeys;  // NooitNul
		INSTANCE.isUpload = context.getSharedPreferences("TimesTablesSettings", Context.MODE_PRIVATE).getBoolean("upload_enable", true);

		String serverUrl = context.getResources().getString(R.string.serverurl);
		String downloadPathUrl = context.getResources().getString(R.string.serverdownloadpath);
		String uploadPathUrl = context.getResources().getString(R.string.serveruploadpath);
		// Server URL and path are joined as plain text, so any separating slash must be in one of
		// the two resource strings.
		INSTANCE.mServerDownloadPathUrl = serverUrl + downloadPathUrl;
		INSTANCE.mServerUploadPathUrl = serverUrl + uploadPathUrl;

		INSTANCE.mHighscoresFromLocalSB = loadLocalHighscores(context);
		// A null or empty local list leaves the local flag as it was.
		if (INSTANCE.mHighscoresFromLocalSB != null && !INSTANCE.mHighscoresFromLocalSB.isEmpty())
			INSTANCE.isAvailableHighscoresLocal = true;
	}

	/**
	 * Fetches the global scores on the calling thread in test mode; a null reply leaves both the
	 * flag and the stored JSON unchanged.
	 */
	private static void loadDirect() {
		String testMode = "test";
		JSONObject highscoresFromServerInRawJson = HighscoresLoader.loadGlobalScores(INSTANCE.mServerDownloadPathUrl, INSTANCE.mDeviceId, INSTANCE.mClientVersion, testMode);
		if (highscoresFromServerInRawJson != null) {
			INSTANCE.isAvailableHighscoresGlobal = true;
			INSTANCE.mHighscoresFromServerInRawJson = highscoresFromServerInRawJson;
		}
	}

	
	/**
	 * The task calls back into this instance: success stores the reply and rebuilds the group data
	 * before notifying, while failure only clears the global flag, so the previous JSON stays in
	 * place.
	 */
	public void startHighscoresAsync(Context context) {
		ConnectToServerForHighscores asyncConnectDownloadScores = new ConnectToServerForHighscores();
		asyncConnectDownloadScores.setCallback(new ConnectToServerForHighscores.Callback() {

            @Override
            public void success(JSONObject jsonResult) {
                // Always set the highscores
                isAvailableHighscoresGlobal = true;
                mHighscoresFromServerInRawJson = jsonResult;
                // Group parsing reads mHighscoresFromServerInRawJson, so it has to run after the
                // new reply is stored.
                checkIfGroupHighscores();
                // Optionally notify the other party
                if ( mCallback != null) mCallback.onDownloadReady(true);
            }

            @Override
            public void failed() {
                isAvailableHighscoresGlobal = false;
                if (mCallback != null) mCallback.onDownloadReady(false);
            }
        });

		// With upload switched off, the device id is passed on as null.
		String deviceId = (isUpload) ? mDeviceId : null;
		asyncConnectDownloadScores.setGroupKeys(mGroupKeys);
		asyncConnectDownloadScores.execute(mServerDownloadPathUrl, deviceId, mClientVersion);
	}
	

	
	public void doUploadHighscores (PlayerTimesTables player) {
		// Cleared first, so getServerResponse returns null until this upload's task finishes.
		mServerResponse = null;
		ConnectToServerForUploadScore asyncConnectUploadScores = new ConnectToServerForUploadScore();
		asyncConnectUploadScores.setCallback(new ConnectToServerForUploadScore.Callback() {

			@Override
			public void finished(DataWrappers.ServerResponse response) {
				// Kept even when null or unsuccessful so callers can inspect it; the Callback only
				// hears about successful uploads.
				mServerResponse = response;
				if (response != null && response.success) {
					if (mCallback != null)
						mCallback.onUploadReady(response.todays_rank);
				}
			}
		});
		// The player key is the device id and the player id joined as text; this sends the current
		// score, while doUploadHighscoresNOW sends the best score.
		asyncConnectUploadScores.execute(	mServerUploadPathUrl,
											mDeviceId + player.getId(),
											player.getPlayerName(),
											player.getPlayerAge(),
											String.valueOf(player.getScore()),
											player.getPlayerGroupKey(),
											mClientVersion,
											mClientLanguageCode );

    }
	
	public DataWrappers.ServerResponse getServerResponse() {
		return mServerResponse;
	}
	
	
	/**
	 * Calls the loader directly instead of through a task, so the rank comes back to the caller;
	 * -1 means the upload did not succeed.
	 */
	public int doUploadHighscoresNOW(PlayerTimesTables player) {
		DataWrappers.ServerResponse response = HighscoresLoader.uploadGlobalScores(INSTANCE.mServerUploadPathUrl,
				mDeviceId + player.getId(),
				player.getPlayerName(),
				player.getPlayerAge(),
				String.valueOf(player.getHighScore()),
				player.getPlayerGroupKey(),
				mClientVersion,
				mClientLanguageCode);
		if (response.success)
			return response.todays_rank;
		return -1;
	}

	
	@SuppressWarnings("unused")
	public JSONArray getByKeyString( String theKey ) {
		return (JSONArray) this.mHighscoresFromServerInRawJson.get(theKey);
	}

	@SuppressWarnings("unused")
	public JSONArray getByKey( int reference ) {
		// Non-negative references choose a server list: 1 gives the one-day list, 31 gives the
		// 31-day list, and any other value, such as 0 or 7, gives the default list.
		String tKey = "jsonhighscorelist"; // Default
		if (reference == 1) tKey = "highscorelist1day";
		if (reference == 31) tKey = "highscorelist31day";
		JSONArray scoresarray = null;
		// Negative references select a group list
		if (reference < 0) {
			// Negative references map to group slots: -1 gives index 0 and -3 gives index 2. An
			// index past the end, or a last download without group lists, returns null.
			int index = (-reference) - 1;
			if (isAvailableHighscoresGroup && index < this.mGroupRawJsons.length)
				scoresarray = (JSONArray) this.mGroupRawJsons[index].get("scores");
		} else {
			scoresarray = (JSONArray) this.mHighscoresFromServerInRawJson.get(tKey);
		}
		return scoresarray;
	}

	private static JSONArray loadLocalHighscores(Context context) {
		// Each stored player becomes one entry; with no players the result is an empty array, not
		// null.
		List<PlayerTimesTables> list = DatabaseManager.getInstance().getAllPlayers(false);
		List<Highscore> highscoresFromLocal = new ArrayList<Highscore>();
		if (list != null && list.size() > 0) {
			for (PlayerTimesTables player : list) {
				Highscore hs = new Highscore(player, false);  // Local
				highscoresFromLocal.add(hs);
			}
		}
		// The array keeps the order set by ScoreComparator.
		Collections.sort(highscoresFromLocal, new Comparators.ScoreComparator());
		return HighscoresManager.convertToJSONArray(highscoresFromLocal);
	}

	@SuppressWarnings("unchecked")	
	private static JSONArray convertToJSONArray(List<Highscore> list) {
		if (list == null) return null;
		JSONArray jarray = new JSONArray();
		for (Highscore hs : list ) {
			JSONObject jobject = new JSONObject();
			jobject.put("player_score", hs.getScore());	
			jobject.put("player_age", hs.getAgeInt());	
			jobject.put("player_name", hs.player_name);	
			jobject.put("player_id", hs.player_id);	
			jarray.add(jobject);
		}
		return jarray;
	}
	
	
	/**
	 * Rebuilds the group arrays from the highscorelistgroups entry of the last reply and returns
	 * whether that worked.
	 */
	private boolean checkIfGroupHighscores() {
		try {
			// Cleared first, so a reply without groups, a null group list or any exception while
			// reading leaves the group data reported as unavailable.
			isAvailableHighscoresGroup = false;
			if (this.mHighscoresFromServerInRawJson.containsKey("highscorelistgroups")) {
				JSONArray jsonArray = (JSONArray) this.mHighscoresFromServerInRawJson.get("highscorelistgroups");
				if (jsonArray == null)
					return false;
				mGroupNames = new String[jsonArray.size()];
				mGroupUrls = new String[jsonArray.size()];
				mGroupRawJsons = new JSONObject[jsonArray.size()];
				// Each entry is cast to an object; any other type throws, and the catch below then
				// returns false with the arrays partly filled.
				Iterator<JSONObject> iterator = jsonArray.iterator();
				int i=0;
				while (iterator.hasNext()) {
					JSONObject jobject = iterator.next();
					mGroupNames[i] = (String) jobject.get("name");
					mGroupUrls[i] = (String) jobject.get("url");
					mGroupRawJsons[i] = jobject;
					i++;
				}
				isAvailableHighscoresGroup = true;
				return true;
			} 		
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		return false;
	}
}
