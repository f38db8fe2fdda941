package co.alrorex.comm.api.bean;

import java.io.Serializable;

/**
 * 借款申请 (api/v2/loan_applications). Dates are "yyyy-MM-ddTHH:mm:ss", tenors like "12M" or "7D",
 * pay_code "0001" or "0002". progress, the due dates and repaymentState are not sent by the server:
 * the home page fills them from the matching loan.
 */
public class LoanApplication implements Serializable {

	private static final long serialVersionUID = 1L;
	private String application_id;
	private String borrower_id;
	private String state;
	private double amount;
	private String applied_amount;
	private String tenor;
	private String applied_tenor;
	private double amount_per_installment;
	private String repayment_method;
	private String applied_at;
	private String approved_at;
	private String product;
	private String product_info;
	private String pay_code;
	private int progress;
	private String due_datetime;
	private String due_datetime_1m;
	private int repaymentState;

	public String getApplication_id() {
		return application_id;
	}

	public void setApplication_id(String application_id) {
		this.application_id = application_id;
	}

	public String getBorrower_id() {
		return borrower_id;
	}

	public void setBorrower_id(String borrower_id) {
		this.borrower_id = borrower_id;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public String getApplied_amount() {
		return applied_amount;
	}

	public void setApplied_amount(String applied_amount) {
		this.applied_amount = applied_amount;
	}

	public String getTenor() {
		return tenor;
	}

	public void setTenor(String tenor) {
		this.tenor = tenor;
	}

	public String getApplied_tenor() {
		return applied_tenor;
	}

	public void setApplied_tenor(String applied_tenor) {
		this.applied_tenor = applied_tenor;
	}

	public double getAmount_per_installment() {
		return amount_per_installment;
	}

	public void setAmount_per_installment(double amount_per_installment) {
		this.amount_per_installment = amount_per_installment;
	}

	public String getRepayment_method() {
		return repayment_method;
	}

	public void setRepayment_method(String repayment_method) {
		this.repayment_method = repayment_method;
	}

	public String getApplied_at() {
		return applied_at;
	}

	public void setApplied_at(String applied_at) {
		this.applied_at = applied_at;
	}

	public String getApproved_at() {
		return approved_at;
	}

	public void setApproved_at(String approved_at) {
		this.approved_at = approved_at;
	}

	public String getProduct() {
		return product;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public String getProduct_info() {
		return product_info;
	}

	public void setProduct_info(String product_info) {
		this.product_info = product_info;
	}

	public String getPay_code() {
		return pay_code;
	}

	public void setPay_code(String pay_code) {
		this.pay_code = pay_code;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public String getDue_datetime() {
		return due_datetime;
	}

	public void setDue_datetime(String due_datetime) {
		this.due_datetime = due_datetime;
	}

	public String getDue_datetime_1m() {
		return due_datetime_1m;
	}

	public void setDue_datetime_1m(String due_datetime_1m) {
		this.due_datetime_1m = due_datetime_1m;
	}

	public int getRepaymentState() {
		return repaymentState;
	}

	public void setRepaymentState(int repaymentState) {
		this.repaymentState = repaymentState;
	}

	/**
	 * True while a repayment of this loan is being processed (repaymentState 1).
	 */
	public boolean isDoingRepayment() {
		return repaymentState == 1;
	}

}
