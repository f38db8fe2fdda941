/*
 * Sets SUCCESS when "status" or "success" equals "ok" in any letter case, otherwise FAIL.
 */
package u.aly;

import org.json.JSONObject;

/**
 * <p/>
 * Response instance from server.
 */
public class bn extends bq {

    public static enum a {
        SUCCESS,
        FAIL,
    }

    public a a_9;

    public bn(JSONObject json) {
        super(json);

        // optString returns "" for a missing key, so a reply with neither field gives FAIL.
        if ("ok".equalsIgnoreCase(json.optString("status"))
                || "ok".equalsIgnoreCase(json.optString("success"))) {
            a_9 = a.SUCCESS;
        }
        else {
            a_9 = a.FAIL;
        }
    }
}
