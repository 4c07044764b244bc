package helpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking GETs against the apps server at AppConfig.serverUrl; callers run it on their own thread.
 */
public final class HttpClient {

    public interface ResponseCallback {
        void onResponse(int statusCode, String body);
    }

    /**
     * Calls back with the status code and body; when the server can't be reached it does not call
     * back at all.
     */
    public static void get(String path, ResponseCallback callback) {
        int statusCode;
        String body;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(AppConfig.serverUrl + path).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try {
                statusCode = connection.getResponseCode();
                InputStream in = statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
                body = in == null ? "" : read(in);
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return;
        }
        callback.onResponse(statusCode, body);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
