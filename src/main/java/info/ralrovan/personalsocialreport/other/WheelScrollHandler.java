package info.ralrovan.personalsocialreport.other;

import android.os.Handler;
import android.os.Message;

import info.ralrovan.personalsocialreport.ui.WheelView;

/**
 * Each message advances the scroller one step and reposts itself with the same what until the
 * scroller finishes.
 */
public final class WheelScrollHandler extends Handler {
    private WheelView wheel;

    public WheelScrollHandler(WheelView wheel) {
        this.wheel = wheel;
    }

    @Override
    public final void handleMessage(Message paramMessage) {
        WheelView.getScroller(wheel).computeScrollOffset();
        int i = WheelView.getScroller(wheel).getCurrY();
        // Scrolls by the change since the last step; lastScrollY keeps the absolute position.
        int j = WheelView.getLastScrollY(wheel) - i;
        WheelView.setLastScrollY(wheel, i);
        if (j != 0) {
            WheelView.doScroll(wheel, j);
        }
        // True only at exactly the final Y. Forcing finish there ends the message loop.
        if (Math.abs(i - WheelView.getScroller(wheel).getFinalY()) <= 0) {
            WheelView.getScroller(wheel).getFinalY();
            WheelView.getScroller(wheel).forceFinished(true);
        }
        if (!WheelView.getScroller(wheel).isFinished()) {
            WheelView.getAnimationHandler(wheel).sendEmptyMessage(paramMessage.what);
        } else if (paramMessage.what == 0) {
            WheelView.justify(wheel);
        } else {
            wheel.finishScrolling();
        }
    }
}
