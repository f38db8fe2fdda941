package co.alrorex.comm.db.buider;

import android.content.ContentValues;
import android.database.Cursor;

import co.alrorex.comm.api.bean.Bank;

/**
 * 银行数据的组装与解析
 */
public class BankBuilder extends DatabaseBuilder<Bank> {

	/**
	 * The cursor must include bank_id, name and logo.
	 */
	@Override
	public Bank build(Cursor c) {
		Bank bank = new Bank();
		int bank_id = c.getColumnIndex("bank_id");
		int name = c.getColumnIndex("name");
		int logo = c.getColumnIndex("logo");
		bank.setId(c.getInt(bank_id));
		bank.setName(c.getString(name));
		bank.setLogo(c.getString(logo));
		return bank;
	}

	@Override
	public ContentValues deconstruct(Bank bank) {
		ContentValues values = new ContentValues();
		values.put("bank_id", bank.getId());
		values.put("name", bank.getName());
		values.put("logo", bank.getLogo());
		return values;
	}
}
