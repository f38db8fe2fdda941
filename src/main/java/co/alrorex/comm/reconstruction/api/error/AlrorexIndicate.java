package co.alrorex.comm.reconstruction.api.error;

/**
 * Process-wide flag: true while a logged-in screen is up, so the first 401 sends the user back
 * to log in; the flag is then cleared and later 401s do nothing more.
 */
public class AlrorexIndicate {

	private static final AlrorexIndicate instance = new AlrorexIndicate();

	private volatile boolean needBakeToTop = false;

	private AlrorexIndicate() {
	}

	public static AlrorexIndicate getInstance() {
		return instance;
	}

	public boolean isNeedBakeToTop() {
		return needBakeToTop;
	}

	public void setNeedBakeToTop(boolean needBakeToTop) {
		this.needBakeToTop = needBakeToTop;
	}
}
