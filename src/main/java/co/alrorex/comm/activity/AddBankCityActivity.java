/*
 * A two-step picker. The list first shows provinces from the local database, and tapping one loads
 * that province's cities into the same list. Tapping a city returns the province and city ids and
 * names to the caller as a result. The step field records which adapter the list holds, and
 * tapping the province label above the list returns to the province step.
 */
package co.alrorex.comm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.alrorex.comm.adapter.AreaAdapter;
import co.alrorex.comm.adapter.CityAdapter;
import co.alrorex.comm.adapter.CityAreaAdapter;
import co.alrorex.comm.api.bean.City;
import co.alrorex.comm.api.bean.Province;
import co.alrorex.comm.db.impl.DatabaseImpl;
import co.alrorex.uledai.R;

/**
 * 银行所在市 控制类
 */
public class AddBankCityActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private RelativeLayout head_right;
	private RelativeLayout btn_back;
	private TextView head_title;
	private ListView lv_abk_procity;
	private TextView tv_abk_province;
	private TextView head_right_text;

	private DatabaseImpl db;

	private AreaAdapter areaAdapter;
	private CityAdapter cityAdapter;
	private CityAreaAdapter cityAreaAdapter;

	private String pro_id;
	private String pro_name;
	private String city_id;
	private String city_name;

	/**
	 * 0 while provinces are shown and 1 while cities are shown. onItemClick relies on this to know
	 * which adapter's list a tapped position belongs to.
	 */
	private int step = 0; // 当前提交步骤

	public static void launch(Context context) {
		Intent intent = new Intent(context, AddBankCityActivity.class);
		context.startActivity(intent);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_bank);
		db = new DatabaseImpl(this);// 初始化数据库
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// 返回文字描述
		head_right_text = (TextView) findViewById(R.id.head_right_text);
		head_right_text.setVisibility(View.GONE);
		// 返回
		btn_back = (RelativeLayout) findViewById(R.id.head_back);
		btn_back.setOnClickListener(this);
		// 标题
		head_title = (TextView) findViewById(R.id.head_title);
		head_title.setText(R.string.application_process_change_card_city);
		// 提交
		head_right = (RelativeLayout) findViewById(R.id.head_right);
		head_right.setVisibility(View.GONE);
		// 隐藏
		tv_abk_province = (TextView) findViewById(R.id.tv_abk_province);
		tv_abk_province.setOnClickListener(this);
		// 省市列表
		lv_abk_procity = (ListView) findViewById(R.id.lv_abk_procity);
		lv_abk_procity.setOnItemClickListener(this);
		// 适配器
		areaAdapter = new AreaAdapter(this);
		// A null province array leaves the adapter empty instead of failing.
		Province[] arr = db.getProvinces();
		if(arr != null)
			areaAdapter.setList(arr);
		lv_abk_procity.setAdapter(areaAdapter);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Going back to provinces reattaches the original adapter, so the province list is not
		// read from the database again.
		case R.id.tv_abk_province:// 隐藏
			lv_abk_procity.setAdapter(areaAdapter);
			tv_abk_province.setText("");
			tv_abk_province.setVisibility(View.GONE);
			step = 0;
			break;
		case R.id.head_back:// 返回
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (step == 0) { // step = 0 省
			cityAdapter = new CityAdapter(this);
			// position indexes the province adapter's list, because step 0 means that adapter is
			// attached.
			Province arg = areaAdapter.getList().get(position);
			pro_id = arg.getId();
			pro_name = arg.getName();
			// A null city array leaves the new adapter empty, so the list shows no cities for that
			// province.
			City[] cities = db.getCitys(pro_id);
			if(cities != null)
				cityAdapter.setList(cities);
			lv_abk_procity.setAdapter(cityAdapter);
			tv_abk_province.setText(arg.getName());
			tv_abk_province.setVisibility(View.VISIBLE);
			// The list now holds cityAdapter, so the next tap is read as a city until the province
			// label resets step.
			step = 1;
		} else {
			cityAreaAdapter = new CityAreaAdapter(this);
			City arg = cityAdapter.getList().get(position);
			city_id = arg.getId();
			city_name = arg.getName();
			
			// The four keys pro_id, pro_name, city_id and city_name go in one bundle under the
			// PARAMS extra. RESULT_OK is set only on this path; the back button finishes without
			// setting a result.
			Bundle bundle = new Bundle();
			bundle.putString("pro_id", pro_id);
			bundle.putString("pro_name", pro_name);
			bundle.putString("city_id", city_id);
			bundle.putString("city_name", city_name);
			Intent intent = new Intent();
			intent.putExtra(PARAMS, bundle);
			setResult(RESULT_OK, intent);
			finish();
		}

	}
}
