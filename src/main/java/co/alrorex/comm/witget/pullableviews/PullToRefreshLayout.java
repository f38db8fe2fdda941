package co.alrorex.comm.witget.pullableviews;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.alrorex.uledai.R;

/**
 * 下拉刷新/上拉加载布局. Holds three children in this order: the refresh head
 * (layout pull_to_refresh_refresh_head), the content, which implements {@link Pullable}, and the
 * load-more footer (layout pull_to_refresh_load_more). Pulling the content down past the head's
 * height and letting go calls {@link OnRefreshListener#onRefresh}; pulling it up past the
 * footer's height calls {@link OnRefreshListener#onLoadMore}. The listener ends each with
 * {@link #refreshFinish(int)} / {@link #loadmoreFinish(int)}. A footer that is GONE disables the
 * pull up.
 */
public class PullToRefreshLayout extends RelativeLayout {

	/** result of refreshFinish/loadmoreFinish: done */
	public static final int SUCCEED = 0;
	/** result of refreshFinish/loadmoreFinish: failed */
	public static final int FAIL = 1;

	private static final int INIT = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int RELEASE_TO_LOAD = 3;
	private static final int LOADING = 4;
	private static final int DONE = 5;

	/** how long a result stays shown before the head or footer goes back */
	private static final long RESULT_SHOW_MS = 1000;
	/** a finger move of 2 px moves the content 1 px */
	private static final float PULL_RATIO = 2f;

	private int state = INIT;
	private OnRefreshListener mListener;

	private float pullDownY = 0;
	private float pullUpY = 0;
	private float lastY;
	private boolean multiTouch;
	private boolean touching;

	private View refreshView;
	private View pullableView;
	private View loadmoreView;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable backStep = new Runnable() {
		@Override
		public void run() {
			if (touching) {
				return;
			}
			float step = Math.max(8f, getMeasuredHeight() / 40f);
			float downTarget = state == REFRESHING ? refreshDist() : 0;
			float upTarget = state == LOADING ? -loadmoreDist() : 0;
			pullDownY = approach(pullDownY, downTarget, step);
			pullUpY = approach(pullUpY, upTarget, step);
			requestLayout();
			if (pullDownY != downTarget || pullUpY != upTarget) {
				handler.postDelayed(this, 10);
			} else if (pullDownY == 0 && pullUpY == 0 && state != REFRESHING && state != LOADING) {
				changeState(INIT);
			}
		}
	};

