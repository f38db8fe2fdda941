package co.alrorex.comm.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import java.net.URLEncoder;

import org.junit.Test;
import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import co.alrorex.comm.TestHost;
import co.alrorex.comm.activity.BindBankCardActivity;
import co.alrorex.comm.activity.BonusCardsActivity;
import co.alrorex.comm.activity.ExchangeCodeActivity;
import co.alrorex.comm.activity.HelpFagActivity;
import co.alrorex.comm.activity.HomeActivity;
import co.alrorex.comm.activity.MessageActivity;
import co.alrorex.comm.activity.MyLoanlistSearchActivity;
import co.alrorex.comm.activity.PersonalHomeActivity;
import co.alrorex.comm.activity.SecurityActivity;
import co.alrorex.comm.activity.WebviewActivity;
import co.alrorex.comm.util.Helper;
import co.alrorex.uledai.R;
import standin.Host;

/** The profile, help and more tabs of the home screen and the screens their entries open. */
@RunWith(RobolectricTestRunner.class)
public class ProfileAndMoreTest {

	@Rule
	public final TestRule appWork = TestHost.appWorkEndsWithTheTest();

	private HomeActivity home;

	private void openHome() {
		HomeActivity.login = false;
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	private String text(int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	private String started() {
		Intent[] next = new Intent[1];
		TestHost.waitFor("a screen", () -> (next[0] = shadowOf(home).getNextStartedActivity()) != null);
		return next[0].getComponent().getClassName();
	}

	private String opens(int entry) {
		home.findViewById(entry).performClick();
		return started();
	}

	@Test
	public void profileShowsBalanceAndCreditLineAndItsEntriesOpenTheirScreens() throws Exception {
		String mobile = TestHost.signIn(1);
		synchronized (Host.state()) {
			TestHost.user(mobile).balance = 88.5;
		}
		openHome();
		home.findViewById(R.id.btn_usercenter_layout).performClick();
		TestHost.waitFor("balance", () -> "88.50".equals(text(R.id.tv_personal_balance)));
		TestHost.waitFor("credit line", () -> "5000.00".equals(text(R.id.tv_personal_credit_line)));
		assertEquals(mobile, text(R.id.tv_personal_mobile));

		assertEquals(MyLoanlistSearchActivity.class.getName(), opens(R.id.ll_personal_loans));
		home.findViewById(R.id.ll_personal_bank_cards).performClick();
		ShadowActivity.IntentForResult cards = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(BindBankCardActivity.class.getName(), cards.intent.getComponent().getClassName());
		assertEquals(BindBankCardActivity.BANK_CARD_MANAGE, cards.requestCode);
		shadowOf(home).getNextStartedActivity();
		assertEquals(BonusCardsActivity.class.getName(), opens(R.id.ll_personal_coupons));
		assertEquals(ExchangeCodeActivity.class.getName(), opens(R.id.ll_personal_exchange_code));
		assertEquals(PersonalHomeActivity.class.getName(), opens(R.id.ll_personal_info));
		assertEquals(SecurityActivity.class.getName(), opens(R.id.ll_personal_security));

		home.findViewById(R.id.ll_personal_calculator).performClick();
		AlertDialog calculator = ShadowAlertDialog.getLatestAlertDialog();
		TextView due = (TextView) calculator.findViewById(R.id.tv_cal_reimbursement_amount);
		JSONObject entry;
		synchronized (Host.state()) {
			entry = Host.state().installments(1).getJSONArray("2000").getJSONObject(2);
		}
		assertEquals("6M", entry.getString("tenor"));
		String expected = "\uffe5" + Helper.doubleFormat(entry.getDoubleValue("installment"));
		TestHost.waitFor("calculator shows " + expected, () -> expected.equals(due.getText().toString()));
	}

	@Test
	public void helpTabShowsTheFaqOfTheIdentityWithTheNoticeAndRoutesItsLinks() throws Exception {
		TestHost.signIn(1);
		openHome();
		WebView faq = (WebView) home.findViewById(R.id.webView);
		String expected = home.getString(R.string.faq_student) + URLEncoder.encode("如有疑问请联系客服", "UTF-8");
		TestHost.waitFor("faq page", () -> expected.equals(shadowOf(faq).getLastLoadedUrl()));
		home.findViewById(R.id.btn_help_layout).performClick();
		TestHost.waitFor("page refresh", () -> "javascript:invokePageJS()".equals(shadowOf(faq).getLastLoadedUrl()));

		WebViewClient client = shadowOf(faq).getWebViewClient();
		assertTrue(client.shouldOverrideUrlLoading(faq, "tel:4000000000"));
		Intent dial = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:4000000000"), dial.getData());
		assertTrue(client.shouldOverrideUrlLoading(faq, Host.rock2Server() + "/pages/help"));
		Intent page = shadowOf(home).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(Host.rock2Server() + "/pages/help", page.getStringExtra(WebviewActivity.WEBLINK));
	}

	@Test
	public void moreTabEntriesOpenMessagesGuideSafetyAboutUsAndTheServerDetails() throws Exception {
		TestHost.signIn(1);
		openHome();
		home.findViewById(R.id.btn_more_layout).performClick();
		assertEquals(MessageActivity.class.getName(), opens(R.id.rl_more_systemMessage));
		assertEquals(HelpFagActivity.class.getName(), opens(R.id.rl_more_new_guidelines));

		home.findViewById(R.id.rl_more_security).performClick();
		Intent safety = shadowOf(home).getNextStartedActivity();
		assertEquals(home.getString(R.string.url_safety), safety.getStringExtra(WebviewActivity.WEBLINK));

		home.findViewById(R.id.rl_more_about_us).performClick();
		Intent[] about = new Intent[1];
		TestHost.waitFor("about us", () -> (about[0] = shadowOf(home).getNextStartedActivity()) != null);
		assertEquals(WebviewActivity.class.getName(), about[0].getComponent().getClassName());
		assertEquals(Host.rock2Server() + "/pages/about_us?source=app", about[0].getStringExtra(WebviewActivity.WEBLINK));
		assertEquals(home.getString(R.string.more_fg_about_us), about[0].getStringExtra(WebviewActivity.WEBTITLE));

		home.findViewById(R.id.env_indicator).performClick();
		AlertDialog details = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(details).getMessage().toString().contains(Host.rock2Server()));
	}
}
