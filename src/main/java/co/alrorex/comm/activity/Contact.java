package co.alrorex.comm.activity;

import java.io.Serializable;

/**
 * A phone-book entry picked for a contact person.
 */
public class Contact implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name;
	private String number;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

}
