package co.alrorex.comm.api.bean;

/**
 * 学历. A row of the local degrees table (deg_id, name); also used as an id/name pair for the
 * marriage choices.
 */
public class Degrees {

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
