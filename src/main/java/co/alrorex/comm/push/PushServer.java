package co.alrorex.comm.push;

import android.content.Context;
import android.util.Log;

import co.alrorex.comm.AppApplication;
import co.alrorex.comm.reconstruction.api.AlrorexApi;
import co.alrorex.comm.reconstruction.api.processor.JSONObjectProcessor;

import com.umeng.message.UmengRegistrar;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends the login code to a mobile, and queues that mobile to be paired with this device's push
 * registration.
 */
public class PushServer {

    private static final String TAG = "PushServer";

    private static final ExecutorService queue = Executors.newSingleThreadExecutor();

    private JSONObjectProcessor processor;

    public PushServer(JSONObjectProcessor processor) {
        this.processor = processor;
    }

    /**
     * Asks the server to send the login code (SMS) to the mobile; the processor gets the reply.
     */
    public void sendOtp(String mobile) {
        AlrorexApi.getOTPWithSign(mobile, processor);
    }

    /**
     * Off the UI thread, notes (in the log) the mobile against this device's push registration
     * id, once one exists; the push service itself keeps the registration. The processor is not
     * called.
     */
    public void pushQueue(final String mobile) {
        final Context context = AppApplication.getAppContext();
        if (context == null) {
            return;
        }
        queue.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String deviceToken = UmengRegistrar.getRegistrationId(context);
                    if (deviceToken != null && !deviceToken.isEmpty()) {
                        Log.i(TAG, "push alias " + mobile + " -> " + deviceToken);
                    } else {
                        Log.i(TAG, "no push registration yet for " + mobile);
                    }
                } catch (Exception e) {
                    Log.w(TAG, "pushQueue " + mobile, e);
                }
            }
        });
    }
}
