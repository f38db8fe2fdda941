package co.alrorex.comm.activity;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import co.alrorex.uledai.R;

import com.junyufr.szt.instance.BodyCheckFlowInstance;

import java.util.List;

/**
 * The camera part of the liveness check, embedded in AuthActivity. It shows the front camera's preview in
 * SurfaceView1, sized by the extra SURFACE_SIZE_RATE_BFULL (its share of the screen width), and hands every
 * NV21 preview frame to BodyCheckFlowInstance. GreenSurface is the frame AuthActivity draws over the preview.
 */
public class CameraViewActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback
{
	private static final String TAG = "CameraViewActivity";
	private static final int PREVIEW_WIDTH = 640;
	private static final int PREVIEW_HEIGHT = 480;
	private Camera mCamera;
	private int iPreviewWidth;
	private int iPreviewHeight;
	private SurfaceView mSurfaceView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.childactivity_camera_view);

		mSurfaceView = (SurfaceView) findViewById(R.id.SurfaceView1);
		float rate = getIntent().getFloatExtra("SURFACE_SIZE_RATE_BFULL", 1f);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The preview is portrait (the 4:3 landscape frame turned by 90 degrees), so its height is 4/3 of its width.
		ViewGroup.LayoutParams lp = mSurfaceView.getLayoutParams();
		lp.width = (int) (dm.widthPixels * rate);
		lp.height = lp.width * PREVIEW_WIDTH / PREVIEW_HEIGHT;
		mSurfaceView.setLayoutParams(lp);
		mSurfaceView.getHolder().addCallback(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		SurfaceHolder holder = mSurfaceView.getHolder();
		if (holder.getSurface() != null && holder.getSurface().isValid())
		{
			openCamera(holder);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		closeCamera();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		openCamera(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		closeCamera();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera)
	{
		BodyCheckFlowInstance flow = BodyCheckFlowInstance.getInstance();
		if (flow != null)
		{
			flow.PutFrame(data, iPreviewWidth, iPreviewHeight);
		}
	}

	/**
	 * Opens the first front camera and starts its preview. Without a front camera, or when it cannot be
	 * opened, there is no preview and no frame.
	 */
	private void openCamera(SurfaceHolder holder)
	{
		if (mCamera != null)
		{
			return;
		}
		try
		{
			Camera.CameraInfo info = new Camera.CameraInfo();
			for (int i = 0; i < Camera.getNumberOfCameras(); i++)
			{
				Camera.getCameraInfo(i, info);
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
				{
					mCamera = Camera.open(i);
					break;
				}
			}
			if (mCamera == null)
			{
				Log.w(TAG, "no front camera");
				return;
			}
			Camera.Parameters params = mCamera.getParameters();
			Camera.Size size = choosePreviewSize(params.getSupportedPreviewSizes());
			if (size != null)
			{
				params.setPreviewSize(size.width, size.height);
			}
			params.setPreviewFormat(android.graphics.ImageFormat.NV21);
			mCamera.setParameters(params);
			Camera.Size used = mCamera.getParameters().getPreviewSize();
			iPreviewWidth = used != null ? used.width : PREVIEW_WIDTH;
			iPreviewHeight = used != null ? used.height : PREVIEW_HEIGHT;
			mCamera.setDisplayOrientation(90);
			mCamera.setPreviewDisplay(holder);
			mCamera.setPreviewCallback(this);
			mCamera.startPreview();
		}
		catch (Exception e)
		{
			Log.e(TAG, "camera not started", e);
			closeCamera();
		}
	}

	/** 640x480 when offered, else the offered size closest to it in area. */
	private Camera.Size choosePreviewSize(List<Camera.Size> sizes)
	{
		Camera.Size best = null;
		if (sizes == null)
		{
			return null;
		}
		for (Camera.Size s : sizes)
		{
			if (best == null || Math.abs(s.width * s.height - PREVIEW_WIDTH * PREVIEW_HEIGHT)
					< Math.abs(best.width * best.height - PREVIEW_WIDTH * PREVIEW_HEIGHT))
			{
				best = s;
			}
		}
		return best;
	}

	private void closeCamera()
	{
		if (mCamera != null)
		{
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}
}
