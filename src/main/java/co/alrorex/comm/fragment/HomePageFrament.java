/*
 * Drives the loan home screen. A list header lets the user pick a loan amount and an installment
 * tenor and shows the resulting monthly payment, a message dot and a rotating notice strip. The
 * list rows below it show the first loan application, a button row and banner promotions.
 * getInstallments parses the amount-to-tenor table into instlist, sorted by amount. The seek bars
 * and radio buttons hold indices into that table, and refreshPayment copies the selected values
 * into AppApplication static fields, which the detail dialog and apply button read. refreshView
 * refetches loans, installments and the unread count only while the API is open.
 */
package co.alrorex.comm.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import co.alrorex.comm.AppApplication;
import co.alrorex.comm.activity.LoansConfirmActivity;
import co.alrorex.comm.activity.MessageActivity;
import co.alrorex.comm.activity.MyLoanlistSearchActivity;
import co.alrorex.comm.activity.MyProjectDetailsActivity;
import co.alrorex.comm.activity.ProjectDetailsActivity;
import co.alrorex.comm.activity.RepayDetailActivity;
import co.alrorex.comm.activity.WebviewActivity;
import co.alrorex.comm.adapter.HomePageAdapter;
import co.alrorex.comm.api.bean.InstallmentDetails;
import co.alrorex.comm.api.bean.Installments;
import co.alrorex.comm.api.bean.ListItem;
import co.alrorex.comm.api.bean.LoanApplication;
import co.alrorex.comm.api.bean.Promotion;
import co.alrorex.comm.reconstruction.api.AlrorexApi;
import co.alrorex.comm.reconstruction.api.AlrorexApiFactory;
import co.alrorex.comm.reconstruction.api.processor.JSONArrayProcessor;
import co.alrorex.comm.reconstruction.api.processor.JSONObjectProcessor;
import co.alrorex.comm.reconstruction.config.UMEventDefine;
import co.alrorex.comm.reconstruction.config.AlrorexUserManager;
import co.alrorex.comm.util.DateUtil;
import co.alrorex.comm.util.FastJsonTools;
import co.alrorex.comm.util.Helper;
import co.alrorex.comm.util.AlrorexUtil;
import co.alrorex.comm.util.StateUtil;
import co.alrorex.comm.witget.PromotionLoanImageButton;
import co.alrorex.uledai.R;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the header widgets and the adapter rows, and as the change
 * listener for both seek bars, so each callback tells its source apart by view id.
 */
