package co.alrorex.comm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSONObject;

import co.alrorex.comm.AppApplication;
import co.alrorex.comm.TestHost;
import co.alrorex.comm.process.BaseProcessActivity;
import co.alrorex.comm.process.UserInfoProcessManager;
import co.alrorex.uledai.R;
import info.ralrovan.personalsocialreport.PersonalSocialReportEngine;
import standin.Host;
import standin.LendingState;

/** The credit information centre: the stand-in's authorisation states, each authorisation, polling, the worker step and fast mode. */
@RunWith(RobolectricTestRunner.class)
public class CreditInfoTest {

	@Rule
	public final TestRule appWork = TestHost.appWorkEndsWithTheTest();

	private String mobile;
	private ActivityController<CreditInfoActivity> controller;

	@Before
	public void setUp() {
		TestHost.phoneBook();
		CreditInfoActivity.isFromLoanApplication = false;
		CreditInfoActivity.promotionCode = null;
	}

	private String worker() throws Exception {
		mobile = TestHost.signIn(2);
		JSONObject p = new JSONObject();
		p.put("name", "王工");
		p.put("cnid", "110101199003077777");
		synchronized (Host.state()) {
			TestHost.user(mobile).salariatProfile = p;
		}
		return mobile;
	}

	private CreditInfoActivity open(Intent intent, int rows) {
		controller = Robolectric.buildActivity(CreditInfoActivity.class, intent).setup();
		waitRows(rows);
		return controller.get();
	}

	private CreditInfoActivity open(int rows) {
		return open(new Intent(AppApplication.getAppContext(), CreditInfoActivity.class), rows);
	}

	private void waitRows(final int rows) {
		TestHost.waitFor("the authorisation list", () -> list().getAdapter().getCount() == rows);
	}

	private ListView list() {
		return (ListView) controller.get().findViewById(R.id.listView_credit_info);
	}

	/** Row i as the list draws it: "title|text". */
	private String row(int i) {
		View v = list().getAdapter().getView(i, null, list());
		return ((TextView) v.findViewById(R.id.tv_list_credit_info_title)).getText() + "|"
				+ ((TextView) v.findViewById(R.id.tv_list_credit_info_text)).getText();
	}

	private void tap(int i) {
		View v = list().getAdapter().getView(i, null, list());
		list().performItemClick(v, i, i);
	}

	/** Back from a screen started here: CreditInfo stops, then starts again. */
	private void leaveAndReturn() {
		controller.pause().stop();
		controller.restart().resume();
	}

	private int auth(String item) {
		synchronized (Host.state()) {
			return TestHost.user(mobile).auth.get(item);
		}
	}

	private void setAuth(String item, int status) {
		synchronized (Host.state()) {
			TestHost.user(mobile).auth.put(item, status);
		}
	}

	@Test
	public void listShowsTheStandInItemsAndStatesOfEachIdentity() throws Exception {
		mobile = TestHost.signIn(1);
		CreditInfoActivity student = open(2);
		assertEquals("支付宝授权|未授权", row(0));
		assertEquals("通讯录授权|未授权", row(1));
		Button next = (Button) student.findViewById(R.id.btn_next);
		assertFalse(next.isEnabled());
		assertEquals(student.getString(R.string.credit_info_submit_enable_title), next.getText().toString());

		worker();
		setAuth("taobaoAuth", LendingState.AUTH_FAILED);
		CreditInfoActivity nsUser = open(5);
		assertEquals("支付宝授权|未授权", row(0));
		assertEquals("信用卡认证|未认证", row(1));
		assertEquals("社保授权|未授权", row(2));
		assertEquals("支付宝账户授权|未授权", row(3));
		assertEquals("淘宝账户授权|授权失败，请重试", row(4));
		next = (Button) nsUser.findViewById(R.id.btn_next);
		assertFalse(next.isEnabled());
		assertEquals(nsUser.getString(R.string.credit_info_submit_disable_title), next.getText().toString());
	}

