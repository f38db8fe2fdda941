package co.alrorex.comm.util;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.alrorex.uledai.R;

/**
 * 不同样式的对话框
 * <ul>
 *   <li> MESSAGE 纯文本窗口，不带Image
 *   <li> SUCCESS 成功窗口，带有"对号"Image
 *   <li> FAIL 失败窗口，带有"叉号"Image
 *   <li> INFO 等级窗口，带有"叹号"Image
 *   <li> ERROR 错误窗口，带有错误Image
 *   <li> PROCESSING 等待窗口，带有旋转Image
 * </ul>
 */
public class WEToast extends Dialog {
	/**
	 * 不同的样式的对话框 
	 *   1、 MESSAGE       纯文本窗口，不带Image
	 *   2、 SUCCESS       成功窗口，带有"对号"Image
	 *   3、 FAIL          失败窗口，带有"叉号"Image
	 *   4、 INFO          等级窗口，带有"叹号"Image
	 *   5、 ERROR         错误窗口，带有错误Image
	 *   6、 PROCESSING    等待窗口，带有旋转Image
	 */
	public static enum MessageType{     
         MESSAGE, 
         SUCCESS, 
         FAIL, 
         INFO,
         ERROR,
         PROCESSING
    }; 
    public MessageType messageType = MessageType.MESSAGE;
    
    private Animation animation;

	public WEToast(Context context) {
		super(context);
	}
	
	public WEToast(Context context, int theme) {
		super(context, theme);
	}

	@Override
	public void hide() {
		// The rotation is cleared and the image set to GONE before the window goes away.
		stopLoading();
		super.hide();
	}
	
	@Override
	public void dismiss() {
		stopLoading();
		super.dismiss();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// hasFocus is not checked, so this runs when focus is gained and when it is lost. The
		// image is shown again for every type except MESSAGE, and only PROCESSING restarts the
		// rotation.
		ImageView loadingImageView = (ImageView) this.findViewById(R.id.toastImageView);
		if (this.messageType != MessageType.MESSAGE) { //只有不是纯文本框，才显示Image
			loadingImageView.setVisibility(View.VISIBLE);
		}
		
        if (this.messageType == MessageType.PROCESSING) { //如果是等待窗口，则启动Image旋转
        	loadingImageView.startAnimation(getLoaningAnimation());
        } 
	}

	/**
     * 开始动画
     */
    private void startLoading() {
    	ImageView loadingImageView = (ImageView) this.findViewById(R.id.toastImageView);
    	loadingImageView.setVisibility(View.VISIBLE);
    	loadingImageView.startAnimation(getLoaningAnimation());
    }

    /**
     * 停止动画
     */
    private void stopLoading() {
    	ImageView loadingImageView = (ImageView) this.findViewById(R.id.toastImageView);
    	loadingImageView.setVisibility(View.GONE);
    	loadingImageView.clearAnimation(); // stop
    }
    
    /**
     * 获取动画
     * @return 旋转动画
     */
	private Animation getLoaningAnimation() {
		// The rotation is built once and reused by every later start.
		if (animation == null) {
			// The image rotates from 1 to 360 degrees around its own centre (0.5, 0.5 of its width
			// and height), one turn per 1000 ms at constant speed.
			RotateAnimation rotateAnimation = new RotateAnimation(1.0f ,360.0f , Animation. RELATIVE_TO_SELF  , 0.5f ,
					Animation.RELATIVE_TO_SELF , 0.5f );
			rotateAnimation.setDuration(1000);
			rotateAnimation.setInterpolator( new LinearInterpolator());
			// A count of -1 repeats the rotation with no end, until clearAnimation() in
			// stopLoading.
			rotateAnimation.setRepeatCount( -1);
			animation = rotateAnimation;
		}

		return animation;
	}
	
	public void setMessage(CharSequence message) {
		// A null or empty message returns at once, leaving the current text and its visibility as
		// they are.
		if (message == null || message.length() <= 0) return;
		
		View messageView = (TextView) this.findViewById(R.id.toastMessage);
        messageView.setVisibility(View.VISIBLE);
        TextView txt = (TextView) this.findViewById(R.id.toastMessage);
        txt.setText(message);
        txt.invalidate();
	}
	
	/**
	 *  设置显示类型
	 * <ul>
	 *   <li> MESSAGE 纯文本窗口，不带Image
	 *   <li> SUCCESS 成功窗口，带有"对号"Image
	 *   <li> FAIL 失败窗口，带有"叉号"Image
	 *   <li> INFO 等级窗口，带有"叹号"Image
	 *   <li> ERROR 错误窗口，带有错误Image
	 *   <li> PROCESSING 等待窗口，带有旋转Image
	 * </ul>
	 * 
	 * @param messageType
	 */
	private void setShowType(MessageType messageType) {

        ImageView loadingImageView = (ImageView) this.findViewById(R.id.toastImageView);
        TextView messageView = (TextView) this.findViewById(R.id.toastMessage);
        
        // The image is visible by default; only MESSAGE hides it.
        loadingImageView.setVisibility(View.VISIBLE);
        // The top margin of the message is 15 px when an image is shown and 0 for MESSAGE. It is
        // set in raw pixels, not scaled by density.
        int messageMarginTop = 15;
        switch (messageType) {  // 设置不同窗口的image
            case MESSAGE:   //纯文本
            	loadingImageView.setVisibility(View.GONE);
            	messageMarginTop = 0;
                break;
            case SUCCESS:  //成功对号
            	loadingImageView.setImageResource(R.drawable.toast_ok);
                break;
            case FAIL:    //失败叉号
            	loadingImageView.setImageResource(R.drawable.toast_fail);  
                break;
            case INFO:    //信息叹号
            	loadingImageView.setImageResource(R.drawable.toast_info);  
                break;
            case ERROR:    //错误
            	loadingImageView.setImageResource(R.drawable.toast_error);  
                break;
            case PROCESSING:    //等待窗口
            	loadingImageView.setImageResource(R.drawable.toast_ringor);  
                break;
            default:
                break;
        }
        loadingImageView.setMaxHeight(8);
        loadingImageView.setMaxWidth(8);
     
        // 设置对话框消息正文和margin
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
        		ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        lp.setMargins(0, messageMarginTop, 0, 0);
        messageView.setLayoutParams(lp);
    }
	
