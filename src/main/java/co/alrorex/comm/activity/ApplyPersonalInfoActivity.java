/*
 * Collects and submits the applicant's personal details as one step of a multi-step application
 * flow. On creation the screen loads the current profile from the server into the form, and field
 * values are checked as each field loses focus. Province, city and district come from a picker
 * screen or from a device location fix. Submitting runs every check again, rebuilds the profile as
 * JSON with two nested address objects, and moves to the next step only when the server reports
 * success. The shared flag isLocationForCurrent decides which of the two address groups a location
 * result fills.
 */
package co.alrorex.comm.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.alrorex.comm.AppApplication;
import co.alrorex.comm.api.bean.Address;
import co.alrorex.comm.api.bean.UserProfile;
import co.alrorex.comm.db.Database;
import co.alrorex.comm.db.impl.DatabaseImpl;
import co.alrorex.comm.process.BaseProcessActivity;
import co.alrorex.comm.reconstruction.api.AlrorexApi;
import co.alrorex.comm.reconstruction.api.processor.JSONObjectProcessor;
import co.alrorex.comm.util.FastJsonTools;
import co.alrorex.comm.util.Helper;
import co.alrorex.comm.util.LocationUtil;
import co.alrorex.comm.util.AlrorexUtil;
import co.alrorex.comm.x.WeDefendReporter;
import co.alrorex.uledai.R;

import com.amap.api.location.AMapLocation;

import java.util.HashMap;

import org.json.JSONObject;

public class ApplyPersonalInfoActivity extends BaseProcessActivity implements View.OnClickListener, View.OnFocusChangeListener {

	/**
	 * View references are all bound in initview, so they are null until onCreate has run.
	 */
	private RelativeLayout btn_back;
	private TextView btn_title;
	private RelativeLayout btn_right;
	private TextView tv_apinfo_prompt1;
	private Button btn_apinfo_next;
	private EditText et_apinfo_next;
	private TextView head_right_text;
	private EditText ed_apinfo_username;
	private EditText ed_apinfo_useridcard;
	private TextView ed_apinfo_user_pic;
	private TextView ed_apinfo_address;
	private TextView ed_apinfo_home_address;
	private EditText ed_apinfo_pocket_money;
	private TextView tv_home_address_pro;
	private RelativeLayout tv_home_address;
	private EditText ed_apinfo_home_With_address;
	private EditText ed_reg_editext_apply_address;
	private RelativeLayout btn_pin_problem;

	private TextView tv_current_location_use_current;
	private TextView tv_home_location_use_current;

	private TextView tv_pin_pocket_money;
	private TextView tv_pin_errousername;
	private TextView tv_pin_errouseridcard;
	private TextView tv_pin_errouserpic;
	private TextView tv_pin_errouser_apinfo_address;
	private TextView tv_pin_errouser_home_address;
	private TextView tv_pin_errouser_with_address;
	private TextView tv_pin_errouser_apply_address;

	/**
	 * Tracks whether the home-address help text is shown; it toggles on every tap of its header.
	 */
	private boolean ishomeupwind;
	/**
	 * Same toggle for the general help prompt.
	 */
	private boolean isupwind = false;
	private Database db;
	public static void launch(Context context){
		Intent intent = new Intent(context, ApplyPersonalInfoActivity.class);
		context.startActivity(intent);
	}
	public static void launch(Context context,String return_url){
		Intent intent = new Intent(context, ApplyPersonalInfoActivity.class);
		context.startActivity(intent);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The database must exist before the profile loads, because the address lookups in
		// getPersonalInfo and createOrUpdateProfile use it to turn codes into names and names back
		// into parts.
		db = new DatabaseImpl(this);
		initview();
		getPersonalInfo();
	}

	@Override
	public int getContentViewId() {
		return R.layout.activity_apply_personal_information;
	}

