package co.alrorex.comm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.alrorex.comm.api.bean.LoanApplication;
import co.alrorex.comm.reconstruction.api.AlrorexApi;
import co.alrorex.comm.reconstruction.api.processor.JSONObjectProcessor;
import co.alrorex.comm.reconstruction.config.AlrorexUserManager;
import co.alrorex.comm.util.AlrorexUtil;
import co.alrorex.comm.util.DateUtil;
import co.alrorex.comm.util.FastJsonTools;
import co.alrorex.comm.util.Helper;
import co.alrorex.comm.util.StateUtil;
import co.alrorex.uledai.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 借款详情（被拒绝、被退回、已放款的申请）：申请信息，拒绝或退回原因，已放款的还款计划，
 * 被退回的申请可重新申请。extras 为平铺的 Bundle："PARAMS" 为 LoanApplication，可带 "PayCode"。
 */
public class ProjectDetailsActivity extends BaseActivity implements View.OnClickListener {

	private LoanApplication loan;
	private String payCode;

	private TextView tv_project_details_state;
	private TextView tv_project_details_amount;
	private TextView tv_project_details_tenor;
	private TextView tv_project_details_installment;
	private TextView tv_project_details_applied_at;
	private TextView tv_project_details_approved_at;
	private TextView tv_project_details_repayment_way;
	private TextView tv_project_details_channel;
	private LinearLayout ll_project_details_reasons;
	private TextView tv_project_details_reason_title;
	private LinearLayout ll_project_details_reason_list;
	private LinearLayout ll_project_details_plan;
	private TextView tv_project_details_principal;
	private TextView tv_project_details_interest;
	private TextView tv_project_details_management_fee;
	private LinearLayout ll_project_details_plan_list;
	private Button btn_project_details_re_apply;

	public static void launch(Context context, Bundle bundle) {
		Intent intent = new Intent(context, ProjectDetailsActivity.class);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_project_details);
		((TextView) findViewById(R.id.head_title)).setText(R.string.project_details_title);
		findViewById(R.id.head_right).setVisibility(View.INVISIBLE);
		findViewById(R.id.head_back).setOnClickListener(this);

		tv_project_details_state = (TextView) findViewById(R.id.tv_project_details_state);
		tv_project_details_amount = (TextView) findViewById(R.id.tv_project_details_amount);
		tv_project_details_tenor = (TextView) findViewById(R.id.tv_project_details_tenor);
		tv_project_details_installment = (TextView) findViewById(R.id.tv_project_details_installment);
		tv_project_details_applied_at = (TextView) findViewById(R.id.tv_project_details_applied_at);
		tv_project_details_approved_at = (TextView) findViewById(R.id.tv_project_details_approved_at);
		tv_project_details_repayment_way = (TextView) findViewById(R.id.tv_project_details_repayment_way);
		tv_project_details_channel = (TextView) findViewById(R.id.tv_project_details_channel);
		ll_project_details_reasons = (LinearLayout) findViewById(R.id.ll_project_details_reasons);
		tv_project_details_reason_title = (TextView) findViewById(R.id.tv_project_details_reason_title);
		ll_project_details_reason_list = (LinearLayout) findViewById(R.id.ll_project_details_reason_list);
		ll_project_details_plan = (LinearLayout) findViewById(R.id.ll_project_details_plan);
		tv_project_details_principal = (TextView) findViewById(R.id.tv_project_details_principal);
		tv_project_details_interest = (TextView) findViewById(R.id.tv_project_details_interest);
		tv_project_details_management_fee = (TextView) findViewById(R.id.tv_project_details_management_fee);
		ll_project_details_plan_list = (LinearLayout) findViewById(R.id.ll_project_details_plan_list);
		btn_project_details_re_apply = (Button) findViewById(R.id.btn_project_details_re_apply);
		btn_project_details_re_apply.setOnClickListener(this);

