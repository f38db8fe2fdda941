/*
 * A click handler that does nothing itself; it only forwards the click to
 * MainActivity.handleBackClick with its activity.
 */
package info.ralrovan.personalsocialreport.other;

import android.view.View;

import info.ralrovan.personalsocialreport.ui.MainActivity;

public final class PickerOpenClickListener implements View.OnClickListener {
    private MainActivity activity;

    public PickerOpenClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        MainActivity.handleBackClick(activity);
    }
}
