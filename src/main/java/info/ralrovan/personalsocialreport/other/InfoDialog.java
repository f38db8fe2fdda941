/*
 * A full-width modal dialog that shows one message with a fixed icon and a single button; the back
 * key and outside touches are disabled, so the button, which cancels the dialog, is the way to
 * close it.
 */
package info.ralrovan.personalsocialreport.other;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import info.ralrovan.personalsocialreport.R;

public final class InfoDialog extends Dialog {
	private TextView messageView;

	public InfoDialog(Context context) {
		super(context, R.style.kc_psr_MyDialog);
		View view = LayoutInflater.from(context).inflate(R.layout.kc_psr_info_dialog, null);
		messageView = (TextView) view.findViewById(R.id.kc_psr_dialog_message);
		((ImageView) view.findViewById(R.id.kc_psr_dialog_icon)).setImageResource(R.drawable.kc_psr_icon_correct);
		view.findViewById(R.id.kc_psr_dialog_btn).setOnClickListener(new InfoDialogButtonListener(this));
		setContentView(view);
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		// -1 and -2 are the MATCH_PARENT and WRAP_CONTENT layout constants: the dialog spans the
		// full width, and its height fits the content.
		getWindow().setLayout(-1, -2);
	}

	public final void showMessage(String message) {
		messageView.setText(message);
		show();
	}
}
