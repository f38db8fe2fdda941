package co.alrorex.comm.api.bean;

/**
 * 学校. A row of the local schools table (school_id, name).
 */
public class School {

	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
