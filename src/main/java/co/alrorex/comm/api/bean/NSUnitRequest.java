package co.alrorex.comm.api.bean;

/**
 * Body of POST api/v2/companies and PUT api/v2/companies/{id}: the address goes flat, as the
 * province, city, district and street of Address.
 */
public class NSUnitRequest extends Address {

	private String name;
	private String telephone;
	private String department;
	private Integer position_id;
	private String entry_time;
	private double income;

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

	public double getIncome() {
		return income;
	}

	public void setIncome(double income) {
		this.income = income;
	}

}
