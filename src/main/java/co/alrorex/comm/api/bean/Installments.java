package co.alrorex.comm.api.bean;

import java.io.Serializable;

/**
 * 分期. The tenor choices for one loan amount, in the order the server lists them.
 */
public class Installments implements Serializable {

	private static final long serialVersionUID = 1L;
	private int amount;
	private InstallmentDetails[] iDetails;

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public InstallmentDetails[] getiDetails() {
		return iDetails;
	}

	public void setiDetails(InstallmentDetails[] iDetails) {
		this.iDetails = iDetails;
	}

	/**
	 * Index of the detail whose tenor equals the given one, e.g. "6M"; 0 when none does.
	 */
	public int getIndexByDate(String tenor) {
		if (iDetails != null) {
			for (int i = 0; i < iDetails.length; i++) {
				if (iDetails[i] != null && iDetails[i].getTenor() != null
						&& iDetails[i].getTenor().equals(tenor)) {
					return i;
				}
			}
		}
		return 0;
	}

}
