/*
 * List view that lets a row be swiped left to reveal a delete panel and right to hide it, by
 * flipping the ViewSwitcher inside the touched row. Whether a row may swipe depends on the state
 * of the BankInfo at the same position in the list given to setDate, so that list must match the
 * adapter's order.
 */
package co.alrorex.comm.witget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ViewSwitcher;

import co.alrorex.comm.api.bean.BankInfo;
import co.alrorex.uledai.R;

import java.util.ArrayList;

public class DeleteItemListView extends NoScrollListView {

    public DeleteItemListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private float xDown;
    private View currentItem;
    private boolean isDeleting;
    /**
     * Minimum horizontal travel in pixels before a move counts as a swipe; it is static, so every
     * instance shares it.
     */
    public static int touchSlop = 10;
    private String state;
    /**
     * Once banSliding clears it, nothing here turns swiping back on.
     */
    private boolean Sliding = true;
    private ArrayList<BankInfo> date = new ArrayList<BankInfo>();

    public boolean isDelettion() {
        return isDeleting;
    }

    public void banSliding() {
        Sliding = false;
    }

    public void setDate(ArrayList<BankInfo> date) {
        this.date = date;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();

        if (Sliding) switch (action) {
            case MotionEvent.ACTION_DOWN:
                xDown = ev.getX();
                // Records the touched row and its state on each down. Touching outside any row
                // stores a null state, which blocks swiping for that gesture, as do the states
                // "wait" and "pass".
                int mCurrentViewPos = pointToPosition((int) ev.getX(), (int) ev.getY());
                currentItem = getChildAt(mCurrentViewPos - getFirstVisiblePosition());
                state = mCurrentViewPos == INVALID_POSITION ? null : date.get(mCurrentViewPos).getState();
                isDeleting = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (state != null && !state.equals("wait") && !state.equals("pass")) {

                    float moveX = ev.getX() - xDown;
                    // e.g. down at x = 200 and a move to 185 gives moveX = -15, past the slop of
                    // 10, so the panel slides in once; later moves the same way do nothing.
                    if (moveX < 0 && Math.abs(moveX) > touchSlop) {
                        ViewSwitcher switcher = (ViewSwitcher) currentItem.findViewById(R.id.switch_bank_card_delete);
                        if (switcher.getDisplayedChild() == 0) {
                            switcher.setInAnimation(currentItem.getContext(), R.anim.push_left_in);
                            switcher.setOutAnimation(currentItem.getContext(), R.anim.push_left_out);
                            switcher.showNext();
                            isDeleting = true;
                        }
                    } else if (moveX > 0 && Math.abs(moveX) > touchSlop) {
                        ViewSwitcher switcher = (ViewSwitcher) currentItem.findViewById(R.id.switch_bank_card_delete);
                        if (switcher.getDisplayedChild() == 1) {
                            switcher.setInAnimation(currentItem.getContext(), R.anim.push_right_in);
                            switcher.setOutAnimation(currentItem.getContext(), R.anim.push_right_out);
                            switcher.showPrevious();
                            isDeleting = false;
                        }
                    }
                }
                break;
            default:
                break;
        }
        // The event always reaches the list too, so scrolling and item clicks keep working during
        // a swipe.
        return super.dispatchTouchEvent(ev);
    }
}
