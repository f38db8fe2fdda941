/*
 * Shows a review screen that summarises a pending loan application and then submits it or updates
 * it. onCreate reads an optional promotion and an update id from the launch bundle. onStart
 * rebuilds the views and fires separate requests for profile, employer, contacts, third-party
 * authorisation state and document thumbnails. Each of the first three posts message 1 to
 * mHandler, which redraws all three sections from whatever fields are already filled. Submission
 * starts from the header confirm button or the commit button, re-fetches the contacts to check
 * them, and then either creates a new application or updates the one named by updateId.
 */
package co.alrorex.comm.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.alrorex.comm.AppApplication;
import co.alrorex.comm.adapter.ApplyContactAdapter;
import co.alrorex.comm.api.bean.AuthItemEnum;
import co.alrorex.comm.api.bean.ContactInfo;
import co.alrorex.comm.api.bean.LoanApplication;
import co.alrorex.comm.api.bean.NSUnit;
import co.alrorex.comm.api.bean.NSUserProfile;
import co.alrorex.comm.api.bean.PromotionProduct;
import co.alrorex.comm.api.bean.ResidentAddress;
import co.alrorex.comm.reconstruction.api.AlrorexApi;
import co.alrorex.comm.reconstruction.api.processor.JSONArrayProcessor;
import co.alrorex.comm.reconstruction.api.processor.JSONObjectProcessor;
import co.alrorex.comm.reconstruction.camera.DocumentDefine;
import co.alrorex.comm.reconstruction.config.EnvManager;
import co.alrorex.comm.util.DateUtil;
import co.alrorex.comm.util.FastJsonTools;
import co.alrorex.comm.util.Helper;
import co.alrorex.comm.util.AlrorexUtil;
import co.alrorex.comm.witget.LoadImageView;
import co.alrorex.comm.witget.NoScrollListView;
import co.alrorex.comm.witget.ObservableScrollView;
import co.alrorex.comm.x.WeDefendReporter;
import co.alrorex.uledai.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nonstandard item
 * 提交申请页面
 *
 */
