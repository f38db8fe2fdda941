/*
 * Reusable info dialog with one message text and an OK button that cancels it. The constructor
 * inflates the layout and wires the button. showMessage replaces the text and then shows the
 * dialog, so one instance can display successive messages.
 */
package info.ralrovan.personalsocialreport.other;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import info.ralrovan.personalsocialreport.R;

public final class MessageDialog extends Dialog {

	private TextView messageView;
	
	public MessageDialog(Context context) {
		super(context, R.style.kc_psr_MyDialog);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		View contentView = inflater.inflate(R.layout.kc_psr_info_dialog, null);
		
		messageView = (TextView) contentView.findViewById(R.id.kc_psr_dialog_message);
		View okBtn = contentView.findViewById(R.id.kc_psr_dialog_btn);
		okBtn.setOnClickListener(new DialogDismissListener(this));
		
		this.setContentView(contentView);
		
		// The layout is set after setContentView and sizes the window to full width with content
		// height.
		this.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}
	
	public final void showMessage(String message) {
		messageView.setText(message);
		this.show();
	}

}
