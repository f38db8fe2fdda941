package co.alrorex.comm.api.bean;

/**
 * 区县. A row of the local district table (dis_id, name, city_id).
 */
public class District {

	private String id;
	private String name;
	private String city_id;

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

	public String getCity_id() {
		return city_id;
	}

	public void setCity_id(String city_id) {
		this.city_id = city_id;
	}

}
