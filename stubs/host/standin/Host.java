package standin;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the stand-in servers (lending back-end, WeDefend applogs and tools, Umeng update and online
 * parameters; see LendingBackend, WeDefendServers, UmengServers) once per JVM on loopback, points
 * the app at them through its own setting, and gives tests and the start command the server-side
 * hooks: the SMS outbox, the decisions the app cannot make (approve, reject, push back, settle
 * repayments, sign a payment channel) and what Umeng's servers offer.
 *
 * <p>The setting is the one EnvManager.initEnv reads: SharedPreferences "ENV", keys rock2Server
 * (no trailing slash: AlrorexApi appends "/" + path), wedefendApplogsServer and
 * wedefendToolsServer (with a trailing slash; the server also accepts a doubled slash). Write it
 * before WelcomeActivity starts (loadEnv applies it only when the manifest meta-data ENV and
 * UMENG_CHANNEL are present). Other stand-ins register their own contexts with
 * {@code Host.server().register(prefix, handler)}.
 */
public final class Host {

	private static StandinServer server;
	private static LendingState state;
	private static LendingBackend backend;
	private static UmengServers umeng;

	private Host() {
	}

	/** Starts the servers on first call; later calls return at once. */
	public static synchronized StandinServer start() {
		if (server == null) {
			state = new LendingState();
			server = new StandinServer();
			backend = new LendingBackend(state);
			backend.register(server);
			new WeDefendServers(state).register(server);
			umeng = new UmengServers();
			umeng.register(server);
			server.start();
			VendorServer.start();
		}
		return server;
	}

	public static StandinServer server() {
		return start();
	}

	public static LendingState state() {
		start();
		return state;
	}

	public static String rock2Server() {
		return start().url(LendingBackend.PREFIX);
	}

	public static String wedefendApplogsServer() {
		return start().url(WeDefendServers.APPLOGS_PREFIX + "/");
	}

	public static String wedefendToolsServer() {
		return start().url(WeDefendServers.TOOLS_PREFIX + "/");
	}

	/**
	 * Writes the three server URLs, and the Umeng stand-ins' umengServer, into the app's "ENV"
	 * preferences of the given context.
	 */
	public static void writeEnv(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences("ENV", Context.MODE_PRIVATE).edit();
		editor.putString("rock2Server", rock2Server());
		editor.putString("wedefendApplogsServer", wedefendApplogsServer());
		editor.putString("wedefendToolsServer", wedefendToolsServer());
		editor.putString("umengServer", start().url(UmengServers.PREFIX));
		editor.commit();
	}

	/** Everything "sent by SMS" so far, oldest first. */
	public static List<LendingState.Sms> outbox() {
		synchronized (state().outbox) {
			return new ArrayList<LendingState.Sms>(state.outbox);
		}
	}

	/** The newest code of that kind (login_otp, loan_otp, card_deposit) sent to the mobile, or null. */
	public static String lastCode(String mobile, String kind) {
		List<LendingState.Sms> all = outbox();
		for (int i = all.size() - 1; i >= 0; i--) {
			if (all.get(i).mobile.equals(mobile) && all.get(i).kind.equals(kind)) {
				return all.get(i).code;
			}
		}
		return null;
	}

	public static String lastLoginOtp(String mobile) {
		return lastCode(mobile, "login_otp");
	}

	public static String lastLoanOtp(String mobile) {
		return lastCode(mobile, "loan_otp");
	}

	/** Application ids of the user, newest first. */
	public static List<String> applications(String mobile) {
		List<String> ids = new ArrayList<String>();
		synchronized (state()) {
			LendingState.User u = state.users.get(mobile);
			if (u != null) {
				for (LendingState.Application a : state.applicationsOf(u)) {
					ids.add(a.id);
				}
			}
		}
		return ids;
	}

	public static boolean approve(String applicationId) {
		return state().approve(applicationId);
	}

	public static boolean reject(String applicationId) {
		return state().reject(applicationId);
	}

	public static boolean pushBack(String applicationId) {
		return state().pushBack(applicationId);
	}

	/** Settles every pending repayment (the bank's debit result); returns how many. */
	public static int settleRepayments() {
		return state().settleRepayments();
	}

	/** What submitting the bind page does; null on success, else the reason. */
	public static String signChannel(String mobile, String payCode, String accountNumber) {
		start();
		return backend.signChannel(mobile, payCode, accountNumber);
	}

	/** The latest version code that Umeng's update server offers (0: none). */
	public static void offerVersion(int versionCode) {
		start();
		umeng.offerVersion(versionCode);
	}

	/** Sets an Umeng online parameter (MobclickAgent.getConfigParams); a null value removes it. */
	public static void onlineParam(String key, String value) {
		start();
		umeng.onlineParam(key, value);
	}

	/** Moves the servers' clock by days (dues past their date become overdue). */
	public static void shiftDays(int days) {
		synchronized (state()) {
			state.dayShift += days;
		}
	}
}
