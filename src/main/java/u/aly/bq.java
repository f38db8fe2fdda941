package u.aly;

import org.json.JSONObject;

/**
 * <p/>
 * Base of the responses from server: keeps the JSON it was built from.
 */
public class bq {

    protected JSONObject b;

    public bq(JSONObject json) {
        this.b = json;
    }
}
