/*
 * An auto-complete text field that paints a fixed grey label, read from the first TextEditText
 * styleable attribute, on top of its own content every time it draws.
 */
package co.alrorex.comm.witget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import co.alrorex.uledai.R;

public class TextAutoCompleteTextView extends AutoCompleteTextView {
	private String fixedText;
	private Paint mPaint = new Paint();

	public TextAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.rgb(150, 150, 150));

		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.TextEditText);
		// A missing attribute yields null, which is replaced with "" so onDraw always has text to
		// draw.
		fixedText = typedArray.getString(0);
		if (fixedText == null) {
			fixedText = "";
		}

		typedArray.recycle();
		// The label size is read once here; a later text size change does not resize it.
		mPaint.setTextSize(getTextSize());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Drawn after super so it sits on top of the content. x is half the text size and y is the
		// text baseline.
		canvas.drawText(fixedText, getTextSize() / 2, getBaseline(),
				mPaint);
	}
}
