package co.alrorex.comm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import co.alrorex.comm.AppApplication;
import co.alrorex.comm.TestHost;
import co.alrorex.comm.process.BaseProcessActivity;
import co.alrorex.comm.process.UserInfoProcessManager;
import co.alrorex.comm.reconstruction.api.AlrorexLoadConfigTask;
import co.alrorex.comm.reconstruction.data.AlrorexCacheManager;
import co.alrorex.comm.timepicker.timepicker.DatePicker;
import co.alrorex.comm.timepicker.wheel.WheelView;
import co.alrorex.uledai.R;
import standin.Host;
import standin.LendingState;

/** The salaried worker's application path: steps hub, personal info, employer info, review and submit. */
@RunWith(RobolectricTestRunner.class)
public class WorkerApplyTest {

	@Rule
	public final TestRule appWork = TestHost.appWorkEndsWithTheTest();

	private String mobile;

	@Before
	public void worker() throws Exception {
		mobile = TestHost.signIn(2);
		new AlrorexLoadConfigTask().run(); // the lookup tables, as the app loads them at start
		UserInfoProcessManager.getInstance().clear();
	}

	@Test
	public void newWorkerFillsPersonalInfo() throws Exception {
		Activity hub = Robolectric.buildActivity(NSPersonalHomeActivity.class).setup().get();
		apply(hub);
		Activity page = follow(hub);
		assertTrue(page instanceof NSApplayPersonInfoActivity);
		TestHost.waitFor("profile", () -> AlrorexCacheManager.getInstance().getCache((short) 8) != null);
		TestHost.settle(200);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, page.findViewById(R.id.et_qq).getVisibility());

		text(page, R.id.et_person_name).setText("张三");
		text(page, R.id.et_cnid).setText("11010119900307123X");
		assertEquals(View.VISIBLE, page.findViewById(R.id.et_qq).getVisibility());
		page.findViewById(R.id.tv_marriage).performClick();
		pick("已婚未育");
		text(page, R.id.act_school).setText("北京大学");
		page.findViewById(R.id.tv_degree).performClick();
		pick("本科");
		page.findViewById(R.id.tv_addr).performClick();
		pickRegion(page);
		text(page, R.id.et_addr_detail).setText("建国路一号院");

		page.findViewById(R.id.process_next_btn).performClick();
		assertEquals(page.getString(R.string.contact_qq), text(page, R.id.tv_qq_error).getText().toString());
		TestHost.settle(200);
		assertNull(TestHost.user(mobile).salariatProfile);

