/*
 * Lets the user set a gesture password by drawing a pattern twice. Each drawing is MD5-hashed.
 * When both hashes match, the hash is saved as "GesturePwd" in the private "userinfo" preferences
 * and gotoNextPage routes the user by identity. The fields password, password2 and needverify hold
 * the state between draws. A second flow builds a dialog in createSecurityPassword that takes a
 * security code twice across ViewFlipper pages. commitpwd sends that code to the server: success
 * saves the gesture hash and moves on, and an error returns the dialog to its first step. One
 * onClick serves the buttons of both the screen and the dialog.
 */
package co.alrorex.comm.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import co.alrorex.comm.reconstruction.api.AlrorexApi;
import co.alrorex.comm.reconstruction.api.processor.JSONObjectProcessor;
import co.alrorex.comm.reconstruction.config.AlrorexUserManager;
import co.alrorex.comm.util.Helper;
import co.alrorex.comm.util.MD5;
import co.alrorex.comm.util.ScreenShot;
import co.alrorex.comm.witget.LocusPassWordView;
import co.alrorex.comm.witget.SecurityPasswordEditText;
import co.alrorex.uledai.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 手势密码界面
 *
 */
public class DrawGesturePasswordActivity   extends BaseActivity implements View.OnClickListener{

	private RelativeLayout btn_back;// 返回键
	private TextView head_right_text;//右上角的按钮
	private LocusPassWordView lpwv;
	private TextView head_title;
	private TextView tv_dgpwd_desc;//手势密码第一行提示Text
	private TextView tv_dgpwd_desc2;//第二行
	private ImageView iv_dgpwd_img;//手势图
	private String password,password2;//两次手势密码
	/**
	 * When true, the next finished pattern counts as the first draw. It is set back to true after
	 * a mismatch or when the retry text is tapped.
	 */
	private boolean needverify=true;// 是否为第一次输入手势密码
	/**
	 * 创建安全密码的信息布局
	 */
	private TextView tv_cancel_security;
	private TextView tv_move_to_first_step;
	private TextView tv_commit_pwd;
	private TextView tv_title_set;
	private TextView tv_pwd_desc;
	/**
	 * Hold the first and second security-code entries from the dialog. The commit button compares
	 * them.
	 */
	private String inputpwd, confirmpwd;
	private ViewFlipper security_view_flipper;//添加安全密码viewflipper
	/**
	 * True while the dialog waits for the first entry of the security code, and false once it has
	 * moved to the confirm page.
	 */
	private boolean iscreate = true;
	private SecurityPasswordEditText create_sercuritypwd;
	private LinearLayout ll_confirmpwd_layout;

	/**
	 * Starts this screen with no extras, so every draw begins from the first step.
	 */
	public static void launch(Context context) {
		Intent intent = new Intent(context, DrawGesturePasswordActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_draw_gesture_password);

		initview();

		setOpenGestureVerification(false);
	}

