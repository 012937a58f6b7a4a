/*
 * Uploads one score in the background through HighscoresLoader.uploadGlobalScores, passing its
 * eight string params in that method's order: URL, player id, name, age, score, group key, version
 * and language. The callback always receives a ServerResponse, which is the server's own on
 * success and a generic failure otherwise.
 */
package nl.zaltevo.timestables3.support;

import android.os.AsyncTask;

import nl.zaltevo.timestables3.model.DataWrappers;

import org.json.simple.JSONObject;

public class ConnectToServerForUploadScore extends AsyncTask<String, JSONObject, Boolean> {

    public interface Callback {
        void finished(DataWrappers.ServerResponse response);
    }

    private Callback mCallback;
    private DataWrappers.ServerResponse mResponse = null;

    @Override
    protected Boolean doInBackground(String... params) {

        DataWrappers.ServerResponse response = HighscoresLoader.uploadGlobalScores(params[0], params[1], params[2],
                params[3], params[4], params[5], params[6], params[7]);

        // A null response counts as a failure.
        if (response == null) {
            return false;
        } else {
            mResponse = response;
            return mResponse.success;
        }
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (mCallback != null) {
            if (result) {
                mCallback.finished(mResponse);
            } else {
                // Every failure, including a server reply with success false, is replaced by this
                // generic response, so the server's info text never reaches the callback.
                DataWrappers.ServerResponse failed = new DataWrappers.ServerResponse();
                failed.success = false;
                failed.info = "Unknown Error in contacting server";
                mCallback.finished(failed);
            }
        }
    }
}
