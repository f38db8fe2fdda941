/*
 * Turns touch gestures on a WheelView into scrolling: a touch stops a running fling, a drag moves
 * the wheel directly, and a fling starts the wheel's scroller, whose steps WheelScrollHandler then
 * applies.
 */
package info.ralrovan.personalsocialreport.other;

import android.view.GestureDetector;
import android.view.MotionEvent;

import info.ralrovan.personalsocialreport.ui.WheelView;

public final class WheelGestureListener extends GestureDetector.SimpleOnGestureListener {
    private WheelView wheel;

    public WheelGestureListener(WheelView wheel) {
        this.wheel = wheel;
    }

    @Override
    public final boolean onDown(MotionEvent e) {
        // Touching a moving wheel stops its scroller and drops queued animation messages, so the
        // wheel halts under the finger.
        if (WheelView.isScrolling(wheel)) {
            WheelView.getScroller(wheel).forceFinished(true);
            WheelView.clearMessages(wheel);
            return true;
        }
        return false;
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2,
                                  float distanceX, float distanceY) {
        int itemCount = WheelView.getAdapter(wheel).getItemCount();
        // a non-cyclic wheel does not scroll past its first or last item
        if ((wheel.cyclic) || (((WheelView.getCurrentItemIndex(this.wheel) != 0) || !(distanceY < 0.0F))
                && ((WheelView.getCurrentItemIndex(this.wheel) != itemCount - 1) || !(distanceY > 0.0F)))) {
            WheelView.startScrolling(wheel);
            WheelView.doScroll(wheel, (int) -distanceY);
        }
        return true;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2,
                                 float velocityX, float velocityY) {
        // Sets the start position in pixels; for example, item 3 with 40-pixel items and offset 10
        // gives 130.
        WheelView.setLastScrollY(wheel, WheelView.getCurrentItemIndex(wheel) * WheelView.getItemHeight(wheel) + WheelView.getScrollingOffset(wheel));
        int maxY;
        if (wheel.cyclic) {
            maxY = Integer.MAX_VALUE;
        } else {
            // For a non-cyclic wheel, 10 items of 40 pixels limit the fling to 0 through 400; a
            // cyclic wheel uses nearly the full int range in both directions.
            maxY = WheelView.getAdapter(wheel).getItemCount() * WheelView.getItemHeight(wheel);
        }
        int minY = wheel.cyclic ? -maxY : 0;
        WheelView
                .getScroller(wheel)
                .fling(0, WheelView.getLastScrollY(wheel), 0, (int) -velocityY / 5, 0, 0,
                        minY, maxY);
        // Message 0 tells WheelScrollHandler to justify the wheel once the fling ends.
        WheelView.setNextMessage(wheel, 0);
        return true;
    }
}
