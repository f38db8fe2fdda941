/*
 * Lets the user type an exchange code, checks that it consists only of letters and digits, and
 * posts it to the server as "exchangeCode". On success a toast shows the code followed by a
 * confirmation.
 */
package co.alrorex.comm.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import co.alrorex.comm.reconstruction.api.AlrorexApi;
import co.alrorex.comm.reconstruction.api.processor.JSONObjectProcessor;
import co.alrorex.comm.util.Helper;
import co.alrorex.uledai.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeCodeActivity extends BaseActivity implements View.OnClickListener {

    private EditText edit_exchange_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_code);
        TextView title = (TextView) findViewById(R.id.head_title);
        title.setText(R.string.exchange_code);
        View right = findViewById(R.id.head_right);
        // The right header area is hidden because this screen has no right-hand action.
        right.setVisibility(View.GONE);
        View v = findViewById(R.id.head_back);
        v.setOnClickListener(this);

        findViewById(R.id.btn_exchange).setOnClickListener(this);
        edit_exchange_code = (EditText) findViewById(R.id.edit_exchange_code);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_exchange:
                getExchangeCodeInfo();
                break;
            case R.id.head_back:
                // The back header acts the same as the system back key.
                onBackPressed();
                break;
        }
    }

    private void getExchangeCodeInfo() {
        final String exChangeCode = edit_exchange_code.getText().toString();
        // Only one or more ASCII letters or digits pass. "AB12" is sent, while "", "AB-12" or a
        // code with spaces shows the format toast and returns before any request.
        if (!exChangeCode.matches("^[0-9A-Za-z]+$")) {
            Helper.showToast(ExchangeCodeActivity.this, "兑换码格式不正确");
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("exchangeCode", exChangeCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The button view goes to the processor together with the context. Only success is
        // overridden here, and it echoes the submitted code in the toast.
        AlrorexApi.getExchangeCodeInfo(object, new JSONObjectProcessor(this, findViewById(R.id.btn_exchange)) {
            @Override
            public void success(JSONObject json) throws Exception {
                Helper.showToast(ExchangeCodeActivity.this, exChangeCode + " 兑换码成功");
            }
        }
        );


    }
}
