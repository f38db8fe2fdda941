/*
 * Base screen for each step of a multi-step user-info flow; subclasses supply the layout id and
 * save(). The intent extras IS_PROCESS_MODE and PROCESS_VALUE decide whether the screen acts as a
 * step and which step index it is. onCreate sets the layout and then initProcess wires the
 * progress view and the back and next buttons, while onStart asks the shared
 * UserInfoProcessManager to recheck which steps are complete. gotoPage looks up the bean at a step
 * index, starts its activity with both extras set, and finishes the current screen; next and back
 * call it with the index plus or minus one.
 */
package co.alrorex.comm.process;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import co.alrorex.comm.activity.BaseActivity;
import co.alrorex.uledai.R;

public abstract class BaseProcessActivity extends BaseActivity {
	public static final String IS_PROCESS_MODE = "isProcessMode";
	public static final String PROCESS_VALUE = "processValue";
	protected Button process_back_btn, process_next_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initProcess, because initProcess finds its views with
		// findViewById.
		setContentView(getContentViewId());
		initProcess();
	}

	@Override
	protected void onStart() {
		super.onStart();
		UserInfoProcessManager manager = UserInfoProcessManager.getInstance();
		// Passing null means no callback runs afterwards; only the completion flags shared with
		// the progress view get updated.
		if (isProcessMode())
			manager.refreshStatus(this, null);
	}

	public void initProcess() {
		UserInfoProcessView processView = (UserInfoProcessView) findViewById(co.alrorex.uledai.R.id.user_info_process_view);
		if (isProcessMode()) {
			if (processView != null)
				processView.initData(getProcessValue());
			process_back_btn = (Button) findViewById(co.alrorex.uledai.R.id.process_back_btn);
			process_next_btn = (Button) findViewById(co.alrorex.uledai.R.id.process_next_btn);

			if (process_back_btn != null) {
				// The first step (index 0) has no previous step, so its back button is hidden.
				process_back_btn.setVisibility(getProcessValue() > 0 ? View.VISIBLE : View.GONE);
				process_back_btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						back();
					}
				});
			}

			if (process_next_btn != null) {
				// With 4 beans, indexes 0 to 2 show the next label and index 3 shows the complete
				// label.
				process_next_btn.setText(getProcessValue() < UserInfoProcessManager.getInstance().getBeans().size() - 1 ? co.alrorex.uledai.R.string.action_next
						: co.alrorex.uledai.R.string.process_complete_text);
				process_next_btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						save();
					}
				});
			}
			// The screen's own submit buttons are hidden in process mode, so process_next_btn and
			// its save() call are the only way forward.
			View btnSubmit = findViewById(co.alrorex.uledai.R.id.btn_next), btnHeadSubmit = findViewById(co.alrorex.uledai.R.id.head_right);
			if (btnSubmit != null)
				btnSubmit.setVisibility(View.GONE);
			if (btnHeadSubmit != null)
				btnHeadSubmit.setVisibility(View.GONE);
		} else {
			// Outside process mode, the bottom bar is hidden only when the progress view exists in
			// the layout.
			if (processView != null) {
				processView.setVisibility(View.GONE);
				findViewById(co.alrorex.uledai.R.id.process_bottom_view).setVisibility(View.GONE);
			}
		}
	}

	public abstract void save();

	public boolean isProcessMode() {
		return getIntent().getBooleanExtra(IS_PROCESS_MODE, false);
	}

	/**
	 * Outside process mode this only finishes the screen; in process mode it slides forward to the
	 * next step's activity.
	 */
	public void next() {
		if (getIntent().getBooleanExtra(IS_PROCESS_MODE, false)) {
			gotoPage(getProcessValue() + 1);
			// The transition is set after gotoPage has started the new activity and finished this
			// one, so the animation applies to that switch.
			overridePendingTransition(co.alrorex.uledai.R.anim.push_left_in, co.alrorex.uledai.R.anim.push_left_out);
		} else
			finish();
	}

	public void back() {
		if (getIntent().getBooleanExtra(IS_PROCESS_MODE, false)) {
			gotoPage(getProcessValue() - 1);
			overridePendingTransition(co.alrorex.uledai.R.anim.push_right_in, co.alrorex.uledai.R.anim.push_right_out);
		} else
			finish();
	}

	/**
	 * processValue must be a valid index into the manager's bean list, because the list's get is
	 * called on it directly. The optional bundle travels under the PARAMS key.
	 */
	public static void gotoPage(Activity context, int processValue, Bundle bundle, boolean isFinshThisContext) {
		UserInfoProcessBean bean = UserInfoProcessManager.getInstance().getBeans().get(processValue);
		Intent intent = new Intent(context, bean.getActivityClass());
		intent.putExtra(IS_PROCESS_MODE, true);
		intent.putExtra(PROCESS_VALUE, processValue);
		if (bundle != null)
			intent.putExtra(PARAMS, bundle);
		context.startActivity(intent);
		// Finishing here keeps only the current step on the back stack.
		if (isFinshThisContext)
			context.finish();
	}

	public int getProcessValue() {
		// A missing extra gives 0, the first step.
		return getIntent().getIntExtra(PROCESS_VALUE, 0);
	}

	public void gotoPage(int processValue) {
		gotoPage(this, processValue, null, true);
	}

	public abstract int getContentViewId();

}
