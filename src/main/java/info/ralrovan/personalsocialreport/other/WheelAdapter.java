/*
 * Holds its own copy of the strings a wheel shows, so later changes to the caller's list do not
 * reach the wheel; a null or empty list gives zero items.
 */
package info.ralrovan.personalsocialreport.other;

import info.ralrovan.personalsocialreport.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class WheelAdapter {
    List items = new ArrayList();

    public WheelAdapter(MainActivity act, List content) {
        if ((content != null) && (content.size() > 0)) {
            this.items.addAll(content);
        }
    }

    public int getItemCount() {
        return this.items.size();
    }

    public String getItem(int position) {
        // A position at or past the end returns "" instead of throwing.
        if (position < this.items.size()) {
            String nl = (String) this.items.get(position);
            return nl;
        }
        return "";
    }
}
