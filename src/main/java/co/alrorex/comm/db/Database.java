/*
 * Declares the lookup and bulk-insert operations for reference data: provinces, cities, districts,
 * banks, schools, relationships, degrees and positions. The region lookups form a hierarchy in
 * which a province id selects cities and a city id selects districts. Each insert method takes a
 * list and reports its outcome as a boolean.
 */
package co.alrorex.comm.db;

import co.alrorex.comm.api.bean.Bank;
import co.alrorex.comm.api.bean.City;
import co.alrorex.comm.api.bean.Degrees;
import co.alrorex.comm.api.bean.District;
import co.alrorex.comm.api.bean.Position;
import co.alrorex.comm.api.bean.Province;
import co.alrorex.comm.api.bean.Relationship;
import co.alrorex.comm.api.bean.School;

import java.util.ArrayList;

public interface Database {
	// 获取全部省份
	public Province[] getProvinces();

	// 根据省份ID获取城市
	public City[] getCitys(String proFId);

	// 根据城市ID获取区域
	public District[] getDistricts(String cityFId);

	public District getDistrict(String id);

	public City getCity(String id);

	public Province getProvince(String id);

	// 获取全部银行
	public Bank[] getBanks();

	/**
	 * Unlike the other single-item lookups, a bank is keyed by an int rather than a String.
	 */
	public Bank getBank(int bankId);

	// 获取全部学校
	public School[] getSchools();

	public boolean insertProvinces(ArrayList<Province> provinces);

	public Province getProvinceByName(String name);

	/**
	 * The city is looked up by name within the place named by poro, and the same pairing holds for
	 * getDistrictByName with citys and area.
	 */
	public City getCityByName(String poro, String city);

	public District getDistrictByName(String citys, String area);

	public boolean insertCitys(ArrayList<City> citys);

	public boolean insertDistricts(ArrayList<District> districts);

	public boolean insertSchool(ArrayList<School> list);

	public boolean insertBanks(ArrayList<Bank> banklist);

	public boolean insertBank(Bank bank);

	public Relationship[] getRelationships();

	public boolean insertRelationships(ArrayList<Relationship> rlist);

	public Degrees[] getDegrees();

	/**
	 * This overload returns one degree by id, while the no-argument form returns them all.
	 */
	public Degrees getDegrees(String id);

	public boolean insertDegrees(ArrayList<Degrees> degrees);

	public Position getPosition(String positionId);

	/**
	 * Unlike the other list getters, this one returns an ArrayList instead of an array.
	 */
	public ArrayList<Position> getPositions();

}
