package co.alrorex.comm.activity;

import android.content.Context;
import android.content.Intent;

import co.alrorex.uledai.R;

/**
 * Shown when the confirmation of the approved loan is refused.
 */
public class LoansConfirmFailActivity extends LoansConfirmResultActivity {

	public LoansConfirmFailActivity() {
		super(R.layout.activity_loans_confirm_fail, "借款确认失败");
	}

	public static void launch(Context context) {
		Intent intent = new Intent(context, LoansConfirmFailActivity.class);
		context.startActivity(intent);
	}
}
