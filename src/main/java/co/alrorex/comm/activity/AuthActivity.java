/*
 * Runs a face liveness check screen. It embeds the window of a CameraViewActivity started through
 * the local activity manager. It turns messages posted by BodyCheckFlowInstance to mHandler into
 * hint text, action prompts, count labels and rows of check marks. The sound, preference and
 * check-flow singletons are created in onCreate, initialised and wired to the handler in onResume,
 * and released in onDestroy. An optional timer posts frame-rate statistics through the same
 * handler. When the flow reports completion, the outcome is written into the PersonTask passed in,
 * set as the activity result, and the activity closes.
 */
package co.alrorex.comm.activity;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.alrorex.uledai.R;

import com.junyufr.szt.instance.BodyCheckFlowInstance;
import com.junyufr.szt.instance.PlaySoundInstance;
import com.junyufr.szt.instance.SharedPrefCfgInstance;
import com.junyufr.szt.struct.PersonTask;
import com.junyufr.szt.util.App;
import com.junyufr.szt.util.gCount;

import java.util.Timer;
import java.util.TimerTask;

public class AuthActivity extends ActivityGroup
{
	/**
	 * Key under which the embedded camera activity is registered with the LocalActivityManager; it
	 * is used both to start that activity and to fetch it back.
	 */
	private static final String CAMERAACTIVITYNAME = "CameraViewActivity_TakeInfo";
	private Timer mTimer;	//绘制帧显示定时器
	
