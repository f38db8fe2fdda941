/*
 * Lists the user's bank cards from the server in two lists, approved cards and waiting, failed or
 * stateless cards, and lets the user add a card, swipe-delete one, resubmit one for review, or
 * pick an approved card to return to the caller. launch stores the caller's code in a static
 * field, and the item click listeners read it to choose what a tap does. getBankCards refills both
 * adapters and then displayChangeBankCardBtn picks the button row and whether the add form is
 * open; deleting and resubmitting both end by calling getBankCards again. Adding a card needs a
 * bank id plus province and city ids, gathered from two picker activities through onActivityResult
 * before bankApiText posts them. A separate dialog flow takes a security password twice and sends
 * it only when both entries match.
 */
package co.alrorex.comm.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import co.alrorex.comm.adapter.BandBankcardListAdapter;
import co.alrorex.comm.adapter.BandBankcardWaitListAdapter;
import co.alrorex.comm.api.bean.Bank;
import co.alrorex.comm.api.bean.BankInfo;
import co.alrorex.comm.db.impl.DatabaseImpl;
import co.alrorex.comm.reconstruction.api.AlrorexApi;
import co.alrorex.comm.reconstruction.api.processor.JSONArrayProcessor;
import co.alrorex.comm.reconstruction.api.processor.JSONObjectProcessor;
import co.alrorex.comm.reconstruction.config.AlrorexUserManager;
import co.alrorex.comm.util.CkeckBankCardUtil;
import co.alrorex.comm.util.Helper;
import co.alrorex.comm.witget.DeleteItemListView;
import co.alrorex.comm.witget.SecurityPasswordEditText;
import co.alrorex.uledai.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定银行卡页面
 * 
 */