		text(page, R.id.et_qq).setText("12345678");
		page.findViewById(R.id.process_next_btn).performClick();
		TestHost.waitFor("employer step", () -> shadowOf(page).peekNextStartedActivity() != null);
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(NSApplyUnitInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra(BaseProcessActivity.PROCESS_VALUE, -1));
		JSONObject saved = TestHost.user(mobile).salariatProfile;
		assertEquals("11010119900307123X", saved.getString("cnid"));
		assertEquals(2, saved.getIntValue("marriage"));
		assertEquals("2", saved.getString("degree_id"));
		assertEquals("北京大学", saved.getString("school"));
		assertEquals("110101", saved.getJSONObject("resident_address_attributes").getString("district"));
	}

	@Test
	public void workerEntersEmployerThenEditsIt() throws Exception {
		UserInfoProcessManager.getInstance().initBeans(RuntimeEnvironment.getApplication());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NSApplyUnitInfoActivity.class)
				.putExtra(BaseProcessActivity.IS_PROCESS_MODE, true).putExtra(BaseProcessActivity.PROCESS_VALUE, 1);
		Activity page = Robolectric.buildActivity(NSApplyUnitInfoActivity.class, intent).setup().get();
		TestHost.waitFor("employer", () -> AlrorexCacheManager.getInstance().getCache((short) 7) != null);
		TestHost.settle(200);
		assertEquals(View.GONE, page.findViewById(R.id.et_unit_department).getVisibility());
		text(page, R.id.et_unit_name).setText("星河科技");
		text(page, R.id.et_unit_tel).setText("02088886666");
		assertEquals(View.VISIBLE, page.findViewById(R.id.et_unit_department).getVisibility());
		text(page, R.id.et_unit_department).setText("研发部");
		page.findViewById(R.id.tv_position).performClick();
		assertFalse(popupNames().contains("学生"));
		pick("经理");
		text(page, R.id.et_money_in).setText("8000");
		page.findViewById(R.id.tv_addr).performClick();
		pickRegion(page);
		text(page, R.id.et_addr_detail).setText("天河路二百号");

		Calendar today = Calendar.getInstance();
		int year = today.get(Calendar.YEAR);
		// the picker offers this year and earlier ones: on 31 December it holds no date to come
		if (today.get(Calendar.DAY_OF_YEAR) < today.getActualMaximum(Calendar.DAY_OF_YEAR)) {
			page.findViewById(R.id.tv_time).performClick();
			pickDate(0, 11, 30); // 31 December of this year: not yet come
			assertEquals(page.getString(R.string.ns_unit_time_wrong), text(page, R.id.tv_time_error).getText().toString());
			page.findViewById(R.id.process_next_btn).performClick();
			TestHost.settle(200);
			assertTrue(TestHost.user(mobile).companies.isEmpty());
		}

		page.findViewById(R.id.tv_time).performClick();
		pickDate(1, 2, 9); // 10 March of last year
		assertEquals(View.GONE, page.findViewById(R.id.tv_time_error).getVisibility());
		page.findViewById(R.id.process_next_btn).performClick();
		TestHost.waitFor("credit step", () -> shadowOf(page).peekNextStartedActivity() != null);
		assertEquals(CreditInfoActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		List<JSONObject> companies = TestHost.user(mobile).companies;
		assertEquals(1, companies.size());
		assertEquals(4, companies.get(0).getIntValue("position_id"));
		assertTrue(companies.get(0).getString("entry_time").startsWith((year - 1) + "-03-10"));

		Activity edit = Robolectric.buildActivity(NSApplyUnitInfoActivity.class).setup().get();
		TestHost.waitFor("saved employer", () -> "研发部".equals(text(edit, R.id.et_unit_department).getText().toString()));
		assertEquals("经理", text(edit, R.id.tv_position).getText().toString());
		text(edit, R.id.et_unit_department).setText("市场部");
		edit.findViewById(R.id.btn_next).performClick();
		TestHost.waitFor("update", edit::isFinishing);
		assertEquals(1, companies.size());
		assertEquals("市场部", companies.get(0).getString("department"));
	}

	@Test
	public void hubShowsStepsDoneAndGoesOnAtTheFirstOpenOne() throws Exception {
		LendingState.User u = TestHost.user(mobile);
		synchronized (Host.state()) {
			u.salariatProfile = profile();
			u.companies.add(company());
		}
		Activity hub = Robolectric.buildActivity(NSPersonalHomeActivity.class).setup().get();
		ListView steps = (ListView) hub.findViewById(R.id.lv_ph_steps);
		apply(hub);
		assertEquals(5, steps.getAdapter().getCount());
		assertEquals("已完成", row(steps, 0));
		assertEquals("已完成", row(steps, 1));
		assertEquals("未完成", row(steps, 2));
		assertEquals("未完成", row(steps, 3));
		TestHost.waitFor("next step", () -> shadowOf(hub).peekNextStartedActivity() != null);
		Intent next = shadowOf(hub).getNextStartedActivity();
		assertEquals(CreditInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra(BaseProcessActivity.PROCESS_VALUE, -1));
	}

	@Test
	public void reviewShowsWhatWasEnteredAndSubmits() throws Exception {
		complete(TestHost.user(mobile));
		AppApplication.amount = "10000";
		AppApplication.tenor = "12M";
		Activity hub = Robolectric.buildActivity(NSPersonalHomeActivity.class).setup().get();
		apply(hub);
		Activity review = follow(hub);
		assertTrue(review instanceof NSSubmitApplicationActivity);
		ViewFlipper proof = (ViewFlipper) review.findViewById(R.id.liv_saa_work_approve).findViewById(R.id.vf_viewflipper);
		TestHost.waitFor("review", () -> proof.getDisplayedChild() == 1 && "张三".equals(text(review, R.id.tv_saa_usename).getText().toString())
				&& "星河科技".equals(text(review, R.id.tv_saa_unit_name).getText().toString()));
		assertEquals("本科", text(review, R.id.tv_saa_degree).getText().toString());
		assertEquals("经理", text(review, R.id.tv_saa_unit_position).getText().toString());
		assertEquals("2020-03-10", text(review, R.id.tv_saa_unit_time).getText().toString());
		assertTrue(text(review, R.id.tv_saa_address).getText().toString().endsWith("东城区、建国路一号院"));
		assertEquals(review.getString(R.string.submit_application_social_security_authed), text(review, R.id.tv_social_security).getText().toString());
		assertEquals(review.getString(R.string.credit_info_alipay_auth_name), text(review, R.id.tv_credit_alipay).getText().toString());
		assertEquals(2, ((ListView) review.findViewById(R.id.lv_san_peson)).getAdapter().getCount());

		((CheckBox) review.findViewById(R.id.cb_sbt_check)).setChecked(true);
		review.findViewById(R.id.btn_sbmt_commit).performClick();
		TestHost.waitFor("success screen", () -> shadowOf(review).peekNextStartedActivity() != null);
		assertEquals(ApplySuccessActivity.class.getName(), shadowOf(review).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, Host.applications(mobile).size());
	}

	@Test
	public void reviewLooksUpAHandedInPromotion() throws Exception {
		complete(TestHost.user(mobile));
		WebParameters promotion = new WebParameters();
		promotion.setProduct("graduate_plus");
		Bundle params = new Bundle();
		params.putSerializable("EXTRA_PROMOTION_PRODUCT", promotion);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NSSubmitApplicationActivity.class).putExtra(BaseActivity.PARAMS, params);
		Activity review = Robolectric.buildActivity(NSSubmitApplicationActivity.class, intent).setup().get();
		TestHost.waitFor("promotion", () -> "毕业季专享".equals(text(review, R.id.tv_saa_toner).getText().toString()));
		assertEquals("￥3000", text(review, R.id.tv_saa_amount).getText().toString());

		((CheckBox) review.findViewById(R.id.cb_sbt_check)).setChecked(true);
		review.findViewById(R.id.btn_sbmt_commit).performClick();
		TestHost.waitFor("check's reason", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // submits anyway
		TestHost.waitFor("success screen", () -> shadowOf(review).peekNextStartedActivity() != null);
		synchronized (Host.state()) {
			LendingState.Application a = Host.state().applicationsOf(TestHost.user(mobile)).get(0);
			assertEquals("graduate_plus", a.product);
			assertEquals("6M", a.appliedTenor);
		}
	}

	@Test
	public void reviewHoldsBackWithoutAgreementOrARelative() throws Exception {
		LendingState.User u = TestHost.user(mobile);
		synchronized (Host.state()) {
			u.liaisons.add(TestHost.liaison("王五", "friend", "13800000002", "某公司", "职员"));
			u.liaisons.add(TestHost.liaison("赵六", "colleague", "13800000003", "某公司", "职员"));
		}
		Activity review = Robolectric.buildActivity(NSSubmitApplicationActivity.class).setup().get();
		ListView contacts = (ListView) review.findViewById(R.id.lv_san_peson);
		TestHost.waitFor("contacts", () -> contacts.getAdapter() != null && contacts.getAdapter().getCount() == 2);
		review.findViewById(R.id.head_right).performClick();
		assertEquals("请同意借款协议！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		((CheckBox) review.findViewById(R.id.cb_sbt_check)).setChecked(true);
		review.findViewById(R.id.btn_sbmt_commit).performClick();
		String toast = review.getString(R.string.application_process_addcontact_toast);
		TestHost.waitFor("refusal", () -> toast.equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(Host.applications(mobile).isEmpty());
	}

	// ------------------------------------------------------------------ what a worker entered, as the stand-in keeps it

	/** Everything the worker's steps and photos leave at the server, with the social-security report authorised. */
	private static void complete(LendingState.User u) throws Exception {
		synchronized (Host.state()) {
			u.salariatProfile = profile();
			u.companies.add(company());
			u.liaisons.add(TestHost.liaison("李四", "parents", "13800000001", "某公司", "职员"));
			u.liaisons.add(TestHost.liaison("王五", "friend", "13800000002", "某公司", "职员"));
			for (String type : new String[]{"id_front_proof", "id_back_proof", "id_handheld_proof", "employment_proof"}) {
				u.documents.put(type, TestHost.document(type));
			}
			u.auth.put("personalSocialReport", LendingState.AUTH_SUCCESS);
		}
	}

	private static JSONObject profile() {
		return JSON.parseObject("{\"name\":\"张三\",\"cnid\":\"11010119900307123X\",\"qq\":\"12345678\",\"marriage\":0,"
				+ "\"school\":\"北京大学\",\"degree_id\":\"2\",\"resident_address_attributes\":"
				+ "{\"province\":\"110000\",\"city\":\"110100\",\"district\":\"110101\",\"street\":\"建国路一号院\"}}");
	}

	private static JSONObject company() {
		JSONObject c = JSON.parseObject("{\"name\":\"星河科技\",\"telephone\":\"02088886666\",\"department\":\"研发部\","
				+ "\"position_id\":4,\"entry_time\":\"2020-03-10T00:00:00\",\"income\":8000.0,\"company_address\":"
				+ "{\"province\":\"440000\",\"city\":\"440100\",\"district\":\"440106\",\"street\":\"天河路二百号\"}}");
		c.put("id", Host.state().newId());
		return c;
	}

	// ------------------------------------------------------------------ driving the screens

	private static TextView text(Activity a, int id) {
		return (TextView) a.findViewById(id);
	}

	/** Builds the screen the activity started last (waiting for it when it is started from a reply). */
	@SuppressWarnings("unchecked")
	private static Activity follow(Activity from) throws Exception {
		TestHost.waitFor("next screen", () -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Taps the hub's apply button once the hub has checked the steps. */
	private static void apply(Activity hub) {
		View button = hub.findViewById(R.id.btn_ph_apply);
		TestHost.waitFor("steps checked", button::isEnabled);
		button.performClick();
	}

	private static String row(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(android.R.id.text2)).getText().toString();
	}

	private static ListView popupList() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return (ListView) popup.getContentView().findViewById(R.id.lv_ddl_list);
	}

	private static List<String> popupNames() {
		ListView list = popupList();
		Adapter adapter = list.getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.tv_ddl_item)).getText().toString());
		}
		return names;
	}

	/** Taps the drop-down row showing that name. */
	private static void pick(String name) {
		int position = popupNames().indexOf(name);
		assertTrue(name, position >= 0);
		ListView list = popupList();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Picks the first province, city and district in the region screen the page opened, and returns its result. */
	private static void pickRegion(Activity page) {
		Intent request = shadowOf(page).getNextStartedActivityForResult().intent;
		shadowOf(page).getNextStartedActivity();
		ProvinceCityActivity region = Robolectric.buildActivity(ProvinceCityActivity.class, request).setup().get();
		ListView areas = (ListView) region.findViewById(R.id.ls_area);
		for (int i = 0; i < 3; i++) {
			areas.performItemClick(null, 0, 0);
		}
		shadowOf(page).receiveResult(request, Activity.RESULT_OK, shadowOf(region).getResultIntent());
	}

	/** Turns the open date dialog's wheels to those rows (the day after the month, as scrolling does) and taps OK. */
	private static void pickDate(int yearRow, int monthRow, int dayRow) {
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		WheelView year = (WheelView) dialog.findViewById(R.id.wheel_view_year);
		WheelView month = (WheelView) dialog.findViewById(R.id.wheel_view_month);
		ViewParent picker = year.getParent();
		while (!(picker instanceof DatePicker)) {
			picker = picker.getParent();
		}
		year.select(yearRow);
		month.select(monthRow);
		((DatePicker) picker).onScrollEnd(month);
		((WheelView) dialog.findViewById(R.id.wheel_view_date)).select(dayRow);
		dialog.findViewById(R.id.btn_ok).performClick();
	}
}
