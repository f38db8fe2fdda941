package co.alrorex.comm.process;

/**
 * Called once the status requests of UserInfoProcessManager.refreshStatus have all answered.
 */
public interface IAfterUserInfoInputChecker {

	void afterCheck();

}
