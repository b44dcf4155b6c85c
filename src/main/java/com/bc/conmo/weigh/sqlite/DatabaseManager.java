/*
 * Single process-wide entry point to the "scales.db" SQLite database. It holds one writable
 * connection and five table managers, and each public method looks up the matching manager by its
 * string key, casts it to the concrete class and forwards the call together with the shared
 * connection. Opening happens once, in the constructor: the registered managers are handed to the
 * open helper, so the schema is created or upgraded before any query runs. Callers reach the
 * object through getInstance, and every read and write then goes through the same db field.
 */
package com.bc.conmo.weigh.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.bc.conmo.weigh.data.BabyUserData;
import com.bc.conmo.weigh.data.BabyWeightData;
import com.bc.conmo.weigh.data.DeviceData;
import com.bc.conmo.weigh.data.FatUserData;
import com.bc.conmo.weigh.data.FatWeightData;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DatabaseManager {
	/**
	 * Created on the first getInstance call and kept for the life of the process; nothing here
	 * resets it.
	 */
	private static DatabaseManager instance;
	/**
	 * Schema version given to the open helper. Raising it makes SQLiteOpenHelper call onUpgrade on
	 * databases created at a lower version, and the helper forwards that to each manager's
	 * upgradeTable.
	 */
	private static final int DatabaseVersion = 2;

	/**
	 * Writable connection opened in the constructor and shared by every delegate method below; it
	 * is never closed here.
	 */
	private SQLiteDatabase db;

	/**
	 * Keyed by the strings the delegate methods look up. Each key must stay paired with the
	 * concrete class those methods cast to, or the cast throws ClassCastException. An unknown key
	 * yields null and then a NullPointerException on the next call.
	 */
	private Map<String, ITableManager> tableManagers = new HashMap<String, ITableManager>();

	/**
	 * Only the context from the first call is used; later calls return the existing instance and
	 * ignore their argument. The database is opened during that first call, so that caller bears
	 * the cost of creating or upgrading the file.
	 */
	public static DatabaseManager getInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseManager(context);
		}
		return instance;
	}

	private DatabaseManager(Context context) {
		// All managers must be in the map before the helper is built, because the helper takes its
		// iterator over the entries in its constructor and adding entries afterwards would
		// invalidate that iterator.
		tableManagers.put("FatUser", new FatUserTableManager());
		tableManagers.put("FatWeight", new FatWeightTableManager());
		tableManagers.put("BabyUser", new BabyUserTableManager());
		tableManagers.put("BabyWeight", new BabyWeightTableManager());
		tableManagers.put("Device", new DeviceTableManager());

		DatabaseOpenHelper helper = new DatabaseOpenHelper(context, "scales.db", null, DatabaseVersion, tableManagers);
		// Opening here triggers onCreate for a new file, or onUpgrade when the stored version is
		// below DatabaseVersion; both walk the managers registered above.
		db = helper.getWritableDatabase();
	}

	/**
	 * Returns null for any name not registered in the constructor; the typed methods below rely on
	 * these exact keys.
	 */
	public ITableManager getTableManager(String tableName) {
		return tableManagers.get(tableName);
	}

	/****** Fat User Data *******/

	public void insertFatUser(FatUserData userData) {
		FatUserTableManager tableManager = ((FatUserTableManager) getTableManager("FatUser"));
		tableManager.insertUser(db, userData);
	}

	public void updateFatUser(FatUserData userData) {
		FatUserTableManager tableManager = ((FatUserTableManager) getTableManager("FatUser"));
		tableManager.updateUser(db, userData);
	}

	/**
	 * newId is passed before oldId, the same order updateUserId takes, and both apply within one
	 * account.
	 */
	public void updateFatUserId(int accountId, int newId, int oldId) {
		FatUserTableManager tableManager = ((FatUserTableManager) getTableManager("FatUser"));
		tableManager.updateUserId(db, accountId, newId, oldId);
	}

	public FatUserData queryFatUser(int accountId, int userid) {
		FatUserTableManager tableManager = ((FatUserTableManager) getTableManager("FatUser"));
		return tableManager.queryUserById(db, accountId, userid);
	}

	/**
	 * exceptedUserId is forwarded unchanged to queryUsersExceptId, which decides what the result
	 * leaves out.
	 */
	public List<FatUserData> queryFatUsers(int accountId, int exceptedUserId) {
		FatUserTableManager tableManager = ((FatUserTableManager) getTableManager("FatUser"));
		return tableManager.queryUsersExceptId(db, accountId, exceptedUserId);
	}

	public void deleteFatUser(int accountId, int userId) {
		FatUserTableManager tableManager = ((FatUserTableManager) getTableManager("FatUser"));
		tableManager.deleteUser(db, accountId, userId);
	}

	public int getFatUserCounts() {
		FatUserTableManager tableManager = ((FatUserTableManager) getTableManager("FatUser"));
		return tableManager.getUserCounts(db);
	}

	/***** Baby User Data *****/

	public void insertBabyUser(BabyUserData userData) {
		// Same delegate pattern as the fat user methods, using the BabyUser key and its manager.
		BabyUserTableManager tableManager = ((BabyUserTableManager) getTableManager("BabyUser"));
		tableManager.insertUser(db, userData);
	}

	public void updateBabyUser(BabyUserData userData) {
		BabyUserTableManager tableManager = ((BabyUserTableManager) getTableManager("BabyUser"));
		tableManager.updateUser(db, userData);
	}

	public void updateBabyUserId(int accountId, int newId, int oldId) {
		BabyUserTableManager tableManager = ((BabyUserTableManager) getTableManager("BabyUser"));
		tableManager.updateUserId(db, accountId, newId, oldId);
	}

	public BabyUserData queryBabyUser(int accountId, int userid) {
		BabyUserTableManager tableManager = ((BabyUserTableManager) getTableManager("BabyUser"));
		return tableManager.queryUserById(db, accountId, userid);
	}

	public List<BabyUserData> queryBabyUsers(int accountId, int exceptedUserId) {
		BabyUserTableManager tableManager = ((BabyUserTableManager) getTableManager("BabyUser"));
		return tableManager.queryUsersExceptId(db, accountId, exceptedUserId);
	}

	public void deleteBabyUser(int accountId, int userId) {
		BabyUserTableManager tableManager = ((BabyUserTableManager) getTableManager("BabyUser"));
		tableManager.deleteUser(db, accountId, userId);
	}

	public int getBabyUserCounts() {
		BabyUserTableManager tableManager = ((BabyUserTableManager) getTableManager("BabyUser"));
		return tableManager.getUserCounts(db);
	}

	/***** Device *****/

	public void insertDevice(DeviceData deviceData) {
		DeviceTableManager tableManager = ((DeviceTableManager) getTableManager("Device"));
		tableManager.insertDevice(db, deviceData);
	}

	public void updateDevice(DeviceData deviceData) {
		DeviceTableManager tableManager = ((DeviceTableManager) getTableManager("Device"));
		tableManager.updateDevice(db, deviceData);
	}

	public DeviceData queryDeviceByAddress(int accountId, String address) {
		DeviceTableManager tableManager = ((DeviceTableManager) getTableManager("Device"));
		return tableManager.queryDeviceByAddress(db, accountId, address);
	}

	/**
	 * The order of the result is built in DeviceTableManager.queryDevices: devices in
	 * priorityCategory come first, newest first, with the one whose address equals currentDeviceId
	 * moved to the front, followed by devices in the other categories.
	 */
	public List<DeviceData> queryDevices(int accountId, String currentDeviceId, int priorityCategory) {
		DeviceTableManager tableManager = ((DeviceTableManager) getTableManager("Device"));
		return tableManager.queryDevices(db, accountId, currentDeviceId, priorityCategory);
	}

	public void deleteDevice(int accountId, String address) {
		DeviceTableManager tableManager = ((DeviceTableManager) getTableManager("Device"));
		tableManager.deleteDeviceByAddress(db, accountId, address);
	}

	/**
	 * Passes no account or address filter, unlike deleteDevice, so it is not limited to one
	 * account.
	 */
	public void deleteDeviceAll() {
		DeviceTableManager tableManager = ((DeviceTableManager) getTableManager("Device"));
		tableManager.deleteDeviceAll(db);
	}

	public boolean isDeviceExist(int accountId, String address) {
		DeviceTableManager tableManager = ((DeviceTableManager) getTableManager("Device"));
		// Answered by running the full address lookup and checking whether it returned a row.
		return tableManager.isExist(db, accountId, address);
	}

	/***** Fat Weight Data *****/

	public void insertFatWeight(FatWeightData weightData) {
		FatWeightTableManager tableManager = ((FatWeightTableManager) getTableManager("FatWeight"));
		tableManager.insertWeight(db, weightData);
	}

	public void batchInsertFatWeight(List<FatWeightData> weightList) {
		FatWeightTableManager tableManager = ((FatWeightTableManager) getTableManager("FatWeight"));
		// The whole list goes to the weight manager in one call; how the rows are written is
		// decided there.
		tableManager.batchInsertWeight(db, weightList);
	}

	public FatWeightData queryLastFatWeight(int accountId, int uniqueId) {
		FatWeightTableManager tableManager = ((FatWeightTableManager) getTableManager("FatWeight"));
		return tableManager.queryLastWeight(db, accountId, uniqueId);
	}

	public List<FatWeightData> queryFatWeightInDay(int accountId, int uniqueId, Date day) {
		FatWeightTableManager tableManager = ((FatWeightTableManager) getTableManager("FatWeight"));
		return tableManager.queryDataInDay(db, accountId, uniqueId, day);
	}

	public List<FatWeightData> queryFatWeightInWeek(int accountId, int uniqueId, Date weekDay) {
		FatWeightTableManager tableManager = ((FatWeightTableManager) getTableManager("FatWeight"));
		return tableManager.queryDataInWeek(db, accountId, uniqueId, weekDay);
	}

	public List<FatWeightData> queryFatWeightInMonth(int accountId, int uniqueId, Date day) {
		FatWeightTableManager tableManager = ((FatWeightTableManager) getTableManager("FatWeight"));
		return tableManager.queryDataInMonth(db, accountId, uniqueId, day);
	}

	public List<FatWeightData> queryFatWeightInYear(int accountId, int uniqueId, Date day) {
		FatWeightTableManager tableManager = ((FatWeightTableManager) getTableManager("FatWeight"));
		return tableManager.queryDataInYear(db, accountId, uniqueId, day);
	}

	public Set<Calendar> queryFatRecordDays(int accountId, int uniqueId) {
		FatWeightTableManager tableManager = ((FatWeightTableManager) getTableManager("FatWeight"));
		return tableManager.queryRecordDays(db, accountId, uniqueId);
	}

	public void deleteFatDataByOnce(FatWeightData weightData) {
		FatWeightTableManager tableManager = ((FatWeightTableManager) getTableManager("FatWeight"));
		tableManager.deleteDataByOnce(db, weightData);
	}

	public void deleteFatDataByUser(int accountId, int uniqueId) {
		FatWeightTableManager tableManager = ((FatWeightTableManager) getTableManager("FatWeight"));
		tableManager.deleteDataByUser(db, accountId, uniqueId);
	}

	/***** Baby Weight Data *****/

	public void insertBabyWeight(BabyWeightData weightData) {
		BabyWeightTableManager tableManager = ((BabyWeightTableManager) getTableManager("BabyWeight"));
		tableManager.insertWeight(db, weightData);
	}

	public void batchInsertBabyWeight(List<BabyWeightData> weightList) {
		BabyWeightTableManager tableManager = ((BabyWeightTableManager) getTableManager("BabyWeight"));
		tableManager.batchInsertWeight(db, weightList);
	}

	public BabyWeightData queryLastBabyWeight(int accountId, int uniqueId) {
		BabyWeightTableManager tableManager = ((BabyWeightTableManager) getTableManager("BabyWeight"));
		return tableManager.queryLastWeight(db, accountId, uniqueId);
	}

	public List<BabyWeightData> queryBabyWeightInDay(int accountId, int uniqueId, Date day) {
		BabyWeightTableManager tableManager = ((BabyWeightTableManager) getTableManager("BabyWeight"));
		return tableManager.queryDataInDay(db, accountId, uniqueId, day);
	}

	public List<BabyWeightData> queryBabyWeightInWeek(int accountId, int uniqueId, Date weekDay) {
		BabyWeightTableManager tableManager = ((BabyWeightTableManager) getTableManager("BabyWeight"));
		return tableManager.queryDataInWeek(db, accountId, uniqueId, weekDay);
	}

	public List<BabyWeightData> queryBabyWeightInMonth(int accountId, int uniqueId, Date day) {
		BabyWeightTableManager tableManager = ((BabyWeightTableManager) getTableManager("BabyWeight"));
		return tableManager.queryDataInMonth(db, accountId, uniqueId, day);
	}

	public List<BabyWeightData> queryBabyWeightInYear(int accountId, int uniqueId, Date day) {
		BabyWeightTableManager tableManager = ((BabyWeightTableManager) getTableManager("BabyWeight"));
		return tableManager.queryDataInYear(db, accountId, uniqueId, day);
	}

	public Set<Calendar> queryBabyRecordDays(int accountId, int uniqueId) {
		BabyWeightTableManager tableManager = ((BabyWeightTableManager) getTableManager("BabyWeight"));
		return tableManager.queryRecordDays(db, accountId, uniqueId);
	}

	public void deleteBabyDataByOnce(BabyWeightData weightData) {
		BabyWeightTableManager tableManager = ((BabyWeightTableManager) getTableManager("BabyWeight"));
		tableManager.deleteDataByOnce(db, weightData);
	}

	public void deleteBabyDataByUser(int accountId, int uniqueId) {
		BabyWeightTableManager tableManager = ((BabyWeightTableManager) getTableManager("BabyWeight"));
		tableManager.deleteDataByUser(db, accountId, uniqueId);
	}
}
