/*
 * Shows one document image in an inflated ViewFlipper layout. The image comes either from a URL
 * through AlrorexApi.showDocument or from a new photo taken and uploaded through AlrorexCamera.
 * Each load or upload first flips to the progress child, and its callback then flips to the image
 * child or the failure child and reports the outcome through OnLoadImageListener. The isLoadImage
 * flag is true after initView and is cleared by cancelLoadImage or startTakePhoto, so a pending
 * URL load is ignored once a photo is being taken. Styled attributes must be read before initView,
 * which applies them to the inflated children.
 */
package co.alrorex.comm.witget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import co.alrorex.comm.api.TakePhotoImpi;
import co.alrorex.comm.reconstruction.api.AlrorexApi;
import co.alrorex.comm.reconstruction.api.processor.IImageProcessor;
import co.alrorex.comm.reconstruction.api.processor.JSONObjectProcessor;
import co.alrorex.comm.reconstruction.camera.DocumentDefine;
import co.alrorex.comm.reconstruction.camera.AlrorexCamera;
import co.alrorex.uledai.R;

import org.json.JSONObject;

/**
 * Compound view that flips between three children: 2 while a load or upload runs, 1 once an image
 * is shown, and 0 after a failed load or upload.
 */
public class LoadImageView extends LinearLayout {

	/**
	 * Used for inflation and toasts, and cast to Activity in uploadImage and startTakePhoto, so
	 * those two methods throw ClassCastException unless the view lives in an Activity context.
	 */
	private Context context;
	private ViewFlipper vf_viewFlipper;
	private ProgressBar pb_loading;

	private ImageView iv_image;

	private ImageView iv_middleSrc;
	private TextView tv_text;

	private ImageView iv_rightLowerSrc;
	private ImageView iv_rightLowerSrc_OK;

	private int middleSrc;
	private int text;
	private int image;
	private int rightLowerSrc;

	private boolean isUpLoadImage;
	private boolean isLoadImage;

	private OnLoadImageListener onLoadImageListener;

	/**
	 * Set when a load starts, not when it succeeds, so setImageUrl treats a URL as already seen as
	 * soon as its request begins.
	 */
	private String oldUrl;

	/**
	 * Skips initAttrs, so the four resource fields stay 0 and tv_text keeps whatever text the
	 * layout gives it.
	 */
	public LoadImageView(Context context) {
		super(context);
		this.context = context;
		initView();

	}

	public LoadImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		// Must run before initView, which applies the ids read here to the inflated children.
		initAttrs(context, attrs);

