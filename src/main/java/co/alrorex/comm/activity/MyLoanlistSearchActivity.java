package co.alrorex.comm.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import co.alrorex.comm.adapter.NewHomeLoansListAdapter;
import co.alrorex.comm.api.bean.LoanApplication;
import co.alrorex.comm.fragment.HomePageFrament;
import co.alrorex.comm.reconstruction.api.AlrorexApi;
import co.alrorex.comm.reconstruction.api.processor.JSONArrayProcessor;
import co.alrorex.comm.util.StateUtil;
import co.alrorex.uledai.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的借款：列出传入的借款申请（extra "LoanApplication"），点击按状态进入对应的详情页面。
 */
public class MyLoanlistSearchActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	public static final String EXTRA_LOANS = "LoanApplication";

	private ListView lv_project_my_search;
	private TextView tv_project_my_search_empty;
	private NewHomeLoansListAdapter adapter;
	private ArrayList<LoanApplication> loans;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_project_my_search);
		((TextView) findViewById(R.id.head_title)).setText(R.string.my_loans_title);
		findViewById(R.id.head_right).setVisibility(View.INVISIBLE);
		findViewById(R.id.head_back).setOnClickListener(this);

		lv_project_my_search = (ListView) findViewById(R.id.lv_project_my_search);
		tv_project_my_search_empty = (TextView) findViewById(R.id.tv_project_my_search_empty);
		lv_project_my_search.setEmptyView(tv_project_my_search_empty);
		lv_project_my_search.setOnItemClickListener(this);

		loans = (ArrayList<LoanApplication>) getIntent().getSerializableExtra(EXTRA_LOANS);
		if (loans == null) {
			loans = new ArrayList<LoanApplication>();
		}
		adapter = new NewHomeLoansListAdapter(this);
		adapter.setList(loans);
		lv_project_my_search.setAdapter(adapter);
		if (!loans.isEmpty()) {
			getLoans();
		}
	}

	/**
	 * 取放款记录，补上每笔申请的还款进度、到期日和还款状态（同首页的借款卡片）。
	 */
	private void getLoans() {
		AlrorexApi.getLoans(new JSONArrayProcessor(this) {
			@Override
			public void success(JSONArray json) throws Exception {
				for (LoanApplication item : loans) {
					JSONObject loan = HomePageFrament.getLoanByApplicationId(item.getApplication_id(), json);
					if (loan != null) {
						item.setProgress(HomePageFrament.getDueProgress(loan));
						HomePageFrament.setLoanDueTime(item, loan);
						item.setRepaymentState(loan.getInt("repaymentState"));
					}
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void error(int state, JSONObject json) throws Exception {
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		LoanApplication item = adapter.getList().get(position);
		Bundle bundle = new Bundle();
		bundle.putSerializable(PARAMS, item);
		// 与首页借款卡片相同：按申请状态进入确认、详情或还款页面
		if ("aip".equals(item.getState())) {
			LoansConfirmActivity.launch(this, bundle);
		} else if ("rejected".equals(item.getState()) || "push_backed".equals(item.getState())) {
			ProjectDetailsActivity.launch(this, bundle);
		} else if (StateUtil.isRepayAvailable(item.getState())) {
			RepayDetailActivity.launch(this, bundle);
		} else {
			MyProjectDetailsActivity.launch(this, bundle);
		}
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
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
