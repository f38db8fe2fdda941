/*
 * Stores and reads reference lists (banks, schools, degrees, positions, relationships, provinces,
 * cities and districts) in a local SQLite database reached through a DBHelper. Every method opens
 * its own writable database from the helper, runs one insert batch or one query, and closes that
 * database in a finally block. No connection is held between calls, and callers need no open or
 * close step. Insert methods turn each bean into column values with the matching builder's
 * deconstruct, and read methods turn cursor rows back into beans with the builder's build. Read
 * methods report failure by returning null, except getBank, which falls back to a placeholder
 * bank.
 */
package co.alrorex.comm.db.impl;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import co.alrorex.comm.api.bean.Bank;
import co.alrorex.comm.api.bean.City;
import co.alrorex.comm.api.bean.Degrees;
import co.alrorex.comm.api.bean.District;
import co.alrorex.comm.api.bean.Position;
import co.alrorex.comm.api.bean.Province;
import co.alrorex.comm.api.bean.Relationship;
import co.alrorex.comm.api.bean.School;
import co.alrorex.comm.db.Database;
import co.alrorex.comm.db.buider.BankBuilder;
import co.alrorex.comm.db.buider.CityBuilder;
import co.alrorex.comm.db.buider.DegreesBuilder;
import co.alrorex.comm.db.buider.DistrictBuilder;
import co.alrorex.comm.db.buider.PositionBuilder;
import co.alrorex.comm.db.buider.ProvinceBuilder;
import co.alrorex.comm.db.buider.RelationBuilder;
import co.alrorex.comm.db.buider.SchoolBuilder;
import co.alrorex.comm.db.helper.DBHelper;

import java.util.ArrayList;

public class DatabaseImpl implements Database {

	/**
	 * Shared by every method; each call asks it for a fresh writable database and closes that
	 * database before returning, so nothing here stays open between calls.
	 */
	private DBHelper dbHelper;

	public DatabaseImpl(Context context) {

		dbHelper = new DBHelper(context);

	}

	/**
	 * Same as the one-argument constructor, but passes id_user through to DBHelper; any effect of
	 * id_user on where or what is stored is decided by the helper.
	 */
	public DatabaseImpl(Context context, int id_user) {

		dbHelper = new DBHelper(context, id_user);

	}

	/**
	 * Returns true only when insert gives a row id above zero, since SQLiteDatabase.insert returns
	 * -1 when the row cannot be written. A null bank skips the database entirely and returns
	 * false.
	 */
	@Override
	public boolean insertBank(Bank bank) {
		boolean b = false;

		if (bank != null) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();

			try {
				long l = db.insert("banks", null,
						new BankBuilder().deconstruct(bank));
				if (l > 0) {
					Log.d("AppApplication", "insert_bank_ok");
					b = true;
				}
			} catch (Exception e) {
				Log.d("AppApplication", e.toString());
			} finally {
				// Runs whether the insert succeeded or threw, so the writable handle opened above
				// is released on both paths.
				if (db != null) {
					db.close();
					db = null;
				}
			}
		}

