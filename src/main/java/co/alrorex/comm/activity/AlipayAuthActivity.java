package co.alrorex.comm.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import co.alrorex.comm.AppApplication;
import co.alrorex.comm.reconstruction.api.AlrorexApi;
import co.alrorex.comm.reconstruction.api.processor.JSONObjectProcessor;
import co.alrorex.uledai.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AlipayAuthActivity extends BaseActivity implements View.OnClickListener {

    public static final String AUTH_TYPE = "AuthType";
    private EditText et_alipay_auth_account;
    private EditText et_alipay_auth_password;
    private String authType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alipay_auth);
        findViewById(R.id.btn_alipay_auth_submit).setOnClickListener(this);
        findViewById(R.id.head_back).setOnClickListener(this);
        authType = getIntent().getStringExtra(AUTH_TYPE);
        if(authType.equals("alipayAuth")) {
            ((TextView)findViewById(R.id.head_title)).setText("支付宝账户授权");
        } else {
            ((TextView)findViewById(R.id.head_title)).setText("淘宝账户授权");
        }
        findViewById(R.id.head_right_text).setVisibility(View.GONE);
        et_alipay_auth_account = (EditText) findViewById(R.id.et_alipay_auth_account);
        et_alipay_auth_password = (EditText) findViewById(R.id.et_alipay_auth_password);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_alipay_auth_submit:
                authInfoReport(et_alipay_auth_account.getText().toString(),et_alipay_auth_password.getText().toString(),authType);
                break;
            case R.id.head_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    private void authInfoReport(String username, String password,String type) {
        JSONObject object = new JSONObject();
        String account = "";
        SharedPreferences userinfoPreferences = AppApplication.getApplication().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        if (userinfoPreferences != null) {
            account = userinfoPreferences.getString("X-User-Mobile","");
        }
        try {
            object.put("account", account);
            object.put("type", type);
            object.put("username", username);
            object.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AlrorexApi.authInfoReport(object, new JSONObjectProcessor(this) {

            @Override
            public void success(JSONObject json) throws Exception {
                if (json.getInt("ret") == 0) {
                    AlipayAuthActivity.this.onBackPressed();
                }
            }
        });
    }
}
