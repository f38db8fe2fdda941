/*
 * Holds an address as province, city and district ids plus a street, and converts between those
 * ids and a display string whose parts are joined by SPLIT. The Database-taking constructor parses
 * a three-part name string into ids. getGeneralAddress(Database) turns the ids back into names.
 * getFullAddress adds the street.
 */
package co.alrorex.comm.api.bean;

import co.alrorex.comm.db.Database;

/**
 * 地址详情
 * 
 */
public class Address {
	/**
	 * The separator used both to parse and to build the three-part string.
	 */
	public static final String SPLIT = "、";
	private String province;
	private String city;
	private String district;
	private String street;

	public Address() {
	}

	public Address(Database db, String generalAddress) {
		// Any input that does not split into exactly three parts leaves every field null; "A、B"
		// sets nothing.
		if (generalAddress == null || generalAddress.isEmpty()
				|| generalAddress.split(SPLIT).length != 3) {
			return;
		}
		String[] generals = generalAddress.split(SPLIT);
		// Each lookup uses the id found just before it, so the city is searched within the
		// province and the district within the city.
		province = db.getProvinceByName(generals[0]).getId();
		city = db.getCityByName(province, generals[1]).getId();
		district = db.getDistrictByName(city, generals[2]).getId();
	}

	public static String getGeneralAddress(String province, String city,
			String district) {
		// Empty unless all three names are given, for example "A、B、C".
		String discription = "";
		if (province != null && city != null && district != null) {
			discription = province + SPLIT + city + SPLIT + district;
		}
		return discription;
	}

	public String getGeneralAddress(Database db) {
		String discription = "";
		if (getProvince() != null && getCity() != null
				&& getDistrict() != null) {
			Province dbProvince = db.getProvince(getProvince());
			City dbCity = db.getCity(getCity());
			District dbDistrict = db.getDistrict(getDistrict());
			// If any id is not found in the database, the result stays empty.
			if (dbProvince != null && dbCity != null && dbDistrict != null) {
				discription = getGeneralAddress(dbProvince.getName(),
						dbCity.getName(), dbDistrict.getName());
			}
		}
		return discription;
	}

	public String getFullAddress(Database db) {
		StringBuilder builder = new StringBuilder(getGeneralAddress(db));
		// The separator goes in only after a non-empty general part, so "A、B、C" with street S
		// gives "A、B、C、S", while no general part gives just S.
		if (!builder.toString().isEmpty()) {
			builder.append(Address.SPLIT);
		}
		builder.append(getStreet());
		return builder.toString();
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

}
