/*
 * Runs a two-step year picker whose result goes back to the caller. The list first shows ten
 * enrollment years ending with the current year; after one is chosen, it shows the ten years that
 * follow as graduation years. The isenrolled flag decides which step a list click belongs to, and
 * getData refills the same adapter for each step. Picking the graduation year puts both years into
 * the result Intent as the ints "enrolled" and "graduated" and finishes with RESULT_OK. Tapping
 * the shown enrollment year returns to the first step.
 */
package co.alrorex.comm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.alrorex.comm.adapter.DateListAdapter;
import co.alrorex.uledai.R;

import java.util.Date;

public class ChooseEnrolledAndGraduatedActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout btn_back;
	private TextView head_title, head_right_text, tv_sheg_enrolled, tv_sheg_graduated;
	private ListView lv_sheg_timedata;
	private DateListAdapter dateListAdapter;
	/**
	 * Both stay 0 until picked; they are only put into the result after the second pick.
	 */
	private int enrolled = 0, graduated = 0;
	private boolean isenrolled = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_enrolled_graduated);
		initView();

	}

	private void initView() {
		head_right_text = (TextView) findViewById(R.id.head_right_text);
		head_right_text.setVisibility(View.GONE);

		btn_back = (RelativeLayout) findViewById(R.id.head_back);
		head_title = (TextView) findViewById(R.id.head_title);
		btn_back.setOnClickListener(this);
		head_title.setText("入学时间");

		tv_sheg_enrolled = (TextView) findViewById(R.id.tv_sheg_enrolled);
		tv_sheg_enrolled.setOnClickListener(this);
		tv_sheg_graduated = (TextView) findViewById(R.id.tv_sheg_graduated);
		lv_sheg_timedata = (ListView) findViewById(R.id.lv_sheg_timedata);

		dateListAdapter = new DateListAdapter(this);
		// Date.getYear counts from 1900, so adding 1900 gives the calendar year.
		dateListAdapter.setList(getData(new Date().getYear() + 1900, true));
		lv_sheg_timedata.setAdapter(dateListAdapter);
		lv_sheg_timedata.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (isenrolled) {
					head_title.setText("毕业时间");
					tv_sheg_enrolled.setVisibility(View.VISIBLE);
					// Reads the year at the clicked position from the adapter's list, which at
					// this step holds the enrollment years. It then rebuilds the list as the ten
					// years after that choice.
					enrolled = dateListAdapter.getList().get(position);
					tv_sheg_enrolled.setText(String.valueOf(enrolled));
					dateListAdapter.setList(getData(enrolled, false));
					dateListAdapter.notifyDataSetChanged();
					isenrolled = false;
				} else {

					tv_sheg_graduated.setVisibility(View.VISIBLE);
					graduated = dateListAdapter.getList().get(position);
					tv_sheg_graduated.setText(String.valueOf(graduated));
					Intent data = new Intent();
					data.putExtra("enrolled", enrolled);
					data.putExtra("graduated", graduated);
					setResult(RESULT_OK, data);
					finish();
				}

			}
		});

	}

	/**
	 * Always returns ten years. For enrollment, the year argument is ignored and the current year
	 * Y gives Y-9 through Y. For graduation, a chosen year E gives E+1 through E+10.
	 */
	private Integer[] getData(int year, boolean isEnter) {
		int y = new Date().getYear() + 1900;
		Integer[] datas = new Integer[10];
		if (isEnter) {
			for (int i = 1; i <= 10; i++) {
				datas[i - 1] = y - 10 + i;
			}
		} else {
			for (int i = 1; i <= 10; i++) {
				datas[i - 1] = year + i;
			}
		}

		return datas;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Tapping the chosen enrollment year clears the graduation pick, hides that label and
			// rebuilds the enrollment list, so the next click is handled as an enrollment pick
			// again.
			case R.id.tv_sheg_enrolled:
				head_title.setText("入学时间");
				isenrolled = true;
				graduated = 0;
				tv_sheg_enrolled.setVisibility(View.GONE);
				dateListAdapter.setList(getData(new Date().getYear() + 1900, true));
				dateListAdapter.notifyDataSetChanged();

				break;
			case R.id.head_back:
				finish();
				break;
			default:
				break;
		}

	}
}
