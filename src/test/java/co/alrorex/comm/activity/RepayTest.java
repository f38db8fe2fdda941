package co.alrorex.comm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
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
import co.alrorex.comm.reconstruction.api.processor.JSONObjectProcessor;
import co.alrorex.comm.witget.SecurityPasswordEditText;
import co.alrorex.uledai.R;
import standin.Host;
import standin.LendingState;

/** Repaying a disbursed (or overdue) loan on RepayDetailActivity against the lending stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RepayTest {

	@Rule
	public final TestRule appWork = TestHost.appWorkEndsWithTheTest();

	static final String CARD = "6222021234567894";
	static final String CODE = "246810";

	/** A signed-in student with a verified card of channel 0001, a security code and a disbursed loan; returns the loan id. */
	static String disbursed(String mobile, double amount, String tenor) {
		assertEquals(null, Host.signChannel(mobile, "0001", CARD));
		LendingState st = Host.state();
		synchronized (st) {
			st.users.get(mobile).securityCodeHash = LendingState.hash(CODE);
		}
		LendingState.Application a = TestHost.application(mobile, amount, tenor);
		assertTrue(Host.approve(a.id));
		synchronized (st) {
			// what a confirmed loan becomes (LendingBackend.confirm)
			a.bankCardId = a.user.cards.get(0).id;
			a.state = "confirmed";
			st.disburse(a);
		}
		return a.id;
	}

	/** A coupon of the user, as redeeming an exchange code makes it. */
	static int coupon(String mobile, double amount, String type, boolean used) {
		LendingState st = Host.state();
		synchronized (st) {
			com.alibaba.fastjson.JSONObject c = new com.alibaba.fastjson.JSONObject(true);
			c.put("id", st.newId());
			c.put("amount", amount);
			c.put("amount_type", type);
			c.put("started_at", st.today());
			c.put("expired_at", "2099-12-31");
			c.put("description", type.equals("amount") ? "新人还款券" : "利息九折券");
			JSONArray cond = new JSONArray();
			cond.add("单笔还款可用");
			c.put("conditions", cond);
			c.put("used", used);
			st.users.get(mobile).coupons.add(c);
			return c.getIntValue("id");
		}
	}

	/** RepayDetailActivity as the home list opens it for a disbursed loan, once its three loads are in. */
	static RepayDetailActivity open(String loanId) {
		LoanApplication la = new LoanApplication();
		la.setApplication_id(loanId);
		Bundle bundle = new Bundle();
		bundle.putSerializable("PARAMS", la);
		return open(new Intent(AppApplication.getApplication(), RepayDetailActivity.class).putExtras(bundle));
	}

	/** RepayDetailActivity from the intent that opens it, once its three loads are in. */
	static RepayDetailActivity open(Intent intent) {
		RepayDetailActivity a = Robolectric.buildActivity(RepayDetailActivity.class, intent).setup().get();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog); // the loading dialog
		TestHost.waitFor("loan loaded", () -> text(a, R.id.tv_repay_detail_list_head_bank_card_number).contains("7894")
				&& !text(a, R.id.tv_repay_detail_list_head_need_pay).isEmpty() && !ShadowDialog.getLatestDialog().isShowing());
		return a;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** The texts of the shown period rows: index label and state button. */
	static List<String> rows(RepayDetailActivity a) {
		ListView lv = (ListView) a.findViewById(R.id.lv_repay_detail);
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 4000);
		List<String> rows = new ArrayList<String>();
		for (int i = lv.getHeaderViewsCount(); i < lv.getChildCount(); i++) {
			View row = lv.getChildAt(i);
			rows.add(((TextView) row.findViewById(R.id.tv_repay_detail_list_item_index)).getText().toString().trim().replaceAll("\\s+", " ")
					+ "|" + ((TextView) row.findViewById(R.id.btn_repay_detail_list_item_state)).getText());
		}
		return rows;
	}

	static View repayButton(RepayDetailActivity a) {
		rows(a);
		ListView lv = (ListView) a.findViewById(R.id.lv_repay_detail);
		for (int i = lv.getHeaderViewsCount(); i < lv.getChildCount(); i++) {
			TextView b = (TextView) lv.getChildAt(i).findViewById(R.id.btn_repay_detail_list_item_state);
			if ("还款".contentEquals(b.getText())) {
				return b;
			}
		}
		throw new AssertionError("no repay button in " + rows(a));
	}

	/** The newest shown dialog holding the view. */
	static Dialog dialogWith(int id) {
		TestHost.waitFor("dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(id) != null);
		return ShadowDialog.getLatestDialog();
	}

	static Intent next(Activity a) {
		final Intent[] next = new Intent[1];
		TestHost.waitFor("a started screen", () -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0];
	}

	static LendingState.Application loan(String id) {
		return Host.state().application(id);
	}

	@Test
	public void periodsAndTotalsMatchTheLoan() throws Exception {
		String mobile = TestHost.signIn(1);
		String id = disbursed(mobile, 3000, "6M");
		RepayDetailActivity a = open(id);
		assertEquals("3000.0", text(a, R.id.tv_repay_detail_list_head_sum));
		assertEquals("6", text(a, R.id.tv_repay_detail_list_head_tenor));
		assertEquals("6222********7894", text(a, R.id.tv_repay_detail_list_head_bank_card_number));
		// 500 principal + 24 interest + 15 fee a period
		assertEquals("0.00元", text(a, R.id.tv_repay_detail_list_head_payed));
		assertEquals("3234.00元", text(a, R.id.tv_repay_detail_list_head_need_pay));
		List<String> rows = rows(a);
		assertEquals(6, rows.size());
		String date1 = loan(id).dues.get(0).date;
		assertEquals("第1期 " + date1 + "|还款", rows.get(0));
		assertEquals("未还款", rows.get(5).split("\\|")[1]);
		assertEquals(View.GONE, a.findViewById(R.id.rl_repay_detail_list_head_action).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.tv_repay_detail_list_head_process).getVisibility());
		// money on the account pays part of the period
		synchronized (Host.state()) {
			TestHost.user(mobile).balance = 100;
		}
		repayButton(a).performClick();
		Dialog confirm = dialogWith(R.id.tv_repay_confirm_amount);
		assertEquals("439.00", text(confirm, R.id.tv_repay_confirm_amount));
		assertEquals("本期还款: ￥539.00", text(confirm, R.id.tv_repay_confirm_need_pay));
		assertEquals("账户余额抵扣: -￥100.00", text(confirm, R.id.tv_repay_confirm_reduce));
	}

	@Test
	public void repayCurrentPeriodWithCouponThenNextPeriod() throws Exception {
		String mobile = TestHost.signIn(1);
		String id = disbursed(mobile, 3000, "6M");
		coupon(mobile, 50, "amount", false);
		RepayDetailActivity a = open(id);
		repayButton(a).performClick();
		Dialog confirm = dialogWith(R.id.tv_repay_confirm_amount);
		assertEquals("539.00", text(confirm, R.id.tv_repay_confirm_amount));
		assertEquals("银行卡(尾号7894) 实际付款", text(confirm, R.id.tv_repay_confirm_bank_cards_info));
		// pick the coupon on BonusCardsActivity
		confirm.findViewById(R.id.rl_repay_confirm_cards).performClick();
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(100, pick.requestCode);
		shadowOf(a).getNextStartedActivity();
		BonusCardsActivity cards = Robolectric.buildActivity(BonusCardsActivity.class, pick.intent).setup().get();
		GridView grid = (GridView) cards.findViewById(R.id.pgv_bonus);
		TestHost.waitFor("coupons", () -> grid.getAdapter().getCount() == 1);
		grid.performItemClick(null, 0, 0);
		cards.findViewById(R.id.head_right).performClick();
		assertTrue(cards.isFinishing());
		shadowOf(a).receiveResult(pick.intent, shadowOf(cards).getResultCode(), shadowOf(cards).getResultIntent());
		TestHost.waitFor("deduction", () -> "489.00".equals(text(confirm, R.id.tv_repay_confirm_amount)));
		assertEquals("使用红包，抵扣-50.00元", text(confirm, R.id.tv_repay_confirm_reduce_text));
		AccountJobsTest.type((SecurityPasswordEditText) confirm.findViewById(R.id.spet_repay_confirm_code), CODE);
		confirm.findViewById(R.id.btn_repay_confirm_submit).performClick();
		Intent success = next(a);
		assertEquals(RepaySuccessActivity.class.getName(), success.getComponent().getClassName());
		assertEquals("489.00", success.getStringExtra("amount"));
		synchronized (Host.state()) {
			LendingState.Repayment p = loan(id).pending.get(0);
			assertEquals(50, p.couponDeduction, 0.001);
			assertEquals(489, p.cash, 0.001);
		}
		// the screen reloads: the repayment is being processed
		TestHost.waitFor("processing", () -> a.findViewById(R.id.tv_repay_detail_list_head_process).getVisibility() == View.VISIBLE);
		assertEquals("处理中", rows(a).get(0).split("\\|")[1]);
		a.findViewById(R.id.tv_repay_detail_list_head_process).performClick();
		assertEquals("交易正在处理中，请稍后再尝试", ShadowToast.getTextOfLatestToast());
		// while it is processed, free repayment is refused with the server's reason
		RepayDetailActivity busy = open(id);
		busy.findViewById(R.id.tv_repay_detail_list_head_free_pay).performClick();
		assertEquals("当前有还款正在处理中", text(dialogWith(R.id.tv_alert_text), R.id.tv_alert_text));
		// the bank's debit result settles period 1; the coupon is spent
		Host.settleRepayments();
		RepayDetailActivity again = open(id);
		assertEquals("539.00元", text(again, R.id.tv_repay_detail_list_head_payed));
		assertEquals("2695.00元", text(again, R.id.tv_repay_detail_list_head_need_pay));
		assertEquals("已还1期 点击展开", text(again, R.id.tv_repay_detail_list_head_action));
		List<String> rows = rows(again);
		assertEquals(5, rows.size());
		assertTrue(rows.get(0), rows.get(0).startsWith("第2期") && rows.get(0).endsWith("|还款"));
		again.findViewById(R.id.rl_repay_detail_list_head_action).performClick();
		assertEquals("第1期 " + loan(id).dues.get(0).date + "|已还清", rows(again).get(0));
		repayButton(again).performClick();
		Dialog second = dialogWith(R.id.rl_repay_confirm_cards);
		second.findViewById(R.id.rl_repay_confirm_cards).performClick();
		BonusCardsActivity cards2 = Robolectric.buildActivity(BonusCardsActivity.class, shadowOf(again).getNextStartedActivityForResult().intent).setup().get();
		GridView grid2 = (GridView) cards2.findViewById(R.id.pgv_bonus);
		TestHost.waitFor("coupons", () -> grid2.getAdapter().getCount() == 1);
		grid2.performItemClick(null, 0, 0);
		assertEquals("该优惠券已使用或已过期", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anOverdueLoanOpensTheRepayScreenFromHomeAndMyLoansAndItsPeriodIsRepaid() throws Exception {
		String mobile = TestHost.signIn(1);
		String id = disbursed(mobile, 1000, "1M");
		Host.shiftDays(40);
		try {
			HomeActivity.login = false;
			HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
			ListView list = (ListView) home.findViewById(R.id.fragment_home_listView);
			TestHost.waitFor("loan card and buttons", () -> list.getAdapter().getCount() > 2
					&& list.getAdapter().getView(1, null, list).findViewById(R.id.rl_fg_home_borrows).getVisibility() == View.VISIBLE
					&& list.getAdapter().getView(2, null, list).findViewById(R.id.ll_fg_home_buttons).getVisibility() == View.VISIBLE);
			View card = list.getAdapter().getView(1, null, list);
			assertEquals("逾期中", ((TextView) card.findViewById(R.id.ll_fg_home_new_state_item)).getText().toString());
			card.findViewById(R.id.rl_fg_home_borrows).performClick();
			assertEquals(RepayDetailActivity.class.getName(), next(home).getComponent().getClassName());
			list.getAdapter().getView(2, null, list).findViewById(R.id.btn_fg_home_repayment).performClick();
			MyLoanlistSearchActivity loans = Robolectric.buildActivity(MyLoanlistSearchActivity.class, next(home)).setup().get();
			ListView rows = (ListView) loans.findViewById(R.id.lv_project_my_search);
			rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
			RepayDetailActivity a = open(next(loans));
			repayButton(a).performClick();
			Dialog confirm = dialogWith(R.id.tv_repay_confirm_amount);
			AccountJobsTest.type((SecurityPasswordEditText) confirm.findViewById(R.id.spet_repay_confirm_code), CODE);
			confirm.findViewById(R.id.btn_repay_confirm_submit).performClick();
			assertEquals(RepaySuccessActivity.class.getName(), next(a).getComponent().getClassName());
			assertEquals(1, Host.settleRepayments());
			assertEquals("closed", loan(id).state);
		} finally {
			Host.shiftDays(-40);
		}
	}

	/** The free-repay dialog with the amount typed in and the code entered, submitted. */
	static void submitFree(Dialog free, String amount) {
		((EditText) free.findViewById(R.id.et_repay_confirm_free_amount)).setText(amount);
		free.findViewById(R.id.btn_repay_confirm_free_submit).performClick();
		TestHost.settle(50);
	}

	@Test
	public void freeAmountIsCheckedAndAWrongCodeFails() throws Exception {
		String mobile = TestHost.signIn(1);
		String id = disbursed(mobile, 3000, "6M");
		RepayDetailActivity a = open(id);
		a.findViewById(R.id.tv_repay_detail_list_head_free_pay).performClick();
		Dialog free = dialogWith(R.id.et_repay_confirm_free_amount);
		assertEquals("自由还款", text(free, R.id.tv_repay_confirm_free_head));
		assertEquals("银行卡尾号7894 付款", text(free, R.id.tv_repay_confirm_free_bank_cards_info));
		submitFree(free, "");
		assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
		submitFree(free, "12.345");
		assertEquals("请输入正确的金额,保留小数点两位", ShadowToast.getTextOfLatestToast());
		// the payoff: all principal plus the current period's fees
		submitFree(free, "3039.01");
		assertEquals("亲，只需3039.0元就还清啦", ShadowToast.getTextOfLatestToast());
		assertTrue(loan(id).pending.isEmpty());
		AccountJobsTest.type((SecurityPasswordEditText) free.findViewById(R.id.spet_repay_confirm_free_code), "111111");
		submitFree(free, "800");
		Intent fail = next(a);
		assertEquals(RepayFailActivity.class.getName(), fail.getComponent().getClassName());
		assertEquals("交易密码错误", fail.getStringExtra("msg"));
		assertTrue(loan(id).pending.isEmpty());
	}

	@Test
	public void payEverythingClosesTheLoan() throws Exception {
		String mobile = TestHost.signIn(1);
		String id = disbursed(mobile, 3000, "6M");
		RepayDetailActivity a = open(id);
		a.findViewById(R.id.tv_repay_detail_list_head_free_pay).performClick();
		Dialog cancelled = dialogWith(R.id.et_repay_confirm_free_amount);
		AccountJobsTest.type((SecurityPasswordEditText) cancelled.findViewById(R.id.spet_repay_confirm_free_code), CODE);
		cancelled.findViewById(R.id.btn_repay_confirm_free_cancel).performClick();
		a.findViewById(R.id.tv_repay_detail_list_head_all_pay).performClick();
		Dialog free = dialogWith(R.id.et_repay_confirm_free_amount);
		assertEquals("提前还清", text(free, R.id.tv_repay_confirm_free_head));
		EditText amount = (EditText) free.findViewById(R.id.et_repay_confirm_free_amount);
		assertEquals("3039.00", amount.getText().toString());
		assertFalse(amount.isFocusable());
		// the code typed in the cancelled dialog is not sent again
		free.findViewById(R.id.btn_repay_confirm_free_submit).performClick();
		assertEquals(RepayFailActivity.class.getName(), next(a).getComponent().getClassName());
		AccountJobsTest.type((SecurityPasswordEditText) free.findViewById(R.id.spet_repay_confirm_free_code), CODE);
		free.findViewById(R.id.btn_repay_confirm_free_submit).performClick();
		Intent success = next(a);
		assertEquals(RepaySuccessActivity.class.getName(), success.getComponent().getClassName());
		assertEquals("3039.00", success.getStringExtra("amount"));
		Host.settleRepayments();
		synchronized (Host.state()) {
			assertEquals("closed", loan(id).state);
			assertEquals(0, LendingState.currentPeriod(loan(id)));
			assertEquals(0, TestHost.user(mobile).balance, 0.001);
		}
	}

	@Test
	public void resultScreensShowAmountAndReason() throws Exception {
		TestHost.signIn(1);
		Activity starter = Robolectric.buildActivity(Activity.class).setup().get();
		RepaySuccessActivity.launch(starter, "539.00");
		Intent intent = shadowOf(starter).getNextStartedActivity();
		RepaySuccessActivity ok = Robolectric.buildActivity(RepaySuccessActivity.class, intent).setup().get();
		assertEquals("539.00", text(ok, R.id.repay_amount));
		assertFalse(ok.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		ok.findViewById(R.id.btn_confirm).performClick();
		assertEquals(HomeActivity.class.getName(), next(ok).getComponent().getClassName());
		RepayFailActivity.launch(starter, "交易密码错误");
		intent = shadowOf(starter).getNextStartedActivity();
		RepayFailActivity failed = Robolectric.buildActivity(RepayFailActivity.class, intent).setup().get();
		assertEquals("交易密码错误", text(failed, R.id.tv_repay_failed_info));
		failed.findViewById(R.id.btn_confirm).performClick();
		assertTrue(failed.isFinishing());
		failed.findViewById(R.id.head_right).performClick();
		assertEquals(HomeActivity.class.getName(), next(failed).getComponent().getClassName());
	}

	/** The reply to one call of the app's API that a JSONObjectProcessor reads. */
	static JSONObject reply(java.util.function.Consumer<JSONObjectProcessor> call) {
		final JSONObject[] got = new JSONObject[1];
		call.accept(new JSONObjectProcessor(AppApplication.getApplication()) {
			@Override
			public void success(JSONObject json) {
				got[0] = json;
			}

			@Override
			public void error(int state, JSONObject json) {
				got[0] = json;
			}
		});
		TestHost.waitFor("reply", () -> got[0] != null);
		return got[0];
	}

	@Test
	public void olderRepayCallsUseTheSameState() throws Exception {
		String mobile = TestHost.signIn(1);
		String id = disbursed(mobile, 3000, "6M");
		assertEquals(539, reply(p -> AlrorexApi.getRepayAmount(p)).getDouble("amount"), 0.001);
		JSONObject body = new JSONObject();
		body.put("bank_card_id", loan(id).bankCardId);
		body.put("security_code", CODE);
		assertEquals(1, reply(p -> AlrorexApi.repay(body, p)).getJSONArray("repayments").length());
		assertEquals(1, loan(id).pending.size());
		Host.settleRepayments();
		final org.json.JSONArray[] dues = new org.json.JSONArray[1];
		AlrorexApi.getDues(new JSONArrayProcessor(AppApplication.getApplication()) {
			@Override
			public void success(org.json.JSONArray json) {
				dues[0] = json;
			}
		});
		TestHost.waitFor("dues", () -> dues[0] != null);
		assertEquals(18, dues[0].length());
		assertEquals("settled", dues[0].getJSONObject(0).getString("state"));
		assertEquals("open", dues[0].getJSONObject(3).getString("state"));
	}
}
