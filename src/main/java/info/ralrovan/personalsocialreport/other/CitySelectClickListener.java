/*
 * Click handler that shows a toast asking the user to select a city while the submit button is
 * disabled; once the button is enabled, the click does nothing.
 */
package info.ralrovan.personalsocialreport.other;

import android.view.View;

import info.ralrovan.personalsocialreport.R;
import info.ralrovan.personalsocialreport.ui.MainActivity;
import info.ralrovan.personalsocialreport.utils.ViewTools;

public final class CitySelectClickListener implements View.OnClickListener {
	
	private MainActivity activity;
	
	public CitySelectClickListener(MainActivity parent) {
		activity = parent;
	}
	
	@Override
	public final void onClick(View v) {
		if (!MainActivity.getSubmitButton(activity).isEnabled()) {
			ViewTools.showToast(activity, activity.getString(R.string.kc_psr_select_city));
		}
	}

}
