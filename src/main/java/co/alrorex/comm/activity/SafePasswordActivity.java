/*
 * Changes the user's security code through three SecurityPasswordEditText boxes: old, new and
 * repeat. Each box's listener stores its entry in a field once the box reports state 1, then moves
 * focus to the next box. The bottom button and the header action both run checkPwdForUpdate. That
 * check requires all three entries captured and new equal to repeat, then calls
 * updateSecurityCode, which sends the request through AlrorexApi. On success the screen shows a
 * toast and closes; on error all three boxes are cleared.
 */
package co.alrorex.comm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.alrorex.comm.reconstruction.api.AlrorexApi;
import co.alrorex.comm.reconstruction.api.processor.JSONObjectProcessor;
import co.alrorex.comm.util.Helper;
import co.alrorex.comm.witget.SecurityPasswordEditText;
import co.alrorex.uledai.R;

import org.json.JSONObject;

public class SafePasswordActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout btn_back,head_right;
	private TextView head_title,head_right_text;
	private SecurityPasswordEditText ed_safepwd_oldpwd,ed_safepwd_newpwd,ed_safepwd_repeatpwd;
	/**
	 * Each field holds the last completed entry from its box and stays null until that box reports
	 * state 1. Nothing in this class sets them back to null, including clearing the boxes.
	 */
	private String newpwd,repeatpwd,oldpwd;
	private LinearLayout ll_safepwd_err2;
	private Button btn_safepwd_commit_changepwd;
	private LinearLayout ll_safepwd_err ;
	public static void launch(Context context){
		Intent intent = new Intent(context, SafePasswordActivity.class);
		context.startActivity(intent);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_safe_password);
		init();
	}
	private void init(){
		// 头
		btn_back = (RelativeLayout) findViewById(R.id.head_back);
		head_title = (TextView) findViewById(R.id.head_title);
		head_right = (RelativeLayout) findViewById(R.id.head_right);
		head_right_text = (TextView) findViewById(R.id.head_right_text);
		
		btn_back.setOnClickListener(this);
		head_title.setText(R.string.safe_cipher);
		head_right_text.setText(R.string.safe_commit);
		head_right.setOnClickListener(this);
		
		ed_safepwd_oldpwd=(SecurityPasswordEditText) findViewById(R.id.ed_safepwd_oldpwd);
		// Focus starts on the old-code box and moves forward old → new → repeat as each entry
		// completes.
		ed_safepwd_oldpwd.setfocused();
		ed_safepwd_newpwd=(SecurityPasswordEditText) findViewById(R.id.ed_safepwd_newpwd);
		ed_safepwd_repeatpwd=(SecurityPasswordEditText) findViewById(R.id.ed_safepwd_repeatpwd);
		ll_safepwd_err2=(LinearLayout) findViewById(R.id.ll_safepwd_err2);
		btn_safepwd_commit_changepwd=(Button) findViewById(R.id.btn_safepwd_commit_changepwd);
		btn_safepwd_commit_changepwd.setOnClickListener(this);
		//监听输入密码（state 为 1 表示输入完成）
		ed_safepwd_oldpwd.setOnEditTextListener(new SecurityPasswordEditText.OnEditTextListener() {
			
			@Override
			public void inputComplete(int state, String password) {
				// Other states are ignored, so oldpwd keeps any earlier completed value.
				if(state==1){
					oldpwd=password;                             //获取输入的密码
					Log.d("AppApplication", "输入的密码");
					ed_safepwd_newpwd.setfocused();
				}
			}
		});
		//监听输入的新密码
		ed_safepwd_newpwd.setOnEditTextListener(new SecurityPasswordEditText.OnEditTextListener() {
			
			@Override
			public void inputComplete(int state, String password) {
				if(state==1){
					newpwd=password;                             //获取输入的密码
					ed_safepwd_repeatpwd.setfocused();
				}
			}
		});
		//监听重复密码
		ed_safepwd_repeatpwd.setOnEditTextListener(new SecurityPasswordEditText.OnEditTextListener() {
			
			@Override
			public void inputComplete(int state, String password) {
				if(state==1){
					repeatpwd=password;                             //获取输入的密码
				}
			}
		});
		
		
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		// The bottom button and the header "commit" action share the same validation and submit
		// path.
		case R.id.btn_safepwd_commit_changepwd:            //提交修改密码
		case R.id.head_right:                             //提交修改密码
			checkPwdForUpdate();                          //检查输入密码
			break;
		case R.id.head_back:
			finish();
			break;

		default:
			break;
		}
	}
	
	// 判断两次输入的密码是否正确
	public boolean checkpwd(String oldpwd, String repeatpwd) {
		// Returns true only when both strings are non-null and equal; if either is null it shows a
		// toast and returns false. The click path in this class uses checkPwdForUpdate instead.
		boolean flag = false;
		if (oldpwd != null && repeatpwd != null) {
			if (oldpwd.equals(repeatpwd)) {
				flag = true;
			} else {

				// 请显示输入密码错误
				ll_safepwd_err.setVisibility(View.VISIBLE);
			}
		} else {
			// 输入的密码不能为空
			Helper.showToast(this, "密码不能为空！");
		}
		return flag;
	}
	// 提交安全密码
	public void updateSecurityCode(){
		// Sends the old code as security_code and the repeat entry as new_security_code. Using the
		// repeat entry is equivalent to using the new one, because checkPwdForUpdate has already
		// confirmed they are equal.
		JSONObject requestJson=new JSONObject();
		// Exceptions from put or from starting the request are only printed, with no feedback on
		// screen.
		try{
		requestJson.put("security_code", oldpwd);
		requestJson.put("new_security_code", repeatpwd);
		AlrorexApi.updateSecurityCode(requestJson,new JSONObjectProcessor(SafePasswordActivity.this) {
			@Override
			public void error(int status, JSONObject data) throws Exception {
				// Only the boxes are cleared; oldpwd, newpwd and repeatpwd keep their earlier
				// values.
				ed_safepwd_oldpwd.clear();
				ed_safepwd_newpwd.clear();
				ed_safepwd_repeatpwd.clear();
				
			}
			@Override
			public void success(JSONObject data) {
				Toast.makeText(SafePasswordActivity.this, "安全密码修改成功", Toast.LENGTH_LONG).show();
				 // Closing the screen on success returns the user to whatever opened it.
				 SafePasswordActivity.this.finish();
			}
		});
		}catch(Exception e){
			e.printStackTrace();
		}
		
		
	}
	// 检查修改的输入密码
	public void checkPwdForUpdate() { 
		
		  // Nothing is sent unless all three entries are captured and match. For example, new
		  // 654321 with repeat 654322 takes the else branch: the boxes are cleared and the second
		  // error row is shown.
		  if (oldpwd != null && newpwd != null && repeatpwd != null){
		  if (newpwd.equals(repeatpwd)) { updateSecurityCode();
		  } else { ed_safepwd_oldpwd.clear();
		  ed_safepwd_newpwd.clear();
		  ed_safepwd_repeatpwd.clear(); ll_safepwd_err2.setVisibility(View.VISIBLE);
		  } } else { Helper.showToast(this, "密码不能为空！"); }
		 
	}
	
	
}
