/*
 * Copies the text shown in the activity's social URL view to the system clipboard and confirms the
 * copy with a toast.
 */
package info.ralrovan.personalsocialreport.other;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import info.ralrovan.personalsocialreport.R;
import info.ralrovan.personalsocialreport.ui.MainActivity;
import info.ralrovan.personalsocialreport.utils.ViewTools;

public final class CopyClickListener implements View.OnClickListener {
    private MainActivity activity;

    public CopyClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        String result = MainActivity.getSocialUrlView(activity).getText().toString();
        // Empty text skips both the clipboard write and the toast, so whatever the clipboard held
        // before is left in place.
        if (!TextUtils.isEmpty(result)) {
            ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setText
                    (result);
            ViewTools.showToast(activity, activity.getString(R.string.kc_psr_copy_succeed));
        }
    }
}
