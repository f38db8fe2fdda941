/*
 * Image button that shows a default drawable, which a downloaded promotion image replaces once
 * refresh succeeds, and which appears in grayscale while disabled. The constructor and each
 * successful download keep an enabled bitmap and its gray copy side by side. getNowBitmap and
 * setNowBitmap choose between the two by isEnabled, and onMeasure sets the view's height from the
 * chosen bitmap's aspect ratio.
 */
package co.alrorex.comm.witget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import co.alrorex.comm.api.bean.Promotion;
import co.alrorex.comm.reconstruction.api.AlrorexApi;
import co.alrorex.comm.reconstruction.api.processor.IImageProcessor;
import co.alrorex.uledai.R;

import java.io.InputStream;
import java.util.Set;

import org.json.JSONObject;

public class PromotionLoanImageButton extends ImageView {

	Bitmap btnBitmap = null;
	Bitmap btnDisablebBitmap = null;

	/**
	 * Both bitmaps are filled here because onMeasure reads them on the very first layout pass.
	 */
	public PromotionLoanImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		InputStream btnBitmapInput = getResources().openRawResource(
				R.drawable.btn_apply_loan);
		btnBitmap = BitmapFactory.decodeStream(btnBitmapInput);
		btnDisablebBitmap = bitmap2Gray(btnBitmap);

	}

	/**
	 * Draws the source onto a new ARGB_8888 bitmap of the same size through a zero-saturation
	 * color filter; pure red, for example, becomes a gray of about 54 (0.213 × 255).
	 */
	public static Bitmap bitmap2Gray(Bitmap bmSrc) {
		int width, height;
		height = bmSrc.getHeight();
		width = bmSrc.getWidth();
		Bitmap bmpGray = null;
		bmpGray = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmpGray);
		Paint paint = new Paint();
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0);
		ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
		paint.setColorFilter(f);
		c.drawBitmap(bmSrc, 0, 0, paint);
		return bmpGray;
	}

	public void refresh() {
		JSONObject jsonPromotion = Promotion.getJsonPromotion("loan_button");
		Set<Promotion> promotionSet = Promotion.getPromotions(jsonPromotion);
		// Each promotion starts its own download, and when several succeed, the callback that runs
		// last decides the picture; an empty set keeps the default image.
		for (Promotion promotion : promotionSet) {
			AlrorexApi.showDocument(promotion.getImage(),
					new IImageProcessor() {
						@Override
						public void success(Bitmap bitmap) {
							PromotionLoanImageButton.this.btnBitmap = bitmap;
							// The gray copy is rebuilt for every new bitmap, so the enabled and
							// disabled states show the same picture.
							PromotionLoanImageButton.this.btnDisablebBitmap = bitmap2Gray(PromotionLoanImageButton.this.btnBitmap);
							setNowBitmap();
						}

						@Override
						public void error() {
							
						}
					});
		}
	}

	/**
	 * 调用父类的onMeasure方法, 然后按图片宽高比通过LayoutParams重新设置高度
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Height over width; a 600×200 bitmap gives 0.333, and a 330 px spec width with 15 px
		// padding on each side gives 300 × 0.333 = 100 px, truncated by intValue, with padding not
		// added back to the height.
		float scale_wh = Float.valueOf(getNowBitmap().getHeight())
				/ getNowBitmap().getWidth();
		int width = View.MeasureSpec.getSize(widthMeasureSpec) - this.getPaddingLeft() - this.getPaddingRight();
		ViewGroup.LayoutParams params = this.getLayoutParams();
		params.height = Float.valueOf(width * scale_wh).intValue();
		// The height goes through the layout params, which must already be set by a parent;
		// setLayoutParams requests another layout, while the size super measured in this pass
		// stays as it is.
		this.setLayoutParams(params);
	}

	/**
	 * 获取当前使用的Bitmap
	 * 
	 * @return
	 */
	protected Bitmap getNowBitmap() {
		Bitmap bitmap = btnBitmap;
		if (!this.isEnabled()) {
			bitmap = btnDisablebBitmap;
		}
		return bitmap;
	}

	/**
	 * 设置为当前的Bitmap
	 */
	protected void setNowBitmap() {
		if (this.isEnabled()) {
			this.setImageBitmap(btnBitmap);
		} else {
			this.setImageBitmap(btnDisablebBitmap);
		}
	}

	/**
	 * 这里对父类的进行重载, 调用父类方法, 后再调用本类的方法
	 */
	@Override
	public void setEnabled(boolean enabled) {
		// Calls super first so that isEnabled already returns the new state when setNowBitmap
		// reads it.
		super.setEnabled(enabled);
		this.setNowBitmap();
	}

}
