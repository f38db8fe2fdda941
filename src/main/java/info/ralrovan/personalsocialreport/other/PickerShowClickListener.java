/*
 * Opens the city picker popup pinned to the bottom centre of the mask view's window, then makes
 * the mask visible; PickerDismissListener hides the mask again when the popup closes.
 */
package info.ralrovan.personalsocialreport.other;

import android.view.Gravity;
import android.view.View;

import info.ralrovan.personalsocialreport.ui.MainActivity;

public final class PickerShowClickListener implements View.OnClickListener {
    private MainActivity activity;

    public PickerShowClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        MainActivity.getCityPopup(activity).showAtLocation(MainActivity.getMaskView(activity), Gravity
                .BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        MainActivity.getMaskView(activity).setVisibility(View.VISIBLE);
    }
}
