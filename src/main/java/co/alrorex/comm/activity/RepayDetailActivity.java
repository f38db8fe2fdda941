/*
 * Shows the repayment schedule of one loan and lets the user pay the current installment, a free
 * amount, or the whole remaining balance. onCreate reads the loan from the "PARAMS" extra and
 * starts three requests whose callbacks fill shared fields. The first loads the repayable
 * applications, which give the header figures and the pay code that starts the bank-card lookup.
 * The second loads every loan's dues, which become one DuesBean per installment for the list, and
 * the third loads the payoff amount that decides whether free repayment is offered. A counter of
 * pending responses hides the loading dialog once every request has ended, and a successful
 * payment reloads applications and dues.
 */
package co.alrorex.comm.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.alrorex.comm.api.bean.BankInfo;
import co.alrorex.comm.api.bean.DuesDetail;
import co.alrorex.comm.api.bean.LoanApplication;
import co.alrorex.comm.reconstruction.api.AlrorexApi;
import co.alrorex.comm.reconstruction.api.processor.JSONArrayProcessor;
import co.alrorex.comm.reconstruction.api.processor.JSONObjectProcessor;
import co.alrorex.comm.util.DateUtil;
import co.alrorex.comm.util.FastJsonTools;
import co.alrorex.comm.util.Helper;
import co.alrorex.comm.util.StateUtil;
import co.alrorex.comm.witget.SecurityPasswordEditText;
import co.alrorex.uledai.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the one click listener for the header, the list rows and both confirm dialogs; onClick
 * dispatches by view id.
 */
