package co.alrorex.comm.api.bean;

/**
 * 联系人关系. A row of the local relation table: name is the relation code (parents, spouse, ...),
 * description the text shown.
 */
public class Relationship {

	private String name;
	private String description;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
