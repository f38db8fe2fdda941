package co.alrorex.comm.activity;

import android.content.Context;
import android.content.Intent;

import co.alrorex.uledai.R;

/**
 * Shown when the approved loan is confirmed: the application now waits for disbursement.
 */
public class LoansConfirmSucceedActivity extends LoansConfirmResultActivity {

	public LoansConfirmSucceedActivity() {
		super(R.layout.activity_loans_confirm_succeed, "借款确认成功");
	}

	public static void launch(Context context) {
		Intent intent = new Intent(context, LoansConfirmSucceedActivity.class);
		context.startActivity(intent);
	}
}
