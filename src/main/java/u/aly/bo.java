package u.aly;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * <p/>
 * Sends a request to the server (JSON POST, blocking) and builds the response object.
 */
public class bo {

    private static final String a_1 = bo.class.getName();
    private static final int a_2 = 20 * 1000;

    /**
     * Posts the request body to its URL and builds a T from the JSON object replied with a 2xx
     * code, through T's (JSONObject) constructor. Returns null on any failure.
     */
    public <T extends bq> T a(bm req, Class<T> responseClass) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(req.b()).openConnection();
            connection.setConnectTimeout(a_2);
            connection.setReadTimeout(a_2);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("Accept", "application/json");
            byte[] body = (req.a() != null ? req.a() : new JSONObject()).toString().getBytes("UTF-8");
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            try {
                byte[] chunk = new byte[4096];
                int n;
                while ((n = in.read(chunk)) != -1) {
                    buffer.write(chunk, 0, n);
                }
            } finally {
                in.close();
            }
            JSONObject json = new JSONObject(new String(buffer.toByteArray(), "UTF-8"));
            return responseClass.getConstructor(JSONObject.class).newInstance(json);
        } catch (Exception e) {
            bj.b(a_1, "", e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
