/*
 * Shows the result screen after a loan application, with the amount and tenor taken from the
 * passed LoanApplication or, when none was passed, from AppApplication's static amount and tenor.
 * The user can open a popup wheel to pick a contact time. Confirming stores a machine-readable
 * value in contactTimeString and shows a readable label. Tapping the header's right button uploads
 * that time with the application id through AlrorexApi, then opens HomeActivity whether the
 * request succeeds or fails. Without a time or an id it opens HomeActivity directly.
 */
package co.alrorex.comm.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.alrorex.comm.AppApplication;
import co.alrorex.comm.api.bean.LoanApplication;
import co.alrorex.comm.api.bean.AlrorexProduct;
import co.alrorex.comm.reconstruction.api.AlrorexApi;
import co.alrorex.comm.reconstruction.api.processor.JSONObjectProcessor;
import co.alrorex.comm.timepicker.timepicker.TimePicker;
import co.alrorex.comm.timepicker.util.TextUtil;
import co.alrorex.comm.timepicker.wheel.WheelMain;
import co.alrorex.comm.util.DateUtil;
import co.alrorex.comm.util.DensityUtil;
import co.alrorex.uledai.R;

import datetime.DateTime;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请成功／状态页面界面
 */

public class ApplySuccessActivity extends BaseActivity implements View.OnClickListener,TimePicker.TimePickerListener {
    private RelativeLayout btn_back, head_right;
    private TextView head_title, head_right_text,tv_saa_amount,tv_saa_toner, showTimeTextView;
    /**
     * contactTimeString is the value sent to the server and showTimeString is the on-screen label;
     * both stay null until a valid pick is confirmed in the popup.
     */
    private String contactTimeString, showTimeString;
    private ImageView bt_ass_more;
    /**
     * Replaced with a new window each time the picker is opened; the old reference is only used to
     * check whether a popup is still showing.
     */
    private PopupWindow popupWindow;
    /**
     * Null when the screen was started through launch(Context), which puts no extra.
     */
    private LoanApplication loanInfo;
    private View contactTimeBtn;

    /**
     * The picker is reassigned from the inflated popup layout in showDateTimePicker and reset to
     * null when that popup closes, so it is only valid while the popup is open.
     */
    @ViewInject(id = R.id.time_picker)
    private TimePicker mTimePicker;

    public static final String EXTRA_KEY_LOAN_INFO = "EXTRA_KEY_LOAN_INFO";
    /**
     * onCreate reads this extra back with getSerializableExtra and casts it, so the object must
     * arrive as a serialized LoanApplication.
     */
    public static void launch(Context context, LoanApplication loanInfo){
        Intent intent = new Intent(context, ApplySuccessActivity.class);
        intent.putExtra(EXTRA_KEY_LOAN_INFO, loanInfo);
        context.startActivity(intent);
    }

    /**
     * Starts without loan data: initview then hides the contact-time bar and shows the
     * AppApplication values, and sendContactTime skips the upload because loanInfo is null.
     */
    public static void launch(Context context){
        Intent intent = new Intent(context, ApplySuccessActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_success);
        loanInfo= (LoanApplication) getIntent().getSerializableExtra(EXTRA_KEY_LOAN_INFO);
        initview();
    }

    /**
     * Left empty; the chosen time is read directly from mTimePicker in the confirm button handler
     * instead.
     */
    @Override
    public void onPick(DateTime time, String showTime, String contactTime){

    }

