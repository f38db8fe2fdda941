package u.aly;

import org.json.JSONObject;

/**
 * <p/>
 * Request to the server: a JSON body posted to a URL.
 */
public class bm {

    private String c;
    private JSONObject d;

    public bm(String url, JSONObject body) {
        this.c = url;
        this.d = body;
    }

    /** Request body. */
    public JSONObject a() {
        return d;
    }

    /** Target URL. */
    public String b() {
        return c;
    }
}
