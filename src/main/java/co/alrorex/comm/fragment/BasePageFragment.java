package co.alrorex.comm.fragment;

import android.support.v4.app.Fragment;

/**
 * Base of the home tabs. HomeActivity adds every tab once and then hides and shows them, so a
 * tab refreshes its content through refreshView() whenever its page comes into view: when it is
 * resumed while shown, or when it is shown again while the activity is resumed.
 */
public abstract class BasePageFragment extends Fragment {

	/**
	 * Reloads what the page shows. Called on the main thread after the view exists.
	 */
	abstract void refreshView();

	@Override
	public void onResume() {
		super.onResume();
		if (!isHidden()) {
			refreshView();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// A hide/show inside the first transaction comes before the view exists, so only a
		// resumed page refreshes here; onResume covers the rest.
		if (!hidden && isResumed()) {
			refreshView();
		}
	}
}
