package co.alrorex.comm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import co.alrorex.comm.AppApplication;
import co.alrorex.comm.TestHost;
import co.alrorex.comm.reconstruction.api.AlrorexApiFactory;
import co.alrorex.comm.reconstruction.config.AlrorexUserManager;
import co.alrorex.comm.witget.LocusPassWordView;
import co.alrorex.comm.witget.SecurityPasswordEditText;
import co.alrorex.uledai.R;
import standin.Host;
import standin.LendingState;

/** The account jobs: register by SMS code, gesture password, identity, gesture login, security code, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	@Rule
	public final TestRule appWork = TestHost.appWorkEndsWithTheTest();

	@Before
	public void setUp() {
		TestHost.pointApp();
	}

	/** Drags a finger over the grid points (0..8 row by row) of the gesture view. */
	static void draw(LocusPassWordView view, String points) {
		float side = Math.min(view.getWidth(), view.getHeight());
		float left = (view.getWidth() - side) / 2f, top = (view.getHeight() - side) / 2f, cell = side / 3f;
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < points.length(); i++) {
			int p = points.charAt(i) - '0';
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			float x = left + cell * (p % 3) + cell / 2f, y = top + cell * (p / 3) + cell / 2f;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, x, y, 0));
			if (i == points.length() - 1) {
				view.dispatchTouchEvent(MotionEvent.obtain(t, t + i + 1, MotionEvent.ACTION_UP, x, y, 0));
			}
		}
		TestHost.settle(50);
	}

	/** Types the digits into a six-box entry as a user does: a tap, then one digit a box. */
	static void type(SecurityPasswordEditText entry, String digits) {
		View first = entry.findViewById(R.id.pwd_one);
		long t = SystemClock.uptimeMillis();
		first.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		for (char c : digits.toCharArray()) {
			((EditText) entry.findFocus()).setText(String.valueOf(c));
		}
	}

	static Intent next(Activity activity) {
		final Intent[] next = new Intent[1];
		TestHost.waitFor("a screen started by " + activity.getClass().getSimpleName(), () -> {
			next[0] = shadowOf(activity).getNextStartedActivity();
			return next[0] != null;
		});
		return next[0];
	}

	static <T extends Activity> T open(Intent started, Class<T> type) {
		assertEquals(type.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(type, started).setup().get();
	}

	static boolean hasSession(String mobile) {
		synchronized (Host.state()) {
			return Host.state().sessions.containsValue(mobile);
		}
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void registerDrawGestureChooseIdentityThenHome() {
		String mobile = TestHost.newMobile();
		RegActivity reg = Robolectric.buildActivity(RegActivity.class).setup().get();
		((TextView) reg.findViewById(R.id.ed_reg_tel)).setText(mobile);
		reg.findViewById(R.id.btn_reg_yancode).performClick();
		TestHost.waitFor("the login code in the outbox", () -> Host.lastLoginOtp(mobile) != null);
		((TextView) reg.findViewById(R.id.ed_reg_yancode)).setText(Host.lastLoginOtp(mobile));
		reg.findViewById(R.id.btn_reg_ok).performClick();

		DrawGesturePasswordActivity draw = open(next(reg), DrawGesturePasswordActivity.class);
		assertTrue(hasSession(mobile));
		assertEquals(mobile, AlrorexUserManager.getMobile());
		LocusPassWordView grid = (LocusPassWordView) draw.findViewById(R.id.mLocusPassWordView);
		draw(grid, "0124");
		TextView prompt = (TextView) draw.findViewById(R.id.tv_dgpwd_desc);
		assertEquals(draw.getString(R.string.draw_gesture_pwd2), prompt.getText().toString());
		draw(grid, "0125");
		assertEquals(draw.getString(R.string.draw_gesture_pwd_err), prompt.getText().toString());
		draw(grid, "0124");
		draw(grid, "0124");
		assertTrue(AlrorexUserManager.getInstance().isGestureRight("0124"));

		IdentitySelectActiviy identity = open(next(draw), IdentitySelectActiviy.class);
		identity.findViewById(R.id.student_image).performClick();
		identity.identityConfirmBtn.performClick();
		Intent home = next(identity);
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(1, TestHost.user(mobile).roleType);
		assertEquals(1, AlrorexUserManager.getInstance().getIdentity());
	}

	@Test
	public void registerScreenChecksPhoneCodeAndInviteCode() {
		RegActivity reg = Robolectric.buildActivity(RegActivity.class).setup().get();
		TextView tel = (TextView) reg.findViewById(R.id.ed_reg_tel);
		reg.findViewById(R.id.btn_reg_yancode).performClick();
		assertEquals(reg.getString(R.string.contact_phone1error), toast());
		tel.setText("12345");
		reg.findViewById(R.id.btn_reg_yancode).performClick();
		assertEquals(reg.getString(R.string.contact_phone1right), toast());

		// a number of the 19x range is a mobile number too
		String mobile = "199" + TestHost.newMobile().substring(3);
		tel.setText(mobile);
		reg.findViewById(R.id.btn_reg_yancode).performClick();
		TestHost.waitFor("the login code in the outbox", () -> Host.lastLoginOtp(mobile) != null);
		reg.findViewById(R.id.btn_reg_ok).performClick();
		assertEquals("请输入验证码", toast());
		TextView code = (TextView) reg.findViewById(R.id.ed_reg_yancode);
		code.setText("123");
		reg.findViewById(R.id.btn_reg_ok).performClick();
		assertEquals("验证码不正确，请重新输入", toast());

		// an invite code must be a phone number
		reg.findViewById(R.id.rl_invite_code).performClick();
		AlertDialog invite = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) invite.findViewById(R.id.ed_reg_invite_code_dialog)).setText("abc");
		invite.findViewById(R.id.btn_ok).performClick();
		TextView prompt = (TextView) reg.findViewById(R.id.tv_reg_invite_prompt);
		assertEquals(View.VISIBLE, prompt.getVisibility());
		assertEquals(reg.getString(R.string.reg_prompt_invite_code), prompt.getText().toString());
		code.setText(Host.lastLoginOtp(mobile));
		reg.findViewById(R.id.btn_reg_ok).performClick();
		TestHost.settle(300);
		assertNull(TestHost.user(mobile));

		// the agreement link opens the page
		reg.findViewById(R.id.tv_reg_contract).performClick();
		Intent agreement = shadowOf(reg).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), agreement.getComponent().getClassName());
		assertEquals(reg.getString(R.string.url_agrement_reg), agreement.getStringExtra(WebviewActivity.WEBLINK));

		// a wrong code: the stand-in refuses it, its reason shows, and no user is made
		code.setText("000000".equals(Host.lastLoginOtp(mobile)) ? "111111" : "000000");
		reg.findViewById(R.id.rl_invite_code).performClick();
		invite = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) invite.findViewById(R.id.ed_reg_invite_code_dialog)).setText("");
		invite.findViewById(R.id.btn_ok).performClick();
		reg.findViewById(R.id.btn_reg_ok).performClick();
		TestHost.waitFor("the refusal", () -> "验证码错误或已过期".equals(toast()));
		assertNull(TestHost.user(mobile));
		assertNull(shadowOf(reg).getNextStartedActivity());
	}

	@Test
	public void gestureLoginRightAndWrong() throws Exception {
		TestHost.signIn(2);
		LoginGesturepwdActivity login = Robolectric.buildActivity(LoginGesturepwdActivity.class).setup().get();
		LocusPassWordView grid = (LocusPassWordView) login.findViewById(R.id.lpw_gesture);
		draw(grid, "0125");
		assertEquals("4", ((TextView) login.findViewById(R.id.tv_glp_count)).getText().toString());
		assertEquals(View.VISIBLE, login.findViewById(R.id.ll_glp_errordesc).getVisibility());
		draw(grid, TestHost.GESTURE);
		assertEquals(HomeActivity.class.getName(), next(login).getComponent().getClassName());
		assertTrue(login.isFinishing());

		// the fifth wrong gesture forgets the gesture and goes to the register screen
		login = Robolectric.buildActivity(LoginGesturepwdActivity.class).setup().get();
		grid = (LocusPassWordView) login.findViewById(R.id.lpw_gesture);
		for (int i = 0; i < 4; i++) {
			draw(grid, "0125");
		}
		assertNull(shadowOf(login).getNextStartedActivity());
		draw(grid, "0125");
		assertEquals(RegActivity.class.getName(), next(login).getComponent().getClassName());
		assertFalse(AlrorexUserManager.getInstance().hasGesture(null));
	}

	@Test
	public void forgotGestureEndsTheSession() throws Exception {
		String mobile = TestHost.signIn(1);
		LoginGesturepwdActivity login = Robolectric.buildActivity(LoginGesturepwdActivity.class).setup().get();
		login.findViewById(R.id.tv_glp_forgetpwd).performClick();
		assertEquals(RegActivity.class.getName(), next(login).getComponent().getClassName());
		TestHost.waitFor("the session closed", () -> !hasSession(mobile));
		TestHost.waitFor("the local logout", () -> !AlrorexUserManager.getInstance().isLogin());
	}

	@Test
	public void setThenChangeSecurityCode() throws Exception {
		String mobile = TestHost.signIn(1);
		SecurityActivity security = Robolectric.buildActivity(SecurityActivity.class).setup().get();
		security.findViewById(R.id.rl_sy_sfae).performClick();
		assertEquals("您还未设置安全密码，请先绑定银行卡并设置安全密码", toast());
		assertNull(shadowOf(security).getNextStartedActivity());

		// set: six digits, next, the same six again, submit (a different repeat is refused first)
		SetSecurityActivity set = Robolectric.buildActivity(SetSecurityActivity.class).setup().get();
		SecurityPasswordEditText entry = (SecurityPasswordEditText) set.findViewById(R.id.spet_set_security_code);
		View submit = set.findViewById(R.id.btn_set_security_submit);
		type(entry, "123456");
		submit.performClick();
		TestHost.advance(400);
		type(entry, "123457");
		submit.performClick();
		assertEquals(set.getString(R.string.set_security_password_not_equal), toast());
		TestHost.advance(400);
		type(entry, "123456");
		submit.performClick();
		TestHost.advance(400);
		type(entry, "123456");
		submit.performClick();
		TestHost.waitFor("the code set", set::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
		assertTrue(AlrorexUserManager.getInstance().getSecurityCode());
		assertEquals(LendingState.hash("123456"), TestHost.user(mobile).securityCodeHash);

		// change: old, new, repeat
		security.findViewById(R.id.rl_sy_sfae).performClick();
		SafePasswordActivity change = open(next(security), SafePasswordActivity.class);
		type((SecurityPasswordEditText) change.findViewById(R.id.ed_safepwd_oldpwd), "123456");
		type((SecurityPasswordEditText) change.findViewById(R.id.ed_safepwd_newpwd), "654321");
		type((SecurityPasswordEditText) change.findViewById(R.id.ed_safepwd_repeatpwd), "654321");
		change.findViewById(R.id.btn_safepwd_commit_changepwd).performClick();
		TestHost.waitFor("the code changed", change::isFinishing);
		assertEquals("安全密码修改成功", toast());
		assertEquals(LendingState.hash("654321"), TestHost.user(mobile).securityCodeHash);
	}

	@Test
	public void changeGestureFromProfileSecuritySettings() throws Exception {
		TestHost.signIn(1);
		HomeActivity.login = false;
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.btn_usercenter_layout).performClick();
		TestHost.settle(50);
		home.findViewById(R.id.ll_personal_security).performClick();
		SecurityActivity security = open(next(home), SecurityActivity.class);
		security.findViewById(R.id.rl_sy_drawges).performClick();
		ChangeGesturePasswordActivity change = open(next(security), ChangeGesturePasswordActivity.class);
		LocusPassWordView grid = (LocusPassWordView) change.findViewById(R.id.mLocusPassWordView_cg);
		draw(grid, "3456");
		assertEquals("手势不正确，请重新输入", toast());
		draw(grid, TestHost.GESTURE);
		draw(grid, "3456");
		draw(grid, "3456");
		assertEquals("手势密码修改成功", toast());
		assertTrue(change.isFinishing());
		assertTrue(AlrorexUserManager.getInstance().isGestureRight("3456"));
	}

	@Test
	public void logOutFromMoreTab() throws Exception {
		String mobile = TestHost.signIn(1);
		HomeActivity.login = false;
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.btn_more_layout).performClick();
		TestHost.settle(50);
		home.findViewById(R.id.ll_more_log_out).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestHost.waitFor("the session closed", () -> !hasSession(mobile));
		TestHost.waitFor("the register screen", () -> {
			Intent started = shadowOf(home).getNextStartedActivity();
			return started != null && RegActivity.class.getName().equals(started.getComponent().getClassName());
		});
		assertFalse(AlrorexUserManager.getInstance().isLogin());
		assertTrue(home.isFinishing());
	}

	@Test
	public void browseModeEntersHomeWithTheApiOff() {
		RegActivity reg = Robolectric.buildActivity(RegActivity.class).setup().get();
		reg.findViewById(R.id.btn_lf_experience).performClick();
		HomeActivity home = open(next(reg), HomeActivity.class);
		assertFalse(AlrorexApiFactory.isApiOpen());
		assertTrue(HomeActivity.login);
		// the profile tab asks to log in instead of loading an account
		home.findViewById(R.id.btn_usercenter_layout).performClick();
		TestHost.settle(50);
		home.findViewById(R.id.ll_personal_security).performClick();
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void relocksAfterThirtySecondsInTheBackground() throws Exception {
		TestHost.signIn(1);
		HomeActivity.login = false;
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = controller.get();
		TestHost.settle(200);
		shadowOf(home).clearNextStartedActivities();
		controller.pause().stop();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		TestHost.settle(20);
		// the app reads the wall clock, which the looper clock does not move: the recorded moment goes back 31 s
		java.lang.reflect.Field since = AppApplication.class.getDeclaredField("timeInBackground");
		since.setAccessible(true);
		long recorded = since.getLong(AppApplication.getInstance());
		assertTrue(recorded > 0);
		since.setLong(AppApplication.getInstance(), recorded - 31000);
		controller.restart().resume();
		Intent lock = shadowOf(home).getNextStartedActivity();
		assertEquals(LoginGesturepwdActivity.class.getName(), lock.getComponent().getClassName());
		assertTrue(lock.getBooleanExtra("isResume", false));
		// the right gesture unlocks: the lock screen closes and the user stays where they were
		LoginGesturepwdActivity unlock = Robolectric.buildActivity(LoginGesturepwdActivity.class, lock).setup().get();
		draw((LocusPassWordView) unlock.findViewById(R.id.lpw_gesture), TestHost.GESTURE);
		assertTrue(unlock.isFinishing());
		assertNull(shadowOf(unlock).getNextStartedActivity());
	}
}
