/*
 * Click handler that finishes the given activity, closing the screen without setting any result
 * itself.
 */
package info.ralrovan.personalsocialreport.other;

import android.view.View;

import info.ralrovan.personalsocialreport.ui.MainActivity;

public final class FinishClickListener implements View.OnClickListener {
	
	private MainActivity activity;
	
	public FinishClickListener(MainActivity parent) {
		activity = parent;
	}

	@Override
	public final void onClick(View v) {
		activity.finish();
	}

}
