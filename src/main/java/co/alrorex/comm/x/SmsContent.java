package co.alrorex.comm.x;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

/**
 * Watches the SMS store (content://sms, needs READ_SMS) and tells the observer about every
 * change, so a screen can tell whether a text arrived while it waited for a code. With a null
 * handler the observer is called on the thread that delivers the change.
 */
public class SmsContent extends ContentObserver {

    public static final Uri SMS_URI = Uri.parse("content://sms/");

    private ContentResolver resolver;
    private SMSBodyObserver observer;

    public SmsContent(Handler handler) {
        super(handler);
    }

    /**
     * A second call replaces the observer; the registration stays single.
     */
    public void register(Activity activity, SMSBodyObserver observer) {
        this.observer = observer;
        if (resolver == null) {
            resolver = activity.getContentResolver();
            try {
                resolver.registerContentObserver(SMS_URI, true, this);
            } catch (Exception e) {
                // no SMS provider or no permission: nothing is watched
                e.printStackTrace();
                resolver = null;
            }
        }
    }

    public void unregister() {
        if (resolver != null) {
            resolver.unregisterContentObserver(this);
            resolver = null;
        }
        observer = null;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        SMSBodyObserver current = observer;
        if (current != null) {
            current.onSMSChange();
        }
    }
}