	@Test
	public void creditCardIsCheckedByItsNumberThenByTheAmountPaidIn() throws Exception {
		worker();
		CreditInfoActivity activity = open(5);
		tap(1);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(CreditCardCollectActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("王工", started.getStringExtra("name"));
		controller.pause().stop();

		final CreditCardCollectActivity card = Robolectric.buildActivity(CreditCardCollectActivity.class, started).setup().get();
		((EditText) card.findViewById(R.id.et_credit_card_collect_number)).setText("4111111111111112");
		card.findViewById(R.id.btn_credit_card_collect_confirm).performClick();
		TestHost.waitFor("the refusal", () -> "请输入正确的信用卡号".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertEquals(LendingState.AUTH_UNREQUESTED, auth("creditcard"));

		((EditText) card.findViewById(R.id.et_credit_card_collect_number)).setText("4111111111111111");
		card.findViewById(R.id.btn_credit_card_collect_confirm).performClick();
		TestHost.waitFor("the cash-check page", () -> card.findViewById(R.id.btn_cash_check_confirm) != null);
		((EditText) card.findViewById(R.id.et_cash_check_amount)).setText(Host.lastCode(mobile, "card_deposit"));
		card.findViewById(R.id.btn_cash_check_confirm).performClick();
		TestHost.waitFor("the card check", card::isFinishing);
		assertEquals(LendingState.AUTH_SUCCESS, auth("creditcard"));

		controller.restart().resume();
		TestHost.waitFor("the card row", () -> row(1).equals("信用卡认证|已认证尾号1111的信用卡"));
	}

	@Test
	public void phoneBookUploadsTheContactsAndAnEmptyBookIsRefused() throws Exception {
		mobile = TestHost.signIn(1);
		CreditInfoActivity activity = open(2);
		tap(1);
		assertEquals(activity.getString(R.string.add_contact_error_message),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(LendingState.AUTH_UNREQUESTED, auth("phonebook"));

		TestHost.phoneBook(new String[] {"张三", "13800000001"}, new String[] {"李四", "13800000002"});
		tap(1);
		TestHost.waitFor("the phone-book row", () -> row(1).equals("通讯录授权|通讯录已授权"));
		synchronized (Host.state()) {
			assertEquals(2, TestHost.user(mobile).phonebookCount);
		}
	}

	@Test
	public void alipayWebAuthorisationOpensInTheWebviewAndTheRowSucceeds() throws Exception {
		mobile = TestHost.signIn(1);
		CreditInfoActivity activity = open(2);
		tap(0);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), started.getComponent().getClassName());
		String link = started.getStringExtra(WebviewActivity.WEBLINK);
		assertTrue(link, link.startsWith("https://openauth.alipay.com/oauth2/authorize.htm?") && link.endsWith("&state=" + mobile));
		controller.pause().stop();

		// The user agrees on Alipay's page; Alipay sends the browser to the tools server with the state.
		HttpURLConnection callback = (HttpURLConnection) new URL(Host.wedefendToolsServer() + "tools/alipay/callback?state=" + mobile
				+ "&auth_code=c0de").openConnection();
		callback.setInstanceFollowRedirects(false);
		assertEquals(302, callback.getResponseCode());
		String back = callback.getHeaderField("Location");
		Activity web = Robolectric.buildActivity(WebviewActivity.class, started).setup().get();
		WebView view = (WebView) web.findViewById(R.id.common_webview);
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, back));
		assertTrue(web.isFinishing());

