package co.alrorex.comm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import co.alrorex.comm.AppApplication;
import co.alrorex.comm.TestHost;
import co.alrorex.comm.api.bean.LoanApplication;
import co.alrorex.comm.reconstruction.api.AlrorexApi;
import co.alrorex.comm.reconstruction.api.processor.JSONArrayProcessor;
import co.alrorex.comm.reconstruction.config.AlrorexUserManager;
import co.alrorex.comm.util.FastJsonTools;
import co.alrorex.comm.witget.SecurityPasswordEditText;
import co.alrorex.uledai.R;
import standin.Host;
import standin.LendingState;

/** Confirming an approved loan on LoansConfirmActivity against the lending stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoanConfirmTest {

	@Rule
	public final TestRule appWork = TestHost.appWorkEndsWithTheTest();

	static final String ICBC_CARD = "6222021234567894";

	/** An application of the user, approved (aip) by the stand-in; returned as the home list gives it to LoansConfirmActivity. */
	static LoanApplication approved(String mobile, double amount, String tenor) {
		LendingState.Application a = TestHost.application(mobile, amount, tenor);
		final String id = a.id;
		synchronized (Host.state()) {
			a.productInfo = "学生分期";
		}
		assertTrue(Host.approve(id));
		// the list as HomePageFrament reads it (api/v2/loan_applications into LoanApplication)
		final List<LoanApplication> list = new ArrayList<LoanApplication>();
		AlrorexApi.getLoanApplications(new JSONArrayProcessor(AppApplication.getApplication()) {
			@Override
			public void success(JSONArray json) throws Exception {
				list.addAll(FastJsonTools.getObjectList(json.toString(), LoanApplication.class));
			}
		});
		TestHost.waitFor("applications", () -> !list.isEmpty());
		assertEquals(id, list.get(0).getApplication_id());
		return list.get(0);
	}

	/** LoansConfirmActivity as HomePageFrament opens it for an "aip" application. */
	static LoansConfirmActivity open(LoanApplication la) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("PARAMS", la);
		Intent intent = new Intent(AppApplication.getApplication(), LoansConfirmActivity.class);
		intent.putExtra(BaseActivity.PARAMS, bundle);
		return Robolectric.buildActivity(LoansConfirmActivity.class, intent).setup().get();
	}

	static String state(String applicationId) {
		synchronized (Host.state()) {
			return Host.state().application(applicationId).state;
		}
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		TestHost.settle(50);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A signed-in student with a verified card signed for the 0001 channel, and an approved application. */
	private LoanApplication readyToConfirm(boolean withSecurityCode) throws Exception {
		String mobile = TestHost.signIn(1);
		assertEquals(null, Host.signChannel(mobile, "0001", ICBC_CARD));
		if (withSecurityCode) {
			synchronized (Host.state()) {
				TestHost.user(mobile).securityCodeHash = LendingState.hash("135790");
			}
			AlrorexUserManager.getInstance().setSecurityCode(true);
		}
		return approved(mobile, 3000, "6M");
	}

	private void sendCode(LoansConfirmActivity a, String mobile) {
		TestHost.waitFor("card shown", () -> text(a, R.id.tv_endnumber).contains("7894"));
		click(a, R.id.confirm_otp_btn);
		TestHost.waitFor("loan otp", () -> Host.lastLoanOtp(mobile) != null);
		TestHost.waitFor("sent toast", () -> "发送短信成功，请查收.".equals(ShadowToast.getTextOfLatestToast()));
		((CheckBox) a.findViewById(R.id.cb_lc_checkbox)).setChecked(true);
	}

	@Test
	public void approvedApplicationShowsItsPlan() throws Exception {
		String mobile = TestHost.signIn(1);
		LoanApplication la = approved(mobile, 3000, "6M");
		// a time given to the minute only
		la.setApplied_at("2026-12-18 10:30");
		LoansConfirmActivity a = open(la);
		assertEquals("2026-12-18   10:30", text(a, R.id.tv_lc_applytime));
		assertEquals("3000.0", text(a, R.id.tv_approval_money));
		assertEquals("6", text(a, R.id.tv_approval_tenor));
		assertEquals("个月", text(a, R.id.tv_lons_time));
		// 3000/6 principal + 3000 x (0.8% interest + 0.5% fee) a month
		assertEquals("539", text(a, R.id.tv_terminally_repaymoney));
		assertEquals(".00", text(a, R.id.tv_lons_end));
		assertEquals(la.getApplication_id(), text(a, R.id.tv_lc_number));
		assertEquals("申请金额 : ￥3000.00", text(a, R.id.tv_apply_money));
		// no card yet: confirming is refused
		((CheckBox) a.findViewById(R.id.cb_lc_checkbox)).setChecked(true);
		click(a, R.id.btn_lc_commit);
		assertEquals("请先绑定银行卡", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wrongCodeIsRefusedAndTheRightCodeConfirms() throws Exception {
		LoanApplication la = readyToConfirm(true);
		String mobile = AlrorexUserManager.getMobile();
		LoansConfirmActivity a = open(la);
		sendCode(a, mobile);
		String code = Host.lastLoanOtp(mobile);
		EditText otp = a.findViewById(R.id.confirm_otp_edit_text);

		otp.setText("12345");
		click(a, R.id.btn_lc_commit);
		assertEquals("请填写正确的验证码", ShadowToast.getTextOfLatestToast());

		otp.setText(code.equals("000000") ? "111111" : "000000");
		click(a, R.id.btn_lc_commit);
		TestHost.waitFor("refusal", () -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("aip", state(la.getApplication_id()));

		View commit = a.findViewById(R.id.btn_lc_commit);
		TestHost.waitFor("commit enabled again", commit::isEnabled);
		otp.setText(code);
		click(a, R.id.btn_lc_commit);
		TestHost.waitFor("success screen", () -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(LoansConfirmSucceedActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
		assertEquals("disbursed", state(la.getApplication_id()));
	}

	@Test
	public void withoutSecurityCodeTheUserSetsOneAndTheConfirmGoesOn() throws Exception {
		LoanApplication la = readyToConfirm(false);
		String mobile = AlrorexUserManager.getMobile();
		LoansConfirmActivity a = open(la);
		sendCode(a, mobile);
		((EditText) a.findViewById(R.id.confirm_otp_edit_text)).setText(Host.lastLoanOtp(mobile));
		click(a, R.id.btn_lc_commit);
		IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		// Robolectric lists it among the plain starts too: taken off, so the wait below is for the success screen
		assertEquals(started.intent, shadowOf(a).getNextStartedActivity());
		assertEquals(SetSecurityActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(1001, started.requestCode);

		SetSecurityActivity s = Robolectric.buildActivity(SetSecurityActivity.class, started.intent).setup().get();
		SecurityPasswordEditText boxes = s.findViewById(R.id.spet_set_security_code);
		// the keyboard is asked for on the main thread, half a second after the boxes appear
		InputMethodManager keyboard = (InputMethodManager) s.getSystemService(Context.INPUT_METHOD_SERVICE);
		Thread.sleep(700);
		assertFalse(shadowOf(keyboard).isSoftInputVisible());
		TestHost.advance(500);
		assertTrue(shadowOf(keyboard).isSoftInputVisible());
		type(boxes, "246810");
		click(s, R.id.btn_set_security_submit);
		TestHost.advance(400);
		type(boxes, "246810");
		click(s, R.id.btn_set_security_submit);
		TestHost.waitFor("security code set", s::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		synchronized (Host.state()) {
			assertEquals(LendingState.hash("246810"), TestHost.user(mobile).securityCodeHash);
		}

		shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, null);
		TestHost.waitFor("confirmed", () -> "disbursed".equals(state(la.getApplication_id())));
		TestHost.waitFor("success screen", () -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(LoansConfirmSucceedActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void unsignedCardIsSignedThroughTheBindPage() throws Exception {
		String mobile = TestHost.signIn(1);
		BankCardTest.card(mobile, ICBC_CARD, 1, true);
		LoanApplication la = approved(mobile, 2000, "3M");
		LoansConfirmActivity a = open(la);
		TestHost.waitFor("to sign", () -> "待签约".equals(text(a, R.id.tv_card_state)));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.btn_alert_ok).performClick();
		TestHost.waitFor("bind page", () -> shadowOf(a).peekNextStartedActivityForResult() != null);
		IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(100, started.requestCode);
		String url = started.intent.getStringExtra(WebviewActivity.WEBLINK);
		assertTrue(url, url.startsWith(Host.rock2Server() + "/api/v3/wld_bind_card/"));

		// the page's form, as the user submits it in the WebView; the server redirects to the done link
		WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, started.intent).setup().get();
		String done = post(url, "account_number=" + ICBC_CARD);
		WebView web = page.findViewById(R.id.common_webview);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, done);
		assertTrue(page.isFinishing());

		shadowOf(a).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		TestHost.waitFor("signed", () -> "".equals(text(a, R.id.tv_card_state)));
		click(a, R.id.confirm_otp_btn);
		TestHost.waitFor("loan otp", () -> Host.lastLoanOtp(mobile) != null);
	}

	@Test
	public void agreementsLoadWithTheSessionHeaders() throws Exception {
		String mobile = TestHost.signIn(1);
		LoanApplication la = approved(mobile, 3000, "6M");
		LoansConfirmActivity a = open(la);
		click(a, R.id.tv_loans_ag);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(LoansAndRepaymentAgreementActivity.class.getName(), next.getComponent().getClassName());
		Activity ag = Robolectric.buildActivity(LoansAndRepaymentAgreementActivity.class, next).setup().get();
		String page = fetch(ag.findViewById(R.id.wv_loans_rep));
		assertTrue(page, page.contains("借款协议") && page.contains(la.getApplication_id()));

		AppApplication.amount = "3000";
		AppApplication.tenor = "6M";
		Activity ia = Robolectric.buildActivity(LoanAgreementActivity.class,
				new Intent(a, LoanAgreementActivity.class).putExtra(LoanAgreementActivity.EXTRA_KEY_TYPE, 1)).setup().get();
		WebView web = ia.findViewById(R.id.wv_lgmt_xieyi);
		TestHost.waitFor("installment agreement", () -> shadowOf(web).getLastLoadedUrl() != null);
		page = fetch(web);
		assertTrue(page, page.contains("分期服务协议") && page.contains("539"));
	}

	/** GETs what the WebView was told to load, with the headers it was given (a WebView loads nothing here). */
	private static String fetch(WebView web) throws Exception {
		String url = shadowOf(web).getLastLoadedUrl();
		assertNotNull(url);
		Map<String, String> headers = shadowOf(web).getLastAdditionalHttpHeaders();
		assertFalse(headers.isEmpty());
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		for (Map.Entry<String, String> h : headers.entrySet()) {
			c.setRequestProperty(h.getKey(), h.getValue());
		}
		assertEquals(200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** POSTs a form and returns where the server redirects to. */
	private static String post(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setInstanceFollowRedirects(false);
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(302, c.getResponseCode());
		return c.getHeaderField("Location");
	}

	/** Types a six-digit code into the six boxes, one at a time as the focus moves on. */
	static void type(SecurityPasswordEditText boxes, String code) {
		boxes.findViewById(R.id.pwd_one).requestFocus();
		for (char ch : code.toCharArray()) {
			((EditText) boxes.findFocus()).setText(String.valueOf(ch));
		}
	}
}
