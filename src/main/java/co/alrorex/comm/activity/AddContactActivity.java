package co.alrorex.comm.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.alrorex.comm.adapter.RelationshipListAdapter;
import co.alrorex.comm.api.bean.ContactInfo;
import co.alrorex.comm.api.bean.Relationship;
import co.alrorex.comm.db.Database;
import co.alrorex.comm.db.impl.DatabaseImpl;
import co.alrorex.comm.reconstruction.api.AlrorexApi;
import co.alrorex.comm.reconstruction.api.processor.JSONObjectProcessor;
import co.alrorex.comm.reconstruction.config.AlrorexUserManager;
import co.alrorex.comm.util.Helper;
import co.alrorex.comm.util.AlrorexUtil;
import co.alrorex.comm.x.WeDefendReporter;
import co.alrorex.uledai.R;

import com.alibaba.fastjson.JSON;

import org.json.JSONException;
import org.json.JSONObject;

public class AddContactActivity extends BaseActivity implements
        View.OnClickListener, PopupWindow.OnDismissListener, View.OnFocusChangeListener {

    private ListView lv_ddl_list2;
    private TextView edt_relation;
    private TextView edt_relationerror;
    private EditText edt_name;
    private TextView edt_nameerror;
    private EditText edt_company;
    private TextView edt_companyerror;
    private EditText edt_position;
    private TextView edt_positionerror;
    private EditText edt_phone1;
    private TextView edt_phone1error;
    private TextView head_title;
    private TextView head_right_text;
    private RelativeLayout head_back;
    private ImageView iv_contact_head;
    // 取消保存按钮
    private Button btn_cancel;
    private Button btn_preserve;
    private ContactInfo contactInfo;
    private Database db;
    private Relationship[] relationship_items;
    private PopupWindow relationship_list;
    // 联系人类型
    public static final String Contact_Type = "ContactType";
    // 联系人在intent传输的标签
    public static final String Contact_Info = "ContactInfo";
    private final int CONTACT_PICKER_REQUEST_CODE = 1234;
    private final int GUIDE_CONTACT_REQUEST_CODE = 0xC;

    public static void launch(Context mContext, ContactInfo info) {
        final Intent intent = new Intent(mContext, AddContactActivity.class);
        final Bundle bundle = new Bundle();
        bundle.putSerializable(Contact_Info, info);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    private int identity;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contact);
        db = new DatabaseImpl(this);
        identity = AlrorexUserManager.getInstance().getIdentity();
        // 从配置表中获取关系信息
        // 分别是老师,同学,朋友,同事,父母,配偶
        relationship_items = db.getRelationships();
        contactInfo = (ContactInfo) getIntent().getSerializableExtra(
                Contact_Info);
        initialViews(contactInfo);
    }

    private void initialViews(ContactInfo contactInfo2) {
        // 返回按钮
        head_back = (RelativeLayout) findViewById(R.id.head_back);
        head_back.setOnClickListener(this);
        // 标题
        head_title = (TextView) findViewById(R.id.head_title);
        head_title.setText(R.string.my_contact_person);
        // 提交按钮
        head_right_text = (TextView) findViewById(R.id.head_right_text);
        head_right_text.setOnClickListener(this);
        // 选择关系的文本框
        edt_relation = (TextView) findViewById(R.id.edt_relation);
        edt_relation.setOnClickListener(this);
        edt_relationerror = (TextView) findViewById(R.id.edt_relationerror);
        // 姓名输入框
        edt_name = (EditText) findViewById(R.id.edt_name);
        edt_nameerror = (TextView) findViewById(R.id.edt_nameerror);
        // 单位输入框
        edt_company = (EditText) findViewById(R.id.edt_company);
        edt_companyerror = (TextView) findViewById(R.id.edt_companyerror);
        // 职位输入框
        edt_position = (EditText) findViewById(R.id.edt_position);
        edt_positionerror = (TextView) findViewById(R.id.edt_positionerror);
        // 手机输入框
        edt_phone1 = (EditText) findViewById(R.id.edt_phone1);
        edt_phone1error = (TextView) findViewById(R.id.edt_phone1error);
        // 取消按钮
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(this);
        // 保存按钮
        btn_preserve = (Button) findViewById(R.id.btn_preserve);
        btn_preserve.setOnClickListener(this);
        iv_contact_head = (ImageView) findViewById(R.id.iv_contact_head);
        iv_contact_head.setOnClickListener(this);

        edt_name.setOnFocusChangeListener(this);
        edt_company.setOnFocusChangeListener(this);
        edt_position.setOnFocusChangeListener(this);
        edt_phone1.setOnFocusChangeListener(this);
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            edt_name.setCustomSelectionActionModeCallback(callback);
            edt_company.setCustomSelectionActionModeCallback(callback);
            edt_position.setCustomSelectionActionModeCallback(callback);
            edt_phone1.setCustomSelectionActionModeCallback(callback);
        }

        // 判断是否是新联系人,false则说明已存在,填充xml
        if (!contactInfo.isNew()) {
            if (getRelationshipByValue(relationship_items,
                    contactInfo.getRelationship()) != null)
                edt_relation.setText(getRelationshipByValue(relationship_items,
                        contactInfo.getRelationship()).getDescription());
            edt_name.setText(contactInfo.getName());
            edt_company.setText(contactInfo.getCompany());
            edt_position.setText(contactInfo.getPosition());
            edt_phone1.setText(contactInfo.getMobile());
        }
    }

    // 选择关系的下拉框
    public void createPopforRelationship() {
        // 隐藏软键盘
        Helper.closeSoftInput(this);
        View view = LayoutInflater.from(this).inflate(
                R.layout.pop_drop_down_list2, null);
        lv_ddl_list2 = (ListView) view.findViewById(R.id.lv_ddl_list2);
        final RelationshipListAdapter adapter = new RelationshipListAdapter(
                this);
        if (relationship_items != null) {
            if (!contactInfo.isRelatives()) {
                if (identity == AlrorexUserManager.IDENTITY_STUDENT) {
                    adapter.setList(getRelationshipForParams(relationship_items,
                            "teacher", "classmate", "friend"));
                } else if (identity == AlrorexUserManager.IDENTITY_WORK_CLASS) {
                    adapter.setList(getRelationshipForParams(relationship_items,
                            "colleague"));
                }
            } else {
                if (identity == AlrorexUserManager.IDENTITY_STUDENT) {
                    adapter.setList(getRelationshipForParams(relationship_items,
                            "parents"));
                } else if (identity == AlrorexUserManager.IDENTITY_WORK_CLASS) {
                    adapter.setList(getRelationshipForParams(relationship_items,
                            "parents", "spouse"));
                }
            }
            lv_ddl_list2.setAdapter(adapter);
            lv_ddl_list2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int position, long arg3) {
                    edt_relation.setText(adapter.getList().get(position)
                            .getDescription());
                    relationship_list.dismiss();
                }
            });
            relationship_list = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            relationship_list.setFocusable(true);
            relationship_list.setOutsideTouchable(true);
            relationship_list.setOnDismissListener(this);
            relationship_list.update();
            relationship_list.setBackgroundDrawable(null);
            relationship_list.showAsDropDown(edt_relation, 0, 0);

        }
    }

    /**
     * 根据关系的列名查找相应关系对应的关系表表项
     *
     * @param params 列名
     */
    public static Relationship[] getRelationshipForParams(
            Relationship[] source, String... params) {
        // 构造结果数组
        Relationship[] ship = new Relationship[params.length];
        // 比较下标
        int index = 0;
        // 构造结果
        for (String selectString : params) {
            for (Relationship relate : source) {
                if (selectString.equals(relate.getName())) {
                    ship[index++] = relate;
                }
            }
        }
        return ship;
    }

    /**
     * 根据关系的值查找相应关系的关系表表项
     *
     * @param param 列名
     */
    public static Relationship getRelationshipByValue(Relationship[] source,
                                                      String param) {
        if (param != null)
            for (Relationship relationship : source) {
                if (param.equals(relationship.getName())) {
                    return relationship;
                }
            }
        return null;

    }

    public static Relationship getRelationshipByDescription(
            Relationship[] source, String param) {
        if (param != null) {
            for (Relationship relationship : source) {
                if (param.equals(relationship.getDescription())) {
                    return relationship;
                }
            }
        }

        return null;
    }

    /**
     * 根据关系的描述查找相应关系对应的关系表表项
     *
     * @param params 描述
     */
    public static Relationship[] getRelationshipForString(
            Relationship[] source, String... params) {
        // 构造结果数组
        Relationship[] ship = new Relationship[params.length];
        // 比较下标
        int index = 0;
        // 构造结果
        for (String selectString : params) {
            for (Relationship relate : source) {
                if (selectString.equals(relate.getDescription())) {
                    ship[index++] = relate;
                }
            }
        }
        return ship;
    }

    private void gotoContactPicker() {
        int phoneContactsNumber = Helper.getPhoneContacts(AddContactActivity.this);
        if (phoneContactsNumber == 0) {// 如果phoneContacts的大小为0,该手机的通讯录就为空
            Helper.showAlert(AddContactActivity.this, null,getString(R.string.add_contact_error_message));
        } else {
            Intent intent2 = new Intent(this, ContactPickerActivity.class);
            startActivityForResult(intent2, CONTACT_PICKER_REQUEST_CODE);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    /***
     * 姓名检测
     */
    private String getValidName() {
        String username = this.edt_name.getText().toString().trim();
        return AlrorexUtil.checkContactName(username, this, this.edt_nameerror);
    }

    /***
     * 单位检测
     */
    private String getValidUnit() {
        String unit = edt_company.getText().toString().trim();
        return AlrorexUtil.checkUnitName(unit, this, this.edt_companyerror);
    }

    /***
     * 职位检测
     */
    private String getValidPosition() {
        String unit = edt_position.getText().toString().trim();
        return AlrorexUtil.checkUnitName(unit, this, this.edt_positionerror);
    }

    /***
     * 手机检测
     */
    private String getValidTel() {
        String tel = edt_phone1.getText().toString().trim();
        return AlrorexUtil.checkMobile(tel, this, this.edt_phone1error);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        if (hasFocus && v.getId() != R.id.edt_name) {
            return;
        }
        switch (v.getId()) {
            case R.id.edt_name:
                if (hasFocus && ( edt_name.getText() == null || edt_name.getText().toString().isEmpty())) {
                    edt_name.setInputType(InputType.TYPE_NULL);
                    SharedPreferences sp = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                    boolean result = sp.getBoolean("FirstUseContact",true);
                    if(result) {
                        // 隐藏软键盘
                        Helper.closeSoftInput(this);
                        Intent intent = new Intent(this,GuideContactDialogActivity.class);
                        startActivityForResult(intent, GUIDE_CONTACT_REQUEST_CODE);
                    } else {
                        gotoContactPicker();
                    }

                } else if(hasFocus) {
                    edt_name.setInputType(InputType.TYPE_CLASS_TEXT);
                } else if(!hasFocus) {
                    getValidName();
                }
                break;

            case R.id.edt_company:
                getValidUnit();
                break;

            case R.id.edt_position:
                getValidPosition();
                break;

            case R.id.edt_phone1:
                getValidTel();
                break;
        }
    }

    /***
     * 提交联系人信息
     */
    public void submitLiaisons() {
        String relationship = null;
        Relationship objRelation = getRelationshipByDescription(relationship_items,
                edt_relation.getText().toString());
        if (objRelation != null) {
            relationship = objRelation.getName();
        }
        String name = getValidName();
        String unit = getValidUnit();
        String position = getValidPosition();
        String tel = getValidTel();
        if (relationship == null) {
            edt_relationerror.setVisibility(View.VISIBLE);
            edt_relationerror.setText(R.string.contact_relationerror);
        }
        if (AlrorexUtil.isAllInitialized(name, unit, position, tel, relationship)) {
            JSONObject requestJson = new JSONObject();
            try {
                requestJson.put("name", name);
                requestJson.put("relationship", relationship);
                requestJson.put("mobile", tel);
                requestJson.put("company", unit);
                requestJson.put("position", position);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // true则说明是新联系人,需要创建新的联系人
            if (contactInfo.isNew()) {
                AlrorexApi.createLiaison(requestJson, new JSONObjectProcessor(
                        this, btn_preserve) {
                    @Override
                    public void success(JSONObject json) {
                        finish();
                    }

                    @Override
                    public void error(int state, JSONObject json) throws Exception {

                    }
                });
            } else {
                AlrorexApi.updateLiaison(contactInfo.getId(), requestJson,
                        new JSONObjectProcessor(this, btn_preserve) {
                            @Override
                            public void success(JSONObject json) {
                                finish();
                            }

                            @Override
                            public void error(int state, JSONObject json) throws Exception {

                            }
                        });
            }
            WeDefendReporter.getInstance().doWeDefendReport("Apply_SubmitContact", null);
        }
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.edt_relation:
                // 选择关系的下拉框
                createPopforRelationship();
                break;
            case R.id.head_back:
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.iv_contact_head:
                SharedPreferences sp = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                boolean result = sp.getBoolean("FirstUseContact",true);
                if(result) {
                    // 隐藏软件盘
                    Helper.closeSoftInput(this);
                    Intent intent = new Intent(this, GuideContactDialogActivity.class);
                    startActivityForResult(intent, GUIDE_CONTACT_REQUEST_CODE);
                } else {
                    gotoContactPicker();
                }
                break;
            case R.id.btn_preserve:
            case R.id.head_right_text:
                submitLiaisons();
                break;

            default:
                break;
        }
    }

    @Override
    public void onDismiss() {
        if (relationship_list != null) {
            relationship_list.dismiss();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case CONTACT_PICKER_REQUEST_CODE:
                if (resultCode == RESULT_OK && requestCode == CONTACT_PICKER_REQUEST_CODE) {
                    Contact contact = JSON.parseObject(data.getStringExtra(PARAMS),Contact.class);
                    if (contact != null) {
                        if (contact.getNumber() != null && contact.getNumber().startsWith("+86")) {
                            contact.setNumber(contact.getNumber().replace("+86", ""));
                        }
                        this.edt_name.setText(contact.getName() == null ? "" : contact.getName());
                        this.edt_phone1.setText(contact.getNumber() == null ? "" : contact.getNumber());
                    }
                }
                edt_name.clearFocus();
                break;
            case GUIDE_CONTACT_REQUEST_CODE:
                SharedPreferences sp = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("FirstUseContact",false);
                editor.commit();
                gotoContactPicker();
                break;
        }
    }


    private ActionMode.Callback callback = new ActionMode.Callback() {

        @Override
        public void onDestroyActionMode(ActionMode arg0) {
        }

        @Override
        public boolean onActionItemClicked(ActionMode arg0, MenuItem arg1) {
            return false;
        }

        @Override
        public boolean onCreateActionMode(ActionMode arg0, Menu arg1) {
            return false;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode arg0, Menu arg1) {
            return false;
        }

    };


}
