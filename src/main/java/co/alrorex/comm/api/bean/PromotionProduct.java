package co.alrorex.comm.api.bean;

/**
 * 推广产品 (GET api/v3/alrorex_product).
 */
public class PromotionProduct {

	private String available_credit;
	private String default_tenor;
	private String name;

	public String getAvailable_credit() {
		return available_credit;
	}

	public void setAvailable_credit(String available_credit) {
		this.available_credit = available_credit;
	}

	public String getDefault_tenor() {
		return default_tenor;
	}

	public void setDefault_tenor(String default_tenor) {
		this.default_tenor = default_tenor;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
