package co.alrorex.comm.x;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.provider.ContactsContract;
import android.util.Log;

import cn.lorreren.android.sdk.DeviceManager;
import co.alrorex.comm.AppApplication;
import co.alrorex.comm.reconstruction.api.AlrorexApiFactory;
import co.alrorex.comm.reconstruction.api.base.HttpClientHelper;
import co.alrorex.comm.reconstruction.config.EnvManager;
import co.alrorex.x.sdk.WedefendEnvBean;
import co.alrorex.x.sdk.WedefendEnvEnum;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Anti-fraud reporter (WeDefend).
 *
 * Tool URLs are built on the tools server ({@code <tools>/<relPath>}, relPath being "tools/...").
 * Events go to the applogs server as POST {@code <applogs>/applogs/event}, one at a time on a
 * background thread, and the phone book as POST {@code <applogs>/applogs/phonebook} on the
 * caller's thread. Both bodies carry the account (mobile), the WeDefend key and the device id
 * "wdid", which is made once per install and kept in the preferences "wedefend". A report that
 * cannot be sent is only logged.
 *
 * Until EnvManager sets an environment, the Production servers are used.
 */
public class WeDefendReporter {

    private static final String TAG = "WeDefendReporter";
    private static final String PREFS = "wedefend";
    private static final String KEY_DEVICE_ID = "wdid";
    public static final String EVENT_PATH = "applogs/event";
    public static final String PHONE_BOOK_PATH = "applogs/phonebook";

    private static final WeDefendReporter instance = new WeDefendReporter();

    private volatile WedefendEnvBean wedefendEnv = WedefendEnvEnum.Production.getWedefendEnvBean();
    private String deviceId;
    private final ExecutorService reportQueue = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "wedefend-report");
            thread.setDaemon(true);
            return thread;
        }
    });

    private WeDefendReporter() {
    }

    public static WeDefendReporter getInstance() {
        return instance;
    }

    public void setWedefendEnv(WedefendEnvBean wedefendEnv) {
        if (wedefendEnv != null) {
            this.wedefendEnv = wedefendEnv;
        }
    }

    /**
     * "tools/facedetection" gives "<tools server>/tools/facedetection".
     */
    public String getWedefendToolUrl(String relPath) {
        return wedefendEnv.getWedefendToolsServer() + "/" + relPath;
    }

    /**
     * Stable for the install: made once and kept in the preferences.
     */
    public synchronized String getDeviceId() {
        if (deviceId == null) {
            Context context = AppApplication.getAppContext();
            if (context == null) {
                deviceId = UUID.randomUUID().toString();
            } else {
                SharedPreferences preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
                deviceId = preferences.getString(KEY_DEVICE_ID, null);
                if (deviceId == null) {
                    deviceId = UUID.randomUUID().toString();
                    preferences.edit().putString(KEY_DEVICE_ID, deviceId).commit();
                }
            }
        }
        return deviceId;
    }

    /**
     * Sends the event in the background and returns at once; never throws.
     *
     * @param detail
     *            event data, may be null
     */
    public void doWeDefendReport(final String event, final JSONObject detail) {
        try {
            final String url = wedefendEnv.getWedefendApplogsServer() + "/" + EVENT_PATH;
            final JSONObject body = newReportBody();
            body.put("event", event);
            // a copy, as the caller may go on changing its object
            body.put("detail", detail != null ? new JSONObject(detail.toString()) : new JSONObject());
            body.put("device", getDeviceInfo());
            body.put("time", System.currentTimeMillis());
            reportQueue.execute(new Runnable() {
                @Override
                public void run() {
                    post(url, body);
                }
            });
        } catch (Exception e) {
            Log.w(TAG, "report " + event + " not sent", e);
        }
    }

    /**
     * Uploads the phone book (needs READ_CONTACTS). Blocks: call it off the UI thread. False when
     * the book cannot be read or is empty, or when the server does not accept it (no 2xx reply, or
     * a reply whose "ret" is not 0).
     */
    public boolean doSyncPhoneBookReport() {
        try {
            JSONArray contacts = readPhoneBook();
            if (contacts.length() == 0) {
                return false;
            }
            JSONObject body = newReportBody();
            body.put("contacts", contacts);
            body.put("time", System.currentTimeMillis());
            String reply = post(wedefendEnv.getWedefendApplogsServer() + "/" + PHONE_BOOK_PATH, body);
            if (reply == null) {
                return false;
            }
            // Like the tools replies, a "ret" other than 0 is a refusal.
            JSONObject result = reply.trim().startsWith("{") ? new JSONObject(reply) : new JSONObject();
            return result.optInt("ret", 0) == 0;
        } catch (Exception e) {
            Log.w(TAG, "phone book not sent", e);
            return false;
        }
    }

    private JSONArray readPhoneBook() {
        JSONArray contacts = new JSONArray();
        Context context = AppApplication.getAppContext();
        if (context == null) {
            return contacts;
        }
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[] {
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER },
                null, null, null);
        if (cursor == null) {
            return contacts;
        }
        try {
            while (cursor.moveToNext()) {
                JSONObject contact = new JSONObject();
                contact.put("name", cursor.getString(0));
                contact.put("mobile", cursor.getString(1));
                contacts.put(contact);
            }
        } catch (Exception e) {
            Log.w(TAG, "phone book read failed", e);
        } finally {
            cursor.close();
        }
        return contacts;
    }

    private JSONObject newReportBody() throws Exception {
        JSONObject body = new JSONObject();
        body.put("account", getAccount());
        body.put("key", EnvManager.getInstance().getWedefendKey());
        body.put("wdid", getDeviceId());
        body.put("origin", EnvManager.getInstance().getChannel());
        return body;
    }

    private JSONObject getDeviceInfo() throws Exception {
        JSONObject device = new JSONObject();
        device.put("model", Build.MODEL);
        device.put("brand", Build.BRAND);
        device.put("os_version", Build.VERSION.RELEASE);
        device.put("sdk", Build.VERSION.SDK_INT);
        device.put("fm", DeviceManager.getFingerprint());
        device.put("gps", AppApplication.gps);
        return device;
    }

    private String getAccount() {
        Context context = AppApplication.getAppContext();
        if (context == null) {
            return "";
        }
        return context.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("X-User-Mobile", "");
    }

    /**
     * The reply body ("" when there is none) for a 2xx reply, else null.
     */
    private String post(String url, JSONObject body) {
        try {
            HttpPost request = new HttpPost(url);
            Map<String, String> headers = AlrorexApiFactory.getAlrorexHtmlHeaderMap();
            for (String key : headers.keySet()) {
                request.addHeader(key, headers.get(key));
            }
            request.addHeader("Accept", "application/json");
            request.addHeader("Content-Type", "application/json");
            request.setEntity(new StringEntity(body.toString(), "utf-8"));
            HttpClient httpClient = HttpClientHelper.newUrlHttpClient(url);
            HttpResponse response = httpClient.execute(request);
            int state = response.getStatusLine().getStatusCode();
            String reply = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "utf-8");
            return state >= 200 && state < 300 ? reply : null;
        } catch (Exception e) {
            Log.w(TAG, "post to " + url + " failed: " + e);
            return null;
        }
    }
}
