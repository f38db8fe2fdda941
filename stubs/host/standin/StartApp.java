package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command's launcher, not a test (the test command leaves it out): it plays the host's
 * part. It starts the stand-in servers, writes the app's own setting (SharedPreferences "ENV") so
 * that the app talks to them, launches the manifest's launcher activity under Robolectric, and
 * follows each screen that the app itself starts, printing the texts it shows and saving a
 * screenshot of it under target/start/.
 *
 * <p>Run with: mvn -B test -Dtest=StartApp. What Umeng's update and online-parameter servers'
 * stand-in (UmengServers) answer is set with -Dumeng.latestVersionCode=N (the latest version code
 * on offer) and -Dumeng.param.KEY=VALUE (an online parameter, e.g. -Dumeng.param.forced_upgrade=2).
 * Screenshots need Robolectric's native graphics, which it ships for x86-64 Linux only: the pom's
 * "start" profile turns it on there; elsewhere the texts are printed and no screenshot is drawn.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	private static final int MAX_SCREENS = 5;
	private static final long WAIT_MILLIS = 8000;

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Host.writeEnv(app);
		Host.offerVersion(Integer.getInteger("umeng.latestVersionCode", 0));
		for (String name : System.getProperties().stringPropertyNames()) {
			if (name.startsWith("umeng.param.")) {
				Host.onlineParam(name.substring("umeng.param.".length()), System.getProperty(name));
			}
		}
		System.out.println("stand-in servers: " + Host.rock2Server() + ", " + Host.wedefendToolsServer());

		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		for (int screen = 1; intent != null && screen <= MAX_SCREENS; screen++) {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			settle(activity, 1000);
			show(screen, activity);
			intent = waitForNextScreen(activity);
		}
	}

	/** Runs the app's posted and background work until it starts another screen, or until the wait ends. */
	private static Intent waitForNextScreen(Activity activity) throws InterruptedException {
		long end = System.currentTimeMillis() + WAIT_MILLIS;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next == null) {
				next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
			if (next != null && next.getComponent() != null) {
				return next;
			}
			Thread.sleep(50);
		}
		return null;
	}

	private static void settle(Activity activity, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	private static void show(int screen, Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collectTexts(activity.findViewById(android.R.id.content), texts);
		System.out.println("screen " + screen + ": " + activity.getClass().getSimpleName() + texts);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			StringBuilder dialogTexts = new StringBuilder();
			collectTexts(dialog.getWindow().getDecorView(), dialogTexts);
			System.out.println("  dialog:" + dialogTexts);
		}

		if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE) {
			System.out.println("  (no screenshot: Robolectric's native graphics are not on this machine)");
			return;
		}
		int width = root.getWidth() > 0 ? root.getWidth() : 480;
		int height = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/start");
		dir.mkdirs();
		File file = new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  screenshot: " + file.getPath());
	}

	private static void collectTexts(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				texts.append("\n  | ").append(text);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), texts);
			}
		}
	}
}
