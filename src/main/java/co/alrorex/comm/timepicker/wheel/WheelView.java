package co.alrorex.comm.timepicker.wheel;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import co.alrorex.comm.timepicker.scroll.ScrollableView;
import co.alrorex.comm.timepicker.wheel.adapter.ArrayWheelAdapter;
import co.alrorex.uledai.R;

/**
 * 滚轮: shows five rows of its adapter with the chosen one in the middle between two split
 * lines. Styled by the "wheel" attributes: textSize, lineSplitHeight, textColorFirst (middle
 * row), textColorSecond (next rows), textColorThird (outer rows), splitLineColor, textGravity
 * (left, center or right).
 */
public class WheelView extends ScrollableView {

	private static final int VISIBLE_ITEMS = 5;
	private static final int GRAVITY_CENTER = 0;
	private static final int GRAVITY_LEFT = 1;
	private static final int GRAVITY_RIGHT = 2;

	private ArrayWheelAdapter adapter;
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();

	private float textSize;
	private float lineSplitHeight;
	private int textColorFirst = Color.BLACK;
	private int textColorSecond = Color.DKGRAY;
	private int textColorThird = Color.LTGRAY;
	private int splitLineColor = Color.GRAY;
	private int textGravity = GRAVITY_CENTER;

	public WheelView(Context context) {
		super(context);
		init(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				getResources().getDisplayMetrics());
		lineSplitHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
				getResources().getDisplayMetrics());
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.wheel);
			textSize = a.getDimension(R.styleable.wheel_textSize, textSize);
			lineSplitHeight = a.getDimension(R.styleable.wheel_lineSplitHeight, lineSplitHeight);
			textColorFirst = a.getColor(R.styleable.wheel_textColorFirst, textColorFirst);
			textColorSecond = a.getColor(R.styleable.wheel_textColorSecond, textColorSecond);
			textColorThird = a.getColor(R.styleable.wheel_textColorThird, textColorThird);
			splitLineColor = a.getColor(R.styleable.wheel_splitLineColor, splitLineColor);
			textGravity = a.getInt(R.styleable.wheel_textGravity, textGravity);
			a.recycle();
		}
		textPaint.setTextSize(textSize);
		linePaint.setColor(splitLineColor);
	}

	public void setAdapter(ArrayWheelAdapter adapter) {
		this.adapter = adapter;
		scrollToStep(0);
	}

	public ArrayWheelAdapter getAdapter() {
		return adapter;
	}

	/** shows the row at index in the middle */
	public void select(int index) {
		scrollToStep(index);
	}

	public int getCurrentItemIndex() {
		return getCurrentStep();
	}

	/** the middle row's text, or null without rows */
	public String getCurrentItemString() {
		return adapter == null ? null : adapter.getItem(getCurrentStep());
	}

	@Override
	protected int getStepHeight() {
		int h = getHeight() > 0 ? getHeight() : getMeasuredHeight();
		return h > 0 ? h / VISIBLE_ITEMS : (int) (textSize * 2);
	}

	@Override
	protected int getStepCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = (int) (textSize * 2) * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		int width = (int) (textSize * 4) + getPaddingLeft() + getPaddingRight();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// rows follow the new height, so keep the same row in the middle
		int oldStep = oldh > 0 ? oldh / VISIBLE_ITEMS : (int) (textSize * 2);
		scrollToStep(oldStep > 0 ? Math.round((float) scrollOffset / oldStep) : 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int step = getStepHeight();
		if (step <= 0) {
			return;
		}
		float centerY = getHeight() / 2f;
		// split lines above and below the middle row
		canvas.drawRect(0, centerY - step / 2f - lineSplitHeight / 2f, getWidth(),
				centerY - step / 2f + lineSplitHeight / 2f, linePaint);
		canvas.drawRect(0, centerY + step / 2f - lineSplitHeight / 2f, getWidth(),
				centerY + step / 2f + lineSplitHeight / 2f, linePaint);
		if (adapter == null) {
			return;
		}
		int current = scrollOffset / step;
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		float baselineShift = -(fm.ascent + fm.descent) / 2f;
		for (int i = current - VISIBLE_ITEMS / 2 - 1; i <= current + VISIBLE_ITEMS / 2 + 1; i++) {
			String text = adapter.getItem(i);
			if (text == null) {
				continue;
			}
			float y = centerY + i * step - scrollOffset;
			int distance = Math.round(Math.abs(y - centerY) / step);
			textPaint.setColor(distance == 0 ? textColorFirst
					: distance == 1 ? textColorSecond : textColorThird);
			float textWidth = textPaint.measureText(text);
			float x;
			if (textGravity == GRAVITY_LEFT) {
				x = getPaddingLeft();
			} else if (textGravity == GRAVITY_RIGHT) {
				x = getWidth() - getPaddingRight() - textWidth;
			} else {
				x = (getWidth() - textWidth) / 2f;
			}
			canvas.drawText(text, x, y + baselineShift, textPaint);
		}
	}
}
