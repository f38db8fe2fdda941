/*
 * Bean for one school record whose enrolled and graduated values become request dates. Each date
 * keeps only the first four characters and adds a fixed month and day: 09-01 for enrolment, 07-01
 * for graduation. The id stays -1 until set.
 */
package co.alrorex.comm.api.bean;

public class EducationInfo {

	private Address address;
	private String degree_id;
	private String enrolled_at;
	private String graduated_at;
	private String school;
	/**
	 * -1 until an id is assigned.
	 */
	private int id = -1;

	public int getId(){
		return id;
	}
	public void setId(int id){
		this.id = id;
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

	public void setDegree_id(String degreeId) {
		degree_id = degreeId;
	}

	public String getEnrolled_at() {
		return enrolled_at;
	}

	public void setEnrolled_at(String enrolledAt) {
		enrolled_at = enrolledAt;
	}

	public String getGraduated_at() {
		return graduated_at;
	}

	public void setGraduated_at(String graduatedAt) {
		graduated_at = graduatedAt;
	}

	public Address getAddress() {
		return address;
	}

	public void setAddress(Address address) {
		this.address = address;
	}
	
	public String getRequestEnrolledDate(){
		return getRequestDateFormate(getEnrolled_at(),"-09-01");
	}
	
	public String getRequestGraduatedDate(){
		return getRequestDateFormate(getGraduated_at(),"-07-01");
	}
	
	public static String getRequestDateFormate(String original,String suffix){
		String value = "";
		// "2012-03" becomes "2012-09-01" with the enrolment suffix; null or anything shorter than
		// four characters gives "".
		if(original != null && original.length() >= 4){
			value = original.substring(0, 4) + suffix;
		}
		return value;
	}
	
 }