		initView();
	}

	@SuppressLint("Recycle")
	public void initAttrs(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.alrorex);

		// indices into R.styleable.alrorex: 0 text, 1 middleSrc, 2 rightLowerSrc, 3 image
		middleSrc = a.getResourceId(1,
				android.R.color.transparent);
		// 0 marks "no text" and is checked in initView, while the other three default to a
		// transparent color.
		text = a.getResourceId(0, 0);
		image = a.getResourceId(3,
				android.R.color.transparent);
		rightLowerSrc = a.getResourceId(2,
				android.R.color.transparent);

	}

	public void initView() {

		LayoutInflater.from(context).inflate(R.layout.witget_load_imageview,
				this);

		vf_viewFlipper = (ViewFlipper) findViewById(R.id.vf_viewflipper);

		iv_middleSrc = (ImageView) findViewById(R.id.iv_middleSrc);

		tv_text = (TextView) findViewById(R.id.tv_text);

		iv_image = (ImageView) findViewById(R.id.iv_image);

		iv_rightLowerSrc_OK = (ImageView) findViewById(R.id.iv_rightLowerSrc_OK);
		iv_rightLowerSrc = (ImageView) findViewById(R.id.iv_rightLowerSrc);

		pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
		iv_middleSrc.setImageResource(middleSrc);
		if (text != 0) {
			tv_text.setText(text);
		}
		iv_image.setImageResource(image);
		iv_rightLowerSrc.setImageResource(rightLowerSrc);
		// Lets URL load results through; only cancelLoadImage turns this off, and no shown code
		// turns it back on.
		isLoadImage = true;
		isUpLoadImage = false;
	}

	public void setOnLoadImageListener(
			OnLoadImageListener onLoadImageListener) {
		this.onLoadImageListener = onLoadImageListener;
	}

	/**
	 * 取消加载图片
	 */
	public void cancelLoadImage() {
		// Only the success callback of a URL load checks this flag; a failed load still flips to
		// child 0 and notifies the listener.
		this.isLoadImage = false;
	}
	
	/**
	 * 设置bitmap
	 */
	public void setImageBitmap(Bitmap bitmap) {
		iv_image.setImageBitmap(bitmap);
		// Does not touch oldUrl, so a later setImageUrl with the previously requested URL still
		// does nothing.
		vf_viewFlipper.setDisplayedChild(1);
	}
	
	
	/**
	 * 设置图片地址
	 * 
	 * @param resurl
	 */
	public void setImageUrl(String resurl) {
		setImageUrl(resurl, false);
	}

	public void setImageUrl(final String resurl, final boolean isShowOk) {

		// Loads only when resurl is non-empty and differs from the last requested URL. A repeated
		// URL does nothing, even if its earlier load failed.
		if ((resurl != null && !"".equals(resurl)) && resurl != null
				&& !resurl.equals(oldUrl)) {
			oldUrl = resurl;
			vf_viewFlipper.setDisplayedChild(2);
			AlrorexApi.showDocument(resurl, new IImageProcessor() {

				@Override
				public void success(Bitmap bitmap) {
					if (isLoadImage) {
						iv_image.setImageBitmap(bitmap);

						vf_viewFlipper.setDisplayedChild(1);
						// The listener hears of a successful URL load only inside this branch;
						// with isShowOk false a success is silent, while a failure always
						// notifies.
						if (isShowOk) {
							iv_rightLowerSrc_OK.setVisibility(View.VISIBLE);
							if (onLoadImageListener != null) {
								onLoadImageListener.loadImage(
										LoadImageView.this, true);
							}
						}
					}
				}

				@Override
				public void error() {
					vf_viewFlipper.setDisplayedChild(0);
					if (onLoadImageListener != null) {
						onLoadImageListener.loadImage(LoadImageView.this,
								false);
					}
				}
			});
		}

	}

	/**
	 * 上传图片
	 * 
	 * @param define
	 */
	public void uploadImage(DocumentDefine define) {
		if (define != null) {
			// Hands this view and define to processorResult; a false result shows the save-failed
			// toast and leaves the flipper on its current child.
			boolean isBl = AlrorexCamera.processorResult((Activity) context, define,
					LoadImageView.this);
			if (isBl) {
				vf_viewFlipper.setDisplayedChild(2);
				// Child 2 shows while sending, child 1 plus the OK mark on success, and child 0
				// plus a toast on failure; iv_image itself is not set in these callbacks.
				AlrorexCamera.uploadImage((Activity) context, define,
						new JSONObjectProcessor((Activity) context) {

							@Override
							public void success(JSONObject json) {
								vf_viewFlipper.setDisplayedChild(1);
								iv_rightLowerSrc_OK.setVisibility(View.VISIBLE);
								if (onLoadImageListener != null) {
									onLoadImageListener.loadImage(
											LoadImageView.this, true);
								}
							}

							@Override
							public void error(int state, JSONObject json)
									throws Exception {
								vf_viewFlipper.setDisplayedChild(0);
								Toast.makeText(context, "上传照片失败",
										Toast.LENGTH_SHORT).show();

								if (onLoadImageListener != null) {
									onLoadImageListener.loadImage(
											LoadImageView.this, false);
								}
							}

							@Override
							public void endToReceive() {
								super.endToReceive();
								// The photo was kept only for this upload.
								AlrorexCamera.getTempFile(define.fileType).delete();
							}
						});
			} else {
				Toast.makeText(context, "照片保存失败", Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * 照片选择视图
	 * 
	 * @param title
	 * @param text
	 * @param resource
	 * @param define
	 */
	public void startTakePhoto(int title, int text, int resource,
			final DocumentDefine define, final boolean useFrontCamera) {
		// Cancels first so a URL load still in flight cannot replace the view with its image while
		// the new photo is being taken.
		cancelLoadImage();
		TackPhotoDialog tackPhotoDialog = new TackPhotoDialog();
		final AlertDialog dialog = tackPhotoDialog.createTackPhotoDialog(context,
				title, text, resource, true);
		dialog.show();
		// The camera starts only when the dialog's take-photo action fires, using the captured
		// define and camera choice, and the dialog is dismissed right after.
		tackPhotoDialog.takephoto = new TakePhotoImpi() {
			@Override
			public void takephoto(View view) {
				AlrorexCamera.startCamera(
						(Activity) context,define ,useFrontCamera);
				dialog.dismiss();
			}
		};
	}

	/**
	 * 照片选择视图
	 * 
	 * @param title
	 * @param text
	 * @param resource
	 * @param define
	 */
	public void startTakePhoto(CharSequence title, CharSequence text,
			int resource, final DocumentDefine define, final boolean useFrontCamera) {
		// Same flow as the int overload, except that the title and text are passed as text instead
		// of resource ids.
		cancelLoadImage();
		TackPhotoDialog tackPhotoDialog = new TackPhotoDialog();
		final AlertDialog dialog = tackPhotoDialog.createTackPhotoDialog(context,
				title, text, resource, true);
		dialog.show();
		tackPhotoDialog.takephoto = new TakePhotoImpi() {
			@Override
			public void takephoto(View view) {
				AlrorexCamera.startCamera(
						(Activity) context,define ,useFrontCamera);
				dialog.dismiss();
			}
		};
	}

	/**
	 * isSuccess is false after any failed URL load or upload, and true after a successful upload
	 * or a successful URL load requested with isShowOk.
	 */
	public interface OnLoadImageListener {
		public void loadImage(LoadImageView loadImageView, boolean isSuccess);
	}
}
