package co.alrorex.comm.reconstruction.api.processor;

import android.graphics.Bitmap;

/**
 * 图片加载结果的回调，在界面线程调用
 */
public interface IImageProcessor {

	public void success(Bitmap bitmap);

	public void error();
}
