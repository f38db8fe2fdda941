/*
 * Drives the screen where an applicant confirms an approved loan, binds a bank card and submits an
 * SMS code. onCreate reads the LoanApplication from the launch bundle and fills the summary, while
 * each onResume asks the server for the payment channel's card state through showBank. showBank
 * sets cardState and opens a dialog for each state, and cardState then gates both the bind-card
 * row and the commit button. Committing needs a six-character code, a security code set for the
 * user and a card state of 5 or 6; the request then goes out through
 * otp_confirmationLoanApplication. SetSecurityActivity and the bind-card web page report back
 * through onActivityResult, which retries the confirm or reloads the card state.
 */
package co.alrorex.comm.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.alrorex.comm.api.bean.LoanApplication;
import co.alrorex.comm.api.bean.PaymentChannel;
import co.alrorex.comm.api.bean.Promotion;
import co.alrorex.comm.api.bean.AlrorexProduct;
import co.alrorex.comm.reconstruction.api.AlrorexApi;
import co.alrorex.comm.reconstruction.api.processor.JSONArrayProcessor;
import co.alrorex.comm.reconstruction.api.processor.JSONObjectProcessor;
import co.alrorex.comm.reconstruction.config.AlrorexUserManager;
import co.alrorex.comm.util.DateUtil;
import co.alrorex.comm.util.FastJsonTools;
import co.alrorex.comm.util.Helper;
import co.alrorex.comm.util.AlrorexUtil;
import co.alrorex.comm.x.WeDefendReporter;
import co.alrorex.uledai.R;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as its own click listener and checkbox listener, so onClick and onCheckedChanged tell
 * their sources apart by view id.
 */
