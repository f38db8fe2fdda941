/*
 * Runs a phone-number sign-in screen that sits under a swipeable guide overlay. The guide is a
 * ViewPager of four images whose last page is blank: swiping toward that page fades the overlay,
 * landing on it hides the overlay, and the title back button slides it back in. On the form,
 * leaving the phone field or tapping the code button validates the number, requests an OTP and
 * starts a 60-second countdown thread that reports to mHandler. The confirm button validates the
 * phone, code and invite code, calls loginOrRegister and then the identity request, and posts
 * AFTER_LOGIN so mHandler opens the gesture-password screen.
 */
package co.alrorex.comm.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.alrorex.comm.push.PushServer;
import co.alrorex.comm.reconstruction.api.AlrorexApi;
import co.alrorex.comm.reconstruction.api.AlrorexApiFactory;
import co.alrorex.comm.reconstruction.api.processor.JSONObjectProcessor;
import co.alrorex.comm.reconstruction.config.EnvManager;
import co.alrorex.comm.reconstruction.config.UMEventDefine;
import co.alrorex.comm.reconstruction.config.AlrorexUserManager;
import co.alrorex.comm.reconstruction.data.AlrorexCacheManager;
import co.alrorex.comm.util.Helper;
import co.alrorex.comm.witget.util.StringUtil;
import co.alrorex.comm.x.SMSBodyObserver;
import co.alrorex.comm.x.SmsContent;
import co.alrorex.comm.x.WeDefendReporter;
import co.alrorex.uledai.R;

import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机注册
 *
 */
public class RegActivity extends BaseActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener,View.OnFocusChangeListener, ViewPager.OnPageChangeListener {

    private Button btn_reg_ok;
    private Button btn_reg_yancode;
    private EditText ed_reg_tel;
    private ImageButton reg_title_back;
    private CheckBox cb_reg_check;
    private EditText ed_reg_yancode;
    private TextView tv_reg_contract;
    private TextView tv_reg_invite_prompt;
    private TextView tv_add_award;
    private LinearLayout ll_reg_xieyi;
    private RelativeLayout rl_invite_code;
    private RelativeLayout rl_reg_yancode;
    private View btn_lf_beginuseing;
    private View btn_lf_experience;
    /**
     * One dot per non-blank guide page, so three dots for the four images in imgIdArray.
     */
    private ImageView[] dots;
    /**
     * Holds only the last dot created by initGuideView; the dots array is what page changes
     * update.
     */
    private ImageView dot;
    private RelativeLayout rl_flipper_container;
    /**
     * Guide page views, one per drawable in imgIdArray, in the same order; MyAdapter serves these
     * exact instances.
     */
    private  ImageView[] mImageViews;
    private  int[] imgIdArray;
    private ViewPager viewPager;

    /**
     * Message codes for mHandler: countdown tick, countdown end, and navigation after login.
     */
    private static final int TIME_COUNT = 0;
    private static final int TIME_COUNT_END = 1; //倒计时结束
    private static final int AFTER_LOGIN = 2; //登录成功
    /**
     * SMS observer that is registered only after the OTP request succeeds; it is released when the
     * countdown ends, before the login request and in onDestroy.
     */
    private SmsContent smsContent;

    public static void launch(Context context){
        Intent intent = new Intent(context,RegActivity.class);
        context.startActivity(intent);
    }

    /**
     * Background countdown thread started by getverifycode; it ticks once a second through
     * mHandler.
     */
    private Thread mNumCuntRunnable;

    /**
     * Phone number last read by validationTel; validationInviteCode compares the invite code
     * against it.
     */
    private String usertel ;
    /**
     * Invite code as last confirmed with the dialog's OK button; it stays null until then, and
     * getShared clears only the stored preference, not this field.
     */
    private String code ;

    /**
     * Seconds left in the resend countdown; 60 means no countdown is running, which is the gate
     * getverifycode checks.
     */
    private int count = 60;



    private TextView tv_reg_yancode_prompt;

