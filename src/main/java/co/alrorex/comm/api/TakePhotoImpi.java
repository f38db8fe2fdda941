package co.alrorex.comm.api;

import android.view.View;

/**
 * Called when the take-photo button of TackPhotoDialog is pressed.
 */
public interface TakePhotoImpi {

	void takephoto(View v);

}