public class HomePageFrament extends BasePageFragment implements View.OnClickListener, HomePageAdapter.OnViewClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Root layout returned from onCreateView; the header widgets live in viewTop instead.
     */
    private View view;
    private View viewTop;

    private ListView fragment_home_listView;
    private RadioGroup tenorRaidoGroup;
    private SeekBar tsb_home_list_top_amounts;
    private SeekBar tsb_home_list_top_tenors;
    private TextView tv_home_list_view_top_pay_front;
    private TextView tv_home_list_view_top_pay_date;
    private TextView tv_home_list_view_top_payed;
    private LinearLayout ll_home_list_view_top_payed_detail;
    private ImageView iv_home_message_point;
    private PromotionLoanImageButton btn_home_list_view_top_apply;
    private RelativeLayout rl_home_message;
    private ViewFlipper mViewFillper;

    /**
     * Built in onCreate, which the fragment lifecycle runs before onCreateView calls setAdapter
     * with it.
     */
    private HomePageAdapter adapter;
    /**
     * Holds at most one live pay-detail dialog, so a new one can dismiss the old one first.
     */
    private AlertDialog payDetailAlert;
    /** 当前已选择的金额 */
    private int curAmount = 0;
    /** 当前已选择的分期期限 */
    private int curTenor = 0;

    /**
     * 存放桌面模块列表
     */
    private List<ListItem> items;
    /**
     * 我的借款
     */
    private ArrayList<LoanApplication> loansDatas = new ArrayList<LoanApplication>();
    /**
     * 分期支付数据：金额、期限
     */
    private ArrayList<Installments> instlist;
    /**
     * Becomes true only after a first installment load that applied the default amount and tenor;
     * refreshView uses it so later reloads keep the user's current selection.
     */
    private boolean isInited = false;
    /**
     * Inflates the list and its header and wires the header controls. It then starts the promotion
     * and installment requests and posts message 1, which starts the notice flipper after 5000 ms.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_person_home_new, null);
        viewTop = inflater.inflate(R.layout.home_listview_top, null);
        fragment_home_listView = (ListView) view.findViewById(R.id.fragment_home_listView);
        // The header is added before the adapter is set, because ListView on older platform
        // releases rejects headers added after an adapter.
        fragment_home_listView.addHeaderView(viewTop);
        fragment_home_listView.setAdapter(adapter);

        tsb_home_list_top_amounts = (SeekBar) viewTop.findViewById(R.id.tsb_home_list_top_amounts);
        tsb_home_list_top_amounts.setOnSeekBarChangeListener(this);
        // Both seek bars stay disabled until getInstallments has filled instlist, since their
        // progress values index into it.
        tsb_home_list_top_amounts.setEnabled(false);

        tsb_home_list_top_tenors = (SeekBar) viewTop.findViewById(R.id.tsb_home_list_top_tenors);
        tsb_home_list_top_tenors.setOnSeekBarChangeListener(this);
        tsb_home_list_top_tenors.setEnabled(false);

        tenorRaidoGroup = (RadioGroup) viewTop.findViewById(R.id.radio_group_tenor_select);
        // Each radio button's tag holds a tenor string set by setUpTenors; the checked tag is
        // turned back into an index into the first amount's tenor array.
        tenorRaidoGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton rb = (RadioButton) group.findViewById(checkedId);
                // getTenorByString falls back to index 0 when the tag matches nothing, including
                // the empty tag of a hidden button.
                curTenor = getTenorByString(rb.getTag().toString());
                setTenorSelectRaidoValue(curTenor);
            }
        });

        // Students choose a tenor with the seek bar and other users with the radio group;
        // setUpTenors still fills the radio group either way.
        if (AlrorexUserManager.getInstance().getIdentity() == AlrorexUserManager.IDENTITY_STUDENT) {
            tsb_home_list_top_tenors.setVisibility(View.VISIBLE);
            tenorRaidoGroup.setVisibility(View.GONE);
        } else {
            tsb_home_list_top_tenors.setVisibility(View.GONE);
            tenorRaidoGroup.setVisibility(View.VISIBLE);
        }

        tv_home_list_view_top_pay_front = (TextView) viewTop.findViewById(R.id.tv_home_list_view_top_pay_front);
        btn_home_list_view_top_apply = (PromotionLoanImageButton) viewTop.findViewById(R.id.btn_home_list_view_top_apply);
        btn_home_list_view_top_apply.setOnClickListener(this);
        tv_home_list_view_top_payed = (TextView) viewTop.findViewById(R.id.tv_home_list_view_top_payed);
        tv_home_list_view_top_pay_date = (TextView) viewTop.findViewById(R.id.tv_home_list_view_top_pay_date);
        ll_home_list_view_top_payed_detail = (LinearLayout) viewTop.findViewById(R.id.ll_home_list_view_top_payed_detail);
        ll_home_list_view_top_payed_detail.setOnClickListener(this);
        rl_home_message = (RelativeLayout) viewTop.findViewById(R.id.rl_home_message);
        rl_home_message.setOnClickListener(this);
        iv_home_message_point = (ImageView) viewTop.findViewById(R.id.iv_home_message_point);
        //初始化轮播控件
        mViewFillper = (ViewFlipper) viewTop.findViewById(R.id.flipper);

        // 获取促销及公告信息
        updateNotification();

        // true makes the first successful load apply the default amount and tenor.
        getInstallments(true);
        // Message 1 is handled by the handler field below.
        handler.sendEmptyMessageDelayed(1,5000);
        return view;
    }

    /**
     * Creates the shared row list, the adapter and the installment list before any view or request
     * uses them. The adapter keeps the same items list, so later changes to items show up after
     * adapter.refresh().
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        items=new ArrayList<ListItem>();
        adapter = new HomePageAdapter(getActivity());
        adapter.setOnViewClickListener(this);
        adapter.setItems(items);
        instlist = new ArrayList<Installments>();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs only while the API is open; the row click handlers show a login dialog in the opposite
     * case. Until the defaults have been applied once, it asks for them again; after that it keeps
     * curAmount and curTenor.
     */
    @Override
    void refreshView() {
        if (AlrorexApiFactory.isApiOpen()) {
            getLoanApplications();

            if (isInited) {
                getInstallments(false);
            } else {
                getInstallments(true);
            }
            // 获取消息状态
            getMessageStatus();
        }
    }

    /**
     * 设置分期支付期限：设置期限滑块的最大值，期限少于5个时也用Radiogroup显示
     *
     * @param detaileList
     *            期限数组
     */
    private void setUpTenors(InstallmentDetails[] detaileList) {
        // Fewer than 5 tenors are also shown as radio buttons whose tags carry the tenor string.
        // The tenor seek bar's range is always set, and its steps 0 to length − 1 are the
        // tenor indices.
        tsb_home_list_top_tenors.setMax(detaileList.length - 1);
        // Example: with 3 tenors and 4 radio buttons, buttons 0–2 get the tenor tags and labels,
        // and button 3 is emptied, unchecked and hidden, so its tag can never match a tenor.
        if (detaileList.length < 5) {
            // 初始化Radiogroup
            for (int i = 0; i < tenorRaidoGroup.getChildCount(); ++i) {
                RadioButton rb = (RadioButton) tenorRaidoGroup.getChildAt(i);
                if (i < detaileList.length) {
                    rb.setTag(detaileList[i].getTenor());
                    rb.setEnabled(true);
                    rb.setVisibility(View.VISIBLE);
                    rb.setText(DateUtil.getTenorT(detaileList[i].getTenor()));
                } else {
                    rb.setTag("");
                    rb.setEnabled(false);
                    rb.setChecked(false);
                    rb.setVisibility(View.GONE);
                }
            }
            // Re-marks the current tenor against the new tags and refreshes the payment text.
            setTenorSelectRaidoValue(curTenor);

        }
    }

    /**
     * 设置当前选择的期限
     *
     */
    private void setTenorSelectRaidoValue(int selTenor) {
        // Precondition: instlist is non-empty and selTenor is a valid index into its first entry's
        // tenor array. The button whose tag equals that tenor string is checked and drawn white,
        // and every other button is drawn orange.
        for (int i = 0; i < tenorRaidoGroup.getChildCount(); ++i) {
            RadioButton rb = (RadioButton) tenorRaidoGroup.getChildAt(i);
            if ((instlist.get(0).getiDetails()[selTenor].getTenor()).equals(rb.getTag())) {
                rb.setTextColor(Color.WHITE);
                rb.setChecked(true);
            } else {
                rb.setTextColor(getResources().getColor(R.color.orange));
            }
        }

        // Passes selTenor rather than curTenor, although every caller passes curTenor or a value
        // that has just been stored in it.
        refreshPayment(curAmount, selTenor);
    }

    /**
     * 设置金额和期限
     *
     * @param amount
     *            金额索引
     * @param tenor
     *            期限索引
     */
    private void refreshPayment(int amount, int tenor) {

        // amount indexes the sorted instlist and tenor indexes that entry's details. Example:
        // amounts [3000, 5000, 10000] with amount=2 and tenor=1 give amount "10000" and the
        // monthly, minimum and maximum values of the 10000 entry's second tenor.
        if (instlist != null && instlist.size() > 0) {
            AppApplication.amount = String.valueOf(instlist.get(amount).getAmount());

            AppApplication.tenor = instlist.get(amount).getiDetails()[tenor].getTenor();
            AppApplication.amountdue = Helper.doubleFormat(instlist.get(amount).getiDetails()[tenor].getInstallment());
            AppApplication.amountdue_min = Helper.doubleFormat(instlist.get(amount).getiDetails()[tenor]
                    .getMin_installment());
            AppApplication.amountdue_max = Helper.doubleFormat(instlist.get(amount).getiDetails()[tenor]
                    .getMax_installment());

            tv_home_list_view_top_pay_front.setText(AppApplication.amount);
            // The monthly payment is shown with the 元 suffix, while the amount text at 259 has
            // none.
            tv_home_list_view_top_payed.setText(AppApplication.amountdue + "元");
            tv_home_list_view_top_pay_date.setText(DateUtil.getTenorT(AppApplication.tenor));
        }
    }

    /**
     * 获取我的借款列表
     */
    private void getLoanApplications() {
        // An empty array, or one that parses to no applications, resets the rows to banners only.
        // Otherwise getLoans adds repayment data before the rows are rebuilt. An error response
        // leaves the list as it is.
        AlrorexApi.getLoanApplications(new JSONArrayProcessor(getActivity()) {
            @Override
            public void success(JSONArray json) throws Exception {
                if (json.length() != 0) {

                    loansDatas = (ArrayList<LoanApplication>) FastJsonTools.getObjectList(json.toString(),
                            LoanApplication.class);
                    if (loansDatas == null || loansDatas.isEmpty()) {
                        items.clear();
                        listAddPromotions(Promotion.getBannerPromotions());
                        adapter.refresh();
                    } else {
                        getLoans();
                    }
                } else {
                    items.clear();
                    listAddPromotions(Promotion.getBannerPromotions());
                    adapter.refresh();
                }
            }
            @Override
            public void error(int state, JSONObject json) throws Exception {
            }
        });
    }

    /**
     * Adds the type-1 row; its payload is just the placeholder string shown.
     */
    private void listAddBtns(){
        items.add(new ListItem(1, "Object"));
    }

    /**
     * Adds a type-2 row for each promotion that has an image; null entries and entries without an
     * image are skipped.
     */
    private void listAddPromotions(Set<Promotion> promotions){
        for ( Promotion promotion : promotions) {
            if (promotion != null && promotion.getImage() != null) {
                ListItem item2 = new ListItem(2, promotion);
                items.add(item2);
            }
        }
    }

    /**
     * Matches each application to its loan record by application_id and copies in the progress,
     * the due dates and repaymentState. It then rebuilds the rows in this order: the first
     * application, the type-1 row, then the banners. get(0) is safe because getLoans is called
     * only when loansDatas is non-empty.
     */
    private void getLoans() {
        AlrorexApi.getLoans(new JSONArrayProcessor(getActivity()) {
            @Override
            public void success(JSONArray json) throws Exception {
                // Rows are cleared inside the callback, so the old rows stay visible until the new
                // data arrives.
                items.clear();
                for (LoanApplication item : loansDatas) {
                    JSONObject loan = getLoanByApplicationId(item.getApplication_id(), json);
                    if (loan != null) {
                        item.setProgress(getDueProgress(loan));
                        setLoanDueTime(item, loan);
                        item.setRepaymentState(loan.getInt("repaymentState"));
                    }
                }
                ListItem item1 = new ListItem(0, loansDatas.get(0));
                items.add(item1);
                listAddBtns();
                // 轮播图
                listAddPromotions(Promotion.getBannerPromotions());
                adapter.refresh();
            }
            @Override
            public void error(int state, JSONObject json) throws Exception {
            }
        });
    }

    /**
     * 获取分期金额期限
     */
    private void getInstallments(final boolean isInit) {
        // Expects a JSON object whose keys are amount strings and whose values are arrays of
        // {tenor, installment, max_installment, min_installment}. It rebuilds instlist from that
        // object, sorts it by amount, enables the seek bars and sets their ranges. It then either
        // applies the defaults or reapplies the current indices.
        AlrorexApi.getInstallments(new JSONObjectProcessor(null, null, getActivity()) {

            @Override
            public void error(int state, JSONObject json) throws Exception {

            }

            @Override
            public void success(JSONObject json) throws Exception {
                instlist.clear();
                try {
                    Iterator<String> iter = json.keys();
                    while (iter.hasNext()) {
                        Installments inst = new Installments();
                        String amount = String.valueOf(iter.next());
                        // Keys must be decimal integers; a NumberFormatException from parseInt is
                        // not caught by the JSONException handler below.
                        inst.setAmount(Integer.parseInt(amount));

                        JSONArray valuesArray = json.getJSONArray(amount);

                        InstallmentDetails[] details = new InstallmentDetails[valuesArray.length()];
                        for (int i = 0; i < valuesArray.length(); ++i) {
                            JSONObject valueObj = valuesArray.getJSONObject(i);
                            InstallmentDetails idetail = new InstallmentDetails();
                            idetail.setTenor(valueObj.getString("tenor"));
                            idetail.setInstallment(valueObj.getDouble("installment"));
                            idetail.setMax_installment(valueObj.getDouble("max_installment"));
                            idetail.setMin_installment(valueObj.getDouble("min_installment"));
                            details[i] = idetail;
                        }
                        inst.setiDetails(details);
                        instlist.add(inst);
                    }

                    // Orders entries by ascending amount, so seek bar step 0 is the smallest
                    // amount whatever the key order in the response.
                    Comparator<Installments> comp = new Comparator<Installments>() {
                        @Override
                        public int compare(Installments lhs, Installments rhs) {
                            if (lhs.getAmount() < rhs.getAmount()) {
                                return -1;
                            } else if (lhs.getAmount() == rhs.getAmount()) {
                                return 0;
                            } else if (lhs.getAmount() > rhs.getAmount()) {
                                return 1;
                            } else {
                                return 0;
                            }
                        }
                    };

                    if (instlist != null && instlist.size() > 0 ) {
                        tsb_home_list_top_tenors.setEnabled(true);
                        tsb_home_list_top_amounts.setEnabled(true);
                        Collections.sort(instlist, comp);// 排序
                        // Example: 4 amounts give the amount bar steps 0–3, one step per sorted
                        // entry.
                        tsb_home_list_top_amounts.setMax(instlist.size() - 1);

                        if (isInit) {
                            // Tenor choices always come from the smallest amount's entry; every
                            // tenor index is resolved against that array.
                            setUpTenors(instlist.get(0).getiDetails());
                            setDefaultAmountAndTenor();
                            isInited = true;
                        } else {
                            setUpTenors(instlist.get(0).getiDetails());
                            // Keeps the earlier indices, so the amount and tenor positions survive
                            // a reload.
                            refreshPayment(curAmount, curTenor);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取消息状态
     */
    private void getMessageStatus() {
        // A positive count shows the unread dot. INVISIBLE hides it but keeps its layout space. No
        // error override is given, so JSONObjectProcessor's default error handling applies.
        AlrorexApi.unreadMessageCount(new JSONObjectProcessor(getActivity()) {

            @Override
            public void success(JSONObject json) throws Exception {
                if (json.getInt("count") > 0) {
                    iv_home_message_point.setVisibility(View.VISIBLE);
                } else {
                    iv_home_message_point.setVisibility(View.INVISIBLE);
                }
            }
        });
    }
    /**
     * Built with the looper of the thread that constructs the fragment. Message 1 sets the
     * slide-up animations and a 5000 ms interval and starts the flipper; returning true marks the
     * message as handled.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:

                    mViewFillper.setInAnimation(AnimationUtils.loadAnimation(viewTop.getContext(), R.anim.push_up_in));
                    mViewFillper.setOutAnimation(AnimationUtils.loadAnimation(viewTop.getContext(), R.anim.push_up_out));
                    mViewFillper.setAutoStart(true);
                    mViewFillper.setFlipInterval(5000);
                    mViewFillper.startFlipping();
                    break;

                default:
                    break;
            }
            return true;
        }
    });

    /**
     * 获取默认的金额
     */
    private int getDefalutAmount() {
        // These amounts only take effect if they appear as keys in the installment response,
        // because setDefaultAmountAndTenor matches them exactly.
        return AlrorexUserManager.getInstance().getIdentity() == AlrorexUserManager.IDENTITY_STUDENT ? 3000 : 10000;
    }

    /**
     * Compared as a string against the tenor values, for example "6M" for students.
     */
    private String getDefalutTenor() {
        return AlrorexUserManager.getInstance().getIdentity() == AlrorexUserManager.IDENTITY_STUDENT ? "6M" : "12M";
    }

    /**
     * 设置默认的金额和分期期数,显示信用额度和分期支付名数
     */
    private void setDefaultAmountAndTenor() {
        // Looks for the sorted index of the default amount. When it is found, that index and the
        // default tenor's index become current. Example: a student with amounts [1000, 3000, 5000]
        // gets curAmount 1, and if "6M" is the third tenor, curTenor 2. When no amount matches,
        // nothing changes here.
        int defaultAmount = getDefalutAmount();
        for (int i = 0; i < instlist.size(); i++) {
            Installments temp = instlist.get(i);
            if (temp.getAmount() == defaultAmount) {
                // setProgress calls onProgressChanged when the value changes, which also writes
                // curAmount and refreshes the payment.
                tsb_home_list_top_amounts.setProgress(i);

                curAmount = i;
                curTenor = getTenorByString(getDefalutTenor());
                // The radio update, which also calls refreshPayment, runs only for tenor indices
                // below 5.
                if (curTenor < 5) {
                    setTenorSelectRaidoValue(curTenor);
                }

                tsb_home_list_top_tenors.setProgress(curTenor);
                break;
            }
        }
    }

    /**
     * 更新促销信息
     */
    private void updateNotification() {
        // On success, appends banner rows and refreshes the adapter and the apply button. It then
        // takes the first "home_notice" resource and adds a centred TextView per notice to the
        // flipper, where a tap opens that notice's URL in WebviewActivity. Error responses are
        // ignored.
        AlrorexApi.getPromotionInfo(new JSONArrayProcessor(null, null, getActivity()) {

            @Override
            public void success(JSONArray json) throws Exception {
                // items is not cleared here, so these banners are added to whatever rows already
                // exist; getLoanApplications and getLoans clear the list before rebuilding it.
                Set<Promotion> promotions = Promotion.getBannerPromotions();
                for ( Promotion promotion : promotions) {
                    if (promotion != null && promotion.getImage() != null) {
                        ListItem item2 = new ListItem(2, promotion);
                        items.add(item2);
                    }
                }
                adapter.refresh();
                btn_home_list_view_top_apply.refresh();

                for (int i = 0; i < json.length(); i++) {
                    if ("home_notice".equals(json.getJSONObject(i).getString("resource"))) {
                        List<Promotion> notifylist = FastJsonTools.getObjectList(
                                json.getJSONObject(i).getJSONArray("values").toString(), Promotion.class);
                        if (notifylist != null && !notifylist.isEmpty()) {
                            for (int j = 0; j < notifylist.size(); j++) {
                                final Promotion p = notifylist.get(j);
                                TextView tv = new TextView(getActivity());
                                tv.setTextColor(getResources().getColor(R.color.light_gray));
                                tv.setGravity(android.view.Gravity.CENTER);
                                tv.setText(p.getText());
                                tv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent webIntent = new Intent(getActivity(), WebviewActivity.class);
                                        webIntent.putExtra(WebviewActivity.WEBLINK, p.getUrl());
                                        webIntent.setClass(getActivity(), WebviewActivity.class);
                                        startActivity(webIntent);
                                        getActivity().overridePendingTransition(R.anim.push_left_in,
                                                R.anim.push_left_out);
                                    }
                                });
                                mViewFillper.addView(tv);
                            }
                        }
                        // Only the first "home_notice" entry is used.
                        break;
                    }
                }
            }
            @Override
            public void error(int state, JSONObject json) throws Exception {

            }
        });
    }

    /**
     * Linear scan that returns the first loan whose application_id matches, or null if none does.
     * A JSON error stops the scan and also yields null unless a match was already found.
     */
    public static JSONObject getLoanByApplicationId(String applicationId, JSONArray loanJsonArray) {
        JSONObject result = null;
        try {
            for (int i = 0; i < loanJsonArray.length(); i++) {
                JSONObject json = loanJsonArray.getJSONObject(i);
                if (applicationId.equals(json.getString("application_id"))) {
                    result = json;
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * dues maps each period key to an array of due entries. A period counts as settled only when
     * all of its entries are settled, and the result is the settled share as a percentage rounded
     * half up.
     */
    public static int getDueProgress(JSONObject loan){
        //取出进度条
        int progress = 0;
        try {
            JSONObject loanDue = loan.getJSONObject("dues");
            JSONArray indexArray = loanDue.names();
            float settledCount = 0;
            for (int i = 0; i < indexArray.length(); i++) {
                String index = indexArray.getString(i);
                JSONArray dueArray = loanDue.getJSONArray(index);
                if(isDueSettledInIndex(dueArray)){
                    settledCount++;
                }
            }
            // Example: 1 of 3 settled gives 333.3 + 5 → 338, then 338/10 = 33; 2 of 3 gives 671/10
            // = 67.
            progress = (int) ((settledCount / indexArray.length() )*1000 + 5)/10;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return progress;
    }

    /**
     * Period keys are read as "1" to "n". One period sets only due_datetime from period 1's first
     * entry. Several periods set due_datetime_1m from period 1 and due_datetime from the last
     * period, e.g. key "12" for 12 periods.
     */
    public static void setLoanDueTime(LoanApplication loanAppliction, JSONObject loan){
        try {
            JSONObject loanDue = loan.getJSONObject("dues");
            JSONArray indexArray = loanDue.names();
            if(indexArray.length() == 1){
                JSONArray dueArray = loanDue.getJSONArray("1");
                JSONObject dueItem = dueArray.getJSONObject(0);
                loanAppliction.setDue_datetime(dueItem.getString("due_date"));
            }else if(indexArray.length() > 1){
                JSONArray dueArray = loanDue.getJSONArray("1");
                JSONObject dueItem = dueArray.getJSONObject(0);
                loanAppliction.setDue_datetime_1m(dueItem.getString("due_date"));
                String last = String.valueOf(indexArray.length());
                JSONArray dueArray2 = loanDue.getJSONArray(last);
                JSONObject dueItem2 = dueArray2.getJSONObject(0);
                loanAppliction.setDue_datetime(dueItem2.getString("due_date"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when every entry's state is "settled"; an empty array counts as settled
     * and any JSON error counts as unsettled.
     */
    public static boolean isDueSettledInIndex(JSONArray dueArray){
        boolean isSettled = true;
        try {
            //如果一期中有一笔没还，则视为未还完
            for (int i = 0; i < dueArray.length(); i++) {
                if("settled".equals(dueArray.getJSONObject(i).getString("state"))){
                }else{
                    isSettled = false;
                    break;
                }
            }
        } catch (JSONException e) {
            isSettled = false;
        }
        return isSettled;
    }

    /**
     * 根据tag获取分期期数
     *
     * @param tag
     *            分期期数标识
     * @return 分期期数索引
     */
    private int getTenorByString(String tag) {
        // Returns the position of tag in the first amount's tenor array, or 0 when nothing
        // matches.
        int i = 0;
        if (instlist != null && instlist.get(0) != null) {
            InstallmentDetails[] tenorList = instlist.get(0).getiDetails();
            for (InstallmentDetails tenor : tenorList) {
                if (tenor.getTenor().equals(tag)) {
                    return i;
                }
                i++;
            }
        }
        return 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_home_list_view_top_payed_detail:
                // Drops any earlier dialog first, so only one pay-detail dialog is ever tracked
                // and shown.
                if (payDetailAlert != null) {
                    payDetailAlert.dismiss();
                    payDetailAlert = null;
                }
                AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                View view = inflater.inflate(R.layout.pop_payed_detail, null);
                TextView tv = (TextView) view.findViewById(R.id.tv_pop_pay_detail);
                // Equal minimum and maximum use the single-value format; otherwise both bounds
                // fill the range format. Both values come from the last refreshPayment.
                if (AppApplication.amountdue_min.equals(AppApplication.amountdue_max)) {
                    String format = getResources().getString(R.string.home_page_pop_pay_detial_equal);
                    tv.setText(String.format(format, AppApplication.amountdue_min));
                } else {
                    String format = getResources().getString(R.string.home_page_pop_pay_detial);
                    tv.setText(String.format(format, AppApplication.amountdue_min, AppApplication.amountdue_max));
                }
                Button btn_pop_pay_detail_apply = (Button) view.findViewById(R.id.btn_pop_pay_detail_apply);
                btn_pop_pay_detail_apply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closes the dialog through the field, which at this point holds the
                        // dialog built below.
                        payDetailAlert.dismiss();
                    }
                });
                build.setView(view);
                payDetailAlert = build.create();
                payDetailAlert.show();

                break;
            case R.id.rl_home_message :
                Intent intent = new Intent(v.getContext(), MessageActivity.class);
                v.getContext().startActivity(intent);
                break;
            case R.id.btn_home_list_view_top_apply:
                // When the stored amount equals "300", the toast asks the user to wait for updated
                // data instead of calling the API.
                if (AppApplication.amount.equals("300")) {
                    Helper.showToast(v.getContext(), "请等待数据更新");
                } else {
                    // Success opens the submit-application screen. State 406 opens the process
                    // screen, and other errors get no handling here.
                    AlrorexApi.checkApplicationAllowed(AppApplication.amount,
                            new JSONObjectProcessor(v.getContext(), btn_home_list_view_top_apply) {
                                @Override
                                public void error(int state, org.json.JSONObject json) throws Exception {
                                    if (state == 406) {
                                        AlrorexUtil.pushProcessActivity(getActivity(),null);
                                    }
                                }
                                @Override
                                public void success(JSONObject json) throws Exception {
                                    AlrorexUtil.pushSubmitApplicationActivity(getActivity(), null);
                                }
                            });
                }
                break;
        }
    }
    /**
     * Handles taps inside adapter rows; item is the ListItem of the row that was tapped.
     */
    @Override
    public void onClick(View view, ViewGroup parent, ListItem item) {
        switch (view.getId()){
            case R.id.iv_fg_home_banner:
                final Promotion promotion = (Promotion) item.getItem();
                // A banner with a null or blank URL does nothing.
                if(promotion.getUrl()!=null && !promotion.getUrl().trim().isEmpty()){
                    Intent intent = new Intent(getActivity(), WebviewActivity.class);
                    intent.putExtra(WebviewActivity.WEBLINK, promotion.getUrl());
                    intent.putExtra(WebviewActivity.WEBTITLE, promotion.getText());
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
                break;
            case R.id.btn_fg_home_repayment:
                // 还款
                if (!AlrorexApiFactory.isApiOpen()) {
                    Helper.showLoginDialog(getActivity());
                    return;
                }
                MobclickAgent.onEvent(getActivity(), UMEventDefine.home_btn_toup.name());
                Intent intentLoans = new Intent(getActivity(), MyLoanlistSearchActivity.class);
                // Sends the whole application list, not just the one row shown.
                intentLoans.putExtra("LoanApplication", loansDatas);
                startActivity(intentLoans);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.btn_fg_home_shared:
                // 有奖分享
                if (!AlrorexApiFactory.isApiOpen()) {
                    Helper.showLoginDialog(getActivity());
                    return;
                }
                Intent faq_intent = new Intent();
                faq_intent.putExtra(WebviewActivity.WEBLINK, getString(R.string.url_share));
                faq_intent.putExtra(WebviewActivity.WEBTITLE, "有奖分享");
                faq_intent.setClass(getActivity(), WebviewActivity.class);
                startActivity(faq_intent);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.rl_fg_home_borrows:
                // 我的借款
                Bundle bundle = new Bundle();
                // Borrow rows are the type-0 rows whose payload is a LoanApplication.
                LoanApplication item1 = (LoanApplication)item.getItem();
                bundle.putSerializable("PARAMS", item1);
                // Routes by application state: "aip" goes to confirmation, "rejected" and
                // "push_backed" go to project details, a repayable loan ("disbursed" or "overdue") goes
                // to repayment details, and anything else goes to my project details.
                if ("aip".equals(item1.getState())) {
                    LoansConfirmActivity.launch(getActivity(), bundle);
                } else if ("rejected".equals(item1.getState())) {// 已拒绝
                    ProjectDetailsActivity.launch(getActivity(), bundle);
                }else if("push_backed".equals(item1.getState())){
                    ProjectDetailsActivity.launch(getActivity(), bundle);
                }else if(StateUtil.isRepayAvailable(item1.getState())){
                    RepayDetailActivity.launch(view.getContext(),bundle);
                } else {
                    MyProjectDetailsActivity.launch(getActivity(), bundle);
                }
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
        }

    }

    /**
     * Fires for user drags and for setProgress calls. The amount bar writes curAmount and any
     * other bar writes curTenor, then the payment text is recomputed; the radio group is not
     * updated here.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar.getId() == R.id.tsb_home_list_top_amounts) {
            curAmount = progress;
        } else {
            curTenor = progress;
        }
        refreshPayment(curAmount, curTenor);
    }

    /**
     * Left empty; only progress changes matter.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Left empty like onStartTrackingTouch.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
