package co.alrorex.comm.api.bean;

/**
 * 职位. A row of the local positions table (position_id, name).
 */
public class Position {

	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
