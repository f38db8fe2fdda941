package co.alrorex.comm.api.bean;

/**
 * 学生个人资料 (GET api/v3/profile). Every field is a key of the server's reply:
 * UserInfoProcessManager.isJsonInputOk treats each declared field as a required key, so no other
 * field may be declared here.
 */
public class UserProfile {

	private String name;
	private String cnid;
	private String pocket_money;
	private Address resident_address;
	private Address family_address;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCnid() {
		return cnid;
	}

	public void setCnid(String cnid) {
		this.cnid = cnid;
	}

	public String getPocket_money() {
		return pocket_money;
	}

	public void setPocket_money(String pocket_money) {
		this.pocket_money = pocket_money;
	}

	public Address getResident_address() {
		return resident_address;
	}

	public void setResident_address(Address resident_address) {
		this.resident_address = resident_address;
	}

	public Address getFamily_address() {
		return family_address;
	}

	public void setFamily_address(Address family_address) {
		this.family_address = family_address;
	}

}
