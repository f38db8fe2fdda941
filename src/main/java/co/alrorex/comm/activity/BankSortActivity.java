/*
 * Shows the banks stored in the local database as a list and returns the tapped bank to the
 * caller. The bank's id and name go in a Bundle under BaseActivity.PARAMS, with RESULT_OK, and the
 * activity then finishes. If the database returns null, the list is shown with an adapter that
 * holds no banks.
 */
package co.alrorex.comm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.alrorex.comm.adapter.BankListAdapter;
import co.alrorex.comm.api.bean.Bank;
import co.alrorex.comm.db.impl.DatabaseImpl;
import co.alrorex.uledai.R;

public class BankSortActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

	private DatabaseImpl db;
	private RelativeLayout btn_back;
	private TextView head_right_text, head_title;
	private ListView lv_bsa_sort;
	private BankListAdapter bankadapter;

	/**
	 * Starts the screen with a plain startActivity, so no result is delivered back to this caller.
	 */
	public static void launch(Context context) {
		Intent intent = new Intent(context, BankSortActivity.class);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank_sort);
		db = new DatabaseImpl(this);
		init();
		getBands();
	}

	private void init() {
		btn_back = (RelativeLayout) findViewById(R.id.head_back);
		btn_back.setOnClickListener(this);
		head_title = (TextView) findViewById(R.id.head_title);
		head_title.setText(R.string.application_process_change_card);
		lv_bsa_sort = (ListView) findViewById(R.id.lv_bsa_sort);
		bankadapter = new BankListAdapter(this);
		lv_bsa_sort.setOnItemClickListener(this);
		head_right_text = (TextView) findViewById(R.id.head_right_text);
		head_right_text.setVisibility(View.GONE);
	}


	private void getBands() {
		Bank[] banks = db.getBanks();
		if(banks!=null){
			bankadapter.setList(banks);
		}
		// The adapter is attached even when no banks were loaded, so the list view always has an
		// adapter.
		lv_bsa_sort.setAdapter(bankadapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,	long id) {
		// The position indexes the same list the adapter shows, so the tapped row maps directly to
		// its Bank.
		Bank bank = bankadapter.getList().get(position);
		Bundle bundle=new Bundle();
		bundle.putInt("bank_id", bank.getId());
		bundle.putString("bank_name", bank.getName());
		Intent intent = new Intent();
		intent.putExtra(PARAMS, bundle);
		setResult(RESULT_OK,intent);
		this.finish();
	}

}
