package co.alrorex.comm.api.bean;

/**
 * Product codes the server puts in a loan application's product field.
 */
public class AlrorexProduct {

	/**
	 * 七天免息: the seven-day interest-free product.
	 */
	public static final String Seven_Day_Free = "WLD-Seven-Day-Free";

}
