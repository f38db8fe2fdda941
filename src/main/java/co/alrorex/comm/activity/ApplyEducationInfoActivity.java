/*
 * Collects the user's education record: the school (autocompleted from school names in the local
 * database), the degree (picked from a popup list of degrees from the same database), the
 * enrolment and graduation years (from a chooser activity), the province/city/district (from a
 * picker activity or device location) and the street address. onCreate builds the views, loads the
 * school names, then asks AlrorexApi for existing education records and fills the form from the
 * first one. That loaded record also replaces educationInfo. Submitting checks that every field is
 * filled, then creates or updates the record depending on educationInfo's id, and calls next()
 * when the request succeeds. Most inputs are enabled only when AppApplication.canEditProfile is
 * set.
 */
package co.alrorex.comm.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.alrorex.comm.AppApplication;
import co.alrorex.comm.adapter.DropDownListAdapter;
import co.alrorex.comm.api.bean.Address;
import co.alrorex.comm.api.bean.Degrees;
import co.alrorex.comm.api.bean.EducationInfo;
import co.alrorex.comm.api.bean.School;
import co.alrorex.comm.db.Database;
import co.alrorex.comm.db.impl.DatabaseImpl;
import co.alrorex.comm.process.BaseProcessActivity;
import co.alrorex.comm.reconstruction.api.AlrorexApi;
import co.alrorex.comm.reconstruction.api.processor.JSONArrayProcessor;
import co.alrorex.comm.reconstruction.api.processor.JSONObjectProcessor;
import co.alrorex.comm.util.FastJsonTools;
import co.alrorex.comm.util.Helper;
import co.alrorex.comm.util.LocationUtil;
import co.alrorex.comm.util.AlrorexUtil;
import co.alrorex.comm.x.WeDefendReporter;
import co.alrorex.uledai.R;

