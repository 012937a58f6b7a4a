/*
 * Fetches a page with a GET request using 5-second timeouts, keeps the body only when the status
 * is OK, and passes the body and the success flag to handleResult on the main thread. Only
 * HttpRequestException is caught, and on failure the body stays null.
 */
package nl.zaltevo.timestables3.support;

import android.os.AsyncTask;

import com.github.kevinsawicki.http.HttpRequest;

import nl.zaltevo.timestables3.misc.Log;

public class ConnectToServerForWebReport extends AsyncTask<String, String, Boolean> {
    private String bodyResult;
    private static final String CONTENT_TYPE_HTML = "text/html";
    private static final int TIMEOUT = 5000;

    @Override
    protected Boolean doInBackground(String... args) {


        try {
            HttpRequest request = HttpRequest.get(args[0]);
            request.connectTimeout(TIMEOUT).readTimeout(TIMEOUT);
            request.contentType(CONTENT_TYPE_HTML);
            if( request.ok()) {
                bodyResult = request.body();
                // The status code is logged on both paths.
                Log.d("requestcode:" + request.code());

                return true;
            }
            Log.d("requestcode:"+ request.code());

        } catch (HttpRequest.HttpRequestException hre) {
            hre.printStackTrace();
        }
        return false;
    }

    // template method
    public void handleResult(String body, boolean success) {
    }

    @Override
    protected void onPostExecute(Boolean success) {
        handleResult(bodyResult, success);
    }
}
