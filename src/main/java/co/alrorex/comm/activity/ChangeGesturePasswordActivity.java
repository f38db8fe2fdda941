/*
 * Lets the user replace the stored gesture password in three stages: the old pattern is checked
 * against the MD5 hash stored under "GesturePwd" in the "userinfo" preferences, then a new pattern
 * is drawn, then drawn again to confirm. All stages run inside the one completion listener of the
 * pattern view. The isReset and needverify flags pick the stage, and password and password2 hold
 * the two new hashes. On a match the hash is committed, and the activity either finishes back to
 * the caller or opens the home screen, depending on the tag passed to launch.
 */
package co.alrorex.comm.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.alrorex.comm.util.Helper;
import co.alrorex.comm.util.MD5;
import co.alrorex.comm.util.ScreenShot;
import co.alrorex.comm.witget.LocusPassWordView;
import co.alrorex.uledai.R;

public class ChangeGesturePasswordActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout btn_back;
	private TextView head_title, tv_dgpwd_desc, tv_dgpwd_desc2;
	private ImageView iv_dgpwd_img;
	private LocusPassWordView lpwv;
	private String gesturepwd;

	/**
	 * Set by launch instead of being carried in the Intent. Because it is static, it holds
	 * whatever the latest launch call passed, and it decides where a successful change goes.
	 */
	private static String intentContext;

	private String password, password2;
	/**
	 * True while the next pattern is the first draw of the new password; set back to true when the
	 * confirming draw does not match.
	 */
	private boolean needverify = true;
	/**
	 * True until the old pattern has been matched; while true, every completed pattern is handled
	 * as the old-password check.
	 */
	private boolean isReset = true;

	/**
	 * Stores the caller tag before starting the activity. Passing "SecurityActivity" makes a
	 * successful change finish back to the caller; any other value opens the home screen.
	 */
	public static void launch(Context context, String string) {
		Intent mIntent = new Intent(context, ChangeGesturePasswordActivity.class);
		ChangeGesturePasswordActivity.intentContext = string;
		context.startActivity(mIntent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_draw_gesture_change);
		initview();

	}

	private void initview() {
		findViewById(R.id.head_right).setVisibility(View.INVISIBLE);
		iv_dgpwd_img = (ImageView) findViewById(R.id.iv_dgpwdcg_img);
		btn_back = (RelativeLayout) findViewById(R.id.head_back);
		head_title = (TextView) findViewById(R.id.head_title);
		btn_back.setOnClickListener(this);
		tv_dgpwd_desc = (TextView) findViewById(R.id.tv_dgpwdcg_desc);
		tv_dgpwd_desc.setText(R.string.draw_gesture_old_pwd);
		tv_dgpwd_desc2 = (TextView) findViewById(R.id.tv_dgpwdcg_desc2);

		head_title.setText(R.string.draw_gesture_password);

		// The stored value is an MD5 hash of the pattern string, so each drawn pattern is hashed
		// with the same MD5Encode before it is compared.
		gesturepwd = getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("GesturePwd", null);
		lpwv = (LocusPassWordView) findViewById(R.id.mLocusPassWordView_cg);
		lpwv.setOnCompleteListener(new LocusPassWordView.OnCompleteListener() {

			@Override
			public void onComplete(String wpassword) {
				// Stage one clears the pattern in both cases. A mismatch shows a retry toast and
				// stays in this stage; a match moves on to drawing the new pattern. Both branches
				// return, so the old pattern is never taken as the new one.
				if (isReset) {
					lpwv.clearPassword();
					if (!gesturepwd.equals(MD5.MD5Encode(wpassword))) {
						Helper.showToast(ChangeGesturePasswordActivity.this, "手势不正确，请重新输入");
						return;
					} else {
						tv_dgpwd_desc.setText(R.string.draw_gesture_pwd);
						isReset = false;
						return;
					}
				}

				// First draw of the new pattern: its hash is kept, and a bitmap snapshot of the
				// pattern view is shown as a preview before the view is cleared for the confirming
				// draw.
				if (needverify) {
					password = MD5.MD5Encode(wpassword);
					Bitmap img = ScreenShot.getViewBitmap(lpwv);
					iv_dgpwd_img.setImageBitmap(img);
					lpwv.clearPassword();
					tv_dgpwd_desc.setText(R.string.draw_gesture_pwd2);
					tv_dgpwd_desc2.setVisibility(View.INVISIBLE);
					needverify = false;
				} else {
					password2 = MD5.MD5Encode(wpassword);
				}

				// Both are non-null only after the confirming draw. The first draw sets password
				// while password2 is still null, because it starts null and is nulled again on
				// every mismatch.
				if (password != null && password2 != null) {

					if (password.equals(password2)) {
						SharedPreferences userinfoPreferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = userinfoPreferences.edit();
						editor.putString("GesturePwd", password2);
						// commit writes synchronously, so the new hash is stored before the
						// activity finishes.
						editor.commit();
						tv_dgpwd_desc2.setVisibility(View.INVISIBLE);
						if (intentContext != null && intentContext.equals("SecurityActivity")) {
							Toast.makeText(getApplicationContext(), "手势密码修改成功", Toast.LENGTH_SHORT).show();
							finish();
							overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

						} else {
							HomeActivity.launch(ChangeGesturePasswordActivity.this, false);
							finish();
							overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						}

					} else {
						// A mismatch drops both hashes and goes back to the first-draw stage. The
						// old-password check is not repeated, because isReset stays false.
						tv_dgpwd_desc.setText(R.string.draw_gesture_pwd_err);
						tv_dgpwd_desc2.setVisibility(View.VISIBLE);
						lpwv.clearPassword();
						needverify = true;
						password = null;
						password2 = null;
					}

				}

			}
		});
	}

	@Override
	protected void onStart() {

		super.onStart();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.head_back:
				finish();
				break;
			default:
				break;
		}
	}

}
