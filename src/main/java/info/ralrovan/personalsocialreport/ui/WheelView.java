package info.ralrovan.personalsocialreport.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import info.ralrovan.personalsocialreport.other.WheelAdapter;
import info.ralrovan.personalsocialreport.other.WheelGestureListener;
import info.ralrovan.personalsocialreport.other.WheelScrollHandler;
import info.ralrovan.personalsocialreport.other.WheelSelectionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel: shows the adapter's items around the current one, scrolls by drag and
 * fling (WheelGestureListener, animated by WheelScrollHandler), snaps to the nearest item and then
 * tells its WheelSelectionListeners.
 */
public class WheelView extends View {

	/** Animation messages of WheelScrollHandler: scroll steps, then justify steps. */
	private static final int MESSAGE_SCROLL = 0;
	private static final int MESSAGE_JUSTIFY = 1;
	private static final int SCROLLING_DURATION = 400;
	private static final int MIN_DELTA_FOR_SCROLLING = 1;
	private static final int VISIBLE_ITEMS = 5;

	public boolean cyclic = false;

	private WheelAdapter adapter = new WheelAdapter(null, null);
	private int currentItem = 0;
	private int itemHeight;
	private boolean isScrollingPerformed;
	private int scrollingOffset;
	private int lastScrollY;
	private Scroller scroller;
	private GestureDetector gestureDetector;
	private Handler animationHandler;
	private List<WheelSelectionListener> selectionListeners = new ArrayList<WheelSelectionListener>();
	private Paint itemPaint;
	private Paint currentPaint;
	private Paint linePaint;

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		gestureDetector = new GestureDetector(context, new WheelGestureListener(this));
		gestureDetector.setIsLongpressEnabled(false);
		scroller = new Scroller(context);
		animationHandler = new WheelScrollHandler(this);
		itemHeight = (int) (40 * density);
		itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		itemPaint.setColor(Color.GRAY);
		itemPaint.setTextSize(16 * density);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		currentPaint = new Paint(itemPaint);
		currentPaint.setColor(Color.BLACK);
		currentPaint.setTextSize(18 * density);
		linePaint = new Paint();
		linePaint.setColor(0xFF2E9E4F);
		linePaint.setStrokeWidth(density);
	}

	public void setAdapter(WheelAdapter wheelAdapter) {
		adapter = wheelAdapter == null ? new WheelAdapter(null, null) : wheelAdapter;
		if (currentItem >= adapter.getItemCount()) {
			currentItem = Math.max(0, adapter.getItemCount() - 1);
		}
		scrollingOffset = 0;
		invalidate();
	}

	public void setCurrentItem(int index) {
		int count = adapter.getItemCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			index = ((index % count) + count) % count;
		}
		if (index != currentItem) {
			scrollingOffset = 0;
			currentItem = index;
			invalidate();
		}
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void addSelectionListener(WheelSelectionListener listener) {
		selectionListeners.add(listener);
	}

	/** Ends a scroll: the wheel rests on its current item and the listeners are told. */
	public void finishScrolling() {
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (WheelSelectionListener listener : selectionListeners) {
				listener.onItemSelected();
			}
		}
		scrollingOffset = 0;
		invalidate();
	}

	public static boolean isScrolling(WheelView wheel) {
		return wheel.isScrollingPerformed;
	}

	public static Scroller getScroller(WheelView wheel) {
		return wheel.scroller;
	}

	public static void clearMessages(WheelView wheel) {
		wheel.animationHandler.removeMessages(MESSAGE_SCROLL);
		wheel.animationHandler.removeMessages(MESSAGE_JUSTIFY);
	}

	public static WheelAdapter getAdapter(WheelView wheel) {
		return wheel.adapter;
	}

	public static int getCurrentItemIndex(WheelView wheel) {
		return wheel.currentItem;
	}

	public static void startScrolling(WheelView wheel) {
		wheel.isScrollingPerformed = true;
	}

	/** Moves the content by delta pixels (positive: down, towards the earlier items). */
	public static void doScroll(WheelView wheel, int delta) {
		int count = wheel.adapter.getItemCount();
		if (count == 0) {
			return;
		}
		wheel.scrollingOffset += delta;
		int steps = wheel.scrollingOffset / wheel.itemHeight;
		int pos = wheel.currentItem - steps;
		if (wheel.cyclic) {
			pos = ((pos % count) + count) % count;
		} else if (pos < 0) {
			steps = wheel.currentItem;
			pos = 0;
		} else if (pos >= count) {
			steps = wheel.currentItem - count + 1;
			pos = count - 1;
		}
		int offset = wheel.scrollingOffset;
		if (pos != wheel.currentItem) {
			wheel.setCurrentItem(pos);
		}
		wheel.scrollingOffset = offset - steps * wheel.itemHeight;
		if (!wheel.cyclic) {
			// the first and last item go no further than half an item past the centre
			int limit = wheel.itemHeight / 2;
			if (wheel.currentItem == 0 && wheel.scrollingOffset > limit) {
				wheel.scrollingOffset = limit;
			} else if (wheel.currentItem == count - 1 && wheel.scrollingOffset < -limit) {
				wheel.scrollingOffset = -limit;
			}
		}
		wheel.invalidate();
	}

	public static void setLastScrollY(WheelView wheel, int y) {
		wheel.lastScrollY = y;
	}

	public static int getLastScrollY(WheelView wheel) {
		return wheel.lastScrollY;
	}

	public static int getItemHeight(WheelView wheel) {
		return wheel.itemHeight;
	}

	public static int getScrollingOffset(WheelView wheel) {
		return wheel.scrollingOffset;
	}

	public static void setNextMessage(WheelView wheel, int what) {
		clearMessages(wheel);
		wheel.animationHandler.sendEmptyMessage(what);
	}

	public static Handler getAnimationHandler(WheelView wheel) {
		return wheel.animationHandler;
	}

	/** Snaps to the nearest item: animates the rest of the offset away, or ends the scroll. */
	public static void justify(WheelView wheel) {
		if (wheel.adapter.getItemCount() == 0) {
			wheel.finishScrolling();
			return;
		}
		wheel.lastScrollY = 0;
		int offset = wheel.scrollingOffset;
		boolean canMove = offset > 0 ? wheel.currentItem > 0
				: wheel.currentItem < wheel.adapter.getItemCount() - 1;
		if ((wheel.cyclic || canMove) && Math.abs(offset) > wheel.itemHeight / 2) {
			if (offset < 0) {
				offset += wheel.itemHeight;
			} else {
				offset -= wheel.itemHeight;
			}
		}
		if (Math.abs(offset) > MIN_DELTA_FOR_SCROLLING) {
			wheel.scroller.startScroll(0, 0, 0, offset, SCROLLING_DURATION);
			setNextMessage(wheel, MESSAGE_JUSTIFY);
		} else {
			wheel.finishScrolling();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter.getItemCount() == 0) {
			return true;
		}
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
			justify(this);
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = itemHeight * VISIBLE_ITEMS;
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = adapter.getItemCount();
		int centerY = getHeight() / 2;
		int centerX = getWidth() / 2;
		canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
		if (count == 0) {
			return;
		}
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			float y = centerY + i * itemHeight + scrollingOffset;
			Paint paint = i == 0 ? currentPaint : itemPaint;
			float baseline = y - (paint.descent() + paint.ascent()) / 2;
			canvas.drawText(adapter.getItem(index), centerX, baseline, paint);
		}
	}
}
