package co.alrorex.comm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.junit.Test;
import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import co.alrorex.comm.TestHost;
import co.alrorex.comm.api.bean.LoanApplication;
import co.alrorex.comm.util.Helper;
import co.alrorex.uledai.R;
import standin.Host;
import standin.LendingState;

/** The home tab: amount and term picker, payment detail, apply routing, loan cards, promotion pop-up, messages. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

	@Rule
	public final TestRule appWork = TestHost.appWorkEndsWithTheTest();

	private ActivityController<HomeActivity> controller;
	private HomeActivity home;

	private HomeActivity openHome() {
		HomeActivity.login = false;
		controller = Robolectric.buildActivity(HomeActivity.class).setup();
		home = controller.get();
		return home;
	}

	private String text(int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	private Intent waitForStart(String what) {
		Intent[] started = new Intent[1];
		TestHost.waitFor(what, () -> (started[0] = shadowOf(home).getNextStartedActivity()) != null);
		return started[0];
	}

	/** The stand-in's installment entry of that amount and tenor. */
	private static JSONObject installment(int role, String amount, String tenor) {
		synchronized (Host.state()) {
			for (Object o : Host.state().installments(role).getJSONArray(amount)) {
				if (tenor.equals(((JSONObject) o).getString("tenor"))) {
					return (JSONObject) o;
				}
			}
		}
		throw new AssertionError(amount + "/" + tenor);
	}

	private static String due(int role, String amount, String tenor) {
		return Helper.doubleFormat(installment(role, amount, tenor).getDoubleValue("installment")) + "元";
	}

	/** Everything the server asks of a student before applying, stored as the info screens would leave it. */
	static void completeStudent(String mobile) {
		synchronized (Host.state()) {
			LendingState.User u = TestHost.user(mobile);
			JSONObject address = new JSONObject();
			address.put("province", "440000");
			address.put("city", "440300");
			address.put("district", "440305");
			address.put("street", "科技园一路1号");
			JSONObject p = new JSONObject();
			p.put("name", "张三");
			p.put("cnid", "440305199801010011");
			p.put("pocket_money", 1500);
			p.put("resident_address", address);
			p.put("family_address", address);
			u.studentProfile = p;
			JSONObject education = new JSONObject();
			education.put("school", "深圳大学");
			u.educations.add(education);
			for (String relationship : new String[]{"parents", "friend"}) {
				JSONObject l = new JSONObject();
				l.put("relationship", relationship);
				u.liaisons.add(l);
			}
			for (String type : LendingState.DOC_TYPES_REQUIRED) {
				LendingState.Doc d = new LendingState.Doc();
				d.id = Host.state().newId();
				d.type = type;
				u.documents.put(type, d);
			}
		}
	}

	/** An application of the user as the server keeps it after POST loan_applications (state "applied"). */
	static LendingState.Application newApplication(String mobile, double amount, String tenor) {
		LendingState st = Host.state();
		synchronized (st) {
			LendingState.User u = TestHost.user(mobile);
			JSONObject product = st.product(u.roleType);
			LendingState.Application a = new LendingState.Application();
			a.id = String.valueOf(20000000 + st.newId());
			a.user = u;
			a.appliedAmount = a.amount = amount;
			a.appliedTenor = a.tenor = tenor;
			a.interestRate = product.getDoubleValue("interest_rate");
			a.feeRate = product.getDoubleValue("management_fee_rate");
			a.appliedAt = st.nowText();
			a.product = "normal";
			a.payCode = product.getString("pay_code");
			st.applications.add(a);
			return a;
		}
	}

	static void disburse(LendingState.Application a) {
		Host.approve(a.id);
		synchronized (Host.state()) {
			Host.state().disburse(a);
		}
	}

	@Test
	public void studentPicksAmountAndTermWithSeekBarsAndSeesThePaymentDetail() throws Exception {
		TestHost.signIn(1);
		openHome();
		TestHost.waitFor("installments", () -> "3000".equals(text(R.id.tv_home_list_view_top_pay_front)));
		assertEquals("6个月", text(R.id.tv_home_list_view_top_pay_date));
		assertEquals(due(1, "3000", "6M"), text(R.id.tv_home_list_view_top_payed));
		assertEquals(View.GONE, home.findViewById(R.id.radio_group_tenor_select).getVisibility());

		((SeekBar) home.findViewById(R.id.tsb_home_list_top_amounts)).setProgress(4);
		assertEquals("5000", text(R.id.tv_home_list_view_top_pay_front));
		assertEquals(due(1, "5000", "6M"), text(R.id.tv_home_list_view_top_payed));
		SeekBar tenors = (SeekBar) home.findViewById(R.id.tsb_home_list_top_tenors);
		assertEquals(4, tenors.getMax());
		tenors.setProgress(4);
		assertEquals("12个月", text(R.id.tv_home_list_view_top_pay_date));
		assertEquals(due(1, "5000", "12M"), text(R.id.tv_home_list_view_top_payed));

		home.findViewById(R.id.ll_home_list_view_top_payed_detail).performClick();
		AlertDialog pop = ShadowAlertDialog.getLatestAlertDialog();
		JSONObject e = installment(1, "5000", "12M");
		assertEquals("每期还款金额在" + Helper.doubleFormat(e.getDoubleValue("min_installment")) + "元至"
				+ Helper.doubleFormat(e.getDoubleValue("max_installment")) + "元之间",
				((TextView) pop.findViewById(R.id.tv_pop_pay_detail)).getText().toString());
		pop.findViewById(R.id.btn_pop_pay_detail_apply).performClick();
		assertTrue(!pop.isShowing());
	}

	@Test
	public void workerPicksTermWithRadioButtons() throws Exception {
		TestHost.signIn(2);
		openHome();
		TestHost.waitFor("installments", () -> "10000".equals(text(R.id.tv_home_list_view_top_pay_front)));
		assertEquals(due(2, "10000", "12M"), text(R.id.tv_home_list_view_top_payed));
		RadioGroup tenors = (RadioGroup) home.findViewById(R.id.radio_group_tenor_select);
		assertEquals(View.VISIBLE, tenors.getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.tsb_home_list_top_tenors).getVisibility());
		RadioButton last = (RadioButton) tenors.getChildAt(3);
		assertEquals("24个月", last.getText().toString());
		last.performClick();
		assertEquals("24个月", text(R.id.tv_home_list_view_top_pay_date));
		assertEquals(due(2, "10000", "24M"), text(R.id.tv_home_list_view_top_payed));

		// rebuilt from saved state, the screen holds its four pages and shows one
		controller.recreate();
		home = controller.get();
		ViewGroup pages = (ViewGroup) home.findViewById(R.id.fragment);
		int shown = 0;
		for (int i = 0; i < pages.getChildCount(); i++) {
			shown += pages.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		assertEquals(4, pages.getChildCount());
		assertEquals(1, shown);
	}

	@Test
	public void applyOpensTheSubmitScreenWhenAllowedAndTheInfoStepsOn406() throws Exception {
		String mobile = TestHost.signIn(1);
		openHome();
		TestHost.waitFor("installments", () -> "3000".equals(text(R.id.tv_home_list_view_top_pay_front)));
		View apply = home.findViewById(R.id.btn_home_list_view_top_apply);
		apply.performClick();
		assertEquals(ApplyPersonalInfoActivity.class.getName(), waitForStart("info steps").getComponent().getClassName());

		completeStudent(mobile);
		TestHost.waitFor("apply enabled again", apply::isEnabled);
		apply.performClick();
		assertEquals(SubmitApplicationActivity.class.getName(), waitForStart("submit screen").getComponent().getClassName());
	}

	@Test
	public void aForcedUpgradeIgnoredOnHomeShowsTheToastAndClosesEveryScreen() throws Exception {
		Host.offerVersion(2);
		Host.onlineParam("forced_upgrade", "2");
		try {
			TestHost.signIn(1);
			TestHost.waitFor("online parameters", () -> "2".equals(MobclickAgent.getConfigParams(RuntimeEnvironment.getApplication(), "forced_upgrade")));
			openHome();
			// the promotion pop-up may show after it
			AlertDialog[] update = new AlertDialog[1];
			TestHost.waitFor("update dialog", () -> {
				for (Dialog d : ShadowDialog.getShownDialogs()) {
					if (d instanceof AlertDialog && "发现新版本".contentEquals(shadowOf((AlertDialog) d).getTitle())) {
						update[0] = (AlertDialog) d;
					}
				}
				return update[0] != null;
			});
			update[0].getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			TestHost.waitFor("every screen closed", home::isFinishing);
			assertEquals("抱歉，您需要更新版本才能继续使用", ShadowToast.getTextOfLatestToast());
		} finally {
			Host.offerVersion(0);
			Host.onlineParam("forced_upgrade", null);
		}
	}

	@Test
	public void aLoanCardOpensTheScreenItsStateSays() throws Exception {
		String[][] routes = {{"aip", LoansConfirmActivity.class.getName(), "审批通过，请确认"},
				{"rejected", ProjectDetailsActivity.class.getName(), "已拒绝"}, {"push_backed", ProjectDetailsActivity.class.getName(), "已退回"},
				{"disbursed", RepayDetailActivity.class.getName(), "还款中"}, {"applied", MyProjectDetailsActivity.class.getName(), "正在审核"}};
		for (String[] route : routes) {
			String mobile = TestHost.signIn(1);
			LendingState.Application a = newApplication(mobile, 2000, "6M");
			if ("aip".equals(route[0])) {
				Host.approve(a.id);
			} else if ("rejected".equals(route[0])) {
				Host.reject(a.id);
			} else if ("push_backed".equals(route[0])) {
				Host.pushBack(a.id);
			} else if ("disbursed".equals(route[0])) {
				disburse(a);
			}
			openHome();
			ListView list = (ListView) home.findViewById(R.id.fragment_home_listView);
			ListAdapter adapter = list.getAdapter();
			// the header, the loan card, the button row, the banners
			TestHost.waitFor("loan card", () -> adapter.getCount() > 2 && adapter.getItemViewType(1) >= 0
					&& adapter.getView(1, null, list).findViewById(R.id.rl_fg_home_borrows).getVisibility() == View.VISIBLE);
			View card = adapter.getView(1, null, list);
			assertEquals(route[0], "2000.00", ((TextView) card.findViewById(R.id.tv_fg_home_new_amount_item)).getText().toString());
			assertEquals(route[2], ((TextView) card.findViewById(R.id.ll_fg_home_new_state_item)).getText().toString());
			card.findViewById(R.id.rl_fg_home_borrows).performClick();
			Intent started = shadowOf(home).getNextStartedActivity();
			assertEquals(route[0], route[1], started.getComponent().getClassName());
			Object params = "aip".equals(route[0]) ? started.getBundleExtra(BaseActivity.PARAMS).getSerializable(BaseActivity.PARAMS)
					: started.getSerializableExtra(BaseActivity.PARAMS);
			assertEquals(route[0], a.id, ((LoanApplication) params).getApplication_id());
		}
	}

	@Test
	public void bannersAndTheNoticeLineOpenTheirPages() throws Exception {
		TestHost.signIn(1);
		openHome();
		ListView list = (ListView) home.findViewById(R.id.fragment_home_listView);
		ViewFlipper notices = (ViewFlipper) home.findViewById(R.id.flipper);
		TestHost.waitFor("banners and notice", () -> list.getAdapter().getCount() >= 3 && notices.getChildCount() == 1);
		View banner = list.getAdapter().getView(2, null, list).findViewById(R.id.iv_fg_home_banner);
		assertEquals(View.VISIBLE, banner.getVisibility());
		banner.performClick();
		Intent page = shadowOf(home).getNextStartedActivity();
		assertTrue(page.getStringExtra(WebviewActivity.WEBLINK).startsWith(Host.rock2Server() + "/pages/banner_"));

		TextView notice = (TextView) notices.getChildAt(0);
		assertEquals("新用户首借可用还款券", notice.getText().toString());
		notice.performClick();
		assertEquals(Host.rock2Server() + "/pages/home_notice", shadowOf(home).getNextStartedActivity().getStringExtra(WebviewActivity.WEBLINK));
	}

	@Test
	public void thePromotionPopUpShowsOncePerPromotionAndRoutesByLinkType() throws Exception {
		String mobile = TestHost.signIn(2);
		newApplication(mobile, 10000, "12M");
		openHome();
		TestHost.waitFor("pop-up", () -> popUp() != null);
		AlertDialog first = popUp();
		first.findViewById(R.id.iv_home_page_content).performClick();
		Intent web = shadowOf(home).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("兑换码送还款券", web.getStringExtra(WebviewActivity.WEBTITLE));
		assertEquals(Host.rock2Server() + "/pages/home_page", web.getStringExtra(WebviewActivity.WEBLINK));

		controller.pause().resume();
		TestHost.settle(500);
		assertSame(first, ShadowAlertDialog.getLatestAlertDialog());

		JSONObject value = homePagePromotion();
		try {
			Intent loans = afterNewPromotion(value, 6);
			assertEquals(MyLoanlistSearchActivity.class.getName(), loans.getComponent().getClassName());
			assertEquals(1, ((List<?>) loans.getSerializableExtra(MyLoanlistSearchActivity.EXTRA_LOANS)).size());
			assertEquals(NSPersonalHomeActivity.class.getName(), afterNewPromotion(value, 5).getComponent().getClassName());

			// a new pop-up whose answer comes after its home screen has closed is not shown there
			synchronized (Host.state()) {
				value.put("link_type", 8);
				// the stand-in answers only once the state is let go, after the screen has closed
				home = Robolectric.buildActivity(HomeActivity.class).setup().get();
				home.finish();
			}
			TestHost.waitFor("the new pop-up saved", () -> "8".equals(home.getSharedPreferences("HomePage", 0).getString("link_type", null)));
			TestHost.settle(300);
			assertNull(popUp());
		} finally {
			synchronized (Host.state()) {
				value.put("link_type", 1);
			}
		}
	}

	/** The server publishes the pop-up with another link type; the home screen shows it on resume and its tap opens what the link type says. */
	private Intent afterNewPromotion(JSONObject value, int linkType) {
		AlertDialog old = popUp();
		synchronized (Host.state()) {
			value.put("link_type", linkType);
		}
		controller.pause().resume();
		TestHost.waitFor("new pop-up", () -> popUp() != null && popUp() != old);
		popUp().findViewById(R.id.iv_home_page_content).performClick();
		return waitForStart("link type " + linkType);
	}

	/** The latest promotion pop-up of this test's home screen (work of earlier tests may still show theirs). */
	private AlertDialog popUp() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.findViewById(R.id.iv_home_page_content) != null
				&& ((android.content.ContextWrapper) d.getContext()).getBaseContext() == home ? d : null;
	}

	private static JSONObject homePagePromotion() {
		synchronized (Host.state()) {
			for (Object o : Host.state().data.getJSONArray("promotions")) {
				if ("home_page".equals(((JSONObject) o).getString("resource"))) {
					return ((JSONObject) o).getJSONArray("values").getJSONObject(0);
				}
			}
		}
		throw new AssertionError("home_page");
	}

	private static int unread(String mobile) {
		synchronized (Host.state()) {
			int n = 0;
			for (JSONObject m : TestHost.user(mobile).messages) {
				n += m.getBooleanValue("read") ? 0 : 1;
			}
			return n;
		}
	}

	@Test
	public void theMessageIconShowsUnreadMessagesAndReadingThemClearsIt() throws Exception {
		String mobile = TestHost.signIn(1);
		LendingState.Application a = newApplication(mobile, 1000, "3M");
		Host.approve(a.id);
		synchronized (Host.state()) {
			TestHost.user(mobile).messages.get(0).put("url", Host.rock2Server() + "/pages/help");
		}
		openHome();
		View point = home.findViewById(R.id.iv_home_message_point);
		TestHost.waitFor("red dot", () -> point.getVisibility() == View.VISIBLE);
		home.findViewById(R.id.rl_home_message).performClick();
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(MessageActivity.class.getName(), open.getComponent().getClassName());

		MessageActivity messages = Robolectric.buildActivity(MessageActivity.class, open).setup().get();
		ListView list = (ListView) messages.findViewById(R.id.lv_message);
		TestHost.waitFor("messages", () -> list.getAdapter().getCount() >= 2);
		View newest = list.getAdapter().getView(0, null, list);
		assertEquals("审批通过", ((TextView) newest.findViewById(R.id.tv_message_title)).getText().toString());
		assertEquals(View.VISIBLE, newest.findViewById(R.id.iv_message_unread).getVisibility());
		assertEquals(2, unread(mobile));

		list.performItemClick(newest, 0, 0);
		TestHost.waitFor("first read", () -> unread(mobile) == 1);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		TestHost.waitFor("second read", () -> unread(mobile) == 0);
		Intent page = shadowOf(messages).getNextStartedActivity();
		assertEquals(PushableWebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("欢迎注册", page.getStringExtra(PushableWebViewActivity.WEBTITLE));
		assertEquals(View.INVISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.iv_message_unread).getVisibility());

		controller.pause().resume();
		TestHost.waitFor("red dot gone", () -> point.getVisibility() == View.INVISIBLE);
	}
}
