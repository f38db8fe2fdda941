package co.alrorex.comm.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.alrorex.comm.adapter.ApplyContactAdapter;
import co.alrorex.comm.api.bean.ContactInfo;
import co.alrorex.comm.process.BaseProcessActivity;
import co.alrorex.comm.process.UserInfoProcessManager;
import co.alrorex.comm.reconstruction.api.AlrorexApi;
import co.alrorex.comm.reconstruction.api.processor.JSONArrayProcessor;
import co.alrorex.comm.util.FastJsonTools;
import co.alrorex.comm.util.Helper;
import co.alrorex.comm.witget.NoScrollListView;
import co.alrorex.uledai.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ApplyContactActivity extends BaseProcessActivity implements
        View.OnClickListener {

    private NoScrollListView lv_apct_contact;// 联系人列表
    private ArrayList<ContactInfo> contacts;
    private ApplyContactAdapter contactAdapter;
    private TextView head_title;// 头部显示当前栏目的文本控件
    private RelativeLayout btn_back;// 返回
    private RelativeLayout head_right;// 跳过
    private TextView head_right_text;// 跳过
    private Button btn_apct_next;// 下一步
    private final int CONTACT_PICKER_REQUEST_CODE = 1234;

    public static void launch(Activity activity) {
        final Intent intent = new Intent(activity, ApplyContactActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initview();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getAllLiaisons();
    }

    /**
     * 动态初始化控件
     */
    private void initview() {
        btn_back = (RelativeLayout) findViewById(R.id.head_back);
        btn_back.setOnClickListener(this);
        head_title = (TextView) this.findViewById(R.id.head_title);
        head_title.setText(R.string.credit_contact);
        head_right = (RelativeLayout) findViewById(R.id.head_right);
        head_right.setOnClickListener(this);
        head_right_text = (TextView) findViewById(R.id.head_right_text);
        head_right_text.setText(R.string.application_process_failed_ok);
        lv_apct_contact = (NoScrollListView) findViewById(R.id.lv_apct_contact);
        btn_apct_next = (Button) findViewById(R.id.btn_next);
        btn_apct_next.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back:
                onBackPressed();
                break;
            case R.id.head_right:
            case R.id.btn_next:
                save();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (isProcessMode()) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(
                    ApplyContactActivity.this)
                    .setMessage(R.string.credit_contact_quit).setPositiveButton(
                            R.string.Helper_dialog_message_PositiveButton,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    finish();
                                }
                            });
            dialog.setNegativeButton(
                    R.string.Helper_dialog_message_NegativeButton,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create().show();
        } else {
            finish();
        }

    }

    public void getAllLiaisons() {
        AlrorexApi.getLiaisons(new JSONArrayProcessor(ApplyContactActivity.this) {

            @Override
            public void success(JSONArray json) throws Exception {
                contacts = new ArrayList<ContactInfo>();
                contacts.add(new ContactInfo(true, 2));
                contacts.add(new ContactInfo(true, 1));

                List<ContactInfo> contactInfos = FastJsonTools
                        .getObjectList(json.toString(), ContactInfo.class);
                // 把已保存的数据放进应该在的位置
                for (ContactInfo contactInfo : contactInfos) {
                    // 如果是亲戚,放进集合的第2项
                    int i = ContactInfo.RelationEnum.isRelationInType(
                            contactInfo.getRelationship(), 2) ? 0 : 1;
                    contactInfo.setNew(false);
                    contacts.set(i, contactInfo);
                }
                mHandler.obtainMessage(1).sendToTarget();
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case 1:// 获取联系人成功
                    contactAdapter = new ApplyContactAdapter(
                            ApplyContactActivity.this);
                    contactAdapter.setdata(contacts);
                    lv_apct_contact.setAdapter(contactAdapter);
                    break;
                case 2:
                    contacts.clear();
                    getAllLiaisons();
                    break;
                default:
                    break;
            }
            return true;
        }

    });



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CONTACT_PICKER_REQUEST_CODE:
                if (resultCode == RESULT_OK && requestCode == CONTACT_PICKER_REQUEST_CODE) {
                    Contact contact = (Contact) data.getSerializableExtra(PARAMS);
                }
                break;
        }
    }



    @Override
    public int getContentViewId() {
        return R.layout.activity_apply_contact;
    }

    @Override
    public void save() {
        if(isProcessMode()){
            AlrorexApi.getLiaisons(new JSONArrayProcessor(this) {

                @Override
                public void success(JSONArray json) throws Exception {
                    if(UserInfoProcessManager.checkLiaisons(json)){
                        Intent i = new Intent(ApplyContactActivity.this, PersonalAddPhotoActivity.class);
                        i.putExtra("isProcessMode",true);
                        startActivity(i);
                        finish();
                        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    }else{
                        Helper.showToast(ApplyContactActivity.this, "请填写完联系人信息");
                    }
                }
            });
        }else{
            finish();
        }

    }
}
