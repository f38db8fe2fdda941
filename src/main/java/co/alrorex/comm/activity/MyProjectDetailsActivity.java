package co.alrorex.comm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import co.alrorex.comm.api.bean.LoanApplication;
import co.alrorex.comm.reconstruction.api.AlrorexApi;
import co.alrorex.comm.reconstruction.api.processor.JSONObjectProcessor;
import co.alrorex.comm.util.AlrorexUtil;
import co.alrorex.comm.util.DateUtil;
import co.alrorex.comm.util.FastJsonTools;
import co.alrorex.comm.util.Helper;
import co.alrorex.comm.util.StateUtil;
import co.alrorex.uledai.R;

import org.json.JSONObject;

/**
 * 我的借款进度（审核中、等待放款、已结清等状态）：显示申请的状态、金额、期限和时间，
 * 打开时从服务器取最新数据。extras 为平铺的 Bundle："PARAMS" 为 LoanApplication。
 */
public class MyProjectDetailsActivity extends BaseActivity implements View.OnClickListener {

	private LoanApplication loan;

	private TextView tv_project_my_loans_state;
	private TextView tv_project_my_loans_amount;
	private TextView tv_project_my_loans_tenor;
	private TextView tv_project_my_loans_installment;
	private TextView tv_project_my_loans_applied_at;
	private TextView tv_project_my_loans_approved_at;
	private TextView tv_project_my_loans_due_time;
	private TextView tv_project_my_loans_due_time_1m;
	private TextView tv_project_my_loans_time;

	public static void launch(Context context, Bundle bundle) {
		Intent intent = new Intent(context, MyProjectDetailsActivity.class);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_project_my_loans);
		((TextView) findViewById(R.id.head_title)).setText(R.string.project_details_title);
		findViewById(R.id.head_right).setVisibility(View.INVISIBLE);
		findViewById(R.id.head_back).setOnClickListener(this);

		tv_project_my_loans_state = (TextView) findViewById(R.id.tv_project_my_loans_state);
		tv_project_my_loans_amount = (TextView) findViewById(R.id.tv_project_my_loans_amount);
		tv_project_my_loans_tenor = (TextView) findViewById(R.id.tv_project_my_loans_tenor);
		tv_project_my_loans_installment = (TextView) findViewById(R.id.tv_project_my_loans_installment);
		tv_project_my_loans_applied_at = (TextView) findViewById(R.id.tv_project_my_loans_applied_at);
		tv_project_my_loans_approved_at = (TextView) findViewById(R.id.tv_project_my_loans_approved_at);
		tv_project_my_loans_time = (TextView) findViewById(R.id.tv_project_my_loans_time);
		tv_project_my_loans_due_time_1m = (TextView) findViewById(R.id.tv_project_my_loans_due_time_1m);
		tv_project_my_loans_due_time = (TextView) findViewById(R.id.tv_project_my_loans_due_time);

		loan = (LoanApplication) getIntent().getExtras().getSerializable(PARAMS);
		showApplication();
		getLoanApplication();
	}

	private void showApplication() {
		StateUtil.judgeStates(this, tv_project_my_loans_state, loan);
		tv_project_my_loans_amount.setText(Helper.doubleFormat(loan.getAmount()) + getString(R.string.home_page_sign_rmb));
		tv_project_my_loans_tenor.setText(DateUtil.getTenorT(loan.getTenor()));
		tv_project_my_loans_installment.setText(Helper.doubleFormat(loan.getAmount_per_installment()) + getString(R.string.home_page_sign_rmb));
		tv_project_my_loans_applied_at.setText(AlrorexUtil.cutTailForTime(loan.getApplied_at()));
		tv_project_my_loans_approved_at.setText(AlrorexUtil.cutTailForTime(loan.getApproved_at()));
		// 到期日与首页借款卡片的写法相同
		StateUtil.loanRepaytime(this, tv_project_my_loans_time, tv_project_my_loans_due_time_1m, tv_project_my_loans_due_time,
				loan.getState(), loan);
	}

	private void getLoanApplication() {
		AlrorexApi.getLoanApplication(Integer.parseInt(loan.getApplication_id()), new JSONObjectProcessor(this) {
			@Override
			public void success(JSONObject json) throws Exception {
				LoanApplication fresh = FastJsonTools.getObject(json.toString(), LoanApplication.class);
				if (fresh != null) {
					// 进度和到期日来自放款记录，申请数据里没有，沿用传入的值
					fresh.setProgress(loan.getProgress());
					fresh.setRepaymentState(loan.getRepaymentState());
					fresh.setDue_datetime(loan.getDue_datetime());
					fresh.setDue_datetime_1m(loan.getDue_datetime_1m());
					loan = fresh;
					showApplication();
				}
			}

			@Override
			public void error(int state, JSONObject json) throws Exception {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.head_back:
				finish();
				break;
		}
	}
}