public class NSSubmitApplicationActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
	
	/* 返回按钮 */
	private RelativeLayout btn_back;
	/* 检测 */
	private CheckBox cb_sbt_check;
	/* 导航栏隐藏部分标题 */
	private TextView head_title;
	
	/* 导航栏确定按钮 */
	private RelativeLayout head_right;
	/* 导航栏确定按钮TextView */
	private TextView head_right_text;
	/* 提交按钮 */
	private Button btn_sbmt_commit;
	/* 个人信息姓名 */
	private TextView saa_usename;
	/* 个人信息-身份证号 */
	private TextView tv_saa_useridcard;
	/* 手持身份证 */
	private LoadImageView liv_saa_userphoto;
	/* 身份证(正)*/
	private LoadImageView liv_saa_idcard_p;
	/* 身份证（反）*/
	private LoadImageView liv_saa_idcard_r;
	/* 工作证明 */
	@ViewInject(id = R.id.liv_saa_work_approve)
	private LoadImageView liv_saa_work_approve;
	/* 个人信息金额*/
	private TextView tv_saa_amount;
	/* 个人信息期数金额*/
	private TextView tv_saa_toner;
	/* 个人信息-毕业院校 */
	@ViewInject(id = R.id.tv_saa_school)
	private TextView tv_saa_school;
	/* 个人信息-最高学位*/
	@ViewInject(id = R.id.tv_saa_degree) 
	private TextView tv_saa_degree;
	/* 个人信息-居住地址*/
	@ViewInject(id = R.id.tv_saa_address) 
	private TextView tv_saa_address;
	/* 联系人ListView */
	private NoScrollListView lv_san_peson;
	/* 单位名称 */
	@ViewInject(id = R.id.tv_saa_unit_name) 
	private TextView tv_saa_unit_name;
	/* 单位地址*/
	@ViewInject(id = R.id.tv_saa_unit_addr) 
	private TextView tv_saa_unit_addr ;
	/* 单位职务 */
	@ViewInject(id = R.id.tv_saa_unit_position)
	private TextView tv_saa_unit_position;
	/* 单位入职时间 */
	@ViewInject(id = R.id.tv_saa_unit_time) 
	private TextView tv_saa_unit_time;
	/* 个人信息-编辑 */
	private TextView tv_personal_err;
	/* 单位信息-编辑 */
	@ViewInject(id = R.id.tv_unit_err)
	private TextView tv_unit_err;
	
	/* 联系人-编辑 */
	private TextView tv_Liaisons_err;
	/* 三方授权—编辑 */
	@ViewInject(id = R.id.tv_credit_err)
	private TextView tv_credit_err;
	/* 三方授权-支付宝 */
	@ViewInject(id = R.id.tv_credit_alipay)
	private TextView tv_credit_alipay;
	/* 三方授权-信用卡 */
	@ViewInject(id = R.id.tv_credit_card)
	private TextView tv_credit_card;
	/* 三方授权-社保 */
	@ViewInject(id = R.id.tv_social_security)
	private TextView tv_social_security;
	/* 暂時不提交 */
	private TextView tv_san_uncommit;
	/* 借款协议 */
	private TextView tv_sbt_contract;
	/* 非標調用個人 */
	private NSUserProfile profile; 
	/* 基本信息:联系人 */
	private List<ContactInfo> contacts;
	/* 工作信息*/
	private NSUnit unitInfo;
	/* 非標準項目的申請 */
	private LoanApplication loanApplication;
	/* 聯系人 */
	private ApplyContactAdapter contactAdapter;
	/* 加载指示 */
	private View indicator;
	/* 个人信息 借款金额*/
	private TextView tv_saa_borrowmoney;
	/* 待更新的申请ID */
	private String updateId = null;
	/* 導航欄位置 */
	private int mHeaderHeight;
	/**
	 * Most negative header translation: the header may move up by its full height minus the part
	 * that must stay visible. For example, a 300 px header with a 100 px minimum gives -200.
	 */
	private int mMinHeaderTranslation;
	/**
	 * Shrink factor that is recomputed on every scroll event and written to the log.
	 */
	private float scale = 1.0f;
	/**
	 * Tracks whether the borrow-amount bar is shown, so its visibility changes only when the
	 * scroll crosses the threshold.
	 */
	private boolean isShowLayout = false;
	private View mHeader;
	/**
	 * Scroll container whose vertical offset drives both the header translation and the
	 * borrow-amount bar.
	 */
	private ObservableScrollView scrollView;
	/* 聯系人數量 */
	private int lialsonCount;
	/* 存聯系人父母配偶類型。*/
	private int countqin = 0;
	/* 聯系人數量 */
	private int count = 0;
	/**
	 * Promotion passed in the launch bundle under EXTRA_PROMOTION_PRODUCT. When set, its amount,
	 * tenor and product replace the global values, both on screen and in the submit request.
	 */
	private WebParameters promotion;
	
	/**
	 * Opens the screen to update an existing application. A null id starts it with no bundle, so a
	 * submit then creates a new application instead.
	 */
	public static void launch(Context context, String updateId) {
		Intent intent = new Intent(context, NSSubmitApplicationActivity.class);
		if (updateId != null) {
			Bundle bundle = new Bundle();
			bundle.putString("updateId", updateId);
			intent.putExtra(PARAMS, bundle);
		}
		context.startActivity(intent);
	}
	/**
	 * Opens the screen with no bundle, so neither a promotion nor an update id is set, and a
	 * submit creates a new application.
	 */
	public static void launch(Context context) {
		Intent intent = new Intent(context, NSSubmitApplicationActivity.class);
		context.startActivity(intent);
	}
	/**
	 * 启动activity==>调用各种接口
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// This runs on every return to the screen, so views and data are reloaded after the user
		// edits a section elsewhere. The list is reset first so that presetLiaisonsInfo has a
		// non-null list if a redraw happens before the contacts arrive.
		contacts = new ArrayList<ContactInfo>();
		// initview must run before the requests, because their callbacks and checkPromotion write
		// to the views it looks up.
		initview();
		getUserProfile();
		getUnitInfo();
		getAllLiaisons ();
		getCreditInfo ();
		initPicture ();
		// Runs after initview has filled the amount and tenor from the global values, so a
		// promotion overrides them.
		checkPromotion();
	}
	
	private void checkPromotion() {
		// A promotion whose confidence is neither null nor "false" is shown as it is. Otherwise
		// its product is fetched first to fill in the amount, tenor and title.
		if (promotion != null) {
			if (promotion.getConfidence() != null && !"false".equals(promotion.getConfidence())) {
				updatePromotionToUI();
			}
			else {
				AlrorexApi.getRromotionProduct(promotion.getProduct(), new JSONObjectProcessor(this) {
					
					@Override
					public void success(JSONObject json) throws Exception {
						// The reply is parsed into a product whose available credit, default tenor
						// and name are copied into the promotion.
						PromotionProduct promotionProduct = FastJsonTools.getObject(json.toString(), PromotionProduct.class);
						promotion.setAmount(promotionProduct.getAvailable_credit().toString());
						promotion.setTenor(promotionProduct.getDefault_tenor());
						promotion.setProductTitle(promotionProduct.getName());
						// Marking the promotion confirmed means the next onStart shows it without
						// fetching it again.
						promotion.setConfidence("true");
						updatePromotionToUI();
					}
					
					@Override
					public void error(int state, JSONObject json) throws Exception {
						// On error the promotion is still shown. An amount or tenor it does not yet
						// hold is taken from the global values.
						if (promotion.getAmount() == null) {
							promotion.setAmount(AppApplication.amount);
						}
						if (promotion.getTenor() == null) {
							promotion.setTenor(AppApplication.tenor);
						}
						updatePromotionToUI();
					}
				});
			}
		}
	};
	
	/**
	 * Shows the promotion's amount and product title, then copies its tenor and amount into
	 * AppApplication. The agreement link and anything else that reads the globals then use the
	 * promoted values.
	 */
	private void updatePromotionToUI() {
		tv_saa_amount.setText("￥" + promotion.getAmount());
		tv_saa_toner.setText(promotion.getProductTitle());
		tv_saa_borrowmoney.setText("借款金额:￥" + promotion.getAmount());
		AppApplication.tenor = promotion.getTenor();
		AppApplication.amount = promotion.getAmount();
	}
	
	/**
	 * 页面开始
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fields marked with ViewInject are filled by initInjectedView right after the layout is
		// set. initview relies on tv_credit_err and tv_unit_err being injected here, so onCreate
		// must run before onStart calls initview.
		setContentView(R.layout.activity_ns_submit_application);
		FinalActivity.initInjectedView(this);
		Intent intent = getIntent();
		if (intent != null){
			// Both extras are read from the bundle stored under PARAMS. A missing bundle leaves
			// promotion and updateId null.
			Bundle bundle = intent.getBundleExtra(PARAMS);
			if ((bundle != null && bundle.containsKey("EXTRA_PROMOTION_PRODUCT"))) {
				promotion = (WebParameters) bundle.getSerializable("EXTRA_PROMOTION_PRODUCT");
			}
			if(bundle != null && bundle.containsKey("updateId")){
				updateId =  bundle.getString("updateId");
			}
		}
		Helper.getDeviceInfo(this);
	}
	/**
	 * 页面stop
	 */
	@Override
	protected void onStop(){
		// Unchecking fires onCheckedChanged, which also greys the commit button. After coming back
		// from another screen, the agreement must be accepted again.
		cb_sbt_check.setChecked(false);
		btn_sbmt_commit.setEnabled(false);
		super.onStop();
	}
	
	/**
	 * 初始化页面
	 */
	private void initview(){
		// The amount and tenor start from the global values, and checkPromotion may replace them
		// afterwards.
		tv_saa_amount = (TextView) this.findViewById(R.id.tv_saa_amount);
		tv_saa_toner = (TextView) this.findViewById(R.id.tv_saa_toner);
		tv_saa_amount.setText("￥" + AppApplication.amount);
		// The tenor label combines two DateUtil renderings of the same tenor string.
		tv_saa_toner.setText(DateUtil.getTenorT(AppApplication.tenor) + "(" + DateUtil.getTenorQ(AppApplication.tenor) + ")");
		btn_back =(RelativeLayout) this.findViewById(R.id.head_back);
		head_title =(TextView) this.findViewById(R.id.head_title);
		head_right = (RelativeLayout) this.findViewById(R.id.head_right);
		head_right_text = (TextView) this.findViewById(R.id.head_right_text);
		btn_back.setOnClickListener(this);
		// The confirm button stays hidden until a data request succeeds and shows it.
		head_right.setVisibility(View.INVISIBLE);
		indicator = this.findViewById(R.id.indicator);
		head_title.setText(R.string.application_process_apply_sure);
		head_right_text.setText(R.string.application_process_ok);
		head_right.setOnClickListener(this);
		btn_sbmt_commit =(Button) this.findViewById(R.id.btn_sbmt_commit);
		btn_sbmt_commit.setOnClickListener(this);
		// Commit stays disabled until the agreement checkbox is ticked.
		btn_sbmt_commit.setEnabled(false);
		saa_usename = (TextView) this.findViewById(R.id.tv_saa_usename);
		tv_saa_useridcard = (TextView) findViewById(R.id.tv_saa_useridcard);
		
		liv_saa_userphoto = (LoadImageView) findViewById(R.id.liv_saa_userphoto);
		liv_saa_idcard_p = (LoadImageView)findViewById(R.id.liv_saa_idcard_p);
		liv_saa_idcard_r = (LoadImageView) findViewById(R.id.liv_saa_idcard_r);
		liv_saa_userphoto.setOnClickListener(this);
		liv_saa_idcard_p.setOnClickListener(this);
		liv_saa_idcard_r.setOnClickListener(this);
		
		lv_san_peson =  (NoScrollListView) this.findViewById(R.id.lv_san_peson);
		tv_personal_err = (TextView) findViewById(R.id.tv_personal_err);
		tv_Liaisons_err = (TextView) findViewById(R.id.tv_Liaisons_err);
		tv_personal_err.setOnClickListener(this);
		tv_Liaisons_err.setOnClickListener(this);
		tv_credit_err.setOnClickListener(this);
		tv_unit_err.setOnClickListener(this);
		tv_san_uncommit = (TextView) this.findViewById(R.id.tv_san_uncommit);
		tv_san_uncommit.setOnClickListener(this);
		
		cb_sbt_check = (CheckBox) this.findViewById(R.id.cb_sbt_check);
		cb_sbt_check.setOnCheckedChangeListener(this);
		
		tv_sbt_contract = (TextView) findViewById(R.id.tv_sbt_contract);
		tv_sbt_contract.setOnClickListener(this);
		
		// These two dimensions set how far the header can slide. See mMinHeaderTranslation for a
		// worked value.
		mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.header_height);
		mMinHeaderTranslation = - mHeaderHeight + getResources().getDimensionPixelSize(
				R.dimen.min_header_size); 
		tv_saa_borrowmoney= (TextView) findViewById(R.id.tv_saa_borrowmoney);
		mHeader = findViewById(R.id.header);
		scrollView = (ObservableScrollView) findViewById(R.id.scrollView1);
		scrollView.setScrollViewListener(scrollViewListener);
		tv_saa_borrowmoney.setText("借款金额:￥" + AppApplication.amount);
	}
	
	/**
	 * 点击控件
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.tv_personal_err:
			Intent personalIntent = new Intent(this,NSApplayPersonInfoActivity.class);
			startActivity(personalIntent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
			
		// All three document images, and the student images further down, open the same photo
		// screen.
		case R.id.liv_saa_userphoto:
				PersonalAddPhotoActivity.launch(this);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.liv_saa_idcard_p:
			PersonalAddPhotoActivity.launch(this);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.liv_saa_idcard_r:
			PersonalAddPhotoActivity.launch(this);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
			
		case R.id.tv_unit_err:
			Intent unitIntent = new Intent(this, NSApplyUnitInfoActivity.class);	
			startActivity(unitIntent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;

		case R.id.tv_credit_err:
			Intent creditIntent = new Intent(this, CreditInfoActivity.class);
			startActivity(creditIntent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
			
		case R.id.tv_Liaisons_err:
			ApplyContactActivity.launch(this);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
				
		case R.id.tv_sbt_contract:
			// The agreement type follows the last letter of the tenor string. For "12M" the suffix
			// is M, so type 1 opens; for "30D" type 2 opens; any other suffix opens nothing. The
			// tenor must be non-empty.
			int tenorlen = AppApplication.tenor.length();
			String timeString = AppApplication.tenor.substring(tenorlen -1);
			if(timeString.equals("M")){
				LoanAgreementActivity.launch(this, 1);
			}else if(timeString.equals("D")){
				LoanAgreementActivity.launch(this, 2);
			}
			break;
				
		case R.id.btn_sbmt_commit: 
			// Commit re-fetches the contacts and checks their count and relationships before
			// sending; see getAllLiaisons2.
			getAllLiaisons2();
			break;
		
		case R.id.tv_san_uncommit: 
			// Leaves the application unsent and returns to the home screen.
			HomeActivity.launch(this, false);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
			
		case R.id.liv_saa_studentpic_p:
			PersonalAddPhotoActivity.launch(this);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
			
		case R.id.liv_saa_studentpic_r:
			PersonalAddPhotoActivity.launch(this);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
			
		case R.id.head_back:
			this.finish();
			break;
			
		case R.id.head_right:
			// The header confirm goes on to the contact count check only when the agreement is
			// ticked. Otherwise a prompt appears and the page scrolls to the bottom, where the
			// checkbox sits.
			if(cb_sbt_check.isChecked()){
					getAllLiaisonsCount();		
			}else{
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage("请同意借款协议！");
				/* 给对话框添加“确定”按钮 */
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						}
				}).show();
				scrollView.fullScroll(View.FOCUS_DOWN); // 直接移动到底部 
			}
			break;
		}
	}
	
