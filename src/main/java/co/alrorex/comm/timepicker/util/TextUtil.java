package co.alrorex.comm.timepicker.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import co.alrorex.comm.AppApplication;

public class TextUtil {

	/**
	 * Reads a string array resource through the application context.
	 */
	public static String[] getStringArray(int arrayRes) {
		return AppApplication.getAppContext().getResources().getStringArray(arrayRes);
	}

	/**
	 * Shows text with the first occurrence of subtext in the given colour; without one the text
	 * is shown plain.
	 */
	public static void setSubtextColor(TextView textView, String text, String subtext, int color) {
		SpannableString span = new SpannableString(text);
		int start = subtext == null ? -1 : text.indexOf(subtext);
		if (start >= 0) {
			span.setSpan(new ForegroundColorSpan(color), start, start + subtext.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		textView.setText(span);
	}

}
