package co.alrorex.comm.activity;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pages of the credit-info screen: one per auth view in the activity's authViewList, read live so
 * a rebuilt list shows after notifyDataSetChanged.
 */
public class CreditInfoPagerAdapter extends PagerAdapter {

	private CreditInfoActivity activity;

	public CreditInfoPagerAdapter(CreditInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return activity.authViewList == null ? 0 : activity.authViewList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = activity.authViewList.get(position);
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
