package co.alrorex.comm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import co.alrorex.comm.TestHost;
import co.alrorex.uledai.R;
import standin.Host;

/** Web pages and what they ask of the app (the JS bridge), sharing, and redeeming an exchange code. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

	@Rule
	public final TestRule appWork = TestHost.appWorkEndsWithTheTest();

	private WebviewActivity page;

	private void openPage() {
		Intent intent = new Intent();
		intent.putExtra(WebviewActivity.WEBLINK, Host.rock2Server() + "/pages/banner_student");
		intent.putExtra(WebviewActivity.WEBTITLE, "学生专享分期");
		page = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
	}

	/** What the page's script does with window.android.execute(json). */
	private void pageCalls(String json) throws Exception {
		WebView web = (WebView) page.findViewById(R.id.common_webview);
		Object bridge = shadowOf(web).getJavascriptInterface("android");
		Method execute = bridge.getClass().getMethod("execute", String.class);
		assertTrue(execute.isAnnotationPresent(android.webkit.JavascriptInterface.class));
		execute.setAccessible(true);
		execute.invoke(bridge, json);
	}

	private Intent next() {
		Intent[] started = new Intent[1];
		TestHost.waitFor("a screen", () -> (started[0] = shadowOf(page).getNextStartedActivity()) != null);
		return started[0];
	}

	@Test
	public void aLoanCommandOpensTheSubmitScreenWithTheProductOrTheInfoHubWhenInfoIsMissing() throws Exception {
		String mobile = TestHost.signIn(1);
		openPage();
		String loan = "{'method':'loan','amount':'2000','tenor':'6M','product':'P7'}";
		pageCalls(loan);
		Intent info = next();
		assertEquals(PersonalHomeActivity.class.getName(), info.getComponent().getClassName());

		HomeJobsTest.completeStudent(mobile);
		pageCalls(loan);
		Intent submit = next();
		assertEquals(SubmitApplicationActivity.class.getName(), submit.getComponent().getClassName());
		WebParameters product = (WebParameters) submit.getBundleExtra(BaseActivity.PARAMS).getSerializable("EXTRA_PROMOTION_PRODUCT");
		assertEquals("2000", product.getAmount());
		assertEquals("P7", product.getProduct());
	}

	@Test
	public void shareOffersOnlyPlatformsWithKeysThenPhoneAndCloseCommands() throws Exception {
		TestHost.signIn(1);
		openPage();
		pageCalls("{'method':'share','shareTitle':'有奖分享','shareDesc':'一起来借款','shareImgUrl':'','shareLink':'http://127.0.0.1/s'}");
		TestHost.waitFor("share dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(View.GONE, share.findViewById(R.id.btn_share_qq).getVisibility());
		assertEquals(View.GONE, share.findViewById(R.id.btn_share_qzone).getVisibility());
		assertEquals(View.GONE, share.findViewById(R.id.btn_share_sina).getVisibility());
		assertEquals(View.VISIBLE, share.findViewById(R.id.btn_share_friends).getVisibility());
		assertEquals(View.VISIBLE, share.findViewById(R.id.btn_share_sms).getVisibility());
		share.findViewById(R.id.btn_share_friends).performClick();
		assertFalse(share.isShowing());
		String posted = ShadowLog.getLogsForTag("UMSocialService").get(0).msg;
		assertTrue(posted, posted.contains("WEIXIN") && posted.contains("title=有奖分享") && posted.contains("url=http://127.0.0.1/s"));

		pageCalls("{'method':'phone_book','mobile':'4000000000'}");
		Intent dial = next();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:4000000000"), dial.getData());
		pageCalls("{'method':'close'}");
		TestHost.waitFor("closed", page::isFinishing);
	}

	@Test
	public void aMessagePageOpensItsLinksAsNewPagesAndDialsPhoneLinks() throws Exception {
		TestHost.signIn(1);
		Intent intent = new Intent();
		String link = Host.rock2Server() + "/pages/help";
		intent.putExtra(PushableWebViewActivity.WEBLINK, link);
		intent.putExtra(PushableWebViewActivity.WEBTITLE, "欢迎注册");
		PushableWebViewActivity pushed = Robolectric.buildActivity(PushableWebViewActivity.class, intent).setup().get();
		WebView web = (WebView) pushed.findViewById(R.id.common_webview);
		assertEquals(link, shadowOf(web).getLastLoadedUrl());
		WebViewClient client = shadowOf(web).getWebViewClient();
		assertFalse(client.shouldOverrideUrlLoading(web, link));
		assertFalse(client.shouldOverrideUrlLoading(web, Host.rock2Server() + "/pages/help/"));
		assertNull(shadowOf(pushed).getNextStartedActivity());
		client.onPageFinished(web, link);
		assertTrue(client.shouldOverrideUrlLoading(web, Host.rock2Server() + "/pages/about_us"));
		Intent next = shadowOf(pushed).getNextStartedActivity();
		assertEquals(PushableWebViewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(Host.rock2Server() + "/pages/about_us", next.getStringExtra(PushableWebViewActivity.WEBLINK));
		assertTrue(client.shouldOverrideUrlLoading(web, "tel:4000000000"));
		assertEquals(Intent.ACTION_DIAL, shadowOf(pushed).getNextStartedActivity().getAction());
	}

	@Test
	public void anExchangeCodeIsCheckedThenRedeemedOnce() throws Exception {
		String mobile = TestHost.signIn(1);
		ExchangeCodeActivity screen = Robolectric.buildActivity(ExchangeCodeActivity.class).setup().get();
		EditText code = (EditText) screen.findViewById(R.id.edit_exchange_code);
		View exchange = screen.findViewById(R.id.btn_exchange);
		code.setText("WELCOME-50");
		exchange.performClick();
		assertEquals("兑换码格式不正确", ShadowToast.getTextOfLatestToast());

		code.setText("WELCOME50");
		exchange.performClick();
		TestHost.waitFor("redeemed", () -> "WELCOME50 兑换码成功".equals(ShadowToast.getTextOfLatestToast()));
		synchronized (Host.state()) {
			assertEquals(1, TestHost.user(mobile).coupons.size());
		}
		TestHost.waitFor("button back", exchange::isEnabled);
		exchange.performClick();
		TestHost.waitFor("refused", () -> "兑换码已被使用".equals(ShadowToast.getTextOfLatestToast()));
		synchronized (Host.state()) {
			assertEquals(1, TestHost.user(mobile).coupons.size());
		}
	}
}
