/*
 * Shows the result screen after a loan application fails, with the amount, tenor and amount due
 * read from AppApplication's static fields. The back arrow is hidden, so the OK button and the
 * header action both lead to HomeActivity, and key presses go through keyDownThenDoNothing.
 */
package co.alrorex.comm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.alrorex.comm.AppApplication;
import co.alrorex.comm.util.DateUtil;
import co.alrorex.uledai.R;

public class ApplyFailedActivity extends BaseActivity implements
		View.OnClickListener {

	private RelativeLayout btn_back;

	private TextView head_title;

	private Button btn_failed_ok;

	private RelativeLayout head_right;

	private TextView head_right_text;

	private TextView tv_saa_amount;
	private TextView tv_saa_toner;
	private TextView tv_failed_amountdue;

	public static void launch(Context context) {
		Intent intent = new Intent(context, ApplyFailedActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_failed);
		initview();
	}


	private void initview() {
		tv_saa_amount = (TextView) findViewById(R.id.tv_failed_amount);
		tv_saa_toner = (TextView) findViewById(R.id.tv_failed_tenor);
		tv_failed_amountdue = (TextView) findViewById(R.id.tv_failed_amountdue);
		// The amount is prefixed with the yuan sign, and the tenor is displayed as the getTenorT
		// text followed by the getTenorQ text in parentheses.
		tv_saa_amount.setText("￥" + AppApplication.amount);
		tv_saa_toner.setText(DateUtil.getTenorT(AppApplication.tenor) + "("
				+ DateUtil.getTenorQ(AppApplication.tenor) + ")");
		tv_failed_amountdue.setText(AppApplication.amountdue + "");

		btn_back = (RelativeLayout) findViewById(R.id.head_back);
		// INVISIBLE keeps the arrow's space in the header layout while hiding it.
		btn_back.setVisibility(View.INVISIBLE);
		head_title = (TextView) findViewById(R.id.head_title);
		head_right = (RelativeLayout) findViewById(R.id.head_right);
		head_right_text = (TextView) findViewById(R.id.head_right_text);
		head_right.setOnClickListener(this);
		head_title.setText(R.string.application_process_apply_loan_fail);
		head_right_text.setText(R.string.application_process_ok);
		head_right.setOnClickListener(this);
		btn_failed_ok = (Button) findViewById(R.id.btn_failed_ok);
		btn_failed_ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_failed_ok:
			HomeActivity.launch(this, false);
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.head_back:
			finish();
			break;
		case R.id.head_right:
			HomeActivity.launch(this, false);
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);

			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Every key press is delegated to keyDownThenDoNothing, whose return value decides whether
		// the key is consumed.
		return keyDownThenDoNothing(keyCode, event);
	}

}
