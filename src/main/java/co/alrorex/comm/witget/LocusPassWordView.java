package co.alrorex.comm.witget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码控件: a 3x3 grid of points numbered 0..8 row by row. The user drags across points; on
 * finger-up the ordered indices (e.g. "0125") go to the OnCompleteListener. The drawn path stays
 * on screen until clearPassword(), so a caller can take a screenshot of it in onComplete.
 */
public class LocusPassWordView extends View {

	private static final int COLOR_NORMAL = Color.parseColor("#C8C8C8");
	private static final int COLOR_SELECTED = Color.parseColor("#3C9BE6");

	private final float[] pointX = new float[9];
	private final float[] pointY = new float[9];
	private float radius;

	private final List<Integer> selected = new ArrayList<Integer>();
	private boolean drawing;
	private boolean finished;
	private float touchX, touchY;

	private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private OnCompleteListener mCompleteListener;

	public LocusPassWordView(Context context) {
		super(context);
		init();
	}

	public LocusPassWordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LocusPassWordView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		circlePaint.setStyle(Paint.Style.STROKE);
		dotPaint.setStyle(Paint.Style.FILL);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeCap(Paint.Cap.ROUND);
		linePaint.setColor(COLOR_SELECTED);
		// without a measured size the grid still gets positions, e.g. under a screenshot
		layoutPoints(getWidth(), getHeight());
	}

	public void setOnCompleteListener(OnCompleteListener mCompleteListener) {
		this.mCompleteListener = mCompleteListener;
	}

	/**
	 * 清除手势: removes the drawn path and waits for a new gesture.
	 */
	public void clearPassword() {
		selected.clear();
		drawing = false;
		finished = false;
		invalidate();
	}

	/**
	 * The ordered indices drawn so far, e.g. "0125".
	 */
	public String getPassword() {
		StringBuilder sb = new StringBuilder();
		for (Integer index : selected) {
			sb.append(index);
		}
		return sb.toString();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		// a size left open follows the other one, so the grid stays square
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		if (heightMode != MeasureSpec.EXACTLY) {
			height = heightMode == MeasureSpec.UNSPECIFIED ? width : Math.min(height, width);
		} else if (widthMode != MeasureSpec.EXACTLY) {
			width = widthMode == MeasureSpec.UNSPECIFIED ? height : Math.min(width, height);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		layoutPoints(w, h);
	}

	private void layoutPoints(int w, int h) {
		float side = Math.min(w, h);
		float cell = side / 3f;
		float left = (w - side) / 2f;
		float top = (h - side) / 2f;
		for (int i = 0; i < 9; i++) {
			pointX[i] = left + cell * (i % 3) + cell / 2f;
			pointY[i] = top + cell * (i / 3) + cell / 2f;
		}
		radius = cell * 0.3f;
		circlePaint.setStrokeWidth(Math.max(2f, radius / 10f));
		linePaint.setStrokeWidth(Math.max(3f, radius / 5f));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		touchX = event.getX();
		touchY = event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// a path left from an earlier gesture makes way for the new one
				selected.clear();
				finished = false;
				drawing = true;
				addPointAt(touchX, touchY);
				break;
			case MotionEvent.ACTION_MOVE:
				if (drawing) {
					for (int h = 0; h < event.getHistorySize(); h++) {
						addPointAt(event.getHistoricalX(h), event.getHistoricalY(h));
					}
					addPointAt(touchX, touchY);
				}
				break;
			case MotionEvent.ACTION_UP:
				if (drawing) {
					addPointAt(touchX, touchY);
					drawing = false;
					if (!selected.isEmpty()) {
						finished = true;
						invalidate();
						if (mCompleteListener != null) {
							mCompleteListener.onComplete(getPassword());
						}
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				clearPassword();
				break;
			default:
				break;
		}
		invalidate();
		return true;
	}

	private void addPointAt(float x, float y) {
		int index = hitPoint(x, y);
		if (index < 0 || selected.contains(index)) {
			return;
		}
		if (!selected.isEmpty()) {
			// a point passed over between the last point and this one joins the path first
			int last = selected.get(selected.size() - 1);
			int r1 = last / 3, c1 = last % 3, r2 = index / 3, c2 = index % 3;
			if ((r1 + r2) % 2 == 0 && (c1 + c2) % 2 == 0) {
				int middle = (r1 + r2) / 2 * 3 + (c1 + c2) / 2;
				if (!selected.contains(middle)) {
					selected.add(middle);
				}
			}
		}
		selected.add(index);
	}

	private int hitPoint(float x, float y) {
		for (int i = 0; i < 9; i++) {
			float dx = x - pointX[i];
			float dy = y - pointY[i];
			if (dx * dx + dy * dy <= radius * radius) {
				return i;
			}
		}
		return -1;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// the path under the points
		for (int i = 1; i < selected.size(); i++) {
			int a = selected.get(i - 1);
			int b = selected.get(i);
			canvas.drawLine(pointX[a], pointY[a], pointX[b], pointY[b], linePaint);
		}
		if (drawing && !finished && !selected.isEmpty()) {
			int last = selected.get(selected.size() - 1);
			canvas.drawLine(pointX[last], pointY[last], touchX, touchY, linePaint);
		}
		for (int i = 0; i < 9; i++) {
			boolean on = selected.contains(i);
			circlePaint.setColor(on ? COLOR_SELECTED : COLOR_NORMAL);
			canvas.drawCircle(pointX[i], pointY[i], radius, circlePaint);
			dotPaint.setColor(on ? COLOR_SELECTED : COLOR_NORMAL);
			canvas.drawCircle(pointX[i], pointY[i], on ? radius / 3f : radius / 6f, dotPaint);
		}
	}

	/**
	 * 手势完成的回调
	 */
	public interface OnCompleteListener {
		/**
		 * @param password the ordered point indices, 0..8 row by row
		 */
		void onComplete(String password);
	}
}
