/*
 * Dialog for choosing server addresses: three text fields are filled from the current EnvManager
 * environment, and each environment button replaces them with that preset, which the user may
 * still edit. The caller gets a non-cancelable builder, adds its own buttons, and reads the final
 * values with getEnvBean; nothing here saves them.
 */
package co.alrorex.comm.witget;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import co.alrorex.comm.reconstruction.config.EnvBean;
import co.alrorex.comm.reconstruction.config.EnvEnum;
import co.alrorex.comm.reconstruction.config.EnvManager;
import co.alrorex.uledai.R;

public class EnvChooseDialog implements View.OnClickListener {

    Context context;
    EditText text_rock2_address;
    EditText text_wedefend_applogs_address;
    EditText text_wedefend_tools_address;

    public EnvChooseDialog(Context context) {
        this.context = context;
    }

    @SuppressLint("InflateParams")
    public AlertDialog.Builder createDialog(Context context) {
        View mView = LayoutInflater.from(context).inflate(
                R.layout.dialog_env_choose, null);
        text_rock2_address = (EditText) mView.findViewById(R.id.text_ip_address);
        text_wedefend_applogs_address = (EditText) mView.findViewById(R.id.text_wedefend_applogs_address);
        text_wedefend_tools_address = (EditText) mView.findViewById(R.id.text_wedefend_tools_address);

        Button btn_integration = (Button) mView.findViewById(R.id.btn_integration);
        Button btn_integration3 = (Button) mView.findViewById(R.id.btn_integration3);
        Button btn_staging = (Button) mView.findViewById(R.id.btn_staging);
        Button btn_production = (Button) mView.findViewById(R.id.btn_production);

        btn_integration.setOnClickListener(this);
        btn_integration3.setOnClickListener(this);
        btn_staging.setOnClickListener(this);
        btn_production.setOnClickListener(this);

        setView(EnvManager.getInstance().getEnvBean());

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(mView);
        builder.setCancelable(false);

        return builder;
    }

    private void setView(EnvBean envBean) {
        text_rock2_address.setText(envBean.getRock2Server());
        text_wedefend_applogs_address.setText(envBean.getWedefendApplogsServer());
        text_wedefend_tools_address.setText(envBean.getWedefendToolsServer());
    }

    @Override
    public void onClick(View view) {
        // The button's label is used as the environment key looked up in EnvEnum, so layout labels
        // must match those keys; a non-button view falls back to the current key.
        String env = EnvManager.getInstance().getEnvKey();
        if (view instanceof Button) {
            Button button = (Button) view;
            env = button.getText().toString();
        }

        EnvBean envBean = EnvEnum.getEnv(env).getEnv();
        setView(envBean);
    }

    public EnvBean getEnvBean() {
        // Builds a new bean from whatever is typed in the three fields at call time.
        EnvBean envBean = new EnvBean(
                text_rock2_address.getText().toString(),
                text_wedefend_applogs_address.getText().toString(),
                text_wedefend_tools_address.getText().toString());
        return envBean;
    }
}
