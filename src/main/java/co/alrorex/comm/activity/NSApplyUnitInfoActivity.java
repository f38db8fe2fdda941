/*
 * Lets the user enter and submit details of their work unit: name, phone, department, position,
 * entry date, income and company address. On create it binds the views, wires the listeners and
 * asks the server for any saved record. A loaded record fills the fields and sets updateId, which
 * later decides whether submit creates a record or updates one. Province, city and district ids
 * are shared by the loader, the location listener, the region picker result and submit. Each field
 * is checked when it loses focus and again in submit, which sends the request only when
 * isAllInitialized accepts every value, and calls next() on success.
 */
package co.alrorex.comm.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.alrorex.comm.adapter.PositionListAdapter;
import co.alrorex.comm.api.bean.NSUnit;
import co.alrorex.comm.api.bean.NSUnitRequest;
import co.alrorex.comm.api.bean.Position;
import co.alrorex.comm.api.bean.ResidentAddress;
import co.alrorex.comm.db.Database;
import co.alrorex.comm.db.impl.DatabaseImpl;
import co.alrorex.comm.process.BaseProcessActivity;
import co.alrorex.comm.reconstruction.api.AlrorexApi;
import co.alrorex.comm.reconstruction.api.processor.JSONObjectProcessor;
import co.alrorex.comm.timepicker.timepicker.DatePicker;
import co.alrorex.comm.util.FastJsonTools;
import co.alrorex.comm.util.Helper;
import co.alrorex.comm.util.LocationUtil;
import co.alrorex.comm.util.AlrorexUtil;
import co.alrorex.uledai.R;

import com.amap.api.location.AMapLocation;

import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

/**
 * One instance serves as both the click listener and the focus listener for all its views; both
 * handlers dispatch on the view id.
 */
