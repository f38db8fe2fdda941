package co.alrorex.comm.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import co.alrorex.comm.TestHost;
import co.alrorex.comm.api.bean.LoanApplication;
import co.alrorex.comm.util.Helper;
import co.alrorex.uledai.R;
import standin.Host;
import standin.LendingState;

/** My loans list and the application / loan detail screens. */
@RunWith(RobolectricTestRunner.class)
public class LoanDetailsTest {

	@Rule
	public final TestRule appWork = TestHost.appWorkEndsWithTheTest();

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The application as GET loan_applications lists it. */
	private static LoanApplication listed(LendingState.Application a) {
		synchronized (Host.state()) {
			return JSON.parseObject(Host.state().applicationJson(a).toJSONString(), LoanApplication.class);
		}
	}

	private static Intent with(LoanApplication loan) {
		Intent intent = new Intent();
		intent.putExtra(BaseActivity.PARAMS, loan);
		return intent;
	}

	@Test
	public void myLoansListsTheLoanWithItsRepaymentProgressAndOpensItByState() throws Exception {
		String mobile = TestHost.signIn(1);
		LendingState.Application a = HomeJobsTest.newApplication(mobile, 3000, "3M");
		HomeJobsTest.disburse(a);
		synchronized (Host.state()) {
			for (LendingState.Due d : a.dues) {
				if (d.index == 1) {
					d.outstanding = 0;
				}
			}
		}
		HomeActivity.login = false;
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView homeList = (ListView) home.findViewById(R.id.fragment_home_listView);
		TestHost.waitFor("button row", () -> homeList.getAdapter().getCount() > 2
				&& homeList.getAdapter().getView(2, null, homeList).findViewById(R.id.ll_fg_home_buttons).getVisibility() == View.VISIBLE);
		homeList.getAdapter().getView(2, null, homeList).findViewById(R.id.btn_fg_home_repayment).performClick();
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(MyLoanlistSearchActivity.class.getName(), open.getComponent().getClassName());

		MyLoanlistSearchActivity loans = Robolectric.buildActivity(MyLoanlistSearchActivity.class, open).setup().get();
		ListView list = (ListView) loans.findViewById(R.id.lv_project_my_search);
		ListAdapter adapter = list.getAdapter();
		assertEquals(1, adapter.getCount());
		TestHost.waitFor("progress", () -> "33%".equals(((TextView) adapter.getView(0, null, list)
				.findViewById(R.id.tv_fg_home_borrow_item)).getText().toString()));
		View row = adapter.getView(0, null, list);
		assertEquals("3000.00", ((TextView) row.findViewById(R.id.tv_fg_home_new_amount_item)).getText().toString());
		list.performItemClick(row, 0, 0);
		Intent repay = shadowOf(loans).getNextStartedActivity();
		assertEquals(RepayDetailActivity.class.getName(), repay.getComponent().getClassName());
		assertEquals(a.id, ((LoanApplication) repay.getSerializableExtra(BaseActivity.PARAMS)).getApplication_id());

		// beside an older application, the latest comes first, also when its time is given to the minute only
		LendingState.Application older = HomeJobsTest.newApplication(mobile, 1000, "3M");
		synchronized (Host.state()) {
			older.appliedAt = "2026-12-18 09:59:59";
			a.appliedAt = "2026-12-18 10:00";
		}
		ArrayList<LoanApplication> both = new ArrayList<LoanApplication>(Arrays.asList(listed(older), listed(a)));
		MyLoanlistSearchActivity two = Robolectric.buildActivity(MyLoanlistSearchActivity.class,
				new Intent().putExtra(MyLoanlistSearchActivity.EXTRA_LOANS, both)).setup().get();
		ListView twoList = (ListView) two.findViewById(R.id.lv_project_my_search);
		assertEquals("3000.00", ((TextView) twoList.getAdapter().getView(0, null, twoList).findViewById(R.id.tv_fg_home_new_amount_item)).getText().toString());
	}

	@Test
	public void aPushedBackApplicationShowsItsReasonAndIsReappliedFromTheSubmitScreen() throws Exception {
		String mobile = TestHost.signIn(1);
		LendingState.Application a = HomeJobsTest.newApplication(mobile, 2000, "6M");
		Host.pushBack(a.id);
		ProjectDetailsActivity details = Robolectric.buildActivity(ProjectDetailsActivity.class, with(listed(a))).setup().get();
		assertEquals("已退回", text(details, R.id.tv_project_details_state));
		assertEquals("2000.00" + details.getString(R.string.home_page_sign_rmb), text(details, R.id.tv_project_details_amount));
		LinearLayout reasons = (LinearLayout) details.findViewById(R.id.ll_project_details_reason_list);
		TestHost.waitFor("reasons", () -> reasons.getChildCount() == 1);
		assertEquals("1. 资料需补充完善", ((TextView) reasons.getChildAt(0).findViewById(R.id.tv_reasondetail_item_text)).getText().toString());
		assertEquals(View.GONE, details.findViewById(R.id.ll_project_details_plan).getVisibility());

		details.findViewById(R.id.btn_project_details_re_apply).performClick();
		Intent submit = shadowOf(details).getNextStartedActivity();
		assertEquals(SubmitApplicationActivity.class.getName(), submit.getComponent().getClassName());
		Bundle params = submit.getBundleExtra(BaseActivity.PARAMS);
		assertEquals(a.id, params.getString("updateId"));
	}

	@Test
	public void aDisbursedLoanShowsItsRepaymentPlanAndAnOpenApplicationItsProgress() throws Exception {
		String mobile = TestHost.signIn(1);
		LendingState.Application a = HomeJobsTest.newApplication(mobile, 3000, "3M");
		HomeJobsTest.disburse(a);
		ProjectDetailsActivity details = Robolectric.buildActivity(ProjectDetailsActivity.class, with(listed(a))).setup().get();
		LinearLayout plan = (LinearLayout) details.findViewById(R.id.ll_project_details_plan_list);
		TestHost.waitFor("plan", () -> plan.getChildCount() == 3);
		assertEquals("3000.00", text(details, R.id.tv_project_details_principal));
		double interest = 0;
		for (LendingState.Due d : a.dues) {
			interest += "interest".equals(d.type) ? d.amount : 0;
		}
		assertEquals(Helper.doubleFormat(interest), text(details, R.id.tv_project_details_interest));
		assertEquals(View.GONE, details.findViewById(R.id.btn_project_details_re_apply).getVisibility());

		String other = TestHost.signIn(2);
		LendingState.Application b = HomeJobsTest.newApplication(other, 10000, "12M");
		LoanApplication applied = listed(b);
		Host.approve(b.id);
		MyProjectDetailsActivity progress = Robolectric.buildActivity(MyProjectDetailsActivity.class, with(applied)).setup().get();
		assertEquals("10000.00" + progress.getString(R.string.home_page_sign_rmb), text(progress, R.id.tv_project_my_loans_amount));
		TestHost.waitFor("fresh state", () -> "审批通过，请确认".equals(text(progress, R.id.tv_project_my_loans_state)));
	}
}
