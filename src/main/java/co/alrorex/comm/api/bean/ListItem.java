package co.alrorex.comm.api.bean;

/**
 * One row of the home list: type 0 holds a LoanApplication, 1 the button row, 2 a banner Promotion.
 */
public class ListItem {

	private int type;
	private Object item;

	public ListItem(int type, Object item) {
		this.type = type;
		this.item = item;
	}

	public int getType() {
		return type;
	}

	public Object getItem() {
		return item;
	}

}
