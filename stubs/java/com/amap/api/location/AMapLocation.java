// Stand-in for the AMap location SDK's fix (com.amap.api.location.AMapLocation): an Android Location with the
// address parts (province, city, district, street) that Android's Geocoder gave for it, or null where it gave none.
package com.amap.api.location;

import android.location.Address;
import android.location.Location;

public class AMapLocation extends Location {

	private String province;
	private String city;
	private String district;
	private String street;

	public AMapLocation(Location location) {
		super(location);
	}

	void setAddress(Address address) {
		if (address == null) {
			return;
		}
		province = address.getAdminArea();
		city = address.getLocality() != null ? address.getLocality() : address.getSubAdminArea();
		district = address.getSubLocality();
		street = address.getThoroughfare();
		if (street != null && address.getSubThoroughfare() != null) {
			street = street + address.getSubThoroughfare();
		}
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getStreet() {
		return street;
	}
}
