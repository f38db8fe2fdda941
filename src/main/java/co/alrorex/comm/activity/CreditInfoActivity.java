/*
 * Shows the credit authorization items the server asks for and lets the user start each one.
 * onStart loads the auth state JSON; resolveAuthData keeps the items whose needAuth is true in
 * defineArray and copies each authStatus into a per-item int field. addAtuhViews and
 * showAuthContent then refresh the pager views and the next button, while the list adapter, which
 * shares defineArray, redraws its rows. While any item is still processing, CreditInfoHandler
 * re-fetches the state every three seconds, from onResume until onPause. Taps on rows or pager
 * views launch that item's flow, and the phonebook and social security flows reload the state when
 * they succeed.
 */
package co.alrorex.comm.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import co.alrorex.comm.AppApplication;
import co.alrorex.comm.process.BaseProcessActivity;
import co.alrorex.comm.reconstruction.api.AlrorexApi;
import co.alrorex.comm.reconstruction.api.processor.JSONObjectProcessor;
import co.alrorex.comm.reconstruction.config.AlrorexUserManager;
import co.alrorex.comm.timepicker.util.TextUtil;
import co.alrorex.comm.util.Helper;
import co.alrorex.comm.util.LoanApplicationApply;
import co.alrorex.comm.util.AlrorexUtil;
import co.alrorex.comm.witget.util.StringUtil;
import co.alrorex.comm.x.WeDefendReporter;
import co.alrorex.uledai.R;

import info.ralrovan.personalsocialreport.PersonalSocialReportEngine;
import info.ralrovan.personalsocialreport.PersonalSocialReportListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信用信息
 */
