package co.alrorex.comm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import co.alrorex.uledai.R;

/**
 * Shown when the approved loan is confirmed: the application now waits for disbursement. LoansConfirmActivity closes itself before it opens this screen; confirming goes to the home
 * screen.
 */
public class LoansConfirmSucceedActivity extends BaseActivity implements View.OnClickListener {

	public static void launch(Context context) {
		Intent intent = new Intent(context, LoansConfirmSucceedActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loans_confirm_succeed);
		findViewById(R.id.head_back).setOnClickListener(this);
		findViewById(R.id.head_right).setVisibility(View.GONE);
		((TextView) findViewById(R.id.head_title)).setText("借款确认成功");
		findViewById(R.id.btn_confirm).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			finish();
			break;
		case R.id.btn_confirm:
			HomeActivity.launch(this, false);
			finish();
			break;
		default:
			break;
		}
	}
}