import com.amap.api.location.AMapLocation;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplyEducationInfoActivity extends BaseProcessActivity implements
		View.OnClickListener, PopupWindow.OnDismissListener, View.OnFocusChangeListener {

	private RelativeLayout btn_back;

	private TextView head_title;

	private RelativeLayout head_right;

	private TextView head_right_text;

	private AutoCompleteTextView ed_aeim_school;

	/**
	 * Holds the chosen degree id and years, and after getEducation the whole loaded record
	 * including its id. isNewEducation reads that id to choose between create and update.
	 */
	private EducationInfo educationInfo = new EducationInfo();

	private Database db;

	private TextView tv_aeim_education;

	private TextView tv_pin_errouserschool;

	private TextView tv_aeim_educationerror;

	private TextView tv_aeim_entrance;

	private TextView tv_aeim_entranceerror;

	private TextView tv_aeim_student_id_photos;

	private TextView tv_aeim_student_id_photoserror;

	private TextView ed_aeim_provincecity;

	private TextView ed_aeim_provincecityerror;

	private EditText ed_aeim_detailed_address;

	private TextView ed_aeim_detailed_addresserror;

	private Button btn_nextstep;

	private ListView lv_ddl_list;

	private PopupWindow education_list;

	/**
	 * School names in the same order as db.getSchools(), filled by schooldate in onCreate and used
	 * as the autocomplete source each time the school field is clicked.
	 */
	private String[] getschool;

	/**
	 * Set only when the year chooser returns a valid pair; SubmitEducationInfo turns it into the
	 * request date, so it stays 0 until the chooser has been used.
	 */
	private int enrolled;

	private int graduated;

	/**
	 * A focus sink: giving it focus takes focus away from the detailed address field, so that
	 * field's onFocusChange length check runs before anything is submitted.
	 */
	private EditText et_nextstep;

	/**
	 * Takes focus off the inputs, then runs the same validate-and-send path as the next button.
	 */
	@Override
	public void save() {
		et_nextstep.requestFocus();
		submit();
	}

	public static void launch(Activity activity) {
		Intent intent = new Intent(activity, ApplyEducationInfoActivity.class);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}

	/**
	 * Same as the plain launch, but passes the bundle under the PARAMS extra key.
	 */
	public static void launch(Activity activity, Bundle bundle) {
		Intent intent = new Intent(activity, ApplyEducationInfoActivity.class);
		intent.putExtra(PARAMS, bundle);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}

	/** 地址定位 */
	private TextView tv_dormitory_location_use_current;
	/**
	 * Created in initview, started by the "use current" link and stopped in onDestroy; its results
	 * arrive in locationListener.
	 */
	private LocationUtil locationUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		educationInfo = new EducationInfo();
		// The database must exist before schooldate and getEducation, because both read from it.
		db = new DatabaseImpl(this);
		// Views are bound before getEducation, because its callback writes straight into them.
		initview();
		schooldate();
		getEducation();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any locating started by the "use current" link.
		locationUtil.stopLocate();
	}

	private void initview() {

		btn_back = (RelativeLayout) findViewById(R.id.head_back);
		btn_back.setOnClickListener(this);
		head_title = (TextView) findViewById(R.id.head_title);
		head_title
				.setText(R.string.application_process_details_educational_information);
		head_right = (RelativeLayout) findViewById(R.id.head_right);
		head_right.setOnClickListener(this);
		head_right_text = (TextView) findViewById(R.id.head_right_text);
		head_right_text.setText(R.string.application_process_failed_ok);
		ed_aeim_school = (AutoCompleteTextView) findViewById(R.id.ed_aeim_school);
		ed_aeim_school.requestFocus();
		ed_aeim_school.setOnClickListener(this);
		tv_pin_errouserschool = (TextView) findViewById(R.id.tv_pin_errouserschool);
		tv_aeim_education = (TextView) findViewById(R.id.tv_aeim_education);
		tv_aeim_education.setOnClickListener(this);
		tv_aeim_educationerror = (TextView) findViewById(R.id.tv_aeim_educationerror);
		tv_aeim_entrance = (TextView) findViewById(R.id.tv_aeim_entrance);
		tv_aeim_entrance.setOnClickListener(this);
		tv_aeim_entranceerror = (TextView) findViewById(R.id.tv_aeim_entranceerror);
		tv_aeim_student_id_photos = (TextView) findViewById(R.id.tv_aeim_student_id_photos);
		tv_aeim_student_id_photos.setOnClickListener(this);
		tv_aeim_student_id_photoserror = (TextView) findViewById(R.id.tv_aeim_student_id_photoserror);
		ed_aeim_provincecity = (TextView) findViewById(R.id.ed_aeim_provincecity);
		ed_aeim_provincecity.setOnClickListener(this);
		ed_aeim_provincecityerror = (TextView) findViewById(R.id.ed_aeim_provincecityerror);
		ed_aeim_detailed_address = (EditText) findViewById(R.id.ed_aeim_detailed_address);
		ed_aeim_detailed_address.setOnFocusChangeListener(this);
		ed_aeim_detailed_addresserror = (TextView) findViewById(R.id.ed_aeim_detailed_addresserror);
		btn_nextstep = (Button) findViewById(R.id.btn_next);
		btn_nextstep.setOnClickListener(this);
		et_nextstep = (EditText) findViewById(R.id.et_nextstep);
		et_nextstep.setOnFocusChangeListener(this);

		// Only these inputs depend on canEditProfile; the student id photos link, the next button
		// and the header action stay active either way.
		ed_aeim_school.setEnabled(AppApplication.canEditProfile);
		tv_aeim_education.setEnabled(AppApplication.canEditProfile);
		tv_aeim_entrance.setEnabled(AppApplication.canEditProfile);
		ed_aeim_provincecity.setEnabled(AppApplication.canEditProfile);
		ed_aeim_detailed_address.setEnabled(AppApplication.canEditProfile);

		/** 定位 */
		locationUtil = new LocationUtil(ApplyEducationInfoActivity.this,
				locationListener);
		tv_dormitory_location_use_current = (TextView) findViewById(R.id.tv_dormitory_location_use_current);
		// Adds the underline flag to the existing paint flags so the text looks like a link; other
		// flags are kept.
		tv_dormitory_location_use_current.setPaintFlags(tv_dormitory_location_use_current.getPaintFlags()
				| Paint.UNDERLINE_TEXT_FLAG);
		tv_dormitory_location_use_current.setOnClickListener(this);
		tv_dormitory_location_use_current.setEnabled(AppApplication.canEditProfile);
	}

	/**
	 * 提交
	 */
	private void submit() {
		// If the detailed address field had focus, moving focus here fires its onFocusChange check
		// first.
		et_nextstep.requestFocus();
		// Sends a request only when all five fields are non-empty; otherwise judgeisnull has
		// already shown the error texts.
		if (judgeisnull()) {
			if (isNewEducation()) {
				SubmitEducationInfo();
			} else {
				UpdateEducationInfo();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
		case R.id.head_right:
			submit();
			break;
		// The adapter is rebuilt from getschool on every click and hides the school error while
		// the user edits.
		case R.id.ed_aeim_school:// 学校输入框点击事件
			tv_pin_errouserschool.setVisibility(View.GONE);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_dropdown_item_1line, getschool);
			ed_aeim_school.setAdapter(adapter);
			break;
		case R.id.tv_aeim_education:// 弹出文凭列表
			createPopforEducation();

			break;
		case R.id.tv_aeim_entrance:
			Intent intent = new Intent(this,
					ChooseEnrolledAndGraduatedActivity.class);
			// The reply is handled in onActivityResult under YEAR_CODE.
			startActivityForResult(intent, YEAR_CODE);
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		// 使用当前的地址
		case R.id.tv_dormitory_location_use_current:
			locationUtil.startLocate();
			break;
		case R.id.ed_aeim_provincecity:// 省市区选择
			// Request code 100 is matched in onActivityResult, which reads the chosen names from
			// the PARAMS bundle.
			ProvinceCityActivity.launch(this, 100);
			ApplyEducationInfoActivity.this.overridePendingTransition(
					R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.head_back:
			onBackPressed();
			break;
		default:// 缺省事件
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// In process mode, leaving needs confirmation: the positive button finishes the activity,
		// and the negative button only closes the dialog.
		if (isProcessMode()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setMessage(
							R.string.application_process_education_info_quit)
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
					}).create().show();
		} else {
			finish();
		}
	}

	/**
	 * 内容填写判空 true表示不为空 false表示为空
	 */
	private boolean judgeisnull() {
		// Every field is checked, with no early return, so all empty fields show their error texts
		// at once rather than one per attempt.
		boolean judge = true;

		// 学校名称
		String schoolname = ed_aeim_school.getText().toString().trim();
		// 文凭
		String education = tv_aeim_education.getText().toString().trim();
		// 入学年份
		String entrance = tv_aeim_entrance.getText().toString().trim();
		// 所在省市区
		String provincecity = ed_aeim_provincecity.getText().toString().trim();
		// 所在地区详细地址
		String detailed_address = ed_aeim_detailed_address.getText().toString()
				.trim();

		if ("".equals(schoolname) || schoolname == null) {// 输入框判空#
			judge = false;
			tv_pin_errouserschool.setVisibility(View.VISIBLE);
			tv_pin_errouserschool.setText(R.string.efficacy_errouserschool);
		}
		if ("".equals(education) || education == null) {// 输入框判空#
			judge = false;
			tv_aeim_educationerror.setVisibility(View.VISIBLE);
			tv_aeim_educationerror.setText(R.string.efficacy_educationerror);
		}
		// The years text must split on "-" into at least two parts: "2012-2016" passes, while
		// "2012" shows the entrance error.
		if ("".equals(entrance) || entrance == null
				|| entrance.split("-").length < 2) {// 输入框判空#
			judge = false;
			tv_aeim_entranceerror.setVisibility(View.VISIBLE);
			tv_aeim_entranceerror.setText(R.string.efficacy_entranceerror);
		}
		if ("".equals(provincecity) || provincecity == null) {// 输入框判空#
			judge = false;
			ed_aeim_provincecityerror.setVisibility(View.VISIBLE);
			ed_aeim_provincecityerror
					.setText(R.string.efficacy_errouser_apinfo_address);
		}
		if ("".equals(detailed_address) || detailed_address == null) {// 输入框判空#
			judge = false;
			ed_aeim_detailed_addresserror.setVisibility(View.VISIBLE);
			ed_aeim_detailed_addresserror
					.setText(R.string.efficacy_errouser_apply_address);
		}
		return judge;
	}

	/**
	 * Builds a new popup each time it is called. Choosing a row stores that degree's id in
	 * educationInfo as a string and shows its name. If db.getDegrees() returns null, the list
	 * stays empty.
	 */
	public void createPopforEducation() {
		Helper.closeSoftInput(this);
		// 利用layoutInflater获得View
		View popview = LayoutInflater.from(this).inflate(
				R.layout.pop_drop_down_list, null);
		lv_ddl_list = (ListView) popview.findViewById(R.id.lv_ddl_list);
		final DropDownListAdapter adapter = new DropDownListAdapter(this);

		Degrees[] degrees = db.getDegrees();
		if (degrees != null) {
			adapter.setList(degrees);
		}

		lv_ddl_list.setAdapter(adapter);
		lv_ddl_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Concatenating with "" turns the numeric id into the String that setDegree_id
				// takes.
				educationInfo.setDegree_id("" + adapter.getList().get(position)
						.getId());
				tv_aeim_education.setText(adapter.getList().get(position)
						.getName());
				education_list.dismiss();
			}
		});

		// The last argument makes the popup focusable, so it takes touches until a row is picked
		// or it is dismissed.
		education_list = new PopupWindow(popview,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		education_list.setBackgroundDrawable(null);
		education_list.setOnDismissListener(this);
		education_list.showAsDropDown(tv_aeim_education, 0, 0);
		tv_aeim_educationerror.setVisibility(View.GONE);

	}

	private final int YEAR_CODE = 1000;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 with an "idcardpic" count of at least 2 hides both student id photo
		// views.
		if (requestCode == 1
				&& resultCode == Activity.RESULT_OK
				&& data.getIntExtra("idcardpic", 0) >= 2) {
			tv_aeim_student_id_photos.setVisibility(View.GONE);
			tv_aeim_student_id_photoserror.setVisibility(View.GONE);
		}
		if (Activity.RESULT_OK == resultCode && requestCode == YEAR_CODE) {
			// Missing extras fall back to 2010 and 2014. A pair is accepted only when graduation
			// is later than enrolment: 2012 and 2016 show "2012-2016", while 2016 and 2016 are
			// ignored and the previous values are kept.
			int newEnrolled = data.getIntExtra("enrolled", 2010);
			int newGraduated = data.getIntExtra("graduated", 2014);
			if (newGraduated > newEnrolled) {
				enrolled = newEnrolled;
				graduated = newGraduated;
				tv_aeim_entrance.setText(enrolled + "-" + graduated);
				// The years also go into educationInfo, so UpdateEducationInfo picks them up
				// through its request dates.
				educationInfo.setEnrolled_at(enrolled + "");
				educationInfo.setGraduated_at(graduated + "");
				tv_aeim_entranceerror.setVisibility(View.GONE);
			}
		}
		if (requestCode == 100
				&& resultCode == Activity.RESULT_OK) {
			Bundle bundle = data
					.getBundleExtra(PARAMS);
			// Joins the picked province, city and area names into the single display string that
			// Address later parses back.
			ed_aeim_provincecity.setText(Address.getGeneralAddress(
					bundle.getString("pro_name"),
					bundle.getString("city_name"),
					bundle.getString("area_name")));
			ed_aeim_provincecityerror.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDismiss() {
		education_list.dismiss();
	}

	/**
	 * Sends the form as a new record. Dates get a fixed month and day: enrolled 2012 becomes
	 * "2012-09-01" and graduated 2016 becomes "2016-07-01". Province, city and district come from
	 * parsing the displayed region text with the database. Any exception is printed and swallowed,
	 * so in that case no request is sent and no report is made.
	 */
	public void SubmitEducationInfo() {
		try {
			JSONObject requestJson = new JSONObject();
			requestJson.put("school", ed_aeim_school.getText().toString());
			requestJson.put("degree_id", educationInfo.getDegree_id());
			requestJson.put("enrolled_at", enrolled + "-09-01");
			requestJson.put("graduated_at", graduated + "-07-01");
			Address address = new Address(db, ed_aeim_provincecity.getText()
					.toString());
			requestJson.put("province", address.getProvince());
			requestJson.put("city", address.getCity());
			requestJson.put("district", address.getDistrict());
			requestJson.put("street", ed_aeim_detailed_address.getText()
					.toString());

			AlrorexApi.createEducation(requestJson, new JSONObjectProcessor(this,
					btn_nextstep, head_right, process_back_btn,
					process_next_btn) {
				@Override
				public void success(JSONObject json) {
					ApplyEducationInfoActivity.this.next();
				}
			});
			// This report runs as soon as the request is issued, not when it succeeds.
			WeDefendReporter.getInstance().doWeDefendReport(
					"Apply_SubmitEduInfo", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike SubmitEducationInfo, it takes the dates from educationInfo rather than from enrolled
	 * and graduated. Those fields are still 0 unless the chooser returned, while educationInfo
	 * holds either the loaded dates or the newly chosen ones.
	 */
	public void UpdateEducationInfo() {
		try {
			JSONObject requestJson = new JSONObject();
			requestJson.put("school", ed_aeim_school.getText().toString());
			requestJson.put("degree_id", educationInfo.getDegree_id());
			requestJson.put("enrolled_at",
					educationInfo.getRequestEnrolledDate());
			requestJson.put("graduated_at",
					educationInfo.getRequestGraduatedDate());

			Address address = new Address(db, ed_aeim_provincecity.getText()
					.toString());
			requestJson.put("province", address.getProvince());
			requestJson.put("city", address.getCity());
			requestJson.put("district", address.getDistrict());
			requestJson.put("street", ed_aeim_detailed_address.getText()
					.toString());

			// Identifies the record by the id that getEducation loaded.
			AlrorexApi.updateEducation(educationInfo.getId(), requestJson,
					new JSONObjectProcessor(this, btn_nextstep, head_right,
							process_back_btn, process_next_btn) {
						@Override
						public void success(JSONObject json) {
							ApplyEducationInfoActivity.this.next();
						}
					});

			WeDefendReporter.getInstance().doWeDefendReport(
					"Apply_UpdateEduInfo", null);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Only the first record in the returned array is used. The parsed object replaces
	 * educationInfo completely, including its id, so a degree picked before the reply arrives is
	 * overwritten. An empty array leaves the form blank and the record new.
	 */
	public void getEducation() {
		AlrorexApi.getEducations(new JSONArrayProcessor(this) {

			@Override
			public void success(JSONArray json) {
				if (json.length() > 0) {
					try {
						JSONObject educationJson = json.getJSONObject(0);
						if (educationJson != null) {
							educationInfo = FastJsonTools.getObject(
									educationJson.toString(),
									EducationInfo.class);
							tv_aeim_entrance.setText(AlrorexUtil
									.getDateInSchool(
											educationInfo.getEnrolled_at(),
											educationInfo.getGraduated_at()));

							Degrees degrees = db.getDegrees(educationInfo
									.getDegree_id());
							if (degrees != null) {
								tv_aeim_education.setText(degrees.getName());
							}
							ed_aeim_school.setText(educationInfo.getSchool());
							ed_aeim_provincecity
									.setText(educationInfo.getAddress()
											.getGeneralAddress(db));

							ed_aeim_detailed_address.setText(educationInfo
									.getAddress().getStreet());
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private boolean isNewEducation() {
		// An id of -1 (or no object) means nothing was loaded from the server, so submit creates a
		// record instead of updating one.
		return educationInfo == null || educationInfo.getId() == -1;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		int id = v.getId();
		if (!hasFocus) {
			switch (id) {
			case R.id.ed_aeim_detailed_address:
				isschoolnull();
				clearAllError();
				ed_aeim_detailed_addresserror.setVisibility(View.GONE);
				String address = ed_aeim_detailed_address.getText().toString()
						.trim();
				if (address.length() < 5) {
					ed_aeim_detailed_addresserror.setVisibility(View.VISIBLE);
					ed_aeim_detailed_addresserror
							.setText(R.string.contact_dress);
					break;
				}
				ed_aeim_detailed_addresserror.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	}

	private void isschoolnull() {
		String schoolName = ed_aeim_school.getText().toString().trim();
		if (!"".equals(schoolName) && schoolName != null) {
			tv_pin_errouserschool.setVisibility(View.GONE);
		}
	}

	/**
	 * Leaves the entrance and student id photo error views as they are.
	 */
	private void clearAllError() {
		tv_pin_errouserschool.setVisibility(View.GONE);
		tv_aeim_educationerror.setVisibility(View.GONE);
		ed_aeim_provincecityerror.setVisibility(View.GONE);
		ed_aeim_detailed_addresserror.setVisibility(View.GONE);
	}

	/**
	 * 从数据库读取学校名称列表，供学校输入框自动补全
	 */
	private void schooldate() {
		// Each index i of getschool holds the name of Schools[i].
		School[] Schools = db.getSchools();
		getschool = new String[Schools.length];
		for (int i = 0; i < Schools.length; i++) {
			String schoolname = Schools[i].getName();
			getschool[i] = schoolname;
		}
	}

	@Override
	public int getContentViewId() {
		return R.layout.activity_applyeducationinformationiation;
	}

	/**
	 * Maps the fix to the app's own region names. A null map shows a failure toast and leaves the
	 * fields unchanged. Otherwise the region and street are filled in and both address errors are
	 * hidden.
	 */
	private LocationUtil.OnLocationReturnListener locationListener = new LocationUtil.OnLocationReturnListener() {
		@Override
		public void onSuccess(AMapLocation location) {
			HashMap<LocationUtil.LocationKey, String> map = locationUtil
					.getRelatedLocationInAlrorex(location);
			if (map == null) {
				Toast.makeText(
						ApplyEducationInfoActivity.this,
						ApplyEducationInfoActivity.this
								.getResources().getString(
										R.string.gps_location_failed),
						Toast.LENGTH_LONG).show();
			} else {
				ed_aeim_provincecity.setText(Address.getGeneralAddress(
						map.get(LocationUtil.LocationKey.KEY_PROVINCE_NAME),
						map.get(LocationUtil.LocationKey.KEY_CITY_NAME),
						map.get(LocationUtil.LocationKey.KEY_DISTRICT_NAME)));
				ed_aeim_provincecityerror.setVisibility(View.GONE);

				ed_aeim_detailed_address.setText(location.getStreet());
				ed_aeim_detailed_addresserror.setVisibility(View.GONE);
			}
		}
	};
}
