package co.alrorex.comm.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import co.alrorex.comm.api.bean.BankInfo;
import co.alrorex.comm.db.impl.DatabaseImpl;
import co.alrorex.uledai.R;

/**
 * 已绑定银行卡列表 (row listview_new_bankcard_item): bank name, the card's last four digits and
 * its review state. Each row is a ViewSwitcher switch_bank_card_delete whose second child, the
 * delete button, DeleteItemListView reveals with a left swipe.
 */
public class BandBankcardListAdapter extends ArrayListAdapter<BankInfo> {

	private DatabaseImpl db;

	public BandBankcardListAdapter(Activity context) {
		super(context);
		db = new DatabaseImpl(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.listview_new_bankcard_item, parent, false);
		}
		BankInfo card = mList.get(position);
		// a recycled row may still show its delete button
		ViewSwitcher switcher = (ViewSwitcher) convertView.findViewById(R.id.switch_bank_card_delete);
		if (switcher.getDisplayedChild() != 0) {
			switcher.setInAnimation(null);
			switcher.setOutAnimation(null);
			switcher.setDisplayedChild(0);
		}
		((TextView) convertView.findViewById(R.id.bandname)).setText(getBankName(card));
		((TextView) convertView.findViewById(R.id.bank_text)).setText(
				mActivity.getString(R.string.bankcard_item_tail, getTail(card.getAccount_number())));
		((TextView) convertView.findViewById(R.id.tv_bankcard_state)).setText(getStateText(card.getState()));
		return convertView;
	}

	private String getBankName(BankInfo card) {
		try {
			return db.getBank(Integer.parseInt(card.getBank_id())).getName();
		} catch (NumberFormatException e) {
			return "";
		}
	}

	private static String getTail(String accountNumber) {
		if (accountNumber == null) {
			return "";
		}
		return accountNumber.length() > 4 ? accountNumber.substring(accountNumber.length() - 4) : accountNumber;
	}

	private int getStateText(String state) {
		if ("pass".equals(state)) {
			return R.string.bankcard_state_pass;
		} else if ("wait".equals(state)) {
			return R.string.bankcard_state_wait;
		} else if ("fail".equals(state)) {
			return R.string.bankcard_state_fail;
		}
		return R.string.bankcard_state_none;
	}
}
