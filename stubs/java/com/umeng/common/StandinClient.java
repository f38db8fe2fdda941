// Not part of the Umeng SDK: the Umeng stand-ins' way to their servers' stand-in. Its address is a setting, as the
// app's own servers are: SharedPreferences "ENV", key "umengServer" (unset: no server, nothing is asked).
package com.umeng.common;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public final class StandinClient {

	private StandinClient() {
	}

	/** The server's address, or null when the setting is unset. */
	public static String server(Context context) {
		return context.getSharedPreferences("ENV", Context.MODE_PRIVATE).getString("umengServer", null);
	}

	/** GETs server + path and reads the reply as a JSON object; null when it can't be had. */
	public static JSONObject get(String server, String path) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(server + path).openConnection();
			try (InputStream in = connection.getInputStream()) {
				return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			Log.w("Umeng", "GET " + server + path + " failed: " + e);
			return null;
		}
	}
}
