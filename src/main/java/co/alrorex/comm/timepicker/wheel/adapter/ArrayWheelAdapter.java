package co.alrorex.comm.timepicker.wheel.adapter;

/**
 * The rows of a WheelView, from a string array.
 */
public class ArrayWheelAdapter {

	private final String[] items;

	public ArrayWheelAdapter(String[] items) {
		this.items = items == null ? new String[0] : items;
	}

	public int getItemsCount() {
		return items.length;
	}

	/** the row's text, or null outside the rows */
	public String getItem(int index) {
		if (index < 0 || index >= items.length) {
			return null;
		}
		return items[index];
	}
}