		return b;
	}

	/**
	 * Inserts the rows one by one without a transaction, so rows already written stay if a later
	 * one throws. The result is true whenever the loop finishes without an exception, even if some
	 * inserts returned -1. An empty list opens and closes the database and returns true.
	 */
	@Override
	public boolean insertBanks(ArrayList<Bank> banks) {
		boolean b = false;

		if (banks == null) {
			return b;
		} else {
			SQLiteDatabase db = dbHelper.getWritableDatabase();

			long l = 0;

			try {
				for (int i = 0; i < banks.size(); i++) {
					// l is the sum of the returned row ids and is used only for the log line. For
					// new ids 5, 6 and 7 it logs 18, and each failed row adds -1 to the sum.
					l += db.insert("banks", null,
							new BankBuilder().deconstruct(banks.get(i)));
				}

				Log.d("AppApplication", "insert_bank_ok: l=" + l);

				b = true;
			} catch (Exception e) {
				Log.d("AppApplication", e.toString());
			} finally {
				if (db != null) {
					db.close();
					db = null;
				}
			}
		}

		return b;
	}

	/**
	 * Starts from a placeholder bank carrying the requested id, a fixed name and a null logo. The
	 * caller gets this placeholder if the query or the row read throws.
	 */
	@Override
	public Bank getBank(int bank_id) {
		Bank bank = new Bank();
		bank.setName("暂不支持");
		bank.setId(bank_id);
		bank.setLogo(null);

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		Cursor c = null;
		try {
			String[] columns = new String[] { "bank_id", "name", "logo" };
			String selection = "bank_id=?";
			String[] selectionArgs = new String[] { String.valueOf(bank_id) };
			// The id is bound through the ? placeholder rather than joined into the SQL text, so
			// the value never changes the statement itself.
			c = db.query("banks", columns, selection, selectionArgs,
					null, null, null);
			if (c != null) {
				// The result of moveToFirst is not checked. When no row has this bank_id the
				// cursor is not on a row, and an exception from reading it lands in the catch,
				// which returns the placeholder.
				c.moveToFirst();

				BankBuilder builder = new BankBuilder();

				bank = builder.build(c);
			}

		} catch (Exception e) {
			// The catch closes the database and nulls the local. The finally block, which still
			// runs after this return, then only closes the cursor and does not close the database
			// a second time.
			if (db != null) {
				db.close();
				db = null;
			}
			return bank;
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
				db = null;
			}
		}

		return bank;
	}

	/**
	 * Reads every row of banks into an array, in whatever order the query returns them, since
	 * there is no ORDER BY. An empty table yields a zero-length array, and any exception yields
	 * null.
	 */
	@Override
	public Bank[] getBanks() {

		Bank[] banks;

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		Cursor c = null;
		try {
			String[] columns = new String[] { "bank_id", "name", "logo" };
			c = db
					.query("banks", columns, null, null, null, null, null);
			if (c != null) {
				// Sizing the array from getCount and looping while index is below it gives one
				// slot per row. The moveToNext at the end of each pass puts the cursor on the next
				// row before build runs again.
				banks = new Bank[c.getCount()];
				c.moveToFirst();
				int index = 0;

				BankBuilder builder = new BankBuilder();

				while (index < c.getCount()) {
					Bank bank = builder.build(c);
					banks[index] = bank;

					c.moveToNext();
					index++;
				}

				// The array is returned from inside the try, so the finally block closes the
				// cursor only after every row has been built.
				return banks;
			}

		} catch (Exception e) {
			if (db != null) {
				db.close();
				db = null;
			}

			return null;
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
				db = null;
			}
		}

		return null;
	}

	/**
	 * Follows the insertBanks pattern for the schools table. There is no transaction, and the
	 * result is true once the loop ends without an exception, whatever the individual insert
	 * results were.
	 */
	@Override
	public boolean insertSchool(ArrayList<School> schools) {
		boolean b = false;

		if (schools != null) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();

			long l = 0;

			try {
				for (int i = 0; i < schools.size(); i++) {
					l += db.insert("schools", null,
							new SchoolBuilder().deconstruct(schools.get(i)));
				}
				// The log text is the same one the bank inserts write, so the line does not show
				// which table was filled; only the value of l differs.
				Log.d("AppApplication", "insert_bank_ok: l=" + l);
				b = true;
			} catch (Exception e) {
				Log.d("AppApplication", e.toString());
			} finally {
				if (db != null) {
					db.close();
					db = null;
				}
			}
		}

		return b;
	}

	/**
	 * Builds one School per row from school_id and name. Empty-table and exception behaviour match
	 * getBanks: a zero-length array or null.
	 */
	@Override
	public School[] getSchools() {
		School[] schools;

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		Cursor c = null;
		try {
			String[] columns = new String[] { "school_id", "name" };
			c = db.query("schools", columns, null, null, null, null,
					null);
			if (c != null) {
				schools = new School[c.getCount()];
				c.moveToFirst();
				int index = 0;

				SchoolBuilder builder = new SchoolBuilder();

				while (index < c.getCount()) {
					School school = builder.build(c);
					schools[index] = school;

					c.moveToNext();
					index++;
				}

				return schools;
			}

		} catch (Exception e) {
			if (db != null) {
				db.close();
				db = null;
			}

			return null;
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
				db = null;
			}
		}

		return null;
	}

	/**
	 * Same batch pattern for the degrees table. A null list returns false without opening the
	 * database.
	 */
	@Override
	public boolean insertDegrees(ArrayList<Degrees> degrees) {
		boolean b = false;

		if (degrees != null) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();

			long l = 0;

			try {
				for (int i = 0; i < degrees.size(); i++) {
					l += db.insert("degrees", null,
							new DegreesBuilder().deconstruct(degrees.get(i)));
				}
				Log.d("AppApplication", "insert_bank_ok: l=" + l);
				b = true;
			} catch (Exception e) {
				Log.d("AppApplication", e.toString());
			} finally {
				if (db != null) {
					db.close();
					db = null;
				}
			}
		}

		return b;
	}

	/**
	 * Looks up one degree by deg_id and builds it from the first matching row. A null deg_id
	 * cannot be bound as a query argument, so the query throws and the catch returns null.
	 */
	@Override
	public Degrees getDegrees(String deg_id) {

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		Cursor c = null;
		try {
			String[] columns = new String[] { "deg_id", "name" };
			String selection = "deg_id=?";
			String[] selectionArgs = new String[] { deg_id };
			c = db.query("degrees", columns, selection, selectionArgs,
					null, null, null);
			if (c != null) {
				c.moveToFirst();

				DegreesBuilder builder = new DegreesBuilder();

				Degrees degrees = builder.build(c);
				return degrees;
			}

		} catch (Exception e) {
			if (db != null) {
				db.close();
				db = null;
			}
			return null;
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
				db = null;
			}
		}

		return null;
	}

	/**
	 * Overload without an id that returns every degree row as an array, built the same way as
	 * getBanks.
	 */
	@Override
	public Degrees[] getDegrees() {
		Degrees[] degrees;

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		Cursor c = null;
		try {
			String[] columns = new String[] { "deg_id", "name" };
			c = db
					.query("degrees", columns, null, null, null, null, null);
			if (c != null) {
				degrees = new Degrees[c.getCount()];
				c.moveToFirst();
				int index = 0;

				DegreesBuilder builder = new DegreesBuilder();

				while (index < c.getCount()) {
					Degrees degree = builder.build(c);
					degrees[index] = degree;

					c.moveToNext();
					index++;
				}

				return degrees;
			}

		} catch (Exception e) {
			if (db != null) {
				db.close();
				db = null;
			}

			return null;
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
				db = null;
			}
		}

		return null;
	}

	/**
	 * Unlike the other list readers it returns an ArrayList, because rows may be dropped and the
	 * final size is not known when the cursor is opened.
	 */
	@Override
	public ArrayList<Position> getPositions() {

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		Cursor c = null;
		try {
			String[] columns = new String[] { "position_id", "name" };

			c = db.query("positions", columns, null, null, null, null,
					null);

			if (c != null) {
				ArrayList<Position> list = new ArrayList<Position>();

				c.moveToFirst();
				int index = 0;

				PositionBuilder builder = new PositionBuilder();

				while (index < c.getCount()) {
					Position position = builder.build(c);

					// position id 1 is left out of the list
					if (position.getId() == 1) {
						// The cursor and index must still advance before continue; otherwise the
						// loop would build the same row again forever. For rows with ids 1, 2 and
						// 3, the list holds positions 2 and 3, while index still runs to 3 so the
						// loop ends.
						c.moveToNext();
						index++;
						continue;
					}

					list.add(position);

					c.moveToNext();
					index++;
				}

				return list;
			}

		} catch (Exception e) {
			if (db != null) {
				db.close();
				db = null;
			}
			return null;
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
				db = null;
			}
		}

		return null;
	}

	/**
	 * Reads a single position by position_id with no skip, so id 1, which getPositions leaves out,
	 * can still be fetched here.
	 */
	@Override
	public Position getPosition(String positionId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		Cursor c = null;
		try {
			String[] columns = new String[] { "position_id", "name" };
			String selection = "position_id=?";
			String[] selectionArgs = new String[] { positionId };

			c = db.query("positions", columns, selection, selectionArgs,
					null, null, null);

			if (c != null) {
				// As in the other single-row readers, an id with no row leaves the cursor off any
				// row. Whatever build does with that cursor decides whether the caller sees null
				// from the catch or a returned object.
				c.moveToFirst();

				PositionBuilder builder = new PositionBuilder();

				Position position = builder.build(c);

				return position;
			}

		} catch (Exception e) {
			if (db != null) {
				db.close();
				db = null;
			}
			return null;
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
				db = null;
			}
		}

		return null;
	}

	/**
	 * Writes to the table named relation, using the same row-by-row inserts without a transaction
	 * as the other batch methods.
	 */
	@Override
	public boolean insertRelationships(ArrayList<Relationship> relationships) {
		boolean b = false;

		if (relationships != null) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();

			long l = 0;

			try {
				for (int i = 0; i < relationships.size(); i++) {
					l += db.insert("relation", null, new RelationBuilder()
							.deconstruct(relationships.get(i)));
				}
				Log.d("AppApplication", "insert_bank_ok: l=" + l);
				b = true;
			} catch (Exception e) {
				Log.d("AppApplication", e.toString());
			} finally {
				if (db != null) {
					db.close();
					db = null;
				}
			}
		}

		return b;
	}

	/**
	 * Only name and description are selected, so RelationBuilder receives no id column from this
	 * cursor.
	 */
	@Override
	public Relationship[] getRelationships() {
		Relationship[] relations;

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		Cursor c = null;
		try {
			String[] columns = new String[] { "name", "description" };
			c = db.query("relation", columns, null, null, null, null,
					null);
			if (c != null) {
				relations = new Relationship[c.getCount()];
				c.moveToFirst();
				int index = 0;

				RelationBuilder builder = new RelationBuilder();

				while (index < c.getCount()) {
					Relationship relation = builder.build(c);
					relations[index] = relation;

					c.moveToNext();
					index++;
				}

				return relations;
			}

		} catch (Exception e) {
			if (db != null) {
				db.close();
				db = null;
			}

			return null;
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
				db = null;
			}
		}

		return null;
	}

	/**
	 * Writes provinces to the province table. Provinces are looked up later by pro_id and by name.
	 */
	@Override
	public boolean insertProvinces(ArrayList<Province> provinces) {
		boolean b = false;

		if (provinces != null) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();

			long l = 0;

			try {
				for (int i = 0; i < provinces.size(); i++) {
					l += db.insert("province", null, new ProvinceBuilder()
							.deconstruct(provinces.get(i)));
				}
				Log.d("AppApplication", "insert_bank_ok: l=" + l);
				b = true;
			} catch (Exception e) {
				Log.d("AppApplication", e.toString());
			} finally {
				if (db != null) {
					db.close();
					db = null;
				}
			}
		}

		return b;
	}

	/**
	 * Returns the province whose pro_id equals the argument, built from its pro_id and name.
	 */
	@Override
	public Province getProvince(String pro_id) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		Cursor c = null;
		try {
			String[] columns = new String[] { "pro_id", "name" };
			String selection = "pro_id=?";
			String[] selectionArgs = new String[] { pro_id };
			c = db.query("province", columns, selection, selectionArgs,
					null, null, null);
			if (c != null) {
				c.moveToFirst();

				ProvinceBuilder builder = new ProvinceBuilder();

				Province province = builder.build(c);
				return province;
			}

		} catch (Exception e) {
			if (db != null) {
				db.close();
				db = null;
			}
			return null;
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
				db = null;
			}
		}

		return null;
	}

	/**
	 * Matches on the exact stored name. If more than one province has that name, only the first
	 * row returned is built.
	 */
	@Override
	public Province getProvinceByName(String name) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		Cursor c = null;
		try {
			String[] columns = new String[] { "pro_id", "name" };
			String selection = "name=?";
			String[] selectionArgs = new String[] { name };
			c = db.query("province", columns, selection, selectionArgs,
					null, null, null);
			if (c != null) {
				c.moveToFirst();

				ProvinceBuilder builder = new ProvinceBuilder();

				Province province = builder.build(c);
				return province;
			}

		} catch (Exception e) {
			if (db != null) {
				db.close();
				db = null;
			}
			return null;
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
				db = null;
			}
		}

		return null;
	}

	/**
	 * Returns every province row as an array, or null if the query or a row read throws.
	 */
	@Override
	public Province[] getProvinces() {
		Province[] provinces;

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		Cursor c = null;
		try {
			String[] columns = new String[] { "pro_id", "name" };
			c = db.query("province", columns, null, null, null, null,
					null);
			if (c != null) {
				provinces = new Province[c.getCount()];
				c.moveToFirst();
				int index = 0;

				ProvinceBuilder builder = new ProvinceBuilder();

				while (index < c.getCount()) {
					Province province = builder.build(c);
					provinces[index] = province;

					c.moveToNext();
					index++;
				}

				return provinces;
			}

		} catch (Exception e) {
			if (db != null) {
				db.close();
				db = null;
			}

			return null;
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
				db = null;
			}
		}

		return null;
	}

	/**
	 * Writes cities to the cities table. Each row carries a pro_id, which getCitys and
	 * getCityByName filter on.
	 */
	@Override
	public boolean insertCitys(ArrayList<City> citys) {
		boolean b = false;

		if (citys != null) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();

			long l = 0;

			try {
				for (int i = 0; i < citys.size(); i++) {
					l += db.insert("cities", null,
							new CityBuilder().deconstruct(citys.get(i)));
				}
				Log.d("AppApplication", "insert_bank_ok: l=" + l);
				b = true;
			} catch (Exception e) {
				Log.d("AppApplication", e.toString());
			} finally {
				if (db != null) {
					db.close();
					db = null;
				}
			}
		}

		return b;
	}

	/**
	 * Selects pro_id together with city_id and name, so the built City keeps its link back to the
	 * province.
	 */
	@Override
	public City getCity(String city_id) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		Cursor c = null;
		try {
			String[] columns = new String[] { "city_id", "name", "pro_id" };
			String selection = "city_id=?";
			String[] selectionArgs = new String[] { city_id };
			c = db.query("cities", columns, selection, selectionArgs,
					null, null, null);
			if (c != null) {
				c.moveToFirst();

				CityBuilder builder = new CityBuilder();

				City city = builder.build(c);
				return city;
			}

		} catch (Exception e) {
			if (db != null) {
				db.close();
				db = null;
			}
			return null;
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
				db = null;
			}
		}

		return null;

	}

	/**
	 * Both pro_id and name must match. The same city name under two provinces therefore resolves
	 * to the city of the given province, and only the first match is built.
	 */
	@Override
	public City getCityByName(String pro_id, String name) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		Cursor c = null;
		try {
			String[] columns = new String[] { "city_id", "name", "pro_id" };
			String selection = "pro_id=? and name=?";
			String[] selectionArgs = new String[] { pro_id, name };
			c = db.query("cities", columns, selection, selectionArgs,
					null, null, null);
			if (c != null) {
				c.moveToFirst();

				CityBuilder builder = new CityBuilder();

				City city = builder.build(c);
				return city;
			}

		} catch (Exception e) {
			if (db != null) {
				db.close();
				db = null;
			}
			return null;
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
				db = null;
			}
		}

		return null;

	}

	/**
	 * Returns the cities whose pro_id equals the argument. A province with no cities gives an
	 * empty array rather than null.
	 */
	@Override
	public City[] getCitys(String pro_id) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		Cursor c = null;
		try {
			String[] columns = new String[] { "city_id", "name", "pro_id" };
			String selection = "pro_id=?";
			String[] selectionArgs = new String[] { pro_id };
			c = db.query("cities", columns, selection, selectionArgs,
					null, null, null);
			if (c != null) {
				City[] citys = new City[c.getCount()];
				c.moveToFirst();
				int index = 0;

				CityBuilder builder = new CityBuilder();

				while (index < c.getCount()) {
					City city = builder.build(c);
					citys[index] = city;

					c.moveToNext();
					index++;
				}

				return citys;
			}

		} catch (Exception e) {
			if (db != null) {
				db.close();
				db = null;
			}

			return null;
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
				db = null;
			}
		}

		return null;
	}

	/**
	 * Writes districts to the district table. Each row carries a city_id, which the district
	 * readers filter on.
	 */
	@Override
	public boolean insertDistricts(ArrayList<District> districts) {
		boolean b = false;

		if (districts != null) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();

			long l = 0;

			try {
				for (int i = 0; i < districts.size(); i++) {
					l += db.insert("district", null, new DistrictBuilder()
							.deconstruct(districts.get(i)));
				}
				Log.d("AppApplication", "insert_bank_ok: l=" + l);
				b = true;
			} catch (Exception e) {
				Log.d("AppApplication", e.toString());
			} finally {
				if (db != null) {
					db.close();
					db = null;
				}
			}
		}

		return b;
	}

	/**
	 * Returns the district with this dis_id, built from dis_id, name and its parent city_id.
	 */
	@Override
	public District getDistrict(String dis_id) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		Cursor c = null;
		try {
			String[] columns = new String[] { "dis_id", "name", "city_id" };
			String selection = "dis_id=?";
			String[] selectionArgs = new String[] { dis_id };
			c = db.query("district", columns, selection, selectionArgs,
					null, null, null);
			if (c != null) {
				c.moveToFirst();

				DistrictBuilder builder = new DistrictBuilder();

				District district = builder.build(c);
				return district;
			}

		} catch (Exception e) {
			if (db != null) {
				db.close();
				db = null;
			}
			return null;
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
				db = null;
			}
		}

		return null;
	}

	/**
	 * Filters by parent city_id and exact name together, the same way getCityByName scopes a city
	 * to its province.
	 */
	@Override
	public District getDistrictByName(String city_id, String name) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		Cursor c = null;
		try {
			String[] columns = new String[] { "dis_id", "name", "city_id" };
			String selection = "city_id=? and name=?";
			String[] selectionArgs = new String[] { city_id, name };
			c = db.query("district", columns, selection, selectionArgs,
					null, null, null);
			if (c != null) {
				c.moveToFirst();

				DistrictBuilder builder = new DistrictBuilder();

				District district = builder.build(c);
				return district;
			}

		} catch (Exception e) {
			if (db != null) {
				db.close();
				db = null;
			}
			return null;
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
				db = null;
			}
		}

		return null;
	}

	/**
	 * Returns all districts of one city as an array. It is empty when the city has none and null
	 * when the query or a row read throws.
	 */
	@Override
	public District[] getDistricts(String city_id) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		Cursor c = null;
		try {
			String[] columns = new String[] { "dis_id", "name", "city_id" };
			String selection = "city_id=?";
			String[] selectionArgs = new String[] { city_id };
			c = db.query("district", columns, selection, selectionArgs,
					null, null, null);
			if (c != null) {

				District[] districts = new District[c.getCount()];
				c.moveToFirst();
				int index = 0;

				DistrictBuilder builder = new DistrictBuilder();

				while (index < c.getCount()) {
					District district = builder.build(c);
					districts[index] = district;

					c.moveToNext();
					index++;
				}

				return districts;
			}

		} catch (Exception e) {
			if (db != null) {
				db.close();
				db = null;
			}

			return null;
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
				db = null;
			}
		}

		return null;
	}

}