    private void initview() {
        tv_saa_amount = (TextView) findViewById(R.id.tv_success_amount);
        tv_saa_toner = (TextView) findViewById(R.id.tv_success_tenor);
        contactTimeBtn= findViewById(R.id.contact_time_btn);
        showTimeTextView=(TextView)findViewById(R.id.contact_time_scope);
        if(loanInfo!=null){
            // Only Seven_Day_Free products with non-null product_info show that text as the tenor.
            // Every other case formats applied_tenor through DateUtil.getTenor. The amount line is
            // the same in both branches.
            if(loanInfo.getProduct()!=null&&loanInfo.getProduct_info()!=null&&
                    loanInfo.getProduct().equals(AlrorexProduct.Seven_Day_Free)){
                tv_saa_amount.setText("￥"+loanInfo.getAmount());
                tv_saa_toner.setText(loanInfo.getProduct_info());
            }
            else {
                tv_saa_amount.setText("￥"+loanInfo.getAmount());
                tv_saa_toner.setText(DateUtil.getTenor(loanInfo.getApplied_tenor()));
            }
//            如是WLD-Speed-Up产品隐藏留下联系方式区块
            String product = loanInfo.getProduct();
            // The null and length checks come first so equalsIgnoreCase is never called on null;
            // the match ignores case.
            if (product != null && product.length() > 0 && product.equalsIgnoreCase("WLD-Speed-Up")){
                findViewById(R.id.contact_time_bar).setVisibility(View.GONE);
            } else {
                findViewById(R.id.contact_time_bar).setVisibility(View.VISIBLE);
            }
        }
        else {
            // With no loanInfo there is no application id to attach a contact time to, so the bar
            // that opens the picker is hidden.
            findViewById(R.id.contact_time_bar).setVisibility(View.GONE);
            tv_saa_amount.setText("￥"+AppApplication.amount);
            tv_saa_toner.setText(DateUtil.getTenor(AppApplication.tenor));
        }

        btn_back = (RelativeLayout) findViewById(R.id.head_back);
        // The back control is hidden and gets no listener here, so the header's right button is
        // the on-screen way off this page.
        btn_back.setVisibility(View.INVISIBLE);
        head_title = (TextView) findViewById(R.id.head_title);
        head_right = (RelativeLayout) findViewById(R.id.head_right);
        head_right_text = (TextView) findViewById(R.id.head_right_text);
        head_title.setText(R.string.application_process_apply_loan);
        head_right_text.setText(R.string.application_process_ok);
        // The right button doubles as submit: it uploads the chosen contact time and then
        // navigates home.
        head_right.setOnClickListener(this);
        bt_ass_more = (ImageView) findViewById(R.id.bt_ass_more);
        bt_ass_more.setOnClickListener(this);
        contactTimeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateTimePicker(v);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_ass_more:
                Intent faqIntent = new Intent();
                faqIntent.putExtra(WebviewActivity.WEBLINK, getString(R.string.url_loan_success_faq));
                faqIntent.putExtra(WebviewActivity.WEBTITLE, "帮助与反馈");
                faqIntent.setClass(this, WebviewActivity.class);
                startActivity(faqIntent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.head_back:
                finish();
                break;
            case R.id.head_right: {
                sendContactTime();
                break;
            }
            default:
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key press goes to BaseActivity's helper, and its return value decides whether the
        // event counts as handled.
        return keyDownThenDoNothing(keyCode, event);
    }


    private void sendContactTime() {
        // Any missing piece, whether no confirmed time, no loanInfo, or an empty application id,
        // means nothing is uploaded, and the user goes straight home.
        if (contactTimeString == null
            || contactTimeString.length() == 0
            || loanInfo == null
            || loanInfo.getApplication_id() == null
            || loanInfo.getApplication_id().length() == 0) {
            // 如果contact time为空，或loanInfo为空，或application id为空，跳过提交方式的时间
            HomeActivity.launch(this, false);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            return;
        }

        JSONObject obj = new JSONObject();
        // If a put throws, the trace is printed and the request still goes out with whatever
        // fields were set.
        try {
            obj.put("application_id", loanInfo.getApplication_id());
            obj.put("contact_time", contactTimeString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Both callbacks do the same navigation, so a failed upload never keeps the user on this
        // page.
        AlrorexApi.createOrUpdateContactTime(obj, new JSONObjectProcessor(ApplySuccessActivity.this) {
            @Override
            public void success(JSONObject json) throws Exception {
                HomeActivity.launch(ApplySuccessActivity.this, false);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }

            @Override
            public void error(int state, JSONObject json) throws Exception {
                HomeActivity.launch(ApplySuccessActivity.this, false);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
    }

    /**
     * A cancelable dialog with a single positive button that only dismisses it; back or an outside
     * tap also closes it.
     */
    private void showAlert(String title, String text) {
        final AlertDialog alert = new AlertDialog.Builder(ApplySuccessActivity.this).create();

        alert.setTitle(title);
        alert.setMessage(text);
        alert.setCancelable(true);

        alert.setButton(DialogInterface.BUTTON_POSITIVE, "知道了",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        alert.dismiss();
                    }
                });
        alert.show();
    }

    private void showDateTimePicker(View v) {
        // Equivalent to popupWindow == null || !popupWindow.isShowing(), so tapping the bar while
        // the popup is open does nothing.
        if (popupWindow == null || (popupWindow != null && !popupWindow.isShowing())) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels;

            // The popup spans the full screen width and is 250dp tall, converted to pixels for the
            // current display density.
            popupWindow = new PopupWindow(findViewById(R.id.iv_aas),
                    screenWidth, DensityUtil.dip2px(this, 250));
            View view = ((LayoutInflater) getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.time_layout, null);
            mTimePicker = (TimePicker) view.findViewById(R.id.time_picker);
            // WheelMain receives both the window and its content view and shows the popup anchored
            // to the tapped view.
            WheelMain dateWheelMain = new WheelMain(popupWindow, view);
            dateWheelMain.showDateTimePicker(v, mTimePicker);


            Button btn_sure = (Button) view.findViewById(R.id.btn_datetime_sure);
            Button btn_cancel = (Button) view
                    .findViewById(R.id.btn_datetime_cancel);
            // 确定
            btn_sure.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    DateTime time = mTimePicker.getDateTime();
                    // A pick is recorded only when both a date and a non-empty contact time exist;
                    // otherwise the earlier selection stays, and the popup still closes.
                    if(time != null && mTimePicker.getContactTime() != null && mTimePicker.getContactTime().length() > 0) {
                        time.setFormat("YYYY-MM-DD");
                        // The date is formatted with the pattern "YYYY-MM-DD" and joined to the
                        // picker's contact time with a literal "T", giving a date-time string.
                        contactTimeString = time.toString() + "T" + mTimePicker.getContactTime();
                        String[] weekArrayStrings = TextUtil.getStringArray(R.array.week_day);
                        // getDayOfWeek is treated as 1-based, so day 1 reads index 0 of the
                        // week_day array.
                        String weekString = weekArrayStrings[time.getDayOfWeek() - 1];
                        showTimeString = mTimePicker.getDayString()+ weekString + mTimePicker.getShowTime();
                        showTimeTextView.setText(showTimeString);
                    }
                    popupWindow.dismiss();
                    // Clearing the field ties it to the popup's lifetime; the next opening
                    // inflates a fresh layout and assigns a new picker.
                    mTimePicker = null;
                }
            });
            btn_cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    // Cancel closes the popup without touching contactTimeString or the shown
                    // label.
                    popupWindow.dismiss();
                    mTimePicker = null;

                }
            });
        }

    }


}
