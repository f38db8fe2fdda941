package co.alrorex.comm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.alibaba.fastjson.JSONObject;

import co.alrorex.comm.AppApplication;
import co.alrorex.comm.TestHost;
import co.alrorex.comm.api.bean.LoanApplication;
import co.alrorex.comm.process.UserInfoProcessManager;
import co.alrorex.comm.reconstruction.api.AlrorexLoadConfigTask;
import co.alrorex.uledai.R;
import standin.Host;
import standin.LendingState;

/** The student's review and submit, its result screens and the contact time. */
@RunWith(RobolectricTestRunner.class)
public class StudentSubmitTest {

	@Rule
	public final TestRule appWork = TestHost.appWorkEndsWithTheTest();

	private String mobile;
	private LendingState.User user;

	@Before
	public void setUp() throws Exception {
		mobile = TestHost.signIn(1);
		user = TestHost.user(mobile);
		new AlrorexLoadConfigTask().run();
		UserInfoProcessManager.getInstance().clear();
		AppApplication.amount = "3000";
		AppApplication.tenor = "6M";
		StudentApplyTest.seedProfile(user);
		synchronized (Host.state()) {
			JSONObject e = new JSONObject(true);
			e.put("id", Host.state().newId());
			e.put("school", "清华大学");
			e.put("degree_id", "2");
			e.put("enrolled_at", "2014-09-01");
			e.put("graduated_at", "2018-07-01");
			e.put("address", StudentApplyTest.address("310000", "310100", "310115", "双清路30号"));
			user.educations.add(e);
			user.liaisons.add(TestHost.liaison("王妈妈", "parents", "13911112222", "北京大学", "学生会干事"));
			user.liaisons.add(TestHost.liaison("李同学", "friend", "13800138000", "北京大学", "学生会干事"));
		}
	}

	@Test
	public void reviewShowsWhatWasEnteredSubmitsAndSavesAContactTime() throws Exception {
		documents();
		final Activity review = Robolectric.buildActivity(SubmitApplicationActivity.class).setup().get();
		final ListView contacts = (ListView) review.findViewById(R.id.lv_san_peson);
		TestHost.waitFor("review", () -> "清华大学".equals(StudentApplyTest.textOf(review, R.id.tv_saa_useschool))
				&& "张小明".equals(StudentApplyTest.textOf(review, R.id.tv_saa_usename))
				&& contacts.getAdapter() != null && contacts.getAdapter().getCount() == 2);
		assertEquals("￥3000", StudentApplyTest.textOf(review, R.id.tv_saa_amount));
		assertEquals("本科", StudentApplyTest.textOf(review, R.id.tv_saa_use_Record));
		assertEquals("2014-2018", StudentApplyTest.textOf(review, R.id.tv_saa_school_time));
		assertEquals("广东省、广州市、天河区、中山路100号", StudentApplyTest.textOf(review, R.id.tv_apinfo_home_address));
		assertTrue(StudentApplyTest.textOf(review, R.id.tv_saa_dormitory).startsWith("上海市、上海市、浦东新区"));

		LendingState.Application a = submit(review);
		assertEquals(ApplySuccessActivity.class.getName(), next(review).getComponent().getClassName());
		assertEquals("1,2", a.authorizations);
		assertEquals(3000.0, a.appliedAmount, 0);
		assertNotNull(a.deviceInfo.getString("model"));
		assertTrue(a.deviceInfo.containsKey("contact_count"));

		Intent success = shadowOf(review).getNextStartedActivity();
		LoanApplication loan = (LoanApplication) success.getSerializableExtra(ApplySuccessActivity.EXTRA_KEY_LOAN_INFO);
		assertEquals(a.id, loan.getApplication_id());
		ApplySuccessActivity done = Robolectric.buildActivity(ApplySuccessActivity.class, success).setup().get();
		done.findViewById(R.id.contact_time_btn).performClick();
		PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		picker.getContentView().findViewById(R.id.btn_datetime_sure).performClick();
		assertTrue(StudentApplyTest.textOf(done, R.id.contact_time_scope).length() > 0);
		done.findViewById(R.id.head_right).performClick();
		assertEquals(HomeActivity.class.getName(), next(done).getComponent().getClassName());
		synchronized (Host.state()) {
			assertTrue(a.contactTime.matches("\\d{4}-\\d{2}-\\d{2}T.+"));
		}
	}

