package standin;

import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Umeng's update and online-parameter servers (not available here), asked by the
 * Umeng stand-ins in stubs/java (UmengUpdateAgent.update, MobclickAgent.updateOnlineConfig) at the
 * address of the app's setting (SharedPreferences "ENV", key umengServer, written by Host.writeEnv).
 * A run or a test sets what they answer: the latest version code on offer (0: none) and the online
 * parameters.
 * <ul>
 * <li>GET umeng/update: {"version_code": the latest version code on offer}.</li>
 * <li>GET umeng/online_config: the online parameters, {key: value}.</li>
 * </ul>
 */
public class UmengServers {

	public static final String PREFIX = "/umeng";

	private int latestVersionCode;
	private final Map<String, String> onlineParams = new LinkedHashMap<String, String>();

	public void register(StandinServer server) {
		server.register(PREFIX + "/", StandinServer.handler(this::serve));
	}

	public synchronized void offerVersion(int versionCode) {
		latestVersionCode = versionCode;
	}

	/** Sets an online parameter; a null value removes it. */
	public synchronized void onlineParam(String key, String value) {
		if (value == null) {
			onlineParams.remove(key);
		} else {
			onlineParams.put(key, value);
		}
	}

	private synchronized void serve(StandinServer.Req r) throws Exception {
		if (r.path.equals(PREFIX + "/update")) {
			JSONObject offer = new JSONObject(true);
			offer.put("version_code", latestVersionCode);
			r.json(200, offer);
		} else if (r.path.equals(PREFIX + "/online_config")) {
			r.json(200, onlineParams);
		}
	}
}
