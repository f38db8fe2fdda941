package co.alrorex.comm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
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
	private static final Pattern APP_PACKAGES = Pattern.compile("co\\.alrorex\\.|info\\.ralrovan\\.|cn\\.lorreren\\.|u\\.aly\\.");
	private static final AtomicInteger NEXT_MOBILE = new AtomicInteger(1000);

	private TestHost() {
	}

	/** Writes the app's ENV setting for the stand-in servers and applies it, as WelcomeActivity does at start. */
	public static Application pointApp() {
		Application app = RuntimeEnvironment.getApplication();
		Host.writeEnv(app);
		EnvManager.getInstance().loadEnv(app);
		AlrorexCacheManager.getInstance().clear();
		AlrorexApiFactory.setApiSwitch(true);
		return app;
	}

	/**
	 * Each test class's rule: when a test ends, so does the app's background work (HTTP tasks,
	 * downloads, the config sync, a toast's wait, the SMS-code countdown), and what it posts runs
	 * while the test's screens still exist, as when the app's process ends. Work left running would
	 * post into the next test's host as Robolectric sets it up.
	 */
	public static TestRule appWorkEndsWithTheTest() {
		return new ExternalResource() {
			@Override
			protected void after() {
				long end = System.currentTimeMillis() + 5000;
				long quietSince = System.currentTimeMillis();
				while (System.currentTimeMillis() - quietSince < 100 && System.currentTimeMillis() < end) {
					if (endAppWork()) {
						quietSince = System.currentTimeMillis();
					}
					settle(20);
				}
			}
		};
	}

	/**
	 * Wakes the app's threads that sleep (a countdown or a toast's wait ends early, as their code
	 * allows) and tells whether any other thread still runs the app's code; a thread that waits for
	 * more work without a time-out is idle.
	 */
	private static boolean endAppWork() {
		boolean running = false;
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			StackTraceElement[] frames = thread.getValue();
			if (thread.getKey() == Thread.currentThread() || thread.getKey().getState() == Thread.State.WAITING
					|| Arrays.stream(frames).noneMatch(frame -> APP_PACKAGES.matcher(frame.getClassName()).lookingAt())) {
				continue;
			}
			if ("sleep".equals(frames[0].getMethodName()) && "java.lang.Thread".equals(frames[0].getClassName())) {
				thread.getKey().interrupt();
			}
			running = true;
		}
		return running;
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

	/** An application of the user as the stand-in keeps it after POST loan_applications (state "applied"), on the user's product. */
	public static LendingState.Application application(String mobile, double amount, String tenor) {
		LendingState st = Host.state();
		synchronized (st) {
			LendingState.User u = st.users.get(mobile);
			LendingState.Application a = new LendingState.Application();
			a.id = String.valueOf(10000000 + st.newId());
			a.user = u;
			a.appliedAmount = amount;
			a.appliedTenor = tenor;
			a.interestRate = st.product(u.roleType).getDoubleValue("interest_rate");
			a.feeRate = st.product(u.roleType).getDoubleValue("management_fee_rate");
			a.appliedAt = st.nowText();
			a.product = "normal";
			a.payCode = st.product(u.roleType).getString("pay_code");
			st.applications.add(a);
			return a;
		}
	}

	/** A contact as the stand-in keeps it after POST liaisons. */
	public static com.alibaba.fastjson.JSONObject liaison(String name, String relationship, String mobile, String company, String position) {
		com.alibaba.fastjson.JSONObject l = new com.alibaba.fastjson.JSONObject(true);
		l.put("id", Host.state().newId());
		l.put("name", name);
		l.put("relationship", relationship);
		l.put("mobile", mobile);
		l.put("company", company);
		l.put("position", position);
		return l;
	}

	/** A photo proof of the type as the photo step's upload leaves it at the stand-in (a small PNG). */
	public static LendingState.Doc document(String type) throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
		LendingState.Doc d = new LendingState.Doc();
		d.id = Host.state().newId();
		d.type = type;
		d.contentType = "image/png";
		d.data = png.toByteArray();
		d.thumb = d.data;
		d.createdAt = Host.state().nowText();
		return d;
	}

	/** Makes {@link PhoneBook} the phone's contacts, holding these {name, number} entries. */
	public static void phoneBook(String[]... contacts) {
		PhoneBook.BOOK.clear();
		Collections.addAll(PhoneBook.BOOK, contacts);
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
	}

	/** The phone's contacts (com.android.contacts): the rows of BOOK, under whatever columns are asked for. */
	public static class PhoneBook extends ContentProvider {
		static final List<String[]> BOOK = new ArrayList<String[]>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(projection);
			for (int i = 0; i < BOOK.size(); i++) {
				Object[] row = new Object[projection.length];
				for (int k = 0; k < projection.length; k++) {
					row[k] = projection[k].equals(ContactsContract.Contacts._ID) ? String.valueOf(i + 1)
							: projection[k].equals(ContactsContract.CommonDataKinds.Phone.NUMBER) ? BOOK.get(i)[1] : BOOK.get(i)[0];
				}
				c.addRow(row);
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