	@Test
	public void anIneligibleCheckShowsItsReasonAndSubmittingAnywayStillApplies() throws Exception {
		documents();
		AppApplication.tenor = "24M";
		final Activity review = Robolectric.buildActivity(SubmitApplicationActivity.class).setup().get();
		TestHost.waitFor("review", () -> "张小明".equals(StudentApplyTest.textOf(review, R.id.tv_saa_usename)));
		((CheckBox) review.findViewById(R.id.cb_sbt_check)).setChecked(true);
		review.findViewById(R.id.btn_sbmt_commit).performClick();
		TestHost.waitFor("the check's reason", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("借款期限须为"));
		assertTrue(Host.applications(mobile).isEmpty());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(ApplySuccessActivity.class.getName(), next(review).getComponent().getClassName());
		assertEquals(1, Host.applications(mobile).size());
	}

	@Test
	public void aRefusedApplicationOpensTheFailureScreen() throws Exception {
		// no ID documents: the server refuses the application
		final Activity review = Robolectric.buildActivity(SubmitApplicationActivity.class).setup().get();
		TestHost.waitFor("review", () -> "张小明".equals(StudentApplyTest.textOf(review, R.id.tv_saa_usename)));
		((CheckBox) review.findViewById(R.id.cb_sbt_check)).setChecked(true);
		review.findViewById(R.id.btn_sbmt_commit).performClick();
		Intent failed = next(review);
		assertEquals(ApplyFailedActivity.class.getName(), failed.getComponent().getClassName());
		assertTrue(review.isFinishing());
		assertTrue(Host.applications(mobile).isEmpty());
		Activity screen = Robolectric.buildActivity(ApplyFailedActivity.class, failed).setup().get();
		screen.findViewById(R.id.btn_failed_ok).performClick();
		assertEquals(HomeActivity.class.getName(), next(screen).getComponent().getClassName());
	}

	@Test
	public void normalModeAppliesWithThePromotionCodeAndNoAuthorisations() throws Exception {
		documents();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseModeActivity.class)
				.putExtra(ChooseModeActivity.EXTRA_KEY_PROMOTION_CODE, "graduate_plus");
		Activity choose = Robolectric.buildActivity(ChooseModeActivity.class, intent).setup().get();
		choose.findViewById(R.id.btn_normal_mode).performClick();
		assertEquals(ApplySuccessActivity.class.getName(), next(choose).getComponent().getClassName());
		synchronized (Host.state()) {
			LendingState.Application a = Host.state().application(Host.applications(mobile).get(0));
			assertEquals("graduate_plus", a.product);
			assertNull(a.authorizations);
			assertEquals("6M", a.appliedTenor);
		}
	}

	// ------------------------------------------------------------------ helpers

	private LendingState.Application submit(Activity review) {
		((CheckBox) review.findViewById(R.id.cb_sbt_check)).setChecked(true);
		review.findViewById(R.id.btn_sbmt_commit).performClick();
		TestHost.waitFor("an application", () -> !Host.applications(mobile).isEmpty());
		synchronized (Host.state()) {
			return Host.state().application(Host.applications(mobile).get(0));
		}
	}

	private static Intent next(Activity from) {
		TestHost.waitFor("the next screen", () -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).peekNextStartedActivity();
	}

	/** The three ID photos, as the photo step's uploads leave them. */
	private void documents() throws Exception {
		synchronized (Host.state()) {
			for (String type : LendingState.DOC_TYPES_REQUIRED) {
				user.documents.put(type, TestHost.document(type));
			}
		}
	}
}
