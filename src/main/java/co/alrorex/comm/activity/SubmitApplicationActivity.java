/*
 * Shows a loan application confirmation screen. On each start it fetches the user's profile,
 * education records, contacts and document thumbnails, and each of the first three replies posts
 * MSG_PRESET to mHandler, which refills the personal, education and contact sections from whatever
 * has arrived so far. The amount and tenor come from AppApplication's static fields, unless the
 * launch bundle carries a promotion, which checkPromotion may refresh and then copy back into
 * those fields. Submitting needs the agreement checkbox and a contact check, then either updates
 * the application named by updateId or runs an eligibility check and creates a new one. Scrolling
 * slides the header and toggles a compact amount label.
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
import co.alrorex.comm.api.bean.ContactInfo;
import co.alrorex.comm.api.bean.Degrees;
import co.alrorex.comm.api.bean.EducationInfo;
import co.alrorex.comm.api.bean.LoanApplication;
import co.alrorex.comm.api.bean.PromotionProduct;
import co.alrorex.comm.api.bean.UserProfile;
import co.alrorex.comm.db.impl.DatabaseImpl;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认申请
 */
public class SubmitApplicationActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * Rebuilt on every MSG_PRESET from the current contacts list.
	 */
	private ApplyContactAdapter contactAdapter;
	private TextView tv_sbt_contract, tv_saa_amount, tv_saa_toner,
			saa_usename, tv_saa_useridcard, tv_saa_occupation,
			tv_apinfo_address, tv_apinfo_home_address, tv_saa_useschool,
			tv_saa_use_Record, tv_saa_school_time, tv_saa_dormitory,
			tv_san_uncommit, tv_personal_err, tv_education_err,
			tv_Liaisons_err, head_title, tv_saa_borrowmoney;
	/**
	 * Taken from the launch bundle. When set, submission updates that application instead of
	 * creating one. getAllLiaisonsCount treats an empty string as an update, while getAllLiaisons2
	 * treats it as a new submission.
	 */
	private String updateId = null;
	private float scale = 1;
	private LoadImageView liv_saa_userphoto, liv_saa_idcard_p, liv_saa_idcard_r,
			liv_saa_studentpic_p, liv_saa_studentpic_r;
	private NoScrollListView lv_san_peson;
	private Button btn_sbmt_commit;
	private CheckBox cb_sbt_check;
	private RelativeLayout btn_back, head_right;
	private TextView head_right_text;
	private View indicator;
	private UserProfile userinfo;
	private EducationInfo educationInfo;
	private List<ContactInfo> contacts;
	private LoanApplication loanApplication;
	private DatabaseImpl db;
	/**
	 * Size of the most recent contact list fetched by the count-only checks.
	 */
	private int lialsonCount;
	/**
	 * Read from the launch bundle under EXTRA_PROMOTION_PRODUCT. When non-null, its amount, tenor
	 * and product replace the global values in the create request and the eligibility check.
	 */
	private WebParameters promotion;
	private ObservableScrollView scrollView;
	/**
	 * Tracks whether tv_saa_borrowmoney is shown, so its visibility changes only when the scroll
	 * crosses the threshold, not on every scroll event.
	 */
	private boolean isShowLayout = false;
	/**
	 * mMinHeaderTranslation is min_header_size minus header_height, so it is zero or negative. For
	 * example, 200px and 60px give -140, the farthest the header may move up.
	 */
	private int mHeaderHeight, mMinHeaderTranslation;
	private View mHeader;

	/**
	 * With a null id no bundle is attached, so onCreate leaves both updateId and promotion null.
	 * This method never passes a promotion.
	 */
	public static void launch(Context context, String updateId) {
		Intent intent = new Intent(context, SubmitApplicationActivity.class);
		if (updateId != null) {
			Bundle bundle = new Bundle();
			bundle.putString("updateId", updateId);
			intent.putExtra(PARAMS, bundle);
		}
		context.startActivity(intent);
	}

	/**
	 * Starts the screen with no extras, so a submission always creates a new application.
	 */
	public static void launch(Context context) {
		Intent intent = new Intent(context, SubmitApplicationActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Number of fetched contacts whose relationship is spouse, parents or sibling. Both counters
	 * are reset and recomputed in getAllLiaisons2.
	 */
	private int countqin = 0;
	private int count = 0;

	/**
	 * The view lookups and all four fetches run here rather than in onCreate, so they repeat each
	 * time the screen returns to the foreground, for example after an edit screen opened from
	 * onClick. checkPromotion comes after initview, so its text replaces the global-based amount
	 * and tenor set there.
	 */
	@Override
	protected void onStart() {
		db = new DatabaseImpl(this);
		contacts = new ArrayList<ContactInfo>();
		initview();
		getUserProfile();
		getEducation();
		getAllLiaisons();
		initPicture();
		super.onStart();
		checkPromotion();
	}

	/**
	 * Does nothing when no promotion came with the launch.
	 */
	private void checkPromotion() {
		if (promotion != null) {
			// A promotion whose confidence is missing or "false" is refreshed from the server. On
			// success it is marked "true", so later passes through onStart reuse the stored values
			// instead of asking again. On error the UI is still filled from the promotion, which
			// takes an amount or tenor that it does not yet hold from the global values.
			if (promotion.getConfidence() == null
					|| "false".equals(promotion.getConfidence())) {
				AlrorexApi.getRromotionProduct(promotion.getProduct(),
						new JSONObjectProcessor(this) {

							@Override
							public void success(JSONObject json)
									throws Exception {

								PromotionProduct product = FastJsonTools
										.getObject(json.toString(),
												PromotionProduct.class);

								// The available credit becomes the promotion amount as text. The
								// product name then replaces the tenor label in
								// updatePromotionToUI.
								promotion.setAmount(product
										.getAvailable_credit().toString());
								promotion.setTenor(product.getDefault_tenor());
								promotion.setProductTitle(product.getName());
								promotion.setConfidence("true");
								updatePromotionToUI();
							}

							@Override
							public void error(int state, JSONObject json)
									throws Exception {
								if (promotion.getAmount() == null) {
									promotion.setAmount(AppApplication.amount);
								}
								if (promotion.getTenor() == null) {
									promotion.setTenor(AppApplication.tenor);
								}
								updatePromotionToUI();
							}

						});
			} else {
				updatePromotionToUI();
			}
		}
	}

	/**
	 * Besides the labels, this copies the promotion's tenor and amount into the AppApplication
	 * fields, which the contract link in onClick and later screens read.
	 */
	private void updatePromotionToUI() {
		tv_saa_amount.setText("￥" + promotion.getAmount());
		tv_saa_toner.setText(promotion.getProductTitle());
		tv_saa_borrowmoney.setText("借款金额:￥" + promotion.getAmount());
		AppApplication.tenor = promotion.getTenor();
		AppApplication.amount = promotion.getAmount();
	}

	/**
	 * Only the launch parameters are read here. Views are bound later in initview during onStart,
	 * so nothing may touch them before then.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submit_application);

		Intent intent = getIntent();

		if (intent != null) {
			Bundle bundle = intent.getBundleExtra(PARAMS);
			if (bundle != null
					&& bundle.containsKey("EXTRA_PROMOTION_PRODUCT")) {
				promotion = (WebParameters) bundle
						.getSerializable("EXTRA_PROMOTION_PRODUCT");
			}
			if (bundle != null && bundle.containsKey("updateId")) {
				updateId = bundle.getString("updateId");
			}
		}
		Helper.getDeviceInfo(this);

	}

	/**
	 * Leaving the screen clears the agreement tick and disables the commit button, so the user
	 * must agree again on return. Unchecking a ticked box also fires onCheckedChanged, which greys
	 * the button.
	 */
	@Override
	protected void onStop() {
		cb_sbt_check.setChecked(false);
		btn_sbmt_commit.setEnabled(false);
		super.onStop();
	}

	/**
	 * Looks up every view again on each onStart, resets the labels from the globals and wires the
	 * click, checkbox and scroll listeners.
	 */
	private void initview() {
		tv_saa_amount = (TextView) findViewById(R.id.tv_saa_amount);
		tv_saa_toner = (TextView) findViewById(R.id.tv_saa_toner);
		tv_saa_amount.setText("￥" + AppApplication.amount);
		// The tenor label is built from two DateUtil conversions of the global tenor.
		// checkPromotion may later overwrite it with the product title.
		tv_saa_toner.setText(DateUtil.getTenorT(AppApplication.tenor) + "("
				+ DateUtil.getTenorQ(AppApplication.tenor) + ")");
		this.btn_back = (RelativeLayout) findViewById(R.id.head_back);
		this.head_title = (TextView) findViewById(R.id.head_title);
		this.head_right = (RelativeLayout) findViewById(R.id.head_right);
		this.head_right_text = (TextView) findViewById(R.id.head_right_text);
		btn_back.setOnClickListener(this);
		// The header confirm action stays hidden until a fetch succeeds and shows it again.
		head_right.setVisibility(View.INVISIBLE);
		this.indicator = findViewById(R.id.indicator);
		this.head_title.setText(R.string.application_process_apply_sure);
		head_right_text.setText(R.string.application_process_ok);
		head_right.setOnClickListener(this);
		btn_sbmt_commit = (Button) findViewById(R.id.btn_sbmt_commit);
		btn_sbmt_commit.setOnClickListener(this);
		// The commit button stays disabled until the agreement checkbox is ticked.
		btn_sbmt_commit.setEnabled(false);

		saa_usename = (TextView) findViewById(R.id.tv_saa_usename);
		tv_saa_useridcard = (TextView) findViewById(R.id.tv_saa_useridcard);
		tv_saa_occupation = (TextView) findViewById(R.id.tv_saa_occupation);
		tv_apinfo_address = (TextView) findViewById(R.id.tv_apinfo_address);
		tv_apinfo_home_address = (TextView) findViewById(R.id.tv_apinfo_home_address);

		liv_saa_userphoto = (LoadImageView) findViewById(R.id.liv_saa_userphoto);
		liv_saa_idcard_p = (LoadImageView) findViewById(R.id.liv_saa_idcard_p);
		liv_saa_idcard_r = (LoadImageView) findViewById(R.id.liv_saa_idcard_r);
		liv_saa_userphoto.setOnClickListener(this);
		liv_saa_idcard_p.setOnClickListener(this);
		liv_saa_idcard_r.setOnClickListener(this);

		tv_saa_useschool = (TextView) findViewById(R.id.tv_saa_useschool);
		tv_saa_use_Record = (TextView) findViewById(R.id.tv_saa_use_Record);
		tv_saa_school_time = (TextView) findViewById(R.id.tv_saa_school_time);
		tv_saa_dormitory = (TextView) findViewById(R.id.tv_saa_dormitory);
		liv_saa_studentpic_p = (LoadImageView) findViewById(R.id.liv_saa_studentpic_p);
		liv_saa_studentpic_r = (LoadImageView) findViewById(R.id.liv_saa_studentpic_r);
		liv_saa_studentpic_p.setOnClickListener(this);
		liv_saa_studentpic_r.setOnClickListener(this);

		lv_san_peson = (NoScrollListView) findViewById(R.id.lv_san_peson);
		tv_personal_err = (TextView) findViewById(R.id.tv_personal_err);
		tv_education_err = (TextView) findViewById(R.id.tv_education_err);
		tv_Liaisons_err = (TextView) findViewById(R.id.tv_Liaisons_err);
		tv_personal_err.setOnClickListener(this);
		tv_education_err.setOnClickListener(this);
		tv_Liaisons_err.setOnClickListener(this);

		tv_san_uncommit = (TextView) findViewById(R.id.tv_san_uncommit);
		tv_san_uncommit.setOnClickListener(this);

		cb_sbt_check = (CheckBox) findViewById(R.id.cb_sbt_check);
		cb_sbt_check.setOnCheckedChangeListener(this);

		tv_sbt_contract = (TextView) findViewById(R.id.tv_sbt_contract);
		tv_sbt_contract.setOnClickListener(this);

		this.mHeaderHeight = getResources().getDimensionPixelSize(
				R.dimen.header_height);
		// Worked example: a header_height of 200px and a min_header_size of 60px give -200 + 60 =
		// -140.
		this.mMinHeaderTranslation = -mHeaderHeight
				+ getResources().getDimensionPixelSize(R.dimen.min_header_size);

		tv_saa_borrowmoney = (TextView) findViewById(R.id.tv_saa_borrowmoney);

		mHeader = findViewById(R.id.header);
		scrollView = (ObservableScrollView) findViewById(R.id.scrollView1);
		scrollView.setScrollViewListener(scrollViewListener);

		// Hidden label that the scroll listener shows once the header is fully collapsed.
		tv_saa_borrowmoney.setText("借款金额:￥" + AppApplication.amount);
	}

	/**
	 * Routes taps: the error labels and photos open the matching edit screens, the contract link
	 * opens the agreement, and the two submit controls start different contact checks before
	 * submitting.
	 */
	@Override
	public void onClick(View v) {
		Bundle bundle;
		int tenorlen;
		String timeString;
		switch (v.getId()) {
		case R.id.tv_personal_err:
			ApplyPersonalInfoActivity.launch(SubmitApplicationActivity.this,
					updateId);
			this.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.liv_saa_userphoto:
			PersonalAddPhotoActivity
					.launch(SubmitApplicationActivity.this);
			this.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.liv_saa_idcard_p:
			PersonalAddPhotoActivity
					.launch(SubmitApplicationActivity.this);
			this.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.liv_saa_idcard_r:
			PersonalAddPhotoActivity
					.launch(SubmitApplicationActivity.this);
			this.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.tv_Liaisons_err:
			ApplyContactActivity.launch(SubmitApplicationActivity.this);
			this.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.tv_sbt_contract:
			// The agreement type comes from the last character of the tenor. "6M" gives "M" and
			// type 1, "14D" gives "D" and type 2, and any other suffix opens nothing. The tenor
			// must be a non-empty string.
			tenorlen = AppApplication.tenor.length();
			timeString = AppApplication.tenor.substring(tenorlen - 1);
			if (timeString.equals("M")) {
				LoanAgreementActivity.launch(SubmitApplicationActivity.this, 1);
			} else if (timeString.equals("D")) {
				LoanAgreementActivity.launch(SubmitApplicationActivity.this, 2);
			}
			break;
		case R.id.btn_sbmt_commit:
			// The bottom button runs the stricter check: at least two contacts, one of them
			// family.
			getAllLiaisons2();
			break;
		case R.id.tv_san_uncommit:
			HomeActivity.launch(this, false);
			this.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		case R.id.tv_education_err:
			// The education editor gets an empty bundle, with no updateId passed.
			bundle = new Bundle();
			ApplyEducationInfoActivity.launch(SubmitApplicationActivity.this,
					bundle);
			break;
		case R.id.liv_saa_studentpic_p:
			PersonalAddPhotoActivity
					.launch(SubmitApplicationActivity.this);
			this.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.liv_saa_studentpic_r:
			PersonalAddPhotoActivity
					.launch(SubmitApplicationActivity.this);
			this.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.head_back:
			this.finish();
			break;
		case R.id.head_right:
			// The header action checks only that there are at least two contacts. Without the
			// agreement tick it shows a prompt and scrolls to the bottom, where the checkbox sits.
			if (cb_sbt_check.isChecked()) {
				getAllLiaisonsCount();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this)
						.setMessage("请同意借款协议！");

				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialoginterface,
									int i) {
							}
						}).show();
				scrollView.fullScroll(View.FOCUS_DOWN);
			}
			break;
		}
	}

	/**
	 * get user information
	 */
	public void getUserProfile() {
		// The header action is hidden while the request runs, and success shows it again.
		head_right.setVisibility(View.GONE);
		AlrorexApi.getProfile(new JSONObjectProcessor(indicator, head_title, this) {
			@Override
			public void success(JSONObject json) {
				head_right.setVisibility(View.VISIBLE);
				head_title
						.setText(R.string.application_process_apply_sure);
				userinfo = FastJsonTools.getObject(json.toString(),
						UserProfile.class);
				// Filling the fields goes through mHandler, as in the other fetches, so all three
				// sections refresh together from the current data.
				mHandler.obtainMessage(MSG_PRESET).sendToTarget();
			}

		});
	}

	/**
	 * Keeps only the first record that parses. If one element throws JSONException, the loop moves
	 * to the next. An empty array posts no refresh, and errors are ignored.
	 */
	public void getEducation() {
		head_right.setVisibility(View.GONE);
		AlrorexApi.getEducations(new JSONArrayProcessor(indicator, head_title, this) {

			@Override
			public void error(int state, JSONObject json) throws Exception {

			}

			@Override
			public void success(JSONArray jsonarray) {
				head_right.setVisibility(View.VISIBLE);
				head_title
						.setText(R.string.application_process_apply_sure);
				Log.d("AppApplication", jsonarray.toString());
				JSONObject educationJson;
				if (jsonarray.length() != 0) {
					for (int i = 0; i < jsonarray.length(); i++) {
						try {
							educationJson = jsonarray.getJSONObject(i);
							educationInfo = FastJsonTools.getObject(
									educationJson.toString(),
									EducationInfo.class);
							// Stops after the first parsed record, so any later education entries
							// are never shown.
							break;
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					mHandler.obtainMessage(MSG_PRESET).sendToTarget();
				} else {
					Log.d("AppApplication", "no data");
				}
			}

		});
	}

	public void getAllLiaisons() {
		head_right.setVisibility(View.GONE);
		AlrorexApi.getLiaisons(new JSONArrayProcessor(indicator, head_title, this) {
			@Override
			public void success(JSONArray jsonarray) {
				head_right.setVisibility(View.VISIBLE);
				head_title
						.setText(R.string.application_process_apply_sure);
				// Replaces the contacts list wholesale with the server copy before the refresh.
				contacts = FastJsonTools.getObjectList(jsonarray.toString(),
						ContactInfo.class);
				mHandler.obtainMessage(MSG_PRESET).sendToTarget();
			}

		});
	}

	// 检查联系人数量后提交
	public void getAllLiaisonsCount() {
		head_right.setVisibility(View.GONE);
		AlrorexApi.getLiaisons(new JSONArrayProcessor(indicator, head_title, this) {

			@Override
			public void error(int state, JSONObject json) throws Exception {
			}

			@Override
			public void success(JSONArray jsonarray) {
				head_right.setVisibility(View.VISIBLE);
				head_title
						.setText(R.string.application_process_apply_sure);
				lialsonCount = jsonarray.length();
				if (lialsonCount >= 2) {

					if (updateId != null) {
						updateLoanApplication(updateId);
					} else {
						submitLoanApplication();
					}
				} else {
					Helper.showToast(SubmitApplicationActivity.this, "至少添加两个联系人");
				}

			}
		});
	}

	// 更新数据前的判断
	public void getAllLiaisonsCountupdate() {
		head_right.setVisibility(View.GONE);
		AlrorexApi.getLiaisons(new JSONArrayProcessor(indicator, head_title, this) {

			@Override
			public void error(int state, JSONObject json) throws Exception {
			}

			@Override
			public void success(JSONArray jsonarray) {
				head_right.setVisibility(View.VISIBLE);
				head_title
						.setText(R.string.application_process_apply_sure);
				lialsonCount = jsonarray.length();
				if (lialsonCount >= 2) {
					if (updateId != null) {
						updateLoanApplication(updateId);
					} else {
						submitLoanApplication();
					}
				} else {
					Helper.showToast(SubmitApplicationActivity.this, "至少添加两个联系人");
				}

			}
		});
	}

	/**
	 * Re-fetches contacts, so edits made on other screens are counted, then applies the full rule
	 * before submitting.
	 */
	public void getAllLiaisons2() {
		AlrorexApi.getLiaisons(new JSONArrayProcessor(this) {

			@Override
			public void success(JSONArray jsonarray) {
				contacts.clear();
				countqin = 0;
				contacts = FastJsonTools.getObjectList(jsonarray.toString(),
						ContactInfo.class);
				count = contacts.size();
				for (int j = 0; j < contacts.size(); j++) {
					if (contacts.get(j).getRelationship().equals("spouse")
							|| contacts.get(j).getRelationship()
							.equals("parents")
							|| contacts.get(j).getRelationship()
							.equals("sibling")) {
						countqin++;
					}
				}

				// Worked example: contacts [friend, parents] give count 2 and countqin 1, so the
				// application proceeds. [friend, colleague] give countqin 0, so the toast is shown
				// instead.
				if (count >= 2 && countqin > 0) {
					// An empty updateId is treated like a missing one here, so a new application
					// is created.
					if (updateId != null && !updateId.isEmpty()) {
						updateLoanApplication(updateId);
					} else {
						submitLoanApplication();
					}
				} else {
					Helper.showToast(SubmitApplicationActivity.this,
							R.string.application_process_addcontact_toast);
				}
				// Refreshes the contact section with the new list whether or not the submission
				// went ahead.
				mHandler.obtainMessage(MSG_PRESET).sendToTarget();
			}
		});
	}

	/**
	 * Maps each document's doc_type through DocumentDefine to one of five image views. Profile
	 * types fill the hand-held photo and the two ID card sides, and education types fill the two
	 * student book images. Types matching none of these are skipped.
	 */
	public void initPicture() {
		head_right.setVisibility(View.GONE);
		AlrorexApi.getThumbDocuments(new JSONArrayProcessor(indicator, head_title, this) {

			@Override
			public void success(JSONArray array) {
				head_right.setVisibility(View.VISIBLE);
				head_title
						.setText(R.string.application_process_apply_sure);
				try {
					for (int i = 0; i < array.length(); i++) {
						JSONObject json = array.getJSONObject(i);
						DocumentDefine define = DocumentDefine
								.getDocumentDefine(json.getString("doc_type"));
						if (define.isProfile()) {
							if (DocumentDefine.HAND_HELD_ID.fileType
									.equals(define.fileType)) {
								liv_saa_userphoto.setImageUrl(json
										.getString("url"));
							} else if (DocumentDefine.FRONT_ID.fileType
									.equals(define.fileType)) {
								liv_saa_idcard_p.setImageUrl(json
										.getString("url"));
							} else if (DocumentDefine.BACK_ID.fileType
									.equals(define.fileType)) {
								liv_saa_idcard_r.setImageUrl(json
										.getString("url"));
							}

						} else if (define.isEducation()) {
							if (DocumentDefine.STUDENT_BOOK_COVER.fileType
									.equals(define.fileType)) {
								liv_saa_studentpic_p.setImageUrl(json
										.getString("url"));
							} else if (DocumentDefine.STUDENT_BOOK_PROFILE.fileType
									.equals(define.fileType)) {
								liv_saa_studentpic_r.setImageUrl(json
										.getString("url"));
							}
						}
					}
				} catch (Exception e) {
					// Any failure, whether a missing key or a bad element, ends the loop, so later
					// documents in the array are not shown.
					e.printStackTrace();
					localError();
				}
			}

			@Override
			public void error(int state, JSONObject json) throws Exception {

			}

		});
	}

	/**
	 * Both submit controls are disabled before the request, so repeated taps cannot start a second
	 * application. They are turned back on only through the showMessageDialog overrides.
	 */
	public void submitLoanApplication() {
		head_right.setEnabled(false);
		btn_sbmt_commit.setEnabled(false);
		commitLoanApplication();
	}

	/**
	 * Builds the create request, then asks the server whether the amount and tenor are eligible,
	 * and submits from that reply.
	 */
	public void commitLoanApplication() {
		// initialize JSONObject Params
		final JSONObject requestJson = new JSONObject();
		try {
			requestJson.put("origin", EnvManager.getInstance().getChannel());
			requestJson.put("authorizations", "1,2");
			if (promotion != null) {
				requestJson.put("tenor", promotion.getTenor());
				requestJson.put("amount", promotion.getAmount());
				requestJson.put("product_code", promotion.getProduct());
			} else {
				requestJson.put("tenor", AppApplication.tenor);
				requestJson.put("amount", AppApplication.amount);
			}

			JSONObject device_info = new JSONObject();
			device_info.put("model", AppApplication.device_model);
			device_info.put("os_version", AppApplication.os_version);
			device_info.put("uuid", AppApplication.uuid);

			// A missing GPS value is sent as an empty string rather than omitted.
			if (AppApplication.gps == null) {
				device_info.put("gps", "");
			} else {
				device_info.put("gps", AppApplication.gps);
			}
			device_info.put("contact_count",
					Helper.getPhoneContacts(SubmitApplicationActivity.this));
			device_info.put("ip", AppApplication.ip);
			device_info.put("mac", AppApplication.mac);
			device_info.put("fm", AppApplication.fm);
			device_info.put("source_id", 1);
			requestJson.put("device_info", device_info);
			Log.d("AppApplication", requestJson.toString());

			String checkAmount = AppApplication.amount;
			String checkTenor = AppApplication.tenor;

			// A promotion overrides the global amount and tenor for the eligibility check.
			// alrorex_product_code is added after the request was logged, so the log line lacks it,
			// but requestJson is the same object that is later sent.
			if (promotion != null) {
				checkAmount = promotion.getAmount();
				checkTenor = promotion.getTenor();
				requestJson.put("alrorex_product_code", promotion.getProduct());
			}
			// The create request is sent from this callback. It goes out immediately when
			// eligible, after the user confirms the first listed reason when not eligible, and
			// also when the reply cannot be parsed. If the check returns an error, nothing is
			// sent.
			AlrorexApi.checkApplicationTenor(checkAmount, checkTenor,
					new JSONObjectProcessor(this) {
						@Override
						public void showMessageDialog(String message) {
							super.showMessageDialog(message);
							head_right.setEnabled(true);
							btn_sbmt_commit.setEnabled(true);
						}

						@Override
						public void success(JSONObject json) throws Exception {
							try {
								if (!json.getJSONObject("data").getBoolean(
										"eligible")) {
									String message = json.getJSONObject("data")
											.getJSONArray("reasons")
											.getString(0);
									Helper.showConfimDialog(
											SubmitApplicationActivity.this,
											message,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface arg0,
														int arg1) {
													applySubmitLoanApplication(requestJson);
												}
											});
								} else {
									applySubmitLoanApplication(requestJson);
								}
							} catch (Exception e) {
								applySubmitLoanApplication(requestJson);
							}
						}

						@Override
						public void error(int state, JSONObject json)
								throws Exception {

						}
					});
		} catch (Exception e) {
			// If building the request throws, no check or submission is made.
			e.printStackTrace();
		}
	}

	/**
	 * Sends the prepared request. Failure closes this screen and opens the failure page, and
	 * success opens the success page with the parsed application.
	 */
	private void applySubmitLoanApplication(final JSONObject requestJson) {
		AlrorexApi.createLoanApplication(requestJson, new JSONObjectProcessor(
				this) {

			@Override
			public void showMessageDialog(String message) {
				// A server message re-enables both submit controls so the user can try again.
				super.showMessageDialog(message);
				head_right.setEnabled(true);
				btn_sbmt_commit.setEnabled(true);
			}

			@Override
			public void error(int state, JSONObject json) throws Exception {
				// go to fail page
				SubmitApplicationActivity.this.finish();
				ApplyFailedActivity.launch(SubmitApplicationActivity.this);
				SubmitApplicationActivity.this.overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			}

			@Override
			public void success(JSONObject json) {
				loanApplication = FastJsonTools.getObject(json.toString(),
						LoanApplication.class);
				Log.d("AppApplication", loanApplication.getBorrower_id()
						+ ">>>");
				ApplySuccessActivity.launch(SubmitApplicationActivity.this,
						loanApplication);
				// finish this Activity
				SubmitApplicationActivity.this.finish();
				SubmitApplicationActivity.this.overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
				// The submit event is reported after navigation, with the application_id from the
				// reply, or an empty string when it is absent.
				JSONObject eventDetail = new JSONObject();
				try {
					String application_id = json.optString("application_id");
					if (application_id == null) {
						application_id = "";
					}
					eventDetail.put("loanId", application_id);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				WeDefendReporter.getInstance().doWeDefendReport(
						"Apply_SubmitLoan", eventDetail);
			}

		});
	}

	// 設置個人信息
	public void presetPersonalInfo() {
		if (userinfo != null) {
			saa_usename.setText(userinfo.getName());
			tv_saa_useridcard.setText(userinfo.getCnid());
			// The occupation is always shown as the fixed text "学生", not read from the profile.
			tv_saa_occupation.setText("学生");
			tv_apinfo_address.setText(userinfo.getResident_address()
					.getFullAddress(db));
			tv_apinfo_home_address.setText(userinfo.getFamily_address()
					.getFullAddress(db));
		}
	}

	// 設置学部
	public void presetEducationInfo() {
		if (educationInfo != null) {
			tv_saa_useschool.setText(educationInfo.getSchool());

			Degrees degrees = db
					.getDegrees("" + educationInfo.getDegree_id());
			if (degrees != null) {
				tv_saa_use_Record.setText(degrees.getName());
			}

			tv_saa_school_time.setText(AlrorexUtil.getDateInSchool(
					educationInfo.getEnrolled_at(),
					educationInfo.getGraduated_at()));

			// 学校信息的地址
			tv_saa_dormitory.setText(educationInfo.getAddress().getFullAddress(
					db));
		}
	}

	// 配置联系人
	public void presetLiaisonsInfo() {
		Log.d("AppApplication", contacts.size() + "");

		contactAdapter = new ApplyContactAdapter(this, false);
		contactAdapter.setdata(contacts);

		lv_san_peson.setAdapter(contactAdapter);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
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

	public void calculationResults(final String amount, final String tenors) {
		AlrorexApi.getInstallments(new JSONObjectProcessor(this) {
			@Override
			public void success(JSONObject json) {
				try {

					// Reads the array stored under the key equal to the amount text. A missing key
					// throws JSONException, which is only printed.
					JSONArray jsonArray = json.getJSONArray(amount);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = jsonArray.getJSONObject(i);
						String tenor = object.getString("tenor");
						if (tenor != null && tenor.equals(tenors)) {
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void error(int state, JSONObject json) throws Exception {

			}

		});
	}

	/**
	 * Sends only fresh device information for the existing application. Amount and tenor are not
	 * included. Either reply closes this screen and opens the failure or success page.
	 */
	public void updateLoanApplication(String id) {

		JSONObject result = new JSONObject();
		JSONObject device_info = new JSONObject();
		try {
			device_info.put("model", AppApplication.device_model);
			device_info.put("os_version", AppApplication.os_version);
			device_info.put("uuid", AppApplication.uuid);
			if (AppApplication.gps == null) {
				device_info.put("gps", "");
			} else {
				device_info.put("gps", AppApplication.gps);
			}
			device_info.put("contact_count",
					Helper.getPhoneContacts(SubmitApplicationActivity.this));
			device_info.put("ip", AppApplication.ip);
			device_info.put("mac", AppApplication.mac);
			device_info.put("fm", AppApplication.fm);
			device_info.put("source_id", 1);
			result.put("device_info", device_info);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		AlrorexApi.updateLoanApplication(id, result, new JSONObjectProcessor(
				this, head_right, btn_sbmt_commit) {

			@Override
			public void error(int state, JSONObject json) throws Exception {
				ApplyFailedActivity.launch(SubmitApplicationActivity.this);
				SubmitApplicationActivity.this.finish();
				SubmitApplicationActivity.this.overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			}

			@Override
			public void success(JSONObject json) {
				ApplySuccessActivity.launch(SubmitApplicationActivity.this);
				SubmitApplicationActivity.this.finish();
				SubmitApplicationActivity.this.overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			}

		});
		JSONObject eventDetail = new JSONObject();
		try {
			eventDetail.put("updateId", id);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// The update event is reported right after the update call is made, not from its
		// callbacks, so it is sent whether the update succeeds or fails.
		WeDefendReporter.getInstance().doWeDefendReport("Apply_UpdateLoan",
				eventDetail);

	}

	/**
	 * 
	 * header动画处理
	 */

	private ObservableScrollView.ScrollViewListener scrollViewListener = new ObservableScrollView.ScrollViewListener() {

		// Moves the header up with the scroll until it reaches mMinHeaderTranslation. It also
		// shows the compact amount label while the header is fully collapsed.
		@SuppressLint("NewApi")
		@Override
		public void onScrollChanged(ObservableScrollView scrollView, int x,
				int y, int oldx, int oldy) {

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// Worked example with a minimum of -140: at y=50 the header moves to -50, and at
				// y=300 it stays at -140. setTranslationY needs API 11, hence the version check.
				mHeader.setTranslationY(Math.max(-y, mMinHeaderTranslation));
			}
			// The remainder keeps the sign of y. For example, y=150 with -140 gives 10 and a scale
			// of 0.95. header_height and min_header_size must differ, or the remainder divides by
			// zero.
			scale = 1.0f - Math.abs(y % mMinHeaderTranslation) * 0.005f;

			Log.i("AppApplication", "Y=" + y + " mMinHeaderTranslation="
					+ mMinHeaderTranslation + "scale: " + scale);

			// The condition -y <= min means y is at least 140 in the example, so the label appears
			// exactly when the header reaches its limit.
			if (-y <= mMinHeaderTranslation) {
				if (!isShowLayout) {
					tv_saa_borrowmoney.setVisibility(View.VISIBLE);
					isShowLayout = true;
				}
			} else if (-y > mMinHeaderTranslation) {
				if (isShowLayout) {
					tv_saa_borrowmoney.setVisibility(View.GONE);
					isShowLayout = false;
				}
			}
		}
	};
	/**
	 * The only message type. It asks mHandler to refill all three sections.
	 */
	private static final int MSG_PRESET = 0x01;

	/**
	 * Created with the activity, so its messages are handled on that thread's looper. Every fetch
	 * reply leads to a full refill of the personal, education and contact sections.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PRESET:
				presetPersonalInfo();
				presetEducationInfo();
				presetLiaisonsInfo();
				break;
			default:
				break;
			}
			return true;
		}
	});

}