	private void initview(){
		iv_dgpwd_img= (ImageView) findViewById(R.id.iv_dgpwd_img);
		btn_back = (RelativeLayout) findViewById(R.id.head_back);
		head_right_text = (TextView) findViewById(R.id.head_right_text);
		// Empties the right header text; this screen has no right-hand action.
		head_right_text.setText("");
		head_title = (TextView) findViewById(R.id.head_title);
		btn_back.setOnClickListener(this);

		tv_dgpwd_desc = (TextView) findViewById(R.id.tv_dgpwd_desc);
		tv_dgpwd_desc2 = (TextView) findViewById(R.id.tv_dgpwd_desc2);
		tv_dgpwd_desc2.setOnClickListener(this);
		head_title.setText(R.string.draw_gesture_password);

		lpwv= (LocusPassWordView)findViewById(R.id.mLocusPassWordView);
		// 初始化ViewFlipper
		security_view_flipper = (ViewFlipper) findViewById(R.id.security_view_flipper);

		// Runs each time a pattern is finished. The needverify flag decides whether the hash goes
		// into password (first draw) or password2 (second draw).
		lpwv.setOnCompleteListener(new LocusPassWordView.OnCompleteListener() {

			@Override
			public void onComplete(String wpassword) {

				if(needverify) {//第一次输入
					//加密手势密码
					password = MD5.MD5Encode(wpassword);
					//截图，设置截图图片为输入第一次后的图片，以示输入第一次已完成
					Bitmap img = ScreenShot.getViewBitmap(lpwv);
					// The snapshot is taken before clearPassword, so the thumbnail keeps the first
					// pattern as a sign that step one is done.
					iv_dgpwd_img.setImageBitmap(img);
					//清除手势密码
					lpwv.clearPassword();
					//提示语
					tv_dgpwd_desc.setText(R.string.draw_gesture_pwd2);
					tv_dgpwd_desc.setVisibility(View.VISIBLE);
					tv_dgpwd_desc2.setVisibility(View.VISIBLE);
					needverify =false;
				}else {//第二次输入
					//加密手势密码
					password2 = MD5.MD5Encode(wpassword);
				}

				// After the first draw password2 is still null, so this block is skipped. It runs
				// only once the second draw has set password2.
				if(password !=null && password2 !=null ) {
					// Both sides are MD5 strings of the pattern, so the same pattern drawn twice
					// gives equal strings.
					if(password.equals(password2)){//输入的手势密码相同，成功
						//存储手势密码
						SharedPreferences sp1 = getSharedPreferences("userinfo", MODE_PRIVATE);
						SharedPreferences.Editor editor = sp1.edit();
						editor.putString("GesturePwd", password2);
						// commit writes synchronously, so the hash is stored before gotoNextPage
						// finishes this screen.
						editor.commit();
						tv_dgpwd_desc2.setVisibility(View.INVISIBLE);
						gotoNextPage();
					}else{//两次输入的手势密码不同
						//重来
						tv_dgpwd_desc.setText(R.string.draw_gesture_pwd_err);
						tv_dgpwd_desc.setVisibility(View.VISIBLE);
						tv_dgpwd_desc2.setVisibility(View.VISIBLE);
						lpwv.clearPassword();
						// Resets all three fields so the next pattern is taken as a fresh first
						// draw. Without the null resets, the comparison above would run again with
						// a stale hash.
						needverify =true;
						password=null;
						password2=null;
					}
				}
			}

		});
	}
	/**
	 * Identity 0 opens IdentitySelectActiviy. Any other value opens HomeActivity through
	 * launch(this, false). Both branches finish this screen.
	 */
	private void gotoNextPage(){
		switch(AlrorexUserManager.getInstance().getIdentity()){
			case 0:
				finish();
				Intent intent1 = new Intent(this,IdentitySelectActiviy.class);
				startActivity(intent1);
				break;
			default:
				HomeActivity.launch(this, false);
				finish();
				break;
		}
		// Placed after the start and finish calls so the push-left animation applies to this
		// change of screen.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	protected void onStart()
	{
        super.onStart();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The retry text resets the two-draw state. The snapshot is taken after clearPassword,
			// so it replaces the first-draw thumbnail. Both hints are then hidden until the next
			// draw.
			case R.id.tv_dgpwd_desc2:
				lpwv.clearPassword();
				needverify =true;
				password=null;
				password2=null;
				Bitmap img = ScreenShot.getViewBitmap(lpwv);
				iv_dgpwd_img.setImageBitmap(img);
				tv_dgpwd_desc.setVisibility(View.INVISIBLE);
				tv_dgpwd_desc2.setVisibility(View.INVISIBLE);
				break;

			case R.id.tv_cancel_security:
				// Cancelling the security-code dialog closes this screen and opens RegActivity.
				finish();
				RegActivity.launch(this);
				break;

			case R.id.tv_move_to_first_step:
				previous();
				break;

			case R.id.tv_commit_pwd:
				// An entry still equal to "" means that step was not completed. In that case only
				// a toast is shown and nothing is sent.
				if ("".equals(inputpwd) || "".equals(confirmpwd)) {
					Helper.showToast(this, R.string.security_password_empt);
				} else {
					// On a mismatch, only the edit text is cleared. iscreate stays false, so the
					// next finished entry replaces confirmpwd and the user stays on the confirm
					// page. For example, "1234" then "1243" leads here.
					if (!inputpwd.equals(confirmpwd)) {
						create_sercuritypwd.clear();
						Helper.showToast(this, R.string.security_password_not_matching);
					} else {
						commitpwd();
					}
				}
				break;
			case R.id.head_back:
				finish();
				break;
		}


	}

