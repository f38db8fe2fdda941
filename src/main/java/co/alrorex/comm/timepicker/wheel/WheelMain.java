package co.alrorex.comm.timepicker.wheel;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import co.alrorex.comm.timepicker.timepicker.TimePicker;
import co.alrorex.uledai.R;

/**
 * Shows a time picker's content in a popup at the bottom of the screen.
 */
public class WheelMain {

	private PopupWindow popupWindow;
	private View contentView;

	public WheelMain(PopupWindow popupWindow, View contentView) {
		this.popupWindow = popupWindow;
		this.contentView = contentView;
	}

	/**
	 * @param anchor any view of the window the popup belongs to
	 * @param picker the picker inside the content; it keeps its own choice while shown
	 */
	public void showDateTimePicker(View anchor, TimePicker picker) {
		popupWindow.setContentView(contentView);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		popupWindow.setAnimationStyle(R.style.timepicker_popupAnimation);
		popupWindow.showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
}
