/*
 * Builds the login form from the server's field list on the UI thread. Each field becomes either a
 * check-code row or a text row. A check-code row registers its web view, progress bar, extra value
 * and refresh button with the activity. A text row is prefilled from the saved account values for
 * the current account key. Every row is added to the form layout, and its text box is stored in
 * the activity's input map under the field name.
 */
package info.ralrovan.personalsocialreport.other;

import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import info.ralrovan.personalsocialreport.R;
import info.ralrovan.personalsocialreport.ui.MainActivity;
import info.ralrovan.personalsocialreport.utils.LOG;

import java.util.List;

final class LoginFormBuilder implements Runnable {
	/**
	 * Package-visible because CheckCodeRefreshListener reads the activity through it.
	 */
	ConfigCallback2 callback;
	private final List formFields;

	LoginFormBuilder(ConfigCallback2 cb, List forms) {

		callback = cb;
		formFields = forms;
	}

	@Override
	public final void run() {
		View layoutView = null;
		EditText editView = null;

		// Saved values are looked up by position, not by field name; a missing list is only logged
		// and leaves the rows empty.
		List list = (List) MainActivity.getAccountMap(callback.activity).get(MainActivity.getAccountKey(callback.activity));
		if (list == null || list.size() == 0) {
			LOG.e("accountList null!");
		}

		for (int i = 0; i < formFields.size(); i++) {
			StringTriple field = (StringTriple) formFields.get(i);
			if (field.first.equals("vcode")) {
				layoutView = LayoutInflater.from(callback.activity).inflate(R.layout.kc_psr_vcode_item, null);
				TextView textView = (TextView) layoutView.findViewById(R.id.kc_psr_txt_name);
				textView.setText(field.second);
				editView = (EditText) layoutView.findViewById(R.id.kc_psr_edit_value);
				editView.setHint(field.second);
				MainActivity.setCheckCodeWebView(callback.activity, (WebView) layoutView.findViewById(R.id.kc_psr_web_checkCode));
				MainActivity.getCheckCodeWebView(callback.activity).setWebViewClient(new ReportWebViewClient(callback.activity, (byte) 0));
				MainActivity.getCheckCodeWebView(callback.activity).setVisibility(View.VISIBLE);
				MainActivity.setCheckCodeProgressBar(callback.activity, (ProgressBar) layoutView.findViewById(R.id.kc_psr_checkCode_progressbar));
				// third holds the field's extra string from the configuration.
				MainActivity.setCheckCodeExtra(callback.activity, field.third);
				View button = layoutView.findViewById(R.id.kc_psr_btn_checkcode);
				button.setOnClickListener(new CheckCodeRefreshListener(this));
			} else {
				layoutView = LayoutInflater.from(callback.activity).inflate(R.layout.kc_psr_login_item, null);
				TextView textView2 = (TextView) layoutView.findViewById(R.id.kc_psr_txt_name);
				textView2.setText(field.second);
				editView = (EditText) layoutView.findViewById(R.id.kc_psr_edit_value);
				editView.setHint(field.second);
				if (field.first.equals("password")) {
					editView.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
				}
				// Index i counts every field, including the check code, so saved values line up
				// with form positions. For example, fields [name, vcode, password] with saved
				// values [a, b, c] give name the value a and password the value c, while b is
				// never used.
				if (list != null && list.size() > i) {
					editView.setText((CharSequence) list.get(i));
				}
			}
			MainActivity.getFormLayout(callback.activity).addView(layoutView);
			MainActivity.getInputFields(callback.activity).put(field.first, editView);
		}
	}
}
