/*
 * Collects a six-digit security code in two passes on one screen. The user types the code and taps
 * next, and the content slides left to show a confirmation pass that reuses the same input widget.
 * The isCreate flag records which pass is showing. moveTranslate flips that flag and runs the
 * slide, and the slide's listener clears the widget when it starts and redraws the texts through
 * updateView when it ends. When both entries are six digits and equal, the code is posted to the
 * server and RESULT_OK goes back to the activity that started this one for a result.
 */
package co.alrorex.comm.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import co.alrorex.comm.reconstruction.api.AlrorexApi;
import co.alrorex.comm.reconstruction.api.processor.JSONObjectProcessor;
import co.alrorex.comm.reconstruction.config.AlrorexUserManager;
import co.alrorex.comm.util.Helper;
import co.alrorex.comm.witget.SecurityPasswordEditText;
import co.alrorex.uledai.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SetSecurityActivity extends BaseActivity implements View.OnClickListener ,SecurityPasswordEditText.OnEditTextListener{
	private RelativeLayout head_back;
	private TextView head_title;
	private TextView head_right_text;
	private ScrollView sv_set_security_root;
	private ImageView iv_set_security_image;
	private TextView tv_set_security_warning;
	private TextView tv_set_security_code;
	private SecurityPasswordEditText spet_set_security_code;
	private Button btn_set_security_submit;
	
	private String inputpwd;
	private String confirmpwd;
	/**
	 * True while the first entry is being typed and false during confirmation; it decides where
	 * inputComplete stores the code and what the submit button and back key do.
	 */
	private boolean isCreate;
	
	/**
	 * Starts the screen for a result, so the caller learns through onActivityResult with
	 * requestCode whether a code was saved (RESULT_OK).
	 */
	public static void launch(Activity activity,int requestCode){
		Intent intent = new Intent(activity, SetSecurityActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_security_code);
		// Each creation begins on the first-entry pass.
		isCreate = true;
		sv_set_security_root = (ScrollView) findViewById(R.id.sv_set_security_root);
		head_back = (RelativeLayout) findViewById(R.id.head_back);
		head_back.setOnClickListener(this);
		head_title = (TextView) findViewById(R.id.head_title);
		head_title.setText(R.string.set_security_title);
		head_right_text = (TextView) findViewById(R.id.head_right_text);
		head_right_text.setVisibility(View.GONE);

		iv_set_security_image = (ImageView) findViewById(R.id.iv_set_security_image);
		tv_set_security_warning = (TextView) findViewById(R.id.tv_set_security_warning);
		tv_set_security_code = (TextView) findViewById(R.id.tv_set_security_code);
		spet_set_security_code = (SecurityPasswordEditText) findViewById(R.id.spet_set_security_code);
		spet_set_security_code.setfocused();
		spet_set_security_code.setOnEditTextListener(this);
		btn_set_security_submit = (Button) findViewById(R.id.btn_set_security_submit);
		btn_set_security_submit.setOnClickListener(this);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		updateView();
	}
	
	@Override
	public void onBackPressed() {
		// During confirmation, back slides to the first pass so the user can retype the first
		// code; only on the first pass does it close the screen.
		if(!isCreate){
			moveTranslate(false);
		}else{
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_set_security_submit:
			// The same button means next on the first pass and submit on the second.
			if(isCreate){
				moveTranslate(true);
			}else{
				checkAndConfirm();
			}
			break;
		case R.id.head_back:
			onBackPressed();
			break;
		}
	}

	@Override
	public void inputComplete(int type,String pwd) {
		// The button stays disabled after each redraw until the widget reports a finished entry,
		// so a pass cannot be submitted before it is typed.
		btn_set_security_submit.setEnabled(true);
		if(isCreate){
			inputpwd = pwd;
		}else{
			confirmpwd= pwd;
		}
	}

	private void checkAndConfirm() {
		// Both entries must be exactly six ASCII digits: 123456 passes, while 12345 or 12a456
		// fails. Any failure here, and any mismatch below, returns to the first pass, where both
		// codes are typed again.
		if(inputpwd.matches("[0-9]{6}") && confirmpwd.matches("[0-9]{6}")){
			if(inputpwd.equals(confirmpwd)){
				commitpwd();
			}else{
				Helper.showToast(SetSecurityActivity.this, R.string.set_security_password_not_equal);
				moveTranslate(false);
			}
		}else{
			Helper.showToast(SetSecurityActivity.this, R.string.set_security_password_not_match);
			moveTranslate(false);
		}
	}

	public void commitpwd(){
		JSONObject request = new JSONObject();
		try {
			// Sends the confirmed copy, which at this point equals inputpwd.
			request.put("security_code", confirmpwd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AlrorexApi.createSecurityCode(request, new JSONObjectProcessor(this) {
			@Override
			public void success(JSONObject json) {
				// Records locally that the user now has a security code before the result is
				// returned.
				AlrorexUserManager.getInstance().setSecurityCode(true);
				Helper.showToast(SetSecurityActivity.this, R.string.set_security_password_success);
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void error(int state, JSONObject json) throws Exception {
				Helper.showToast(SetSecurityActivity.this, R.string.set_security_password_error_occur);
				// A server error also sends the user back to the first pass.
				moveTranslate(false);
			}
		});
	}
	
	private void updateView() {
		if(isCreate){
			iv_set_security_image.setImageResource(R.drawable.security_logo);
			tv_set_security_warning.setText(R.string.set_security_warning);
			tv_set_security_code.setText(R.string.set_security_text);
			btn_set_security_submit.setText(R.string.set_security_button_text_next);
		}else{
			iv_set_security_image.setImageResource(R.drawable.security_logo);
			tv_set_security_warning.setText(Html.fromHtml(getResources().getString(R.string.set_security_telephone)));
			tv_set_security_code.setText(R.string.set_security_confirm);
			btn_set_security_submit.setText(R.string.set_security_button_text_submit);
		}
		// Runs after every redraw, so each pass starts with the button disabled.
		btn_set_security_submit.setEnabled(false);
	}
	
	private void moveTranslate(final boolean toLeft) {
		// Sliding left enters confirmation (isCreate false), and sliding right returns to the
		// first pass (isCreate true). The flag changes before the animation starts, so the
		// updateView call at the animation's end shows the new pass.
		isCreate = !toLeft;
		TranslateAnimation animation ;
		if(toLeft){
			// Moves the scroll view one full width of itself to the left over 300 ms; the other
			// branch moves it one full width to the right.
			animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, -1.0f,Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f);
		}else{
			animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 1.0f,Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f);
		}
		animation.setDuration(300);
		animation.setAnimationListener(listener);
		sv_set_security_root.startAnimation(animation);
	}
	
	private Animation.AnimationListener listener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation anim) {
			// Empties the widget as the slide begins so the next pass starts blank; the stored
			// inputpwd is kept.
			spet_set_security_code.clear();
		}

		@Override
		public void onAnimationRepeat(Animation anim) {
		}

		@Override
		public void onAnimationEnd(Animation anim) {		
			updateView();
		}
	};
}
