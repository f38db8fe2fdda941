/*
 * Shows the repayment-failure screen, with an optional message passed in by launch replacing the
 * layout's default text. From here the user can close the screen, jump to the home screen from the
 * header, or call the number shown in the phone text view.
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

import co.alrorex.comm.witget.util.StringUtil;
import co.alrorex.uledai.R;

/**
 * 还款失败说明
 *
 */
public class RepayFailActivity extends BaseActivity implements View.OnClickListener{
	private Button btn_confirm;
	private View head_back,head_right;
	private TextView head_title,head_right_text;
	private TextView tv_tel;
	
	
	/**
	 * The message travels under the extra key "msg". A null or empty value leaves the layout's
	 * default text in place, because initView only overwrites the text when StringUtil reports it
	 * non-empty.
	 */
	public static void launch(Context context, String msg){
		Intent intent = new Intent(context,RepayFailActivity.class);
		intent.putExtra("msg", msg);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repay_fail);
		initView();
	}
	
	private void initView(){
		head_back = findViewById(R.id.head_back);
		// With the back arrow hidden, the header offers only the right-hand action, which opens
		// the home screen.
		head_back.setVisibility(View.INVISIBLE);
		head_title = (TextView) findViewById(R.id.head_title);
		head_title.setText(R.string.repay_failed);
		head_right_text = (TextView) findViewById(R.id.head_right_text);
		head_right_text.setText(R.string.repay_cancel);
		
		head_right = findViewById(R.id.head_right);
		head_right.setOnClickListener(this);
		
		
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(this);
		
		
		tv_tel = (TextView) findViewById(R.id.tv_tel);
		tv_tel.setOnClickListener(this);
		
		// getExtras() is null when the activity was started with no extras at all, for example by
		// an intent not built through launch. This check keeps that case from crashing.
		if(getIntent().getExtras() != null){
			String msg = getIntent().getExtras().getString("msg");
			
			if(StringUtil.isNotEmpty(msg))
			{
				TextView tv_repay_failed_info = (TextView) findViewById(R.id.tv_repay_failed_info);
				tv_repay_failed_info.setText(msg);
			}
		}
		
		
	}

	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key, Back included, goes to the base-class helper instead of super.onKeyDown, so
		// leaving the screen depends on that helper and the buttons.
		return keyDownThenDoNothing(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// Confirm only finishes this screen, returning to whatever started it. The header action
		// opens the home screen with a slide animation. The phone text is dialed with ACTION_CALL
		// and "tel:" plus the view's current text. ACTION_CALL needs the CALL_PHONE permission.
		switch (v.getId()) {
		case R.id.btn_confirm:
			finish();
			break;
		case R.id.head_right:
			HomeActivity.launch(this, false);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.tv_tel:
		{
			Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + tv_tel.getText().toString()));
			startActivity(intent);
			break;
		}
		}
	}
	
	
	
}
