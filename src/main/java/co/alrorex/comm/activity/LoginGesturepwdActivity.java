/*
 * Gates entry to the app behind a drawn gesture pattern whose MD5 digest is kept in the "userinfo"
 * preferences under "GesturePwd". In normal mode each finished pattern is hashed and compared with
 * the stored digest. A match routes onward by the user's identity. A miss posts a message to
 * mHandler, which shows and lowers the remaining-attempt count, and running out wipes the stored
 * gesture and opens RegActivity. A security code, checked by the server, switches the screen into
 * reset mode, where the pattern must be drawn twice alike before its digest replaces the stored
 * one.
 */
package co.alrorex.comm.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.alrorex.comm.reconstruction.api.AlrorexApi;
import co.alrorex.comm.reconstruction.api.AlrorexApiFactory;
import co.alrorex.comm.reconstruction.api.processor.JSONObjectProcessor;
import co.alrorex.comm.reconstruction.config.AlrorexUserManager;
import co.alrorex.comm.util.Helper;
import co.alrorex.comm.util.MD5;
import co.alrorex.comm.witget.LocusPassWordView;
import co.alrorex.comm.witget.SecurityPasswordEditText;
import co.alrorex.comm.x.WeDefendReporter;
import co.alrorex.uledai.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆手势密码界面
 *
 */