	/**
	 * Whether sound playback was running at the last pause. onResume restarts playback only when
	 * this is true, so the first resume never starts it.
	 */
	private boolean bBeforePauseTickPlay = false;
	/**
	 * The handler is created while the activity is constructed, so it is bound to the main
	 * thread's looper. Messages from the check flow and from the timer thread are therefore
	 * handled there, and the view updates in OnMsg run on the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler()
	{

		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			OnMsg(msg);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_auth);

		// Each singleton is created with this activity as context only when none exists yet, so an
		// instance that still exists is reused.
		if (PlaySoundInstance.getInstance() == null)
		{
			PlaySoundInstance.getInstance(this);
		}
		if (SharedPrefCfgInstance.getInstance() == null)
		{
			SharedPrefCfgInstance.getInstance(this);
		}
		if (BodyCheckFlowInstance.getInstance() == null)
		{
			BodyCheckFlowInstance.getInstance(this);
		}

		//set window holds ON forever
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return true;
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// App gets the first chance at the key; the default handling runs only when App does not
		// consume it.
		final boolean ret = App.onKeyDown(this, keyCode, event);
		return ret ? ret : super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		final boolean ret = App.dispatchKeyEvent(this, event);
		return ret ? ret : super.dispatchKeyEvent(event);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();

		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// The camera view is rebuilt on every resume. If it cannot be embedded (no manager, no
		// frame, or no child activity returned), the app exits.
		if (CreateCameraView() == false)
		{
			App.ExitApp();
		}
		
		if (PlaySoundInstance.getInstance() != null)
		{
			PlaySoundInstance.getInstance().Init();
		}

		if (BodyCheckFlowInstance.getInstance() != null)
		{
			// The handler is re-attached on every resume. Init runs only while the flow reports it
			// is not initialised, so later resumes do not repeat it while the instance stays
			// initialised.
			BodyCheckFlowInstance.getInstance().setHandler(mHandler);
			if ((BodyCheckFlowInstance.getInstance().IsInit() == false))
			{
				BodyCheckFlowInstance.getInstance().Init();
			}
		}

		if ((SharedPrefCfgInstance.getInstance() != null) && (SharedPrefCfgInstance.getInstance().IsInit() == false))
		{
			SharedPrefCfgInstance.getInstance().Init();
		}

		//show fps info
		if (SharedPrefCfgInstance.getInstance().IsFrameShow())
		{
			// The timer and its one task are made on the first resume and kept across resumes. The
			// first FPS report comes after 3 s, then one every 3 s.
			if (mTimer == null)
			{
				mTimer = new Timer();
				//每隔 period毫秒执行一次 
				mTimer.schedule(new ShowFPSInfo(), 3000L, 3000L);
			}
		}
		
		//if onPause(), stop Media Play Tick, and must restart here
		if (bBeforePauseTickPlay)
		{
			PlaySoundInstance.getInstance().startMediaPlay();
		}

		App.setLockScreenAndPattern(this, true);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();

		App.setLockScreenAndPattern(this, false);

		//stop Media Play Tick while onPause()
		bBeforePauseTickPlay = PlaySoundInstance.getInstance().IsMediaPlaying();
		if (bBeforePauseTickPlay)
		{
			PlaySoundInstance.getInstance().pauseMediaPlay();
		}
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// Each singleton that still exists is released. This mirrors the creation in onCreate, so
		// the next instance of this screen builds fresh ones.
		if (BodyCheckFlowInstance.getInstance() != null)
		{
			BodyCheckFlowInstance.getInstance().Release();
		}
		if (PlaySoundInstance.getInstance() != null)
		{
			PlaySoundInstance.getInstance().Release();
		}
		if (SharedPrefCfgInstance.getInstance() != null)
		{
			SharedPrefCfgInstance.getInstance().Release();
		}

		if (mTimer != null)
		{
			// Cancelling stops the timer thread, so no FPS messages are posted after destruction;
			// clearing the field lets a later resume create a new timer.
			mTimer.cancel();
			mTimer = null;
		}
	}


	/**
	 * Starts the camera activity inside this group, passing the surface size rate, then moves its
	 * decor view into the CameraActivity_TakeInfo frame. Returns true only when the frame and the
	 * child activity are both found and the view is added.
	 */
	@SuppressLint("ResourceAsColor")
	private boolean CreateCameraView()
	{
		boolean bRet = false;
		
		LocalActivityManager Mgr = getLocalActivityManager();
		if (Mgr != null)
		{
			Intent CameraViewIntent = new Intent(this, CameraViewActivity.class);
			
			// These flags reuse an existing camera activity rather than stacking a new one on each
			// resume.
			CameraViewIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			if (SharedPrefCfgInstance.getInstance() != null)
			{
				CameraViewIntent.putExtra("SURFACE_SIZE_RATE_BFULL", SharedPrefCfgInstance.getInstance().getSurfaceSizeRate());
			}

			Mgr.startActivity(CAMERAACTIVITYNAME, CameraViewIntent);

			FrameLayout fLayout = (FrameLayout) findViewById(R.id.CameraActivity_TakeInfo);
			if (fLayout != null)
			{
				// Clearing the frame first keeps only one copy of the camera view when this runs
				// again on a later resume.
				fLayout.removeAllViews();
				CameraViewActivity cCameraView = (CameraViewActivity) Mgr.getActivity(CAMERAACTIVITYNAME);
				if (cCameraView != null)
				{
					ImageView greenSurface = (ImageView) cCameraView.findViewById(R.id.GreenSurface);
					if (greenSurface != null){
						greenSurface.setBackgroundResource(R.drawable.shape_corner_line_green);
					}
					View v = cCameraView.getWindow().getDecorView();

					fLayout.addView(v);
					bRet = true;
				}
			}
		}
		
		return bRet;
	}
	
	
	/**
	 * Dispatches on msg.what. Cases 0 to 9 carry an Integer code in obj and are ignored when obj
	 * is null. MSG_SHOW_FPS (10, so it cannot clash with them) carries ready-made text. Code 2
	 * updates both the count label and the operation_count_range check row.
	 */
	private void OnMsg(Message msg)
	{
		Object oText = msg.obj;
		switch (msg.what)
		{
		case 0:	//showhint view
			if (oText != null)
			{
				parseHintMsg((Integer) oText);
			}
			break;
			
		case 1:	//show operation action
			if (oText != null)
			{
				parseTargetOperationAction((Integer) oText);
			}
			break;
			
		case 2:	//show sure operation count
			if (oText != null)
			{
				parseTargetOperationCount((Integer) oText);
				
				//show right top operation count
				parseCheckImgView(R.id.operation_count_range, (Integer) oText);
			}
			break;
		case 3://show result
			if (oText != null)
			{
				parseOperationResult((Integer) oText);
			}
			break;
		case 4:	//show success operation total count
			if (oText != null)
			{
				parseTotalCount(R.id.operation_success_count, (Integer) oText);
			}
			break;
		case 5:	//show failed operation total count
			if (oText != null)
			{
				parseTotalCount(R.id.operation_fail_count, (Integer) oText);
			}
			break;
			
		case 6:	//show done operation time
			if (oText != null)
			{
				//left top clock icon
				parseClockTimeCheckImgView(R.id.operation_count_time, (Integer) oText);
			}
			break;
		case 7:	//show done operation count
			if (oText != null)
			{
				parseDoneOperationCount((Integer) oText);
			}
			break;
		case 8: //show action count
			if (oText != null)
			{
				parseCheckImgView(R.id.operation_action_range, (Integer) oText);
			}
			break;
		case 9://finish operation
			if (oText != null)
			{
				parseFinishBodyCheck((Integer) oText);
			}
			break;
		case AuthActivity.MSG_SHOW_FPS:
			//show fps info
			String strText = (String) msg.obj;
			TextView tvWarning = (TextView) findViewById(R.id.CountTime_Warning);
			tvWarning.setText(strText);
			break;
		default:
			break;
		}
		return;
	}

