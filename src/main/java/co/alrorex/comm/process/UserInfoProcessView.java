/*
 * Custom view that draws the flow's progress bar: a gray line across the width with an orange part
 * up to the current step, and a tip bitmap above that point showing a percentage. Each step gets a
 * circle, its name below, and a tick bitmap when complete. The step list is read from
 * UserInfoProcessManager on every draw. The current index comes from initData. All sizes scale
 * from the view's width and height.
 */
package co.alrorex.comm.process;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import co.alrorex.uledai.R;

import java.util.List;
import java.util.Locale;

public class UserInfoProcessView extends View {

	Paint paint = new Paint();
	/**
	 * Current step index; it stays 0 until initData is called.
	 */
	int processValue;
	Rect rect = new Rect();
	int orangeColor = Color.argb(255, 244, 128, 36);

	public UserInfoProcessView(Context context) {
		super(context);
		processOkBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.process_ok);
		tipBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.process_tip);
	}

	Bitmap processOkBitmap;

	Bitmap tipBitmap;

	public UserInfoProcessView(Context context, AttributeSet attrs) {
		super(context, attrs);
		processOkBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.process_ok);
		tipBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.process_tip);
	}

	public void initData(int processValue) {
		this.processValue = processValue;

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		List<UserInfoProcessBean> tabs = UserInfoProcessManager.getInstance().getBeans();
		// Worked example with height 120 and width 600 and 4 steps: tipY is 6 (integer division),
		// tipHeight 48, lineY 6 + 48 + 16 = 70, lineX 50, lineWidth 500, interval about 166.7,
		// radius 10.
		float tipY = getHeight() / 20, tipHeight = getHeight() * 2 / 5;
		float lineX = getWidth() / 12, lineY = tipY + tipHeight + tipHeight / 3f, lineWidth = getWidth() - 2 * lineX;
		// The steps are spread evenly from lineX to its end. With a single step the divisor is 0
		// and the float interval becomes infinite.
		float interval = lineWidth / (tabs.size() - 1);
		int radius = getHeight() / 12;

		paint.setColor(Color.LTGRAY);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(5);
		canvas.drawLine(lineX, lineY, lineX + lineWidth, lineY, paint);
		paint.setColor(orangeColor);
		// For step 2 in the example above this is 50 + 333.3, so the orange line ends under the
		// third circle.
		float lineProcessDx = lineX + processValue * interval;
		canvas.drawLine(lineX, lineY, lineProcessDx, lineY, paint);

		setupBitmDrawTipRect(rect, (int) lineProcessDx, (int) (tipY + tipHeight / 2f), tipHeight);
		canvas.drawBitmap(tipBitmap, null, rect, paint);
		paint.setTextSize(tipHeight / 2f);
		float tipTextWidth = paint.measureText(getTipText());
		paint.setColor(Color.WHITE);
		// The percentage is centered on the orange end; its baseline sits two thirds of tipHeight
		// above the line (70 - 32 = 38 in the example).
		canvas.drawText(getTipText(), lineProcessDx - tipTextWidth / 2f, lineY - 2 * tipHeight / 3f, paint);

		float textHeight = getHeight() / 6;

		paint.setTextSize(textHeight);
		paint.setStyle(Paint.Style.FILL);

		for (int i = 0; i < tabs.size(); i++) {
			float dx = lineX + i * interval;
			// Circles up to the current step are solid orange. Later ones get a gray outer circle
			// and a white inner one 5 pixels smaller, which leaves a gray ring.
			paint.setColor(i <= processValue ? orangeColor : Color.LTGRAY);
			canvas.drawCircle(dx, lineY, radius, paint);
			paint.setColor(i <= processValue ? orangeColor : Color.WHITE);
			canvas.drawCircle(dx, lineY, radius - 5, paint);
			// Only the current step's name is orange; all others are gray.
			paint.setColor(i == processValue ? orangeColor : Color.LTGRAY);

			float tabTextWidth = paint.measureText(tabs.get(i).getName());
			canvas.drawText(tabs.get(i).getName(), dx - tabTextWidth / 2f, lineY + radius + textHeight + 10, paint);
			// The tick square is 5 pixels larger than the circle on each side and is drawn only
			// for complete steps.
			setupBitmDrawOkRect(rect, (int) dx, (int) lineY, radius + 5);

			if (tabs.get(i).isComplete())
				canvas.drawBitmap(processOkBitmap, null, rect, paint);

		}

	}

	private String getTipText() {
		List<UserInfoProcessBean> tabs = UserInfoProcessManager.getInstance().getBeans();
		// Counts the current step as done: index 1 of 4 gives 50%, and the last step gives 100%.
		float process = ((float) (processValue + 1) / tabs.size()) * 100;
		String tipText = String.format(Locale.ENGLISH, "%.0f", process) + "%";
		return tipText;
	}

	private void setupBitmDrawOkRect(Rect rect, int x, int y, int radius) {
		rect.top = y - radius;
		rect.left = x - radius;
		rect.right = x + radius;
		rect.bottom = y + radius;
	}

	/**
	 * Scales the tip bitmap to the given height while keeping its aspect ratio, and centers it on
	 * (x, y).
	 */
	private void setupBitmDrawTipRect(Rect rect, int x, int y, float height) {
		float ratio = height / tipBitmap.getHeight();
		float width = ratio * tipBitmap.getWidth();
		rect.top = (int) (y - height / 2);
		rect.left = (int) (x - width / 2);
		rect.right = (int) (x + width / 2);
		rect.bottom = (int) (y + height / 2);
	}

}