	/**
	 * 显式一个对话框
	 * 
	 * @param context     显示对话框的Context
	 * @param message     对话框显示内容
	 * @param messageType 对话框样式
	 * @param indeterminate 未使用
	 * @param cancelable true if the dialog is cancelable by the user, false otherwise
	 * @param cancelListener OnCancelListener to be notified when the dialog is cancelled, null otherwise
	 * @return 返回显示对象
	 */
	public static WEToast show(Context context, CharSequence message, MessageType messageType, 
			boolean indeterminate, boolean cancelable, OnCancelListener cancelListener){
        
        final WEToast dialog = new WEToast(context, R.style.WEToast);
        // This field is read again in onWindowFocusChanged, so it must be set before show().
        dialog.messageType = messageType;
        dialog.setTitle("");
        // The layout must be set before any findViewById call below, including those in
        // setShowType, or those lookups return null.
        dialog.setContentView(R.layout.wetoast);
        if (message == null || message.length() == 0) {
        	dialog.findViewById(R.id.toastMessage).setVisibility(View.GONE);
        } else {
        	TextView txt = (TextView) dialog.findViewById(R.id.toastMessage);
        	txt.setText(message);
        }
        
        dialog.setShowType(messageType);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        // Gravity is written straight into the window's attributes object. lp below is that same
        // object, so setAttributes applies both the centring and the 20% dimming behind the
        // window.
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = 0.2f;
        dialog.getWindow().setAttributes(lp);
        dialog.show();
        
        // Every type except PROCESSING closes itself after 1500 ms. A PROCESSING window stays open
        // until the caller calls hide() or dismiss() on the returned object.
        if (messageType != MessageType.PROCESSING) {  //等待窗口需要调用 hide或者dismiss
            // The wait runs in doInBackground so the UI thread is not blocked. onPostExecute runs
            // on the UI thread, so dismiss() is called from there.
            new AsyncTask<Void, Void, Boolean>() { //非等待窗口，则1.5秒之后， 自动关闭
				@Override
				protected Boolean doInBackground(Void... param) {
					try {
						// If the sleep is interrupted, the task still returns true, so the window
						// closes early.
						Thread.sleep(1500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					return true;
				}

				@Override
				protected void onPostExecute(Boolean v) {
					dialog.dismiss();
				}
			}.execute();
        }
        
        return dialog;
	}
	
	/**
	 * 显示一个纯文本的对话框
	 * @param context 对象的环境Cntext
	 * @param message 消息
	 * @return 返回显示对象
	 */
	public static WEToast showMessage(Context context, CharSequence message) {
		// Every convenience method passes cancelable true and no cancel listener. The
		// indeterminate argument is not read by show().
		return show(context, message, MessageType.MESSAGE, true, true, null);
	}
	
	/**
	 * 显示一个成功的对话框
	 * @param context 对象的环境Cntext
	 * @param message 消息
	 * @return 返回显示对象
	 */
	public static WEToast showSuccess(Context context, CharSequence message) {
		return show(context, message, MessageType.SUCCESS, true, true, null);
	}
	
	/**
	 * 显示一个失败的对话框
	 * @param context 对象的环境Cntext
	 * @param message 消息
	 * @return 返回显示对象
	 */
	public static WEToast showFail(Context context, CharSequence message) {
		return show(context, message, MessageType.FAIL, true, true, null);
	}
	
	/**
	 * 显示一个信息的对话框
	 * @param context 对象的环境Cntext
	 * @param message 消息
	 * @return 返回显示对象
	 */
	public static WEToast showInfo(Context context, CharSequence message) {
		return show(context, message, MessageType.INFO, true, true, null);
	}
	
	/**
	 * 显示一个错误的对话框
	 * @param context 对象的环境Cntext
	 * @param message 消息
	 * @return 返回显示对象
	 */
	public static WEToast showError(Context context, CharSequence message) {
		return show(context, message, MessageType.ERROR, true, true, null);
	}

	/**
	 * 显示一个等待的对话框
	 * @param context 对象的环境Cntext
	 * @param message 消息
	 * @return 返回显示对象
	 */
	public static WEToast showProcessing(Context context, CharSequence message) {
		return show(context, message, MessageType.PROCESSING, true, true, null);
	}
}