		controller.restart().resume();
		TestHost.waitFor("the Alipay row", () -> row(0).equals("支付宝授权|支付宝已授权"));
	}

	@Test
	public void accountReportIsProcessingUntilTheNextPollTurnsItToSuccess() throws Exception {
		worker();
		CreditInfoActivity activity = open(5);
		tap(4);
		Intent taobao = shadowOf(activity).getNextStartedActivity();
		assertEquals("taobaoAuth", taobao.getStringExtra(AlipayAuthActivity.AUTH_TYPE));
		tap(3);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(AlipayAuthActivity.class.getName(), started.getComponent().getClassName());
		controller.pause().stop();

		final AlipayAuthActivity alipay = Robolectric.buildActivity(AlipayAuthActivity.class, started).setup().get();
		assertEquals("支付宝账户授权", ((TextView) alipay.findViewById(R.id.head_title)).getText().toString());
		((EditText) alipay.findViewById(R.id.et_alipay_auth_account)).setText("wang@example.com");
		((EditText) alipay.findViewById(R.id.et_alipay_auth_password)).setText("secret77");
		alipay.findViewById(R.id.btn_alipay_auth_submit).performClick();
		TestHost.waitFor("the account report", alipay::isFinishing);
		synchronized (Host.state()) {
			JSONObject report = TestHost.user(mobile).authReports.get(0);
			assertEquals("alipayAuth", report.getString("type"));
			assertEquals("wang@example.com", report.getString("username"));
			assertEquals("secret77", report.getString("password"));
		}
		assertEquals(LendingState.AUTH_PROCESSING, auth("alipayAuth"));

		// The refetch on return still answers "processing"; only the poll can bring the decision.
		controller.restart().resume();
		TestHost.waitFor("the account row", () -> row(3).equals("支付宝账户授权|支付宝已授权"));
		assertEquals(LendingState.AUTH_SUCCESS, auth("alipayAuth"));
	}

	@Test
	public void socialReportHandedBackBySdkIsSubmittedAndTheRowSucceeds() throws Exception {
		worker();
		open(5);
		tap(2);
		final JSONObject report = new JSONObject();
		report.put("city", "上海");
		report.put("months", 36);
		PersonalSocialReportEngine.getInstance().getListener().onResult(1000, report.toJSONString());
		TestHost.waitFor("the social-security row", () -> row(2).equals("社保授权|社保已授权"));
		synchronized (Host.state()) {
			JSONObject sent = TestHost.user(mobile).socialReport;
			assertEquals("王工", sent.getString("name"));
			assertEquals(report, sent.getJSONObject("data"));
		}
	}

	@Test
	public void workerStepGoesOnOnlyWithSocialSecurityCreditCardOrAlipay() throws Exception {
		worker();
		UserInfoProcessManager.getInstance().getBeans().clear();
		UserInfoProcessManager.getInstance().initBeans(AppApplication.getAppContext());
		Intent intent = new Intent(AppApplication.getAppContext(), CreditInfoActivity.class);
		intent.putExtra(BaseProcessActivity.IS_PROCESS_MODE, true);
		intent.putExtra(BaseProcessActivity.PROCESS_VALUE, 2);
		setAuth("alipayAuth", LendingState.AUTH_SUCCESS);
		setAuth("taobaoAuth", LendingState.AUTH_SUCCESS);
		CreditInfoActivity activity = open(intent, 5);

		activity.findViewById(R.id.process_next_btn).performClick();
		assertEquals("信用信息未填写完整，请检查确认", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		setAuth("alipay", LendingState.AUTH_SUCCESS);
		leaveAndReturn();
		TestHost.waitFor("the Alipay row", () -> row(0).equals("支付宝授权|支付宝已授权"));
		activity.findViewById(R.id.process_next_btn).performClick();
		assertEquals(ApplyContactActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void studentFastModeAppliesWithTheAuthorisationsOnceAllAreDone() throws Exception {
		mobile = TestHost.signIn(1);
		completeStudent();
		AppApplication.amount = "2000";
		AppApplication.tenor = "3M";
		ChooseModeActivity choose = Robolectric.buildActivity(ChooseModeActivity.class).setup().get();
		choose.findViewById(R.id.rl_fast_mode).performClick();
		Intent started = shadowOf(choose).getNextStartedActivity();
		setAuth("phonebook", LendingState.AUTH_SUCCESS);
		// the newer Alipay account item, asked too and done, counts like the others
		synchronized (Host.state()) {
			TestHost.user(mobile).alsoAsked.add("alipayAuth");
		}
		setAuth("alipayAuth", LendingState.AUTH_SUCCESS);
		CreditInfoActivity activity = open(started, 3);
		Button next = (Button) activity.findViewById(R.id.btn_next);
		assertFalse(next.isEnabled());

		setAuth("alipay", LendingState.AUTH_SUCCESS);
		leaveAndReturn();
		TestHost.waitFor("the button", next::isEnabled);
		next.performClick();
		assertEquals("恭喜您，极速模式已成功开启", ShadowToast.getTextOfLatestToast());
		TestHost.waitFor("the application", () -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(ApplySuccessActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		synchronized (Host.state()) {
			assertEquals("1,2", Host.state().applications.get(Host.state().applications.size() - 1).authorizations);
		}
	}

	/** What a student fills in before applying: profile, education, two contacts with a relative, the ID photos. */
	private void completeStudent() {
		JSONObject address = JSONObject.parseObject("{\"province\":\"1\",\"city\":\"2\",\"district\":\"3\",\"street\":\"学院路1号\"}");
		synchronized (Host.state()) {
			LendingState.User u = TestHost.user(mobile);
			JSONObject p = new JSONObject();
			p.put("name", "李同学");
			p.put("cnid", "110101200001011234");
			p.put("pocket_money", 1500);
			p.put("resident_address", address);
			p.put("family_address", address);
			u.studentProfile = p;
			u.educations.add(JSONObject.parseObject("{\"id\":1,\"school\":\"1\"}"));
			u.liaisons.add(JSONObject.parseObject("{\"id\":1,\"name\":\"李父\",\"relationship\":\"parents\",\"mobile\":\"13800000011\"}"));
			u.liaisons.add(JSONObject.parseObject("{\"id\":2,\"name\":\"王友\",\"relationship\":\"friend\",\"mobile\":\"13800000012\"}"));
			for (String t : LendingState.DOC_TYPES_REQUIRED) {
				u.documents.put(t, new LendingState.Doc());
			}
		}
	}
}
