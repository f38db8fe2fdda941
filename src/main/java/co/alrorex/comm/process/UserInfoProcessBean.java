package co.alrorex.comm.process;

import android.app.Activity;

/**
 * One step of the user-information process: its title, its screen and whether it is filled in.
 */
public class UserInfoProcessBean {

	private String name;
	private Class<? extends Activity> activityClass;
	private boolean complete;

	public UserInfoProcessBean(String name, Class<? extends Activity> activityClass, boolean complete) {
		this.name = name;
		this.activityClass = activityClass;
		this.complete = complete;
	}

	public String getName() {
		return name;
	}

	public Class<? extends Activity> getActivityClass() {
		return activityClass;
	}

	public boolean isComplete() {
		return complete;
	}

	public void setComplete(boolean complete) {
		this.complete = complete;
	}

}
