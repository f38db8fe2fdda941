/*
 * Holds the name, extra-info and sort-key views of one row in a sorted list.
 */
package co.alrorex.comm.activity;

import android.widget.LinearLayout;
import android.widget.TextView;

class ViewHolder {
	public TextView tv_name;
	public TextView tv_other_info;
	public TextView sort_key;
	public LinearLayout sort_key_layout;

}
