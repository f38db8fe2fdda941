/*
 * Collects and submits the personal-information step of an application: name, ID number, marriage
 * status, school, degree, QQ and a resident address. On creation it loads school names from the
 * local database into the school autocomplete, wires listeners, and requests the saved profile
 * from the server to prefill the form. Fields are validated one at a time as they lose focus and
 * all together in submit, which builds a profile with a nested address, posts it and moves to the
 * next step on success. The degree id and the province, city and district codes live in fields
 * rather than views. They are filled by the profile load, the pickers, the region screen result or
 * a location fix.
 */
package co.alrorex.comm.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import co.alrorex.comm.adapter.DropDownListAdapter;
import co.alrorex.comm.api.bean.Degrees;
import co.alrorex.comm.api.bean.NSUserProfile;
import co.alrorex.comm.api.bean.ResidentAddress;
import co.alrorex.comm.api.bean.School;
import co.alrorex.comm.db.Database;
import co.alrorex.comm.db.impl.DatabaseImpl;
import co.alrorex.comm.process.BaseProcessActivity;
import co.alrorex.comm.reconstruction.api.AlrorexApi;
import co.alrorex.comm.reconstruction.api.processor.JSONObjectProcessor;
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
 * Acts as its own click and focus listener, so onClick and onFocusChange dispatch on the view id.
 */
public class NSApplayPersonInfoActivity extends BaseProcessActivity implements View.OnFocusChangeListener, View.OnClickListener{
    private final static String TAG = NSApplayPersonInfoActivity.class.getSimpleName();
    // 显示
    // 文本
    @ViewInject(id = R.id.et_person_name)
    private EditText et_person_name;
    @ViewInject(id = R.id.et_cnid)
    private EditText et_cnid;
    @ViewInject(id = R.id.tv_marriage)
    private TextView tv_marriage;
    @ViewInject(id = R.id.act_school)
    private AutoCompleteTextView act_school;
    @ViewInject(id = R.id.tv_degree)
    private TextView tv_degree;
    @ViewInject(id = R.id.et_qq)
    private EditText et_qq;
    @ViewInject(id = R.id.tv_addr)
    private TextView tv_addr;
    @ViewInject(id = R.id.et_addr_detail)
    private EditText et_addr_detail;

    // 布局
    @ViewInject(id = R.id.ll_addr_detail)
    private LinearLayout ll_addr_detail;

    // 错误
    @ViewInject(id = R.id.tv_person_name_error)
    private TextView tv_person_name_error;
    @ViewInject(id = R.id.tv_cnid_error)
    private TextView tv_cnid_error;
    @ViewInject(id = R.id.tv_marriage_error)
    private TextView tv_marriage_error;
    @ViewInject(id = R.id.tv_qq_error)
    private TextView tv_qq_error;
    @ViewInject(id = R.id.tv_school_error)
    private TextView tv_school_error;
    @ViewInject(id = R.id.tv_degree_error)
    private TextView tv_degree_error;
    @ViewInject(id = R.id.tv_addr_error)
    private TextView tv_addr_error;
    @ViewInject(id = R.id.tv_addr_detail_error)
    private TextView tv_addr_detail_error;

    // 按钮
    @ViewInject(id = R.id.btn_next)
    private Button btn_next;

    // head
    @ViewInject(id = R.id.head_right)
    private View head_right;
    @ViewInject(id = R.id.head_back)
    private View head_back;
    @ViewInject(id = R.id.head_title)
    private TextView head_title;

    // 其它
    private Database db = new DatabaseImpl(this);
    /**
     * Null until a degree is loaded or picked; submit treats null as missing and otherwise sends
     * its string form.
     */
    private Integer degreeType; // 学历类型
    /**
     * Region codes, not display names: tv_addr shows the names while these hold what submit sends.
     * They are filled by the loaded profile, the region screen result or a location fix.
     */
    private String province;
    private String city;
    private String district;

    /**
     * School names for the autocomplete adapter, built from the local database by initSchools.
     */
    private String[] schools;

    /**
     * Created in onCreate and stopped in onDestroy; its fixes arrive through locationListener.
     */
    private LocationUtil locationUtil;
    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        FinalActivity.initInjectedView(this); // 初始化 FinalActivity 必须在前执行
        // Must run before initListener, which builds the autocomplete adapter from the schools
        // array.
        initSchools();
        initListener();
        initData();
        locationUtil = new LocationUtil(this, locationListener);
        
