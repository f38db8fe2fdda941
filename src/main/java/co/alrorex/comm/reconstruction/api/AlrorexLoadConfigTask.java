/*
 * Downloads each configuration item named by ConfigItemDefine, one GET per item with the app's
 * common headers, and stores every 200 reply in the local database through DataManager. Each URL
 * carries the version DataManager already holds for that item. One database handle serves the
 * whole run and is closed at the end. A failing request is logged and skipped without stopping the
 * other items.
 */
package co.alrorex.comm.reconstruction.api;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import co.alrorex.comm.AppApplication;
import co.alrorex.comm.reconstruction.api.base.HttpClientHelper;
import co.alrorex.comm.reconstruction.config.ConfigItemDefine;
import co.alrorex.comm.reconstruction.config.DataManager;
import co.alrorex.comm.reconstruction.config.EnvManager;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.util.EntityUtils;

public class AlrorexLoadConfigTask implements Runnable {
    /**
     * Rebuilt at the start of every run, so the server EnvManager holds at that time is used.
     * Example: item "a" with version "3" formats to server + "/api/v2/config_datas?items=a_v3".
     */
    public static String URI = EnvManager.getInstance().getRock2Server() + "/%s?items=%s_v%s";

    @Override
    public void run() {
        URI = EnvManager.getInstance().getRock2Server() + "/%s?items=%s_v%s";
        SQLiteDatabase db = AppApplication.getApplication().openOrCreateDatabase(DataManager.DB_NAME, Context.MODE_PRIVATE,
                null);
        // The finally closes the database even when reading an item's version or building its
        // request throws and ends the loop early.
        try {
            for (String item : ConfigItemDefine.getItems()) {
                String originalVersion = DataManager.getInstance().getOriginalVersion(item);
                String url = String.format(URI, "api/v2/config_datas", item, originalVersion);
                HttpRequestBase request = AlrorexApiFactory.createHttpGetRequest(String.format(URI, "api/v2/config_datas",
                        item, originalVersion));
                // A new client is built for each item's URL.
                HttpClient httpClient = HttpClientHelper.newUrlHttpClient(url);
                try {
                    HttpResponse response = httpClient.execute(request);
                    // Any other status leaves the stored value for that item unchanged.
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        // 返回内容为空时保存空的JSON
                        String body = response.getEntity() == null ? null : EntityUtils.toString(response.getEntity());
                        if (body == null || body.trim().isEmpty()) {
                            body = "{}";
                        }
                        DataManager.getInstance().save(db, item, body);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } finally {
            db.close();
        }

    }

}
