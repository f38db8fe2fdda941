/*
 * Drives the home list, where every row inflates one shared layout and the item's type decides
 * which of three sections shows. Type 0 is a loan application with amount, state, repayment time
 * and progress. Type 1 is the repayment and share buttons. Type 2 is a promotion banner whose
 * image arrives through a callback. Clicks on the banner, either button or the loan area all go to
 * the one OnViewClickListener, together with the row's item. Items must be set before the list
 * asks for a count, and refresh reorders them by type and redraws.
 */
package co.alrorex.comm.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.alrorex.comm.activity.RoundProgressBar;
import co.alrorex.comm.api.bean.ListItem;
import co.alrorex.comm.api.bean.LoanApplication;
import co.alrorex.comm.api.bean.Promotion;
import co.alrorex.comm.reconstruction.api.AlrorexApi;
import co.alrorex.comm.reconstruction.api.processor.IImageProcessor;
import co.alrorex.comm.util.Helper;
import co.alrorex.comm.util.StateUtil;
import co.alrorex.uledai.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 首页Listview适配器
 *
 * */
public class HomePageAdapter extends BaseAdapter {
	/**
	 * Used to inflate rows, and cast to Activity in the banner callback to read the display width,
	 * so it must be an Activity whenever type 2 rows appear.
	 */
	Context mContext;
	/**
	 * Held by reference, so refresh sorts the caller's own list in place.
	 */
	private List<ListItem> items;
	/**
	 * Shared by every row and called without a check, so it must be set before any row is clicked.
	 */
	private OnViewClickListener onViewClickListener;

	public HomePageAdapter(Context context) {
		super();
		mContext = context;
	}

	/**
	 * 设置item内容
	 *
	 * */
	public void setItems(List<ListItem> items) {

		// Only stores the reference; nothing is redrawn until refresh or notifyDataSetChanged is
		// called.
		this.items = items;
	}

	@Override
	public int getCount() {

		return items.size();
	}

