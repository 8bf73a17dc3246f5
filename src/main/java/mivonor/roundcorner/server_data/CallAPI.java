/*
 * Performs a blocking HTTP GET and reports the outcome through a three-way callback: cancelled
 * before connecting, success for 2xx, failure otherwise. The URL is either the given one or
 * serverUrl, with params appended after a question mark. The whole response body is read as UTF-8
 * text before the connection is closed and the callback runs.
 */
package mivonor.roundcorner.server_data;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP calls to the more-apps server; callers run them on a worker thread.
 */
public class CallAPI {

    /**
     * The more-apps server, on this machine unless the "moreapps.url" system property points
     * elsewhere.
     */
    public static String serverUrl = System.getProperty("moreapps.url", "http://localhost:8089/apps");

    /**
     * GETs url (the server's address when empty) with params as its query. A 2xx answer goes to
     * onSuccess, any other answer or a failed connection to onFailure.
     */
    public static void callGet(String url, String params, boolean isCancelled, ResultCallBack resultCallBack) {
        // The flag is checked only here; once the request has started it cannot be cancelled.
        if (isCancelled) {
            resultCallBack.onCancelled();
            return;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(
                    (TextUtils.isEmpty(url) ? serverUrl : url) + "?" + params).openConnection();
            int responseCode = connection.getResponseCode();
            // Error answers carry their body on the error stream, which can be null; the loop then
            // leaves the body empty.
            InputStream in = responseCode < 300 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) > 0; )
                body.write(buffer, 0, n);
            connection.disconnect();
            if (responseCode >= 200 && responseCode < 300)
                resultCallBack.onSuccess(responseCode, body.toString("UTF-8"));
            else
                resultCallBack.onFailure(responseCode, body.toString("UTF-8"));
        } catch (Exception e) {
            // -1 marks a request that never produced a status, such as an unreachable host; a null
            // exception message arrives as the text "null".
            resultCallBack.onFailure(-1, String.valueOf(e.getMessage()));
        }
    }

    public interface ResultCallBack {
        void onSuccess(int responseCode, String response);

        void onFailure(int responseCode, String description);

        void onCancelled();
    }
}
