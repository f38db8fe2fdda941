package co.alrorex.comm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import java.net.ServerSocket;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import co.alrorex.comm.TestHost;
import co.alrorex.comm.reconstruction.config.EnvEnum;
import co.alrorex.uledai.R;
import standin.Host;

/** The start: WelcomeActivity asks the back-end who the user is and goes on to the register screen or the gesture login. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

	@Rule
	public final TestRule appWork = TestHost.appWorkEndsWithTheTest();

	private Application app;

	@Before
	public void setUp() {
		app = TestHost.pointApp();
	}

	/** The screen Welcome starts, waiting out its 2 s. */
	private static String nextScreen(Activity activity) {
		final Intent[] next = new Intent[1];
		TestHost.waitFor("the next screen", () -> {
			TestHost.advance(500);
			next[0] = shadowOf(activity).getNextStartedActivity();
			return next[0] != null;
		});
		return next[0].getComponent().getClassName();
	}

	@Test
	public void newUserGoesToRegisterScreen() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertEquals(RegActivity.class.getName(), nextScreen(welcome));
	}

	@Test
	public void returningUserGoesToGestureLogin() throws Exception {
		TestHost.signIn(1);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertEquals(LoginGesturepwdActivity.class.getName(), nextScreen(welcome));
	}

	@Test
	public void unreachableServerOffersRetryAndEnvironmentChooser() throws Exception {
		int closedPort;
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		String dead = "http://127.0.0.1:" + closedPort;
		app.getSharedPreferences("ENV", Context.MODE_PRIVATE).edit().putString("rock2Server", dead + "/jrocket2")
				.putString("wedefendApplogsServer", dead + "/a/").putString("wedefendToolsServer", dead + "/t/").commit();

		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		TestHost.waitFor("the no-network dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog noNetwork = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Arrays.asList(welcome.getString(R.string.setting_network), welcome.getString(R.string.repeat),
				welcome.getString(R.string.exit), welcome.getString(R.string.setting_env)),
				Arrays.asList(shadowOf(noNetwork).getItems()).stream().map(String::valueOf).toList());

		// the environment chooser: a preset button fills in its servers; the edited fields are saved
		shadowOf(noNetwork).clickOnItem(3);
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		EditText rock2 = (EditText) chooser.findViewById(R.id.text_ip_address);
		chooser.findViewById(R.id.btn_staging).performClick();
		assertEquals(EnvEnum.Staging.getEnv().getRock2Server(), rock2.getText().toString());
		rock2.setText(Host.rock2Server());
		((EditText) chooser.findViewById(R.id.text_wedefend_applogs_address)).setText(Host.wedefendApplogsServer());
		((EditText) chooser.findViewById(R.id.text_wedefend_tools_address)).setText(Host.wedefendToolsServer());
		chooser.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestHost.settle(50);
		SharedPreferences env = app.getSharedPreferences("ENV", Context.MODE_PRIVATE);
		assertEquals(Host.rock2Server(), env.getString("rock2Server", null));
		assertEquals(Host.wedefendApplogsServer(), env.getString("wedefendApplogsServer", null));
		assertEquals(Host.wedefendToolsServer(), env.getString("wedefendToolsServer", null));

		// the dialog again: retry now reaches the chosen server
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(4, shadowOf(again).getItems().length);
		assertNull(shadowOf(welcome).getNextStartedActivity());
		shadowOf(again).clickOnItem(1);
		assertEquals(RegActivity.class.getName(), nextScreen(welcome));
	}
}
