package co.alrorex.comm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.PopupWindow;
import android.view.View;
import android.widget.ListView;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import com.alibaba.fastjson.JSONObject;

import co.alrorex.comm.AppApplication;
import co.alrorex.comm.TestHost;
import co.alrorex.comm.api.bean.ContactInfo;
import co.alrorex.comm.process.BaseProcessActivity;
import co.alrorex.comm.process.UserInfoProcessManager;
import co.alrorex.comm.reconstruction.api.AlrorexLoadConfigTask;
import co.alrorex.uledai.R;
import standin.Host;
import standin.LendingState;

/** The student's application steps: personal info, education, contacts, the steps hub. */
@RunWith(RobolectricTestRunner.class)
public class StudentApplyTest {

	@Rule
	public final TestRule appWork = TestHost.appWorkEndsWithTheTest();

	private String mobile;

	@Before
	public void setUp() throws Exception {
		mobile = TestHost.signIn(1);
		// The lookup tables, as WelcomeActivity's config sync fills them.
		new AlrorexLoadConfigTask().run();
		UserInfoProcessManager.getInstance().clear();
		AppApplication.canEditProfile = true;
	}

	@Test
	public void personalInfoRefusesABadIdThenSavesAndShowsTheSavedValues() {
		final PersonalHomeActivity hub = Robolectric.buildActivity(PersonalHomeActivity.class).setup().get();
		TestHost.waitFor("the steps checked", () -> hub.findViewById(R.id.btn_ph_apply).isEnabled());
		hub.findViewById(R.id.btn_ph_apply).performClick();
		Intent step = started(hub);
		assertEquals(ApplyPersonalInfoActivity.class.getName(), step.getComponent().getClassName());
		assertEquals(0, step.getIntExtra(BaseProcessActivity.PROCESS_VALUE, -1));

		ApplyPersonalInfoActivity a = Robolectric.buildActivity(ApplyPersonalInfoActivity.class, step).setup().get();
		TestHost.settle(300);
		text(a, R.id.ed_apinfo_username, "张小明");
		a.findViewById(R.id.process_next_btn).performClick();
		assertEquals(a.getString(R.string.prompt_id), textOf(a, R.id.tv_pin_errouseridcard));
		text(a, R.id.ed_apinfo_useridcard, "11010119900307123");
		text(a, R.id.ed_apinfo_pocket_money, "800");
		text(a, R.id.ed_reg_editext_apply_address, "学院路38号宿舍");
		text(a, R.id.ed_apinfo_home_With_address, "中山路100号");
		a.findViewById(R.id.ed_apinfo_address).performClick();
		pickRegion(a, 0, 0, 2);
		a.findViewById(R.id.ed_apinfo_home_address).performClick();
		pickRegion(a, 2, 0, 1);
		assertEquals("北京市、北京市、海淀区", ((TextView) a.findViewById(R.id.ed_apinfo_address)).getText().toString());

		a.findViewById(R.id.process_next_btn).performClick();
		TextView idError = (TextView) a.findViewById(R.id.tv_pin_errouseridcard);
		assertEquals(View.VISIBLE, idError.getVisibility());
		assertEquals(a.getString(R.string.application_process_errouseridcard), idError.getText().toString());
		TestHost.settle(200);
		assertNull(TestHost.user(mobile).studentProfile);

		text(a, R.id.ed_apinfo_useridcard, "11010119900307123X");
		a.findViewById(R.id.process_next_btn).performClick();
		Intent next = started(a);
		assertEquals(ApplyEducationInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra(BaseProcessActivity.PROCESS_VALUE, -1));
		assertEquals("张小明", TestHost.user(mobile).studentProfile.getString("name"));

		final ApplyPersonalInfoActivity again = Robolectric.buildActivity(ApplyPersonalInfoActivity.class).setup().get();
		TestHost.waitFor("saved profile", () -> "张小明".equals(textOf(again, R.id.ed_apinfo_username)));
		assertEquals("11010119900307123X", textOf(again, R.id.ed_apinfo_useridcard));
		assertEquals("广东省、广州市、天河区", textOf(again, R.id.ed_apinfo_home_address));
		assertEquals("学院路38号宿舍", textOf(again, R.id.ed_reg_editext_apply_address));
		assertEquals("800", textOf(again, R.id.ed_apinfo_pocket_money));
	}

