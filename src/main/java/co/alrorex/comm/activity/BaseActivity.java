/*
 * Forms the base for the app's activities. Each instance registers with AppManager on create and
 * is removed on destroy, so the manager can close every screen at once. Analytics and push are
 * started on create and analytics resume and pause calls are tracked. On resume, a
 * gesture-password screen is shown if the user is not logged in and the app stayed in the
 * background too long; the background time is saved on stop. Every start and finish through this
 * class plays slide animations.
 */
package co.alrorex.comm.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import co.alrorex.comm.AppApplication;
import co.alrorex.comm.AppManager;
import co.alrorex.uledai.R;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class BaseActivity extends FragmentActivity {
	private PushAgent mPushAgent;
	public static String PARAMS = "PARAMS";
	private boolean isOpenGestureVerification = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MobclickAgent.openActivityDurationTrack(true);
		//no title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setScreenOrientationPortrait();
		AppManager.getAppManager().addActivity(this);

		mPushAgent = PushAgent.getInstance(getApplicationContext());
		mPushAgent.enable();
		mPushAgent.onAppStart();
	}

	protected void setScreenOrientationPortrait() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		// The gesture check runs only when not logged in and not turned off by
		// setOpenGestureVerification. The timer is reset afterwards on every resume, so each
		// background stay is measured from the next stop.
		if (!HomeActivity.login && (isOpenGestureVerification)) {
			if (AppApplication.getInstance().isTimeOutInBackground()) {
				showGesturepwdActivity();
			}
		}
		AppApplication.getInstance().resetTimeInBackground();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The time is saved only when the whole app has left the foreground, not when moving
		// between its own screens.
		if (!AppApplication.getInstance().isAppOnForeground()) {
			AppApplication.getInstance().saveTimeInBackground();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void showGesturepwdActivity() {
		Intent intent = new Intent();
		intent.putExtra("isResume", true);
		intent.setClass(BaseActivity.this, LoginGesturepwdActivity.class);
		startActivity(intent);
	}

	private long clickedIntervelTime = 0;

	/**
	 * The first back press shows a toast and stores the time. A second press within 2000 ms closes
	 * every registered activity. Both paths return false, and other keys go to the default
	 * handling.
	 */
	public boolean doubleBackKeyDownThenExit(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			if (System.currentTimeMillis() - clickedIntervelTime > 2000) {
				Toast.makeText(this, R.string.double_clicked_exit, Toast.LENGTH_SHORT).show();
				clickedIntervelTime = System.currentTimeMillis();
				return false;
			} else {
				AppManager.getAppManager().finishAllActivity();
			}
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	protected boolean canBackgroud = true;

	public boolean keyDownThenDoNothing(int keyCode, KeyEvent event) {
		// Only the first back press is cut off here, without calling the default handling;
		// repeated or other key events still reach super.onKeyDown.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getRepeatCount() == 0)) {
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public void lunchIn(Class<? extends BaseActivity> target) {
		Intent intent = new Intent(this, target);
		startActivity(intent);
	}

	public void lunchIn(Class<? extends BaseActivity> target, Bundle bundle) {
		Intent intent = new Intent(this, target);
		intent.putExtra(PARAMS, bundle);
		startActivity(intent);
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	public void setOpenGestureVerification(boolean open){
		isOpenGestureVerification = open;
	}
}
