/*
 * Opens a fixed external website through ViewTools.openUrl whenever the view is tapped; the
 * clicked view itself is not read.
 */
package info.ralrovan.personalsocialreport.other;

import android.view.View;

import info.ralrovan.personalsocialreport.ui.MainActivity;
import info.ralrovan.personalsocialreport.utils.ViewTools;

public final class WebsiteClickListener implements View.OnClickListener {
    private MainActivity activity;

    public WebsiteClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        ViewTools.openUrl(this.activity, "http://www.vendor.example");
    }
}
