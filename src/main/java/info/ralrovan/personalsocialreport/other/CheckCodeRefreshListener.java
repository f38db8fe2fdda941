/*
 * Click handler for the check-code refresh button; it reaches the activity through the form
 * builder's callback and asks the activity to reload the check code.
 */
package info.ralrovan.personalsocialreport.other;

import android.view.View;

import info.ralrovan.personalsocialreport.ui.MainActivity;

final class CheckCodeRefreshListener implements View.OnClickListener {
	private LoginFormBuilder builder;

	CheckCodeRefreshListener(LoginFormBuilder formBuilder) {
		builder = formBuilder;
	}

	@Override
	public final void onClick(View v) {
		MainActivity.refreshCheckCode(builder.callback.activity);
	}
}
