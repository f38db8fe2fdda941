package co.alrorex.comm.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import co.alrorex.comm.util.PersonalIdentify;
import co.alrorex.uledai.R;

/**
 * Entry of the liveness check, started for a result with the extra "person" (a PersonTask). It starts AuthActivity
 * with the same extras and, when that returns, finishes with PersonalIdentify.RESAULT_CODE_OK (check passed),
 * RESAULT_CODE_FALSE (failed or left) or RESAULT_CODE_ERROR (the check screen could not start). AuthActivity
 * hands the updated person back through PersonalAddPhotoActivity.person.
 */
public class PictureActivity extends Activity {

	private static final int REQUEST_AUTH = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.title_activity_picture);
		// After a restore the check screen is already running and its result still comes here.
		if (savedInstanceState == null) {
			Intent intent = new Intent(this, AuthActivity.class);
			intent.putExtras(getIntent());
			try {
				startActivityForResult(intent, REQUEST_AUTH);
			} catch (ActivityNotFoundException e) {
				setResult(PersonalIdentify.RESAULT_CODE_ERROR);
				finish();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_AUTH) {
			setResult(resultCode == RESULT_OK ? PersonalIdentify.RESAULT_CODE_OK : PersonalIdentify.RESAULT_CODE_FALSE);
			finish();
		}
	}
}
