/*
 * Creates and opens the local "HealthDb" SQLite database through Android's SQLiteOpenHelper, and
 * hands out one shared instance built from the application context. On the first open, onCreate
 * builds 23 tables: gateways, devices and their status, rooms, channels, scenes, automation rules
 * and conditions, air-purifier modes and status, lock users and records, and bookkeeping tables.
 * It then seeds device_tables_record with a last_time of 0 for 20 of those tables. onUpgrade does
 * nothing, so the schema exists only in the form onCreate writes. The private executeAssetsSQL
 * helper reads its asset file through mContext, which only the four-argument constructor sets.
 */
package com.example.myclock.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lidroid.xutils.util.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Schema owner for the app's local data: table creation happens here, while reads and writes go
 * through the SQLiteDatabase this helper opens.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Public so other code can name this table without repeating the string; it matches the second
	 * table created in onCreate.
	 */
	public static final String TABLE_NAME = "device_gateway_user";
	private static final String DATABASE_NAME = "HealthDb";

	/**
	 * Raising this number makes the framework call onUpgrade instead of onCreate on existing
	 * installs, so new tables would have to be created there.
	 */
	private static final int DATABASE_VERSION = 1;
	/**
	 * Only the four-argument constructor assigns this field; the one-argument constructor leaves
	 * it null.
	 */
	private Context mContext;

	/**
	 * Process-wide instance, created on the first getInstance call and never replaced.
	 */
	private static DatabaseHelper mInstance = null;

	/**
	 * Lets a caller choose the file name, cursor factory and version, and keeps the context so
	 * that asset files can be read.
	 */
	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
		this.mContext = context;
	}

	/**
	 * Lazily builds the shared helper; the context passed on later calls is ignored once the
	 * instance exists.
	 */
	public static DatabaseHelper getInstance(Context ctx) {
		if (mInstance == null) {
			/** 传入的是getApplicationContext */
			mInstance = new DatabaseHelper(ctx.getApplicationContext());
		}
		return mInstance;
	}

	/**
	 * Fixes the file name to HealthDb and the version to DATABASE_VERSION; this is the constructor
	 * getInstance uses.
	 */
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Runs only when the database file does not exist yet, on the first getReadableDatabase or
	 * getWritableDatabase call. SQLiteOpenHelper wraps it in a transaction, so if any statement
	 * throws, every table rolls back, the version is not recorded, and the next open tries again.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Nearly every table has a sync_id and an update_time column. Where sync_id is NOT NULL
		// with no default, as here, each insert must supply it.
		db.execSQL("create table device_gateway("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ " sync_id VARCHAR(32) NOT NULL, \n"
				+ "  device_id INTEGER DEFAULT NULL, \n"
				+ "  gateway_code VARCHAR(8), \n"
				+ "  function_code VARCHAR(32), \n"
				+ "  use_status INTEGER(1) DEFAULT NULL, \n"
				+ "  link_status INTEGER(1) DEFAULT 0, \n"
				+ "  password VARCHAR(32), \n"
				+ "  name VARCHAR(32) DEFAULT NULL, \n"
				+ "  alias VARCHAR(32) DEFAULT NULL, \n"
				+ "  create_date DATETIME DEFAULT NULL, \n"
				+ "  update_time INT64)");

		db.execSQL("create table device_gateway_user("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "gateway_code VARCHAR(8), "
				+ "gateway_id INTEGER DEFAULT 0, "
				+ "user_id INTEGER DEFAULT 0, "
				+ "level INTEGER(1) DEFAULT 0, "
				+ "is_del INTEGER(1), "
				+ "name VARCHAR(32) DEFAULT NULL, "
				+ "create_date DATETIME, "
				+ "sync_id VARCHAR(32) NOT NULL, "
				+ "update_time INT64)");

		db.execSQL("create table device_function_type("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT, \n"
				+ "  data_length INTEGER DEFAULT NULL, \n"
				+ "  decimal_length INTEGER DEFAULT NULL, \n"
				+ "  notes VARCHAR(32) DEFAULT NULL, \n"
				+ "  update_time INT64)");

		// SQLite ignores declared lengths and picks a column affinity from the type name. For
		// example, "int(11)" contains INT and gets INTEGER affinity, and "varchar(255)" contains
		// CHAR and gets TEXT, with no length enforced.
		db.execSQL("create table devices("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT,\n"
				+ "  sync_id varchar(255) DEFAULT NULL ,\n"
				+ "  device_code varchar(100) NOT NULL ,\n"
				+ "  function_code varchar(255) DEFAULT NULL ,\n"
				+ "  mac_address varchar(255) DEFAULT NULL ,\n"
				+ "  version varchar(255) DEFAULT NULL,\n"
				+ "  region_id int(11) DEFAULT NULL ,\n"
				+ "  type_id int(11) NOT NULL ,\n"
				+ "  source varchar(255) DEFAULT NULL ,\n"
				+ "  remarks varchar(255) DEFAULT NULL ,\n"
				+ "  enter_id int(11) DEFAULT NULL ,\n"
				+ "  create_date datetime NOT NULL ,\n"
				+ "  update_time bigint(20) DEFAULT NULL)");

		// INT64 also contains INT, so these time columns store integers, such as millisecond
		// timestamps.
		db.execSQL("create table device_status("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT, \n"
				+ "  sync_id VARCHAR(32) NOT NULL, \n"
				+ "  device_id INTEGER DEFAULT NULL, \n"
				+ "  name VARCHAR(32) DEFAULT NULL, \n"
				+ "  device_code VARCHAR(8), \n"
				+ "  image_name VARCHAR(64), \n"
				+ "  gateway_code VARCHAR(8), \n"
				+ "  function_code VARCHAR(32) DEFAULT NULL, \n"
				+ "  mac_address VARCHAR(32), \n"
				+ "  use_status INTEGER(1) DEFAULT 1, \n"
				+ "  mate_status INTEGER(1) DEFAULT 0, \n"
				+ "  link_status INTEGER(1) DEFAULT 0, \n"
				+ "  update_date INT64 DEFAULT NULL, \n"
				+ "  lastlink_record INT64 DEFAULT 0, \n"
				+ "  ul_record INT64 DEFAULT 0, \n"
				+ "  update_time INT64)");

		db.execSQL("create table device_room("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT, \n"
				+ "  gateway_code VARCHAR(8) DEFAULT NULL, \n"
				+ "  image_name VARCHAR(64), \n"
				+ "  is_default INTEGER(1), \n"
				+ "  name VARCHAR(32) DEFAULT NULL, \n"
				+ "  create_date DATETIME DEFAULT NULL, \n"
				+ "  sync_id VARCHAR(32) NOT NULL, \n"
				+ "  update_time INT64)");

		// power and total_wh have TEXT affinity, so their numeric default 0 is stored as the text
		// '0'. room_id defaults to 1 when an insert leaves it out.
		db.execSQL("create table device_channel_status("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT, \n"
				+ "  sync_id VARCHAR(32) NOT NULL, \n"
				+ "  gateway_code VARCHAR(8) DEFAULT NULL, \n"
				+ "  parent_code VARCHAR(8) NOT NULL, \n"
				+ "  image_name VARCHAR(64), \n"
				+ "  channel_no INTEGER(1) NOT NULL, \n"
				+ "  function_type INTEGER(5) NOT NULL, \n"
				+ "  status_code DOUBLE DEFAULT NULL, \n"
				+ "  name VARCHAR(32), \n"
				+ "  room_id INTEGER DEFAULT 1, \n"
				+ "  level INTEGER(1), \n"
				+ "  power VARCHAR(32) DEFAULT 0, \n"
				+ "  total_wh VARCHAR(32) DEFAULT 0, \n"
				+ "  wh_record_time INT64 DEFAULT NULL, \n"
				+ "  update_time INT64 DEFAULT 0)");

		db.execSQL("create table device_scene("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT, \n"
				+ "  gateway_code VARCHAR(8) DEFAULT NULL, \n"
				+ "  image_name VARCHAR(64), \n"
				+ "  name VARCHAR(32) DEFAULT NULL, \n"
				+ "  alias VARCHAR(32) DEFAULT NULL, \n"
				+ "  level INTEGER(1) DEFAULT 4, \n"
				+ "  use_status INTEGER(1) DEFAULT NULL, \n"
				+ "  create_date DATETIME DEFAULT NULL, \n"
				+ "  sync_id VARCHAR(32) NOT NULL, \n"
				+ "  update_time INT64)");

		// A column declared NOT NULL DEFAULT NULL has no usable default. An insert that omits
		// scene_id or status_code gets NULL and fails the constraint, so callers must always
		// supply both.
		db.execSQL("create table device_scene_channel("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT, \n"
				+ "  gateway_code VARCHAR(8), \n"
				+ "  scene_id INTEGER NOT NULL DEFAULT NULL, \n"
				+ "  channel_id INTEGER NOT NULL, \n"
				+ "  use_status INTEGER(1), \n"
				+ "  status_code DOUBLE NOT NULL DEFAULT NULL, \n"
				+ "  remarks VARCHAR(32) DEFAULT NULL, \n"
				+ "  create_date DATETIME DEFAULT NULL, \n"
				+ "  sync_id VARCHAR(32) NOT NULL, \n"
				+ "  update_time INT64)");

		db.execSQL("create table device_auto("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT, \n"
				+ "  sync_id VARCHAR(32) DEFAULT NULL, \n"
				+ "  gateway_code VARCHAR(8) DEFAULT NULL, \n"
				+ "  level INTEGER(1) DEFAULT 4, \n"
				+ "  priority INTEGER(1) DEFAULT 0, \n"
				+ "  name VARCHAR(64) DEFAULT NULL, \n"
				+ "  use_status INTEGER(1) DEFAULT 0, \n"
				+ "  frequency_type INT(10) DEFAULT 0, \n"
				+ "  period INT64 DEFAULT 0, \n"
				+ "  turn_type INTEGER(1) DEFAULT 0, \n"
				+ "  turn_days VARCHAR(128) DEFAULT NULL, \n"
				+ "  image_name VARCHAR(64) DEFAULT NULL, \n"
				+ "  update_time INT64 DEFAULT NULL)");

		db.execSQL("create table device_auto_condition("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT, \n"
				+ "  sync_id VARCHAR(32) DEFAULT NULL, \n"
				+ "  gateway_code varchar(255) DEFAULT NULL, \n"
				+ "  auto_id INTEGER NOT NULL, \n"
				+ "  use_status INTEGER(1) DEFAULT 0, \n"
				+ "  update_time INT64 DEFAULT NULL)");

		db.execSQL("create table device_exe_channel("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT, \n"
				+ "  sync_id varchar(32) DEFAULT NULL, \n"
				+ "  gateway_code VARCHAR(8) DEFAULT NULL, \n"
				+ "  auto_id INTEGER NOT NULL DEFAULT NULL, \n"
				+ "  channel_id INTEGER NOT NULL DEFAULT NULL, \n"
				+ "  status DOUBLE DEFAULT NULL, \n"
				+ "  update_time INT64 DEFAULT NULL)");

		db.execSQL("create table device_exe_scene("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT, \n"
				+ "  sync_id VARCHAR(32) DEFAULT NULL, \n"
				+ "  gateway_code VARCHAR(8) DEFAULT NULL, \n"
				+ "  auto_id INTEGER NOT NULL DEFAULT NULL, \n"
				+ "  scene_id INTEGER NOT NULL DEFAULT NULL, \n"
				+ "  use_status INTEGER(1) DEFAULT 0, \n"
				+ "  update_time INT64 DEFAULT NULL)");

		// VARCHAR2 contains CHAR, so SQLite gives this column TEXT affinity like the other varchar
		// columns.
		db.execSQL("create table device_condition_time("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT, \n"
				+ "  sync_id VARCHAR2(32) DEFAULT NULL, \n"
				+ "  gateway_code VARCHAR(8) DEFAULT NULL, \n"
				+ "  auto_condition_id INTEGER NOT NULL DEFAULT NULL, \n"
				+ "  conditions VARCHAR(5) DEFAULT NULL, \n"
				+ "  value VARCHAR(10) DEFAULT NULL, \n"
				+ "  update_time INT64 DEFAULT NULL)");

		db.execSQL("create table device_condition_environment("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT, \n"
				+ "  sync_id VARCHAR(32) DEFAULT NULL, \n"
				+ "  gateway_code VARCHAR(8) DEFAULT NULL, \n"
				+ "  auto_condition_id INTEGER NOT NULL DEFAULT NULL, \n"
				+ "  channel_id INTEGER NOT NULL DEFAULT NULL, \n"
				+ "  conditions VARCHAR(5) DEFAULT NULL, \n"
				+ "  value DOUBLE DEFAULT NULL, \n"
				+ "  update_time INT64 DEFAULT NULL)");

		// tinyint maps to INTEGER affinity, while bit(1) and decimal(5,2) match none of the INT,
		// CHAR, TEXT, BLOB or REAL patterns and get NUMERIC affinity.
		db.execSQL("create table device_air_mode("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT,\n "
				+ " sync_id varchar(255) DEFAULT NULL,\n "
				+ " device_code varchar(255) DEFAULT NULL,\n "
				+ " mode_code tinyint(2) DEFAULT NULL,\n "
				+ " name varchar(255) DEFAULT NULL,\n "
				+ " wind_speed1 tinyint(4) DEFAULT NULL,\n "
				+ " start_time1 varchar(255) DEFAULT NULL,\n "
				+ " end_time1 varchar(255) DEFAULT NULL,\n "
				+ " wind_speed2 tinyint(4) DEFAULT NULL,\n "
				+ " start_time2 varchar(255) DEFAULT NULL,\n "
				+ " end_time2 varchar(255) DEFAULT NULL,\n "
				+ " use_status bit(1) DEFAULT NULL,\n "
				+ " update_time bigint(20) DEFAULT NULL)");

		db.execSQL("create table device_air_status("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT,\n "
				+ " sync_id varchar(255) DEFAULT NULL,\n "
				+ " device_code varchar(255) DEFAULT NULL,\n "
				+ " opened_status bit(1) DEFAULT NULL,\n "
				+ " anion_opened_status bit(1) DEFAULT NULL,\n "
				+ " pm25 decimal(5,2) DEFAULT NULL,\n "
				+ " run_times bigint(20) DEFAULT NULL,\n "
				+ " strainer_times bigint(20) DEFAULT NULL,\n "
				+ " strainer_time_use bigint(20) DEFAULT NULL,\n "
				+ " wind_speed tinyint(4) DEFAULT NULL,\n "
				+ " timer varchar(20) DEFAULT NULL,\n "
				+ " running_mode tinyint(4) DEFAULT NULL,\n "
				+ " lock_local bit(1) DEFAULT NULL,\n "
				+ " lock_remote bit(1) DEFAULT NULL,\n "
				+ " update_time bigint(20) DEFAULT NULL)");

		db.execSQL("create table device_del_record("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT, \n"
				+ "  gateway_code VARCHAR(8) DEFAULT NULL, \n"
				+ "  tab_id INTEGER DEFAULT NULL, \n"
				+ "  sync_id varchar(32) NOT NULL DEFAULT NULL, \n"
				+ "  update_time INT64 DEFAULT NULL)");

		// Holds one row per tracked table. The table is filled by the insert at the end of
		// onCreate.
		db.execSQL("create table device_tables_record("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT, \n"
				+ "  table_name VARCHAR, \n"
				+ "  last_time INT64 DEFAULT 0)");

		db.execSQL("create table lock_user("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT, \n"
				+ "  sync_id varchar(255) DEFAULT NULL,\n"
				+ "  user_code VARCHAR, \n" + "  gateway_code VARCHAR, \n"
				+ "  device_code VARCHAR, \n" + "  username VARCHAR, \n"
				+ "  unlock_way VARCHAR, \n"
				+ "  create_date DATETIME DEFAULT NULL, \n"
				+ "  is_del INTEGER(1),  "
				+ " update_time bigint(20) DEFAULT NULL)");

		db.execSQL("create table lock_record("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT, \n"
				+ "  sync_id varchar(255) DEFAULT NULL,\n"
				+ "  user_code VARCHAR, \n" + "  gateway_code VARCHAR, \n"
				+ "  device_code VARCHAR, \n" + "  record_type VARCHAR, \n"
				+ "  record_way VARCHAR, \n"
				+ "  create_date DATETIME DEFAULT NULL, \n"
				+ "  record_time DATETIME, \n" + "  user_sync_id VARCHAR, \n"
				+ "  update_time bigint(20) DEFAULT NULL)");

		// device_ftime and device_clock_number, like device_tables_record itself, get no row in
		// the seeding insert below.
		db.execSQL("create table device_ftime("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT, \n"
				+ "  user_id VARCHAR, \n" + "  table_id VARCHAR, \n"
				+ "  ftime INT64 DEFAULT 0)");
		
		db.execSQL("create table device_clock_number("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT, \n"
				+ "  device_code VARCHAR, \n" + "  clocknum VARCHAR)");

		// Seeds 20 rows with fixed, non-consecutive ids (1 to 100) through one UNION ALL select,
		// so each table keeps a stable id and starts with last_time 0. Because the ids are
		// explicit, AUTOINCREMENT continues after 100 for any later insert without an id.
		db.execSQL("insert into device_tables_record(id,table_name,last_time) "
				+ "select 1,'device_gateway_user',0 union all "
				+ "select 2,'device_gateway',0 union all "
				+ "select 10,'device_function_type',0 union all "
				+ "select 11,'devices',0 union all "
				+ "select 12,'device_status',0 union all "
				+ "select 13,'lock_user',0 union all "
				+ "select 14,'lock_record',0 union all "
				+ "select 20,'device_room',0 union all "
				+ "select 21,'device_channel_status',0 union all "
				+ "select 30,'device_scene',0 union all "
				+ "select 31,'device_scene_channel',0 union all "
				+ "select 33,'device_auto',0 union all "
				+ "select 34,'device_auto_condition',0 union all "
				+ "select 35,'device_exe_channel',0 union all "
				+ "select 36,'device_exe_scene',0 union all "
				+ "select 37,'device_condition_time',0 union all "
				+ "select 38,'device_condition_environment',0 union all "
				+ "select 50,'device_air_mode',0 union all "
				+ "select 51,'device_air_status',0 union all "
				+ "select 100,'device_del_record',0 ");
		// Reached only after every statement above has succeeded, because any failure throws
		// first.
		LogUtils.w("device_gateway_user====create");
	}

	/**
	 * Empty, so raising the version changes no tables. Existing installs keep their version-1
	 * schema.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Executes the semicolon-terminated SQL statements read from an asset file
	 * 
	 * @param db
	 *            The database on which to execute the statements
	 * @param schemaName
	 *            The asset file holding the SQL statements
	 */
	private void executeAssetsSQL(SQLiteDatabase db, String schemaName) {
		// Declared outside the try so that the finally block can close it.
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(mContext.getAssets()
					.open(schemaName)));
			LogUtils.w("路径:schema/" + schemaName);
			String line;
			// Collects lines until one ends in ';'. readLine drops line endings and lines are
			// joined with nothing between them, so a statement split across lines must carry its
			// own spacing: "create table t(" plus "id int);" becomes "create table t(id int);".
			String buffer = "";
			while ((line = in.readLine()) != null) {
				buffer += line;
				// Only a line whose trimmed text ends in ';' triggers execution. Text after the
				// last such line stays in the buffer and is never run.
				if (line.trim().endsWith(";")) {
					// Removes every semicolon in the statement, not just the last one, so "insert
					// into t values(1);" runs as "insert into t values(1)". A ';' inside a string
					// literal would be removed as well.
					db.execSQL(buffer.replace(";", ""));
					buffer = "";
				}
			}
		} catch (IOException e) {
			// A read failure is only logged; statements already executed stay applied. An
			// SQLException from execSQL is unchecked, is not caught here, and propagates after
			// finally closes the reader.
			Log.e("db-error", e.toString());
		} finally {
			// Runs on success and on any exception, so the asset stream is closed once it has been
			// opened.
			if (null != in) {
				try {
					in.close();
				} catch (IOException e) {
					Log.e("db-error", e.toString());
				}
			}
		}
	}

}
