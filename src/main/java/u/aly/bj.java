package u.aly;

import android.util.Log;

/**
 * <p/>
 * Log helper.
 */
public class bj {

    public static void b(String tag, String msg, Exception e) {
        Log.e(tag, msg, e);
    }
}
