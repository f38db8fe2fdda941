/*
 * Shows the security settings menu, with entries for the security code and the gesture password.
 * Both entries need AlrorexApiFactory.isApiOpen() to be true, and otherwise show the login dialog.
 * The security-code entry also needs the user manager to report that a code exists. A dialog-based
 * check is also available: createSecurityCodeDialog shows a code-entry dialog, and a completed
 * entry goes to checkpwd, which asks the server and opens the gesture-change screen on a match.
 * The click handler here opens the gesture screen directly and does not use that dialog.
 */
package co.alrorex.comm.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.alrorex.comm.reconstruction.api.AlrorexApi;
import co.alrorex.comm.reconstruction.api.AlrorexApiFactory;
import co.alrorex.comm.reconstruction.api.processor.JSONObjectProcessor;
import co.alrorex.comm.reconstruction.config.AlrorexUserManager;
import co.alrorex.comm.util.Helper;
import co.alrorex.comm.witget.SecurityPasswordEditText;
import co.alrorex.uledai.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SecurityActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout btn_back, rl_sy_sfae, rl_sy_drawges;
	private TextView head_title;
	private SecurityPasswordEditText  securityCode;
	private LinearLayout ll_dsafepwd_err;
	/**
	 * Assigned by createSecurityCodeDialog and null until then; checkpwd tests it before
	 * dismissing.
	 */
	private AlertDialog SecurityCodeDialog;

	public static void launch(Context context) {
		Intent intent = new Intent(context, SecurityActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_security);
		initview();
	}

	private void initview() {
		// 返回
		btn_back = (RelativeLayout) findViewById(R.id.head_back);
		head_title = (TextView) findViewById(R.id.head_title);
		btn_back.setOnClickListener(this);
		head_title.setText(R.string.safe_set);
		// 不显示右边
		View head_right = findViewById(R.id.head_right);
		// The header's right action is hidden because this menu has no header action.
		head_right.setVisibility(View.INVISIBLE);

		rl_sy_sfae = (RelativeLayout) findViewById(R.id.rl_sy_sfae);
		rl_sy_sfae.setOnClickListener(this);
		rl_sy_drawges = (RelativeLayout) findViewById(R.id.rl_sy_drawges);
		rl_sy_drawges.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_sy_sfae:// 安全密码
			if (AlrorexApiFactory.isApiOpen()) {
				// When no security code exists, a toast asks the user to bind a bank card and set
				// one first, and no screen is opened.
				if(AlrorexUserManager.getInstance().getSecurityCode()==true){
					SafePasswordActivity.launch(this);
					overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				}else{
					Helper.showToast(this, "您还未设置安全密码，请先绑定银行卡并设置安全密码");
				}
			} else {
				Helper.showLoginDialog(this);
			}
			break;
		case R.id.rl_sy_drawges:// 修改手势密码
			if (AlrorexApiFactory.isApiOpen()) {
				// This opens the gesture change screen without the server-side code check that
				// createSecurityCodeDialog and checkpwd perform.
				ChangeGesturePasswordActivity.launch(this, "SecurityActivity");
			} else {
				Helper.showLoginDialog(this);
			}
			break;
		case R.id.head_back:
			finish();
			break;
		}
	}
	
	//创建安全密码输入弹窗
	public void createSecurityCodeDialog(){
		// ll_dsafepwd_err and securityCode are reassigned each time a dialog is built. checkpwd's
		// callback uses both, so this method must run before checkpwd.
		View securityCodeView= LayoutInflater.from(this).inflate(R.layout.dialog_safe_password, null);
		ll_dsafepwd_err=(LinearLayout) securityCodeView.findViewById(R.id.ll_dsafepwd_err);
		securityCode=(SecurityPasswordEditText) securityCodeView.findViewById(R.id.sercuritypwd);
		securityCode.setfocused();
		securityCode.setOnEditTextListener(new SecurityPasswordEditText.OnEditTextListener() {
			
			@Override
			public void inputComplete(int state, String password) {
				// state 为 1 表示输入完成
				if(state==1){
					// Each completed entry triggers a separate server check.
					SecurityActivity.this.checkpwd(password);
				}
			}
		});
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setView(securityCodeView);
		SecurityCodeDialog=builder.create();
		SecurityCodeDialog.show();
	}
	//验证输入密码的正确性
	public void checkpwd(String pwd){
		JSONObject requestJson = new JSONObject();
		try {
			// The request carries the entry as security_code. The success response is read for a
			// boolean "state" telling whether it matched.
			requestJson.put("security_code", pwd);
			AlrorexApi.checkSecurityCodeMatches(
					requestJson, new JSONObjectProcessor(
							SecurityActivity.this) {
						
						@Override
						public void success(JSONObject data) {
							try {
								// A missing or non-boolean state throws JSONException. The
								// exception is only printed and the dialog stays as it is.
								boolean state=data.getBoolean("state");
								Log.d("AppApplication", ""+state);
								if (state) {
									ll_dsafepwd_err.setVisibility(View.INVISIBLE);
									// The gesture screen is launched first. The dialog is then
									// dismissed and the slide animation applied, but only if a
									// dialog exists.
									ChangeGesturePasswordActivity.launch(SecurityActivity.this, "SecurityActivity");
									if(SecurityCodeDialog!=null){
										SecurityCodeDialog.dismiss();
										SecurityActivity.this.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
									}
								}else{
									// On a mismatch the entry is cleared so the user can retype
									// it, and the error row is shown.
									securityCode.clear();
									ll_dsafepwd_err.setVisibility(View.VISIBLE);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						// Server errors leave the dialog open and the entry unchanged; nothing is
						// done here.
						@Override
						public void error(int state, JSONObject data) throws Exception {
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