	@Override
	public Object getItem(int position) {

		return items.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The id is just the position, so ids change whenever refresh reorders the items.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when the list has no recycled view to offer, and its holder is
		// kept in the view tag so later binds skip the findViewById lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.home_listview_item, null);
			// 广告活动
			holder.iv_fg_home_banner = (ImageView) convertView.findViewById(R.id.iv_fg_home_banner);
			// 还款申请
			holder.ll_fg_home_buttons = (LinearLayout) convertView.findViewById(R.id.ll_fg_home_buttons);
			holder.btn_fg_home_repayment = (Button) convertView.findViewById(R.id.btn_fg_home_repayment);
			holder.btn_fg_home_shared = (Button) convertView.findViewById(R.id.btn_fg_home_shared);
			// 借款状态
			holder.rl_fg_home_borrows = (RelativeLayout) convertView.findViewById(R.id.rl_fg_home_borrows);
			holder.pb_fg_home_borrow_item = (RoundProgressBar) convertView.findViewById(R.id.pb_fg_home_borrow_item);
			holder.tv_fg_home_borrow_item = (TextView) convertView.findViewById(R.id.tv_fg_home_borrow_item);
			holder.tv_fg_home_new_amount_item = (TextView) convertView.findViewById(R.id.tv_fg_home_new_amount_item);
			holder.ll_fg_home_new_state_item = (TextView) convertView.findViewById(R.id.ll_fg_home_new_state_item);
			holder.tv_time_list = (TextView) convertView.findViewById(R.id.tv_time_list);
			holder.tv_fg_home_new_time_item_1m = (TextView) convertView.findViewById(R.id.tv_fg_home_new_time_item_1m);
			holder.tv_fg_home_new_time_item_2m = (TextView) convertView.findViewById(R.id.tv_fg_home_new_time_item_2m);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Captured as final so each listener below reports the item bound at this position, not
		// whatever the recycled view showed before.
		final ListItem item = items.get(position);
		convertView.getId();
		// Listeners are set again on every bind because a recycled row may still carry the
		// listeners of another item.
		holder.iv_fg_home_banner.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onViewClickListener.onClick(v, parent, item);
			}
		});
		holder.btn_fg_home_repayment.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onViewClickListener.onClick(v, parent, item);
			}
		});
		holder.btn_fg_home_shared.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onViewClickListener.onClick(v, parent, item);
			}
		});
		holder.rl_fg_home_borrows.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onViewClickListener.onClick(v, parent, item);
			}
		});
		// Each handled type sets all three sections' visibility, because a recycled row keeps the
		// visibility it had for its previous type; a type outside 0 to 2 leaves the row as it was.
		switch (items.get(position).getType()) {
			case 0:
				holder.iv_fg_home_banner.setVisibility(View.GONE);
				holder.ll_fg_home_buttons.setVisibility(View.GONE);
				holder.rl_fg_home_borrows.setVisibility(View.VISIBLE);
				// A type 0 item must hold a LoanApplication, or this cast throws.
				LoanApplication d = (LoanApplication) items.get(position).getItem();
				int progress = d.getProgress();
				holder.tv_fg_home_new_amount_item.setText(Helper.doubleFormat(d
						.getAmount()));
				StateUtil.judgeStates(mContext,holder.ll_fg_home_new_state_item,d);
				StateUtil.loanRepaytime(mContext,holder.tv_time_list,holder.tv_fg_home_new_time_item_1m,holder.tv_fg_home_new_time_item_2m,d.getState(),d);
				StateUtil.progressStates(mContext,	holder.pb_fg_home_borrow_item,d.getState());
				StateUtil.progress(mContext,holder.pb_fg_home_borrow_item,d.getState(),progress);
				// The percent label shows only for positive progress: 45 shows "45%", while 0
				// hides the label.
				if (progress > 0 ) {
					holder.tv_fg_home_borrow_item.setVisibility(View.VISIBLE);
					holder.tv_fg_home_borrow_item.setText(progress + "%");
				} else {
					holder.tv_fg_home_borrow_item.setVisibility(View.GONE);
				}
				break;
			case 1:
				holder.iv_fg_home_banner.setVisibility(View.GONE);
				holder.ll_fg_home_buttons.setVisibility(View.VISIBLE);
				holder.rl_fg_home_borrows.setVisibility(View.GONE);
				break;
			case 2:
				holder.iv_fg_home_banner.setVisibility(View.VISIBLE);
				holder.ll_fg_home_buttons.setVisibility(View.GONE);
				holder.rl_fg_home_borrows.setVisibility(View.GONE);
				// Copied to a final local so the anonymous image callback can reach this row's
				// views.
				final ViewHolder promotionHolder = holder;
				Promotion promotion = ((Promotion) items.get(position).getItem());
				AlrorexApi.showDocument(promotion.getImage(),new IImageProcessor() {
					@Override
					public void success(Bitmap bitmap) {
						RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) promotionHolder.iv_fg_home_banner.getLayoutParams();
						layoutParams.width = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth();
						// Keeps the bitmap's aspect ratio at full display width, with integer
						// maths multiplying before dividing: a 1080 wide display and a 750 by 300
						// bitmap give 1080*300/750 = 432.
						layoutParams.height = layoutParams.width*bitmap.getHeight()/bitmap.getWidth();
						promotionHolder.iv_fg_home_banner.setLayoutParams(layoutParams);
						promotionHolder.iv_fg_home_banner.setImageBitmap(bitmap);
					}
					// A failed load is ignored, so the banner stays visible with whatever image
					// the view already held.
					@Override
					public void error() {

					}
				});
				break;
		}
		return convertView;
	}

	/**
	 * 刷新
	 */
	public void refresh() {
		// Sorts by type ascending, so loans come first, then buttons, then banners;
		// Collections.sort is stable, so items of equal type keep their order.
		Collections.sort(items, new Comparator<ListItem>() {
			@Override
			public int compare(ListItem lhs, ListItem rhs) {
				return lhs.getType() - rhs.getType();
			}
		});
		notifyDataSetChanged();
	}

	public void setOnViewClickListener(OnViewClickListener onViewClickListener) {
		this .onViewClickListener = onViewClickListener;
	}

	/**
	 * The view passed is the one that was clicked, so a receiver tells the banner, the buttons and
	 * the loan area apart by that view.
	 */
	public interface OnViewClickListener {
		void onClick(View view, ViewGroup parent, ListItem item);
	}

	class ViewHolder {
		ImageView iv_fg_home_banner;
		LinearLayout ll_fg_home_buttons;
		Button btn_fg_home_repayment;
		Button btn_fg_home_shared;
		RelativeLayout rl_fg_home_borrows;
		RoundProgressBar pb_fg_home_borrow_item;
		TextView tv_fg_home_borrow_item;
		TextView tv_fg_home_new_amount_item;
		TextView ll_fg_home_new_state_item;
		TextView tv_time_list;
		TextView tv_fg_home_new_time_item_1m;
		TextView tv_fg_home_new_time_item_2m;
	}

}
