/*
 * Shows one row per loan application, with the most recently applied first. setList hands the list
 * to the base adapter, sorts mList by applied time and copies the result into a separate loans
 * list. getCount, getList and getView all read that copy, so later changes to mList appear only
 * after another setList. Each row shows the amount and progress, and leaves the state, repayment
 * time and progress bar styling to StateUtil.
 */
package co.alrorex.comm.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.alrorex.comm.activity.RoundProgressBar;
import co.alrorex.comm.api.bean.LoanApplication;
import co.alrorex.comm.util.DateUtil;
import co.alrorex.comm.util.Helper;
import co.alrorex.comm.util.StateUtil;
import co.alrorex.uledai.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class NewHomeLoansListAdapter extends ArrayListAdapter<LoanApplication> {
	
	@SuppressWarnings("unused")
	private HashMap<Object, Object> duesMap;
	/**
	 * The sorted copy that this adapter actually displays and counts.
	 */
	private ArrayList<LoanApplication> loans = new ArrayList<LoanApplication>();
	@SuppressWarnings("unused")
	private ArrayList<HashMap<Object, Object>> duesData = new ArrayList<HashMap<Object, Object>>();
	
	public NewHomeLoansListAdapter(Activity context) {
		super(context);
	}
	
	@Override
	public void setList(ArrayList<LoanApplication> list) {
		super.setList(list);
		// The sort runs after super.setList so it works on the newly set mList.
		sortByApplied_at();
	}
	
	@Override
	public int getCount() {
		return loans.size();
	}
	
	@Override
	public ArrayList<LoanApplication> getList() {
		return loans;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when no recycled view is given, and its holder is kept in the
		// tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.listview_fg_new_home_item, null);
			holder.tv_fg_home_borrow_item = (TextView) convertView.findViewById(R.id.tv_fg_home_borrow_item);
			holder.tv_loan_money = (TextView) convertView.findViewById(R.id.tv_fg_home_new_amount_item);
			holder.tv_loan_state = (TextView) convertView.findViewById(R.id.ll_fg_home_new_state_item);
			holder.tv_loan_repaytime_1m = (TextView) convertView.findViewById(R.id.tv_fg_home_new_time_item_1m);
			holder.tv_loan_repaytime_2m = (TextView) convertView.findViewById(R.id.tv_fg_home_new_time_item_2m);
			holder.pb_fg_home_borrow_item = (RoundProgressBar) convertView.findViewById(R.id.pb_fg_home_borrow_item);
			holder.tv_time_list = (TextView) convertView.findViewById(R.id.tv_time_list);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		LoanApplication d = loans.get(position);
		int progress = d.getProgress();
		// The text is cleared when progress is not positive, so a recycled row cannot keep an old
		// percentage; 30 shows "30%".
		if (progress > 0) {
			holder.tv_fg_home_borrow_item.setText(progress + "%");
		} else {
			holder.tv_fg_home_borrow_item.setText("");
		}
		holder.tv_loan_money.setText(Helper.doubleFormat(d.getAmount()));
		// Same StateUtil order as the loan rows of the home adapter: state text, repayment time,
		// then progress bar style and value.
		StateUtil.judgeStates(mActivity, holder.tv_loan_state, d);
		StateUtil.loanRepaytime(mActivity, holder.tv_time_list, holder.tv_loan_repaytime_1m, holder.tv_loan_repaytime_2m, d.getState(), d);
		StateUtil.progressStates(mActivity, holder.pb_fg_home_borrow_item, d.getState());
		StateUtil.progress(mActivity, holder.pb_fg_home_borrow_item, d.getState(), progress);
		return convertView;
	}
	
	
	private void sortByApplied_at() {
		// Sorts mList in place, then rebuilds loans element by element so it holds the same order.
		Collections.sort(mList, new ComparatorLoans());
		loans.clear();
		for (int i = 0; i < mList.size(); i++) {
			loans.add(mList.get(i));
		}
	}
	
	class ViewHolder {
		TextView tv_fg_home_borrow_item;
		TextView tv_loan_money;
		TextView tv_loan_state;
		RoundProgressBar pb_fg_home_borrow_item;
		TextView tv_loan_repaytime_1m;
		TextView tv_loan_repaytime_2m;
		TextView tv_time_list;
	}
	
	/**
	 * Empties only the displayed copy and does not notify the list; mList is left untouched.
	 */
	public void clear() {
		loans.clear();
	}
	
	/**
	 * Orders later applied_at first. Equal times compare as 0.
	 */
	class ComparatorLoans implements Comparator<LoanApplication> {
		@Override
		public int compare(LoanApplication from, LoanApplication to) {
			// Times are turned into milliseconds, then compared explicitly rather than subtracted,
			// so no long difference has to fit an int. With 1000 and 2000, "from" is earlier, so 1
			// is returned and it sorts after "to".
			long fromMs = DateUtil.dateToMs(from.getApplied_at());
			long toMs = DateUtil.dateToMs(to.getApplied_at());
			return fromMs > toMs ? -1 : (fromMs < toMs ? 1 : 0);
		}
	}
}