	/**
	 * 返回设置密码的第一步
	 */
	private void previous() {
		// Goes back to page 0 and restores the first-step title. Setting iscreate to true makes
		// the next finished entry be stored as inputpwd again.
		security_view_flipper.setDisplayedChild(0);
		tv_title_set.setText(R.string.security_safe_password);
		tv_pwd_desc.setVisibility(View.VISIBLE);
		create_sercuritypwd.clear();
		confirmpwd = "";
		iscreate = true;
	}

	/**
	 * 创建安全密码
	 */
	public void createSecurityPassword() {
		// Builds the security-code dialog. security_view_flipper is rebound to the dialog's own
		// flipper, so previous and commitpwd drive the dialog and not the activity layout. The
		// dialog's buttons are routed to this activity's onClick.
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.dialog_set_securitypassword, null);
		create_sercuritypwd = (SecurityPasswordEditText) view
				.findViewById(R.id.create_sercuritypwd);
		tv_title_set = (TextView) view.findViewById(R.id.tv_title_set);
		tv_pwd_desc = (TextView) view.findViewById(R.id.tv_pwd_desc);
		security_view_flipper = (ViewFlipper) view.findViewById(R.id.security_view_flipper);
		tv_cancel_security = (TextView) view.findViewById(R.id.tv_cancel_security);
		tv_move_to_first_step = (TextView) view.findViewById(R.id.tv_move_to_first_step);
		tv_commit_pwd = (TextView) view.findViewById(R.id.tv_commit_pwd);

		tv_move_to_first_step.setOnClickListener(this);
		tv_cancel_security.setOnClickListener(this);
		tv_commit_pwd.setOnClickListener(this);
		create_sercuritypwd.setfocused();
		create_sercuritypwd.setOnEditTextListener(new SecurityPasswordEditText.OnEditTextListener() {

			@Override
			public void inputComplete(int state, String password) {
				// Only state 1 is handled. The first one stores inputpwd and moves to the confirm
				// page; later ones store confirmpwd.
				if (state == 1) {
					if (iscreate) {
						// 确认账户支付密码输入界面
						inputpwd = password;
						security_view_flipper.setDisplayedChild(1);
						tv_title_set.setText(R.string.draw_gesture_login_desc3);
						tv_pwd_desc.setVisibility(View.INVISIBLE);
						create_sercuritypwd.clear();
						iscreate = false;
					} else {
						confirmpwd = password;
					}
				}
			}
		});

		// 创建对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(view);
		AlertDialog  SecurityCodeDialog = builder.create();
		// 显示对话框
		SecurityCodeDialog.show();
		// Set after show, so the dialog cannot be dismissed with the back key. It is left only
		// through its own buttons.
		SecurityCodeDialog.setCancelable(false);

	}

	/**
	 * Sends confirmpwd as "security_code". Page 2 is shown before the request starts. On success
	 * the stored value is password2, the gesture hash, not the security code.
	 */
	public void commitpwd() {
		JSONObject request = new JSONObject();
		try {
			request.put("security_code", confirmpwd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		security_view_flipper.setDisplayedChild(2);
		AlrorexApi.createSecurityCode(request, new JSONObjectProcessor(this) {
			@Override
			public void success(JSONObject json) {
				//存储手势密码
				SharedPreferences sp1 = getSharedPreferences("userinfo", MODE_PRIVATE);
				SharedPreferences.Editor editor = sp1.edit();
				editor.putString("GesturePwd", password2);
				editor.commit();
				tv_dgpwd_desc2.setVisibility(View.INVISIBLE);
				gotoNextPage();
			}

			@Override
			public void error(int statusCode, JSONObject response) throws Exception {
				// A server error sends the dialog back to the first entry step and clears both
				// entries.
				previous();
			}
		});
	}

}
