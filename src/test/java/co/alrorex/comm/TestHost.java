package co.alrorex.comm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import co.alrorex.comm.reconstruction.api.AlrorexApiFactory;
import co.alrorex.comm.reconstruction.config.AlrorexUserManager;
import co.alrorex.comm.reconstruction.config.EnvManager;
import co.alrorex.comm.reconstruction.data.AlrorexCacheManager;
import standin.Host;
import standin.LendingState;

/** What the tests share: the app pointed at the stand-in servers, a signed-in user, and waiting for the app's work. */
public final class TestHost {

	public static final String GESTURE = "0124";
	private static final AtomicInteger NEXT_MOBILE = new AtomicInteger(1000);

	private TestHost() {
	}

	/** Writes the app's ENV setting for the stand-in servers and applies it, as WelcomeActivity does at start. */
	public static Application pointApp() {
		closeLeftToasts();
		Application app = RuntimeEnvironment.getApplication();
		Host.writeEnv(app);
		EnvManager.getInstance().loadEnv(app);
		AlrorexCacheManager.getInstance().clear();
		AlrorexApiFactory.setApiSwitch(true);
		return app;
	}

	/**
	 * A WEToast closes itself on the main looper 1.5 s after it shows. One that an earlier test left
	 * behind would close a window of a host that test has already torn down: let it close now, before
	 * this test's screens exist.
	 */
	private static void closeLeftToasts() {
		while (Thread.getAllStackTraces().values().stream().anyMatch(frames -> java.util.Arrays.stream(frames)
				.anyMatch(frame -> frame.getClassName().startsWith("co.alrorex.comm.util.WEToast")))) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		try {
			shadowOf(Looper.getMainLooper()).idle();
		} catch (IllegalStateException windowOfAnEarlierTest) {
			// the earlier test's window is gone with its host
		}
	}

	/** A mobile number no other test has used in this run. */
	public static String newMobile() {
		return "1390000" + NEXT_MOBILE.getAndIncrement();
	}

	/**
	 * A registered user with an open session, stored in the app as RegActivity and
	 * DrawGesturePasswordActivity leave it: session headers, identity and gesture {@link #GESTURE}.
	 */
	public static String signIn(int identity) throws Exception {
		pointApp();
		String mobile = newMobile();
		LendingState state = Host.state();
		String token;
		synchronized (state) {
			LendingState.User user = state.createUser(mobile, "android", null);
			user.roleType = identity;
			token = state.openSession(user);
		}
		JSONObject session = new JSONObject();
		session.put(AlrorexUserManager.HEAD_MOBILE, mobile);
		session.put(AlrorexUserManager.HEAD_TOKEN, token);
		AlrorexUserManager.getInstance().login(session);
		AlrorexUserManager.getInstance().setIdentityType(identity);
		AlrorexUserManager.getInstance().saveGesture(GESTURE);
		return mobile;
	}

	public static LendingState.User user(String mobile) {
		synchronized (Host.state()) {
			return Host.state().users.get(mobile);
		}
	}

	/** Runs the main looper's work, and waits for background work, until the condition holds (10 s at most). */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Lets the app's posted and background work run for a while (for replies that change nothing to wait on). */
	public static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Moves the main looper's clock on (delayed posts such as countdowns and splash waits). */
	public static void advance(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