	private void submit(){
		// Each check is stored in its own variable instead of being chained with &&, so all five
		// run and each one updates its own error label. A non-null result counts as a pass.
		boolean b1 = AlrorexUtil.checkPersonName(ed_apinfo_username.getText().toString(), this, tv_pin_errousername) != null;
		boolean b2 = AlrorexUtil.checkCnid(ed_apinfo_useridcard.getText().toString(), this, tv_pin_errouseridcard) != null;
		boolean b3 = AlrorexUtil.checkAddress(ed_apinfo_home_With_address.getText().toString(), this, tv_pin_errouser_with_address) != null;
		boolean b4 = AlrorexUtil.checkAddress(ed_reg_editext_apply_address.getText().toString(), this, tv_pin_errouser_apply_address) != null;
		boolean b5 = AlrorexUtil.checkMoney(ed_apinfo_pocket_money.getText().toString(), this, tv_pin_pocket_money) != null;

		if (b1 && b2 && b3 && b4 && b5) {
			createOrUpdateProfile();
		}
	}

	@Override
	public void save() {
		// Moving focus to this extra field makes the field that had focus lose it, so its
		// onFocusChange check runs before submit.
		et_apinfo_next.requestFocus();
		submit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The locator is created in initview during onCreate, so it is not null here.
		locationUtil.stopLocate();
	}
	private LocationUtil locationUtil;
	/**
	 * True sends a location result to the resident-address fields, false to the home-address
	 * fields. onClick sets it before each startLocate call.
	 */
	private boolean isLocationForCurrent = true;
	private void initview() {
		
		btn_back = (RelativeLayout) findViewById(R.id.head_back);
		btn_title = (TextView) findViewById(R.id.head_title);
		btn_right = (RelativeLayout) findViewById(R.id.head_right);
		head_right_text = (TextView) findViewById(R.id.head_right_text);
		btn_back.setOnClickListener(this);
		btn_pin_problem = (RelativeLayout) findViewById(R.id.btn_pin_problem);
		btn_pin_problem.setOnClickListener(this);
		tv_apinfo_prompt1 = (TextView) findViewById(R.id.tv_apinfo_prompt1);
		btn_title.setText(R.string.application_process_fg_person_data);
		head_right_text.setText(R.string.application_process_failed_ok);
		btn_right.setOnClickListener(this);
		tv_home_address = (RelativeLayout) findViewById(R.id.tv_apinfo_home_address_in_detail);
		tv_home_address.setOnClickListener(this);
		tv_home_address_pro = (TextView) findViewById(R.id.tv_apinfo_prompt2);
		btn_apinfo_next = (Button) findViewById(R.id.btn_next);
		btn_apinfo_next.setOnClickListener(this);
		ed_apinfo_user_pic = (TextView) findViewById(R.id.ed_apinfo_user_pic);
		ed_apinfo_user_pic.setOnClickListener(this);
		ed_apinfo_username = (EditText) findViewById(R.id.ed_apinfo_username);
		ed_apinfo_username.requestFocus();

		ed_apinfo_username.setOnFocusChangeListener(this);

		tv_pin_errousername = (TextView) findViewById(R.id.tv_pin_errousername);

		ed_apinfo_useridcard = (EditText) findViewById(R.id.ed_apinfo_useridcard);
		ed_apinfo_useridcard.setOnFocusChangeListener(this);
		tv_pin_errouseridcard = (TextView) findViewById(R.id.tv_pin_errouseridcard);
		ed_apinfo_pocket_money = (EditText) findViewById(R.id.ed_apinfo_pocket_money);
		ed_apinfo_pocket_money.setOnFocusChangeListener(this);
		tv_pin_pocket_money = (TextView) findViewById(R.id.tv_pin_pocket_money);
		ed_apinfo_address = (TextView) findViewById(R.id.ed_apinfo_address);
		tv_pin_errouser_apinfo_address = (TextView) findViewById(R.id.tv_pin_errouser_apinfo_address);
		ed_apinfo_address.setOnClickListener(this);
		ed_apinfo_home_address = (TextView) findViewById(R.id.ed_apinfo_home_address);
		ed_apinfo_home_address.setOnFocusChangeListener(this);
		ed_apinfo_home_address.setOnClickListener(this);
		tv_pin_errouser_home_address = (TextView) findViewById(R.id.tv_pin_errouser_home_address);

		ed_apinfo_home_With_address = (EditText) findViewById(R.id.ed_apinfo_home_With_address);
		ed_apinfo_home_With_address.setOnFocusChangeListener(this);
		tv_pin_errouser_with_address = (TextView) findViewById(R.id.tv_pin_errouser_with_address);
		ed_reg_editext_apply_address = (EditText) findViewById(R.id.ed_reg_editext_apply_address);
		ed_reg_editext_apply_address.setOnFocusChangeListener(this);
		tv_pin_errouser_apply_address = (TextView) findViewById(R.id.tv_pin_errouser_apply_address);

		tv_pin_errouserpic = (TextView) findViewById(R.id.tv_pin_errouserpic);
		et_apinfo_next = (EditText) findViewById(R.id.et_apinfo_next);
		et_apinfo_next.setOnFocusChangeListener(this);

		// When the profile is locked, name, ID number and both address groups are disabled. Pocket
		// money is not in this list, so it stays editable.
		ed_apinfo_username.setEnabled(AppApplication.canEditProfile);
		ed_apinfo_useridcard.setEnabled(AppApplication.canEditProfile);
		ed_apinfo_address.setEnabled(AppApplication.canEditProfile);
		ed_reg_editext_apply_address.setEnabled(AppApplication.canEditProfile);
		ed_apinfo_home_address.setEnabled(AppApplication.canEditProfile);
		ed_apinfo_home_With_address.setEnabled(AppApplication.canEditProfile);
		if (!AppApplication.canEditProfile) {
			Toast.makeText(this, R.string.can_not_edit_profile, Toast.LENGTH_LONG).show();
		}

		tv_current_location_use_current = (TextView) findViewById(R.id.tv_current_location_use_current);
		// OR-ing the flag keeps the paint flags the view already has and adds the underline.
		tv_current_location_use_current.setPaintFlags(tv_current_location_use_current.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		tv_home_location_use_current = (TextView) findViewById(R.id.tv_home_location_use_current);
		tv_home_location_use_current.setPaintFlags(tv_home_location_use_current.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

		tv_current_location_use_current.setOnClickListener(this);
		tv_home_location_use_current.setOnClickListener(this);

		// locationListener is a field initializer, so it already exists when this runs during
		// onCreate.
		locationUtil = new LocationUtil(this, locationListener);

		tv_current_location_use_current.setEnabled(AppApplication.canEditProfile);
		tv_home_location_use_current.setEnabled(AppApplication.canEditProfile);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_current_location_use_current:
			isLocationForCurrent = true;
			locationUtil.startLocate();
			break;
		case R.id.tv_home_location_use_current:
			isLocationForCurrent = false;
			locationUtil.startLocate();
			break;
		case R.id.head_back:
			onBackPressed();
			break;
		case R.id.ed_apinfo_address:
			// Request code 100 comes back in onActivityResult as the resident area.
			ProvinceCityActivity.launch(this, 100);
			break;
		case R.id.btn_pin_problem:
			// Each tap flips the prompt between shown and hidden.
			if (!isupwind) {
				tv_apinfo_prompt1.setVisibility(View.VISIBLE);
				isupwind = true;
			} else {
				tv_apinfo_prompt1.setVisibility(View.GONE);
				isupwind = false;
			}
			break;
		case R.id.ed_apinfo_home_address:
			// Request code 101 comes back as the home area.
			ProvinceCityActivity.launch(this, 101);
			break;
		case R.id.tv_apinfo_home_address_in_detail:
			if (!ishomeupwind) {
				tv_home_address_pro.setVisibility(View.VISIBLE);
				ishomeupwind = true;
			} else {
				tv_home_address_pro.setVisibility(View.GONE);
				ishomeupwind = false;
			}
			break;
		case R.id.head_right:
		// The header confirm button and the bottom next button share the same submit path.
		case R.id.btn_next:
			submit();
			break;
		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {
		// In process mode the user must confirm leaving. The negative button does nothing, so the
		// screen stays open.
		if(isProcessMode()){
			AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(R.string.application_process_personal_info_quit).setPositiveButton(R.string.Helper_dialog_message_PositiveButton, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			builder.setNegativeButton(R.string.Helper_dialog_message_NegativeButton, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).create().show();
		}else{
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bundle bundle;
		// A cancelled picker leaves the fields unchanged, because only RESULT_OK is handled.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				int picCount = data.getIntExtra("piccount", 0);
				// The picture prompt and its error are hidden once at least three pictures are
				// reported. If the extra is missing, the count defaults to 0 and nothing changes.
				if (picCount >= 3) {
					ed_apinfo_user_pic.setVisibility(View.GONE);
					tv_pin_errouserpic.setVisibility(View.GONE);
				}
				break;
			case 100:
				bundle = data.getBundleExtra(PARAMS);
				// The three picked names are merged into one display string, which
				// createOrUpdateProfile later splits again through Address(db, text).
				ed_apinfo_address.setText(Address.getGeneralAddress(bundle.getString("pro_name"), bundle.getString("city_name"), bundle.getString("area_name")));
				tv_pin_errouser_apinfo_address.setVisibility(View.GONE);
				break;
			case 101:
				bundle = data.getBundleExtra(PARAMS);
				ed_apinfo_home_address.setText(Address.getGeneralAddress(bundle.getString("pro_name"), bundle.getString("city_name"), bundle.getString("area_name")));
				tv_pin_errouser_home_address.setVisibility(View.GONE);
				break;
			}
		}
	}

	public void getPersonalInfo() {
		AlrorexApi.getProfile(new JSONObjectProcessor(this) {
			@Override
			public void success(JSONObject json) {
				// The family address fills the home fields and the resident address fills the
				// current fields, matching how createOrUpdateProfile maps them back.
				UserProfile prf = FastJsonTools.getObject(json.toString(), UserProfile.class);
				ed_apinfo_home_address.setText(prf.getFamily_address().getGeneralAddress(db));
				ed_apinfo_home_With_address.setText(prf.getFamily_address().getStreet());
				ed_apinfo_address.setText(prf.getResident_address().getGeneralAddress(db));
				ed_reg_editext_apply_address.setText(prf.getResident_address().getStreet());
				ed_apinfo_username.setText(prf.getName());
				ed_apinfo_useridcard.setText(prf.getCnid());
				// A missing pocket-money value is shown as an empty field rather than the text
				// "null".
				ed_apinfo_pocket_money.setText(prf.getPocket_money() == null ? "" : prf.getPocket_money().toString());
			}
		});

	}

	/**
	 * 创建或更新个人资料
	 */
	public void createOrUpdateProfile() {
		try {
			JSONObject jsondata = new JSONObject();
			jsondata.put("name", ed_apinfo_username.getText().toString());
			jsondata.put("cnid", ed_apinfo_useridcard.getText().toString());
			jsondata.put("pocket_money", ed_apinfo_pocket_money.getText().toString());

			// The position id is always sent as 1.
			jsondata.put("position_id", 1);
			// Parses the displayed general address back into province, city and district through
			// the database. The street comes from its own separate field.
			Address address = new Address(db,(ed_apinfo_address.getText().toString()));
			JSONObject resident_address_attributes = new JSONObject();
			resident_address_attributes.put("province", address.getProvince());
			resident_address_attributes.put("city", address.getCity());
			resident_address_attributes.put("district", address.getDistrict());

			resident_address_attributes.put("street", ed_reg_editext_apply_address.getText().toString());
			jsondata.put("resident_address_attributes", resident_address_attributes);

			address = new Address(db,(ed_apinfo_home_address.getText().toString()));
			JSONObject family_address_attributes = new JSONObject();
			family_address_attributes.put("province", address.getProvince());
			family_address_attributes.put("city", address.getCity());
			family_address_attributes.put("district", address.getDistrict());
			family_address_attributes.put("street", ed_apinfo_home_With_address.getText().toString());
			jsondata.put("family_address_attributes", family_address_attributes);
			// The buttons are handed to the processor together with the callback. Only success is
			// overridden here, so next() is the only follow-up this screen adds.
			AlrorexApi.createOrUpdateProfile(jsondata, new JSONObjectProcessor(this, btn_apinfo_next, btn_right, process_back_btn, process_next_btn) {
				@Override
				public void success(JSONObject json) {
					next();
				}
			});
			// The report is sent right after the request is started and does not wait for its
			// result.
			WeDefendReporter.getInstance().doWeDefendReport("Apply_CreateOrUpdateProfile", null);
		} catch (Exception e) {
			// Any JSON or address-parsing failure is printed and swallowed, so no request is sent
			// and the user gets no message.
			e.printStackTrace();
		}
	}

	/**
	 * 检查口袋钱
	 * 
	 * @return true 验证成功, false 验证失败
	 */
	private boolean checkPocketMoney() {
		String pocket_money = ed_apinfo_pocket_money.getText().toString();
		float a = 0;
		try {
			a = Float.parseFloat(pocket_money);
		} catch (Exception e) {
			tv_pin_pocket_money.setVisibility(View.VISIBLE);
			return false;
		}
		if (a < 0) {
			tv_pin_pocket_money.setVisibility(View.VISIBLE);
		} else {
			tv_pin_pocket_money.setVisibility(View.GONE);
			return true;
		}

		return false;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Checks run only when a field loses focus, never while the user is typing.
		if (!hasFocus) {
			switch (v.getId()) {
			case R.id.ed_apinfo_username:
				// Every case first hides all error labels, so at most the label of the field just
				// left can be visible afterwards.
				clearAllError();
				tv_pin_errousername.setVisibility(View.GONE);
				efficacydata();
				break;
			case R.id.ed_apinfo_useridcard:
				clearAllError();
				tv_pin_errouseridcard.setVisibility(View.GONE);
				// The raw text length must be exactly 18 characters. It is not trimmed here, so
				// surrounding spaces count toward the length.
				if (18 != ed_apinfo_useridcard.getText().length()) {
					tv_pin_errouseridcard.setVisibility(View.VISIBLE);
				} else {
					tv_pin_errouseridcard.setVisibility(View.GONE);
				}
				break;
			case R.id.ed_apinfo_pocket_money:
				clearAllError();
				checkPocketMoney();
				break;
			case R.id.ed_reg_editext_apply_address:
				clearAllError();
				tv_pin_errouser_apply_address.setVisibility(View.GONE);
				String apply_address = ed_reg_editext_apply_address.getText().toString().trim();
				// The trimmed street must be at least 5 characters. For example, "12 Rd" passes
				// and "Rd 1" fails.
				if (apply_address.length() < 5) {
					tv_pin_errouser_apply_address.setVisibility(View.VISIBLE);
					tv_pin_errouser_apply_address.setText(R.string.contact_dress);
				} else {
					tv_pin_errouser_apply_address.setVisibility(View.GONE);
				}
				break;
			case R.id.ed_apinfo_home_With_address:
				clearAllError();
				tv_pin_errouser_with_address.setVisibility(View.GONE);
				String ed_apinfo_home_With_address_str = ed_apinfo_home_With_address.getText().toString().trim();
				if (ed_apinfo_home_With_address_str.length() < 5) {
					tv_pin_errouser_with_address.setVisibility(View.VISIBLE);
					tv_pin_errouser_with_address.setText(R.string.contact_dress);
				} else {
					tv_pin_errouser_with_address.setVisibility(View.GONE);
				}
				break;
			}
		}

	}

	private void efficacydata() {
		// The label text is reset to the default message first, because the length branches below
		// replace it. Otherwise a stale length message could appear for a character-check failure.
		tv_pin_errousername.setText(R.string.application_process_errousername);
		String ed_apinfo_username_str = ed_apinfo_username.getText().toString().trim();
		int lenghts = ed_apinfo_username_str.length();
		// The character check comes before the length checks. Valid names are 2 to 24 trimmed
		// characters long, both limits included, so a single character shows the too-short
		// message.
		if (!Helper.checkchina(this, ed_apinfo_username_str)) {
			tv_pin_errousername.setVisibility(View.VISIBLE);
		} else if (lenghts < 2) {
			tv_pin_errousername.setVisibility(View.VISIBLE);
			tv_pin_errousername.setText(R.string.contact_intodata);
		} else if (lenghts > 24) {
			tv_pin_errousername.setVisibility(View.VISIBLE);
			tv_pin_errousername.setText(R.string.contact_outdata);
		} else {
			tv_pin_errousername.setVisibility(View.GONE);
		}

	}

	/**
	 * Hides every error label, including the picture and area labels that no focus case sets.
	 */
	private void clearAllError() {
		tv_pin_errousername.setVisibility(View.GONE);
		tv_pin_errouseridcard.setVisibility(View.GONE);
		tv_pin_errouserpic.setVisibility(View.GONE);
		tv_pin_pocket_money.setVisibility(View.GONE);
		tv_pin_errouser_apinfo_address.setVisibility(View.GONE);
		tv_pin_errouser_apply_address.setVisibility(View.GONE);
		tv_pin_errouser_home_address.setVisibility(View.GONE);
		tv_pin_errouser_with_address.setVisibility(View.GONE);
	}

	private LocationUtil.OnLocationReturnListener locationListener = new LocationUtil.OnLocationReturnListener() {
		@Override
		public void onSuccess(AMapLocation aMapLocation) {
			// A null map means the fix could not be matched to a known region. The user gets a
			// toast and no field is touched.
			HashMap<LocationUtil.LocationKey, String> locationMap = locationUtil.getRelatedLocationInAlrorex(aMapLocation);
			if (locationMap == null) {
				Toast.makeText(ApplyPersonalInfoActivity.this, getResources().getString(R.string.gps_location_failed), Toast.LENGTH_LONG).show();
				return;
			}
			// The area comes from the mapped names, while the street is taken straight from the
			// location result. Both error labels in the group are cleared.
			if (isLocationForCurrent) {
				ed_apinfo_address.setText(Address.getGeneralAddress(locationMap.get(LocationUtil.LocationKey.KEY_PROVINCE_NAME),
						locationMap.get(LocationUtil.LocationKey.KEY_CITY_NAME), locationMap.get(LocationUtil.LocationKey.KEY_DISTRICT_NAME)));
				tv_pin_errouser_apinfo_address.setVisibility(View.GONE);
				ed_reg_editext_apply_address.setText(aMapLocation.getStreet());
				tv_pin_errouser_apply_address.setVisibility(View.GONE);
			} else {
				ed_apinfo_home_address.setText(Address.getGeneralAddress(locationMap.get(LocationUtil.LocationKey.KEY_PROVINCE_NAME),
						locationMap.get(LocationUtil.LocationKey.KEY_CITY_NAME), locationMap.get(LocationUtil.LocationKey.KEY_DISTRICT_NAME)));
				tv_pin_errouser_home_address.setVisibility(View.GONE);
				ed_apinfo_home_With_address.setText(aMapLocation.getStreet());
				tv_pin_errouser_with_address.setVisibility(View.GONE);
			}
		}
	};
}