public class RepayDetailActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_repay_confirm_amount, tv_repay_confirm_text, tv_repay_detail_list_head_sum, tv_repay_detail_list_head_amount,
            tv_repay_detail_list_head_tenor, tv_repay_detail_list_head_bank_card_number, tv_repay_detail_list_head_payed, tv_repay_detail_list_head_process,
            tv_repay_detail_list_head_need_pay, tv_repay_detail_list_head_action, tv_repay_confirm_reduce_text, tv_repay_confirm_title;
    private RelativeLayout rl_repay_detail_list_head_action;
    private EditText et_repay_confirm_free_amount;
    private ListView lv_repay_detail;
    private View listHead;
    /**
     * True while rows before the current installment are folded out of the list. The adapter's
     * count and position offset both read it, so flipping it must be followed by
     * notifyDataSetChanged.
     */
    private boolean bZipped = true;
    /**
     * Pending-request count for the loading dialog. It starts at 3 for the requests fired in
     * onCreate, each endToReceive decrements it, and a bank-card request adds one when it begins;
     * the dialog is hidden when it reaches 0.
     */
    private int needResponse = 3;
    private AlertDialog repayDialog, alertDialog, repayFreeDialog;
    /**
     * securityCode holds the password typed into the open confirm dialog and is reset to empty
     * each time a dialog opens. payCode comes from the matched application and is the key for the
     * bank-card request.
     */
    private String securityCode = "", payCode;
    private RoundProgressBar rpb_repay_detail_list_head_process;
    private ProgressDialog loadingDialog;
    /**
     * currentDueIndex is the zero-based position in duesDatas of the earliest installment still
     * open, and also the number of rows hidden while folded. currentAppIndex is the matched
     * application's position in loanApplications.
     */
    private int currentAppIndex = 0, currentDueIndex = 0;
    private RepayDetailListAdapter listAdapter;
    private List<LoanApplication> loanApplications;
    private List<DuesBean> duesDatas;
    private List<DuesDetail> duesDetails;
    private String currentLoanId = "";
    /**
     * Set once a card in state "pass" has been found. Every repay dialog is gated on it, and while
     * it is false the dialogs request the cards again instead.
     */
    private boolean getBankInfo = false;
    private String bankCardId = "", bankCardNumber = "";
    /**
     * allAmount is the server's payoff total and the upper bound for a free repayment. duesAmount
     * is the server's amount due for the current installment, which is passed to the coupon
     * picker.
     */
    private double allAmount, duesAmount;
    /**
     * Enabled only by a non-empty payoff response. On error, notFreeRepayReason keeps the server
     * message, which is shown in place of the free dialog.
     */
    private boolean canFreeRepay = false;
    /**
     * couponId and cardType come back from the coupon picker. couponId is sent with the
     * current-installment payment and is cleared each time that dialog opens.
     */
    private String notFreeRepayReason = "", couponId = "", cardType = "";
    /**
     * Limits the over-limit check in the free-amount focus listener to once per opened dialog.
     */
    private boolean toastOnce = false;

    /**
     * Callers must pass a bundle holding a serialized LoanApplication under "PARAMS", because
     * onCreate reads it unconditionally.
     */
    public static void launch(Context context, Bundle bundle) {
        Intent intent = new Intent(context, RepayDetailActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repay_detail);
        findViewById(R.id.head_right_text).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.head_title)).setText("待还款");
        findViewById(R.id.head_back).setOnClickListener(this);
        // The header layout is inflated on its own and added as a ListView header so it scrolls
        // with the installment rows. Its views are then looked up on listHead, not on the
        // activity.
        listHead = LayoutInflater.from(this).inflate(R.layout.repay_detail_list_new_head, null);
        lv_repay_detail = (ListView) findViewById(R.id.lv_repay_detail);
        lv_repay_detail.addHeaderView(listHead);
        rl_repay_detail_list_head_action = (RelativeLayout) listHead.findViewById(R.id.rl_repay_detail_list_head_action);
        rl_repay_detail_list_head_action.setOnClickListener(this);
        tv_repay_detail_list_head_sum = (TextView) listHead.findViewById(R.id.tv_repay_detail_list_head_sum);
        tv_repay_detail_list_head_amount = (TextView) listHead.findViewById(R.id.tv_repay_detail_list_head_amount);
        tv_repay_detail_list_head_tenor = (TextView) listHead.findViewById(R.id.tv_repay_detail_list_head_tenor);
        rpb_repay_detail_list_head_process = (RoundProgressBar) listHead.findViewById(R.id.rpb_repay_detail_list_head_process);
        tv_repay_detail_list_head_action = (TextView) listHead.findViewById(R.id.tv_repay_detail_list_head_action);
        listHead.findViewById(R.id.tv_repay_detail_list_head_free_pay).setOnClickListener(this);
        listHead.findViewById(R.id.tv_repay_detail_list_head_all_pay).setOnClickListener(this);
        tv_repay_detail_list_head_bank_card_number = (TextView) listHead.findViewById(R.id.tv_repay_detail_list_head_bank_card_number);
        tv_repay_detail_list_head_payed = (TextView) listHead.findViewById(R.id.tv_repay_detail_list_head_payed);
        tv_repay_detail_list_head_need_pay = (TextView) listHead.findViewById(R.id.tv_repay_detail_list_head_need_pay);
        listHead.findViewById(R.id.tv_repay_detail_list_head_detail).setOnClickListener(this);
        tv_repay_detail_list_head_process = (TextView) listHead.findViewById(R.id.tv_repay_detail_list_head_process);
        tv_repay_detail_list_head_process.setOnClickListener(this);

        loanApplications = new ArrayList<>();
        duesDetails = new ArrayList<>();
        duesDatas = new ArrayList<>();
        // The adapter keeps a reference to duesDatas itself, so later clear and add calls on that
        // list show after notifyDataSetChanged without setting the data again.
        listAdapter = new RepayDetailListAdapter(this);
        listAdapter.setDatas(duesDatas);
        lv_repay_detail.setAdapter(listAdapter);
        // The loan id must be known before the requests below, since the application match, the
        // dues match and the payoff request all use it.
        currentLoanId = ((LoanApplication) getIntent().getExtras().getSerializable("PARAMS")).getApplication_id();
        // The three requests are started back to back and needResponse already counts them. Each
        // callback fills only its own part of the screen, so their completion order does not
        // matter.
        showLoadingDialog();
        getLoanApplications();
        getLoans();
        getFreeRepayAllAmount();
    }

    private void getLoanApplications() {
        AlrorexApi.getLoanApplications(new JSONArrayProcessor(getApplication()) {
            @Override
            public void beginToReceive() {
                super.beginToReceive();
            }

            @Override
            public void success(JSONArray json) throws Exception {
                // Only repayable (disbursed or overdue) applications are kept. The current loan is
                // matched against this filtered list, so a loan in another state never fills the header.
                loanApplications.clear();
                List<LoanApplication> loans = FastJsonTools.getObjectList(json.toString(), LoanApplication.class);
                for (LoanApplication loan : loans) {
                    if (StateUtil.isRepayAvailable(loan.getState())) {
                        loanApplications.add(loan);
                    }
                }
                getCurrentLoanApplication();
            }

            @Override
            public void endToReceive() {
                super.endToReceive();
                // Pairs with the starting count of 3. Reloads after a payment also run this, and
                // hideLoadingDialog does nothing once the dialog is gone.
                if (--needResponse == 0) hideLoadingDialog();
            }
        });
    }

    private void getLoans() {
        AlrorexApi.getLoans(new JSONArrayProcessor(getApplication()) {
            @Override
            public void beginToReceive() {
                super.beginToReceive();
                // The old rows are dropped and the list is refreshed as soon as a reload begins,
                // so stale installments are not shown while the response is pending.
                duesDatas.clear();
                duesDetails.clear();
                currentDueIndex = 0;
                listAdapter.notifyDataSetChanged();
            }

            @Override
            public void success(JSONArray json) throws Exception {
                // Every loan's dues are stored. getCurrentDues then picks the one whose
                // application id equals currentLoanId.
                for (int i = 0; i < json.length(); i++) {
                    JSONObject loanJson = json.getJSONObject(i);
                    DuesDetail duesDetail = FastJsonTools.getObject(loanJson.toString(), DuesDetail.class);
                    duesDetails.add(duesDetail);
                }
                getCurrentDues();
            }

            @Override
            public void endToReceive() {
                super.endToReceive();
                if (--needResponse == 0) hideLoadingDialog();
            }
        });
    }

    private void getBankCards(String code) {
        AlrorexApi.getBankCards(code, new JSONArrayProcessor(this) {
            @Override
            public void beginToReceive() {
                super.beginToReceive();
                // Raises the pending count when this request starts, so the loading dialog stays
                // up until the cards arrive as well as the three initial responses.
                needResponse++;
            }

            @Override
            public void success(JSONArray json) throws Exception {
                for (int i = 0; i < json.length(); i++) {
                    List<BankInfo> list = FastJsonTools.getObjectList(json.toString(), BankInfo.class);
                    if (list != null && !list.isEmpty()) {
                        for (BankInfo info : list) {
                            // Only cards in state "pass" are used. If several pass, the last one
                            // processed wins and its id and number are used for payment.
                            if ("pass".equals(info.getState())) {
                                getBankInfo = true;
                                bankCardId = info.getId();
                                bankCardNumber = info.getAccount_number();
                                // Masks all but the first and last four digits, e.g.
                                // "6222000011112222" becomes "6222********2222". The number needs
                                // at least four characters for these substrings.
                                String showNumber = bankCardNumber.substring(0, 4) + "********" + bankCardNumber.substring(bankCardNumber.length() - 4);
                                tv_repay_detail_list_head_bank_card_number.setText(showNumber);
                            }
                        }
                    }
                }
            }

            @Override
            public void endToReceive() {
                super.endToReceive();
                if (--needResponse == 0) hideLoadingDialog();
            }
        });
    }

    private void getFreeRepayAllAmount() {
        AlrorexApi.getFreeRepayAllAmount(currentLoanId, new JSONObjectProcessor(this) {
            @Override
            public void success(JSONObject json) throws Exception {
                // An empty object leaves free repayment disabled, and so does the error path
                // below.
                if (json.length() > 0) {
                    allAmount = json.getDouble("fully_repay");
                    canFreeRepay = true;
                }
            }

            @Override
            public void error(int state, JSONObject json) throws Exception {
                canFreeRepay = false;
                notFreeRepayReason = getErrorMessage(json);
            }

            // Overridden with an empty body so nothing is shown through this hook for this
            // request. The error text is kept instead and later shown by showFreeRepayDialog.
            @Override
            public void showMessageDialog(String message) {

            }

            @Override
            public void endToReceive() {
                super.endToReceive();
                if (--needResponse == 0) hideLoadingDialog();
            }
        });
    }

    /**
     * free repay
     *
     * @param context
     */
    private void freeRepay(Context context) {
        if (et_repay_confirm_free_amount != null) {
            // The regex accepts an integer without leading zeros, or 0, with an optional one- or
            // two-digit fraction: "120", "0.5" and "12.34" pass, while "012", "1.234" and ".5"
            // fail. checkAllPay runs only after both checks, so its parse never sees malformed
            // text.
            if (et_repay_confirm_free_amount.getText().toString().isEmpty()) {
                Helper.showToast(context, "请输入金额");
            } else if (!et_repay_confirm_free_amount.getText().toString().matches("^([1-9][0-9]*|0)((\\.)(\\d){1,2})?$")) {
                Helper.showToast(context, "请输入正确的金额,保留小数点两位");
            } else if (checkAllPay()) {
                JSONObject object = new JSONObject();
                try {
                    // The amount goes to the server as typed, together with the card id from
                    // getBankCards and the password captured by the dialog's code field.
                    object.put("amount", et_repay_confirm_free_amount.getText());
                    object.put("bank_card_id", bankCardId);
                    object.put("security_code", securityCode);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                View btnView = repayFreeDialog.findViewById(R.id.btn_repay_confirm_free_submit);
                AlrorexApi.freeRepay(currentLoanId, object, new JSONObjectProcessor(context, btnView) {
                    @Override
                    public void error(int state, JSONObject json) throws Exception {
                        RepayFailActivity.launch(RepayDetailActivity.this, getErrorMessage(json));
                    }

                    @Override
                    public void success(JSONObject json) throws Exception {
                        // The amount text is read here, before the dialog is dismissed below.
                        RepaySuccessActivity.launch(RepayDetailActivity.this, et_repay_confirm_free_amount.getText().toString());
                        alertDialog = Helper.showAlertDialog(RepayDetailActivity.this, 0, "系统已开始处理还款，扣款成功后我们会发短信通知你哦~！", "确定", false, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (alertDialog != null) alertDialog.dismiss();
                            }
                        });
                        alertDialog.show();
                        if (repayFreeDialog != null) {
                            repayFreeDialog.dismiss();
                            repayFreeDialog = null;
                        }
                        // Reloading both lists rebuilds the header figures and the installment
                        // rows so they show the new balances.
                        getLoanApplications();
                        getLoans();
                    }
                });
            }
        }
    }

    /**
     * current repay
     *
     * @param context
     */
    private void repayCurrent(Context context) {
        // couponId is empty unless a coupon was picked after the confirm dialog opened, because
        // showNormalRepayDialog clears it.
        JSONObject object = new JSONObject();
        try {
            object.put("bank_card_id", bankCardId);
            object.put("security_code", securityCode);
            object.put("coupon_id", couponId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // repayDialog is the dialog opened by showNormalRepayDialog, and this method runs only
        // from that dialog's submit button.
        View btnView = repayDialog.findViewById(R.id.btn_repay_confirm_submit);
        AlrorexApi.currentRepay(currentLoanId, object, new JSONObjectProcessor(context, btnView) {
            @Override
            public void error(int state, JSONObject json) throws Exception {
                RepayFailActivity.launch(RepayDetailActivity.this, getErrorMessage(json));
            }

            @Override
            public void success(JSONObject json) throws Exception {
                // The success screen receives the amount shown in the dialog, which already
                // includes any coupon deduction.
                RepaySuccessActivity.launch(RepayDetailActivity.this, tv_repay_confirm_amount.getText().toString());
                alertDialog = Helper.showAlertDialog(RepayDetailActivity.this, 0, "系统已开始处理还款，扣款成功后我们会发短信通知你哦~！", "确定", false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (alertDialog != null) alertDialog.dismiss();
                    }
                });
                alertDialog.show();
                if (repayDialog != null) {
                    repayDialog.dismiss();
                    repayDialog = null;
                }
                getLoanApplications();
                getLoans();
            }
        });
    }

    /**
     * get coupon's deduction amount
     *
     * @param cardId
     * @param cardType
     * @param duesAmount
     */
    private void getCouponDeduction(String cardId, final String cardType, final double duesAmount) {
        // The cardType parameter shadows the field of the same name; onActivityResult passes the
        // same value it stores there.
        AlrorexApi.getCouponDeduction(currentLoanId, cardId, new JSONObjectProcessor(this) {
            @Override
            public void success(JSONObject json) throws Exception {
                // Updates only while the confirm dialog's views are bound. The payable amount
                // becomes duesAmount minus the returned deduction, e.g. 500.00 - 30.00 shows
                // "470.00".
                if (json.length() > 0 && tv_repay_confirm_text != null && tv_repay_confirm_amount != null) {
                    tv_repay_confirm_title.setVisibility(View.INVISIBLE);
                    tv_repay_confirm_text.setVisibility(View.INVISIBLE);
                    tv_repay_confirm_amount.setText(String.format("%.2f", (duesAmount - Double.valueOf(json.getString("amount")))));
                    SpannableString ss = null;
                    // Span offsets count characters of the fixed prefix. In the coupon-card text
                    // the minus sign is at index 8 and the digits start at 9; the red-packet text
                    // is one character shorter, at 7 and 8. Both spans stop before the trailing
                    // unit character, so only "-30.00" is red and only "30.00" is enlarged.
                    if (cardType.equals("percent")) {
                        ss = new SpannableString(String.format("使用免息卡，抵扣-%.2f元", Double.valueOf(json.getString("amount"))));
                        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_red2)), 8, ss.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ss.setSpan(new AbsoluteSizeSpan(60), 9, ss.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else if (cardType.equals("amount")) {
                        ss = new SpannableString(String.format("使用红包，抵扣-%.2f元", Double.valueOf(json.getString("amount"))));
                        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_red2)), 7, ss.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ss.setSpan(new AbsoluteSizeSpan(60), 8, ss.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    // For any other card type ss stays null, and TextView treats null text as
                    // empty.
                    tv_repay_confirm_reduce_text.setText(ss);
                    tv_repay_confirm_reduce_text.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * update top view
     */
    private void getCurrentLoanApplication() {
        // Scans the filtered list for the current loan. A match sets the pay code and starts the
        // bank-card request, so the first card lookup waits for the applications. The tenor is
        // shown without its "M" suffix, e.g. "12M" becomes "12".
        for (int i = 0; i < loanApplications.size(); i++) {
            if (loanApplications.get(i).getApplication_id().equals(currentLoanId)) {
                payCode = loanApplications.get(i).getPay_code();
                getBankCards(payCode);
                currentAppIndex = i;
                tv_repay_detail_list_head_sum.setText(String.valueOf(loanApplications.get(currentAppIndex).getAmount()));
                tv_repay_detail_list_head_amount.setText(Helper.doubleFormat(loanApplications.get(currentAppIndex).getAmount_per_installment()));
                tv_repay_detail_list_head_tenor.setText(loanApplications.get(currentAppIndex).getTenor().replace("M", ""));
            }
        }
    }

    private void getCurrentDues() {
        for (DuesDetail detail : duesDetails) {
            // The dues field is a JSON object keyed by installment number as text, "1" to n. Each
            // key holds an array of entries with due_type, amount, outstanding_amount, state and
            // due_date.
            if (detail.getApplication_id().equals(String.valueOf(currentLoanId))) {
                try {
                    JSONObject duesObject = new JSONObject(detail.getDues());
                    duesDatas.clear();
                    listAdapter.notifyDataSetChanged();
                    currentDueIndex = 0;
                    int settledCount = 0;
                    // Walks the installments from n down to 1 and inserts each at the front, so
                    // duesDatas ends up ordered 1..n with installment i at position i-1.
                    for (int i = duesObject.length(); i >= 1; i--) {
                        DuesBean duesBean = new DuesBean();
                        duesBean.setRepaymentState(detail.getRepaymentState());
                        duesBean.setIndex(i);
                        int state = 0;
                        JSONArray duesArray = duesObject.getJSONArray(String.valueOf(i));
                        for (int j = 0; j < duesArray.length(); j++) {
                            // Entries are merged by due_type into one bean. overdue_penalty
                            // entries are summed, while a repeated entry of any other type
                            // overwrites the earlier one.
                            if ("principal".equals(duesArray.getJSONObject(j).getString("due_type"))) {
                                duesBean.setDate(DateUtil.getYMDTS(duesArray.getJSONObject(j).getString("due_date")));
                                duesBean.setPrincipal(duesArray.getJSONObject(j).getDouble("amount"));
                                duesBean.setPrincipal_remain(duesArray.getJSONObject(j).getDouble("outstanding_amount"));
                            } else if ("interest".equals(duesArray.getJSONObject(j).getString("due_type"))) {
                                duesBean.setInterest(duesArray.getJSONObject(j).getDouble("amount"));
                                duesBean.setInterest_remain(duesArray.getJSONObject(j).getDouble("outstanding_amount"));
                            } else if ("management_fee".equals(duesArray.getJSONObject(j).getString("due_type"))) {
                                duesBean.setManagement_fee(duesArray.getJSONObject(j).getDouble("amount"));
                                duesBean.setManagement_fee_remain(duesArray.getJSONObject(j).getDouble("outstanding_amount"));
                            } else if ("handling_fee".equals(duesArray.getJSONObject(j).getString("due_type"))) {
                                duesBean.setHandling_fee(duesArray.getJSONObject(j).getDouble("amount"));
                                duesBean.setHandling_fee_remain(duesArray.getJSONObject(j).getDouble("outstanding_amount"));
                            } else if ("overdue_penalty".equals(duesArray.getJSONObject(j).getString("due_type"))) {
                                double overdue = duesBean.getOverdue_penalty();
                                double overdueRemain = duesBean.getOverdue_penalty_remain();
                                overdue += duesArray.getJSONObject(j).getDouble("amount");
                                overdueRemain += duesArray.getJSONObject(j).getDouble("outstanding_amount");
                                duesBean.setOverdue_penalty(overdue);
                                duesBean.setOverdue_penalty_remain(overdueRemain);
                            }
                            // The row state is the highest value StateUtil.judgeStates returns
                            // across the entries, so one entry with a higher state lifts the whole
                            // installment to it.
                            if (state < StateUtil.judgeStates(duesArray.getJSONObject(j).getString("state"))) {  // just get the most important one
                                state = StateUtil.judgeStates(duesArray.getJSONObject(j).getString("state"));
                            }
                        }
                        // Because the walk runs downward, the last assignment comes from the
                        // lowest-numbered installment with state above 1. Example: row states 1,
                        // 2, 2 for installments 1 to 3 give i=3 → 2, i=2 → 1, and i=1 counts as
                        // settled, so currentDueIndex is 1 and settledCount is 1.
                        if (state > 1) {
                            currentDueIndex = i - 1;                  // get the current
                        } else {
                            settledCount++;
                        }
                        duesBean.setState(state);
                        duesDatas.add(0, duesBean);
                    }
                    // Folding only makes sense when rows precede the current one. Otherwise the
                    // toggle is hidden and all rows are shown.
                    if (currentDueIndex == 0 || duesDatas.size() < 2) {
                        bZipped = false;
                        rl_repay_detail_list_head_action.setVisibility(View.GONE);
                    }
                    tv_repay_detail_list_head_payed.setText(String.format("%.2f元", getAllPayed(duesDatas)));
                    tv_repay_detail_list_head_need_pay.setText(String.format("%.2f元", getAllNeedPay(duesDatas)));
                    showZipAction(bZipped);
                    // Integer percent of settled installments, e.g. 1 of 3 gives 100/3 = 33.
                    rpb_repay_detail_list_head_process.setProgress(settledCount * 100 / duesObject.length());
                    // A repayment state of 1 reveals the header label whose tap only shows a
                    // "processing" toast.
                    if (detail.getRepaymentState() == 1) {
                        tv_repay_detail_list_head_process.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * current amount should pay
     */
    private void getGeneralRepayAmount() {
        // Fetches the server's amount due for the current installment. The confirm dialog opens
        // only after that amount arrives.
        AlrorexApi.getGeneralRepayAmount(currentLoanId, new JSONObjectProcessor(this) {
            @Override
            public void success(JSONObject json) throws Exception {
                duesAmount = json.getDouble("current_repay");
                showNormalRepayDialog(duesAmount);
            }
        });
    }

    /**
     * Total paid so far across every installment: principal plus all fees, including overdue
     * penalties.
     */
    private double getAllPayed(List<DuesBean> list) {
        double payed = 0;
        for (DuesBean dues : list) {
            payed += (dues.getPrincipalPayed() + dues.getExfeePayed());
        }
        return payed;
    }

    /**
     * Total still owed across every installment, the counterpart of getAllPayed. For the same rows
     * the two add up to the sum of all original amounts.
     */
    private double getAllNeedPay(List<DuesBean> list) {
        double needPay = 0;
        for (DuesBean dues : list) {
            needPay += (dues.getPrincipal_remain() + dues.getExfeeRemain());
        }
        return needPay;
    }

    /**
     * One installment row merged from its dues entries. Each charge keeps its original amount and
     * its outstanding part, and the derived getters below add or subtract these.
     */
    class DuesBean {
        private int index;
        private double principal;
        private double principal_remain;
        private double interest;
        private double interest_remain;
        private double management_fee;
        private double management_fee_remain;
        private double handling_fee;
        private double handling_fee_remain;
        private double overdue_penalty;
        private double overdue_penalty_remain;
        private int state;
        private String date;
        /**
         * Stays -1 until it is set from the loan's repayment state; isDoingRepayment tests for 1.
         */
        private int repaymentState = -1;

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public double getPrincipal() {
            return principal;
        }

        public void setPrincipal(double principal) {
            this.principal = principal;
        }

        public double getPrincipal_remain() {
            return principal_remain;
        }

        public void setPrincipal_remain(double principal_remain) {
            this.principal_remain = principal_remain;
        }

        public double getInterest() {
            return interest;
        }

        public void setInterest(double interest) {
            this.interest = interest;
        }

        public double getInterest_remain() {
            return interest_remain;
        }

        public void setInterest_remain(double interest_remain) {
            this.interest_remain = interest_remain;
        }

        public double getManagement_fee() {
            return management_fee;
        }

        public void setManagement_fee(double management_fee) {
            this.management_fee = management_fee;
        }

        public double getManagement_fee_remain() {
            return management_fee_remain;
        }

        public void setManagement_fee_remain(double management_fee_remain) {
            this.management_fee_remain = management_fee_remain;
        }

        public double getHandling_fee() {
            return handling_fee;
        }

        public void setHandling_fee(double handling_fee) {
            this.handling_fee = handling_fee;
        }

        public double getHandling_fee_remain() {
            return handling_fee_remain;
        }

        public void setHandling_fee_remain(double handling_fee_remain) {
            this.handling_fee_remain = handling_fee_remain;
        }

        public double getOverdue_penalty() {
            return overdue_penalty;
        }

        public void setOverdue_penalty(double overdue_penalty) {
            this.overdue_penalty = overdue_penalty;
        }

        public double getOverdue_penalty_remain() {
            return overdue_penalty_remain;
        }

        public void setOverdue_penalty_remain(double overdue_penalty_remain) {
            this.overdue_penalty_remain = overdue_penalty_remain;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        /**
         * Fee total without penalties, shown in the row's fee column.
         */
        public double getExfeeExceptOverdue() {
            return interest + management_fee + handling_fee;
        }

        public double getPrincipalPayed() {
            return principal - principal_remain;
        }

        /**
         * Paid fees are the full fees minus the outstanding fees, e.g. amounts 10+5+2+3 with
         * outstanding 0+5+2+3 give 20 - 10 = 10.
         */
        public double getExfeePayed() {
            return interest + management_fee + handling_fee + overdue_penalty
                    - (interest_remain + management_fee_remain + handling_fee_remain + overdue_penalty_remain);
        }

        public double getExfeeRemain() {
            return interest_remain + management_fee_remain + handling_fee_remain + overdue_penalty_remain;
        }

        public double getExfeeRemainExceptOverdue() {
            return interest_remain + management_fee_remain + handling_fee_remain;
        }

        public int getRepaymentState() {
            return repaymentState;
        }

        public void setRepaymentState(int repaymentState) {
            this.repaymentState = repaymentState;
        }

        boolean isDoingRepayment() {
            return repaymentState == 1;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_repay_detail_list_head_action:
                // getCount depends on bZipped, so the adapter must be notified after flipping it.
                bZipped = !bZipped;
                showZipAction(bZipped);
                listAdapter.notifyDataSetChanged();
                break;
            case R.id.rl_repay_confirm_cards:
                // Request code 100 must match the check in onActivityResult, which reads the
                // chosen coupon back.
                Intent intent = new Intent(this, BonusCardsActivity.class);
                intent.putExtra("DuesAmount", duesAmount);
                intent.putExtra("LoanApplicationId", currentLoanId);
                if (!couponId.isEmpty()) {
                    intent.putExtra("CouponId", couponId);
                }
                startActivityForResult(intent, 100);
                break;
            case R.id.btn_repay_confirm_cancel:
                if (repayDialog != null) {
                    repayDialog.dismiss();
                    repayDialog = null;
                }
                break;
            case R.id.btn_repay_confirm_submit:
                repayCurrent(v.getContext());
                break;
            case R.id.btn_repay_confirm_free_cancel:
                if (repayFreeDialog != null) {
                    repayFreeDialog.dismiss();
                    repayFreeDialog = null;
                }
                break;
            case R.id.btn_repay_confirm_free_submit:
                freeRepay(v.getContext());
                break;
            case R.id.head_back:
                onBackPressed();
                break;
            // Only the current row's button is left clickable by the adapter, so this always
            // starts payment of the current installment.
            case R.id.btn_repay_detail_list_item_state:
                getGeneralRepayAmount();
                break;
            case R.id.tv_repay_detail_list_head_detail:
                // The PayCode is added to the launch extras and passed on with them to the detail
                // screen.
                Bundle bundle = getIntent().getExtras();
                bundle.putString("PayCode", payCode);
                ProjectDetailsActivity.launch(v.getContext(), bundle);
                break;
            case R.id.tv_repay_detail_list_head_free_pay:
                showFreeRepayDialog(false);
                break;
            case R.id.tv_repay_detail_list_head_process:
                Helper.showToast(v.getContext(), "交易正在处理中，请稍后再尝试");
                break;
            case R.id.tv_repay_detail_list_head_all_pay:
                showFreeRepayDialog(true);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker returns its card id and type along with the DuesAmount extra, which falls
        // back to 0 if it is absent.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            couponId = data.getStringExtra("cardId");
            cardType = data.getStringExtra("cardType");
            getCouponDeduction(couponId, cardType, data.getDoubleExtra("DuesAmount", 0));
        }
    }

    /**
     * whether show zipAction
     *
     * @param bZip
     */
    private void showZipAction(boolean bZip) {
        // The folded label names how many installments are hidden, which is currentDueIndex.
        // Bounds are set by hand because setCompoundDrawables draws with the drawable's existing
        // bounds.
        if (bZip) {
            tv_repay_detail_list_head_action.setText("已还" + currentDueIndex + "期 点击展开");
            Drawable drawable = getResources().getDrawable(R.drawable.icon_expand);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_repay_detail_list_head_action.setCompoundDrawables(null, null, drawable, null);
        } else {
            tv_repay_detail_list_head_action.setText("点击收起");
            Drawable drawable = getResources().getDrawable(R.drawable.icon_zipped);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_repay_detail_list_head_action.setCompoundDrawables(null, null, drawable, null);
        }
    }

    /**
     * list items
     */
    class RepayDetailListAdapter extends BaseAdapter {
        /**
         * Shows duesDatas as list rows and hides the rows before the current installment while
         * bZipped is true. It reads the activity's bZipped and currentDueIndex directly.
         */
        private Context mContext;
        private List<DuesBean> datas;

        public RepayDetailListAdapter(Context context) {
            this.mContext = context;
        }

        public void setDatas(List<DuesBean> loans) {
            this.datas = loans;
        }

        @Override
        public int getCount() {
            // When folded, the first currentDueIndex rows are left out; with 6 rows and
            // currentDueIndex 2 the count is 4.
            return bZipped ? datas.size() - currentDueIndex : datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Shifts the visible position back to its index in datas, so while folded, visible row
            // 0 is the row at currentDueIndex.
            if (bZipped) position += currentDueIndex;
            ViewHolder viewHolder;
            // Rows are recycled through ViewHolder, so each branch below sets every color,
            // visibility and clickable state again instead of relying on defaults.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.repay_detail_list_item, null);
                viewHolder.tv_repay_detail_list_item_index = (TextView) convertView.findViewById(R.id.tv_repay_detail_list_item_index);
                viewHolder.tv_repay_detail_list_item_principal = (TextView) convertView.findViewById(R.id.tv_repay_detail_list_item_principal);
                viewHolder.tv_repay_detail_list_item_interest = (TextView) convertView.findViewById(R.id.tv_repay_detail_list_item_interest);
                viewHolder.tv_repay_detail_list_item_principal_payed = (TextView) convertView.findViewById(R.id.tv_repay_detail_list_item_principal_payed);
                viewHolder.tv_repay_detail_list_item_interest_payed = (TextView) convertView.findViewById(R.id.tv_repay_detail_list_item_interest_payed);
                viewHolder.tv_repay_detail_list_item_overdue_penalty = (TextView) convertView.findViewById(R.id.tv_repay_detail_list_item_overdue_penalty);
                viewHolder.btn_repay_detail_list_item_state = (TextView) convertView.findViewById(R.id.btn_repay_detail_list_item_state);
                viewHolder.btn_repay_detail_list_item_state.setOnClickListener(RepayDetailActivity.this);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // State 3 rows carry the overdue fee in their title, plus a separate "+fee" label when
            // the penalty is positive.
            if (datas.get(position).getState() == 3) {
                viewHolder.tv_repay_detail_list_item_index.setText(String.format("第%d期    %s 逾期费%.0f元", datas.get(position).getIndex(), datas.get(position).getDate().trim(), datas.get(position).getOverdue_penalty()));
                if (datas.get(position).getOverdue_penalty() > 0) {
                    viewHolder.tv_repay_detail_list_item_overdue_penalty.setText(String.format(" +%.0f", datas.get(position).getOverdue_penalty()));
                    viewHolder.tv_repay_detail_list_item_overdue_penalty.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.tv_repay_detail_list_item_overdue_penalty.setVisibility(View.GONE);
                }
            } else {
                viewHolder.tv_repay_detail_list_item_index.setText(String.format("第%d期    %s", datas.get(position).getIndex(), datas.get(position).getDate().trim()));
                viewHolder.tv_repay_detail_list_item_overdue_penalty.setVisibility(View.GONE);
            }
            viewHolder.tv_repay_detail_list_item_principal.setText(String.format("%.2f", datas.get(position).getPrincipal()));
            viewHolder.tv_repay_detail_list_item_interest.setText(String.format("%.2f", datas.get(position).getExfeeExceptOverdue()));
            // For the current installment the title depends only on the due date. A date of today
            // or later shows no fee and a past date appends the overdue fee, replacing whatever
            // the state branch above set.
            if (position == currentDueIndex) {
                int dayDiff = DateUtil.getDaysFromToday(datas.get(position).getDate());
                if (dayDiff >= 0) {
                    viewHolder.tv_repay_detail_list_item_index.setText(String.format("第%d期    %s", datas.get(position).getIndex(), datas.get(position).getDate().trim()));
                } else if (dayDiff < 0) {
                    viewHolder.tv_repay_detail_list_item_index.setText(String.format("第%d期    %s 逾期费%.0f元", datas.get(position).getIndex(), datas.get(position).getDate().trim(), datas.get(position).getOverdue_penalty()));
                }
                viewHolder.tv_repay_detail_list_item_index.setBackgroundResource(R.drawable.round_orange);
                viewHolder.tv_repay_detail_list_item_index.setTextColor(getResources().getColor(R.color.white));
                viewHolder.btn_repay_detail_list_item_state.setBackgroundResource(R.drawable.button_rounded_orange);
                viewHolder.tv_repay_detail_list_item_principal.setTextColor(getResources().getColor(R.color.text_red2));
                viewHolder.tv_repay_detail_list_item_interest.setTextColor(getResources().getColor(R.color.text_red2));
                viewHolder.btn_repay_detail_list_item_state.setTextColor(getResources().getColor(R.color.white));
                viewHolder.btn_repay_detail_list_item_state.setText("还款");
                viewHolder.btn_repay_detail_list_item_state.setClickable(true);
                viewHolder.tv_repay_detail_list_item_overdue_penalty.setTextColor(getResources().getColor(R.color.text_red2));
                if (datas.get(position).getPrincipalPayed() > 0) {
                    viewHolder.tv_repay_detail_list_item_principal_payed.setVisibility(View.VISIBLE);
                    viewHolder.tv_repay_detail_list_item_principal_payed.setText(String.format("已还%.2f", datas.get(position).getPrincipalPayed()));
                } else {
                    viewHolder.tv_repay_detail_list_item_principal_payed.setVisibility(View.GONE);
                }
                if (datas.get(position).getExfeePayed() > 0) {
                    viewHolder.tv_repay_detail_list_item_interest_payed.setVisibility(View.VISIBLE);
                    viewHolder.tv_repay_detail_list_item_interest_payed.setText(String.format("已还%.2f", datas.get(position).getExfeePayed()));
                } else {
                    viewHolder.tv_repay_detail_list_item_interest_payed.setVisibility(View.GONE);
                }
                // While a repayment is in progress the button reads "processing" and cannot be
                // tapped.
                if (datas.get(position).isDoingRepayment()) {
                    viewHolder.btn_repay_detail_list_item_state.setText("处理中");
                    viewHolder.btn_repay_detail_list_item_state.setClickable(false);
                }
            } else {
                viewHolder.tv_repay_detail_list_item_index.setBackgroundResource(R.drawable.round_grey);
                viewHolder.tv_repay_detail_list_item_index.setTextColor(getResources().getColor(R.color.text_grey));
                viewHolder.btn_repay_detail_list_item_state.setBackgroundResource(R.drawable.bg_grey_border_select);
                viewHolder.tv_repay_detail_list_item_principal.setTextColor(getResources().getColor(R.color.text_grey));
                viewHolder.tv_repay_detail_list_item_interest.setTextColor(getResources().getColor(R.color.text_grey));
                viewHolder.btn_repay_detail_list_item_state.setTextColor(getResources().getColor(R.color.text_grey));
                viewHolder.btn_repay_detail_list_item_state.setClickable(false);
                viewHolder.tv_repay_detail_list_item_principal_payed.setVisibility(View.GONE);
                viewHolder.tv_repay_detail_list_item_interest_payed.setVisibility(View.GONE);
                viewHolder.tv_repay_detail_list_item_overdue_penalty.setTextColor(getResources().getColor(R.color.text_grey));
                // Rows other than the current one are greyed and not clickable. State 1 reads
                // "paid off", and states 2 and 3 both read "unpaid".
                switch (datas.get(position).getState()) {
                    case 1:
                        viewHolder.btn_repay_detail_list_item_state.setText("已还清");
                        break;
                    case 2:
                        viewHolder.btn_repay_detail_list_item_state.setText("未还款");
                        break;
                    case 3:
                        viewHolder.btn_repay_detail_list_item_state.setText("未还款");
                        break;
                }
            }
            return convertView;
        }

        class ViewHolder {
            TextView tv_repay_detail_list_item_index, tv_repay_detail_list_item_principal, tv_repay_detail_list_item_interest, tv_repay_detail_list_item_principal_payed,
                    tv_repay_detail_list_item_interest_payed, btn_repay_detail_list_item_state, tv_repay_detail_list_item_overdue_penalty;
        }
    }

    class RepayDetailPagerAdapter extends PagerAdapter {
        private Context mContext;

        public RepayDetailPagerAdapter(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        public int getCount() {
            return 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return false;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
    }

    /**
     * The dialog is kept in a field so hideLoadingDialog can dismiss it from whichever response
     * ends last.
     */
    private void showLoadingDialog() {
        loadingDialog = Helper.getCommonProgressDialog(this, "加载中");
        loadingDialog.show();
    }

    private void hideLoadingDialog() {
        if (loadingDialog != null) {
            // Clearing the field makes later calls return without effect.
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * current repayment Dialog
     *
     * @param repayAmount amount should pay in this term
     */
    private void showNormalRepayDialog(double repayAmount) {
        // Without a usable card the dialog is not shown. A toast says the card is being fetched
        // and a new card request starts.
        if (getBankInfo) {
            // The coupon and password are reset so choices from an earlier dialog are not sent
            // with this one.
            couponId = "";
            securityCode = "";
            View normalView = LayoutInflater.from(this).inflate(R.layout.dialog_repay_confirm, null);
            // These fields are bound to the new dialog's views, which is how getCouponDeduction
            // updates the dialog that is currently open.
            tv_repay_confirm_amount = (TextView) normalView.findViewById(R.id.tv_repay_confirm_amount);
            tv_repay_confirm_title = (TextView) normalView.findViewById(R.id.tv_repay_confirm_title);
            tv_repay_confirm_reduce_text = (TextView) normalView.findViewById(R.id.tv_repay_confirm_reduce_text);
            // Compares the server amount with the current row's locally computed remainder. Within
            // 0.0001 they count as equal and the balance line is hidden; otherwise the gap is
            // shown as an account-balance deduction, e.g. remainder 520.00 and server 500.00 show
            // "-￥20.00".
            if (Math.abs(repayAmount - (duesDatas.get(currentDueIndex).getExfeeRemain() + duesDatas.get(currentDueIndex).getPrincipal_remain())) < 0.0001) {
                normalView.findViewById(R.id.tv_repay_confirm_reduce).setVisibility(View.GONE);
            } else {
                normalView.findViewById(R.id.tv_repay_confirm_reduce).setVisibility(View.VISIBLE);
                ((TextView) normalView.findViewById(R.id.tv_repay_confirm_reduce)).setText(String.format("账户余额抵扣: -￥%.2f", (duesDatas.get(currentDueIndex).getExfeeRemain() + duesDatas.get(currentDueIndex)
                        .getPrincipal_remain() - repayAmount)));
            }
            ((TextView) normalView.findViewById(R.id.tv_repay_confirm_need_pay)).setText(String.format("本期还款: ￥%.2f", ((duesDatas.get(currentDueIndex).getExfeeRemain() +
                    duesDatas.get(currentDueIndex).getPrincipal_remain()))));
            tv_repay_confirm_amount.setText(String.format("%.2f", repayAmount));
            ((TextView) normalView.findViewById(R.id.tv_repay_confirm_bank_cards_info))
                    .setText(String.format("银行卡(尾号%s) 实际付款", bankCardNumber.substring(bankCardNumber.length() - 4)));
            tv_repay_confirm_text = (TextView) normalView.findViewById(R.id.tv_repay_confirm_text);
            normalView.findViewById(R.id.rl_repay_confirm_cards).setOnClickListener(this);
            normalView.findViewById(R.id.btn_repay_confirm_cancel).setOnClickListener(this);
            normalView.findViewById(R.id.btn_repay_confirm_submit).setOnClickListener(this);
            ((SecurityPasswordEditText) normalView.findViewById(R.id.spet_repay_confirm_code)).setOnEditTextListener(new SecurityPasswordEditText.OnEditTextListener() {
                @Override
                public void inputComplete(int state, String password) {
                    if (state == 1) {
                        securityCode = password;
                    }
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            repayDialog = builder.setView(normalView).setCancelable(true).create();
            repayDialog.show();
        } else {
            Helper.showToast(this, "正在获取银行卡信息");
            getBankCards(payCode);
        }
    }

    /**
     * free repay Dialog,
     *
     * @param isAllPay whether using allAmount to 提前还清
     */
    private void showFreeRepayDialog(boolean isAllPay) {
        // Has three outcomes. It shows the input dialog when a card is known and free repayment is
        // allowed, an alert with the server's reason when a card is known but it is not, and
        // starts a new card request otherwise.
        if (getBankInfo && canFreeRepay) {
            toastOnce = false;
            securityCode = "";
            View freeView = LayoutInflater.from(this).inflate(R.layout.dialog_repay_confirm_free, null);
            ((TextView) freeView.findViewById(R.id.tv_repay_confirm_free_bank_cards_info))
                    .setText(String.format("银行卡尾号%s 付款", bankCardNumber.substring(bankCardNumber.length() - 4)));
            et_repay_confirm_free_amount = (EditText) freeView.findViewById(R.id.et_repay_confirm_free_amount);
            et_repay_confirm_free_amount.requestFocus();
            // Payoff mode fills in allAmount and makes the field non-focusable so it cannot be
            // edited. Free mode starts empty and editable.
            if (isAllPay) {
                ((TextView) freeView.findViewById(R.id.tv_repay_confirm_free_head)).setText("提前还清");
                et_repay_confirm_free_amount.setText(String.format("%.2f", allAmount));
                et_repay_confirm_free_amount.setFocusable(false);
                Helper.showToast(this, "亲，感谢使用全部还款,『利息&手续费』只会收取到还清日当期，后续分期的利息&手续费全部减免掉");
            } else {
                ((TextView) freeView.findViewById(R.id.tv_repay_confirm_free_head)).setText("自由还款");
                et_repay_confirm_free_amount.setFocusable(true);
                et_repay_confirm_free_amount.setText("");
                // When focus leaves a well-formed amount, checks it against allAmount once per
                // dialog, so the over-limit toast can appear before submit.
                et_repay_confirm_free_amount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus && !toastOnce) {
                            if (!et_repay_confirm_free_amount.getText().toString().isEmpty() && et_repay_confirm_free_amount.getText().toString().matches("^([1-9][0-9]*|0)((\\.)(\\d){1,2})?$")) {
                                checkAllPay();
                                toastOnce = true;
                            }
                        }
                    }
                });
                Helper.showToast(this, "使用自由还款功能，不能使用红包or卡券哦~");
            }
            SecurityPasswordEditText spet_repay_confirm_free_code = (SecurityPasswordEditText) freeView.findViewById(R.id.spet_repay_confirm_free_code);
            spet_repay_confirm_free_code.setOnEditTextListener(new SecurityPasswordEditText.OnEditTextListener() {
                @Override
                public void inputComplete(int state, String password) {
                    if (state == 1) {
                        securityCode = password;
                    }
                }
            });
            freeView.findViewById(R.id.btn_repay_confirm_free_cancel).setOnClickListener(this);
            freeView.findViewById(R.id.btn_repay_confirm_free_submit).setOnClickListener(this);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            repayFreeDialog = builder.setView(freeView).setCancelable(true).create();
            repayFreeDialog.show();
        } else if (getBankInfo) {
            // The alert is stored in repayFreeDialog and its own button dismisses it.
            repayFreeDialog = Helper.showAlertDialog(this, 0, notFreeRepayReason, getString(R.string.application_process_ok), false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    repayFreeDialog.dismiss();
                }
            });
            repayFreeDialog.show();
        } else {
            Helper.showToast(this, "正在获取银行卡信息");
            getBankCards(payCode);
        }
    }

    /**
     * check that the entered amount does not exceed allAmount
     *
     * @return true if it does not exceed, else false
     */
    private boolean checkAllPay() {
        // Callers validate the text first. An amount above allAmount is refused with a toast, e.g.
        // 1300 against 1200.5 names "1200.5", since the double is concatenated without formatting.
        double curAmount = Double.valueOf(et_repay_confirm_free_amount.getText().toString());
        if (curAmount > allAmount) {
            Helper.showToast(this, "亲，只需" + allAmount + "元就还清啦");
            return false;
        }
        return true;
    }
}
