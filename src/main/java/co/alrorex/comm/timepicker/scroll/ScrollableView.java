package co.alrorex.comm.timepicker.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

/**
 * A view whose content scrolls vertically in whole steps (rows). A drag or fling moves it; when
 * it comes to rest it snaps to the nearest step and tells the {@link ScrollListener}.
 */
public abstract class ScrollableView extends View {

	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int minFlingVelocity;
	private int maxFlingVelocity;
	private float lastY;
	private boolean flinging;
	private boolean settling;

	/** the scroll position in px; 0 puts step 0 in the middle */
	protected int scrollOffset;

	private ScrollListener scrollListener;

	public ScrollableView(Context context) {
		super(context);
		init(context);
	}

	public ScrollableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ScrollableView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		scroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	/** the height of one step in px */
	protected abstract int getStepHeight();

	/** how many steps there are */
	protected abstract int getStepCount();

	public void setScrollListener(ScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	/** the step now in the middle */
	protected int getCurrentStep() {
		int step = getStepHeight();
		if (step <= 0 || getStepCount() == 0) {
			return 0;
		}
		int index = Math.round((float) scrollOffset / step);
		return Math.max(0, Math.min(getStepCount() - 1, index));
	}

	/** moves to a step at once, without telling the listener */
	protected void scrollToStep(int index) {
		scroller.forceFinished(true);
		flinging = false;
		settling = false;
		scrollOffset = Math.max(0, Math.min(Math.max(0, getStepCount() - 1), index)) * getStepHeight();
		invalidate();
	}

	private int maxOffset() {
		return Math.max(0, getStepCount() - 1) * getStepHeight();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getStepCount() == 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				scroller.forceFinished(true);
				flinging = false;
				settling = false;
				lastY = event.getY();
				getParent().requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = event.getY() - lastY;
				lastY = event.getY();
				scrollOffset = Math.max(0, Math.min(maxOffset(), (int) (scrollOffset - dy)));
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				int velocity = (int) velocityTracker.getYVelocity();
				velocityTracker.recycle();
				velocityTracker = null;
				if (Math.abs(velocity) > minFlingVelocity) {
					flinging = true;
					scroller.fling(0, scrollOffset, 0, -velocity, 0, 0, 0, maxOffset());
					invalidate();
				} else {
					settle();
				}
				break;
			default:
				break;
		}
		return true;
	}

	/** snaps to the nearest step; the listener hears of it once the snap ends */
	private void settle() {
		int target = getCurrentStep() * getStepHeight();
		if (target == scrollOffset) {
			settling = false;
			onScrollEnd();
			return;
		}
		settling = true;
		scroller.startScroll(0, scrollOffset, 0, target - scrollOffset, 200);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollOffset = scroller.getCurrY();
			invalidate();
			if (!scroller.isFinished()) {
				return;
			}
		}
		if (flinging && scroller.isFinished()) {
			flinging = false;
			settle();
		} else if (settling && scroller.isFinished()) {
			settling = false;
			onScrollEnd();
		}
	}

	private void onScrollEnd() {
		if (scrollListener != null) {
			scrollListener.onScrollEnd(this);
		}
	}

	public interface ScrollListener {
		/** the view has come to rest on a step */
		void onScrollEnd(View v);
	}
}