	/**
	 * Codes 0 to 7 pick the hint text, and codes 3 and 4 also ask the flow to play a sound.
	 * Negative codes change nothing and return false. Codes above 7 leave the text as it is but
	 * still return true.
	 */
	private boolean parseHintMsg(int iReturn)
	{
		boolean bRet = false;
		if (iReturn >= 0)
		{
			TextView hintTV = (TextView) findViewById(R.id.hint_msg);
			if (hintTV != null)
			{
				if (iReturn == 0)
				{
					hintTV.setText("");
				}
				else if (iReturn == 1)
				{
					hintTV.setText(R.string.hint_msg_nodo_warn);
				}
				else if (iReturn == 2)
				{
					hintTV.setText(R.string.hint_msg_nodo_fail);
				}
				else if (iReturn == 3)
				{
					BodyCheckFlowInstance.getInstance().PlaySoundChanged(4, 0);
					hintTV.setText(R.string.hint_msg_straight_camera);
				}
				else if (iReturn == 4)
				{
					BodyCheckFlowInstance.getInstance().PlaySoundChanged(3, 0);
					hintTV.setText(R.string.hint_msg_close_camera);
				}
				else if (iReturn == 5)
				{
					hintTV.setText(R.string.hint_msg_moreface);
				}
				else if (iReturn == 6)
				{
					hintTV.setText(R.string.hint_msg_nobody);
				}
				else if (iReturn == 7)
				{
					hintTV.setText(R.string.hint_msg_timeout);
				}
				bRet = true;
			}
		}
		return bRet;
	}


	/**
	 * Codes 0 to 3 pick the label text; other non-negative codes leave it unchanged and still
	 * return true.
	 */
	private boolean parseTargetOperationCount(int iReturn)
	{
		boolean bRet = false;
		if (iReturn >= 0)
		{
			TextView operationTV = (TextView) findViewById(R.id.operation_count);
			if (operationTV != null)
			{
				if (iReturn == 0)
				{
					operationTV.setText(R.string.operation_default);
				}
				else if (iReturn == 1)
				{
					operationTV.setText(R.string.operation_count1);
				}
				else if (iReturn == 2)
				{
					operationTV.setText(R.string.operation_count2);
				}
				else if (iReturn == 3)
				{
					operationTV.setText(R.string.operation_count3);
				}
				bRet = true;
			}
		}
		return bRet;
	}
	
	/**
	 * Codes 1 to 6 pick the action prompt; codes 3, 5 and 6 also trigger a sound through the flow.
	 * Unknown non-negative codes leave the prompt unchanged.
	 */
	private boolean parseTargetOperationAction(int iReturn)
	{
		boolean bRet = false;
		if (iReturn >= 0)
		{
			TextView operationTV = (TextView) findViewById(R.id.operation_action);
			if (operationTV != null)
			{
				if (iReturn == 0)
				{
					operationTV.setText(R.string.operation_default);
				}
				else if (iReturn == 1)	//头部向左摇摆
				{
					operationTV.setText(R.string.operation_action_lefthead);
				}
				else if (iReturn == 2)
				{
					operationTV.setText(R.string.operation_action_righthead);
				}
				else if (iReturn == 3)
				{
					BodyCheckFlowInstance.getInstance().PlaySoundChanged(7, 0);
					operationTV.setText(R.string.operation_action_uphead);
				}
				else if (iReturn == 4)
				{
					operationTV.setText(R.string.operation_action_downhead);
				}
				else if (iReturn == 5)
				{
					BodyCheckFlowInstance.getInstance().PlaySoundChanged(5, 0);
					operationTV.setText(R.string.operation_action_openmouth);
				}
				else if (iReturn == 6)
				{
					BodyCheckFlowInstance.getInstance().PlaySoundChanged(6, 0);
					operationTV.setText(R.string.operation_action_closeeye);
				}
				bRet = true;
			}
		}
		return bRet;
	}
	
