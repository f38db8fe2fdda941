package co.alrorex.comm.adapter;

import android.app.Activity;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Base of the list adapters: holds the rows in mList and the screen in mActivity. setList keeps
 * the given list itself (an array is copied into a new list) and redraws the list.
 */
public abstract class ArrayListAdapter<T> extends BaseAdapter {

	protected ArrayList<T> mList = new ArrayList<T>();
	protected Activity mActivity;

	public ArrayListAdapter(Activity context) {
		this.mActivity = context;
	}

	public void setList(ArrayList<T> list) {
		this.mList = list == null ? new ArrayList<T>() : list;
		notifyDataSetChanged();
	}

	public void setList(T[] list) {
		ArrayList<T> arrayList = new ArrayList<T>();
		if (list != null) {
			for (T t : list) {
				arrayList.add(t);
			}
		}
		setList(arrayList);
	}

	public ArrayList<T> getList() {
		return mList;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
