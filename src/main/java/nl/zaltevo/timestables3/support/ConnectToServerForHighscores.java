/*
 * Runs a global high-score download off the main thread and hands the parsed JSON to a callback on
 * the main thread. execute takes the download URL, device id and version name, and setGroupKeys,
 * called before execute, picks which HighscoresLoader overload is used. Success means the loader
 * returned a non-null object, so an OK status and a parseable body.
 */
package nl.zaltevo.timestables3.support;

import android.os.AsyncTask;

import org.json.simple.JSONObject;

public class ConnectToServerForHighscores extends AsyncTask<String, JSONObject, Boolean> {

    public interface Callback {
        void success(JSONObject jsonObjResult);
        void failed();
    }

    private Callback mCallback;
    private JSONObject jsonResult = null;

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    private String[] mGroupKeys;

    public void setGroupKeys(String[] groupKeys) {
        mGroupKeys = groupKeys;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // With no keys set, the single-group overload is used with an empty group key. Otherwise
        // all keys are sent as an array.
        if (mGroupKeys == null) {
            jsonResult = HighscoresLoader.loadGlobalScores(params[0], params[1], params[2], "");
        } else {
            jsonResult = HighscoresLoader.loadGlobalScores(params[0], params[1], params[2], mGroupKeys);
        }
        return jsonResult != null;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Without a callback the result is dropped.
        if (mCallback != null) {
            if (result) {
                mCallback.success(jsonResult);
            } else {
                mCallback.failed();
            }
        }
    }
}
