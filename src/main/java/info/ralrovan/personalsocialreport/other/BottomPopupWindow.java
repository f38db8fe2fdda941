/*
 * Popup window set to span the full screen width, fit its height to its content, take focus, play
 * the dialog animation style and draw over a translucent black background.
 */
package info.ralrovan.personalsocialreport.other;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import info.ralrovan.personalsocialreport.R;

public final class BottomPopupWindow extends PopupWindow {

	public BottomPopupWindow(Context context) {
		super(context);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		
		this.setFocusable(true);
		this.setAnimationStyle(R.style.kc_psr_myDialogAnimation);
		this.setBackgroundDrawable(new ColorDrawable(0xB0000000));		
	}
	
}
