/*
 * One animation step of a wheel fling: each message advances the scroller, scrolls the wheel by
 * the change since the previous step, and posts itself again until the scroller finishes.
 */
package info.ralrovan.personalsocialreport.other;

import android.os.Handler;
import android.os.Message;

import info.ralrovan.personalsocialreport.ui.WheelView;

public final class WheelScrollHandler extends Handler {
    private WheelView wheel;

    public WheelScrollHandler(WheelView wheel) {
        this.wheel = wheel;
    }

    @Override
    public final void handleMessage(Message msg) {
        WheelView.getScroller(wheel).computeScrollOffset();
        int currY = WheelView.getScroller(wheel).getCurrY();
        // For example, a last position of 130 and a current one of 150 give a delta of -20, which
        // is passed to doScroll.
        int delta = WheelView.getLastScrollY(wheel) - currY;
        WheelView.setLastScrollY(wheel, currY);
        if (delta != 0) {
            WheelView.doScroll(wheel, delta);
        }
        if (Math.abs(currY - WheelView.getScroller(wheel).getFinalY()) <= 0) {
            WheelView.getScroller(wheel).forceFinished(true);
        }
        if (!WheelView.getScroller(wheel).isFinished()) {
            WheelView.getAnimationHandler(wheel).sendEmptyMessage(msg.what);
        } else if (msg.what == 0) {
            WheelView.justify(wheel);
        } else {
            wheel.finishScrolling();
        }
    }
}