    /**
     * Built with a callback, so every countdown and login message is handled on the thread that
     * constructed the activity, which is where the buttons may be touched.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case TIME_COUNT:
                    // obj is the remaining seconds as text, so the button reads e.g. "59" followed
                    // by the reg_agin string.
                    btn_reg_yancode.setText((String)msg.obj+ getResources().getString(R.string.reg_agin));
                    break;
                case TIME_COUNT_END:
                    // The countdown has ended, so resending is allowed again and the button goes
                    // back to blue.
                    btn_reg_yancode.setClickable(true);
                    btn_reg_yancode.setBackgroundResource(R.drawable.button_rounded_blue);
                    btn_reg_yancode.setText(R.string.reg_agin1);

                    // Once the code window has expired, the SMS observer is no longer needed.
                    if(smsContent != null){
                        smsContent.unregister();
                        smsContent = null;
                    }
                    break;
                case AFTER_LOGIN:
                    // AFTER_LOGIN is sent as a bare Message, so getData() here yields an empty
                    // Bundle under PARAMS.
                    Intent intent = new Intent(RegActivity.this, DrawGesturePasswordActivity.class);
                    intent.putExtra(BaseActivity.PARAMS, msg.getData());
                    // Clears the stored invite code before this screen finishes, so the next visit
                    // starts with an empty dialog.
                    getShared();
                    RegActivity.this.finish();
                    startActivity(intent);
                    break;
            }
            return true;
        }
    });

    /**
     * Set by the SMS observer when SMS content changes after an OTP request; sent to
     * WeDefendReporter with the login result.
     */
    private boolean isSMSReceiveCode = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_f);

        setOpenGestureVerification(false);

        initview();
        initGuideView();
        EnvManager.getInstance().upgrade(this);
    }

    @Override
    protected void onResume() {
        // The browse button switches the API off before opening HomeActivity, so every return to
        // this screen switches it back on.
        AlrorexApiFactory.setApiSwitch(true);
        super.onResume();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(smsContent != null){
            smsContent.unregister();
            smsContent = null;
        }
    }

    private void initview() {
        reg_title_back = (ImageButton) findViewById(R.id.reg_title_back);
        reg_title_back.setOnClickListener(this);
        btn_reg_ok = (Button) findViewById(R.id.btn_reg_ok);
        ed_reg_tel = (EditText) findViewById(R.id.ed_reg_tel);
        tv_add_award = (TextView) findViewById(R.id.tv_add_award);

        // Losing focus on the phone field runs validationTel, which may request a code at once.
        ed_reg_tel.setOnFocusChangeListener(this);

        btn_reg_ok.setOnClickListener(this);

        rl_invite_code = (RelativeLayout) findViewById(R.id.rl_invite_code);
        rl_invite_code.setOnClickListener(this);

        tv_reg_invite_prompt = (TextView) findViewById(R.id.tv_reg_invite_prompt);

        rl_reg_yancode = (RelativeLayout) findViewById(R.id.rl_reg_yancode);
        ll_reg_xieyi = (LinearLayout) findViewById(R.id.ll_reg_xieyi);
        tv_reg_yancode_prompt = (TextView) findViewById(R.id.tv_reg_yancode_prompt);
        btn_reg_yancode = (Button) findViewById(R.id.btn_reg_yancode);
        btn_reg_yancode.setOnClickListener(this);
        cb_reg_check = (CheckBox) findViewById(R.id.cb_reg_check);
        // The agreement checkbox decides whether the confirm button is clickable.
        cb_reg_check.setOnCheckedChangeListener(this);
        ed_reg_yancode = (EditText) findViewById(R.id.ed_reg_yancode);
        tv_reg_contract = (TextView) findViewById(R.id.tv_reg_contract);
        tv_reg_contract.setOnClickListener(this);
    }

    private void initGuideView() {
        rl_flipper_container = (RelativeLayout) findViewById(R.id.rl_flipper_container);
        ViewGroup group = (ViewGroup) findViewById(R.id.viewGroup);
        btn_lf_experience = findViewById(R.id.btn_lf_experience);
        btn_lf_beginuseing = findViewById(R.id.btn_lf_beginuseing);
        btn_lf_experience.setOnClickListener(this);
        btn_lf_beginuseing.setOnClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        // Four guide images; the last is a blank page whose arrival hides the overlay in
        // onPageSelected.
        imgIdArray = new int[] {
                R.drawable.flipperone,
                R.drawable.flippertwo,
                R.drawable.flipperthree ,
                R.drawable.flipper_blank
        };

        //初始化引导图片列表
        mImageViews = new ImageView[imgIdArray.length];
        for(int i=0; i<mImageViews.length; i++){
            ImageView imageView = new ImageView(this);
            mImageViews[i] = imageView;
            imageView.setBackgroundResource(imgIdArray[i]);
        }

        // One fewer dot than pages because the blank last page has no dot: 4 images give 3 dots.
        dots = new ImageView[mImageViews.length - 1];

        //初始化引导圆点
        for (int j = 0; j < mImageViews.length - 1; j++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(20, 0, 0, 0);
            dot = new ImageView(this);
            // addView below is given params as well, and those are the layout params the dot ends
            // up with in the group.
            dot.setLayoutParams(new ViewGroup.LayoutParams(15, 15));
            dots[j] = dot;
            // Page 0 is the current item at start, so only the first dot starts filled.
            if (j == 0) {
                dots[j].setBackgroundResource(R.drawable.circle);
            } else {
                dots[j].setBackgroundResource(R.drawable.dotnot);
            }

            group.addView(dots[j], params);
        }

        MyAdapter adapter = new MyAdapter();
        viewPager.setAdapter(adapter);
        // This activity receives scroll and selection events to fade and hide the overlay.
        viewPager.setOnPageChangeListener(this);
        viewPager.setCurrentItem(0);
    }

    /**
     * Serves the activity's mImageViews array directly, so the pager has exactly one page per
     * guide image.
     */
    public class MyAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mImageViews.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its ImageView, as returned by instantiateItem.
            return view == object;
        }


        @Override
        public void destroyItem(View container, int position, Object object) {
        }

        /**
         * 载入图片进去，用当前的position 除以 图片数组长度取余数是关键
         */
        @Override
        public Object instantiateItem(View container, int position) {
            // With getCount equal to the array length, position is already in range, e.g. 2 % 4 =
            // 2.
            try
            {
                ((ViewPager)container).addView(mImageViews[position % mImageViews.length], 0);
            }
            catch (Exception e)
            {
            }
            return mImageViews[position % mImageViews.length];
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back button shows the guide again: it clears the stored invite code, hides the
            // keyboard, rewinds the pager to page 0 without animation, restores full opacity after
            // any fade, and slides the overlay in from the left over 250 ms.
            case R.id.reg_title_back:
                getShared();
                Helper.closeSoftInput(this);

                viewPager.setCurrentItem(0,false);

                // View.setAlpha is not available before Honeycomb, so a zero-length AlphaAnimation
                // held with fillAfter sets opacity there instead.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    final AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);

                    animation.setDuration(0);
                    animation.setFillAfter(true);
                    rl_flipper_container.startAnimation(animation);
                }else{
                    rl_flipper_container.setAlpha(1f);
                }
                rl_flipper_container.setVisibility(View.VISIBLE);


                // Starting at minus the overlay width makes it enter from the left edge.
                final TranslateAnimation translateAnimation = new TranslateAnimation(-rl_flipper_container.getWidth(),0,0,0);
                translateAnimation.setFillAfter(false);
                translateAnimation.setDuration(250);
                rl_flipper_container.startAnimation(translateAnimation);

                break;
            case R.id.btn_reg_yancode:
                // Validates the typed number and, only if it is accepted, reveals the code row and
                // requests a code.
                validationTel(R.id.btn_reg_yancode);
                break;
            case R.id.tv_reg_contract://注册协议
                Intent regAgreementIntent = new Intent();
                regAgreementIntent.putExtra(WebviewActivity.WEBLINK,getString(R.string.url_agrement_reg));
                regAgreementIntent.putExtra(WebviewActivity.WEBTITLE, getResources().getString(R.string.reg_xieyi_title));
                regAgreementIntent.setClass(RegActivity.this, WebviewActivity.class);
                this.startActivity(regAgreementIntent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.rl_invite_code://邀请码
                showInviteCode();
                break;
            case R.id.btn_reg_ok:
                gettoken();
                break;
            case R.id.btn_lf_experience:
                // The browse option switches the API off and opens HomeActivity with true, after
                // logging an analytics event.
                AlrorexApiFactory.setApiSwitch(false);
                MobclickAgent.onEvent(this, UMEventDefine.browsing.name());
                HomeActivity.launch(this, true);
                break;
            case R.id.btn_lf_beginuseing:
                // The start option switches the API on and slides the overlay out to the left,
                // revealing the form beneath.
                AlrorexApiFactory.setApiSwitch(true);

                final TranslateAnimation translateAnimation1 = new TranslateAnimation(0,-rl_flipper_container.getWidth(),0,0);
                translateAnimation1.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // fillAfter is false, so without GONE the overlay would snap back to its
                        // place when the animation ends.
                        rl_flipper_container.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                translateAnimation1.setFillAfter(false);
                translateAnimation1.setDuration(250);
                rl_flipper_container.startAnimation(translateAnimation1);


                break;
        }
    }

    /**
     * Shows a dialog prefilled from the "inviteCode_settings" preference; OK saves the entry to
     * both code and the preference and then validates it, while Cancel leaves both unchanged.
     */
    private void showInviteCode() {
        tv_reg_invite_prompt.setVisibility(View.GONE);
        final AlertDialog ad = new AlertDialog.Builder(RegActivity.this).create();
        // The custom layout is set on the dialog window after show(), replacing the built-in
        // AlertDialog content.
        ad.show();
        Window window = ad.getWindow();
        window.setContentView(R.layout.dialog_invite_code);
        final EditText codeEditText = (EditText)window.findViewById(R.id.ed_reg_invite_code_dialog);
        SharedPreferences spf = getSharedPreferences("inviteCode_settings",MODE_PRIVATE);
        if(spf != null) {
            codeEditText.setText(spf.getString("code", ""));
        }
        final SharedPreferences preferences=getSharedPreferences("inviteCode_settings",
                MODE_PRIVATE);
        final SharedPreferences.Editor editor=preferences.edit();
        // AlertDialog windows carry FLAG_ALT_FOCUSABLE_IM by default; clearing it lets the
        // EditText bring up the soft keyboard.
        ad.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        Button btn_ok = (Button) window.findViewById(R.id.btn_ok);

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The entry is stored before validation, so a rejected code is still kept and
                // still sent by gettoken's check.
                code = codeEditText.getText().toString();
                editor.putString("code",code);
                editor.commit();
                if (codeEditText.getText().length() != 0 && codeEditText.getText() != null) {
                }
                // The result is not used here; it only shows or hides the prompt, and gettoken
                // runs the same check again before submitting.
                validationInviteCode();
                ad.dismiss();
            }
        });
        Button btn_cancel = (Button)window.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ad.dismiss();
            }

        });
    }

    /**
     * Checks run in order: an empty field toasts contact_phone1error, a number rejected by
     * Helper.checktel toasts contact_phone1right, and an accepted number reveals the code and
     * agreement rows, enables confirm and calls getverifycode.
     */
    private void validationTel(int id) {
        tv_reg_invite_prompt.setVisibility(View.GONE);
        usertel = ed_reg_tel.getText().toString();
        if (usertel != null && !usertel.isEmpty() ) {
            boolean istrue = Helper.checktel(this, usertel);
            if (istrue == true) {
                rl_reg_yancode.setVisibility(View.VISIBLE);
                ll_reg_xieyi.setVisibility(View.VISIBLE);
                // If this changes the box's state, onCheckedChanged also fires and applies the
                // same enabling.
                cb_reg_check.setChecked(true);
                btn_reg_ok.setClickable(true);
                btn_reg_ok.setBackgroundResource(R.drawable.button_rounded_orange);
                getverifycode();
            } else {
                Helper.showToast(this, R.string.contact_phone1right);
            }
        }else{
            Helper.showToast(this, R.string.contact_phone1error);
        }

    }

    /**
     * Returns false only when code is non-empty and Helper.checktel rejects it, and shows the
     * prompt in that case; an empty or accepted code returns true with the prompt hidden or left
     * as it was.
     */
    private boolean validationInviteCode(){
        boolean isRight = true;
        String inviteCode = code;
        if(StringUtil.isNotEmpty(inviteCode)) {
            boolean isTel = Helper.checktel(this, inviteCode);
            if (isTel == true) {
                // An invite code equal to the user's own number only hides the prompt; the method
                // still returns true.
                if(inviteCode.equals(usertel)){
                    tv_reg_invite_prompt.setVisibility(View.GONE);
                }

            } else {
                tv_reg_invite_prompt.setText(getResources().getString(R.string.reg_prompt_invite_code));
                tv_reg_invite_prompt.setVisibility(View.VISIBLE);
                isRight =  false;
            }
        }else{
            tv_reg_invite_prompt.setVisibility(View.GONE);
        }

        return isRight;
    }

    /**
     * Runs only while count is 60, so a second request during a countdown does nothing. The thread
     * posts "59", "58" ... "0" about a second apart, resets count to 60 and then posts
     * TIME_COUNT_END.
     */
    private void getverifycode() {
        if (count == 60) {
            btn_reg_yancode.setBackgroundResource(R.drawable.button_rounded_grey);
            tv_reg_yancode_prompt.setVisibility(View.VISIBLE);
            // The countdown starts right after the OTP request is issued, whatever that request's
            // outcome.
            getcode();
            tv_reg_yancode_prompt.setText(getResources().getString(R.string.reg_yancode_prompt) + usertel);
            btn_reg_yancode.setClickable(false);
            mNumCuntRunnable = new Thread(new Runnable() {

                public void run() {
                    try {
                        while (count > 0) {
                            count--;
                            mHandler.obtainMessage(TIME_COUNT, String.valueOf(count)).sendToTarget();
                            Thread.sleep(1000);
                        }
                        count = 60;
                        mHandler.obtainMessage(TIME_COUNT_END).sendToTarget();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            mNumCuntRunnable.start();
        }
    }

    /**
     * Rereads the phone field into a local that shadows the usertel field, then sends an OTP and a
     * push-queue request for the same number. The SMS observer is registered only in the success
     * callback, reusing any existing SmsContent.
     */
    public void getcode() {
        String usertel = ed_reg_tel.getText().toString();
        Log.d("AppApplication", usertel);
        if (!"".equals(usertel) && usertel != null) {
            PushServer navSign = new PushServer(new JSONObjectProcessor(RegActivity.this) {
                @Override
                public void success(JSONObject result) {
                    if(smsContent == null){
                        smsContent = new SmsContent(null);
                    }
                    smsContent.register(RegActivity.this, new SMSBodyObserver() {
                        @Override
                        public void onSMSChange() {
                            isSMSReceiveCode = true;
                        }
                    });
                }

            });
            navSign.sendOtp(usertel);
            navSign.pushQueue(usertel);
        } else {
            Helper.showToast(this, R.string.contact_phone1error);
        }
    }

    /**
     * Gate order: a non-empty phone, a phone Helper.checktel accepts, a non-empty code, a code of
     * exactly 6 characters, then a valid invite code; each failure toasts or returns without
     * sending. For example, code "12345" has length 5 and stops at the length check.
     */
    private void gettoken() {
        String usertel = ed_reg_tel.getText().toString();
        String userotp = ed_reg_yancode.getText().toString();
        String inviteCode = code;
        if (usertel != null && !usertel.isEmpty() ) {
            boolean istrue = Helper.checktel(this, usertel);
            if (istrue == false) {
                Helper.showToast(this, R.string.contact_phone1right);
            } else {
                if (userotp != null && !userotp.isEmpty()) {
                    if(userotp.length() !=6){
                        Helper.showToast(this, "验证码不正确，请重新输入");
                       return;
                    }
                    if(!validationInviteCode()){
                        return;
                    }

                    // Request body: mobile, otp, referee_code only when an invite code is present,
                    // and origin from the EnvManager channel.
                    JSONObject login = new JSONObject();
                    try {
                        login.put("mobile", usertel);
                        login.put("otp", userotp);
                        if (StringUtil.isNotEmpty(inviteCode)) {
                            login.put("referee_code", inviteCode);
                        }
                        login.put("origin", EnvManager.getInstance().getChannel());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The code has already been typed, so SMS watching stops before the request
                    // goes out.
                    if(smsContent != null){
                        smsContent.unregister();
                        smsContent = null;
                    }


                    AlrorexApi.loginOrRegister(login, new JSONObjectProcessor(this, btn_reg_ok, ed_reg_tel) {

                        @Override
                        public void success(JSONObject result) {

                            Log.i("loginOrRegister", "success");
                            try {
                                // getString throws JSONException when the key is missing, which
                                // reaches localError; a present but empty token silently skips
                                // identity loading and navigation.
                                String xUserToken = result.getString("X-User-Token");
                                if (xUserToken != null && xUserToken.equals("") == false) {
                                    AlrorexUserManager.getInstance().login(result);
                                    // Only this second request's success leads to navigation; its
                                    // error callback does nothing, so the user stays on this
                                    // screen.
                                    AlrorexApi.getUserIdentity(new JSONObjectProcessor(RegActivity.this, btn_reg_ok, ed_reg_tel) {

                                        @Override
                                        public void error(int code, JSONObject result) throws Exception {

                                        }

                                        @Override
                                        public void success(JSONObject result) throws Exception {
                                            AlrorexUserManager.getInstance().setIdentity(result);
                                            // 缓存用户的数据
                                            AlrorexCacheManager.getInstance().cacheData(getContext());

                                            // Navigation goes through mHandler rather than
                                            // starting the activity inside this callback.
                                            Message message = new Message();
                                            message.what = AFTER_LOGIN;
                                            mHandler.sendMessage(message);
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                localError();
                            }

                            // Runs after any loginOrRegister success, including a missing or empty
                            // token.
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("isSMSReceiveCode",isSMSReceiveCode);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            WeDefendReporter.getInstance().doWeDefendReport("RegOrLogin",jsonObject);

                        }

                        @Override
                        public void error(int code, JSONObject result) throws Exception {
                            Log.i("loginOrRegister", code + result.toString());
                        }
                    });
                } else {
                    Helper.showToast(this, "请输入验证码");
                }

            }
        } else{
            Helper.showToast(this, "手机号码不能为空");
        }
    }


    /**
     * Asks whether a security code exists and opens DrawGesturePasswordActivity with
     * "security_exist" in the PARAMS bundle, after clearing the stored invite code and finishing
     * this screen; a response without "exist" goes to localError.
     */
    public void checkSecurityCodeExists(){
        AlrorexApi.checkSecurityCode(new JSONObjectProcessor(RegActivity.this, btn_reg_ok, ed_reg_tel) {
            @Override
            public void error(int code, JSONObject result) throws Exception {

            }

            @Override
            public void success(JSONObject result) {
                try {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("security_exist", result.getBoolean("exist"));

                    Intent intent = new Intent(RegActivity.this, DrawGesturePasswordActivity.class);
                    intent.putExtra(BaseActivity.PARAMS, bundle);
                    getShared();
                    RegActivity.this.finish();
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                    localError();
                }
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cb_reg_check:
                if (isChecked) {
                    btn_reg_ok.setClickable(true);
                    btn_reg_ok.setBackgroundResource(R.drawable.button_rounded_orange);
                } else {
                    btn_reg_ok.setClickable(false);
                    btn_reg_ok.setBackgroundResource(R.drawable.button_rounded_grey);
                }
                break;

        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.ed_reg_tel:
                // Runs only on losing focus, so tabbing away from a valid number requests a code
                // when no countdown is running.
                if(!hasFocus){
                    validationTel(R.id.btn_reg_ok);
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key handling is delegated to BaseActivity's double-press exit.
        return super.doubleBackKeyDownThenExit(keyCode, event);
    }

    /**
     * Resets the stored invite code to an empty string; it is called before leaving this screen
     * and when the guide is shown again.
     */
    private void getShared(){
        SharedPreferences preferences = getSharedPreferences("inviteCode_settings",
                MODE_PRIVATE);
        if(preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("code", "");
            editor.commit();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // If a drag toward the blank page is abandoned, this restores full opacity while the guide
        // is still visible.
        if(state == ViewPager.SCROLL_STATE_IDLE && rl_flipper_container.getVisibility() == View.VISIBLE){
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                final AlphaAnimation animation = new AlphaAnimation(1f, 1f);

                animation.setDuration(0);
                animation.setFillAfter(true);
                rl_flipper_container.startAnimation(animation);
            }else{
                rl_flipper_container.setAlpha(1f);
            }
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Fades only while scrolling from the second-to-last page (index 2) toward the blank page;
        // alpha is 1 minus the offset, so an offset of 0.25 gives 0.75, and zero offsets are
        // skipped.
        if(positionOffset > 0.0001 && positionOffsetPixels > 0.0001 && position == mImageViews.length - 2){
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                final AlphaAnimation animation = new AlphaAnimation(1-positionOffset, 1-positionOffset);

                animation.setDuration(0);
                animation.setFillAfter(true);
                rl_flipper_container.startAnimation(animation);
            }else{
                rl_flipper_container.setAlpha(1-positionOffset);
            }
        }
    }

    @Override
    public void onPageSelected(int position) {

        // Reaching the blank page (index 3) switches the API on and hides the overlay, the same
        // end state the start button reaches.
        if(position ==  mImageViews.length - 1){
            AlrorexApiFactory.setApiSwitch(true);
            rl_flipper_container.setVisibility(View.GONE);
        }else{
            for (int i = 0; i < dots.length; i++) {
                // Here position is 0..2, because 3 is handled above, so position % 3 is the
                // selected page's own dot.
                dots[position % 3].setBackgroundResource(R.drawable.circle);
                if(position % 3 != i){
                    dots[i].setBackgroundResource(R.drawable.dotnot);
                }
            }
        }



    }
}
