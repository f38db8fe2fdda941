package co.alrorex.comm.activity;

import static co.alrorex.comm.activity.LoanConfirmTest.click;
import static co.alrorex.comm.activity.LoanConfirmTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import co.alrorex.comm.TestHost;
import co.alrorex.comm.reconstruction.api.AlrorexLoadConfigTask;
import co.alrorex.uledai.R;
import standin.Host;
import standin.LendingState;

/** Bank cards on BindBankCardActivity (add, verify, pick, delete) against the lending stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BankCardTest {

	@Rule
	public final TestRule appWork = TestHost.appWorkEndsWithTheTest();

	private String mobile;

	/** A card of the user in the stand-in (Beijing), verified by the stand-in's rule or not yet submitted. */
	static LendingState.Card card(String mobile, String number, int bankId, boolean verified) {
		LendingState st = Host.state();
		synchronized (st) {
			LendingState.Card c = new LendingState.Card();
			c.id = st.newId();
			c.userId = TestHost.user(mobile).id;
			c.bankId = bankId;
			c.accountNumber = number;
			c.province = "110000";
			c.city = "110100";
			c.createdAt = st.nowText();
			c.updatedAt = c.createdAt;
			TestHost.user(mobile).cards.add(c);
			if (verified) {
				st.verifyCard(c);
			}
			return c;
		}
	}

	@Before
	public void setUp() throws Exception {
		mobile = TestHost.signIn(1);
		// the lookup tables (banks, areas) as the app fetches them at start
		new AlrorexLoadConfigTask().run();
	}

	/** BindBankCardActivity as the confirm screen opens it (no passed card yet: its bind row). */
	private BindBankCardActivity openFromConfirm() {
		LoansConfirmActivity confirm = LoanConfirmTest.open(LoanConfirmTest.approved(mobile, 3000, "6M"));
		TestHost.settle(200);
		click(confirm, R.id.ll_lc_bangBankCard);
		IntentForResult started = shadowOf(confirm).getNextStartedActivityForResult();
		assertEquals(BindBankCardActivity.CONFIM_LOAN, started.requestCode);
		return open(started.intent);
	}

	private BindBankCardActivity open(Intent intent) {
		BindBankCardActivity a = Robolectric.buildActivity(BindBankCardActivity.class, intent).setup().get();
		// loaded: the card lists show, or with no card the add form opens
		TestHost.waitFor("card list", () -> a.findViewById(R.id.ll_bind_layout).getVisibility() == View.VISIBLE
				|| a.findViewById(R.id.ll_addcard_layout).getVisibility() == View.VISIBLE);
		return a;
	}

	/** The user's one card in the stand-in, or null when there is none. */
	private static LendingState.Card only(String mobile) {
		synchronized (Host.state()) {
			assertTrue(TestHost.user(mobile).cards.size() <= 1);
			return TestHost.user(mobile).cards.isEmpty() ? null : TestHost.user(mobile).cards.get(0);
		}
	}

	/** The shown alert with that title, or null. */
	private static AlertDialog alert(String title) {
		for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
				return (AlertDialog) d;
			}
		}
		return null;
	}

	private static String rowText(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void addCardBankFromItsNumberCityPicked() throws Exception {
		BindBankCardActivity a = openFromConfirm();
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_addcard_layout).getVisibility());
		EditText number = a.findViewById(R.id.edt_card_number);

		number.setText("6222021234567890");
		click(a, R.id.tv_card_name);
		assertEquals("银行卡号填写不正确", ShadowToast.getTextOfLatestToast());
		shadowOf(a).getNextStartedActivityForResult();
		click(a, R.id.btn_bind);
		assertEquals("信息不能为空", ShadowToast.getTextOfLatestToast());

		number.setText(LoanConfirmTest.ICBC_CARD);
		click(a, R.id.tv_card_name);
		assertEquals("中国工商银行", text(a, R.id.tv_card_name));
		assertEquals(null, shadowOf(a).getNextStartedActivityForResult());

		click(a, R.id.tv_bank_hostcity);
		IntentForResult city = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(200, city.requestCode);
		AddBankCityActivity picker = Robolectric.buildActivity(AddBankCityActivity.class, city.intent).setup().get();
		ListView list = picker.findViewById(R.id.lv_abk_procity);
		shadowOf(list).performItemClick(2);
		assertEquals("广东省", text(picker, R.id.tv_abk_province));
		shadowOf(list).performItemClick(1);
		assertTrue(picker.isFinishing());
		shadowOf(a).receiveResult(city.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("广东省、深圳市", text(a, R.id.tv_bank_hostcity));

		click(a, R.id.btn_bind);
		TestHost.waitFor("done alert", () -> only(mobile) != null && ShadowDialog.getLatestDialog().isShowing());
		LendingState.Card c = only(mobile);
		assertEquals(LoanConfirmTest.ICBC_CARD, c.accountNumber);
		assertEquals(1, c.bankId);
		assertEquals("440300", c.city);
		assertEquals("", c.state);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_alert_ok).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void unknownNumberOpensTheBankPicker() throws Exception {
		BindBankCardActivity a = openFromConfirm();
		((EditText) a.findViewById(R.id.edt_card_number)).setText("9999991234567893");
		click(a, R.id.tv_card_name);
		IntentForResult bank = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(BankSortActivity.class.getName(), bank.intent.getComponent().getClassName());
		BankSortActivity picker = Robolectric.buildActivity(BankSortActivity.class, bank.intent).setup().get();
		shadowOf((ListView) picker.findViewById(R.id.lv_bsa_sort)).performItemClick(4);
		shadowOf(a).receiveResult(bank.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("招商银行", text(a, R.id.tv_card_name));
	}

	@Test
	public void pendingCardIsVerifiedThenPickedForTheLoan() throws Exception {
		LendingState.Card c = card(mobile, LoanConfirmTest.ICBC_CARD, 1, false);
		BindBankCardActivity a = openFromConfirm();
		shadowOf((ListView) a.findViewById(R.id.lv_bind_waitcard)).performItemClick(0);
		AlertDialog submit = ShadowAlertDialog.getLatestAlertDialog();
		submit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestHost.waitFor("verified", () -> "pass".equals(only(mobile).state));
		TestHost.waitFor("submitted alert", () -> alert("提交成功") != null);
		assertEquals("您尾号为7894的银行卡已经提交审核，稍后会有工作人员与您联系，请耐心等待。", shadowOf(alert("提交成功")).getMessage().toString());

		ListView passed = a.findViewById(R.id.lv_bind_cardlist);
		TestHost.waitFor("passed list", () -> passed.getAdapter() != null && passed.getAdapter().getCount() == 1);
		shadowOf(passed).performItemClick(0);
		assertTrue(a.isFinishing());
		Intent result = shadowOf(a).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("中国工商银行", result.getStringExtra("bankname"));
		assertEquals("7894", result.getStringExtra("bankendnumber"));
		assertEquals(LoanConfirmTest.ICBC_CARD, result.getStringExtra("accountnumber"));
		assertEquals(c.id, result.getIntExtra("id", 0));
	}

	@Test
	public void cardOfAnotherBankFailsAndIsDeletedBySwipe() throws Exception {
		card(mobile, "6228481234567894", 1, false);
		BindBankCardActivity a = openFromConfirm();
		ListView waiting = a.findViewById(R.id.lv_bind_waitcard);
		shadowOf(waiting).performItemClick(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestHost.waitFor("verification failed", () -> "fail".equals(only(mobile).state));
		TestHost.waitFor("list reloaded", () -> "验证失败".equals(rowText(waiting.getChildAt(0), R.id.tv_bankcard_state)));
		shadowOf(waiting).performItemClick(0);
		assertEquals("该银行卡验证失败，您可以左划删除该银行卡", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		View row = waiting.getChildAt(0);
		swipeLeft(waiting, row);
		assertEquals(1, ((ViewSwitcher) row.findViewById(R.id.switch_bank_card_delete)).getDisplayedChild());
		row.findViewById(R.id.btn_delete).performClick();
		TestHost.waitFor("deleted", () -> only(mobile) == null);
		TestHost.waitFor("list reloaded", () -> a.findViewById(R.id.ll_addcard_layout).getVisibility() == View.VISIBLE);
	}

	@Test
	public void passedCardCannotBeSwiped() throws Exception {
		card(mobile, LoanConfirmTest.ICBC_CARD, 1, true);
		BindBankCardActivity a = open(new Intent());
		ListView passed = a.findViewById(R.id.lv_bind_cardlist);
		View row = passed.getChildAt(0);
		swipeLeft(passed, row);
		assertEquals(0, ((ViewSwitcher) row.findViewById(R.id.switch_bank_card_delete)).getDisplayedChild());
	}

	/** A finger moving from the row's right side to its left. */
	private static void swipeLeft(ListView list, View row) {
		float y = row.getTop() + row.getHeight() / 2f;
		float x = row.getRight() - 10;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x - 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x - 100, y, 0));
		TestHost.settle(50);
	}
}
