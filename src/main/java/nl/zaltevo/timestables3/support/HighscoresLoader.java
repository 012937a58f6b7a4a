/*
 * Static HTTP helpers for high scores: two downloads, taking one group key or an array of keys,
 * one upload signed with a hash, and JSON parsing. Every request is a GET with 3-second timeouts
 * that sends its values as form fields. An HttpRequestException becomes null or a failed response.
 * Downloads are parsed with json-simple, and the upload reply is mapped with Gson onto
 * DataWrappers.ServerResponse.
 */
package nl.zaltevo.timestables3.support;

import android.annotation.SuppressLint;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import nl.zaltevo.timestables3.misc.Log;
import nl.zaltevo.timestables3.misc.Misc;
import nl.zaltevo.timestables3.model.DataWrappers;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class HighscoresLoader {
    private static final String secretKey = "SECRET_KEY_PLACEHOLDER";
    private static final String CONTENT_TYPE_JSON = "application/json";
    private static final int TIMEOUT = 3000;

    // used for download both Group and Indivudal Scores
    public static JSONObject loadGlobalScores(final String serverDownloadUrl, final String deviceId,
                                              final String versionName, String group) {
        try {
            HttpRequest request = HttpRequest.get(serverDownloadUrl);
            request.connectTimeout(TIMEOUT).readTimeout(TIMEOUT);
            request.contentType(CONTENT_TYPE_JSON);
            request.form("uappinstanceid", deviceId);
            request.form("clientversion", versionName);
            request.form("groupkey", group);
            if (request.ok()) {

                String rawJsonStringStream = request.body();
                return parseToJsonObject(rawJsonStringStream);
            }
        } catch (HttpRequest.HttpRequestException hre) {
            hre.printStackTrace();
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static JSONObject loadGlobalScores(final String serverDownloadUrl, final String deviceId,
                                              final String versionName, String[] groupKeys) {

        try {
            HttpRequest request = HttpRequest.get(serverDownloadUrl);
            request.connectTimeout(TIMEOUT).readTimeout(TIMEOUT);
            request.contentType(CONTENT_TYPE_JSON);

            JSONArray list = new JSONArray();
            // A null or empty key array still sends the field, as an empty JSON array.
            if (groupKeys != null && groupKeys.length > 0) {
                for (int i = 0; i < groupKeys.length; i++) {
                    list.add(groupKeys[i]);
                }
            }

            request.form("clientversion", versionName);
            request.form("uappinstanceid", deviceId);

            // The JSONArray is passed as the form value, so it is sent as its text form.
            request.form("groupkeys", list);
            Log.d(serverDownloadUrl);
            if (request.ok()) {

                String rawJsonStringStream = request.body();
                return parseToJsonObject(rawJsonStringStream);
            }
        } catch (HttpRequest.HttpRequestException hre) {
            hre.printStackTrace();
        }
        return null;
    }

    @SuppressLint("DefaultLocale")
    public static DataWrappers.ServerResponse uploadGlobalScores(final String serverUploadUrl, final String playerId,
                                                                 final String playerName, final String playerAge,
                                                                 final String score, final String groupKey, final String versionName, final String langCode) {

        // If the status is not OK, this default-constructed response is returned unchanged.
        DataWrappers.ServerResponse response = new DataWrappers.ServerResponse();

        try {
            HttpRequest request = HttpRequest.get(serverUploadUrl);
            request.connectTimeout(TIMEOUT).readTimeout(TIMEOUT);
            request.contentType(CONTENT_TYPE_JSON);
            request.form("player_id", playerId);
            request.form("clientversion", versionName);
            request.form("lang", langCode);
            request.form("player_name", playerName);
            request.form("player_age", playerAge);
            request.form("player_score", score);

            // A non-empty group key is lower-cased with Locale.US, so "ClassB" becomes "classb". A
            // null or empty key is sent under x_and instead.
            if (groupKey != null && groupKey.length() > 0) {
                request.form("groupkey", groupKey.toLowerCase(Locale.US));
            } else {
                request.form("x_and", groupKey);
            }

            String hash;

            try {
                // Hashes key, id, name, age and score joined with no separators; the group key,
                // version and language are not covered by the hash.
                hash = Misc.CalcHash(secretKey + playerId + playerName + playerAge + score);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                response.success = false;
                response.info = e.getMessage();
                return response;
            }

            request.form("hash", hash);


            if (request.ok()) {

                String rawJsonStringStream = request.body();
                response = parseServeResponse(rawJsonStringStream);

            }

        } catch (HttpRequest.HttpRequestException hre) {
            response.success = false;
            response.info = hre.getMessage();

            return response;
        }

        return response;
    }


    /**
     * Returns the array stored under jsonhighscorelist in the parsed object.
     */
    public static JSONArray get(final String jsonraw) {

        JSONObject jsonObject = parseToJsonObject(jsonraw);
        return (JSONArray) jsonObject.get("jsonhighscorelist");

    }

    /**
     * Any parse exception, or a top-level value that is not an object and fails the cast, gives
     * null.
     */
    private static JSONObject parseToJsonObject(final String jsonraw) {

        JSONParser parser = new JSONParser();
        JSONObject jsonObject = null;
        try {
            jsonObject = (JSONObject) parser.parse(jsonraw);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Malformed JSON becomes a failed response whose info holds the parser's message.
     */
    private static DataWrappers.ServerResponse parseServeResponse(final String jsonRaw) {

        Gson gson = new Gson();
        DataWrappers.ServerResponse response;

        try {
            response = gson.fromJson(jsonRaw, DataWrappers.ServerResponse.class);
        } catch (JsonSyntaxException e) {
            response = new DataWrappers.ServerResponse();
            response.success = false;
            response.info = e.getMessage();
        }

        return response;
    }

}
