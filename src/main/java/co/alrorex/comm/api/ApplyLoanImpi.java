package co.alrorex.comm.api;

import android.view.View;

/**
 * Answer of the calculator's apply check: allowed, or not allowed with the HTTP status.
 */
public interface ApplyLoanImpi {

	void allowedLoan(View v);

	void notAllowedLoan(int errorCode, View v);

}