/*--------------------------------------------------------非標價導--------------------------------------------------------------------------*/	
	/**
	  * 获取个人信息
	  */
	public void getUserProfile() {
		// Each fetch hides the confirm button while it loads, and any success shows it again. The
		// button can therefore reappear before every request has finished.
		head_right.setVisibility(View.GONE);
		AlrorexApi.getNSProfile(new JSONObjectProcessor(indicator, head_title, this) {

			@Override
			public void error(int state, JSONObject json) throws Exception {

			}
			@Override
			public void success(JSONObject json) {
				head_right.setVisibility(View.VISIBLE);
				head_title.setText(R.string.application_process_apply_sure);
				profile = FastJsonTools.getObject(json.toString(), NSUserProfile.class);
				// The profile is stored before message 1 is posted, because the handler reads the
				// fields rather than anything carried in the message.
				mHandler.obtainMessage(1).sendToTarget();
			}
		});
	}
	/**
	 * 获取工作信息
	 */
	public void getUnitInfo() {
		head_right.setVisibility(View.GONE);
		AlrorexApi.getNSUnitInfo(new JSONObjectProcessor(indicator, head_title,
				this) {

			@Override
			public void success(JSONObject json) {
				head_right.setVisibility(View.VISIBLE);
				head_title.setText(R.string.application_process_apply_sure);
				unitInfo = FastJsonTools.getObject(json.toString(),
						NSUnit.class);
				mHandler.obtainMessage(1).sendToTarget();
			}
		});
	} 
	/** 
	 * 获取全部联系人的信息
	 */
	public void getAllLiaisons () {
		head_right.setVisibility(View.GONE);
		AlrorexApi.getLiaisons(new JSONArrayProcessor(indicator, head_title, this) {
			@Override
			public void success(JSONArray json) {
				head_right.setVisibility(View.VISIBLE);
				head_title.setText(R.string.application_process_apply_sure);
				/* 获取联系人信息后保存在List中 */
				contacts = FastJsonTools.getObjectList(json.toString(), ContactInfo.class);
				// The contact list is replaced, then the same redraw message as the other fetches
				// is posted.
				mHandler.obtainMessage(1).sendToTarget();
			}
		});
	}
	/**
	 * 获取全部联系人的个数
	 */
	public void getAllLiaisonsCount () {
		head_right.setVisibility(View.GONE);
		AlrorexApi.getLiaisons(new JSONArrayProcessor(indicator, head_title, this) {
			@Override
			public void error(int state, JSONObject json) throws Exception {

			}
			@Override
			public void success(JSONArray json) {
				head_right.setVisibility(View.VISIBLE);
				head_title.setText(R.string.application_process_apply_sure);
				// Only the number of contacts is checked here. With 2 or more, an existing
				// application is updated when updateId is set, otherwise a new one is submitted;
				// with 0 or 1, a toast asks for two.
				lialsonCount = json.length(); 
				if (lialsonCount >= 2) { 
					if(updateId != null){
						updateLoanApplication(updateId);
					}else{
						submitLoanApplication();
					}
				} else {
					Helper.showToast(NSSubmitApplicationActivity.this,"至少添加两个联系人");
				}
			}
		});
	}
	/**
	 * Performs the same count check and the same update-or-submit branching as
	 * getAllLiaisonsCount.
	 */
	public void getAllLiaisonsCountupdate () {
		head_right.setVisibility(View.GONE);
		AlrorexApi.getLiaisons(new JSONArrayProcessor(indicator, head_title, this) {
			@Override
			public void error(int state, JSONObject json) throws Exception {

			}
			@Override
			public void success(JSONArray json) {
				head_right.setVisibility(View.VISIBLE);
				head_title.setText(R.string.application_process_apply_sure);
				lialsonCount = json.length(); 
				if (lialsonCount >= 2) { 
					if(updateId != null){
						updateLoanApplication(updateId);
					}else{
						submitLoanApplication();
					}
				} else {
					Helper.showToast(NSSubmitApplicationActivity.this,"至少添加两个联系人");
				}
			}
		});
	}
	/**
	 * 获取全部联系人的个数2
	 */
	public void getAllLiaisons2 () {
		AlrorexApi.getLiaisons(new JSONArrayProcessor(this) {
			@Override
			public void success(JSONArray json) {
				contacts.clear();
				// The relative counter is reset on each call, because this request runs again
				// every time commit is pressed.
				countqin = 0;
				/* 获取联系人信息后保存在List中 */
				contacts = FastJsonTools.getObjectList(json.toString(), ContactInfo.class);
				count = contacts.size();
				// Counts contacts whose relationship is spouse, parents or sibling. For example,
				// three contacts of which one is a parent give count 3 and countqin 1, which
				// passes the check below.
				for (int j = 0; j < contacts.size(); j++) {
						if(contacts.get(j).getRelationship().equals("spouse")|| //配偶
								contacts.get(j).getRelationship().equals("parents") ||//父母
								contacts.get(j).getRelationship().equals("sibling")) {//兄弟姐妹
							countqin++;
						} 
				}
				// Sending needs at least two contacts and at least one close relative. An empty
				// updateId is treated like a missing one, so a new application is created.
				if (count >= 2	&& countqin > 0) {
					if(updateId != null && !updateId.isEmpty()){
						updateLoanApplication(updateId);
					}else{
						submitLoanApplication();
					}
				} else {
					Helper.showToast(NSSubmitApplicationActivity.this,R.string.application_process_addcontact_toast);
				}
				// The list was just replaced, so the contact section is redrawn whether or not the
				// check passed.
				mHandler.obtainMessage(1).sendToTarget();
			}
		});
	}
	/**
	 * 获取三方授权状态 AlrorexApi.getCreditInfoAuthState
	 */
	private void getCreditInfo (){
		
		AlrorexApi.getCreditInfoAuthState(new JSONObjectProcessor(indicator, head_title, this) {
			
			@Override
			public void success(JSONObject json) throws Exception {
				try {
					// Each flag sets its label's enabled state, text and colour: orange with the
					// authorised text, or grey with the item name. An exception is swallowed, so
					// any label not yet set keeps its earlier look.
					boolean isAlipayAuthorized = AuthItemEnum.isAuth(AuthItemEnum.alipay.name(),json);
					boolean isCCardAuthorized = AuthItemEnum.isAuth(AuthItemEnum.creditcard.name(),json);
					boolean isSSecurityAuthorized = AuthItemEnum.isAuth(AuthItemEnum.personalSocialReport.name(),json);
					tv_credit_alipay.setEnabled(isAlipayAuthorized);
					tv_credit_card.setEnabled(isCCardAuthorized);
					tv_social_security.setEnabled(isSSecurityAuthorized);
					
					if(isAlipayAuthorized){
						tv_credit_alipay.setText(R.string.submit_application_alipay_authed);
						tv_credit_alipay.setTextColor(getResources().getColor(R.color.btn_orange));
					}else{
						tv_credit_alipay.setText(R.string.credit_info_alipay_auth_name);
						tv_credit_alipay.setTextColor(getResources().getColor(R.color.btn_text_grey));
					}
					
					if(isCCardAuthorized){
						tv_credit_card.setText(R.string.submit_application_credit_authed);
						tv_credit_card.setTextColor(getResources().getColor(R.color.btn_orange));
					}else{
						tv_credit_card.setText(R.string.credit_info_ccard_auth_name);
						tv_credit_card.setTextColor(getResources().getColor(R.color.btn_text_grey));
					}
					if(isSSecurityAuthorized){
						tv_social_security.setText(R.string.submit_application_social_security_authed);
						tv_social_security.setTextColor(getResources().getColor(R.color.btn_orange));
					}else{
						tv_social_security.setText(R.string.credit_info_ssecurity_auth_name);
						tv_social_security.setTextColor(getResources().getColor(R.color.btn_text_grey));
					}
				} catch (Exception e) {
				}
			}
			@Override
			public void error(int state, JSONObject json) throws Exception {
			}
		});
	}
	/**
	 * 获取四張圖 AlrorexApi.getThumbDocuments
	 */
	public void initPicture(){
		head_right.setVisibility(View.GONE);
		AlrorexApi.getThumbDocuments(new JSONArrayProcessor(indicator, head_title, this) {
			@Override
			public void success(JSONArray array) {
				head_right.setVisibility(View.VISIBLE);
				head_title.setText(R.string.application_process_apply_sure);
				try {
					// Each entry's doc_type picks one of four image views, and other types are
					// skipped. If two entries share a type, the later URL wins.
					for (int i = 0; i < array.length(); i++) {
						JSONObject json = array.getJSONObject(i);
						DocumentDefine define = DocumentDefine.getDocumentDefine(json.getString("doc_type"));
						switch (define) {
						case HAND_HELD_ID:
							liv_saa_userphoto.setImageUrl(json.getString("url"));
							break;
						case FRONT_ID:
							liv_saa_idcard_p.setImageUrl(json.getString("url"));
							break;
						case BACK_ID:
							liv_saa_idcard_r.setImageUrl(json.getString("url"));
							break;
						case NS_EMPLOYMENT_PROOF:
							liv_saa_work_approve.setImageUrl(json.getString("url"));
							break;
						default:
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A parsing failure stops the loop and hands over to localError.
					localError();
				}
			}
			@Override
			public void error(int state, JSONObject json) throws Exception {
				
			}
		});
	}
	/**
	 * 提交借款申请 AlrorexApi.createLoanApplication 
	 */
	public void submitLoanApplication(){
		final JSONObject requestJson = new JSONObject();
		 try {
			 // Promotion values take precedence over the globals for tenor and amount, and only a
			 // promotion adds a product code.
			 requestJson.put("origin", EnvManager.getInstance().getChannel());
			 if (promotion != null) {
				 requestJson.put("tenor", promotion.getTenor());
				 requestJson.put("amount", promotion.getAmount());
				 requestJson.put("product_code", promotion.getProduct());
			 }
			 else {
				 requestJson.put("tenor", AppApplication.tenor);
				 requestJson.put("amount", AppApplication.amount);
			 }
			 
			JSONObject device_info = new JSONObject();
			device_info.put("model", AppApplication.device_model);
			device_info.put("os_version", AppApplication.os_version);
			device_info.put("uuid", AppApplication.uuid);
			// A null GPS value is sent as an empty string. contact_count is always 0 and source_id
			// is always 1 in this request.
			if(AppApplication.gps == null){
				device_info.put("gps", "");
			}else{
				device_info.put("gps", AppApplication.gps);
			}
			device_info.put("contact_count", 0);
			device_info.put("ip", AppApplication.ip);
			device_info.put("mac", AppApplication.mac);
			device_info.put("fm", AppApplication.fm);
			device_info.put("source_id", 1);
			requestJson.put("device_info", device_info);
			// This is logged before alrorex_product_code is added, so that key is missing from the
			// log.
			Log.d("AppApplication", requestJson.toString());
			
			// The eligibility check uses the same amount and tenor that went into the request.
			String checkAmount = AppApplication.amount;
			String checkTenor = AppApplication.tenor;
			if (promotion != null) {
				checkAmount = promotion.getAmount();
				checkTenor = promotion.getTenor();
				requestJson.put("alrorex_product_code", promotion.getProduct());
			}
			AlrorexApi.checkApplicationTenor(checkAmount, checkTenor,new JSONObjectProcessor(this, head_right, btn_sbmt_commit) {
					@Override
					public void error(int state, JSONObject json) throws Exception {
						
					}
					@Override
					public void success(JSONObject json) throws Exception {
						try {
							// When the server marks the request ineligible, the first reason is
							// shown and the application is sent only if the user confirms. When it
							// is eligible, or when the reply cannot be read, it is sent at once.
							boolean isEligble = json.getJSONObject("data").getBoolean("eligible");
							if(!isEligble){
								JSONArray array = json.getJSONObject("data").getJSONArray("reasons");
								String message = array.getString(0);
								Helper.showConfimDialog(NSSubmitApplicationActivity.this, message, new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										applySubmitLoanApplication(requestJson);
									}
								});
							}else{
								applySubmitLoanApplication(requestJson);
							}
						} catch (Exception e) {
							applySubmitLoanApplication(requestJson);
						}
					}
				});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void applySubmitLoanApplication(JSONObject requestJson){
		AlrorexApi.createLoanApplication(requestJson,
				new JSONObjectProcessor(this, head_right, btn_sbmt_commit) {
					@Override
					public void error(int state, JSONObject json) throws Exception {
						// On failure this screen closes and the failure screen opens.
						NSSubmitApplicationActivity.this.finish();
						ApplyFailedActivity.launch(NSSubmitApplicationActivity.this);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
					@Override
					public void success(JSONObject json) {
						// On success the parsed application is handed to the success screen before
						// this one closes. A report event then records the application id.
						loanApplication = FastJsonTools.getObject(json.toString(), LoanApplication.class);
						Log.d("AppApplication", loanApplication.getBorrower_id() + ">>>");
						ApplySuccessActivity.launch(NSSubmitApplicationActivity.this,loanApplication);
						finish();
						overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
						
						JSONObject eventDetail = new JSONObject();
						try {
							// optString returns an empty string when the key is absent.
							String application_id = json.optString("application_id");
							if (application_id == null) {
								application_id = "";
							}
							eventDetail.put("loanId", application_id);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						WeDefendReporter.getInstance().doWeDefendReport("Apply_SubmitLoan",eventDetail);
					}
				});
	}
	/**
	 * presetPersonalInfo 個人信息預加
	 */
	public void presetPersonalInfo() {
		// The redraw is skipped until a profile with a name has arrived. The address line joins
		// the decoded province, city and district with the street.
		if (profile != null && profile.getName() != null) {
			saa_usename.setText(profile.getName());
			tv_saa_useridcard.setText(profile.getCnid());
			
			tv_saa_school.setText(profile.getSchool());
			tv_saa_degree.setText(AlrorexUtil.getDegreeNameViaCode(profile.getDegree_id(), this));
			ResidentAddress residentAddress = profile.getResident_address_attributes();
			if(residentAddress != null){
				tv_saa_address.setText(AlrorexUtil.getAddressViaCode(residentAddress.getProvince(),
						residentAddress.getCity(), residentAddress.getDistrict(),this) +"、"+residentAddress.getStreet());
			}
		} 
	} 
	/**
	 * presetUnitInfo 預加工作
	 */
	public void presetUnitInfo(){
		if(unitInfo != null ){
			tv_saa_unit_name.setText(unitInfo.getName());
			// A null position id is passed to the lookup as an empty string.
			tv_saa_unit_position.setText(AlrorexUtil.getPositionViaCode((unitInfo.getPosition_id() == null) ? "" : unitInfo.getPosition_id().toString(),this));
			tv_saa_unit_time.setText(AlrorexUtil.cutTailForTime(unitInfo.getEntry_time()));
			ResidentAddress residentAddress = unitInfo.getCompany_address();
			if(residentAddress != null){
				tv_saa_unit_addr.setText(AlrorexUtil.getAddressViaCode(
						residentAddress.getProvince(),
						residentAddress.getCity(), residentAddress.getDistrict(),
						this) + "、" + residentAddress.getStreet());
			}
		}
	}
	/**
	 * presetLiaisonsInfo 預加聯系人
	 */
	public void presetLiaisonsInfo() {
		Log.d("AppApplication", contacts.size() + "");
		// A new adapter is built on every redraw, so the list shows whatever the contacts field
		// holds at that moment.
		contactAdapter = new ApplyContactAdapter(this,false);
		contactAdapter.setdata(contacts);
		lv_san_peson.setAdapter(contactAdapter);
	} 
	/**
	 * 如果勾选了checkbox，则任按钮可点击
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		 // Clickable state, enabled state and background change together, so without the tick the
		 // button both looks and behaves disabled.
		 if (isChecked) {  
			 	btn_sbmt_commit.setClickable(true);
	            btn_sbmt_commit.setEnabled(true);
	            btn_sbmt_commit.setBackgroundResource(R.drawable.button_rounded_orange);
	        } else {  
	        	btn_sbmt_commit.setClickable(false);
	        	btn_sbmt_commit.setEnabled(false);
	        	btn_sbmt_commit.setBackgroundResource(R.drawable.button_rounded_grey);
	        } 
	} 
	/**
	 * 调用计算结果
	 * @param amount　借款金额
	 * @param tenors　借款期数
	 */
	public void calculationResults(final String amount, final String tenors){ 
		// Reads the installment entries stored under the given amount and compares each entry's
		// tenor with the requested one.
		AlrorexApi.getInstallments(new JSONObjectProcessor(this) {
			@Override
			public void error(int state, JSONObject json) throws Exception {
		
			}
			@Override
			public void success(JSONObject json) {
				try {
					JSONArray jsonArray = json.getJSONArray(amount);
					for(int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						String tenor = jsonObject.getString("tenor");
						if(tenor != null && tenor.equals(tenors)){
							
						}
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}	
			}
		});
	}
	/**
	 * 更新借款申请
	 * @param id
	 */
	public void updateLoanApplication(String id){
		// An update sends only device details; the amount and tenor are not part of this request.
		JSONObject result = new JSONObject();
		JSONObject device_info = new JSONObject();
		try {
			device_info.put("model", AppApplication.device_model);
			device_info.put("os_version", AppApplication.os_version);
			device_info.put("uuid", AppApplication.uuid);
			if(AppApplication.gps == null){
				device_info.put("gps", "");
			}else{
				device_info.put("gps", AppApplication.gps);
			}
			device_info.put("contact_count", 0);
			device_info.put("ip", AppApplication.ip);
			device_info.put("mac", AppApplication.mac);
			device_info.put("fm", AppApplication.fm);
			device_info.put("source_id", 1);
			result.put("device_info", device_info);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Either result opens the failure or success screen and then closes this one.
		AlrorexApi.updateLoanApplication(id,result,new JSONObjectProcessor(this, head_right, btn_sbmt_commit) {
			@Override
			public void error(int state, JSONObject json) throws Exception {
				ApplyFailedActivity.launch(NSSubmitApplicationActivity.this);
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			@Override
			public void success(JSONObject json) {
				ApplySuccessActivity.launch(NSSubmitApplicationActivity.this);
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		// The report event is sent as soon as the request is issued, without waiting for its
		// result.
		JSONObject eventDetail = new JSONObject();
		try {
			eventDetail.put("updateId", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		WeDefendReporter.getInstance().doWeDefendReport("Apply_UpdateLoan", eventDetail);
	}
	
	
	/**
	 * 数据返回后刷新个人、单位和联系人信息
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Message 1 runs all three redraws, so each finished fetch refreshes every section.
			// The personal and unit sections skip themselves while their data is still missing.
			switch (msg.what) {
			case 1:
				presetPersonalInfo();
				presetUnitInfo();
				presetLiaisonsInfo();
				break;
			}
			return true;
		}
	});
	
	
	/**
	 * Slides the header up with the scroll and shows or hides the borrow-amount bar once the
	 * header reaches its minimum size.
	 */
	private ObservableScrollView.ScrollViewListener scrollViewListener =new ObservableScrollView.ScrollViewListener  () {
		@SuppressLint("NewApi") 
			@Override
		    public void onScrollChanged (ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
				
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					// The header moves up by the scroll offset but never past
					// mMinHeaderTranslation. With -200, y = 50 gives -50 and y = 250 gives -200.
					mHeader.setTranslationY (Math.max(-y, mMinHeaderTranslation)); 
		        }
				
		        // Java's remainder takes the sign of y, so with -200 and y = 250 the remainder is
		        // 50, and scale is 1 - 50 × 0.005 = 0.75.
		        scale = 1 - (float)Math.abs(y % mMinHeaderTranslation) * 0.005f;  
		        Log.i("AppApplication","Y="+y+" mMinHeaderTranslation="+mMinHeaderTranslation + "scale: "+scale);
		        
		        // With -200 the bar appears once y reaches 200 and hides again when y drops below
		        // 200. isShowLayout stops the visibility being set again on every scroll event.
		        if (-y <=  mMinHeaderTranslation) {
		        	 if (!isShowLayout) {
		        		 tv_saa_borrowmoney.setVisibility(View.VISIBLE);
		        		 isShowLayout =true;
		             }
		            
		        } else {
		        	 if (-y >  mMinHeaderTranslation && isShowLayout) {
		        		 tv_saa_borrowmoney.setVisibility(View.GONE);
		        		 isShowLayout =false;
		        		
		             }
		        }
		        
		    }
		};
}
