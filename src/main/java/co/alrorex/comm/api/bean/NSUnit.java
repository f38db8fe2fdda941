package co.alrorex.comm.api.bean;

/**
 * 工作单位 (GET api/v2/companies/latest); id is null while the user has none. Every field is a
 * server key: UserInfoProcessManager.isJsonInputOk treats each declared field as a required key, so
 * no other field may be declared here.
 */
public class NSUnit {

	private Long id;
	private String name;
	private String telephone;
	private String department;
	private Integer position_id;
	private String entry_time;
	private Double income;
	private ResidentAddress company_address;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public Integer getPosition_id() {
		return position_id;
	}

	public void setPosition_id(Integer position_id) {
		this.position_id = position_id;
	}

	public String getEntry_time() {
		return entry_time;
	}

	public void setEntry_time(String entry_time) {
		this.entry_time = entry_time;
	}

	public Double getIncome() {
		return income;
	}

	public void setIncome(Double income) {
		this.income = income;
	}

	public ResidentAddress getCompany_address() {
		return company_address;
	}

	public void setCompany_address(ResidentAddress company_address) {
		this.company_address = company_address;
	}

}
