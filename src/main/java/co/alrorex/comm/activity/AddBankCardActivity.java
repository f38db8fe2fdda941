/*
 * Shows the add-bank-card layout and declares the CARD_ID key string; nothing else happens here.
 */
package co.alrorex.comm.activity;

import android.os.Bundle;

import co.alrorex.uledai.R;

/**
 * 更换银行卡
 */
public class AddBankCardActivity extends BaseActivity {

	public static final String CARD_ID = "cardId";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_bank_card);
	}

}
