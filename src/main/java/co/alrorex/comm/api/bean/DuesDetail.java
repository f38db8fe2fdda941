package co.alrorex.comm.api.bean;

/**
 * 还款计划 of one loan (an entry of api/v2/loans). dues is kept as JSON text: an object keyed by
 * period "1".."n". repaymentState 1 means a repayment is being processed.
 */
public class DuesDetail {

	private String application_id;
	private String dues;
	private int repaymentState;

	public String getApplication_id() {
		return application_id;
	}

	public void setApplication_id(String application_id) {
		this.application_id = application_id;
	}

	public String getDues() {
		return dues;
	}

	public void setDues(String dues) {
		this.dues = dues;
	}

	public int getRepaymentState() {
		return repaymentState;
	}

	public void setRepaymentState(int repaymentState) {
		this.repaymentState = repaymentState;
	}

}