	/**
	 * Code 0 highlights the success label and dims the fail label, code 1 does the reverse, and
	 * any other non-negative code dims both.
	 */
	private boolean parseOperationResult(int iReturn)
	{
		boolean bRet = false;
		if (iReturn >= 0)
		{
			TextView operationFailTV = (TextView) findViewById(R.id.operation_fail);
			TextView operationSuccessTV = (TextView) findViewById(R.id.operation_success);
			if ((operationFailTV != null) && (operationSuccessTV != null))
			{
				if (iReturn == 0)
				{
					operationSuccessTV.setTextColor(getResources().getColor(R.color.btn_white));
					operationFailTV.setTextColor(getResources().getColor(R.color.lowwhite));
				}
				else if (iReturn == 1)
				{
					operationFailTV.setTextColor(getResources().getColor(R.color.btn_white));
					operationSuccessTV.setTextColor(getResources().getColor(R.color.lowwhite));
				}
				else
				{
					operationFailTV.setTextColor(getResources().getColor(R.color.lowwhite));
					operationSuccessTV.setTextColor(getResources().getColor(R.color.lowwhite));
				}
				bRet = true;
			}
		}
		return bRet;
	}
	
	/**
	 * Shared by the success and fail totals; the target label is chosen by id, and codes 0 to 3
	 * pick the text.
	 */
	private boolean parseTotalCount(int id, int iReturn)
	{
		boolean bRet = false;
		if (iReturn >= 0)
		{
			TextView operationTV = (TextView) findViewById(id);
			if (operationTV != null)
			{
				if (iReturn == 0)
				{
					operationTV.setText(R.string.operation_done_count0);
				}
				else if (iReturn == 1)
				{
					operationTV.setText(R.string.operation_done_count1);
				}
				else if (iReturn == 2)
				{
					operationTV.setText(R.string.operation_done_count2);
				}
				else if (iReturn == 3)
				{
					operationTV.setText(R.string.operation_done_count3);
				}
				bRet = true;
			}
		}
		return bRet;
	}
	
	/**
	 * Only codes 0 to 3 change the row; for example, 2 marks children 1 and 2 as enabled. Because
	 * setCheckAbleImgViewChanged never resets icons, marks set earlier stay until another code
	 * covers them.
	 */
	private boolean parseDoneOperationCount(int iReturn)
	{
		boolean bRet = false;
		LinearLayout ParentLinear = null;
		if (iReturn >= 0)
		{
			ParentLinear = (LinearLayout) findViewById(R.id.operation_count_range);
			if (ParentLinear != null)
			{
				if ((iReturn >= 0) && (iReturn <= 3))
				{
					setCheckAbleImgViewChanged(ParentLinear, iReturn);
				}
				bRet = true;
			}
		}
		return bRet;
	}
	
	/**
	 * Code n checks children 1 to n and unchecks the rest. For example, 2 checks the first two
	 * children, and 0 unchecks all of them.
	 */
	private boolean parseCheckImgView(int checkParentId, int iReturn)
	{
		boolean bRet = false;
		LinearLayout ParentLinear = null;
		if (iReturn >= 0)
		{
			ParentLinear = (LinearLayout) findViewById(checkParentId);
			if (ParentLinear != null)
			{
				if (iReturn >= 0)
				{
					setCheckImgViewChanged(ParentLinear, 1, iReturn);
				}
				bRet = true;
			}
		}
		return bRet;
	}

	private boolean parseClockTimeCheckImgView(int checkParentId, int iReturn)
	{
		boolean bRet = false;
		LinearLayout ParentLinear = null;
		if (iReturn >= 0)
		{
			ParentLinear = (LinearLayout) findViewById(checkParentId);
			if (ParentLinear != null)
			{
				if (iReturn >= 0)
				{
					//逆向计算: 从第(6-iReturn)个到第5个check点显示为选中
					setCheckImgViewChanged(ParentLinear, 6-iReturn, 5);
				}
				bRet = true;
			}
		}
		return bRet;
	}

