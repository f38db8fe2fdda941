package co.alrorex.comm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import co.alrorex.comm.AppApplication;
import co.alrorex.comm.reconstruction.api.AlrorexApi;
import co.alrorex.comm.reconstruction.api.processor.JSONObjectProcessor;
import co.alrorex.uledai.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The loan agreement shown from the review screens before an application exists. The type comes
 * from the tenor's unit: 1 for months, 2 for days. The page is the back-end's installment agreement
 * for the installment of the amount and tenor being applied for, looked up in the installments
 * table the same way SubmitApplicationActivity.calculationResults does.
 */
public class LoanAgreementActivity extends BaseActivity implements View.OnClickListener {

	public static final String EXTRA_KEY_TYPE = "type";

	private WebView wv_lgmt_xieyi;

	public static void launch(Context context, int type) {
		Intent intent = new Intent(context, LoanAgreementActivity.class);
		intent.putExtra(EXTRA_KEY_TYPE, type);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loan_agreement);
		findViewById(R.id.head_back).setOnClickListener(this);
		findViewById(R.id.head_right).setVisibility(View.GONE);
		((TextView) findViewById(R.id.head_title)).setText(getIntent().getIntExtra(EXTRA_KEY_TYPE, 1) == 2 ? R.string.loan_agreement_title_day
				: R.string.loan_agreement_title_month);

		wv_lgmt_xieyi = (WebView) findViewById(R.id.wv_lgmt_xieyi);
		// Links inside the agreement open in this view rather than in a browser.
		wv_lgmt_xieyi.setWebViewClient(new WebViewClient());
		loadAgreement(AppApplication.amount, AppApplication.tenor);
	}

	/**
	 * The installments table maps each amount to its tenors, e.g. {"1000":[{"tenor":"3M","installment":...}]}.
	 */
	private void loadAgreement(final String amount, final String tenor) {
		AlrorexApi.getInstallments(new JSONObjectProcessor(this) {
			@Override
			public void success(JSONObject json) throws Exception {
				JSONArray tenors = json.optJSONArray(amount);
				for (int i = 0; tenors != null && i < tenors.length(); i++) {
					JSONObject item = tenors.getJSONObject(i);
					if (item.optString("tenor").equals(tenor)) {
						AlrorexApi.showInstallmentAgreement(item.optString("installment"), wv_lgmt_xieyi);
						break;
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			finish();
			break;
		default:
			break;
		}
	}
}