public class LoginGesturepwdActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Stored digest, read once in initview; it stays null when nothing is saved, and then no
     * drawing can match.
     */
    private String gesturepwd;
    /**
     * In normal mode this holds each attempt's digest; in reset mode it holds the first of the two
     * drawings, and null means no first drawing is pending.
     */
    private String password;
    /**
     * Digest of the confirming drawing in reset mode; it is compared with password only when both
     * are non-null.
     */
    private String password2;

    private TextView tv_glp_count;
    /**
     * Shown and then lowered by mHandler after each miss; the lock-out test in onComplete reads it
     * before that decrement has run.
     */
    private int errorcount = 4;
    private TextView tv_glp_desc;
    private LocusPassWordView lpw_gesture;
    private TextView tv_glp_forgetpwd;
    private LinearLayout ll_glp_errordesc;
    private AlertDialog SecurityCodeDialog;
    /**
     * Set only from the server's "state" answer in checkPwd, so reset mode starts only after a
     * security code is accepted.
     */
    private boolean isResetPwd = false;
    /**
     * In reset mode, true means the next drawing is the first of the pair; false means it is the
     * confirmation.
     */
    private boolean needverify = true;
    private LinearLayout ll_dsafepwd_err;
    private SecurityPasswordEditText securityCode;
    /**
     * When true, a correct gesture just closes this screen instead of opening the next page.
     */
    private boolean isResume = false;

    /**
     * 启动当前界面
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, LoginGesturepwdActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_gesture_password);
        initview();
        // Read right after the listener is attached, while no drawing can have finished yet, since
        // onComplete consults it.
        isResume =getIntent().getBooleanExtra("isResume",false);
        setOpenGestureVerification(false);
    }

    /**
     * 初始化界面控件
     */
    private void initview() {

        // 头部设置
        findViewById(R.id.head_back).setVisibility(View.INVISIBLE);
        findViewById(R.id.head_right).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.head_title)).setText("绘制手势密码");

        SharedPreferences preferences = getSharedPreferences("userinfo",
                Context.MODE_PRIVATE);
        gesturepwd = preferences.getString("GesturePwd", null);
        tv_glp_desc = (TextView) findViewById(R.id.tv_glp_desc);
        ll_glp_errordesc = (LinearLayout) findViewById(R.id.ll_glp_errordesc);
        tv_glp_count = (TextView) findViewById(R.id.tv_glp_count);
        lpw_gesture = (LocusPassWordView) findViewById(R.id.lpw_gesture);
        tv_glp_forgetpwd = (TextView) findViewById(R.id.tv_glp_forgetpwd);
        tv_glp_forgetpwd.setOnClickListener(this);
        lpw_gesture
                .setOnCompleteListener(new LocusPassWordView.OnCompleteListener() {

                    @Override
                    public void onComplete(String wpassword) {
                        if (isResetPwd) {
                            if (needverify) {
                                password = MD5.MD5Encode(wpassword);
                                // Clears the drawn path so the user can draw the confirmation on a
                                // blank grid.
                                lpw_gesture.clearPassword();
                                tv_glp_desc.setVisibility(View.VISIBLE);
                                ll_glp_errordesc.setVisibility(View.GONE);
                                tv_glp_desc
                                        .setText(R.string.draw_gesture_pwd2);
                                needverify = false;
                            } else {
                                password2 = MD5.MD5Encode(wpassword);
                            }

                            // After only the first drawing, password2 is still null, so nothing
                            // more happens until the confirmation arrives.
                            if (password == null || password2 == null) {

                            } else {
                                if (password.equals(password2)) {
                                    WeDefendReporter.getInstance().doWeDefendReport("LoginGesturePwd",null);
                                    SharedPreferences userinfoPreferences = getSharedPreferences(
                                            "userinfo", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor userinfoEdit = userinfoPreferences
                                            .edit();
                                    // Saves the confirmed digest; commit writes synchronously, so
                                    // the value is stored before gotoNextPage navigates away.
                                    userinfoEdit.putString("GesturePwd",
                                            password2);
                                    userinfoEdit.commit();
                                    gotoNextPage();
                                } else {
                                    tv_glp_desc.setText(R.string.draw_gesture_pwd_err);
                                    lpw_gesture.clearPassword();
                                    // On a mismatch both digests are dropped and needverify is
                                    // restored, so the next drawing starts a fresh pair.
                                    needverify = true;
                                    password = null;
                                    password2 = null;
                                }
                            }
                        } else {
                            password = MD5.MD5Encode(wpassword);
                            // equals is called on the fresh digest, so a null stored value simply
                            // never matches instead of throwing.
                            if (password.equals(gesturepwd)) {
                                WeDefendReporter.getInstance().doWeDefendReport("LoginGesturePwd",null);
                                // With isResume set, the screen only finishes and uncovers
                                // whatever lies beneath it.
                                if(!isResume) {
                                    gotoNextPage();//跳转
                                    isResume=false;
                                }
                                finish();
                                overridePendingTransition(R.anim.push_left_in,
                                        R.anim.push_left_out);
                            } else {
                                lpw_gesture.clearPassword();
                                tv_glp_desc.setVisibility(View.GONE);
                                ll_glp_errordesc.setVisibility(View.VISIBLE);
                                // The message is handled on the looper that created mHandler,
                                // after onComplete returns, so the count shown and the decrement
                                // trail this check.
                                mHandler.obtainMessage(1).sendToTarget();
                                // Trace: starting from 4, misses one to four show 4, 3, 2 and 1
                                // and leave the count at 0; the fifth miss finds 0 here and
                                // triggers the lock-out.
                                if (errorcount == 0) {
                                    SharedPreferences userinfoPreferences = getSharedPreferences(
                                            "userinfo", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor userinfoEdit = userinfoPreferences
                                            .edit();
                                    // Putting null for a key removes it, so gesturepwd will be
                                    // null when this screen is next opened.
                                    userinfoEdit.putString("GesturePwd", null);
                                    userinfoEdit.commit();// 错误次数用完，清除已保存的手势密码

                                    RegActivity.launch(LoginGesturepwdActivity.this);
                                    finish();
                                    overridePendingTransition(
                                            R.anim.push_left_in,
                                            R.anim.push_left_out);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * 跳转到下一个界面
     */
    private void gotoNextPage() {
        // Identity 0 sends the user to the identity selection screen; any other value opens
        // HomeActivity with false.
        switch (AlrorexUserManager.getInstance().getIdentity()) {
            case 0:
                finish();
                Intent intent = new Intent(this, IdentitySelectActiviy.class);
                startActivity(intent);
                break;

            default:
                HomeActivity.launch(LoginGesturepwdActivity.this, false);
                finish();
                break;
        }

        // Applies the slide animation to whichever of the two transitions was started above.
        overridePendingTransition(R.anim.push_left_in,
                R.anim.push_left_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_glp_forgetpwd:
                // The forgot link drops the session and sends the user to RegActivity rather than
                // offering a gesture reset here.
                logOut();
                RegActivity.launch(LoginGesturepwdActivity.this);
                finish();
                break;
        }

    }

    /**
     * 退出登陆
     */
    private void logOut() {
        // Helper.logout runs in both callbacks, so local login state is cleared whatever the
        // server answers.
        AlrorexApi.logout(new JSONObjectProcessor(this) {
            @Override
            public void success(JSONObject result) {
                Helper.logout(LoginGesturepwdActivity.this);
            }

            @Override
            public void error(int errorCode, JSONObject result)
                    throws Exception {
                Helper.logout(LoginGesturepwdActivity.this);
            }
        });
        // When the API is not open, local logout happens at once instead of waiting for a
        // callback.
        if (!AlrorexApiFactory.isApiOpen()) {
            Helper.logout(LoginGesturepwdActivity.this);
        }
    }

    /**
     * 提示输入安全码的对话框
     */
    @SuppressLint("InflateParams")
    public void createSecurityCodeDialog() {
        // Inflated with a null root because the dialog supplies its own parent, hence the
        // InflateParams suppression.
        View view = LayoutInflater.from(this).inflate(
                R.layout.dialog_safe_password, null);
        ll_dsafepwd_err = (LinearLayout) view
                .findViewById(R.id.ll_dsafepwd_err);
        securityCode = (SecurityPasswordEditText) view
                .findViewById(R.id.sercuritypwd);
        securityCode.setfocused();
        securityCode
                .setOnEditTextListener(new SecurityPasswordEditText.OnEditTextListener() {
                    @Override
                    public void inputComplete(int state, String password) {
                        // Only state 1 sends the code to the server; inputComplete calls with
                        // other states are ignored.
                        if (state == 1) {
                            checkPwd(password);
                        }
                    }
                });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);

        SecurityCodeDialog = builder.create();
        SecurityCodeDialog.show();
    }

    /**
     * 校验安全码
     */
    public void checkPwd(String pwd) {
        JSONObject requestJson = new JSONObject();
        try {
            // The entered code is sent under "security_code"; put only throws here for an invalid
            // key or value, and that is logged.
            requestJson.put("security_code", pwd);
            AlrorexApi.checkSecurityCodeMatches(requestJson,
                    new JSONObjectProcessor(this) {
                        @Override
                        public void success(JSONObject result) {
                            try {
                                // getBoolean throws when "state" is missing or not boolean, which
                                // lands in the catch and leaves the screen unchanged.
                                boolean state = result.getBoolean("state");
                                if (state) {
                                    isResetPwd = state;
                                    ll_glp_errordesc.setVisibility(View.GONE);
                                    tv_glp_desc.setVisibility(View.VISIBLE);
                                    tv_glp_desc
                                            .setText(R.string.draw_gesture_password);
                                    // ll_dsafepwd_err and securityCode come from the dialog, so
                                    // this callback relies on createSecurityCodeDialog having run,
                                    // which is how checkPwd is reached.
                                    ll_dsafepwd_err.setVisibility(View.INVISIBLE);
                                    if (SecurityCodeDialog != null) {
                                        SecurityCodeDialog.dismiss();
                                    }
                                } else {
                                    // A rejected code keeps the dialog open, shows its error row
                                    // and empties the input for another try.
                                    isResetPwd = state;
                                    ll_dsafepwd_err.setVisibility(View.VISIBLE);
                                    securityCode.clear();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // Server errors leave both the dialog and isResetPwd as they were.
                        @Override
                        public void error(int errorCode, JSONObject result)
                                throws Exception {

                        }

                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示剩余可尝试次数，并将错误计数减一
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only message 1 is handled; it is posted once per wrong gesture in normal mode.
            switch (msg.what) {
                case 1:
                    tv_glp_count.setText(errorcount + "");
                    errorcount--;
                    break;
            }
            return true;
        }
    });

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handed to the base class's double-press exit logic, so one press does not skip
        // the gesture check.
        return doubleBackKeyDownThenExit(keyCode, event);
    }

}
