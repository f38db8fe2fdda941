package co.alrorex.comm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import co.alrorex.comm.reconstruction.api.AlrorexApi;
import co.alrorex.uledai.R;

/**
 * The loan and repayment agreement of one application, opened from LoansConfirmActivity. The page
 * is the back-end's loan agreement for that application, requested with the session headers.
 */
public class LoansAndRepaymentAgreementActivity extends BaseActivity implements View.OnClickListener {

	public static final String APPLICATION_ID = "applicationId";

	public static void launch(Context context, String applicationId) {
		Intent intent = new Intent(context, LoansAndRepaymentAgreementActivity.class);
		intent.putExtra(APPLICATION_ID, applicationId);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loans_and_repayment_agreement);
		findViewById(R.id.head_back).setOnClickListener(this);
		findViewById(R.id.head_right).setVisibility(View.GONE);
		((TextView) findViewById(R.id.head_title)).setText(R.string.title_loans_and_repayment_agreement);

		WebView webView = (WebView) findViewById(R.id.wv_loans_rep);
		// Links inside the agreement open in this view rather than in a browser.
		webView.setWebViewClient(new WebViewClient());
		AlrorexApi.showLoanAgreement(getIntent().getStringExtra(APPLICATION_ID), webView);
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
