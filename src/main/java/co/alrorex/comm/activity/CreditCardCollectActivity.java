package co.alrorex.comm.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import co.alrorex.comm.reconstruction.api.AlrorexApi;
import co.alrorex.comm.reconstruction.api.processor.JSONObjectProcessor;
import co.alrorex.comm.util.AlrorexUtil;
import co.alrorex.comm.util.Helper;
import co.alrorex.uledai.R;

import org.json.JSONObject;

/**
 * 信用卡认证, started by CreditInfoActivity with the holder's name (extra "name"). The number is
 * first checked by the back-end (isCreditCard), then submitted to the tools server, which pays a
 * small amount into the card; the second page (activity_credit_card_cashcheck) sends the amount the
 * user received. CreditInfoActivity fetches the new state when it shows again.
 */
public class CreditCardCollectActivity extends BaseActivity implements View.OnClickListener {

	private String name;
	private String cardNO;
	private EditText et_credit_card_collect_number;
	private EditText et_cash_check_amount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		name = getIntent().getStringExtra("name");
		setContentView(R.layout.activity_credit_card_collect);
		initHead(R.string.credit_info_ccard_auth_title);
		et_credit_card_collect_number = (EditText) findViewById(R.id.et_credit_card_collect_number);
		findViewById(R.id.btn_credit_card_collect_confirm).setOnClickListener(this);
	}

	private void initHead(int title) {
		findViewById(R.id.head_back).setOnClickListener(this);
		((TextView) findViewById(R.id.head_title)).setText(title);
		findViewById(R.id.head_right).setVisibility(View.GONE);
	}

	/**
	 * The second page: the card is waiting for the amount paid into it.
	 */
	private void showCashCheck() {
		setContentView(R.layout.activity_credit_card_cashcheck);
		initHead(R.string.credit_info_ccard_auth_title);
		et_cash_check_amount = (EditText) findViewById(R.id.et_cash_check_amount);
		findViewById(R.id.btn_cash_check_confirm).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			finish();
			break;
		case R.id.btn_credit_card_collect_confirm:
			cardNO = et_credit_card_collect_number.getText().toString().trim();
			if (cardNO.isEmpty()) {
				Helper.showToast(this, R.string.credit_info_ccard_number_hint);
			} else {
				checkCreditCardNO(v);
			}
			break;
		case R.id.btn_cash_check_confirm:
			String cash = et_cash_check_amount.getText().toString().trim();
			if (cash.isEmpty()) {
				Helper.showToast(this, R.string.credit_info_ccard_cashcheck_hint);
			} else {
				checkCreditCardCash(cash, v);
			}
			break;
		default:
			break;
		}
	}

	private void checkCreditCardNO(final View button) {
		AlrorexApi.checkCreditCardNO(cardNO, new JSONObjectProcessor(this, button) {

			@Override
			public void success(JSONObject json) throws Exception {
				if (json.optBoolean("isCreditCard")) {
					submitCreditCard(button);
				} else {
					Helper.showToast(CreditCardCollectActivity.this, "请输入正确的信用卡号");
				}
			}
		});
	}

	private void submitCreditCard(View button) {
		AlrorexApi.submitCreditCard(cardNO, name, AlrorexUtil.getMobile(), new JSONObjectProcessor(this, button) {

			@Override
			public void success(JSONObject json) throws Exception {
				if (json.getInt("ret") == 0) {
					showCashCheck();
				} else {
					Helper.showAlert(CreditCardCollectActivity.this, "提示", json.optString("msg"));
				}
			}
		});
	}

	private void checkCreditCardCash(String cash, View button) {
		AlrorexApi.checkCreditCardCash(cardNO, name, AlrorexUtil.getMobile(), cash, new JSONObjectProcessor(this, button) {

			@Override
			public void success(JSONObject json) throws Exception {
				if (json.getInt("ret") == 0) {
					Helper.showToast(CreditCardCollectActivity.this, json.optString("msg"));
					finish();
				} else {
					Helper.showAlert(CreditCardCollectActivity.this, "提示", json.optString("msg"));
				}
			}
		});
	}
}
