package co.alrorex.comm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import co.alrorex.comm.process.IAfterUserInfoInputChecker;
import co.alrorex.comm.process.UserInfoProcessBean;
import co.alrorex.comm.process.UserInfoProcessManager;
import co.alrorex.comm.util.AlrorexUtil;
import co.alrorex.uledai.R;

import java.util.List;

/**
 * Hub of the user-info steps: one row per step of UserInfoProcessManager (student or salaried list,
 * by identity) marked complete or not, plus the photo step. A row opens its screen on its own (not
 * in process mode). The apply button goes to the review screen once every step is complete, else
 * into the step flow at the first incomplete step; the PARAMS bundle it was opened with is passed
 * on either way.
 */
public class PersonalHomeActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private Bundle bundle;
	private StepAdapter adapter;
	private UserInfoProcessManager manager = UserInfoProcessManager.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_home);
		bundle = getIntent().getBundleExtra(PARAMS);

		findViewById(R.id.head_back).setOnClickListener(this);
		findViewById(R.id.head_right).setVisibility(View.GONE);
		((TextView) findViewById(R.id.head_title)).setText(R.string.application_process_fg_person_data);
		findViewById(R.id.btn_ph_apply).setOnClickListener(this);

		ListView lv_ph_steps = (ListView) findViewById(R.id.lv_ph_steps);
		adapter = new StepAdapter();
		lv_ph_steps.setAdapter(adapter);
		lv_ph_steps.setOnItemClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Re-checked on every return, so a step saved in its screen shows as complete here. The
		// apply button waits for the check.
		manager.initBeans(this);
		adapter.notifyDataSetChanged();
		findViewById(R.id.btn_ph_apply).setEnabled(false);
		manager.refreshStatus(this, new IAfterUserInfoInputChecker() {
			@Override
			public void afterCheck() {
				adapter.notifyDataSetChanged();
				findViewById(R.id.btn_ph_apply).setEnabled(true);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		List<UserInfoProcessBean> beans = manager.getBeans();
		if (position < beans.size()) {
			startActivity(new Intent(this, beans.get(position).getActivityClass()));
		} else {
			PersonalAddPhotoActivity.launch(this);
		}
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ph_apply:
			if (manager.isCompleteProcess()) {
				AlrorexUtil.pushSubmitApplicationActivity(this, bundle);
			} else {
				AlrorexUtil.pushProcessActivity(this, bundle);
			}
			break;
		case R.id.head_back:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		default:
			break;
		}
	}

	private class StepAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The steps, then the photo row.
			return manager.getBeans().size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return position < manager.getBeans().size() ? manager.getBeans().get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(PersonalHomeActivity.this).inflate(android.R.layout.simple_list_item_2, parent, false);
			TextView name = (TextView) convertView.findViewById(android.R.id.text1);
			TextView state = (TextView) convertView.findViewById(android.R.id.text2);
			UserInfoProcessBean bean = (UserInfoProcessBean) getItem(position);
			if (bean != null) {
				name.setText(bean.getName());
				state.setText(bean.isComplete() ? R.string.personal_home_step_complete : R.string.personal_home_step_incomplete);
				state.setTextColor(bean.isComplete() ? 0xFF2E9E4F : 0xFFE53935);
			} else {
				name.setText(R.string.personal_home_photo_step);
				state.setText("");
			}
			return convertView;
		}
	}
}
