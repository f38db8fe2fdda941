/*
 * Hides the mask view when the city picker popup closes, undoing the visibility that
 * PickerShowClickListener set when it opened the popup.
 */
package info.ralrovan.personalsocialreport.other;

import android.view.View;
import android.widget.PopupWindow;

import info.ralrovan.personalsocialreport.ui.MainActivity;

public final class PickerDismissListener implements PopupWindow.OnDismissListener {
    private MainActivity activity;

    public PickerDismissListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss() {
        MainActivity.getMaskView(activity).setVisibility(View.GONE);
    }
}