public class LoansConfirmActivity extends BaseActivity implements
        OnClickListener, OnCheckedChangeListener {
    /**
     * Request code for SetSecurityActivity; onActivityResult continues the OTP confirmation when
     * it comes back with RESULT_OK.
     */
    private static final int REQUEST_CODE_SET_SECURITY = 1001;

    private RelativeLayout btn_back, head_right;

    private TextView head_title, head_right_text;

    private LinearLayout rl_lc_bank,ll_lc_bangBankCard;

    private RelativeLayout rl_lc_default_bank;

    private TextView tv_apply_money, tv_apply_tenor, tv_approval_money,
            tv_approval_tenor, tv_loans_ag;

    private TextView tv_forgetpwd_desc;

    private LinearLayout ic_lc_confirm_details;

    private TextView lcf_forgrt_password;

    private TextView tv_lc_number, tv_lc_repayway, tv_lc_repaychannel,
            tv_lc_applytime, tv_lc_examinetime, tv_lc_check_details,
            tv_lc_loans_desc;
    private TextView tv_lons_end, tv_lons_time, tv_terminally_repaymoney;

    private Button btn_lc_commit;

    private CheckBox cb_lc_checkbox;

    /**
     * Whether the extra details panel is expanded; it is flipped on each tap of
     * tv_lc_check_details.
     */
    private boolean isopen = false;

    /**
     * Comes from the launch bundle in onCreate; showBank, onClick and the confirm calls all
     * dereference it, so each of them relies on it being set.
     */
    private LoanApplication loanApplication;

    /**
     * Passed as the request code to BindBankCardActivity.launch. onActivityResult has no branch
     * for 1003, so after that screen the card state is reloaded only by the showBank call in
     * onResume.
     */
    public static final int resultCode = 1003;

    private Button confirm_otp_btn;
    private EditText confirm_otp_edit_text;
    /**
     * Holds the OTP input and send button; it stays hidden until showBank finds at least one bank
     * card.
     */
    private View confirm_otp_view;

    private TextView tv_endnumber, tv_card_state;

    /**
     * Id of the first card in the payment channel, set by showBank and sent with the OTP and
     * confirmation requests.
     */
    private int bankid;

    // -1:无卡 1、3:绑定中 2:绑定失败 4:待签约 5、6:已绑定
    private int cardState = -1;

    /**
     * At most one bind-card dialog is kept here, so opening a new one first dismisses the old one.
     */
    private AlertDialog changeCardDialog;

    /**
     * Flipped by taps on lcf_forgrt_password to show or hide tv_forgetpwd_desc.
     */
    private boolean isAppear = false;

    private Bundle bundle;

    private TextView tv_approve_fee;

    /**
     * Callers put the LoanApplication into parms under the key "PARAMS", because onCreate reads it
     * back with getSerializable("PARAMS").
     */
    public static void launch(Activity from, Bundle parms) {
        Intent intent = new Intent(from, LoansConfirmActivity.class);
        intent.putExtra(PARAMS, parms);
        from.startActivity(intent);
        from.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loans_confirm);
        initView();
        initApproveFee();
        // When the bundle or the application is missing, the views stay blank because initDate is
        // skipped.
        bundle = getIntent().getBundleExtra(PARAMS);
        if (bundle != null) {
            loanApplication = (LoanApplication) bundle.getSerializable("PARAMS");
            if (loanApplication != null) {
                initDate();
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on the first show and every time the user returns, so the card state shown tracks
        // changes made on other screens.
        showBank();
    }

    /**
     * Clearing the field after dismissing lets showBindCardDialogWithIcon tell whether a dialog is
     * still open.
     */
    private void disMissBindCardDialog() {
        if (changeCardDialog != null) {
            changeCardDialog.dismiss();
            changeCardDialog = null;
        }
    }

    /**
     * Built by Helper.showAlertDialog; onclick receives the dialog's button clicks, and some
     * listeners below switch on btn_alert_cancel and btn_alert_ok.
     */
    private void showBindCardDialogWithIcon(int imageTipid, String text1, String text2, boolean showCancel, OnClickListener onclick) {
        if (changeCardDialog != null) {
            disMissBindCardDialog();
        }
        changeCardDialog = Helper.showAlertDialog(this, imageTipid, text1, text2, showCancel, onclick);
        changeCardDialog.show();
    }

    /**
     * Delegates with -1 as the image argument.
     */
    private void showBindCardDialog(String text1, String text2, boolean showCancel, OnClickListener onclick) {
        showBindCardDialogWithIcon(-1, text1, text2, showCancel, onclick);
    }


    /**
     * Binds every view. The header's right button starts hidden, unclickable and disabled, and
     * only the agreement checkbox turns it back on.
     */
    private void initView() {
        btn_back = (RelativeLayout) findViewById(R.id.head_back);
        head_title = (TextView) findViewById(R.id.head_title);
        head_title.setText("贷款确认");
        head_right = (RelativeLayout) findViewById(R.id.head_right);
        head_right_text = (TextView) findViewById(R.id.head_right_text);
        head_right.setClickable(false);
        head_right.setEnabled(false);
        head_right.setVisibility(View.GONE);
        head_right_text.setVisibility(View.GONE);

        tv_apply_money = (TextView) findViewById(R.id.tv_apply_money);
        tv_apply_tenor = (TextView) findViewById(R.id.tv_apply_tenor);
        tv_approval_money = (TextView) findViewById(R.id.tv_approval_money);
        tv_approval_tenor = (TextView) findViewById(R.id.tv_approval_tenor);
        tv_terminally_repaymoney = (TextView) findViewById(R.id.tv_terminally_repaymoney);

        tv_lc_number = (TextView) findViewById(R.id.tv_lc_number);
        tv_lc_repaychannel = (TextView) findViewById(R.id.tv_lc_repaychannel);
        tv_lc_repayway = (TextView) findViewById(R.id.tv_lc_repayway);
        tv_lc_applytime = (TextView) findViewById(R.id.tv_lc_applytime);
        tv_lc_examinetime = (TextView) findViewById(R.id.tv_lc_examinetime);
        tv_lc_check_details = (TextView) findViewById(R.id.tv_lc_check_details);

        ic_lc_confirm_details = (LinearLayout) findViewById(R.id.ic_lc_confirm_details);

        btn_lc_commit = (Button) findViewById(R.id.btn_lc_commit);

        cb_lc_checkbox = (CheckBox) findViewById(R.id.cb_lc_checkbox);

        ll_lc_bangBankCard = (LinearLayout) findViewById(R.id.ll_lc_bangBankCard);

        tv_endnumber = (TextView) findViewById(R.id.tv_endnumber);
        tv_card_state = (TextView) findViewById(R.id.tv_card_state);

        rl_lc_bank = (LinearLayout) findViewById(R.id.rl_lc_bank);
        rl_lc_default_bank = (RelativeLayout) findViewById(R.id.rl_lc_default_bank);

        tv_loans_ag = (TextView) findViewById(R.id.tv_loans_ag);
        tv_lc_loans_desc = (TextView) findViewById(R.id.tv_lc_loans_desc);
        tv_lons_end = (TextView) findViewById(R.id.tv_lons_end);
        tv_lons_time = (TextView) findViewById(R.id.tv_lons_time);
        // Registers listeners for the header, commit, checkbox, bind-card row, details toggle and
        // agreement link; the OTP button gets its listener at the end of this method.
        setOnClick();
        tv_approve_fee = (TextView) findViewById(R.id.tv_approve_fee);

        confirm_otp_view = findViewById(R.id.confirm_otp_view);
        confirm_otp_btn = (Button) findViewById(R.id.confirm_otp_btn);
        confirm_otp_edit_text = (EditText) findViewById(R.id.confirm_otp_edit_text);
        confirm_otp_btn.setOnClickListener(this);
    }

    /**
     * Asks for promotion entries, takes the first one whose resource is "charge_notice", and shows
     * the text of the first Promotion in its values array. When no entry matches, or the list is
     * empty, the fee text keeps its layout default.
     */
    private void initApproveFee() {
        AlrorexApi.getPromotionInfo(new JSONArrayProcessor(LoansConfirmActivity.this) {

            @Override
            public void success(JSONArray json) throws Exception {
                for (int i = 0; i < json.length(); i++) {
                    if ("charge_notice".equals(json.getJSONObject(i).getString("resource"))) {
                        List<Promotion> notifylist = FastJsonTools.getObjectList(json.getJSONObject(i).getJSONArray("values").toString(),
                                Promotion.class);
                        if (notifylist != null && !notifylist.isEmpty()) {
                            Promotion p = notifylist.get(0);
                            tv_approve_fee.setText(p.getText());
                        }
                        // Stops at the first matching resource, even when its values list was
                        // empty.
                        break;
                    }
                }
            }

            // Failures are dropped on purpose, so the fee line simply keeps its default text.
            @Override
            public void error(int statusCode, JSONObject json) throws Exception {
            }
        });
    }

    /**
     * Fills the summary from loanApplication. Amounts come straight from the bean, and tenors are
     * formatted by DateUtil.getTenorT.
     */
    private void initDate() {

        tv_apply_money.setText("申请金额 : ￥"
                + loanApplication.getApplied_amount()+ ".00");
        String applyTenor = DateUtil.getTenorT(loanApplication.getApplied_tenor());
        // The applied tenor is set only when getTenorT returns a non-empty string. The two
        // substrings rejoin into the whole string, so the label shows it unchanged.
        if (!"".equals(applyTenor)) {
            tv_apply_tenor.setText("申请期限 :"
                    + applyTenor.substring(0, applyTenor.length() - 2)
                    + applyTenor.substring(applyTenor.length() - 2,
                    applyTenor.length()));
        }
        tv_approval_money.setText(String.valueOf(loanApplication.getAmount()));
        String approveTenor = DateUtil.getTenorT(loanApplication.getTenor());
        // Unlike the applied tenor there is no empty check here, so approveTenor must be at least
        // two characters long or substring throws.
        String tenor = approveTenor.substring(0, approveTenor.length() - 2)
                + approveTenor.substring(approveTenor.length() - 2,
                approveTenor.length());
        // The last two characters go to tv_lons_time and the rest to tv_approval_tenor. For a
        // five-character tenor, characters 0 to 2 form the number and characters 3 to 4 form the
        // unit.
        tv_approval_tenor.setText(tenor.substring(0, tenor.length() - 2));
        tv_lons_time.setText(tenor.substring(tenor.length() - 2, tenor.length()));

        // Only the per-installment amount on loanApplication is used to fill the repayment fields;
        // see calculationResults.
        calculationResults(String.valueOf(loanApplication.getAmount()),
                loanApplication.getTenor());
        tv_lc_number.setText(String.valueOf(loanApplication.getApplication_id()));

        tv_lc_repayway.setText(loanApplication.getRepayment_method());
        tv_lc_repaychannel.setText("银行卡");
        tv_lc_applytime.setText(DateUtil.getYMDTS(loanApplication
                .getApplied_at()));
        tv_lc_examinetime.setText(DateUtil.getYMDTS(loanApplication
                .getApproved_at()));

        // The full tenor string, number and unit together, goes into this sentence.
        tv_lc_loans_desc.setText("您好，经过我们的评估，现提供给您金额" + loanApplication.getAmount()
                + "元，期限" + tenor + "的贷款，请在绑定银行卡后输入短信验证码并点击确认。");

        TextView productTitleTextView = (TextView) findViewById(R.id.product_text);
        // The product line is set only when both product and product_info exist. For the seven-day
        // product the amount is added to the title and the confirm-details block is hidden.
        if (loanApplication.getProduct() != null && loanApplication.getProduct_info() != null) {
            if (loanApplication.getProduct().equals(AlrorexProduct.Seven_Day_Free)) {
                productTitleTextView.setText(loanApplication.getProduct_info() + "￥" + loanApplication.getAmount());
                findViewById(R.id.product_confirm_detial).setVisibility(View.GONE);
            } else {
                productTitleTextView.setText(loanApplication.getProduct_info());
            }

        }

    }

    public void setOnClick() {
        btn_back.setOnClickListener(this);
        head_right.setOnClickListener(this);
        btn_lc_commit.setOnClickListener(this);
        cb_lc_checkbox.setOnCheckedChangeListener(this);

        ll_lc_bangBankCard.setOnClickListener(this);
        tv_lc_check_details.setOnClickListener(this);
        tv_loans_ag.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; the ids handled here are those given this listener in setOnClick
        // and initView.
        switch (v.getId()) {
            case R.id.tv_lc_check_details:

                // Toggles the details panel, and only the expand direction is animated.
                if (isopen) {
                    tv_lc_check_details.setText("查看更多详情");
                    ic_lc_confirm_details.setVisibility(View.GONE);
                    isopen = false;
                } else {
                    tv_lc_check_details.setText("隐藏更多详情");
                    ic_lc_confirm_details.setVisibility(View.VISIBLE);
                    isopen = true;

                    // Scales height from 0 to 1 while width stays at 1, pivoting at the top-left,
                    // so the panel unfolds downward over 200 ms.
                    ScaleAnimation animation = new ScaleAnimation(1.0f, 1.0f,
                            0.0f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.0f,
                            ScaleAnimation.RELATIVE_TO_SELF, 0.0f);

                    animation.setDuration(200);
                    ic_lc_confirm_details.setAnimation(animation);
                    animation.setFillAfter(true);
                    animation.startNow();
                }

                break;
            case R.id.ll_lc_bangBankCard:
                // Pay code "0002" binds through a server-issued web page and is allowed until the
                // card is fully bound (state 5 or 6). Pay code "0001" uses the native bind screen
                // and is allowed only below 3, so no card, "binding" (1) or failed (2).
                if(loanApplication.getPay_code().equals("0002") && cardState < 5){
                    getChangeCardUrl(v);
                }
                else if(loanApplication.getPay_code().equals("0001") && cardState < 3) {
                    BindBankCardActivity.launch(this, resultCode);
                }
                break;

            case R.id.confirm_otp_btn:
                sendOtp();
                break;
            case R.id.tv_loans_ag:
                LoansAndRepaymentAgreementActivity.launch(this, loanApplication.getApplication_id());
                break;
            // The commit button and the header button share this path, and both are enabled only
            // while the agreement checkbox is ticked.
            case R.id.btn_lc_commit:
            case R.id.head_right:
                if(cardState >= 5) {
                    // The code must have at least 6 characters. Longer input passes and is sent as
                    // typed.
                    if (confirm_otp_edit_text.getText().toString().isEmpty() ||
                            confirm_otp_edit_text.getText().toString().length() < 6) {
                        Helper.showToast(this, "请填写正确的验证码");
                    } else if (!AlrorexUserManager.getInstance().getSecurityCode()) {
                        SetSecurityActivity.launch(this, REQUEST_CODE_SET_SECURITY);
                    } else {
                        // The current bankid and the typed code are sent.
                        otp_confirmationLoanApplication(loanApplication.getApplication_id(), bankid, confirm_otp_edit_text.getText().toString());
                    }
                } else {
                    Helper.showToast(this, "请先绑定银行卡");
                }
                break;
            case R.id.lcf_forgrt_password:
                if (isAppear) {
                    isAppear = false;
                    tv_forgetpwd_desc.setVisibility(View.INVISIBLE);
                } else {
                    isAppear = true;
                    tv_forgetpwd_desc.setVisibility(View.VISIBLE);

                }

                break;
            case R.id.head_back:
                this.finish();
                break;
            default:
                break;

        }
    }

    /**
     * Requests an SMS code for this application and card. The button stays disabled while the
     * request runs, is re-enabled on error, connect error or local error, and after a success it
     * stays disabled until the countdown reaches 0.
     */
    private void sendOtp() {
        confirm_otp_btn.setEnabled(false);
        AlrorexApi.getConfirmOTP(loanApplication.getApplication_id(), bankid, new JSONObjectProcessor(this) {
            @Override
            public void success(JSONObject json) throws Exception {
                Helper.showToast(LoansConfirmActivity.this, "发送短信成功，请查收.");
                // One Timer is created lazily and then reused for later countdowns.
                if (null == optWaitTimer) {
                    optWaitTimer = new Timer();
                }
                // Fires at once and then every 1000 ms. count runs 60, 59, … 0, and the task
                // cancels itself after posting 0, so 61 messages are posted in about 60 seconds.
                optWaitTimer.schedule(new TimerTask() {
                    int count = 60;

                    @Override
                    public void run() {
                        // TimerTask runs on the timer's own thread, so the button is updated by
                        // posting to mHandler instead of touching views here.
                        mHandler.sendMessage(mHandler.obtainMessage(OTP_WAIT, count));
                        count--;
                        if (count < 0)
                            this.cancel();
                    }
                }, 0, 1000);
            }

            @Override
            public void error(int status, JSONObject json) throws Exception {
                // The parent handler runs first, and then the button is re-enabled so the user can
                // ask again.
                super.error(status, json);
                confirm_otp_btn.setEnabled(true);
            }

            @Override
            public void connectError(int retry, String msg) throws Exception {
                super.connectError(retry, msg);
                confirm_otp_btn.setEnabled(true);
            }

            @Override
            public void localError() {
                super.localError();
                confirm_otp_btn.setEnabled(true);
            }
        });
    }

    private Timer optWaitTimer;
    public static final int OTP_WAIT = 101;
    /**
     * Created while the activity is being constructed, so it runs on that thread's looper, where
     * views can be updated safely. It shows the remaining seconds and resets the button at 0.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case OTP_WAIT:
                    // msg.obj is the boxed count from the timer task, read back through its string
                    // form.
                    int waitTime = Integer.valueOf(msg.obj.toString());
                    // At 0 the button is enabled again with the resend label. Above 0 it reads the
                    // number followed by the reg_agin suffix; for example, 42 shows "42" plus that
                    // suffix.
                    if (waitTime <= 0) {
                        confirm_otp_btn.setEnabled(true);
                        confirm_otp_btn.setText(R.string.reg_agin1);
                    } else {
                        confirm_otp_btn.setText(msg.obj.toString() + getResources().getString(R.string.reg_agin));
                    }
                    break;
            }
            return true;
        }

    });

    /**
     * Sends back_url "android", the user's mobile and the application's pay code to get a
     * bind-card URL, then opens it in WebviewActivity with request code 100. When that page
     * closes, onActivityResult calls showBank again.
     */
    private void getChangeCardUrl(final View view) {
        JSONObject wldBindCardUrl = new JSONObject();
        try {
            wldBindCardUrl.put("back_url", "android");
            wldBindCardUrl.put("mobile", AlrorexUtil.getMobile());
            wldBindCardUrl.put("pay_code", loanApplication.getPay_code());
            AlrorexApi.getWldBindCardUrl(wldBindCardUrl, new JSONObjectProcessor(view.getContext(), view) {
                @Override
                public void success(JSONObject json) throws Exception {
                    // Any open bind-card dialog is closed before the web page opens, so it is not
                    // left behind the new activity.
                    disMissBindCardDialog();
                    String bindCardUrl = json.getString("bind_card_url");
                    if (bindCardUrl != null) {
                        Intent intent = new Intent(LoansConfirmActivity.this, WebviewActivity.class);
                        intent.putExtra(WebviewActivity.WEBTITLE, "绑定银行卡");
                        intent.putExtra(WebviewActivity.WEBLINK, bindCardUrl);
                        startActivityForResult(intent, 100);
                    }
                }
            });
        } catch (JSONException e) {
            // If building the request body fails, nothing is sent and the user gets no feedback.
            e.printStackTrace();
        }
    }

    /**
     * Fetches the payment channel for the pay code and turns the first bank card into cardState
     * (see the field's comment), the tail-number label and a dialog suited to that state. It also
     * sets bankid and shows the OTP row whenever a card exists.
     */
    private void showBank() {
        AlrorexApi.getPaymentState(loanApplication.getPay_code(),new JSONObjectProcessor(this){
            @Override
            public void success(JSONObject json) throws Exception {
                PaymentChannel paymentChannel = FastJsonTools.getObject(json.toString(), PaymentChannel.class);
                // Only the first card in the list is ever read.
                if(paymentChannel.getBankCards() != null && paymentChannel.getBankCards().size() >= 1) {
                    bankid = paymentChannel.getBankCards().get(0).getBankCardId();
                    rl_lc_default_bank.setVisibility(View.GONE);
                    rl_lc_bank.setVisibility(View.VISIBLE);
                    String bkNumber = paymentChannel.getBankCards().get(0).getCardNo();
                    String bkState = paymentChannel.getBankCards().get(0).getState();
                    // The card number must be at least four characters long. For card number
                    // "12345678" the label reads 尾号（5678）.
                    tv_endnumber.setText("尾号（" + bkNumber.substring(bkNumber.length() - 4, bkNumber.length()) + "）");

                    confirm_otp_view.setVisibility(View.VISIBLE);
                    tv_card_state.setTextColor(getResources().getColor(R.color.text_black));
                    // A passed card becomes 5 when isRenew is true and 6 otherwise. When the
                    // policy state is not "02" it drops to 4 (awaiting signing), which blocks
                    // commit and allows only the web rebind for pay code "0002".
                    if (bkState.equals("pass")) {
                        if(paymentChannel.getBankCards().get(0).isRenew()) {
                            cardState = 5;
                        }else {
                            cardState = 6;
                        }
                        if (!paymentChannel.getPolicyState().equals("02")) {
                            cardState = 4;
                            tv_card_state.setText("待签约");
                            showBindCardDialog(getString(R.string.changed_bankcard_sign_mian_mi), getString(R.string.changed_bankcard_go_on), false
                                    , new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            getChangeCardUrl(v);
                                        }
                                    });
                        } else {
                            tv_card_state.setText("");
                        }
                    } else {
                        // "wait" gives 3 with a dialog that only closes itself. At 3, commit and
                        // native binding are blocked, but pay code "0002" can still reopen the web
                        // page from the bind row.
                        if (bkState.equals("wait")) {
                            cardState = 3;
                            tv_card_state.setText("绑定中");
                            showBindCardDialog(getString(R.string.changed_bankcard_wait), getString(R.string.changed_bankcard_known), false
                                    , new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            disMissBindCardDialog();
                                        }
                                    });
                        } else if (bkState.equals("fail")) {
                            cardState = 2;
                            tv_card_state.setText("绑定失败");
                            tv_card_state.setTextColor(getResources().getColor(R.color.failed_red));
                            showBindCardDialog(getString(R.string.changed_bankcard_fail), getString(R.string.changed_bankcard_rebind), true
                                    , new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            switch (v.getId()) {
                                                case R.id.btn_alert_cancel:
                                                    disMissBindCardDialog();
                                                    break;
                                                case R.id.btn_alert_ok:
                                                    if (loanApplication.getPay_code().equals("0002")) {
                                                        getChangeCardUrl(v);
                                                    } else if (loanApplication.getPay_code().equals("0001")) {
                                                        BindBankCardActivity.launch(LoansConfirmActivity.this, resultCode);
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    });
                        } else {
                            cardState = 1;
                            tv_card_state.setText("绑定中");
                            showBindCardDialog(getString(R.string.changed_bankcard_sign_mian_mi), getString(R.string.changed_bankcard_go_on), false
                                    , new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            switch (v.getId()) {
                                                case R.id.btn_alert_cancel:
                                                    disMissBindCardDialog();
                                                    break;
                                                case R.id.btn_alert_ok:
                                                    if (loanApplication.getPay_code().equals("0002")) {
                                                        getChangeCardUrl(v);
                                                    } else if (loanApplication.getPay_code().equals("0001")) {
                                                        BindBankCardActivity.launch(LoansConfirmActivity.this, resultCode);
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    });
                        }
                    }
                }else if(paymentChannel.getDefaultBankCard() != null && !paymentChannel.getDefaultBankCard().isEmpty()){
                    showBindCardDialog(getString(R.string.changed_bankcard_info), getString(R.string.changed_bankcard_ok), false
                            , new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (loanApplication.getPay_code().equals("0002")) {
                                        getChangeCardUrl(v);
                                    } else if (loanApplication.getPay_code().equals("0001")) {
                                        BindBankCardActivity.launch(LoansConfirmActivity.this, resultCode);
                                    }
                                }
                            });
                }
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cb_lc_checkbox:
                // Ticking the agreement enables both submit controls and turns the commit button
                // orange; unticking disables them and turns it grey.
                if (isChecked) {
                    head_right.setClickable(true);
                    btn_lc_commit.setClickable(true);
                    head_right.setEnabled(true);
                    btn_lc_commit.setEnabled(true);
                    btn_lc_commit
                            .setBackgroundResource(R.drawable.button_rounded_orange);
                } else {
                    head_right.setClickable(false);
                    btn_lc_commit.setClickable(false);
                    head_right.setEnabled(false);
                    btn_lc_commit.setEnabled(false);
                    btn_lc_commit
                            .setBackgroundResource(R.drawable.button_rounded_grey);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Splits the formatted per-installment amount: everything but the last three characters goes
     * to tv_terminally_repaymoney, and the last three go to tv_lons_end. A formatted value such as
     * "1234.50" would split into "1234" and ".50". The amount and tenors arguments are not read.
     */
    public void calculationResults(String amount, String tenors) {
        String install = Helper.doubleFormat(Double
                .valueOf(loanApplication.getAmount_per_installment()));
        tv_terminally_repaymoney.setText(install.substring(0,
                install.length() - 3));
        tv_lons_end.setText(install.substring(install.length() - 3,
                install.length()));
    }

    /**
     * Sends the OTP confirmation, and on success closes this screen and opens the success screen.
     * An analytics event "Apply_ConfirmLoan" carrying the loan id is reported on every call, right
     * after the request is issued.
     */
    public void otp_confirmationLoanApplication(String id, int bank_id, String otp_code) {

        JSONObject requrst = new JSONObject();
        try {
            // The body takes the bankid field that showBank set, together with the typed code.
            requrst.put("bank_card_id", bankid);
            requrst.put("otp_code", otp_code);
        } catch (JSONException e) {

            e.printStackTrace();
        }
        // The processor is given head_right and btn_lc_commit along with the activity.
        AlrorexApi.otp_confirmationLoadnApplication(id, requrst, new JSONObjectProcessor(this, head_right, btn_lc_commit) {

            @Override
            public void success(JSONObject json) {

                // finish runs before the success screen is launched, so back from there does not
                // return here.
                LoansConfirmActivity.this.finish();
                LoansConfirmSucceedActivity.launch(LoansConfirmActivity.this);

            }
        });
        JSONObject eventDetail = new JSONObject();
        try {
            eventDetail.put("loanId", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reported after the request call returns, whatever the request's outcome.
        WeDefendReporter.getInstance().doWeDefendReport("Apply_ConfirmLoan", eventDetail);
    }


    /**
     * Confirms with a security code instead of an OTP. Unlike the OTP path, an error also finishes
     * this screen and opens the failure screen. The same analytics event follows the request.
     */
    public void confirmationLoanApplication(String id, int bankid, String code) {

        JSONObject requrst = new JSONObject();
        try {
            requrst.put("bank_card_id", bankid);
            requrst.put("security_code", code);
        } catch (JSONException e) {

            e.printStackTrace();
        }
        AlrorexApi.confirmationLoanApplication(id, requrst, new JSONObjectProcessor(this) {

            @Override
            public void error(int errcode, JSONObject j) throws Exception {

                LoansConfirmActivity.this.finish();
                LoansConfirmFailActivity.launch(LoansConfirmActivity.this);

            }

            @Override
            public void success(JSONObject json) {

                LoansConfirmActivity.this.finish();
                LoansConfirmSucceedActivity.launch(LoansConfirmActivity.this);

            }
        });
        JSONObject eventDetail = new JSONObject();
        try {
            eventDetail.put("loanId", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WeDefendReporter.getInstance().doWeDefendReport("Apply_ConfirmLoan", eventDetail);
    }

    /**
     * Request code 100 is the bind-card web page and reloads the card state.
     * REQUEST_CODE_SET_SECURITY resumes the OTP confirmation only on RESULT_OK, using the code
     * still in the input field.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 100:
                showBank();
                break;
            case REQUEST_CODE_SET_SECURITY:
                if(resultCode == RESULT_OK) {
                    otp_confirmationLoanApplication(loanApplication.getApplication_id(), bankid, confirm_otp_edit_text.getText().toString());
                }
                break;
            default:
                break;
        }
    }
}