public class NSApplyUnitInfoActivity extends BaseProcessActivity implements
		View.OnClickListener, View.OnFocusChangeListener {

	@ViewInject(id = R.id.head_back)
	private View head_back;
	@ViewInject(id = R.id.head_title)
	private TextView head_title;
	@ViewInject(id = R.id.head_right)
	private View head_right;
	@ViewInject(id = R.id.tv_use_current_addr)
	private TextView tv_use_current_addr;

	@ViewInject(id = R.id.et_unit_name)
	private EditText et_unit_name;
	@ViewInject(id = R.id.et_unit_tel)
	private EditText et_unit_tel;
	@ViewInject(id = R.id.et_unit_department)
	private EditText et_unit_department;

	@ViewInject(id = R.id.et_addr_detail)
	private EditText et_addr_detail;
	@ViewInject(id = R.id.tv_addr)
	private TextView tv_addr;
	@ViewInject(id = R.id.et_money_in)
	private EditText et_money_in;
	@ViewInject(id = R.id.et_money_out)
	private EditText et_money_out;
	@ViewInject(id = R.id.tv_position)
	private TextView tv_position;
	@ViewInject(id = R.id.tv_time)
	private TextView tv_time;
	@ViewInject(id = R.id.tv_position_error)
	private TextView tv_position_error;
	@ViewInject(id = R.id.tv_time_error)
	private TextView tv_time_error;
	@ViewInject(id = R.id.tv_money_in_error)
	private TextView tv_money_in_error;
	@ViewInject(id = R.id.tv_money_out_error)
	private TextView tv_money_out_error;
	@ViewInject(id = R.id.tv_addr_error)
	private TextView tv_addr_error;
	@ViewInject(id = R.id.tv_unit_name_error)
	private TextView tv_unit_name_error;
	@ViewInject(id = R.id.tv_unit_tel_error)
	private TextView tv_unit_tel_error;
	@ViewInject(id = R.id.tv_unit_department_error)
	private TextView tv_unit_department_error;
	@ViewInject(id = R.id.tv_addr_detail_error)
	private TextView tv_addr_detail_error;
	@ViewInject(id = R.id.btn_next)
	private Button btn_next;

	@ViewInject(id = R.id.ll_addr_detail)
	private LinearLayout ll_addr_detail;

	/**
	 * Created on the first opening of the position picker and reused after that.
	 */
	private Database db;
	/**
	 * Server id of the chosen position. It comes from the loaded record or from a picker choice,
	 * and submit reports an error while it is null.
	 */
	private Integer positionType;
	/**
	 * Entry date sent as entry_time. It is set from the loaded record or from checkDate after the
	 * date picker's OK.
	 */
	private String startTime;
	/**
	 * Built on the first call to showDatePicker and shown again on later calls, so the picker
	 * keeps its last selection.
	 */
	private AlertDialog datePickDialog;
	/**
	 * Region ids sent with the request. Submit needs a non-empty province, while city and district
	 * are passed along unchecked.
	 */
	private String province, city, district;
	private LocationUtil locationUtil;
	// id of the existing unit record; null means a new one is created
	private String updateId;
	/**
	 * Reveals the later fields once the phone text reaches 10 characters. The visibility test on
	 * the department field means it acts only while that field is hidden, and it never hides the
	 * fields again if the text gets shorter.
	 */
	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (s.length() >= 10
					&& et_unit_department.getVisibility() != View.VISIBLE) {
				et_unit_department.setVisibility(View.VISIBLE);
				tv_position.setVisibility(View.VISIBLE);
				tv_time.setVisibility(View.VISIBLE);
				et_money_in.setVisibility(View.VISIBLE);
				findViewById(R.id.view_line2).setVisibility(View.VISIBLE);
				tv_addr.setVisibility(View.VISIBLE);
				ll_addr_detail.setVisibility(View.VISIBLE);
				findViewById(R.id.view_line3).setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	@Override
	protected void onCreate(Bundle savedBundleInstance) {
		super.onCreate(savedBundleInstance);
		FinalActivity.initInjectedView(this);
		initView();
		initData();
		// Must exist before the current-address button can call startLocate and before onDestroy
		// calls stopLocate.
		locationUtil = new LocationUtil(this, locationListener);
		// In process mode with an empty name, every field after the phone starts hidden. The phone
		// watcher reveals them later, and save uses their visibility to choose how much to check.
		if (isProcessMode() && et_unit_name.getText().toString().isEmpty()) {
			et_unit_department.setVisibility(View.GONE);
			tv_position.setVisibility(View.GONE);
			tv_time.setVisibility(View.GONE);
			et_money_in.setVisibility(View.GONE);
			findViewById(R.id.view_line2).setVisibility(View.GONE);
			tv_addr.setVisibility(View.GONE);
			ll_addr_detail.setVisibility(View.GONE);
			findViewById(R.id.view_line3).setVisibility(View.GONE);
		}
	}

	private void initData() {
		// On success every field is filled from the saved unit. The error callback is empty, so on
		// failure the fields stay blank and updateId stays null, and submit will create a new
		// record.
		AlrorexApi.getNSUnitInfo(new JSONObjectProcessor(this) {
			@Override
			public void success(JSONObject json) throws Exception {
				NSUnit unit = FastJsonTools.getObject(json.toString(),
						NSUnit.class);
				// A record without an id leaves updateId null, which sends submit down the create
				// path.
				updateId = unit.getId() == null ? null : unit.getId()
						.toString();
				et_unit_name.setText(unit.getName());
				et_unit_tel.setText(unit.getTelephone());
				et_unit_department.setText(unit.getDepartment());
				positionType = unit.getPosition_id();
				// A null position type is passed as an empty code when the label text is looked
				// up.
				tv_position
						.setText(AlrorexUtil.getPositionViaCode(
								positionType == null ? "" : positionType
										.toString(),
								NSApplyUnitInfoActivity.this));
				startTime = AlrorexUtil.cutTailForTime(unit.getEntry_time());
				tv_time.setText(startTime);
				// Income is shown with no decimals, so 1234.56 appears as "1235".
				et_money_in
						.setText(unit.getIncome() == null ? "" : String.format(
								"%.0f", unit.getIncome()));
				ResidentAddress addr = unit.getCompany_address();
				// With no company address the region ids stay null, and submit then shows the
				// address error.
				if (addr != null) {
					province = addr.getProvince();
					city = addr.getCity();
					district = addr.getDistrict();
					tv_addr.setText(AlrorexUtil.getAddressViaCode(province, city,
							district, NSApplyUnitInfoActivity.this));
					et_addr_detail.setText(addr.getStreet());
				}
			}

			@Override
			public void error(int state, JSONObject json) throws Exception {
			}
		});
	}

	/**
	 * A null map shows a long toast and leaves the address untouched. Otherwise it stores the ids,
	 * shows the names joined with "、", fills the street from the fix and hides both address error
	 * labels.
	 */
	private LocationUtil.OnLocationReturnListener locationListener = new LocationUtil.OnLocationReturnListener() {
		@Override
		public void onSuccess(AMapLocation location) {
			HashMap<LocationUtil.LocationKey, String> map = locationUtil
					.getRelatedLocationInAlrorex(location);
			if (map == null) {
				Toast.makeText(
						NSApplyUnitInfoActivity.this,
						getResources()
								.getString(R.string.gps_location_failed), 1)
						.show();
			} else {
				province = map.get(LocationUtil.LocationKey.KEY_PROVINCE_ID);
				city = map.get(LocationUtil.LocationKey.KEY_CITY_ID);
				district = map.get(LocationUtil.LocationKey.KEY_DISTRICT_ID);
				tv_addr.setText(map.get(LocationUtil.LocationKey.KEY_PROVINCE_NAME) + "、"
						+ map.get(LocationUtil.LocationKey.KEY_CITY_NAME) + "、"
						+ map.get(LocationUtil.LocationKey.KEY_DISTRICT_NAME));
				tv_addr_error.setVisibility(View.GONE);
				et_addr_detail.setText(location.getStreet());
				tv_addr_detail_error.setVisibility(View.GONE);
			}

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any location request started from the current-address button.
		locationUtil.stopLocate();
	}

	private void initView() {
		head_title.setText(R.string.ns_unit_info);
		head_right.setOnClickListener(this);
		head_back.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		tv_addr.setOnClickListener(this);

		tv_time.setOnClickListener(this);
		tv_position.setOnClickListener(this);
		tv_use_current_addr.setOnClickListener(this);
		et_unit_name.setOnFocusChangeListener(this);
		et_unit_tel.setOnFocusChangeListener(this);
		// Only the phone field carries the watcher that reveals the hidden fields.
		et_unit_tel.addTextChangedListener(watcher);
		et_unit_department.setOnFocusChangeListener(this);
		et_addr_detail.setOnFocusChangeListener(this);
		et_money_in.setOnFocusChangeListener(this);
		et_money_out.setOnFocusChangeListener(this);
	}

	/**
	 * All five validators run before the check, not one at a time with an early exit, so every
	 * error label is updated in one tap.
	 */
	private void submit() {
		String name = getValidUnitName();
		String tel = getValidTel();
		String department = getValidDepartment();
		String addr = getValidAddr();
		String moneyIn = getValidMoneyIn();
		// The picker-backed values get the error message when missing and null otherwise.
		AlrorexUtil.updateErrorView(tv_position_error,
				positionType == null ? getString(R.string.ns_unit_position_error)
						: null);
		AlrorexUtil.updateErrorView(tv_time_error,
				startTime == null || startTime.isEmpty() ? getString(R.string.ns_unit_time_error)
						: null);
		AlrorexUtil.updateErrorView(
				tv_addr_error,
				province == null || province.isEmpty() ? getString(R.string.ns_unit_address_error)
						: null);
		// Province stands in for the whole region here, so a missing city or district is not
		// caught.
		if (AlrorexUtil.isAllInitialized(name, tel, department, addr, moneyIn,
				positionType, startTime, province)) {
			NSUnitRequest unit = new NSUnitRequest();
			unit.setName(name);
			unit.setTelephone(tel);
			unit.setDepartment(department);
			unit.setPosition_id(positionType);
			unit.setEntry_time(startTime);
			// moneyIn is the string returned by checkMoney. Double.parseDouble throws
			// NumberFormatException if it is not numeric.
			unit.setIncome(Double.parseDouble(moneyIn));
			unit.setProvince(province);
			unit.setCity(city);
			unit.setDistrict(district);
			// The street comes from the detail address field.
			unit.setStreet(addr);
			// Both branches go on with next() on success and do nothing on error, so the user
			// stays on this screen.
			if (updateId == null) {
				AlrorexApi.createNSUnitInfo(FastJsonTools.objectToString(unit),
						new JSONObjectProcessor(this, btn_next, head_right,
								process_back_btn, process_next_btn) {
							@Override
							public void success(JSONObject json) throws Exception {
								next();
							}

							@Override
							public void error(int state, JSONObject json)
									throws Exception {
							}
						});
			} else {
				AlrorexApi.updateNSUnitInfo(updateId,
						FastJsonTools.objectToString(unit),
						new JSONObjectProcessor(this, btn_next, head_right,
								process_back_btn, process_next_btn) {
							@Override
							public void success(JSONObject json) throws Exception {
								next();
							}

							@Override
							public void error(int state, JSONObject json)
									throws Exception {
							}
						});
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
		case R.id.tv_addr:
			// Request code 100 must match the case handled in onActivityResult.
			ProvinceCityActivity.launch(this, 100);
			break;
		case R.id.tv_position:
			showPositionPicker();
			break;
		case R.id.tv_time:
			showDatePicker();
			break;
		case R.id.tv_use_current_addr:
			locationUtil.startLocate();
			break;
		case R.id.head_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// In process mode, back asks for confirmation first: the positive button finishes, and the
		// negative one only closes the dialog.
		if (isProcessMode()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setMessage(R.string.ns_unit_info_quit)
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

	private void showDatePicker() {
		if (datePickDialog == null) {
			// On OK the label shows the raw selection, while startTime takes whatever checkDate
			// returns for it. Submit then tests that value for null or empty.
			final DatePicker datePicker = new DatePicker(this);
			datePicker
					.setDatePickerListener(new DatePicker.DatePickerListener() {
						public void onOK() {
							tv_time.setText(datePicker.getSelectedString());
							startTime = AlrorexUtil
									.checkDate(datePicker.getSelectedString(),
											NSApplyUnitInfoActivity.this,
											tv_time_error);
							datePickDialog.dismiss();
						}

						public void onCancel() {
							datePickDialog.dismiss();
						}
					});
			datePicker.setLayoutParams(new RelativeLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			AlertDialog.Builder builder = new AlertDialog.Builder(this).setCancelable(true)
					.setView(datePicker);
			datePickDialog = builder.show();
		} else {
			datePickDialog.show();
		}
	}

	public void showPositionPicker() {
		// Each call builds a new focusable popup listing the positions stored in the local
		// database. A null list leaves it empty.
		Helper.closeSoftInput(this);
		View view = LayoutInflater.from(this).inflate(
				R.layout.pop_drop_down_list, null);
		ListView lv_ddl_list = (ListView) view.findViewById(R.id.lv_ddl_list);
		final PositionListAdapter adapter = new PositionListAdapter(this);
		if (db == null)
			db = new DatabaseImpl(this);
		ArrayList<Position> positions = db.getPositions();
		if (positions != null)
			adapter.setList(positions);
		lv_ddl_list.setAdapter(adapter);
		final PopupWindow education_list = new PopupWindow(view,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		lv_ddl_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				// Both the id and the name are read from the adapter's list at the tapped index,
				// so the stored id matches the shown name.
				positionType = adapter.getList().get(position).getId();
				tv_position.setText(adapter.getList().get(position).getName());
				education_list.dismiss();
			}
		});
		education_list.setBackgroundDrawable(null);
		education_list.showAsDropDown(tv_position, 0, 0);
		// The position error is hidden as soon as the popup opens, before any choice is made.
		tv_position_error.setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only RESULT_OK replies are read. The ids and names use the keys pro_id, city_id and
		// area_id, and the names are joined with "、" as in the location listener. The street is
		// left unchanged.
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getBundleExtra(PARAMS);
			switch (requestCode) {
			case 100:
				province = bundle.getString("pro_id");
				city = bundle.getString("city_id");
				district = bundle.getString("area_id");
				tv_addr.setText(bundle.getString("pro_name") + "、"
						+ bundle.getString("city_name") + "、"
						+ bundle.getString("area_name"));
				tv_addr_error.setVisibility(View.GONE);
				break;
			}
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// When the phone field gains focus, its error label shows a hint. Gaining focus on any
		// other field does nothing.
		if (hasFocus) {
			switch (v.getId()) {
			case R.id.et_unit_tel:
				tv_unit_tel_error.setVisibility(View.VISIBLE);
				tv_unit_tel_error.setText(R.string.ns_unit_tel_tip);
				break;
			}
		} else {
			// Losing focus clears the error labels and then rechecks only the field that lost
			// focus. After focus moves, at most one text-field error shows.
			clearAllError();
			switch (v.getId()) {
			case R.id.et_unit_name:
				getValidUnitName();
				break;
			case R.id.et_unit_tel:
				getValidTel();
				break;
			case R.id.et_unit_department:
				getValidDepartment();
				break;
			case R.id.et_addr_detail:
				getValidAddr();
				break;
			case R.id.et_money_in:
				getValidMoneyIn();
				break;
			case R.id.et_money_out:
				getValidMoneyOut();
				break;
			}
		}
	}

	/**
	 * Each getValid method trims its field and returns the matching check's result, and the check
	 * also updates that field's error label. The returned value is what submit sends.
	 */
	private String getValidUnitName() {
		String txt = et_unit_name.getText().toString().trim();
		txt = AlrorexUtil.checkUnitName(txt, this, tv_unit_name_error);
		return txt;
	}

	private String getValidTel() {
		String txt = et_unit_tel.getText().toString().trim();
		txt = AlrorexUtil.checkUnitTel(txt, this, tv_unit_tel_error);
		return txt;
	}

	private String getValidDepartment() {
		String txt = et_unit_department.getText().toString().trim();
		// The department is checked with the same check as the unit name.
		txt = AlrorexUtil.checkUnitName(txt, this, tv_unit_department_error);
		return txt;
	}

	private String getValidAddr() {
		String txt = et_addr_detail.getText().toString().trim();
		txt = AlrorexUtil.checkAddress(txt, this, tv_addr_detail_error);
		return txt;
	}

	private String getValidMoneyIn() {
		String txt = et_money_in.getText().toString().trim();
		txt = AlrorexUtil.checkMoney(txt, this, tv_money_in_error);
		return txt;
	}

	private String getValidMoneyOut() {
		String txt = et_money_out.getText().toString().trim();
		txt = AlrorexUtil.checkMoney(txt, this, tv_money_out_error);
		return txt;
	}

	/**
	 * The position and address error labels are not touched here. They are hidden only when those
	 * values are picked or set by location.
	 */
	private void clearAllError() {
		tv_unit_name_error.setVisibility(View.GONE);
		tv_unit_tel_error.setVisibility(View.GONE);
		tv_unit_department_error.setVisibility(View.GONE);
		tv_addr_detail_error.setVisibility(View.GONE);
		tv_money_in_error.setVisibility(View.GONE);
		tv_money_out_error.setVisibility(View.GONE);
		tv_time_error.setVisibility(View.GONE);
	}

	@Override
	public int getContentViewId() {
		return R.layout.activity_ns_apply_unit_info;
	}

	/**
	 * While the later fields are still hidden, only the name and phone are checked and nothing is
	 * sent. Once they show, save runs the full submit.
	 */
	@Override
	public void save() {
		if (et_unit_department.getVisibility() != View.VISIBLE) {
			getValidUnitName();
			getValidTel();
		} else {
			submit();
		}
	}
}
