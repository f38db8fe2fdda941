package co.alrorex.comm.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Base of the lists whose row is one line of text: the subclass gives the row layout and the id of
 * its TextView, and says which text an item shows.
 */
public abstract class TextListAdapter<T> extends ArrayListAdapter<T> {

	private final int layout;
	private final int textId;

	public TextListAdapter(Activity context, int layout, int textId) {
		super(context);
		this.layout = layout;
		this.textId = textId;
	}

	protected abstract String textOf(T item);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(layout, parent, false);
		}
		TextView text = (TextView) convertView.findViewById(textId);
		text.setText(textOf(mList.get(position)));
		return convertView;
	}
}