public class BindBankCardActivity extends BaseActivity implements
		View.OnClickListener, BandBankcardWaitListAdapter.OnDeleteItemClickListener {
	/**
	 * Header text. Success callbacks set head_title back to it because the network processors are
	 * also given head_title.
	 */
	private static final String HEAD_TITLE = "绑定银行卡";

	private EditText edt_card_number;
	private TextView tv_card_name, tv_bank_hostcity, tv_dialog_promt_title,
			tv_dialog_promt_content, tv_dialog_promt_phone_num,
			tv_dialog_promt_sure;
	private Button btn_bind, btn_cancel_bind;
	/**
	 * Zero means no bank is chosen yet, and btn_bind refuses to proceed while it is zero;
	 * clearText resets it to zero.
	 */
	private int bankid;
	/**
	 * Set together with city_id from the city picker's result; bankApiText parses both with
	 * Integer.parseInt, so they must hold numeric strings.
	 */
	private String pro_id;
	private String city_id;
	// 判断是从哪成跳转的绑定银行卡页面
	private static int code;
	/**
	 * These values are also the request codes passed to startActivityForResult in launch; only
	 * CONFIM_LOAN and BANK_CARD_MANAGE are tested inside this class.
	 */
	public static final int TOPUP = 1001;
	public static final int WITHDRAW = 1002;
	// 借款
	public static final int CONFIM_LOAN = 1003;
	// 银行卡管理
	public static final int BANK_CARD_MANAGE = 1004;
	/**
	 * When a result with this request code comes back with RESULT_OK, onActivityResult runs
	 * bankApiText again.
	 */
	public static final int REQUEST_CODE_SET_SECURITY = 300;
	private LinearLayout ll_addcard_layout;
	private ImageView im_myc_addbindcard;
	/**
	 * True while the add form is open and the plus icon is turned 45 degrees; the icon's click
	 * reads it to decide whether to open or close the form.
	 */
	private boolean isShowAdd = false;
	

	private LinearLayout ll_bind_layout;// 绑定按钮所在页面
	private LinearLayout ll_bind_bank_card_btn;// 显示绑定银行卡的按钮
	private LinearLayout ll_change_bank_card_btn;// 银行卡变更中显示的按钮
	private DeleteItemListView lv_bind_cardlist;
	private DeleteItemListView lv_bind_waitcard;

	private View indicator;

	private RelativeLayout head_right;

	private RelativeLayout btn_back;

	private TextView head_title;
	/**
	 * Holds only cards whose server state is "pass"; these back the upper list, which can be
	 * picked in loan mode.
	 */
	private ArrayList<BankInfo> bankCardEndList;
	// 审核失败或者正在审核的银行卡
	private ArrayList<BankInfo> bankCardEndWaitList;

	// 银行卡Dao方法
	private CkeckBankCardUtil ckeckUtil;
	private DatabaseImpl db;

	private BandBankcardWaitListAdapter waitListAdapter;

	/**
	 * The ScrollView's touch listener returns this value, and returning true consumes the touch so
	 * the page does not scroll.
	 */
	private boolean isSelectItem = false;

	private BandBankcardListAdapter listAdapter = null;

	/**
	 * Prompt dialog built by initDialogPromt; its confirm view dismisses it and its phone view
	 * starts a call.
	 */
	private Dialog dialog;

	private AlertDialog securityCodeDialog;

	/**
	 * A new instance is made each time getBankCards begins receiving, and it is dismissed when
	 * receiving ends.
	 */
	private ProgressDialog progressDialog;

	/**
	 * 正在审核的银行卡提示
	 */
	private TextView tv_card_tip;
	private View v_not_pass_bankcard_bottom_line;

	/**
	 * The code is stored before the activity starts so the new instance can read it, and it also
	 * goes back to the caller as the request code; for example, CONFIM_LOAN (1003) makes a tap on
	 * an approved card return that card's details to the caller.
	 */
	public static void launch(Activity activity, int code) {
		BindBankCardActivity.code = code;
		Intent intent = new Intent(activity, BindBankCardActivity.class);
		activity.startActivityForResult(intent, code);
		activity.overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_bind_bankcard);
		bankCardEndList = new ArrayList<BankInfo>();
		bankCardEndWaitList = new ArrayList<BankInfo>();
		ckeckUtil = new CkeckBankCardUtil(this);
		db = new DatabaseImpl(this);

		// initview must run before getBankCards, because the fetch callbacks use indicator,
		// head_title, both adapters and the tip view that initview sets up.
		initview();
		getBankCards();

	}

	private void initview() {

		// Decides whether touches on the page reach the ScrollView; see isSelectItem.
		findViewById(R.id.scrollview).setOnTouchListener(
				new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return isSelectItem;
					}
				});

		head_right = (RelativeLayout) this.findViewById(R.id.head_right);
		head_right.setVisibility(View.GONE);
		btn_back = (RelativeLayout) this.findViewById(R.id.head_back);
		btn_back.setOnClickListener(this);

		head_title = (TextView) this.findViewById(R.id.head_title);
		head_title.setText(HEAD_TITLE);

		indicator = findViewById(R.id.indicator);

		listAdapter = new BandBankcardListAdapter(this);
		lv_bind_cardlist = (DeleteItemListView) findViewById(R.id.lv_bind_cardlist);

		lv_bind_cardlist.setOnItemClickListener(passedCardlistItemClickListener);

		lv_bind_waitcard = (DeleteItemListView) findViewById(R.id.lv_bind_waitcard);
		// The wait adapter gets its list view and this activity as delete listener, so a
		// swipe-delete in either list arrives at deleteItem.
		waitListAdapter = new BandBankcardWaitListAdapter(this, lv_bind_waitcard);
		waitListAdapter.setOnDeleteItemClickListener(this);

		lv_bind_waitcard.setOnItemClickListener(otherCardListItemClickListener);
		v_not_pass_bankcard_bottom_line = findViewById(R.id.v_not_pass_bankcard_bottom_line);

		ll_addcard_layout = (LinearLayout) this
				.findViewById(R.id.ll_addcard_layout);

		im_myc_addbindcard = (ImageView) this
				.findViewById(R.id.im_myc_addbindcard);
		im_myc_addbindcard.setOnClickListener(this);

		edt_card_number = (EditText) findViewById(R.id.edt_card_number);
		tv_card_name = (TextView) findViewById(R.id.tv_card_name);
		tv_bank_hostcity = (TextView) findViewById(R.id.tv_bank_hostcity);
		tv_card_name.setOnClickListener(this);
		tv_bank_hostcity.setOnClickListener(this);

		btn_bind = (Button) findViewById(R.id.btn_bind);
		btn_bind.setOnClickListener(this);

		btn_cancel_bind = (Button) findViewById(R.id.btn_cancel_bind);
		btn_cancel_bind.setOnClickListener(this);

		// 绑定银行卡页面
		ll_bind_layout = (LinearLayout) findViewById(R.id.ll_bind_layout);

		// 初始化弹出提醒框
		initDialogPromt();

		// 获取绑定按钮
		ll_bind_bank_card_btn = (LinearLayout) findViewById(R.id.ll_bind_bank_card_btn);

		// 获取更改银行卡按钮
		ll_change_bank_card_btn = (LinearLayout) findViewById(R.id.ll_change_bank_card_btn);
		tv_card_tip = (TextView) findViewById(R.id.tv_card_tip);
	}

	@Override
	public void onClick(View v) {
		// A single dispatcher for the page's views and the views inside both dialogs, since
		// initDialogPromt and createSecurityPassword also register this activity as click
		// listener.
		switch (v.getId()) {
		case R.id.im_myc_addbindcard:
			if (isShowAdd == true) {
				packUpContact();

			} else {
				addcontact();
			}
			break;
		case R.id.tv_card_name:
			// First tries to infer the bank from the typed card number. The picker (request 100)
			// opens only when that fails, and the failure paths may have shown a toast already.
			if (autoSelectBankSucceed()) {
				break;
			}
			Intent bank_names = new Intent(this, BankSortActivity.class);
			this.startActivityForResult(bank_names, 100);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.tv_bank_hostcity:
			// Request 200 returns the province and city, and sets pro_id and city_id together.
			Intent bank_citys = new Intent(this, AddBankCityActivity.class);
			this.startActivityForResult(bank_citys, 200);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.btn_bind:
			// A null pro_id means no city has been picked yet; city_id comes from the same picker
			// result, so it is not checked separately here.
			if (bankid == 0 || pro_id == null || edt_card_number == null) {
				Helper.showToast(BindBankCardActivity.this, "信息不能为空");
				break;
			}
			// Counts the characters of the raw entry, so for example a 15-character entry is
			// rejected here before bankApiText runs its own card-number check.
			if (edt_card_number.length() < 16) {
				Helper.showToast(BindBankCardActivity.this, "输入的银行卡号不规范");
				break;
			}
			bankApiText();

			break;
		case R.id.btn_cancel_bind:
			packUpContact();
			clearText();
			break;
		case R.id.tv_dialog_promt_phone_num:
			// ACTION_CALL places the call directly instead of opening the dialer, and Android
			// requires the CALL_PHONE permission for it.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri
					.parse("tel:" + "4000000000"));
			startActivity(intent);
			break;
		case R.id.tv_dialog_promt_sure:
			dialog.dismiss();
			break;
		case R.id.tv_cancel_security:
			// Cancelling the security dialog closes the whole activity, not only the dialog.
			finish();
			break;
		case R.id.tv_move_to_first_step:
			// Returns to the first-entry page and sets iscreate, so the next complete input is
			// stored as the first password and not as the confirmation.
			security_view_flipper.setDisplayedChild(0);
			tv_title_set.setText(R.string.security_safe_password);
			tv_pwd_desc.setVisibility(View.VISIBLE);
			create_sercuritypwd.clear();
			confirmpwd = "";
			iscreate = true;
			break;
		case R.id.tv_commit_pwd:
			// Both entries must be non-empty and equal. On a mismatch only the field is cleared;
			// inputpwd is kept and the flipper stays on the confirm page.
			if (inputpwd == null || inputpwd.isEmpty() || confirmpwd == null
					|| confirmpwd.isEmpty()) {
				Helper.showToast(this, R.string.security_password_empt);
			} else {
				if (inputpwd.equals(confirmpwd)) {
					commitpwd();
				} else {
					create_sercuritypwd.clear();
					Helper.showToast(this,
							R.string.security_password_not_matching);
				}
			}
			break;
		case R.id.head_back:
			finish();
			break;
		}
	}

	/*
	 * 设置安全码用EditText和TextView
	 */
	private SecurityPasswordEditText create_sercuritypwd;
	private TextView tv_title_set, tv_pwd_desc, tv_cancel_security,
			tv_move_to_first_step, tv_commit_pwd;

	private ViewFlipper security_view_flipper;

	private String inputpwd, confirmpwd;

	private boolean iscreate = true;

	/**
	 * Flipper child 0 takes the first entry, child 1 the confirmation, and child 2 is shown while
	 * the request runs. The dialog is not cancelable, so it closes only through the cancel view,
	 * which finishes the activity, or through a successful commit.
	 */
	public void createSecurityPassword() {
		View view_confirm = LayoutInflater.from(this).inflate(
				R.layout.dialog_set_securitypassword, null);

		create_sercuritypwd = (SecurityPasswordEditText) view_confirm
				.findViewById(R.id.create_sercuritypwd);
		tv_title_set = (TextView) view_confirm.findViewById(R.id.tv_title_set);
		tv_pwd_desc = (TextView) view_confirm.findViewById(R.id.tv_pwd_desc);

		security_view_flipper = (ViewFlipper) view_confirm.findViewById(R.id.security_view_flipper);
		tv_cancel_security = (TextView) view_confirm.findViewById(R.id.tv_cancel_security);
		tv_move_to_first_step = (TextView) view_confirm.findViewById(R.id.tv_move_to_first_step);
		tv_commit_pwd = (TextView) view_confirm.findViewById(R.id.tv_commit_pwd);

		tv_move_to_first_step.setOnClickListener(this);
		tv_cancel_security.setOnClickListener(this);
		tv_commit_pwd.setOnClickListener(this);

		create_sercuritypwd.setfocused();
		create_sercuritypwd
				.setOnEditTextListener(new SecurityPasswordEditText.OnEditTextListener() {

					@Override
					public void inputComplete(int code, String pwd) {
						// Only callbacks with code 1 are acted on. The first is stored as inputpwd
						// and moves to the confirm page; later ones overwrite confirmpwd.
						if (code == 1) {
							if (iscreate) {
								inputpwd = pwd;
								security_view_flipper.setDisplayedChild(1);
								tv_title_set.setText(R.string.draw_gesture_login_desc3);
								tv_pwd_desc.setVisibility(View.INVISIBLE);
								create_sercuritypwd.clear();
								iscreate = false;
							} else {
								confirmpwd = pwd;
							}
						}
					}


				});

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(view_confirm);
		securityCodeDialog = builder.create();

		securityCodeDialog.show();
		// Made non-cancelable after show, which still keeps back presses and outside touches from
		// closing it.
		securityCodeDialog.setCancelable(false);
	}

	/**
	 * Sends confirmpwd, which the click handler has checked equals inputpwd. An error puts the
	 * dialog back into its first-entry state; success records on the user manager that a security
	 * code exists and closes the dialog.
	 */
	public void commitpwd() {
		JSONObject jsonPassword = new JSONObject();
		try {
			jsonPassword.put("security_code", confirmpwd);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		security_view_flipper.setDisplayedChild(2);

		AlrorexApi.createSecurityCode(jsonPassword, new JSONObjectProcessor(this) {

			@Override
			public void error(int code, JSONObject json) throws Exception {
				security_view_flipper.setDisplayedChild(0);
				tv_title_set.setText(R.string.security_safe_password);
				tv_pwd_desc.setVisibility(View.VISIBLE);
				create_sercuritypwd.clear();
				confirmpwd = "";
				iscreate = true;
			}

			@Override
			public void success(JSONObject json) {
				AlrorexUserManager.getInstance().setSecurityCode(true);
				securityCodeDialog.dismiss();

			}
		});
	}

	// 根据卡号自动识别银行
	private boolean autoSelectBankSucceed() {
		// Returns true only when a supported bank was found and filled in. The missing-field test
		// compares with the empty string only, so a null pro_id or city_id does not stop it.
		int id;
		String account_number;
		account_number = edt_card_number.getText().toString().trim();
		if ("".equals(account_number) || "".equals(pro_id)
				|| "".equals(city_id)) {
			Helper.showToast(BindBankCardActivity.this, "须填项不能为空");
			return false;
		} else {
			if (!Helper.checkbankcard(account_number)) {
				Helper.showToast(BindBankCardActivity.this, "银行卡号填写不正确");
				return false;
			}
			// The card number is mapped to a bank id, and that id is looked up in the local
			// database; a bank named "暂不支持" (not yet supported) counts as not found, so the caller
			// falls back to the picker.
			id = ckeckUtil.getBankIdViaCardNumber(account_number);
			Bank bank = db.getBank(id);
			if ("暂不支持".equals(bank.getName())) {
				return false;
			} else {
				bankid = bank.getId();
				tv_card_name.setText(bank.getName());
				return true;
			}
		}

	}

	private AlertDialog doneAlert;

	/**
	 * Handles taps on waiting, failed or stateless cards, and does nothing in card-management mode
	 * or while a swipe deletion is in progress. Failed and waiting cards only get an alert; any
	 * other state, including the "null" set by getBankCards, is offered for resubmission.
	 */
	private AdapterView.OnItemClickListener otherCardListItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (code == BANK_CARD_MANAGE || lv_bind_waitcard.isDelettion()) {
				return;
			}
			final BankInfo card = waitListAdapter.getList().get(position);
			if ("fail".equals(card.getState())) {
				showAlert(null, "该银行卡验证失败，您可以左划删除该银行卡");
				return;
			}

			if ("wait".equals(card.getState())) {
				showAlert(null, "该银行卡正在等待审核，请耐心等待工作人员与您联系");
				return;
			}

			AlertDialog sumitPermitDialog = new AlertDialog.Builder(BindBankCardActivity.this).create();
			sumitPermitDialog.setTitle("提交审核");
			sumitPermitDialog.setMessage("该银行卡尚未通过审核，现在提交审核吗?");
			sumitPermitDialog.setCancelable(true);
			sumitPermitDialog.setButton(AlertDialog.BUTTON_POSITIVE, "提交审核", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					JSONObject object = new JSONObject();
					try {
						object.put("bank_card_id", card.getId());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// On success it shows the card's last four digits and refetches the lists;
					// errors are ignored here.
					AlrorexApi.submitBankCard(object, new JSONObjectProcessor(BindBankCardActivity.this) {

						@Override
						public void success(JSONObject json) throws Exception {
							String cardTail = getBankCardEnd4Str(card.getAccount_number());
							showAlert("提交成功", "您尾号为" + cardTail + "的银行卡已经提交审核，稍后会有工作人员与您联系，请耐心等待。");
							getBankCards();
						}

						@Override
						public void error(int code, JSONObject json) throws Exception {

						}
					});
				}
			});

			sumitPermitDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			sumitPermitDialog.show();
		}
	};

	private AdapterView.OnItemClickListener passedCardlistItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Only loan mode reacts. It returns the bank name, last four digits, logo, card id and
			// full number, then finishes; for example "6222000011112222" gives bankendnumber
			// "2222". The card's bank_id and id must be numeric strings.
			switch (code) {
			case CONFIM_LOAN:
				BankInfo banInfo = listAdapter.getList().get(position);
				Bank bank = db.getBank(Integer.parseInt(listAdapter.getList().get(position).getBank_id()));

				String banknumber = listAdapter.getList().get(position).getAccount_number();
				Intent it = new Intent();

				it.putExtra("bankname", bank.getName());
				it.putExtra("bankendnumber", banknumber.substring(banknumber.length() - 4, banknumber.length()));
				it.putExtra("icon", bank.getLogo());
				it.putExtra("id", Integer.valueOf(banInfo.getId()));
				it.putExtra("accountnumber", banknumber);
				setResult(RESULT_OK, it);
				finish();
				break;

			default:
				break;
			}

		}
	};

	@Override
	public void deleteItem(ListView listView, int position) {
		// Picks the adapter by the id of the list that raised the swipe; both branches delete by
		// the card id parsed to int, and the delete then triggers a refetch.
		switch (listView.getId()) {
		case R.id.lv_bind_cardlist:
			deleteBankcard(Integer.parseInt(listAdapter.getList().get(position).getId()));
			break;
		case R.id.lv_bind_waitcard:
			deleteBankcard(Integer.parseInt(waitListAdapter.getList().get(position).getId()));
			break;
		}

	}

	/**
	 * Acknowledging the alert also calls onBackPressed, so every alert shown through here leaves
	 * the page; a null title gives a message-only dialog.
	 */
	private void showAlert(String title, String text) {
		final AlertDialog alert1 = new AlertDialog.Builder(this).create();
		alert1.setTitle(title);
		alert1.setMessage(text);
		alert1.setCancelable(true);
		alert1.setButton(AlertDialog.BUTTON_POSITIVE, "知道了", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				alert1.dismiss();
				onBackPressed();
			}
		});
		alert1.show();
	}

	private String getBankCardEnd4Str(String bankCardNumber) {
		// Needs more than four characters. For example "1234567812345678" gives "5678", while a
		// null value or a value of exactly four characters gives "".
		if (bankCardNumber != null && bankCardNumber.length() > 4) {
			return bankCardNumber.substring(bankCardNumber.length() - 4, bankCardNumber.length());
		}

		return "";
	}

	/**
	 * 初始化确认弹出框
	 */
	private void initDialogPromt() {
		// Only builds the prompt dialog; the click handlers in onClick dismiss it or start the
		// call.
		View view_confirm = LayoutInflater.from(this).inflate(
				R.layout.dialog_bindcard_promt, null);

		tv_dialog_promt_title = (TextView) view_confirm
				.findViewById(R.id.tv_dialog_promt_title);
		tv_dialog_promt_content = (TextView) view_confirm
				.findViewById(R.id.tv_dialog_promt_content);
		tv_dialog_promt_phone_num = (TextView) view_confirm
				.findViewById(R.id.tv_dialog_promt_phone_num);
		tv_dialog_promt_phone_num.setOnClickListener(this);

		tv_dialog_promt_sure = (TextView) view_confirm
				.findViewById(R.id.tv_dialog_promt_sure);
		tv_dialog_promt_sure.setOnClickListener(this);

		dialog = new AlertDialog.Builder(this).setView(view_confirm).create();
	}

	/**
	 * 增加绑定银行卡界面
	 */
	private void addcontact() {
		// Turns the icon 0 to 45 degrees over 100 ms, and fillAfter keeps it turned. The scroll is
		// posted so it runs after the form has been laid out, which makes the new height part of
		// the scroll range.
		AnimationSet rotateset = new AnimationSet(true);

		RotateAnimation rotate = new RotateAnimation(0, 45,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotate.setDuration(100);
		rotateset.addAnimation(rotate);
		rotateset.setFillAfter(true);
		im_myc_addbindcard.startAnimation(rotateset);
		isShowAdd = true;

		ll_addcard_layout.setVisibility(View.VISIBLE);

		Handler mHandler = new Handler();
		mHandler.post(new Runnable() {
			public void run() {
				ScrollView sv = (ScrollView) findViewById(R.id.scrollview);
				sv.fullScroll(ScrollView.FOCUS_DOWN);
			}

		});
	}

	/**
	 * 隐藏绑定银行卡界面
	 */
	private void packUpContact() {
		AnimationSet rotateset = new AnimationSet(true);

		// Turns the icon back from 45 to 0 degrees. displayChangeBankCardBtn can call this while
		// the form is already closed, and the animation still plays.
		RotateAnimation rotate = new RotateAnimation(45, 0,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotate.setDuration(100);
		rotateset.addAnimation(rotate);
		rotateset.setFillAfter(true);
		im_myc_addbindcard.startAnimation(rotateset);
		isShowAdd = false;

		ll_addcard_layout.setVisibility(View.GONE);
	}

	/**
	 * 清除页面内文本
	 */
	private void clearText() {
		// After this, btn_bind's checks fail until a bank and a city are picked again. It runs
		// after every successful fetch, so a refresh also wipes a half-filled form.
		edt_card_number.setText("");
		bankid = 0;
		pro_id = null;
		city_id = null;
		tv_card_name.setText("");
		tv_bank_hostcity.setText("");
	}

	public void getBankCards() {
		// The progress dialog brackets each request. On success every object is sorted by state:
		// "pass" goes to the approved list; "wait", "fail" and a missing state go to the waiting
		// list; any other value is dropped. An object missing a required field throws
		// JSONException and is skipped.
		AlrorexApi.getBankCards(new JSONArrayProcessor(indicator, head_title, this) {
			@Override
			public void beginToReceive() {
				super.beginToReceive();
				progressDialog = Helper.getCommonProgressDialog(getContext(), "");
				progressDialog.show();
			}

			@Override
			public void endToReceive() {
				super.endToReceive();
				progressDialog.dismiss();
			}

			@Override
			public void error(int code, JSONObject json) throws Exception {

			}

			@Override
			public void success(JSONArray json) {
				/*查询到数据，重置正在审核的银行卡提示的显示*/
				tv_card_tip.setVisibility(View.GONE);
				head_title.setText(HEAD_TITLE);

				// An empty array hides the bind section but still installs empty lists, so cards
				// deleted earlier disappear from both lists.
				if (json.length() == 0) {
					ll_bind_layout.setVisibility(View.GONE);
					Log.d("AppApplication", json.toString());
					bankCardEndList.clear();
					bankCardEndWaitList.clear();
					listAdapter.setList(bankCardEndList);
					waitListAdapter.setList(bankCardEndWaitList);
					lv_bind_waitcard.setDate(bankCardEndWaitList);
					lv_bind_cardlist.setDate(bankCardEndList);
					lv_bind_cardlist.setAdapter(listAdapter);
					lv_bind_waitcard.setAdapter(waitListAdapter);
				} else {
					ll_bind_layout.setVisibility(View.VISIBLE);
					Log.d("AppApplication", json.toString());
					bankCardEndList.clear();
					bankCardEndWaitList.clear();
					for (int i = 0; i < json.length(); i++) {
						JSONObject banks;
						try {
							banks = json.getJSONObject(i);
							BankInfo bankinfo = new BankInfo();
							bankinfo.setId(banks.getString("id"));
							bankinfo.setAccount_number(banks
									.getString("account_number"));
							bankinfo.setProvince(banks.getString("province"));
							bankinfo.setCity(banks.getString("city"));
							bankinfo.setUser_id(banks.getString("user_id"));
							bankinfo.setCreated_at(banks
									.getString("created_at"));
							bankinfo.setUpdated_at(banks
									.getString("updated_at"));
							bankinfo.setBank_id(banks.getString("bank_id"));
							// A JSON null reads as the string "null" through optString, so that
							// string is treated as a missing state as well.
							String state = banks.optString("state", null);

							if (state != null && !"".equals(state) && !"null".equals(state)) {
								bankinfo.setState(state);
								if (state.equals("pass")) {
									bankCardEndList.add(bankinfo);
								} else if (state.equals("wait")) {
									bankCardEndWaitList.add(bankinfo);

									String accountNum = bankinfo.getAccount_number();
									if (accountNum != null && accountNum.length() > 4) {
										// Each waiting card overwrites the tip, so the tip names
										// the last waiting card in the array, e.g. "…(2222)…" for
										// a number ending in 2222.
										tv_card_tip.setText("您尾号为（" + bankinfo.getAccount_number().substring(accountNum.length() - 4, accountNum.length()) + "）的银行卡正在审核，请耐心等待工作人员与您联系。");
										tv_card_tip.setVisibility(View.VISIBLE);
									}
								} else if (state.equals("fail")) {
									bankCardEndWaitList.add(bankinfo);
								}
							} else {
								// The stored "null" is not equal to "fail" or "wait", so such a
								// card can be tapped for resubmission and makes the change-card
								// button appear.
								bankinfo.setState("null");
								bankCardEndWaitList.add(bankinfo);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// The adapters and the DeleteItemListView data are reset together, since
					// swipe-delete reads positions from the adapter lists.
					listAdapter.setList(bankCardEndList);
					waitListAdapter.setList(bankCardEndWaitList);
					lv_bind_waitcard.setDate(bankCardEndWaitList);
					lv_bind_cardlist.setDate(bankCardEndList);
					lv_bind_cardlist.setAdapter(listAdapter);
					lv_bind_waitcard.setAdapter(waitListAdapter);
				}

				// The separator under the waiting list is hidden when no card is waiting, failed
				// or stateless.
				if (bankCardEndWaitList.isEmpty()) {
					v_not_pass_bankcard_bottom_line.setVisibility(View.GONE);
				}

				// Clearing before displayChangeBankCardBtn means the add form, if it opens, starts
				// empty.
				clearText();

				// 显示添加或者修改银行卡按钮
				displayChangeBankCardBtn();
			}
		});
	}

	public void deleteBankcard(int id) {
		// On success it refetches so both lists match the server; errors are ignored.
		AlrorexApi.deleteBankCard(id, new JSONObjectProcessor(this) {

			@Override
			public void success(JSONObject json) {
				getBankCards();
			}

			@Override
			public void error(int stateCode, JSONObject json) throws Exception {

			}
		});
	}

	/**
	 * 绑定银行卡请求的API
	 */
	public void bankApiText() {

		// Checks again because onActivityResult can also call this. pro_id and city_id must be
		// numeric strings here, since Integer.parseInt throws NumberFormatException, which the
		// JSONException catch does not cover.
		final String account_number;
		account_number = edt_card_number.getText().toString().trim();
		if ("".equals(account_number) || "".equals(pro_id)
				|| "".equals(city_id)) {
			Helper.showToast(BindBankCardActivity.this, "须填项不能为空");
			return;
		} else {
			if (!Helper.checkbankcard(account_number)) {
				Helper.showToast(BindBankCardActivity.this, "银行卡号填写不正确");
				return;
			}
			JSONObject createBanoCard = new JSONObject();
			try {
				createBanoCard.put("bank_id", bankid);
				createBanoCard.put("account_number", account_number);
				createBanoCard.put("province", Integer.parseInt(pro_id));
				createBanoCard.put("city", Integer.parseInt(city_id));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// btn_bind is also handed to the processor. On success a non-cancelable alert appears,
			// and its button finishes the activity.
			AlrorexApi.createBankCard(createBanoCard,
					new JSONObjectProcessor(indicator, head_title, this,
							btn_bind) {
						@Override
						public void success(JSONObject json) {
							head_title.setText(HEAD_TITLE);
							doneAlert = Helper.showAlertDialog(
									BindBankCardActivity.this,
									R.drawable.telephone_logo,
									getString(R.string.bind_bank_card_done),
									getString(R.string.changed_bankcard_known),
									false, new View.OnClickListener() {

										@Override
										public void onClick(View arg0) {
											finish();
										}
									});
							doneAlert.setCancelable(false);
							doneAlert.show();
						}

						@Override
						public void error(int code, JSONObject json)
								throws Exception {

						}
					});

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored. Both pickers return a Bundle under PARAMS; for
		// example a province "A" and a city "B" show as "A、B".
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 100:
				Bundle params = data.getBundleExtra(PARAMS);
				tv_card_name.setText(params.getString("bank_name"));
				bankid = params.getInt("bank_id");
				break;
			case 200:
				Bundle paramsCity = data.getBundleExtra(PARAMS);
				pro_id = paramsCity.getString("pro_id");
				city_id = paramsCity.getString("city_id");
				tv_bank_hostcity.setText(paramsCity.getString("pro_name")
						+ "、" + paramsCity.getString("city_name"));
				break;
			case REQUEST_CODE_SET_SECURITY:
				bankApiText();
				break;
			}
		}
	}

	/**
	 * 显示修改银行卡或者添加银行卡按钮 如果有银行卡或者正在审核的银行卡，显示修改银行卡，否则显示添加银行卡
	 */
	private void displayChangeBankCardBtn() {
		// The change row is shown when any approved card exists or any waiting-list card is not
		// "fail"; with only failed cards the bind row is shown. The add form opens only when both
		// lists are empty, so one failed card shows the bind row with the form closed.
		List<BankInfo> bankCardList = listAdapter.getList();
		// 审核失败或者正在审核的银行卡
		List<BankInfo> waitingList = waitListAdapter.getList();

		boolean isExistBankCard = (bankCardList != null && bankCardList.size() > 0) ? true
				: false;

		// 查看是否有没有被拒绝的银行卡
		boolean isExistNotFailBankCard = false;
		if (waitingList != null && waitingList.size() > 0) {
			for (BankInfo bankInfo : waitingList) {
				if (!"fail".equals(bankInfo.getState())) {
					isExistNotFailBankCard = true;
					break;
				}
			}
		}

		if (isExistBankCard || isExistNotFailBankCard) {
			ll_bind_bank_card_btn.setVisibility(View.GONE);
			ll_change_bank_card_btn.setVisibility(View.VISIBLE);
		} else {
			ll_bind_bank_card_btn.setVisibility(View.VISIBLE);
			ll_change_bank_card_btn.setVisibility(View.GONE);
		}

		// 是否显示添加银行卡布局
		boolean isShowAddCardLayout = ((bankCardList != null && !bankCardList
				.isEmpty()) || (waitingList != null && !waitingList.isEmpty())) ? false
				: true;
		if (isShowAddCardLayout) {
			addcontact();
		} else {
			packUpContact();
		}
	}
}
