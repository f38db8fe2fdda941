/*
 * Shows the repayment-success screen with the repaid amount that launch passes in. Confirm and the
 * header action both lead to the home screen, and the phone text view starts a call to its own
 * text.
 */
package co.alrorex.comm.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import co.alrorex.uledai.R;

public class RepaySuccessActivity extends BaseActivity implements View.OnClickListener{
	private Button btn_confirm;
	private View head_back,head_right;
	private TextView head_title,head_right_text;
	private TextView repay_amount;
	private TextView tv_tel;
	private String amount;
	
	
	/**
	 * The amount is passed as a display string and shown unchanged, so it must already be
	 * formatted.
	 */
	public static void launch(Context context, String amount){
		Intent intent = new Intent(context, RepaySuccessActivity.class);
		intent.putExtra("amount", amount);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repay_success);
		// This is read before initView so the amount field can be filled during view setup.
		// getExtras() is used without a null check, so the screen expects to be opened through
		// launch.
		amount=getIntent().getExtras().getString("amount");
		initView();
	}
	
	private void initView(){
		head_back = findViewById(R.id.head_back);
		head_back.setVisibility(View.INVISIBLE);
		head_title = (TextView) findViewById(R.id.head_title);
		head_title.setText(R.string.repay_succeed);
		head_right_text = (TextView) findViewById(R.id.head_right_text);
		head_right_text.setText(R.string.repay_ensure);
		
		head_right = findViewById(R.id.head_right);
		head_right.setOnClickListener(this);
		
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(this);
		
		tv_tel = (TextView) findViewById(R.id.tv_tel);
		tv_tel.setOnClickListener(this);
		
		
		repay_amount=(TextView)findViewById(R.id.repay_amount);
		repay_amount.setText(amount);
		
	}

	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key presses bypass super.onKeyDown, the same as on the failure screen.
		return keyDownThenDoNothing(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
		// This case falls through to the next one, so confirm goes to the home screen rather than
		// just closing. The failure screen's confirm only calls finish().
		case R.id.head_right:
			HomeActivity.launch(this, false);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.tv_tel:
			// This dials "tel:" plus the view's current text directly with ACTION_CALL.
			Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + tv_tel.getText().toString()));
			startActivity(intent);
			break;
		}
	}
	
	
	
}
