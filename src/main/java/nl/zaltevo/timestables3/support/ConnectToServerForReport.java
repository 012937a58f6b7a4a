/*
 * Sends a report as a PUT request with the form fields content and hash, where hash is
 * Misc.CalcHash of secretKey followed by the content. params[0] is the URL and params[1] is the
 * content. Success needs an OK status and a body longer than 10 characters. Null params, a null
 * URL or any exception give false, and the outcome and body go to handleResult, which subclasses
 * override.
 */
package nl.zaltevo.timestables3.support;

import android.os.AsyncTask;

import com.github.kevinsawicki.http.HttpRequest;

import java.security.NoSuchAlgorithmException;

import nl.zaltevo.timestables3.misc.Misc;

import org.json.simple.JSONObject;

public class ConnectToServerForReport extends AsyncTask<String, JSONObject, Boolean> {

    private static final String secretKey = "SECRET_KEY_PLACEHOLDER";
    private static final String CONTENT_TYPE_JSON = "application/json";
    private String mResponse = null;
    private static final int TIMEOUT = 5000;

    @Override
    protected Boolean doInBackground(String... params) {

        if (params != null) {

            try {
                if (params[0] != null) {
                String hash;

            // With secretKey prepended, the hash covers both the key and the content. The hash
            // field is left out when CalcHash returns null.
            hash = Misc.CalcHash(secretKey + params[1]);
            HttpRequest httpRequest = HttpRequest.put(params[0]);
            httpRequest.connectTimeout(TIMEOUT).readTimeout(TIMEOUT);
            httpRequest.contentType(CONTENT_TYPE_JSON);
            httpRequest.form("content", params[1]);
            if (hash != null) {
                httpRequest.form("hash", hash);
            }
            if (httpRequest.ok()) {
                mResponse = httpRequest.body();
                // For example, an OK reply whose body is 8 characters long counts as a failure,
                // but mResponse still holds it.
                return mResponse != null && mResponse.length() > 10;
            }
                }

            } catch (NoSuchAlgorithmException nsae) {
                nsae.printStackTrace();
            }catch (Exception e) {
                // any other failure is reported as unsuccessful
            }
        }

        return false;
    }

    // template method
    public void handleResult(boolean sucess, String body) {
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Runs on the main thread. The body is null when no OK reply arrived.
        handleResult(result, mResponse);
    }
}
