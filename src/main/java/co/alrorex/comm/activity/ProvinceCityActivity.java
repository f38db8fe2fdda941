/*
 * Lets the user pick a province, then a city in it, then a district in that city, all in one
 * ListView, and returns the picks to the caller. The field step records the current level:
 * onItemClick reads the clicked entry from that level's adapter, loads the next level from the
 * Database, swaps the ListView's adapter and advances step. The two header TextViews show the
 * chosen province and city, and onClick uses them to jump back a level. At the district level the
 * six collected ids and names go back in a Bundle under PARAMS and the activity finishes.
 */
package co.alrorex.comm.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import co.alrorex.comm.adapter.AreaAdapter;
import co.alrorex.comm.adapter.CityAdapter;
import co.alrorex.comm.adapter.CityAreaAdapter;
import co.alrorex.comm.api.bean.City;
import co.alrorex.comm.api.bean.District;
import co.alrorex.comm.api.bean.Province;
import co.alrorex.comm.db.Database;
import co.alrorex.comm.db.impl.DatabaseImpl;
import co.alrorex.uledai.R;

/**
 * 省市地区
 */
public class ProvinceCityActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Also decides which adapter's list onItemClick reads, so it must always match the adapter
     * currently set on ls_area.
     */
    private int step = 0;//0:省,1:市,2:地区
    private View btn_back;
    private TextView head_title;
    private TextView provinceButton;
    private TextView cityButton;

    private ListView ls_area;
    private AreaAdapter areaAdapter;
    private CityAdapter cityAdapter;
    private CityAreaAdapter cityareaAdapter;
    private Database db;

    /**
     * Filled in level by level and only read when a district is picked; picking a different
     * province or city overwrites these values.
     */
    private String pro_id = "";
    private String pro_name = "";
    private String city_id = "";
    private String city_name = "";
    private String area_id = "";
    private String area_name = "";

    /**
     * 启动ProvinceCityActivity
     */
    public static void launch(Activity activity, int requestCode) {
        // The caller gets the picks back in its onActivityResult with this requestCode.
        Intent intent = new Intent(activity, ProvinceCityActivity.class);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_province_city);
        db = new DatabaseImpl(this);
        init();
    }

    private void init() {
        findViewById(R.id.head_right).setVisibility(View.GONE);
        btn_back = findViewById(R.id.head_back);
        btn_back.setOnClickListener(this);

        head_title = (TextView) findViewById(R.id.head_title);
        head_title.setText("省市区选择");

        provinceButton = (TextView) findViewById(R.id.tv_province);
        provinceButton.setOnClickListener(this);
        cityButton = (TextView) findViewById(R.id.tv_city);
        cityButton.setOnClickListener(this);

        ls_area = (ListView) findViewById(R.id.ls_area);
        ls_area.setItemsCanFocus(false);
        ls_area.setOnItemClickListener(this);
        areaAdapter = new AreaAdapter(this);
        // If the database returns null, the adapter stays empty and the list shows no rows.
        Province[] provinces = db.getProvinces();
        if (provinces != null) {
            areaAdapter.setList(provinces);
        }
        ls_area.setAdapter(areaAdapter);
    }

    @Override
    public void onClick(View view) {
        // Going back keeps the adapters already built, so the list reappears without another
        // database query.
        switch (view.getId()) {
            case R.id.tv_province:
                // Back to provinces: both headers are cleared and hidden, because their picks no
                // longer apply.
                ls_area.setAdapter(areaAdapter);
                provinceButton.setText("");
                provinceButton.setVisibility(View.GONE);
                cityButton.setText("");
                cityButton.setVisibility(View.GONE);
                step = 0;
                break;
            case R.id.tv_city:
                // cityButton is only made visible after a city pick, and cityAdapter already
                // exists by then because it is built at the province pick.
                ls_area.setAdapter(cityAdapter);
                cityButton.setText("");
                cityButton.setVisibility(View.GONE);
                step = 1;
                break;
            case R.id.head_back:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the list of whichever adapter the previous step installed; for example,
        // at step 1 it points into the cities of pro_id.
        if (step == 0) {
            // A new adapter is built for each province pick so that cities from an earlier
            // province are not shown.
            cityAdapter = new CityAdapter(this);
            Province province = areaAdapter.getList().get(position);
            pro_id = province.getId();
            pro_name = province.getName();
            City[] citys = db.getCitys(pro_id);
            if (citys != null) {
                cityAdapter.setList(citys);
            }
            ls_area.setAdapter(cityAdapter);
            provinceButton.setText(province.getName());
            provinceButton.setVisibility(View.VISIBLE);
            step = 1;
        } else if (step == 1) {
            // Built fresh for each city pick, for the same reason as cityAdapter.
            cityareaAdapter = new CityAreaAdapter(this);
            City city = cityAdapter.getList().get(position);
            city_id = city.getId();
            city_name = city.getName();
            District[] districts = db.getDistricts(city_id);
            if (districts != null) {
                cityareaAdapter.setList(districts);
            }
            ls_area.setAdapter(cityareaAdapter);
            cityButton.setText(city.getName());
            cityButton.setVisibility(View.VISIBLE);
            step = 2;
        } else {
            // Last level: the caller receives all six values in one Bundle, and RESULT_OK is set
            // before finish so that it is delivered.
            Bundle extras = new Bundle();
            District district = cityareaAdapter.getList().get(position);
            area_id = district.getId();
            area_name = district.getName();
            extras.putString("pro_id", pro_id);
            extras.putString("pro_name", pro_name);
            extras.putString("city_id", city_id);
            extras.putString("city_name", city_name);
            extras.putString("area_id", area_id);
            extras.putString("area_name", area_name);
            Intent intent = new Intent();
            intent.putExtra(PARAMS, extras);
            this.setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }
}
