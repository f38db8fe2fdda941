package co.alrorex.comm.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import co.alrorex.uledai.R;

/**
 * The outcome of confirming the approved loan, under the subclass's layout and title.
 * LoansConfirmActivity closes itself before it opens this screen; confirming goes to the home
 * screen.
 */
public abstract class LoansConfirmResultActivity extends BaseActivity implements View.OnClickListener {

	private final int layout;
	private final String title;

	protected LoansConfirmResultActivity(int layout, String title) {
		this.layout = layout;
		this.title = title;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout);
		findViewById(R.id.head_back).setOnClickListener(this);
		findViewById(R.id.head_right).setVisibility(View.GONE);
		((TextView) findViewById(R.id.head_title)).setText(title);
		findViewById(R.id.btn_confirm).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			finish();
			break;
		case R.id.btn_confirm:
			HomeActivity.launch(this, false);
			finish();
			break;
		default:
			break;
		}
	}
}
