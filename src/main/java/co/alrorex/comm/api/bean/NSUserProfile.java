package co.alrorex.comm.api.bean;

/**
 * 上班族个人资料 (GET and PUT api/v3/salariat/profile, the same keys both ways). marriage is 0..3.
 * Every field is a server key: UserInfoProcessManager.isJsonInputOk treats each declared field as a
 * required key, so no other field may be declared here.
 */
public class NSUserProfile {

	private String name;
	private String cnid;
	private String qq;
	private int marriage;
	private String school;
	private String degree_id;
	private ResidentAddress resident_address_attributes;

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

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public int getMarriage() {
		return marriage;
	}

	public void setMarriage(int marriage) {
		this.marriage = marriage;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getDegree_id() {
		return degree_id;
	}

	public void setDegree_id(String degree_id) {
		this.degree_id = degree_id;
	}

	public ResidentAddress getResident_address_attributes() {
		return resident_address_attributes;
	}

	public void setResident_address_attributes(ResidentAddress resident_address_attributes) {
		this.resident_address_attributes = resident_address_attributes;
	}

}
