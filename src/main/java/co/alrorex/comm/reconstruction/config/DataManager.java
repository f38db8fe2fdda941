/*
 * Replaces locally cached reference lists with data fetched remotely and tracks the version of
 * each list. save parses a JSON payload, drops and recreates the tables for the named item,
 * bulk-inserts rows through compiled statements and then records the new version. Area data is
 * nested as province, city and district. The three area insert statements are held in fields so
 * the recursive inserters can share them, which means they must be compiled before insetProvonce
 * runs. Versions live in a private SharedPreferences file keyed by item and are read back by
 * getOriginalVersion.
 */
package co.alrorex.comm.reconstruction.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import co.alrorex.comm.AppApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataManager {

    public final static String DB_NAME = "AlroRex.db";
    public final static String TABLE_BANKS = "banks";
    public final static String TABLE_DEGREES = "degrees";
    public final static String TABLE_SCHOOLS = "schools";
    public final static String TABLE_PROVINCE = "province";
    public final static String TABLE_CITIES = "cities";
    public final static String TABLE_DISTRICT = "district";
    public final static String TABLE_RELATION = "relation";
    public final static String TABLE_POSITIONS = "positions";

    public final static String ID = "id";
    public final static String NAME = "name";
    public final static String LOGO = "logo";
    public final static String VALUE = "value";
    public final static String CONFIG = "config";
    public final static String USER_INFO = "user_info";
    public final static String CONFIG_VERSION = "config_version";
    public final static String DESCRIPTION = "description";

    /**
     * Compiled insert statements for province, cities and district. They are assigned only in the
     * areas branch of save and reused for every row of the nested walk.
     */
    private SQLiteStatement pStatrment;
    private SQLiteStatement cStatrment;
    private SQLiteStatement dStatrment;

    private static DataManager instance;

    public static DataManager getInstance() {
        if (null == instance) {
            instance = new DataManager();
        }
        return instance;
    }

    /**
     * Returns the version stored by saveVersion for this item, or "0" when none was stored or the
     * read throws.
     */
    public String getOriginalVersion(String item) {
        SharedPreferences share = AppApplication.getApplication().getSharedPreferences(CONFIG_VERSION, Context.MODE_PRIVATE);
        String version = "0";
        try {
            version =  share.getString(item, version);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Expects data shaped as {item: {"data": [...], "version": "..."}}. Any other shape returns
     * without touching the database or the stored version. A JSONException from parsing or from a
     * row propagates to the caller.
     */
    public void save(SQLiteDatabase db, String item, String data) throws JSONException {
        long before = System.currentTimeMillis();
        JSONObject json = new JSONObject(data);
        if (json.has(item) && json.get(item) instanceof JSONObject) {
            JSONObject jsonItem = json.getJSONObject(item);
            if (jsonItem.has("data") && jsonItem.has("version")) {
                JSONArray array = jsonItem.getJSONArray("data");
                String version = jsonItem.getString("version");
                // The drop, create and inserts share one transaction, so a failure part way leaves
                // the previous table contents in place, and saveVersion is skipped.
                db.beginTransaction();
                try {
                    // A key that matches none of the branches creates no table, but the
                    // transaction is still marked successful and its version is saved.
                    if (ConfigItemDefine.BANK.name.equals(item)) {
                        createBankTable(db);
                        insertBank(db, array);
                    } else if (ConfigItemDefine.SCHOOL.name.equals(item)) {
                        createSchoolTable(db);
                        intsertData(db, "schools", array);
                    } else if (ConfigItemDefine.DEGREE.name.equals(item)) {
                        createDegreeTable(db);
                        intsertData(db, "degrees", array);
                    } else if (ConfigItemDefine.RELATIONSHIP.name.equals(item)) {
                        createRelationshipTable(db);
                        insertRelations(db, array);
                    } else if (ConfigItemDefine.AREAS.name.equals(item)) {
                        createAreaTable(db);
                        // These are compiled here, after the tables are created and before
                        // insetProvonce, because the nested inserters read these fields instead of
                        // taking statements as arguments.
                        pStatrment = db.compileStatement(getInsetSql("province", 2));
                        cStatrment = db.compileStatement(getInsetSql("cities", 3));
                        dStatrment = db.compileStatement(getInsetSql("district", 3));
                        insetProvonce(db, array);
                    } else if (ConfigItemDefine.POSITIONS.name.equals(item)) {
                        createPositionTable(db);
                        intsertData(db, "positions", array);
                    }

                    // Reached only if every insert succeeded. The version is written before
                    // endTransaction actually commits.
                    db.setTransactionSuccessful();
                    DataManager.getInstance().saveVersion(item, version);
                    Log.i("AppApplication", "-----------------load config data by remote: " + item + " :" + (System.currentTimeMillis() - before));
                } finally {
                    // If setTransactionSuccessful did not run, this rolls back and restores the
                    // dropped tables.
                    db.endTransaction();
                }
            }
        }
    }

    /**
     * Maps each element's id, name and logo onto bank_id, name and logo. One statement is compiled
     * and reused for every row.
     */
    private void insertBank(SQLiteDatabase db, JSONArray array) throws JSONException {
        SQLiteStatement statrment = db.compileStatement(getInsetSql(TABLE_BANKS, 3));
        for (int i = 0; i < array.length(); i++) {
            JSONObject jsonValue = array.getJSONObject(i);
            // getString throws JSONException when a key is missing, which aborts the whole item.
            String[] values = {jsonValue.getString(ID), jsonValue.getString(NAME), jsonValue.getString(LOGO)};
            insertOneData(statrment, values);
        }
    }

    private void insertRelations(SQLiteDatabase db, JSONArray array) throws JSONException {
        SQLiteStatement statrment = db.compileStatement(getInsetSql(TABLE_RELATION, 2));
        for (int i = 0; i < array.length(); i++) {
            JSONObject jsonValue = array.getJSONObject(i);
            String[] values = {jsonValue.getString(NAME), jsonValue.getString(DESCRIPTION)};
            insertOneData(statrment, values);
        }
    }

    /**
     * Walks the tree depth first: each province row is inserted, then its "areas" array of cities,
     * each city followed by its own "areas" array of districts.
     */
    private void insetProvonce(SQLiteDatabase db, JSONArray array) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            JSONObject jsonValue = array.getJSONObject(i);
            String[] values = {jsonValue.getString(ID), jsonValue.getString(NAME)};
            insertOneData(pStatrment, values);
            // The province's remote id, not its local row id, becomes the cities' pro_id link.
            insetCity(jsonValue.getString(ID), db, jsonValue.getJSONArray("areas"));
        }
    }

    private void insetCity(String provonceId, SQLiteDatabase db, JSONArray array) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            JSONObject jsonValue = array.getJSONObject(i);
            // The third value fills the parent-id column: pro_id here, and city_id for districts.
            String[] values = {jsonValue.getString(ID), jsonValue.getString(NAME), provonceId};
            insertOneData(cStatrment, values);
            insetDistrict(jsonValue.getString(ID), db, jsonValue.getJSONArray("areas"));
        }
    }

    private void insetDistrict(String cityId, SQLiteDatabase db, JSONArray array) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            JSONObject jsonValue = array.getJSONObject(i);
            String[] values = {jsonValue.getString(ID), jsonValue.getString(NAME), cityId};
            insertOneData(dStatrment, values);
        }
    }

    /**
     * Used for schools, degrees and positions, whose tables all take a remote id and a name after
     * the local id.
     */
    private void intsertData(SQLiteDatabase db, String tableName, JSONArray array) throws JSONException {
        String sql = getInsetSql(tableName, 2);
        SQLiteStatement statrment = db.compileStatement(sql);
        for (int i = 0; i < array.length(); i++) {
            JSONObject jsonValue = array.getJSONObject(i);
            String[] values = {jsonValue.getString(ID), jsonValue.getString(NAME)};
            insertOneData(statrment, values);
        }
    }

    /**
     * Binds from position 1 to match the ? order built by getInsetSql. The statement is reused,
     * and each bind overwrites the previous row's values before executeInsert.
     */
    private void insertOneData(SQLiteStatement statement, String[] values) throws JSONException {
        for (int i = 0; i < values.length; i++) {
            statement.bindString(i + 1, values[i]);
        }
        statement.executeInsert();
    }

    private void createBankTable(SQLiteDatabase db) {
        // Each sync drops and recreates the table, so the payload fully replaces the previous rows
        // rather than merging with them.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BANKS);
        // The local id is autoincremented and the remote id goes into bank_id, whose UNIQUE
        // constraint rejects a payload that lists the same id twice.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_BANKS + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,  bank_id VARCHAR UNIQUE, " + NAME + " VARCHAR, " + LOGO + " VARCHAR);");
    }

    private void createSchoolTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SCHOOLS);
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_SCHOOLS + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,  school_id VARCHAR UNIQUE, " + NAME + " VARCHAR);");
    }

    private void createRelationshipTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_RELATION);
        // Relations have no remote id. name is the unique column and description the second value.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_RELATION + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,  name VARCHAR UNIQUE, " + DESCRIPTION + " VARCHAR);");
    }

    private void createDegreeTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DEGREES);
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_DEGREES + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,  deg_id VARCHAR UNIQUE, " + NAME + " VARCHAR);");
    }

    private void createPositionTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_POSITIONS);
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_POSITIONS + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,  position_id VARCHAR UNIQUE, " + NAME + " VARCHAR);");
    }

    /**
     * All three area tables are replaced together because save always rebuilds the whole
     * hierarchy.
     */
    private void createAreaTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PROVINCE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CITIES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DISTRICT);
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_PROVINCE + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,  pro_id VARCHAR UNIQUE, " + NAME + " VARCHAR);");
        // Cities and districts store their parent's remote id in pro_id and city_id.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CITIES + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,  city_id VARCHAR UNIQUE, " + NAME + " VARCHAR, pro_id VARCHAR);");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_DISTRICT + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,  dis_id VARCHAR UNIQUE, " + NAME + " VARCHAR, city_id VARCHAR);");
    }

    /**
     * Builds a positional insert whose first value is NULL so SQLite assigns the autoincrement id.
     * count is the number of columns after it; for example ("cities", 3) yields INSERT INTO cities
     * VALUES (NULL,?,?,?).
     */
    private String getInsetSql(String tableName, int count) {
        StringBuilder builder = new StringBuilder();
        builder.append("INSERT INTO ");
        builder.append(tableName);
        builder.append(" VALUES (NULL,");
        for (int i = 0; i < count; i++) {
            builder.append("?");
            if (i < count - 1) {
                builder.append(",");
            }

        }
        builder.append(")");
        return builder.toString();
    }

    /**
     * Synchronized on the shared instance so concurrent saves do not interleave edits. commit
     * writes to disk before it returns.
     */
    public synchronized void saveVersion(String item, String version) {
        SharedPreferences versionShare = AppApplication.getApplication().getSharedPreferences(CONFIG_VERSION, Context.MODE_PRIVATE);
        SharedPreferences.Editor versionEditor = versionShare.edit();
        versionEditor.putString(item, version);
        versionEditor.commit();
    }
}