	@Test
	public void hubMarksTheSavedStepAndEducationIsPostedThenPatched() throws Exception {
		seedProfile(TestHost.user(mobile));
		final PersonalHomeActivity hub = Robolectric.buildActivity(PersonalHomeActivity.class).setup().get();
		// a step opened before the hub's check has answered starts a check of its own
		Robolectric.buildActivity(ApplyEducationInfoActivity.class, new Intent(hub, ApplyEducationInfoActivity.class)
				.putExtra(BaseProcessActivity.IS_PROCESS_MODE, true).putExtra(BaseProcessActivity.PROCESS_VALUE, 1)).setup();
		final ListView steps = (ListView) hub.findViewById(R.id.lv_ph_steps);
		TestHost.waitFor("the steps checked", () -> hub.findViewById(R.id.btn_ph_apply).isEnabled());
		TestHost.settle(300);
		assertEquals(hub.getString(R.string.personal_home_step_complete), rowState(steps, 0));
		assertEquals(hub.getString(R.string.personal_home_step_incomplete), rowState(steps, 1));
		assertEquals(hub.getString(R.string.personal_home_step_incomplete), rowState(steps, 2));
		hub.findViewById(R.id.btn_ph_apply).performClick();
		Intent step = started(hub);
		assertEquals(ApplyEducationInfoActivity.class.getName(), step.getComponent().getClassName());

		ApplyEducationInfoActivity a = Robolectric.buildActivity(ApplyEducationInfoActivity.class, step).setup().get();
		TestHost.settle(300);
		text(a, R.id.ed_aeim_school, "清华大学");
		a.findViewById(R.id.tv_aeim_education).performClick();
		popupList(R.id.lv_ddl_list).performItemClick(null, 1, 1);
		assertEquals("本科", textOf(a, R.id.tv_aeim_education));
		a.findViewById(R.id.tv_aeim_entrance).performClick();
		ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
		shadowOf(a).getNextStartedActivity();
		ChooseEnrolledAndGraduatedActivity years = Robolectric.buildActivity(ChooseEnrolledAndGraduatedActivity.class, req.intent).setup().get();
		ListView yearList = (ListView) years.findViewById(R.id.lv_sheg_timedata);
		int enrolled = (Integer) yearList.getAdapter().getItem(6);
		yearList.performItemClick(null, 6, 6);
		yearList.performItemClick(null, 3, 3);
		shadowOf(a).receiveResult(req.intent, shadowOf(years).getResultCode(), shadowOf(years).getResultIntent());
		assertEquals(enrolled + "-" + (enrolled + 4), textOf(a, R.id.tv_aeim_entrance));
		a.findViewById(R.id.ed_aeim_provincecity).performClick();
		pickRegion(a, 1, 0, 2);
		text(a, R.id.ed_aeim_detailed_address, "双清路30号");

		a.findViewById(R.id.process_next_btn).performClick();
		assertEquals(ApplyContactActivity.class.getName(), started(a).getComponent().getClassName());
		LendingState.User u = TestHost.user(mobile);
		assertEquals(1, u.educations.size());
		assertEquals("2", u.educations.get(0).getString("degree_id"));
		assertEquals(enrolled + "-09-01", u.educations.get(0).getString("enrolled_at"));
		Object id = u.educations.get(0).get("id");

		final ApplyEducationInfoActivity again = Robolectric.buildActivity(ApplyEducationInfoActivity.class).setup().get();
		TestHost.waitFor("saved education", () -> "清华大学".equals(textOf(again, R.id.ed_aeim_school)));
		assertEquals("本科", textOf(again, R.id.tv_aeim_education));
		assertEquals("上海市、上海市、浦东新区", textOf(again, R.id.ed_aeim_provincecity));
		text(again, R.id.ed_aeim_detailed_address, "双清路31号");
		again.findViewById(R.id.btn_next).performClick();
		TestHost.waitFor("patched", again::isFinishing);
		assertEquals(1, u.educations.size());
		assertEquals(id, u.educations.get(0).get("id"));
		assertEquals("双清路31号", u.educations.get(0).getJSONObject("address").getString("street"));
		assertEquals(enrolled + "-09-01", u.educations.get(0).getString("enrolled_at"));
	}

