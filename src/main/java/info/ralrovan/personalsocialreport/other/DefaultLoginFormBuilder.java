/*
 * Builds the fallback login form used when the configuration has no form fields: ID card, name,
 * social security account and password rows. Each row is a label with a hinted text box,
 * registered in the activity's input map under its field key. It then clears the social URL, hides
 * the note and closes the progress dialog, because ConfigCallback2 does none of these on this
 * path.
 */
package info.ralrovan.personalsocialreport.other;

import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import info.ralrovan.personalsocialreport.R;
import info.ralrovan.personalsocialreport.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;

final class DefaultLoginFormBuilder implements Runnable {

	private ConfigCallback2 callback;

	DefaultLoginFormBuilder(ConfigCallback2 cb) {
		callback = cb;
	}

	@Override
	public final void run() {
		View layoutView = null;
		EditText editView = null;

		// Only first (the input key) and second (the label and hint) are set; third stays unset.
		List<StringTriple> defaultForms = new ArrayList<StringTriple>();
		StringTriple f1 = new StringTriple();
		f1.first = "idcard";
		f1.second = "身份证";
		defaultForms.add(f1);
		StringTriple f2 = new StringTriple();
		f2.first = "name";
		f2.second = "姓名";
		defaultForms.add(f2);
		StringTriple f3 = new StringTriple();
		f3.first = "account";
		f3.second = "社保账号";
		defaultForms.add(f3);
		StringTriple f4 = new StringTriple();
		f4.first = "password";
		f4.second = "社保登陆密码";
		defaultForms.add(f4);

		for (StringTriple field : defaultForms) {
			layoutView = LayoutInflater.from(callback.activity).inflate(R.layout.kc_psr_login_item, null);
			TextView textView = (TextView) layoutView.findViewById(R.id.kc_psr_txt_name);
			textView.setText(field.second);
			editView = (EditText) layoutView.findViewById(R.id.kc_psr_edit_value);
			editView.setHint(field.second);
			// Only the password row is masked; the other rows keep the layout's input type.
			if (field.first.equals("password")) {
				editView.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
			}
			MainActivity.getFormLayout(callback.activity).addView(layoutView);
			// No values are prefilled here, unlike LoginFormBuilder, which fills in saved account
			// values.
			MainActivity.getInputFields(callback.activity).put(field.first, editView);
		}

		MainActivity.getSocialUrlView(callback.activity).setText("");
		MainActivity.getSocialMessageView(callback.activity).setVisibility(View.GONE);
		MainActivity.getProgressDialog(callback.activity).cancel();
	}
}