@SuppressLint("InflateParams")
public class CreditInfoActivity extends BaseProcessActivity implements
    android.view.View.OnClickListener, ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener {
  /**
   * handler参数
   */
  private static final int MSG_QUERY = 0X01;

  /**
   * 认证状态
   */
  public enum AuthStatusDefine {
    /**
     * 成功
     */
    authStatusSuccess,
    /**
     * 未请求
     */
    authStatusUnRequest,
    /**
     * 处理中
     */
    authStatusProcessing,
    /**
     * 处理失败
     */
    authStatusFailed
  }

  /**
   * 认证项定义
   */
  static enum AuthViewDefine {
    /**
     * 社保
     */
    personalSocialReport(R.drawable.ssecurity_disable, R.drawable.ssecurity_enable,
        R.string.credit_info_ssecurity_auth_name,
        R.string.credit_info_ssecurity_auth_state,
        R.string.credit_info_ssecurity_authed_state),
    /**
     * 信用卡
     */
    creditcard(R.drawable.ccard_disable, R.drawable.ccard_enable,
        R.string.credit_info_ccard_auth_name,
        R.string.credit_info_ccard_auth_state,
        R.string.credit_info_ccard_authed_state),
    /**
     * 支付宝
     */
    alipay(R.drawable.alipay_disable, R.drawable.alipay_enable,
        R.string.credit_info_alipay_auth_name,
        R.string.credit_info_alipay_auth_state,
        R.string.credit_info_alipay_authed_state),
    /**
     * 通讯录
     */
    phonebook(R.drawable.contact_disable, R.drawable.contact_enable,
        R.string.fast_mode_contacts_auth, R.string.fast_mode_contacts_text,
        R.string.fast_mode_contacts_authed_text),
    /**
     * 支付宝新项
     */
    alipayAuth(R.drawable.alipay_disable, R.drawable.alipay_enable,
        R.string.credit_info_alipay_auth_name,
        R.string.credit_info_alipay_auth_state,
        R.string.credit_info_alipay_authed_state),
    /**
     * 淘宝
     */
    taobaoAuth(R.drawable.taobao_disable, R.drawable.taobao_enable,
        R.string.credit_info_taobao_auth_name,
        R.string.credit_info_taobao_auth_state,
        R.string.credit_info_taobao_authed_state);

    /**
     * Each constant's name is also its key inside the server's auth object: resolveAuthData maps
     * keys to constants with valueOf, and other code looks entries up with define.name(), so
     * renaming a constant breaks the match. The five ints are resource ids: a title, the text
     * shown before and after authorization, and the disabled and enabled icons.
     */
    int authTitle;
    int authContext;
    int authedContext;
    int imageDisable;
    int imageEnable;

    /**
     * 设置
     * @param imageDisable 图片不可用
     * @param imageEnable 图片可用状态
     * @param authTitle 标题
     * @param authContext 当前内容
     * @param authedContext 完成后内容
     */
    private AuthViewDefine(int imageDisable, int imageEnable, int authTitle,
        int authContext, int authedContext) {
      // The constructor takes the two icons first and the three strings after them, which differs
      // from the field order above; the constants pass their ids in constructor order.
      this.authTitle = authTitle;
      this.authContext = authContext;
      this.authedContext = authedContext;
      this.imageDisable = imageDisable;
      this.imageEnable = imageEnable;
    }
  }

  /**
   * Log tag used when the state request in getCreditAuthState reports an error.
   */
  private static final String TAG = "CreditInfo";

  /**
   * 头部右侧
   */
  private TextView head_right;
  /**
   * 头部标题
   */
  private TextView head_title;
  /**
   * 信用信息列表
   */
  private ListView listView_credit_info;
  /**
   * 列表适配器
   */
  private CreditInfoAdapter creditInfoAdapter;

  /**
   * 浮动框
   */
  private View float_view;
  /** 按钮*/
  private Button btn_start;

  /**
   * 头部后退
   */
  private View btn_back;
  /**
   * 是否从借款申请进入
   */
  public static boolean isFromLoanApplication = false;
  /**
   * 当前移动的点
   */
  private int currentIndex = 0;
  /**
   * 当前认证列表
   */
  List<View> authViewList;
  /**
   * 定义认证列表
   */
  Map<AuthViewDefine, View> authViewMap;
  /**
   * 联系人认证状态
   */
  int isContactAuthrized = AuthStatusDefine.authStatusUnRequest.ordinal();

  /**
   * 支付宝认证状态
   */
  int isAlipayAuthorized = AuthStatusDefine.authStatusUnRequest.ordinal();
  /**
   * 信用卡认证状态
   */
  int isCCardAuthorized = AuthStatusDefine.authStatusUnRequest.ordinal();
  /**
   * 社保认证状态
   */
  int isSSecurityAuthorized = AuthStatusDefine.authStatusUnRequest.ordinal();

  /**
   * 支付宝新认证状态
   */
  int isAlipayNewAuthorized = AuthStatusDefine.authStatusUnRequest.ordinal();

  /**
   * 淘宝认证状态
   */
  int isTaobaoNewAuthorized = AuthStatusDefine.authStatusUnRequest.ordinal();
  /**
   * Items the latest response marked needAuth, in the order resolveAuthData met their keys. The
   * list adapter holds this same list, and authViewList is rebuilt index-for-index from it.
   */
  private ArrayList<AuthViewDefine> defineArray;
  /**
   * Card number taken from the credit card item's data.card; only its last four characters are
   * ever displayed.
   */
  private String creditcardNo;
  /**
   * 推荐码
   */
  public static String promotionCode;
  /**
   * 刷新处理器
   */
  private CreditInfoHandler mHandler;
  /**
   * 认证信息
   */
  private JSONObject authInfo;
  /**
   * 加载动画
   */
  private Animation authLoadingAnimation;
  /**
   * name and cnid are filled by getPersonalInfo and stay null until that response succeeds, so a
   * tap before then on credit card or social security shows the fill-in-personal-info alert.
   */
  private String name;
  private String cnid;
  /**
   * Number of visible items whose status field is success, recounted on every showAuthContent pass
   * and used to decide whether the next button is enabled.
   */
  private int authCount;
  /**
   * Indicator dot container; one child is made visible per visible item, so it needs at least as
   * many children as defineArray has entries.
   */
  LinearLayout authPointView;

  /**
   * Handles taps on list rows; the position indexes defineArray, which the adapter also renders,
   * so row and item line up. A new attempt is allowed only when the server status is unrequested
   * or failed, so taps on processing or successful items are ignored. The exception is credit
   * card, which still prompts for personal info whenever name is empty.
   */
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position,
      long id) {
    AuthViewDefine define = defineArray.get(position);
    // The status defaults to unrequested, so an item missing from the response, or lacking
    // authStatus, counts as startable. Server statuses are compared with AuthStatusDefine
    // ordinals, so the server's numbers must follow the enum's declaration order: success 0,
    // unrequested 1, processing 2, failed 3.
    int status = AuthStatusDefine.authStatusUnRequest.ordinal();
    try {
      JSONObject authObject = authInfo.getJSONObject("auth");
      JSONObject authValue = authObject.getJSONObject(define.name());
      status = authValue.getInt("authStatus");
    } catch (JSONException e) {
      e.printStackTrace();
    }

    boolean isAutherizable = (status == AuthStatusDefine.authStatusUnRequest
        .ordinal())
        || (status == AuthStatusDefine.authStatusFailed
            .ordinal());
    switch (define) {
      case personalSocialReport:
        if (isAutherizable) {
          requestSocailSecurity(view);
        }
        break;
      case creditcard:
        // The credit card form needs the user's name, which it receives as the name extra.
        if (name == null || "".equals(name)) {
          Helper.showAlert(CreditInfoActivity.this, "提示", "请先填写个人信息");
        } else if (isAutherizable) {
          Intent creditInfoIntent = new Intent(CreditInfoActivity.this,
              CreditCardCollectActivity.class);
          creditInfoIntent.putExtra("name", name);
          startActivity(creditInfoIntent);
        }
        break;
      case alipay:
        if (isAutherizable) {
          // The authorization URL carries the user's mobile number as its state parameter.
          String urlString = "https://openauth.alipay.com/oauth2/"
              + "authorize.htm?view=wap&client_id="
              + "YOUR_ALIPAY_CLIENT_ID"
              + "&state="
              + AlrorexUtil.getMobile();
          Intent intent;
          try {
            Uri uri = Uri.parse(urlString);
            intent = new Intent("android.intent.action.VIEW", uri);
            // queryIntentActivities checks whether any installed activity can open the URL. If one
            // can, the URL opens externally; otherwise the in-app WebviewActivity loads it with a
            // slide-in transition.
            PackageManager packageManager = getPackageManager();
            List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
            if (list.size() > 0) {
              startActivity(new Intent("android.intent.action.VIEW", uri));
            } else {
              intent = new Intent(CreditInfoActivity.this,
                  WebviewActivity.class);
              intent.putExtra(WebviewActivity.WEBLINK, urlString);
              intent.setClass(CreditInfoActivity.this,
                  WebviewActivity.class);
              startActivity(intent);
              overridePendingTransition(R.anim.push_left_in,
                  R.anim.push_left_out);
            }
          } catch (Throwable ex) {
            // Catching Throwable means errors as well as exceptions from parsing or launching end
            // in this browser-environment alert and a log entry.
            Helper.showAlert(CreditInfoActivity.this, "",
                "您的手机浏览器环境不正常，"
                    + "请使用其他手机或安装常用浏览器再尝试。");
            Log.e("open alilink", ex.toString());
          }
        }

        break;
      case phonebook:
        if (isAutherizable) {
          // The sync runs only when the device has at least one contact; otherwise the contact
          // error alert is shown straight away.
          if (isContactAuthrized()) {
            final ProgressDialog progress = Helper
                .getCommonProgressDialog(
                    CreditInfoActivity.this, "正在授权");
            progress.show();
            // The phonebook upload runs off the main thread. The progress dialog is dismissed in
            // either case; on success the auth state is reloaded so the item's new status is
            // displayed, and on failure the error alert is shown.
            new AsyncTask<Void, Void, Boolean>() {

              @Override
              protected Boolean doInBackground(Void... params) {
                return WeDefendReporter
                    .getInstance().doSyncPhoneBookReport();
              }

              @Override
              protected void onPostExecute(Boolean result) {
                progress.dismiss();
                if (result) {
                  getCreditAuthState();
                } else {
                  showPhonebookError(CreditInfoActivity.this);
                }
              }
            }.execute();
          } else {
            showPhonebookError(CreditInfoActivity.this);
          }
        }
        break;
      case alipayAuth:
        if (isAutherizable) {
          // alipayAuth and taobaoAuth share AlipayAuthActivity and differ only in the AuthType
          // extra, which the ternary sets to alipayAuth in this case and to taobaoAuth in the
          // next.
          Intent intent = new Intent(CreditInfoActivity.this,
              AlipayAuthActivity.class);
          intent.putExtra("AuthType", define
              .equals(AuthViewDefine.alipayAuth) ? "alipayAuth"
              : "taobaoAuth");
          startActivity(intent);
        }
        break;
      case taobaoAuth:
        if (isAutherizable) {
          Intent intent = new Intent(CreditInfoActivity.this,
              AlipayAuthActivity.class);
          intent.putExtra("AuthType", define
              .equals(AuthViewDefine.alipayAuth) ? "alipayAuth"
              : "taobaoAuth");
          startActivity(intent);
        }
        break;
      default:
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Order matters. The handler must exist before any status parse posts to it, and initView must
    // bind listView_credit_info before initData sets its adapter. getPersonalInfo fills name and
    // cnid when its response arrives.
    super.onCreate(savedInstanceState);
    mHandler = new CreditInfoHandler(this);
    initView();
    initData();
    getPersonalInfo();
  }

  private void initData() {
    // All six pager views are inflated once, whatever the server later asks for, and cached in
    // authViewMap. defineArray starts empty, so the list shows nothing until the first response is
    // parsed.
    defineArray = new ArrayList<AuthViewDefine>();
    authViewList = new ArrayList<View>();
    authViewMap = new HashMap<AuthViewDefine, View>();
    for (AuthViewDefine define : AuthViewDefine.values()) {
      @SuppressLint("InflateParams")
      View view = LayoutInflater.from(getApplicationContext()).inflate(
          R.layout.view_credit_auth, null);
      // The tag lets AuthClick recover which item a tapped pager view stands for.
      view.setTag(define);
      TextView authTitleText = (TextView) view.findViewById(R.id.auth_name);
      authTitleText.setText(define.authTitle);
      TextView authContextText = (TextView) view.findViewById(R.id.auth_state);
      authContextText.setText(define.authContext);
      ImageView authImageView = (ImageView) view
          .findViewById(R.id.auth_logo_image);
      authImageView.setImageResource(define.imageDisable);
      view.setOnClickListener(new AuthClick(CreditInfoActivity.this));
      authViewMap.put(define, view);
    }
    float_view = findViewById(R.id.float_view);
    new CreditInfoPagerAdapter(this);
    creditInfoAdapter = new CreditInfoAdapter(CreditInfoActivity.this);
    // setDatas keeps a reference to defineArray, not a copy. The clear and add calls in
    // resolveAuthData therefore reach the adapter directly, and only notifyDataSetChanged is
    // needed afterwards.
    creditInfoAdapter.setDatas(defineArray);
    listView_credit_info.setAdapter(creditInfoAdapter);
  }

  /**
   * loading动画
   * @return 旋转动画
   */
  private Animation getAuthLoadingAnimation() {
    // Built once and shared by every loading image: a turn from 0 to 359 degrees around the view's
    // center over 2000 ms with deceleration, repeating until cleared.
    if (authLoadingAnimation == null) {
      RotateAnimation rotateAnimation = new RotateAnimation(0, 359,
          Animation.RELATIVE_TO_SELF, 0.5f,
          Animation.RELATIVE_TO_SELF, 0.5f);
      rotateAnimation.setDuration(2000);
      rotateAnimation.setInterpolator(new DecelerateInterpolator());
      rotateAnimation.setRepeatCount(Animation.INFINITE);
      authLoadingAnimation = rotateAnimation;
    }
    return authLoadingAnimation;
  }

  /**
   * 开始loading动画
   * @param view 视图
   */
  private void startAuthLoading(View view) {
    // The view must contain an ImageView with id credit_loading. Both the pager views and the list
    // rows are passed here.
    ImageView loadingImageView = (ImageView) view
        .findViewById(R.id.credit_loading);
    loadingImageView.setVisibility(View.VISIBLE);
    loadingImageView.startAnimation(getAuthLoadingAnimation());
  }

  /**
   * 停止loading动画
   * @param view 视图
   */
  private void stopAuthLoading(View view) {
    ImageView loadingImageView = (ImageView) view
        .findViewById(R.id.credit_loading);
    // Hides the spinner and detaches the rotation from it; the cached Animation object is kept for
    // the next start.
    loadingImageView.setVisibility(View.GONE);
    loadingImageView.clearAnimation();
  }

  /**
   * 数据解析
   * @param fromHandler 是否由轮询刷新触发
   */
  private void resolveAuthData(boolean fromHandler) {
    // Rebuilds defineArray from the auth object. Each key whose needAuth is true must name an
    // AuthViewDefine constant; it is appended in key iteration order and its status is copied by
    // setAuthData. The try wraps the whole loop, so a JSONException on one key stops the parse and
    // leaves defineArray holding only the items read before it.
    try {
      defineArray.clear();
      JSONObject authObject = authInfo.getJSONObject("auth");
      Iterator<?> itor = authObject.keys();
      while (itor.hasNext()) {
        String key = itor.next().toString();
        JSONObject authValue = authObject.getJSONObject(key);
        if (authValue.getBoolean("needAuth")) {
          AuthViewDefine define = AuthViewDefine.valueOf(key);
          defineArray.add(define);
          setAuthData(define, authValue, fromHandler);
        }
      }

    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * 设置值
   * @param define  定义
   * @param authValue 认证值
   * @param fromHandler 是否由轮询刷新触发
   */
  private void setAuthData(AuthViewDefine define, JSONObject authValue,
      boolean fromHandler) {
    // Copies authStatus into the field for this item, and for credit card also reads data.card.
    // When the call comes from a fresh load rather than the poll, each item then calls
    // sendRequestMessage, which starts polling at once if any status is processing. Calls from the
    // poll skip this because CreditInfoHandler reschedules itself.
    try {
      switch (define) {
        case personalSocialReport:
          isSSecurityAuthorized = authValue.getInt("authStatus");
          break;
        case creditcard:
          isCCardAuthorized = authValue.getInt("authStatus");
          // getJSONObject throws when data is absent, so the card number is updated only when the
          // response carries it. A throw here also skips sendRequestMessage for this item.
          JSONObject data = authValue.getJSONObject("data");
          if (data != null) {
            creditcardNo = data.getString("card");
          }
          break;
        case alipay:
          isAlipayAuthorized = authValue.getInt("authStatus");
          break;
        case phonebook:
          isContactAuthrized = authValue.getInt("authStatus");
          break;
        case alipayAuth:
          isAlipayNewAuthorized = authValue.getInt("authStatus");
          break;
        case taobaoAuth:
          isTaobaoNewAuthorized = authValue.getInt("authStatus");
          break;
        default:
          break;
      }

      // 判断是否再次发起请求
      if (!fromHandler) {
        // 每次操作以后再进行
        sendRequestMessage();
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * 获取信息认证的状态
   */
  private void getCreditAuthState() {
    // Full reload with a progress dialog, used at onStart and after the phonebook and social
    // security flows. A successful response replaces authInfo, parses it with polling allowed to
    // start, rebuilds the pager views, fills them in and redraws the list. This order is required
    // because showAuthContent reads the authViewList that addAtuhViews builds. Errors are only
    // logged.
    final ProgressDialog progress = Helper.getCommonProgressDialog(this, "正在加载");
    progress.show();

    AlrorexApi.getCreditInfoAuthState(new JSONObjectProcessor(this) {

      @Override
      public void endToReceive() {
        super.endToReceive();
        progress.dismiss();
      }

      @Override
      public void error(int state, JSONObject json) throws Exception {
        Log.e(TAG, json.toString());
      }

      @Override
      public void success(JSONObject json) throws Exception {
        authInfo = json;
        resolveAuthData(false);
        addAtuhViews();
        showAuthContent();
        creditInfoAdapter.notifyDataSetChanged();
      }
    });
  }

  @Override
  protected void onResume() {
    super.onResume();
    // If the state response has not arrived yet, the fields still hold unrequested and no poll is
    // queued; in that case setAuthData starts polling once the response is parsed. onPause removes
    // any queued poll.
    sendRequestMessage();
  }

  @Override
  protected void onPause() {
    super.onPause();
    mHandler.removeMessages(MSG_QUERY);
  }

  /**
   * 判断是否查询授权状态
   */
  private boolean needQuery() {
    // True while any of the six status fields is processing. The fields are kept across responses
    // and are written only for items the response marks needAuth, so an item dropped from a later
    // response keeps its last value here.
    return (isCCardAuthorized == AuthStatusDefine.authStatusProcessing
        .ordinal())
        || (isAlipayAuthorized == AuthStatusDefine.authStatusProcessing
            .ordinal())
        || (isSSecurityAuthorized == AuthStatusDefine.authStatusProcessing
            .ordinal())
        || (isContactAuthrized == AuthStatusDefine.authStatusProcessing
            .ordinal())
        || (isAlipayNewAuthorized == AuthStatusDefine.authStatusProcessing
            .ordinal())
        || (isTaobaoNewAuthorized == AuthStatusDefine.authStatusProcessing
            .ordinal());
  }

  /**
   * 发送请求消息
   */
  private void sendRequestMessage() {
    // Removing before sending keeps at most one MSG_QUERY queued, however many items call this in
    // a row. The message is sent without delay, and the handler takes over the three-second rhythm
    // from there.
    if (needQuery()) {
      mHandler.removeMessages(MSG_QUERY);
      mHandler.sendMessage(mHandler.obtainMessage(MSG_QUERY));
    } else {
      mHandler.removeMessages(MSG_QUERY);
    }
  }

  /**
   * 初始化视图
   */
  private void initView() {
    head_right = (TextView) findViewById(R.id.head_right_text);
    head_right.setVisibility(View.GONE);
    btn_back = findViewById(R.id.head_back);
    btn_back.setOnClickListener(this);

    head_title = (TextView) findViewById(R.id.head_title);
    head_title.setText(R.string.credit_info_title);

    btn_start = (Button) findViewById(R.id.btn_next);

    // 信用中心列表
    listView_credit_info = (ListView) findViewById(R.id.listView_credit_info);
    listView_credit_info.setOnItemClickListener(this);

    // For the student identity the button label and subtitle change. The button starts disabled
    // for every identity until showAuthContent enables it.
    if (AlrorexUserManager.getInstance().getIdentity() == AlrorexUserManager.IDENTITY_STUDENT) {
      btn_start.setText(R.string.credit_info_submit_enable_title);
      ((TextView) findViewById(R.id.tv_credit_info))
          .setText(R.string.user_info_auth_sub_title_all);
    }

    btn_start.setOnClickListener(this);
    btn_start.setEnabled(false);
  }

  /**
   * 获取个人信息
   */
  public void getPersonalInfo() {
    // Fetches the profile and stores name and cnid; errors are ignored. A missing name key leaves
    // both unset, while a missing cnid leaves name set and cnid unchanged.
    AlrorexApi.getProfile(new JSONObjectProcessor(this) {

      @Override
      public void error(int state, JSONObject json) throws Exception {

      }

      @Override
      public void success(JSONObject json) throws Exception {
        try {
          name = json.getString("name");
          cnid = json.getString("cnid");
        } catch (Exception e) {
          e.printStackTrace();
        }

      }
    });
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Reloads the state each time the activity becomes visible, so returning from a launched
    // authorization screen shows that item's new status.
    getCreditAuthState();
  }

  /**
   * 刷新数据
   */
  private void refreshState() {
    // Poll variant of getCreditAuthState, with no progress dialog and no error override. The parse
    // is flagged fromHandler so setAuthData posts no extra immediate query; the handler schedules
    // the next one.
    AlrorexApi.getCreditInfoAuthState(new JSONObjectProcessor(this) {

      @Override
      public void success(JSONObject json) throws Exception {
        authInfo = json;
        resolveAuthData(true);
        addAtuhViews();
        showAuthContent();
        creditInfoAdapter.notifyDataSetChanged();
      }
    });
  }

  /**
   * 添加认证视图
   */
  private void addAtuhViews() {
    // Rebuilds authViewList from the cached views in defineArray order, so index i in both lists
    // names the same item, which showAuthContent relies on. Each view is reset to its resource
    // title, pending text and disabled icon before showAuthContent applies the server data, and
    // the matching indicator dot is made visible.
    authViewList.clear();
    authPointView = (LinearLayout) findViewById(R.id.ll_indicator_container);
    int childIndex = 0;
    for (AuthViewDefine define : defineArray) {
      authPointView.getChildAt(childIndex).setVisibility(View.VISIBLE);
      View view = authViewMap.get(define);
      view.setTag(define);
      TextView authTitleText = (TextView) view.findViewById(R.id.auth_name);
      authTitleText.setText(define.authTitle);
      TextView authContextText = (TextView) view.findViewById(R.id.auth_state);
      authContextText.setText(define.authContext);
      ImageView authImageView = (ImageView) view
          .findViewById(R.id.auth_logo_image);
      authImageView.setImageResource(define.imageDisable);
      view.setOnClickListener(new AuthClick(CreditInfoActivity.this));
      authViewList.add(view);
      childIndex++;
    }
  }

  /**
   * 页面点击事件
   */
  @Override
  public void onClick(View v) {
    // For the student identity the next button acts only when alipay is authorized. It then shows
    // a toast and either applies for the fast loan, when the screen was opened from a loan
    // application and an amount is set, or closes. Without alipay success the tap does nothing.
    // Other identities simply close.
    switch (v.getId()) {
      case R.id.btn_next:
        if (AlrorexUserManager.getInstance().getIdentity() == AlrorexUserManager.IDENTITY_STUDENT) {
          if (isAlipayAuthorized == AuthStatusDefine.authStatusSuccess.ordinal()) {
            Toast.makeText(CreditInfoActivity.this, "恭喜您，极速模式已成功开启", Toast.LENGTH_LONG)
                .show();

            if (isFromLoanApplication && AppApplication.amount != null) {
              new LoanApplicationApply(
                  CreditInfoActivity.this, promotionCode)
                  .applyFastLoan();
              // The static promotion code is cleared after the application so it is not passed to
              // a later one.
              promotionCode = null;
            } else {
              finish();
            }
            break;
          }
        } else {
          finish();
        }
        break;
      case R.id.head_back:
        onBackPressed();
        break;
      // Any other click routed to this listener closes the screen.
      default:
        finish();
    }
  }

  @Override
  public void onBackPressed() {
    // In process mode, leaving asks for confirmation first: the positive button finishes and the
    // negative one only dismisses the dialog.
    if (isProcessMode()) {
      AlertDialog.Builder builder = new AlertDialog.Builder(
          CreditInfoActivity.this)
          .setMessage(R.string.credit_info_title_quit)
          .setPositiveButton(
              R.string.Helper_dialog_message_PositiveButton,
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog,
                    int which) {

                  finish();
                }
              });

      builder.setNegativeButton(
          R.string.Helper_dialog_message_NegativeButton,
          new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
          });

      AlertDialog dialog = builder.create();
      dialog.show();
    } else {
      finish();
    }
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
  }

  @Override
  public void onPageSelected(int index) {
    // Slides float_view from the dot under the current page to the dot under the selected one.
    // Screen x positions are measured fresh each time, offsets are taken relative to the first
    // dot, and fillAfter holds the end position. Example: dots at x 100, 140 and 180, with
    // currentIndex 0 and index 2, give a move from 0 to 80 over 300 ms.
    int[][] auth_point_location = new int[][] {
        new int[2], new int[2], new int[2], new int[2], new int[2]
    };
    int authIndex = 0;
    for (AuthViewDefine define : defineArray) {
      authPointView.getChildAt(authIndex).getLocationOnScreen(
          auth_point_location[authIndex]);
      authIndex++;
    }
    if (index != currentIndex) {
      TranslateAnimation animation = new TranslateAnimation(
          auth_point_location[currentIndex][0]
              - auth_point_location[0][0], auth_point_location[index][0]
              - auth_point_location[0][0], 0, 0);
      animation.setDuration(300);
      animation.setFillAfter(true);
      float_view.startAnimation(animation);
      currentIndex = index;
    }
  }

  @Override
  public void onPageScrollStateChanged(int state) {
  }

  /**
   * Drives the polling loop. It holds the activity weakly so queued messages do not keep a
   * finished activity alive, and it ignores messages once the activity has been collected. Each
   * MSG_QUERY calls refreshState, clears any duplicate, and reschedules itself 3000 ms later while
   * needQuery, checked at that moment, is true.
   */
  static class CreditInfoHandler extends Handler {
    private WeakReference<CreditInfoActivity> mActivity;

    public CreditInfoHandler(CreditInfoActivity activity) {
      mActivity = new WeakReference<CreditInfoActivity>(
          activity);
    }

    @Override
    public void handleMessage(Message msg) {
      CreditInfoActivity activity = mActivity.get();
      if (activity != null) {
        switch (msg.what) {
          case MSG_QUERY:
            activity.refreshState();
            removeMessages(MSG_QUERY);
            if (activity.needQuery()) {
              sendMessageDelayed(
                  obtainMessage(MSG_QUERY),
                  3000);
            }
            break;
          default:
            break;
        }
      }
    }
  }

  /**
   * 显示当期认证页面
   */
  private void showAuthContent() {
    // Applies the server data to each pager view and sets the next button. Titles and text fall
    // back to the title and authorized-text resources, then take the server's title and desc. The
    // three reads run in order and stop at the first missing key, so a missing desc, for example,
    // leaves status unrequested and the spinner stopped.
    int viewIndex = 0;
    int viewCount = defineArray.size();
    authCount = 0;
    for (AuthViewDefine define : defineArray) {
      View authView = authViewList.get(viewIndex);
      TextView authTitleText = (TextView) authView
          .findViewById(R.id.auth_name);
      ImageView authImageView = (ImageView) authView
          .findViewById(R.id.auth_logo_image);
      TextView authContextText = (TextView) authView
          .findViewById(R.id.auth_state);
      TextView authRemark = (TextView) authView
          .findViewById(R.id.auth_remark);
      int status = AuthStatusDefine.authStatusUnRequest.ordinal();
      String authTitle = getString(define.authTitle);
      String authDesc = getString(define.authedContext);
      try {
        JSONObject authObject = authInfo.getJSONObject("auth");
        JSONObject authValue = authObject.getJSONObject(define.name());
        authTitle = authValue.getString("title");
        authDesc = authValue.getString("desc");
        status = authValue.getInt("authStatus");
      } catch (JSONException e) {
        e.printStackTrace();
      }
      if (!StringUtil.isEmpty(authTitle)) {
        authTitleText.setText(authTitle);
      }
      if (!StringUtil.isEmpty(authDesc)) {
        authContextText.setText(authDesc);
      }
      if (AuthStatusDefine.authStatusProcessing.ordinal() == status) {
        startAuthLoading(authView);
      } else {
        stopAuthLoading(authView);
      }
      // Only these cases add to authCount; other items keep the server text and the disabled
      // icon.
      switch (define) {
        case personalSocialReport:
          if (isSSecurityAuthorized == AuthStatusDefine.authStatusSuccess
              .ordinal()) {
            authCount++;
            authImageView.setImageResource(define.imageEnable);
            authContextText.setText(define.authedContext);
          }

          break;
        case creditcard:
          if (isCCardAuthorized == AuthStatusDefine.authStatusSuccess
              .ordinal()) {
            authCount++;
            authImageView.setImageResource(define.imageEnable);

            // The last four characters replace the first xxxx in the authorized text and are
            // tinted orange; a card ending 7890 shows 7890 in place of xxxx. Numbers of five
            // characters or fewer skip this step and keep the earlier text.
            if (creditcardNo != null && creditcardNo.length() > 5) {
              String creditcardTailString = creditcardNo.substring(
                  creditcardNo.length() - 4,
                  creditcardNo.length());

              String authedContext = getString(R.string.credit_info_ccard_authed_state);
              authedContext = authedContext.replaceFirst("xxxx",
                  creditcardTailString);
              authContextText.setText(authedContext);
              TextUtil.setSubtextColor(
                  authContextText,
                  authedContext,
                  creditcardTailString,
                  getResources().getColor(
                      R.color.reg_orange));
            }
            // A successful card clears the remark; otherwise the remark is made visible with the
            // card hint.
            authRemark.setText("");
          } else {
            authRemark.setVisibility(View.VISIBLE);
            authRemark
                .setText(R.string.credit_info_ccard_auth_remark);
          }
          break;
        case alipay:
          if (isAlipayAuthorized == AuthStatusDefine.authStatusSuccess
              .ordinal()) {
            authCount++;
            authImageView
                .setImageResource(R.drawable.alipay_enable);
            authContextText.setText(define.authedContext);
          }
          // The alipay remark is shown whatever the status.
          authRemark.setVisibility(View.VISIBLE);
          authRemark
              .setText(R.string.credit_info_alipay_auth_remark);
          break;
        case phonebook:
          if (isContactAuthrized == AuthStatusDefine.authStatusSuccess
              .ordinal()) {
            authCount++;
            authImageView.setImageResource(define.imageEnable);
            authContextText.setText(define.authedContext);
          }
          break;
        case alipayAuth:
        case taobaoAuth:
          // Both items share one branch, and each picks its own status field by constant.
          if ((define.equals(AuthViewDefine.alipayAuth) ? isAlipayNewAuthorized
              : isTaobaoNewAuthorized) == AuthStatusDefine.authStatusSuccess.ordinal()) {
            authCount++;
            authImageView.setImageResource(define.imageEnable);
            authContextText.setText(define.authedContext);
          }
          break;
        default:
          break;
      }
      ImageView leftArrowImageView = (ImageView) authView
          .findViewById(R.id.left_arrow_image);
      ImageView rightArrowImageView = (ImageView) authView
          .findViewById(R.id.right_arrow_image);
      // With more than one item, the first page hides its left arrow and the last page hides its
      // right arrow; a single item keeps both.
      if ((viewIndex == 0) && (viewCount > 1)) {
        leftArrowImageView.setVisibility(View.INVISIBLE);
      } else if ((viewIndex == defineArray.size() - 1)
          && (viewCount > 1)) {
        rightArrowImageView.setVisibility(View.INVISIBLE);
      }
      viewIndex++;
    }
    Button startBtn = (Button) findViewById(R.id.btn_next);
    // Identity value 1 enables next only when every visible item succeeded, e.g. 3 of 3. Value 2
    // enables it with the enabled label once any one item succeeded, and shows the disabled label
    // at 0. Other identities leave the button unchanged.
    switch (AlrorexUserManager.getInstance().getIdentity()) {
      case 1:
        if (authCount == defineArray.size()) {
          startBtn.setEnabled(true);
        } else {
          startBtn.setEnabled(false);
        }
        break;
      case 2:
        if (authCount > 0) {
          startBtn.setEnabled(true);
          startBtn.setText(R.string.credit_info_submit_enable_title);
        } else {
          startBtn.setEnabled(false);
          startBtn.setText(R.string.credit_info_submit_disable_title);
        }
        break;
      default:
        break;
    }
  }

  /**
   * 请求社保
   * @param v 点击的视图
   */
  private void requestSocailSecurity(final View v) {
    // Needs the ID number from the profile. The tapped view is disabled here and re-enabled by the
    // listener when the engine returns anything but code 1000 with non-empty text, or when that
    // text is not valid JSON. A usable report is uploaded with ret 0.
    if (cnid == null || cnid.isEmpty()) {
      Helper.showAlert(this, "提示", "请先填写个人信息");
      return;
    }
    v.setEnabled(false);
    final String idcard = cnid.trim();
    PersonalSocialReportEngine.getInstance().getPersonalSocialReport(this,
        idcard, new PersonalSocialReportListener() {

          @Override
          public void onResult(int resultCode, String result) {
            if (resultCode == 1000
                && result != null && !result.isEmpty()) {
              try {
                JSONObject jsonOjbject = new JSONObject(result);
                uploadSSecurityReport(
                    0,
                    jsonOjbject, v);
              } catch (Exception e) {
                v.setEnabled(true);
              }
            } else {
              v.setEnabled(true);
            }
          }
        });
  }

  /**
   * 上传社保报告
   * @param ret 结果码
   * @param report 社保报告
   * @param clickView 点击的视图
   */
  private void uploadSSecurityReport(int ret, JSONObject report,
      final View clickView) {
    // The reply's ret decides the outcome. A non-zero value shows the server msg, or a default
    // failure text when msg is null; zero reloads the auth state so the new status appears. Any
    // exception while reading the reply shows the default failure text.
    AlrorexApi.submitPersonalSocialReport(ret, report,
        new JSONObjectProcessor(this, clickView) {

          @Override
          public void error(int state, JSONObject json) throws Exception {
            Log.e("", "state: " + String.valueOf(state) + "json: " + json.toString());
          }

          @Override
          public void success(JSONObject json) throws Exception {
            try {
              int ret = json.getInt("ret");
              if (ret != 0) {
                if (json.isNull("msg")) {
                  Helper.showAlert(
                      CreditInfoActivity.this, "提示",
                      "社保授权未成功");
                } else {
                  Helper.showAlert(
                      CreditInfoActivity.this,
                      "提示",
                      json.getString("msg"));
                }
              } else {
                getCreditAuthState();
              }
            } catch (Exception e) {
              Helper.showAlert(CreditInfoActivity.this, "提示",
                  "社保授权未成功");
            }
          }
        });
  }

  /**
   * 通讯录授权
   * @return 是否有联系人
   */
  private boolean isContactAuthrized() {
    // Counts the device contacts; the phonebook flow proceeds only when the count is above zero.
    return Helper.getPhoneContacts(this) > 0;
  }

  /**
   * 显示电话错误
   * @param context 上下文
   */
  private void showPhonebookError(Context context) {
    // Shared by both tap handlers for a device without contacts and for a failed sync.
    Helper.showAlert(
        context,
        "",
        getString(R.string.add_contact_error_message));
  }

  /**
   * 认证处理
   */
  class AuthClick implements View.OnClickListener {

    /**
     * The context given at construction; every use shown passes the activity itself.
     */
    Context context;

    AuthClick(Context context) {
      this.context = context;
    }

    /**
     * Tap handler for the pager views. It repeats onItemClick's status check and flows for social
     * security, credit card, alipay and phonebook, using the stored context for package queries
     * and alerts. alipayAuth and taobaoAuth fall through to the default case and do nothing here.
     */
    @Override
    public void onClick(final View v) {
      // The tag is set in both initData and addAtuhViews, so every pager view carries its
      // constant.
      AuthViewDefine define = (AuthViewDefine) v.getTag();
      int status = AuthStatusDefine.authStatusUnRequest.ordinal();
      try {
        JSONObject authObject = authInfo.getJSONObject("auth");
        JSONObject authValue = authObject.getJSONObject(define
            .name());
        status = authValue.getInt("authStatus");
      } catch (JSONException e) {
        e.printStackTrace();
      }
      boolean isAutherizable = status == AuthStatusDefine.authStatusUnRequest
          .ordinal()
          || status == AuthStatusDefine.authStatusFailed
              .ordinal();
      switch (define) {
        case personalSocialReport:
          if (isAutherizable) {
            requestSocailSecurity(v);
          }
          break;
        case creditcard:
          if (name == null || "".equals(name)) {
            Helper.showAlert(CreditInfoActivity.this, "提示",
                "请先填写个人信息");
          } else {
            if (isAutherizable) {
              Intent creditInfoIntent = new Intent(
                  CreditInfoActivity.this,
                  CreditCardCollectActivity.class);
              creditInfoIntent.putExtra("name", name);
              startActivity(creditInfoIntent);
            }
          }
          break;
        case alipay:
          if (isAutherizable) {
            String urlString = "https://openauth.alipay.com/oauth2/"
                + "authorize.htm?view=wap&client_id="
                + "YOUR_ALIPAY_CLIENT_ID"
                + "&state=" + AlrorexUtil.getMobile();
            Intent intent;
            try {
              Uri uri = Uri.parse(urlString);
              intent = new Intent("android.intent.action.VIEW",
                  uri);
              PackageManager packageManager = context
                  .getPackageManager();
              List<ResolveInfo> list = packageManager
                  .queryIntentActivities(intent,
                      PackageManager.MATCH_DEFAULT_ONLY);
              if (list.size() > 0) {
                startActivity(new Intent(
                    "android.intent.action.VIEW",
                    uri));
              } else {
                intent = new Intent(
                    CreditInfoActivity.this,
                    WebviewActivity.class);
                intent.putExtra(
                    WebviewActivity.WEBLINK,
                    urlString);
                intent.setClass(
                    CreditInfoActivity.this,
                    WebviewActivity.class);
                startActivity(intent);
                overridePendingTransition(
                    R.anim.push_left_in,
                    R.anim.push_left_out);
              }
            } catch (Throwable ex) {
              Helper.showAlert(
                  context,
                  "",
                  "您的手机浏览器环境不正常，"
                      + "请使用其他手机或安装常用浏览器再尝试。");
              Log.e("open alilink", ex.toString());
            }
          }
          break;
        case phonebook:
          if (isAutherizable) {
            if (isContactAuthrized()) {
              final ProgressDialog progress = Helper
                  .getCommonProgressDialog(
                      context, "正在授权");
              progress.show();
              new AsyncTask<Void, Void, Boolean>() {

                @Override
                protected Boolean doInBackground(
                    Void... params) {
                  return WeDefendReporter
                      .getInstance()
                      .doSyncPhoneBookReport();
                }

                @Override
                protected void onPostExecute(
                    Boolean result) {
                  progress.dismiss();
                  if (result) {
                    getCreditAuthState();
                  } else {
                    showPhonebookError(context);
                  }
                }
              }.execute();
            } else {
              showPhonebookError(context);
            }
          }
          break;
        default:
          break;
      }
    }
  }

  @Override
  public int getContentViewId() {
    // Layout id handed to BaseProcessActivity for this screen.
    return R.layout.activity_credit_info;
  }

  @Override
  public void save() {
    // Only the work-class identity proceeds. next() runs once alipay, social security or credit
    // card has succeeded; otherwise a toast asks the user to complete the credit info. Other
    // identities do nothing here.
    if(AlrorexUserManager.getInstance().getIdentity()==AlrorexUserManager.IDENTITY_WORK_CLASS){
      if(isAlipayAuthorized==AuthStatusDefine.authStatusSuccess.ordinal()
          ||isSSecurityAuthorized==AuthStatusDefine.authStatusSuccess.ordinal()
          ||isCCardAuthorized==AuthStatusDefine.authStatusSuccess.ordinal()){
        next();
      }else{
        Helper.showToast(this,"信用信息未填写完整，请检查确认");
      }
    }
  }


  /**
   * 适配器
   */
  private class CreditInfoAdapter extends BaseAdapter {
    private Context mContex;
    private ArrayList<AuthViewDefine> datas;

    public CreditInfoAdapter(Context context) {
      this.mContex = context;
    }

    /**
     * Stores the caller's list by reference. The activity passes defineArray, so getCount and
     * getItem follow every later rebuild of it.
     */
    public void setDatas(ArrayList<AuthViewDefine> listDatas){
      this.datas = listDatas;
    }

    @Override
    public int getCount() {
      return datas.size();
    }

    @Override
    public Object getItem(int position) {
      return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
      // Row ids are simply positions, since items carry no ids of their own.
      return position;
    }

    @SuppressWarnings("unused")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // Rows are recycled through the ViewHolder kept in the tag. Every branch below therefore
      // sets icon, text, title, detail visibility and spinner explicitly, so a reused row does not
      // keep the previous item's state.
      final ViewHolder holder;
      if (convertView == null) {
        holder = new ViewHolder();
        convertView = LayoutInflater.from(mContex).inflate(
            R.layout.listview_credit_info_item, null);
        holder.iv_list_credit_info_icon = (ImageView) convertView
            .findViewById(R.id.iv_list_credit_info_icon);
        holder.tv_list_credit_info_text = (TextView) convertView
            .findViewById(R.id.tv_list_credit_info_text);
        holder.tv_list_credit_info_title = (TextView) convertView
            .findViewById(R.id.tv_list_credit_info_title);
        holder.tv_list_credit_info_detail = (TextView) convertView
            .findViewById(R.id.tv_list_credit_info_detail);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }

      AuthViewDefine define = datas.get(position);
      String authTitle = getResources().getString(define.authTitle);
      String authDesc = getResources().getString(define.authContext);

      // Server title and desc override the resource defaults. desc is used only as the credit card
      // fallback and on unauthorized alipay-style rows.
      try {
        JSONObject authObject = authInfo.getJSONObject("auth");
        JSONObject authValue = authObject.getJSONObject(define.name());
        authTitle = authValue.getString("title");
        authDesc = authValue.getString("desc");
      } catch (JSONException e) {
        e.printStackTrace();
      }

      switch (define) {
        case creditcard:
          holder.iv_list_credit_info_icon.setImageResource(
              (isCCardAuthorized == AuthStatusDefine.authStatusSuccess
                  .ordinal()) ? define.imageEnable : define.imageDisable);
          if (isCCardAuthorized == AuthStatusDefine.authStatusSuccess
              .ordinal()) {
            // Numbers of four or more characters show their last four in place of every xxxx in
            // the authorized text; a number ending 7890 shows 7890. Shorter or missing numbers
            // show the server desc.
            if (creditcardNo != null && creditcardNo.length() >= 4) {
              String creditcardTailString = creditcardNo.substring(
                  creditcardNo.length() - 4,
                  creditcardNo.length());
              holder.tv_list_credit_info_text
                  .setText(getResources().getString(
                      define.authedContext)
                      .replace("xxxx",
                          creditcardTailString));
            } else {
              holder.tv_list_credit_info_text.setText(authDesc);
            }
            holder.tv_list_credit_info_detail
                .setVisibility(View.GONE);
          } else {
            holder.tv_list_credit_info_text
                .setText(define.authContext);

            holder.tv_list_credit_info_detail
                .setVisibility(View.VISIBLE);
            holder.tv_list_credit_info_detail
                .setText(R.string.credit_info_ccard_auth_remark);
          }
          holder.tv_list_credit_info_title.setText(authTitle);
          // The spinner follows the processing status, as it does on the pager views.
          if (isCCardAuthorized == AuthStatusDefine.authStatusProcessing
              .ordinal()) {
            startAuthLoading(convertView);
          } else {
            stopAuthLoading(convertView);
          }
          break;
        case phonebook:
          holder.iv_list_credit_info_icon.setImageResource(
              (isContactAuthrized == AuthStatusDefine.authStatusSuccess
                  .ordinal()) ? define.imageEnable : define.imageDisable);
          holder.tv_list_credit_info_text.setText(
              (isContactAuthrized == AuthStatusDefine.authStatusSuccess
                  .ordinal()) ? define.authedContext : define.authContext);
          holder.tv_list_credit_info_title.setText(authTitle);

          holder.tv_list_credit_info_detail
              .setVisibility(View.GONE);
          if (isContactAuthrized == AuthStatusDefine.authStatusProcessing
              .ordinal()) {
            startAuthLoading(convertView);
          } else {
            stopAuthLoading(convertView);
          }
          break;
        case alipay:
          holder.iv_list_credit_info_icon.setImageResource(
              (isAlipayAuthorized == AuthStatusDefine.authStatusSuccess
                  .ordinal()) ? define.imageEnable : define.imageDisable);
          holder.tv_list_credit_info_text
              .setText((isAlipayAuthorized == AuthStatusDefine.authStatusSuccess
                  .ordinal()) ? define.authedContext
                  : define.authContext);
          holder.tv_list_credit_info_title.setText(authTitle);

          if (isAlipayAuthorized == AuthStatusDefine.authStatusSuccess.ordinal()) {
            holder.tv_list_credit_info_detail.setVisibility(View.GONE);
          } else {
            holder.tv_list_credit_info_detail.setVisibility(View.VISIBLE);
            // When not authorized, the server desc overwrites the pending text set just above, and
            // the alipay hint is shown as the detail line.
            holder.tv_list_credit_info_text.setText(authDesc);
            holder.tv_list_credit_info_detail.setText(R.string.credit_info_alipay_auth_remark);
          }

          if (isAlipayAuthorized == AuthStatusDefine.authStatusProcessing.ordinal()) {
            startAuthLoading(convertView);
          } else {
            stopAuthLoading(convertView);
          }
          break;
        case personalSocialReport:
          holder.iv_list_credit_info_icon.setImageResource((isSSecurityAuthorized == AuthStatusDefine.authStatusSuccess
              .ordinal()) ? define.imageEnable : define.imageDisable);
          holder.tv_list_credit_info_text.setText((isSSecurityAuthorized == AuthStatusDefine.authStatusSuccess
              .ordinal()) ? define.authedContext : define.authContext);
          holder.tv_list_credit_info_title.setText(authTitle);
          holder.tv_list_credit_info_detail.setVisibility(View.GONE);
          if (isSSecurityAuthorized == AuthStatusDefine.authStatusProcessing.ordinal()) {
            startAuthLoading(convertView);
          } else {
            stopAuthLoading(convertView);
          }

          break;
        case alipayAuth:

          holder.iv_list_credit_info_icon.setImageResource(
              (isAlipayNewAuthorized == AuthStatusDefine.authStatusSuccess
                  .ordinal()) ? define.imageEnable : define.imageDisable);
          holder.tv_list_credit_info_text
              .setText((isAlipayNewAuthorized == AuthStatusDefine.authStatusSuccess
                  .ordinal()) ? define.authedContext
                  : define.authContext);
          holder.tv_list_credit_info_title.setText(authTitle);
          if (isAlipayNewAuthorized == AuthStatusDefine.authStatusSuccess
              .ordinal()) {
            holder.tv_list_credit_info_detail.setVisibility(View.GONE);
          } else {
            holder.tv_list_credit_info_detail.setVisibility(View.VISIBLE);
            holder.tv_list_credit_info_text.setText(authDesc);
            holder.tv_list_credit_info_detail.setText(R.string.credit_info_alipay_auth_remark);
          }
          if (isAlipayNewAuthorized == AuthStatusDefine.authStatusProcessing
              .ordinal()) {
            startAuthLoading(convertView);
          } else {
            stopAuthLoading(convertView);
          }
          break;
        case taobaoAuth:
          holder.iv_list_credit_info_icon.setImageResource(
              (isTaobaoNewAuthorized == AuthStatusDefine.authStatusSuccess
                  .ordinal()) ? define.imageEnable : define.imageDisable);
          holder.tv_list_credit_info_text
              .setText((isTaobaoNewAuthorized == AuthStatusDefine.authStatusSuccess
                  .ordinal()) ? define.authedContext
                  : define.authContext);
          holder.tv_list_credit_info_title.setText(authTitle);
          if (isTaobaoNewAuthorized == AuthStatusDefine.authStatusSuccess
              .ordinal()) {
            holder.tv_list_credit_info_detail.setVisibility(View.GONE);
          } else {
            holder.tv_list_credit_info_detail.setVisibility(View.VISIBLE);
            holder.tv_list_credit_info_text.setText(authDesc);
            holder.tv_list_credit_info_detail.setText(R.string.credit_info_alipay_auth_remark);
          }
          if (isTaobaoNewAuthorized == AuthStatusDefine.authStatusProcessing
              .ordinal()) {
            startAuthLoading(convertView);
          } else {
            stopAuthLoading(convertView);
          }
          break;
        default:
          break;
      }

      return convertView;
    }

    /**
     * Caches the four row views looked up once per inflated row.
     */
    class ViewHolder {
      ImageView iv_list_credit_info_icon;
      TextView tv_list_credit_info_text;
      TextView tv_list_credit_info_title;
      TextView tv_list_credit_info_detail;
    }

  }
}
