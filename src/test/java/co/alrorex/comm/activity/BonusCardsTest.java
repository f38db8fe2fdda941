package co.alrorex.comm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import co.alrorex.comm.AppApplication;
import co.alrorex.comm.TestHost;
import co.alrorex.comm.witget.pullableviews.PullToRefreshLayout;
import co.alrorex.uledai.R;
import standin.Host;

/** The coupon list (BonusCardsActivity): browsing with the "new" badge, pull to refresh, the rules page, choosing a coupon for a repayment. */
@RunWith(RobolectricTestRunner.class)
public class BonusCardsTest {

	@Rule
	public final TestRule appWork = TestHost.appWorkEndsWithTheTest();

	static BonusCardsActivity open(Intent intent, int count) {
		BonusCardsActivity a = Robolectric.buildActivity(BonusCardsActivity.class, intent).setup().get();
		GridView grid = (GridView) a.findViewById(R.id.pgv_bonus);
		TestHost.waitFor("coupons", () -> grid.getAdapter().getCount() == count);
		return a;
	}

	/** Each shown card: its amount and type name, then "new", "overdue" or "-" for its badge, then "checked" if so. */
	static List<String> cards(Activity a) {
		GridView grid = (GridView) a.findViewById(R.id.pgv_bonus);
		grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 480, 4000);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			View c = grid.getChildAt(i);
			View badge = c.findViewById(R.id.iv_grid_bonus_item_overdue);
			int art = badge.getVisibility() != View.VISIBLE ? 0 : shadowOf(((android.widget.ImageView) badge).getDrawable()).getCreatedFromResId();
			out.add(((TextView) c.findViewById(R.id.tv_grid_bonus_item_bonus)).getText() + ""
					+ ((TextView) c.findViewById(R.id.tv_grid_bonus_item_type_name)).getText()
					+ (art == R.drawable.grid_item_new ? " new" : art == R.drawable.grid_item_overdue ? " overdue" : " -")
					+ (c.findViewById(R.id.iv_grid_bonus_item_check).getVisibility() == View.VISIBLE ? " checked" : ""));
		}
		return out;
	}

	static void expire(String mobile, int couponId) {
		synchronized (Host.state()) {
			for (com.alibaba.fastjson.JSONObject c : TestHost.user(mobile).coupons) {
				if (c.getIntValue("id") == couponId) {
					c.put("expired_at", "2020-01-01");
				}
			}
		}
	}

	/** A finger pulling the list down by the given pixels and letting go. */
	static void pull(PullToRefreshLayout layout, int px) {
		long t = SystemClock.uptimeMillis();
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 10; y <= 10 + px; y += 20) {
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 10 + px, 0));
	}

	@Test
	public void browseShowsNewCardsUntilSeenAndRefreshes() throws Exception {
		String mobile = TestHost.signIn(1);
		RepayTest.coupon(mobile, 0.1, "percent", false);
		RepayTest.coupon(mobile, 50, "amount", false);
		RepayTest.coupon(mobile, 20, "amount", true);
		expire(mobile, RepayTest.coupon(mobile, 30, "amount", false));
		BonusCardsActivity a = open(new Intent(AppApplication.getApplication(), BonusCardsActivity.class), 4);
		// enabled first, then expired, then used
		assertEquals("[10免息卡 new, 50红包 new, 30红包 overdue, 20红包 -]", cards(a).toString());
		// a new coupon arrives; the pull reloads, and the cards shown before are now read
		RepayTest.coupon(mobile, 5, "amount", false);
		pull((PullToRefreshLayout) a.findViewById(R.id.ptrl_bonus), 600);
		GridView grid = (GridView) a.findViewById(R.id.pgv_bonus);
		TestHost.waitFor("refreshed", () -> grid.getAdapter().getCount() == 5);
		assertEquals("[5红包 new, 10免息卡 -, 50红包 -, 30红包 overdue, 20红包 -]", cards(a).toString());
		// the rules page
		a.findViewById(R.id.head_right).performClick();
		Intent rules = shadowOf(a).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), rules.getComponent().getClassName());
		assertEquals("使用规则", rules.getStringExtra(WebviewActivity.WEBTITLE));
		assertEquals(a.getString(R.string.url_card_instructions), rules.getStringExtra(WebviewActivity.WEBLINK));
	}

	@Test
	public void selectionModeReturnsOneEnabledCard() throws Exception {
		String mobile = TestHost.signIn(1);
		String loanId = RepayTest.disbursed(mobile, 3000, "6M");
		int percent = RepayTest.coupon(mobile, 0.1, "percent", false);
		int amount = RepayTest.coupon(mobile, 50, "amount", false);
		RepayTest.coupon(mobile, 20, "amount", true);
		Intent intent = new Intent(AppApplication.getApplication(), BonusCardsActivity.class);
		intent.putExtra("DuesAmount", 539.0);
		intent.putExtra("LoanApplicationId", loanId);
		intent.putExtra("CouponId", String.valueOf(amount));
		BonusCardsActivity a = open(intent, 3);
		assertEquals("使用", ((TextView) a.findViewById(R.id.head_right_text)).getText().toString());
		// the card chosen before comes checked; no "new" badges in this mode
		assertEquals("[10免息卡 -, 50红包 - checked, 20红包 -]", cards(a).toString());
		GridView grid = (GridView) a.findViewById(R.id.pgv_bonus);
		grid.performItemClick(null, 1, 1);
		assertEquals("[10免息卡 -, 50红包 -, 20红包 -]", cards(a).toString());
		a.findViewById(R.id.head_right).performClick();
		assertEquals("亲，请至少选择一张卡券哦~", ShadowToast.getTextOfLatestToast());
		grid.performItemClick(null, 2, 2);
		assertEquals("该优惠券已使用或已过期", ShadowToast.getTextOfLatestToast());
		grid.performItemClick(null, 1, 1);
		grid.performItemClick(null, 0, 0);
		// a checked percent card tells its deduction: 10% of the period's 39.00 fees
		assertEquals("[10免息卡 - checked, 50红包 -, 20红包 -]", cards(a).toString());
		assertEquals("减免3.9元", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_grid_bonus_item_description)).getText().toString());
		a.findViewById(R.id.head_right).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Intent result = shadowOf(a).getResultIntent();
		assertEquals(String.valueOf(percent), result.getStringExtra("cardId"));
		assertEquals("percent", result.getStringExtra("cardType"));
		assertEquals(539.0, result.getDoubleExtra("DuesAmount", 0), 0.001);
		assertTrue(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
