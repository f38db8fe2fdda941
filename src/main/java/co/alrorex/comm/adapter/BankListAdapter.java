package co.alrorex.comm.adapter;

import android.app.Activity;

import co.alrorex.comm.api.bean.Bank;
import co.alrorex.uledai.R;

/**
 * 银行列表 (row listview_bank_item).
 */
public class BankListAdapter extends TextListAdapter<Bank> {

	public BankListAdapter(Activity context) {
		super(context, R.layout.listview_bank_item, R.id.bandname);
	}

	@Override
	protected String textOf(Bank item) {
		return item.getName();
	}
}