	/**
	 * Ends the check: releases the flow, then records success (code 0) or failure (any other
	 * non-negative code) before closing. It expects the starting intent to carry a PersonTask
	 * under "person".
	 */
	private boolean parseFinishBodyCheck(int iReturn)
	{
		boolean bRet = false;

		if (iReturn >= 0)
		{
			if (BodyCheckFlowInstance.getInstance() != null)
			{
				BodyCheckFlowInstance.getInstance().Release();
			}
			//do result
			PersonTask person = (PersonTask)this.getIntent().getSerializableExtra("person");
			person.setbBodySuccess((iReturn == 0) ? true : false);

			//setResult(-1)，表示活体检测成功，setResult(0)，表示活体检测失败
			this.setResult(iReturn == 0 ? -1 : 0);

			// The updated person is handed over through a static field as well as through the
			// activity result.
			PersonalAddPhotoActivity.person = person;
			this.finish();
			
			bRet = true;
		}
		return bRet;
	}

	/**
	 * Applies a 1-based inclusive range over the children. Each child is cast to ImageView, so the
	 * row must hold only ImageViews; an empty range unchecks every child.
	 */
	private boolean setCheckImgViewChanged(LinearLayout ParentLinear, int iStart, int iEnd)
	{
		boolean bRet = false;
		if (ParentLinear == null)
		{
			return bRet;
		}
		for (int i=1; i<=ParentLinear.getChildCount(); i++)
		{
			ImageView img = (ImageView) ParentLinear.getChildAt(i - 1);
			if ((iStart <= i) && (i <= iEnd))
			{
				img.setImageResource(R.drawable.auth_check);
			}
			else
			{
				img.setImageResource(R.drawable.uncheck);
			}
		}
		bRet = true;
		return bRet;
	}
	
	/**
	 * Only switches icons on, for children 1 to iStart; children outside the range keep whatever
	 * icon they already had.
	 */
	private boolean setCheckAbleImgViewChanged(LinearLayout ParentLinear, int iStart)
	{
		boolean bRet = false;
		if (ParentLinear == null)
		{
			return bRet;
		}
		for (int i=1; i<=ParentLinear.getChildCount(); i++)
		{
			ImageView img = (ImageView) ParentLinear.getChildAt(i - 1);
			if ((1 <= i) && (i <= iStart))
			{
				img.setImageResource(R.drawable.check2_enable);
			}
		}
		bRet = true;
		return bRet;
	}

	/**
	 * Runs on the Timer's own thread. It only builds text and posts it through mHandler, leaving
	 * the view update to the main thread.
	 */
	class ShowFPSInfo extends TimerTask
	{
		@Override
		public void run()
		{
			String str = "";
			int iCameraFrame;
			int fCamera, fProcess;	//每秒帧数×100
			long time;

			time = gCount.getTimeCount() / 1000;	//second
			// Skipped while the elapsed whole seconds are 0, which avoids dividing by zero; the
			// first ticks may therefore post nothing.
			if (time != 0)
			{
				//[时间;相机帧数]照帧率;处理:帧率;空:空时间;丢弃:丢弃帧数

				iCameraFrame = gCount.getCameraFrameCount();
				// Rates are frames per second times 100. For example, 250 camera frames over 10 s
				// gives 100*250/10 = 2500, which is 25.00 frames per second.
				fCamera = (int) ((double) 100 * (double) iCameraFrame / time);
				fProcess = (int)((double)100 * (double) gCount.getProcessFrameCount() / time);
				str = "[" + time + ";" + iCameraFrame + "]照" + fCamera + ";处理:" + fProcess 
						+ ";空:" + gCount.getNullCountTime()/1000 + ";丢弃:" + gCount.getDropFrameCount();
				if (mHandler != null)
				{
					Message message = new Message();
					message.what = MSG_SHOW_FPS;
					message.obj = str;
					mHandler.sendMessage(message);
				}
			}
		}
	}

	/**
	 * The value 10 lies outside the 0 to 9 codes used by the check flow, so OnMsg can tell timer
	 * text from flow codes.
	 */
	private static final int MSG_SHOW_FPS = 10;		//FPS info
}