	public PullToRefreshLayout(Context context) {
		super(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/**
	 * 完成刷新操作，显示刷新结果
	 *
	 * @param refreshResult {@link #SUCCEED} or {@link #FAIL}
	 */
	public void refreshFinish(int refreshResult) {
		findChildren();
		if (refreshView != null) {
			View refreshing = refreshView.findViewById(R.id.refreshing_icon);
			if (refreshing != null) {
				refreshing.clearAnimation();
				refreshing.setVisibility(View.GONE);
			}
			boolean ok = refreshResult == SUCCEED;
			showResult(refreshView, R.id.state_iv, R.id.state_tv,
					ok ? R.drawable.pull_refresh_succeed : R.drawable.pull_refresh_failed,
					ok ? R.string.refresh_succeed : R.string.refresh_fail);
		}
		finishAfterResult(pullDownY > 0);
	}

	/**
	 * 完成加载操作，显示加载结果
	 *
	 * @param refreshResult {@link #SUCCEED} or {@link #FAIL}
	 */
	public void loadmoreFinish(int refreshResult) {
		findChildren();
		if (loadmoreView != null) {
			View loading = loadmoreView.findViewById(R.id.loading_icon);
			if (loading != null) {
				loading.clearAnimation();
				loading.setVisibility(View.GONE);
			}
			boolean ok = refreshResult == SUCCEED;
			showResult(loadmoreView, R.id.loadstate_iv, R.id.loadstate_tv,
					ok ? R.drawable.pull_load_succeed : R.drawable.pull_load_failed,
					ok ? R.string.load_succeed : R.string.load_fail);
		}
		finishAfterResult(pullUpY < 0);
	}

	private void finishAfterResult(boolean shown) {
		if (shown) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					changeState(DONE);
					hide();
				}
			}, RESULT_SHOW_MS);
		} else {
			changeState(DONE);
			hide();
		}
	}

	private void showResult(View parent, int iconId, int textId, int drawable, int text) {
		ImageView icon = (ImageView) parent.findViewById(iconId);
		if (icon != null) {
			icon.setImageResource(drawable);
			icon.setVisibility(View.VISIBLE);
		}
		TextView label = (TextView) parent.findViewById(textId);
		if (label != null) {
			label.setText(text);
		}
	}

	private void changeState(int to) {
		state = to;
		findChildren();
		switch (to) {
			case INIT:
				setHeadViews(refreshView, R.id.pull_icon, R.id.refreshing_icon, R.id.state_iv,
						R.id.state_tv, R.string.pull_to_refresh, false);
				setHeadViews(loadmoreView, R.id.pullup_icon, R.id.loading_icon, R.id.loadstate_iv,
						R.id.loadstate_tv, R.string.pullup_to_load, false);
				break;
			case RELEASE_TO_REFRESH:
				setHeadViews(refreshView, R.id.pull_icon, R.id.refreshing_icon, R.id.state_iv,
						R.id.state_tv, R.string.release_to_refresh, false);
				startAnim(refreshView, R.id.pull_icon, R.anim.reverse_anim);
				break;
			case REFRESHING:
				setHeadViews(refreshView, R.id.pull_icon, R.id.refreshing_icon, R.id.state_iv,
						R.id.state_tv, R.string.refreshing, true);
				startAnim(refreshView, R.id.refreshing_icon, R.anim.rotating);
				break;
			case RELEASE_TO_LOAD:
				setHeadViews(loadmoreView, R.id.pullup_icon, R.id.loading_icon, R.id.loadstate_iv,
						R.id.loadstate_tv, R.string.release_to_load, false);
				startAnim(loadmoreView, R.id.pullup_icon, R.anim.reverse_anim);
				break;
			case LOADING:
				setHeadViews(loadmoreView, R.id.pullup_icon, R.id.loading_icon, R.id.loadstate_iv,
						R.id.loadstate_tv, R.string.loading, true);
				startAnim(loadmoreView, R.id.loading_icon, R.anim.rotating);
				break;
			default:
				break;
		}
	}

	/**
	 * Shows either the pull arrow or the busy icon, hides the result icon and sets the text.
	 */
	private void setHeadViews(View parent, int arrowId, int busyId, int resultId, int textId,
			int text, boolean busy) {
		if (parent == null) {
			return;
		}
		View arrow = parent.findViewById(arrowId);
		if (arrow != null) {
			arrow.clearAnimation();
			arrow.setVisibility(busy ? View.GONE : View.VISIBLE);
		}
		View busyIcon = parent.findViewById(busyId);
		if (busyIcon != null) {
			busyIcon.clearAnimation();
			busyIcon.setVisibility(busy ? View.VISIBLE : View.GONE);
		}
		View result = parent.findViewById(resultId);
		if (result != null) {
			result.setVisibility(View.GONE);
		}
		TextView label = (TextView) parent.findViewById(textId);
		if (label != null) {
			label.setText(text);
		}
	}

	private void startAnim(View parent, int viewId, int anim) {
		View view = parent == null ? null : parent.findViewById(viewId);
		if (view != null) {
			view.startAnimation(AnimationUtils.loadAnimation(getContext(), anim));
		}
	}

	private void hide() {
		handler.removeCallbacks(backStep);
		handler.post(backStep);
	}

	private static float approach(float value, float target, float step) {
		if (value < target) {
			return Math.min(target, value + step);
		}
		return Math.max(target, value - step);
	}

	private float refreshDist() {
		return refreshView == null ? 0 : refreshView.getMeasuredHeight();
	}

	private float loadmoreDist() {
		return loadmoreView == null || loadmoreView.getVisibility() == View.GONE ? 0
				: loadmoreView.getMeasuredHeight();
	}

	private boolean canPullDown() {
		return pullableView instanceof Pullable && ((Pullable) pullableView).canPullDown();
	}

	private boolean canPullUp() {
		return loadmoreDist() > 0 && pullableView instanceof Pullable
				&& ((Pullable) pullableView).canPullUp();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		findChildren();
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastY = ev.getY();
				touching = true;
				multiTouch = false;
				handler.removeCallbacks(backStep);
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_POINTER_UP:
				// a second finger would make the content jump
				multiTouch = true;
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = (ev.getY() - lastY) / PULL_RATIO;
				lastY = ev.getY();
				if (multiTouch) {
					multiTouch = false;
					break;
				}
				boolean pulling = false;
				if (state != LOADING && state != RELEASE_TO_LOAD && pullUpY == 0
						&& (pullDownY > 0 || (dy > 0 && canPullDown()))) {
					pullDownY = Math.max(0, Math.min(pullDownY + dy, getMeasuredHeight()));
					pulling = true;
					if (state != REFRESHING) {
						changeStateIfNeeded(pullDownY >= refreshDist() ? RELEASE_TO_REFRESH : INIT);
					}
				} else if (state != REFRESHING && state != RELEASE_TO_REFRESH && pullDownY == 0
						&& (pullUpY < 0 || (dy < 0 && canPullUp()))) {
					pullUpY = Math.min(0, Math.max(pullUpY + dy, -getMeasuredHeight()));
					pulling = true;
					if (state != LOADING) {
						changeStateIfNeeded(-pullUpY >= loadmoreDist() ? RELEASE_TO_LOAD : INIT);
					}
				}
				if (pulling) {
					requestLayout();
					if (pullDownY > 0 || pullUpY < 0) {
						// the content does not scroll or click while it is being pulled
						ev.setAction(MotionEvent.ACTION_CANCEL);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				touching = false;
				if (state == RELEASE_TO_REFRESH) {
					changeState(REFRESHING);
					if (mListener != null) {
						mListener.onRefresh(this);
					}
				} else if (state == RELEASE_TO_LOAD) {
					changeState(LOADING);
					if (mListener != null) {
						mListener.onLoadMore(this);
					}
				}
				hide();
				break;
			default:
				break;
		}
		super.dispatchTouchEvent(ev);
		return true;
	}

	private void changeStateIfNeeded(int to) {
		if (state != to) {
			changeState(to);
		}
	}

	private void findChildren() {
		if (pullableView != null) {
			return;
		}
		int index = -1;
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof Pullable) {
				index = i;
				break;
			}
		}
		if (index < 0 && getChildCount() > 1) {
			index = 1;
		}
		if (index < 0) {
			return;
		}
		pullableView = getChildAt(index);
		refreshView = index > 0 ? getChildAt(index - 1) : null;
		loadmoreView = index + 1 < getChildCount() ? getChildAt(index + 1) : null;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		findChildren();
		if (pullableView == null) {
			super.onLayout(changed, l, t, r, b);
			return;
		}
		int offset = (int) (pullDownY + pullUpY);
		if (refreshView != null) {
			refreshView.layout(0, offset - refreshView.getMeasuredHeight(),
					refreshView.getMeasuredWidth(), offset);
		}
		pullableView.layout(0, offset, pullableView.getMeasuredWidth(),
				offset + pullableView.getMeasuredHeight());
		if (loadmoreView != null) {
			int top = offset + pullableView.getMeasuredHeight();
			loadmoreView.layout(0, top, loadmoreView.getMeasuredWidth(),
					top + loadmoreView.getMeasuredHeight());
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacksAndMessages(null);
		super.onDetachedFromWindow();
	}

	/**
	 * 刷新/加载的监听
	 */
	public interface OnRefreshListener {
		/** 刷新操作 */
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		/** 加载操作 */
		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}
}
