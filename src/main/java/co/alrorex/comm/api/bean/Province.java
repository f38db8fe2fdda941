package co.alrorex.comm.api.bean;

/**
 * 省份. A row of the local province table (pro_id, name).
 */
public class Province {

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
