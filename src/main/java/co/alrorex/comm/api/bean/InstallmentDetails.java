/*
 * Serializable bean with installment figures: the maximum, minimum and chosen installment,
 * one-time costs and fee as doubles, and the tenor as a string. It has only getters and setters,
 * so every value comes from whoever fills it.
 */
package co.alrorex.comm.api.bean;

import java.io.Serializable;

public class InstallmentDetails implements Serializable {

	/**
	 * A fixed id of 1; if the fields change while the id stays the same, reading objects that were
	 * serialized earlier can fail or lose values.
	 */
	private static final long serialVersionUID = 1L;
	private double max_installment;
	private double min_installment;
	private String tenor;
	private double installment;
	private double one_time_costs;
	private double fee;

	public double getMax_installment() {
		return max_installment;
	}

	public void setMax_installment(double max_installment) {
		this.max_installment = max_installment;
	}

	public double getMin_installment() {
		return min_installment;
	}

	public void setMin_installment(double min_installment) {
		this.min_installment = min_installment;
	}

	public String getTenor() {
		return tenor;
	}

	public void setTenor(String tenor) {
		this.tenor = tenor;
	}

	public double getInstallment() {
		return installment;
	}

	public void setInstallment(double installment) {
		this.installment = installment;
	}

	public double getOne_time_costs() {
		return one_time_costs;
	}

	public void setOne_time_costs(double one_time_costs) {
		this.one_time_costs = one_time_costs;
	}

	public double getFee() {
		return fee;
	}

	public void setFee(double fee) {
		this.fee = fee;
	}

}