        // In process mode, if the name field is empty at this point, everything below the name and
        // ID is hidden. The ID watcher shows it again once the ID entry reaches 18 characters, and
        // while it stays hidden save only checks name and ID.
        if(isProcessMode()){
            if(et_person_name.getText().toString().isEmpty()){
                et_qq.setVisibility(View.GONE);
                tv_marriage.setVisibility(View.GONE);
                act_school.setVisibility(View.GONE);
                tv_degree.setVisibility(View.GONE);
                findViewById(R.id.view_line2).setVisibility(View.GONE);
                findViewById(R.id.view_line3).setVisibility(View.GONE);
                tv_addr.setVisibility(View.GONE);
                ll_addr_detail.setVisibility(View.GONE);
            }
        }
    }

    private void initData() {
        AlrorexApi.getNSProfile(new JSONObjectProcessor(this) {
            
            @Override
            public void success(JSONObject json) throws Exception {
                // Parses the whole response into the profile bean and copies each value into its
                // view, turning the degree and marriage codes into display names.
                NSUserProfile profile = FastJsonTools.getObject(json.toString(), NSUserProfile.class);
                et_person_name.setText(profile.getName());
                et_cnid.setText(profile.getCnid());
                et_qq.setText(profile.getQq());
                act_school.setText(profile.getSchool());
                tv_degree.setText(AlrorexUtil.getDegreeNameViaCode(profile.getDegree_id(), NSApplayPersonInfoActivity.this));
                // getMarriageNameById returns null for an id outside 0 to 3, which leaves the
                // marriage view without text.
                tv_marriage.setText(getMarriageNameById(profile.getMarriage()));
                // A null or empty degree_id (pre-processing turns JSON null into "") keeps degreeType
                // null, so submit reports the degree as missing.
                degreeType = profile.getDegree_id() == null || profile.getDegree_id().isEmpty() ? null : Integer.parseInt(profile.getDegree_id());
                // With no address object the region fields keep their current values, so a
                // first-time user sees the address error in submit until a region is chosen.
                ResidentAddress addr = profile.getResident_address_attributes();
                if(addr!=null){
                    province = addr.getProvince();
                    city = addr.getCity();
                    district = addr.getDistrict();
                    tv_addr.setText(AlrorexUtil.getAddressViaCode(province, city, district, NSApplayPersonInfoActivity.this));
                    et_addr_detail.setText(addr.getStreet());
                }
            }

            @Override
            public void error(int state, JSONObject json) throws Exception {
                
            }
        });
    }

    /**
     * 初始化监听
     */
    private void initListener() {
        // Every click target routes to onClick. Only name, ID, school and detail address validate
        // on blur; marriage, degree and region are checked in submit or clear their error when
        // chosen.
        head_title.setText(getString(R.string.application_process_personal_info));
        head_right.setOnClickListener(this);
        head_back.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        tv_degree.setOnClickListener(this);
        tv_marriage.setOnClickListener(this);
        tv_addr.setOnClickListener(this);
        findViewById(R.id.tv_use_current_addr).setOnClickListener(this);
        et_person_name.setOnFocusChangeListener(this);
        et_cnid.setOnFocusChangeListener(this);
        // The watcher reveals the hidden part of the form as the ID is typed.
        et_cnid.addTextChangedListener(watcher);
        act_school.setOnFocusChangeListener(this);
        et_addr_detail.setOnFocusChangeListener(this);
        tv_school_error.setVisibility(View.GONE);
        ArrayAdapter<String> schoolAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_dropdown_item_1line,schools);
        act_school.setAdapter(schoolAdapter);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the location requests started from tv_use_current_addr.
        locationUtil.stopLocate();
    }
    
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only losing focus validates. All six field errors are cleared first, so after a blur
        // only the field just left can show an error; the degree and address errors are not
        // touched here.
        if (!hasFocus) {
            clearAllError();
            switch (v.getId()) {
                case R.id.et_person_name:
                    getValidPersonName();
                    break;
                case R.id.et_cnid:
                    getValidCnid();
                    break;
                case R.id.act_school:
                    getValidSchool();
                    break;
                case R.id.et_addr_detail:
                    getValidAddrDetail();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The bottom button and the header's right view both submit.
            case R.id.btn_next: 
            case R.id.head_right: 
                submit();
                break;
            case R.id.tv_marriage:
                showMarriagePicker();
                break;
            case R.id.tv_degree:
                showDegreePicker();
                break;
            case R.id.tv_addr:
                // Request code 100 is matched in onActivityResult to read the chosen region.
                ProvinceCityActivity.launch(NSApplayPersonInfoActivity.this, 100);
                break;
            case R.id.tv_use_current_addr:
                // The fix arrives later through locationListener.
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
        // In process mode leaving asks for confirmation, and the negative button only closes the
        // dialog; otherwise the screen closes at once.
        if(isProcessMode()){
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                                                .setMessage(R.string.application_process_personal_info_quit)
                                                .setPositiveButton(R.string.Helper_dialog_message_PositiveButton, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        finish();
                                                    }
                                                });
            builder.setNegativeButton(R.string.Helper_dialog_message_NegativeButton, new DialogInterface.OnClickListener(){

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    
                }
            }).create().show();
        }else{
            finish();
        }
    }

    /**
     * 显示学历列表
     */
    public void showDegreePicker() {
        Helper.closeSoftInput(this);
        View view = LayoutInflater.from(this).inflate(R.layout.pop_drop_down_list, null);
        ListView lv_ddl_list = (ListView) view.findViewById(R.id.lv_ddl_list);
        final DropDownListAdapter adapter = new DropDownListAdapter(this);
        // db is assigned in its field initializer, so this recreates it only if it has been
        // cleared.
        if (db == null) {
            db = new DatabaseImpl(this);
        }
        // Degree options come from the local database; a null result skips setList.
        Degrees[] degrees = db.getDegrees();
        if (degrees != null) {
            adapter.setList(degrees);
        }
        lv_ddl_list.setAdapter(adapter);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height; true makes the popup
        // focusable.
        final PopupWindow education_list = new PopupWindow(view, -1, -2, true);
        lv_ddl_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen item's id becomes degreeType, the value submit sends.
                degreeType = adapter.getList().get(position).getId();
                tv_degree.setText(adapter.getList().get(position).getName());
                education_list.dismiss();
            }
        });
        education_list.setBackgroundDrawable(null);
        education_list.showAsDropDown(tv_degree, 0, 0);
        // The error is hidden as soon as the list opens, before any choice is made.
        tv_degree_error.setVisibility(View.GONE);
    }
    
    /**
     * Marriage options reuse the Degrees bean as a plain id and name pair.
     */
    private Degrees getMarriage(int id,String name) {
        Degrees degrees = new Degrees();
        degrees.setId(id);
        degrees.setName(name);
        return degrees;
    }
    /**
     * Built fresh on each call. Ids 0 to 3 are the codes exchanged with the server, and the names
     * are what tv_marriage shows and what submit maps back.
     */
    private ArrayList<Degrees> getMarriages(){
        ArrayList<Degrees> marriages = new ArrayList<Degrees>();
        marriages.add(getMarriage(0,"未婚"));
        marriages.add(getMarriage(1,"已婚已育"));
        marriages.add(getMarriage(2,"已婚未育"));
        marriages.add(getMarriage(3,"离异"));
        return marriages;
    }
    
    private String getMarriageNameById(int id){
        String name = null;
        ArrayList<Degrees> marriages = getMarriages();
        for (Degrees marriage : marriages) {
            if(marriage.getId()==id){
                name = marriage.getName();
                break;
            }
        }
        
        return name;
    }
    
    /**
     * Reverses getMarriageNameById by exact text match, so the text of the option with id 2 gives
     * 2. Text that matches no option gives -1.
     */
    private int getMarriageIdByName(String name){
        int id = -1;
        ArrayList<Degrees> marriages = getMarriages();
        for (Degrees marriage : marriages) {
            if(marriage.getName().equals(name)){
                id = marriage.getId();
                break;
            }
        }
        
        return id;
    }
    
    /**
     * 显示婚姻状况选择框
     */
    private void showMarriagePicker(){
        Helper.closeSoftInput(this);
        View view = LayoutInflater.from(this).inflate(R.layout.pop_drop_down_list, null);
        ListView lv_ddl_list = (ListView) view.findViewById(R.id.lv_ddl_list);
        final DropDownListAdapter adapter = new DropDownListAdapter(this);
        adapter.setList(getMarriages());
        lv_ddl_list.setAdapter(adapter);
        final PopupWindow popWindow = new PopupWindow(view, -1, -2, true);
        lv_ddl_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the name is stored; submit recovers the id from this text through
                // getMarriageIdByName.
                tv_marriage.setText(adapter.getList().get(position).getName());
                popWindow.dismiss();
            }
        });
        popWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_gradient_green));
        popWindow.showAsDropDown(tv_marriage, 0, 0);
        tv_marriage_error.setVisibility(View.GONE);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Canceled results are ignored, leaving the previous region in place.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Reads the region codes and names from the bundle under PARAMS. The codes go to the
        // fields submit sends, and the names are joined with the same separator the location path
        // uses.
        Bundle bundle = data.getBundleExtra(PARAMS);
        switch (requestCode) {
            case 100:
                province = bundle.getString("pro_id");
                city = bundle.getString("city_id");
                district = bundle.getString("area_id");
                tv_addr.setText(bundle.getString("pro_name")
                        + "、" + bundle.getString("city_name")
                        + "、" + bundle.getString("area_name"));
                tv_addr_error.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * 提交
     */
    private void submit() {
        // Every validator runs even after an earlier one fails, so all field errors show at once.
        String name = getValidPersonName();
        String cnid = getValidCnid();
        String marriage = getValidMarriage();
        String school = getValidSchool();
        String addrDetail = getValidAddrDetail();
        String qq = getValidQq();
        
        // Degree and address have no validator, so their errors are set here from the stored
        // fields.
        if(AlrorexUtil.isInitialized(degreeType)){
            tv_degree_error.setVisibility(View.GONE);
        }else{
            tv_degree_error.setVisibility(View.VISIBLE);
        }
        // The address error shows only when all three codes are unset; any one being set hides it.
        if(!AlrorexUtil.isInitialized(province) && !AlrorexUtil.isInitialized(city) && !AlrorexUtil.isInitialized(district)){
            tv_addr_error.setVisibility(View.VISIBLE);
        }else{
            tv_addr_error.setVisibility(View.GONE);
        }
        // Posting needs every validated value, a degree and a province; city and district are not
        // part of this check.
        if (AlrorexUtil.isAllInitialized(name, cnid, qq, school, addrDetail, marriage, degreeType, province)) {
            //保存至服务器
            NSUserProfile profile = new NSUserProfile();
            profile.setName(name);
            profile.setCnid(cnid);
            profile.setQq(qq);
            // Marriage is sent as its id, mapped back from the shown text.
            profile.setMarriage(getMarriageIdByName(marriage));
            profile.setSchool(school);
            profile.setDegree_id(degreeType.toString());
            ResidentAddress addr = new ResidentAddress();
            addr.setProvince(province);
            addr.setCity(city);
            addr.setDistrict(district);
            addr.setStreet(addrDetail);
            profile.setResident_address_attributes(addr);
            Log.d(TAG, FastJsonTools.objectToString(profile));
            // On success next() moves to the following step; the error callback does nothing here.
            AlrorexApi.createOrUpdateNSProfile(FastJsonTools.objectToString(profile), new JSONObjectProcessor(this,btn_next,head_right,process_back_btn,process_next_btn) {
    
                @Override
                public void success(JSONObject json) throws Exception {
                    next();
                }
    
                @Override
                public void error(int state, JSONObject json) throws Exception {
                    
                }
            });
        }
    }

    /**
     * 返回验证通过的姓名
     */
    private String getValidPersonName() {
        // Name and ID are trimmed before checking. The helper's result is what submit collects and
        // passes to isAllInitialized.
        String name = et_person_name.getText().toString().trim();
        return AlrorexUtil.checkPersonName(name, this, tv_person_name_error);
    }

    /**
     * 返回验证通过的身份证号
     */
    private String getValidCnid() {
        String cnid = et_cnid.getText().toString().trim();
        return AlrorexUtil.checkCnid(cnid, this, tv_cnid_error);
    }
    
    /**
     * 返回验证通过的婚姻状况
     */
    private String getValidMarriage(){
        String marriage = tv_marriage.getText().toString().trim();
        return AlrorexUtil.checkMarriage(marriage, this, tv_marriage_error);
    }

    /**
     * 返回验证通过的学校
     */
    private String getValidSchool() {
        // Unlike name, ID and marriage, the school, detail address and QQ are checked untrimmed.
        String school = act_school.getText().toString();

        return AlrorexUtil.checkSchoolName(school, this, tv_school_error);
    }

    private String getValidAddrDetail(){
        String addrDetail = et_addr_detail.getText().toString();
        return AlrorexUtil.checkAddress(addrDetail, this, tv_addr_detail_error);
    }

    /**
     * 返回验证通过的qq号
     */
    private String getValidQq() {
        String qq = et_qq.getText().toString();
        return AlrorexUtil.checkQQ(qq, this, tv_qq_error);
    }
    
    private void initSchools(){
        // Copies each school's name into schools in database order for the autocomplete.
        School[] s = db.getSchools();
        schools = new String[s.length];
        for(int i = 0; i< s.length; i++){
            String schoolname = s[i].getName();
            schools[i]=schoolname; 
        }    
    }

    /**
     * 清除所有的报错信息
     */
    private void clearAllError() {
        // Leaves the degree and address errors alone; submit and the pickers manage those.
        tv_person_name_error.setVisibility(View.GONE);
        tv_cnid_error.setVisibility(View.GONE);
        tv_marriage_error.setVisibility(View.GONE);
        tv_school_error.setVisibility(View.GONE);
        tv_addr_detail_error.setVisibility(View.GONE);
        tv_qq_error.setVisibility(View.GONE);
    }

    /**
     * 设置监听
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Once the ID entry reaches 18 characters while the QQ field is hidden, every view
            // hidden in onCreate is shown again. The visibility check makes later edits skip this,
            // and nothing here hides them again.
            if (s.length() >= 18 && et_qq.getVisibility() != View.VISIBLE) {
                et_qq.setVisibility(View.VISIBLE);
                tv_marriage.setVisibility(View.VISIBLE);
                act_school.setVisibility(View.VISIBLE);
                tv_degree.setVisibility(View.VISIBLE);
                findViewById(R.id.view_line2).setVisibility(View.VISIBLE);
                findViewById(R.id.view_line3).setVisibility(View.VISIBLE);
                tv_addr.setVisibility(View.VISIBLE);
                ll_addr_detail.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        } 

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public int getContentViewId() {
        return R.layout.activity_ns_applay_person_info;
    }

    @Override
    public void save() {
        // The QQ field's visibility marks the reduced form. While it is hidden, only name and ID
        // are validated to show their errors; otherwise the full submit runs.
        if(et_qq.getVisibility()!=View.VISIBLE){
            getValidPersonName();
            getValidCnid();
        }else{
            submit();
        }
    }
    
    private LocationUtil.OnLocationReturnListener locationListener = new LocationUtil.OnLocationReturnListener() {
        @Override
        public void onSuccess(AMapLocation location) {
            // A null map means the fix could not be matched to a region, so only a toast is shown
            // and the current address stays.
            HashMap<LocationUtil.LocationKey, String> map = locationUtil.getRelatedLocationInAlrorex(location);
            if (map == null) {
                Toast.makeText(NSApplayPersonInfoActivity.this, getResources().getString(R.string.gps_location_failed), Toast.LENGTH_LONG).show();
            } else {
                // As with the region screen result, the codes go to the fields and the names to
                // tv_addr. The street from the fix also fills the detail field and clears its
                // error.
                province = map.get(LocationUtil.LocationKey.KEY_PROVINCE_ID);
                city = map.get(LocationUtil.LocationKey.KEY_CITY_ID);
                district = map.get(LocationUtil.LocationKey.KEY_DISTRICT_ID);
                tv_addr.setText(map.get(LocationUtil.LocationKey.KEY_PROVINCE_NAME) + "、" + map.get(LocationUtil.LocationKey.KEY_CITY_NAME) + "、"
                        + map.get(LocationUtil.LocationKey.KEY_DISTRICT_NAME));
                tv_addr_error.setVisibility(View.GONE);
                et_addr_detail.setText(location.getStreet());
                tv_addr_detail_error.setVisibility(View.GONE);
            }
        }

    };
}