		Bundle extras = getIntent().getExtras();
		loan = (LoanApplication) extras.getSerializable(PARAMS);
		payCode = extras.getString("PayCode");
		showApplication();
		getLoanApplication();
	}

	private void showApplication() {
		StateUtil.judgeStates(this, tv_project_details_state, loan);
		tv_project_details_amount.setText(Helper.doubleFormat(loan.getAmount()) + getString(R.string.home_page_sign_rmb));
		tv_project_details_tenor.setText(DateUtil.getTenorT(loan.getTenor()));
		tv_project_details_installment.setText(Helper.doubleFormat(loan.getAmount_per_installment()) + getString(R.string.home_page_sign_rmb));
		tv_project_details_applied_at.setText(AlrorexUtil.cutTailForTime(loan.getApplied_at()));
		tv_project_details_approved_at.setText(AlrorexUtil.cutTailForTime(loan.getApproved_at()));
		tv_project_details_repayment_way.setText(loan.getRepayment_method());
		String channel = payCode != null ? payCode : loan.getPay_code();
		tv_project_details_channel.setText(channel);
		// 被退回的申请可以重新提交
		btn_project_details_re_apply.setVisibility("push_backed".equals(loan.getState()) ? View.VISIBLE : View.GONE);
	}

	/**
	 * 取申请的最新数据；被拒绝或退回时显示 "reasons" 中的原因，已放款的再取还款计划。
	 */
	private void getLoanApplication() {
		AlrorexApi.getLoanApplication(Integer.parseInt(loan.getApplication_id()), new JSONObjectProcessor(this) {
			@Override
			public void success(JSONObject json) throws Exception {
				LoanApplication fresh = FastJsonTools.getObject(json.toString(), LoanApplication.class);
				if (fresh != null) {
					fresh.setProgress(loan.getProgress());
					fresh.setRepaymentState(loan.getRepaymentState());
					loan = fresh;
					showApplication();
				}
				showReasons(json.optJSONArray("reasons"));
				if ("disbursed".equals(loan.getState()) || "overdue".equals(loan.getState()) || "closed".equals(loan.getState())) {
					getLoan();
				}
			}

			@Override
			public void error(int state, JSONObject json) throws Exception {
			}
		});
	}

	private void showReasons(JSONArray reasons) throws Exception {
		ll_project_details_reason_list.removeAllViews();
		if (reasons == null || reasons.length() == 0
				|| !("rejected".equals(loan.getState()) || "push_backed".equals(loan.getState()))) {
			ll_project_details_reasons.setVisibility(View.GONE);
			return;
		}
		tv_project_details_reason_title.setText("rejected".equals(loan.getState()) ? R.string.projectetails_rejected_reason
				: R.string.projectetails_retreat_reason);
		for (int i = 0; i < reasons.length(); i++) {
			addRow(ll_project_details_reason_list, (i + 1) + ". " + reasons.getString(i), null);
		}
		ll_project_details_reasons.setVisibility(View.VISIBLE);
	}

	/**
	 * 还款计划：loan.dues 按期数 "1".."n" 分组，每期显示到期日、应还金额和状态，并合计本金、利息和管理费。
	 */
	private void getLoan() {
		AlrorexApi.getLoan(loan.getApplication_id(), new JSONObjectProcessor(this) {
			@Override
			public void success(JSONObject json) throws Exception {
				JSONObject dues = json.optJSONObject("dues");
				ll_project_details_plan_list.removeAllViews();
				if (dues == null || dues.length() == 0) {
					ll_project_details_plan.setVisibility(View.GONE);
					return;
				}
				double principal = 0, interest = 0, managementFee = 0;
				for (int index = 1; index <= dues.length(); index++) {
					JSONArray dueArray = dues.optJSONArray(String.valueOf(index));
					if (dueArray == null) {
						continue;
					}
					double amount = 0;
					String dueDate = "";
					String state = "settled";
					for (int i = 0; i < dueArray.length(); i++) {
						JSONObject due = dueArray.getJSONObject(i);
						double dueAmount = due.optDouble("amount", 0);
						amount += dueAmount;
						dueDate = due.optString("due_date", dueDate);
						if ("principal".equals(due.optString("due_type"))) {
							principal += dueAmount;
						} else if ("interest".equals(due.optString("due_type"))) {
							interest += dueAmount;
						} else if ("management_fee".equals(due.optString("due_type"))) {
							managementFee += dueAmount;
						}
						if ("overdue".equals(due.optString("state"))) {
							state = "overdue";
						} else if (!"settled".equals(due.optString("state")) && !"overdue".equals(state)) {
							state = "open";
						}
					}
					addRow(ll_project_details_plan_list, String.format(getString(R.string.project_details_plan_item), index,
							AlrorexUtil.cutTailForTime(dueDate), Helper.doubleFormat(amount)), state);
				}
				tv_project_details_principal.setText(Helper.doubleFormat(principal));
				tv_project_details_interest.setText(Helper.doubleFormat(interest));
				tv_project_details_management_fee.setText(Helper.doubleFormat(managementFee));
				ll_project_details_plan.setVisibility(View.VISIBLE);
			}

			@Override
			public void error(int state, JSONObject json) throws Exception {
			}
		});
	}

	private void addRow(LinearLayout container, String text, String state) {
		View row = LayoutInflater.from(this).inflate(R.layout.listview_reasondetail_item, container, false);
		((TextView) row.findViewById(R.id.tv_reasondetail_item_text)).setText(text);
		TextView stateView = (TextView) row.findViewById(R.id.tv_reasondetail_item_state);
		if (state == null) {
			stateView.setVisibility(View.GONE);
		} else {
			StateUtil.judgeStates(this, stateView, state);
		}
		container.addView(row);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.head_back:
				finish();
				break;
			case R.id.btn_project_details_re_apply:
				// 被退回的申请按身份进入对应的申请单页面重新提交
				if (AlrorexUserManager.getInstance().getIdentity() == AlrorexUserManager.IDENTITY_STUDENT) {
					SubmitApplicationActivity.launch(this, loan.getApplication_id());
				} else {
					NSSubmitApplicationActivity.launch(this, loan.getApplication_id());
				}
				finish();
				break;
		}
	}
}