	@Test
	public void twoContactsOneARelativeFromThePhoneBookCompleteTheStep() {
		TestHost.phoneBook(new String[] {"王妈妈", "+86 139-1111-2222"});
		UserInfoProcessManager.getInstance().initBeans(RuntimeEnvironment.getApplication());
		Intent step = new Intent(RuntimeEnvironment.getApplication(), ApplyContactActivity.class)
				.putExtra(BaseProcessActivity.IS_PROCESS_MODE, true).putExtra(BaseProcessActivity.PROCESS_VALUE, 2);
		ActivityController<ApplyContactActivity> controller = Robolectric.buildActivity(ApplyContactActivity.class, step).setup();
		final ApplyContactActivity a = controller.get();
		final ListView list = (ListView) a.findViewById(R.id.lv_apct_contact);
		TestHost.waitFor("two slots", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals(a.getString(R.string.mycontact_add_friend), rowText(list, 0, R.id.tv_mycontact_add));

		// the friend: typed in, a refused mobile first
		list.getAdapter().getView(0, null, list).performClick();
		AddContactActivity friend = Robolectric.buildActivity(AddContactActivity.class, started(a)).setup().get();
		friend.findViewById(R.id.edt_relation).performClick();
		popupList(R.id.lv_ddl_list2).performItemClick(null, 2, 2);
		assertEquals("朋友", textOf(friend, R.id.edt_relation));
		text(friend, R.id.edt_name, "李同学");
		text(friend, R.id.edt_company, "北京大学");
		text(friend, R.id.edt_position, "学生会干事");
		text(friend, R.id.edt_phone1, "12345678901");
		friend.findViewById(R.id.btn_preserve).performClick();
		TextView phoneError = (TextView) friend.findViewById(R.id.edt_phone1error);
		assertEquals(View.VISIBLE, phoneError.getVisibility());
		assertEquals(friend.getString(R.string.application_process_iphone), phoneError.getText().toString());
		TestHost.settle(200);
		assertEquals(0, TestHost.user(mobile).liaisons.size());
		text(friend, R.id.edt_phone1, "13800138000");
		friend.findViewById(R.id.btn_preserve).performClick();
		TestHost.waitFor("friend saved", friend::isFinishing);

		// the relative: picked from the phone book after the first-use guide
		list.getAdapter().getView(1, null, list).performClick();
		AddContactActivity parent = Robolectric.buildActivity(AddContactActivity.class, started(a)).setup().get();
		parent.findViewById(R.id.iv_contact_head).performClick();
		ShadowActivity.IntentForResult guide = shadowOf(parent).getNextStartedActivityForResult();
		assertEquals(GuideContactDialogActivity.class.getName(), guide.intent.getComponent().getClassName());
		shadowOf(parent).receiveResult(guide.intent, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult pick = shadowOf(parent).getNextStartedActivityForResult();
		ContactPickerActivity picker = Robolectric.buildActivity(ContactPickerActivity.class, pick.intent).setup().get();
		((ListView) picker.findViewById(R.id.lv_contact_picker)).performItemClick(null, 0, 0);
		shadowOf(parent).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("王妈妈", textOf(parent, R.id.edt_name));
		assertEquals("13911112222", textOf(parent, R.id.edt_phone1));
		parent.findViewById(R.id.edt_relation).performClick();
		popupList(R.id.lv_ddl_list2).performItemClick(null, 0, 0);
		text(parent, R.id.edt_company, "个体经营");
		text(parent, R.id.edt_position, "店主");
		parent.findViewById(R.id.btn_preserve).performClick();
		TestHost.waitFor("relative saved", parent::isFinishing);

		controller.pause().resume();
		TestHost.waitFor("saved contacts listed", () -> "王妈妈".equals(rowText(list, 1, R.id.tv_mycontact_name)));
		assertEquals("李同学", rowText(list, 0, R.id.tv_mycontact_name));
		a.findViewById(R.id.process_next_btn).performClick();
		Intent photos = started(a);
		assertEquals(PersonalAddPhotoActivity.class.getName(), photos.getComponent().getClassName());
		assertTrue(photos.getBooleanExtra("isProcessMode", false));
	}

	@Test
	public void anEmptyPhoneBookSaysSo() {
		RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", 0).edit().putBoolean("FirstUseContact", false).commit();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddContactActivity.class)
				.putExtra(AddContactActivity.Contact_Info, new ContactInfo(true, 1));
		AddContactActivity a = Robolectric.buildActivity(AddContactActivity.class, intent).setup().get();
		a.findViewById(R.id.iv_contact_head).performClick();
		assertEquals(a.getString(R.string.add_contact_error_message),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	// ------------------------------------------------------------------ helpers

	/** A complete student profile in the stand-in's state, as PUT api/v3/profile leaves it. */
	static void seedProfile(LendingState.User u) {
		JSONObject p = new JSONObject(true);
		p.put("name", "张小明");
		p.put("cnid", "11010119900307123X");
		p.put("pocket_money", 800.0);
		p.put("position_id", 1);
		p.put("resident_address", address("110000", "110100", "110108", "学院路38号宿舍"));
		p.put("family_address", address("440000", "440100", "440106", "中山路100号"));
		synchronized (Host.state()) {
			u.studentProfile = p;
		}
	}

	static JSONObject address(String province, String city, String district, String street) {
		JSONObject a = new JSONObject(true);
		a.put("province", province);
		a.put("city", city);
		a.put("district", district);
		a.put("street", street);
		return a;
	}

	static ListView popupList(int id) {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return (ListView) popup.getContentView().findViewById(id);
	}

	static String rowState(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(android.R.id.text2)).getText().toString();
	}

	static String rowText(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	static Intent started(final Activity from) {
		final ShadowActivity s = shadowOf(from);
		TestHost.waitFor("a started screen", () -> s.peekNextStartedActivity() != null);
		return s.getNextStartedActivity();
	}

	/** Runs the region picker the caller opened for result and hands its answer back. */
	static void pickRegion(Activity caller, int province, int city, int district) {
		ShadowActivity.IntentForResult req = shadowOf(caller).getNextStartedActivityForResult();
		shadowOf(caller).getNextStartedActivity();
		assertEquals(ProvinceCityActivity.class.getName(), req.intent.getComponent().getClassName());
		ProvinceCityActivity p = Robolectric.buildActivity(ProvinceCityActivity.class, req.intent).setup().get();
		ListView list = (ListView) p.findViewById(R.id.ls_area);
		for (int pos : new int[] { province, city, district }) {
			list.performItemClick(null, pos, pos);
		}
		assertTrue(p.isFinishing());
		shadowOf(caller).receiveResult(req.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
	}

	static void text(Activity a, int id, String value) {
		((TextView) a.findViewById(id)).setText(value);
	}

	static String textOf(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
