package com.vallatia.banyan.devices.sdk.android.dm.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;

/**
 * Database helper class used to create, drop, upgrade tables and get dao
 * objects.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	// Database version and name
	private static final int DATABASE_VERSION = 1;
	/**
	 * Changing the name opens a separate, empty database file; existing rows stay in the old file.
	 */
	private static final String DATABASE_NAME = "download_manager.db";
	private static final String TAG = DatabaseHelper.class.getName();

	// BundleData attributes
	private Dao<BundleData, String> bundleDao = null;
	private RuntimeExceptionDao<BundleData, String> bundleRuntimeDao = null;

	// BundleQueueData attributes
	private Dao<BundleQueueData, String> bundleQueueDao = null;
	private RuntimeExceptionDao<BundleQueueData, String> bundleQueueRuntimeDao = null;

	// Item attributes
	private Dao<Item, String> itemDao = null;
	private RuntimeExceptionDao<Item, String> itemRuntimeDao = null;

	public DatabaseHelper(Context context) {
		// A null cursor factory uses the default SQLite cursors. Raising DATABASE_VERSION triggers
		// onUpgrade the next time the database is opened.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database,
			ConnectionSource connectionSource) {
		try {
			Log.i(TAG, "onCreate");
			// Creates one table per persisted class. A new entity class needs a matching line here
			// and in onUpgrade.
			TableUtils.createTable(connectionSource, BundleData.class);
			TableUtils.createTable(connectionSource, BundleQueueData.class);
			TableUtils.createTable(connectionSource, Item.class);
		} catch (SQLException e) {
			Log.e(TAG, "Can't create database", e);
			// Rethrown unchecked because the overridden method cannot declare SQLException, so
			// opening the database fails.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database,
			ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			Log.i(TAG, "onUpgrade");
			// Any version change drops all three tables and recreates them, so every stored
			// bundle, queue entry and item is lost. The true flag ignores errors such as a missing
			// table.
			TableUtils.dropTable(connectionSource, BundleData.class, true);
			TableUtils.dropTable(connectionSource, BundleQueueData.class, true);
			TableUtils.dropTable(connectionSource, Item.class, true);
			onCreate(database, connectionSource);
		} catch (SQLException e) {
			Log.e(TAG, "Can't drop databases", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Gets data access object of the BundleData class
	 * 
	 * @return Dao
	 * @throws SQLException
	 */
	public Dao<BundleData, String> getDao() throws SQLException {
		// Looked up once, then cached until close() clears it.
		if (bundleDao == null)
			bundleDao = getDao(BundleData.class);
		return bundleDao;
	}

	/**
	 * Gets runtime data access object of the BundleData class
	 * 
	 * @return RuntimeExceptionDao
	 */
	public RuntimeExceptionDao<BundleData, String> getBundleDataDao() {
		if (bundleRuntimeDao == null)
			bundleRuntimeDao = getRuntimeExceptionDao(BundleData.class);
		return bundleRuntimeDao;
	}

	/**
	 * Gets data access object of the BundleQueueData class
	 * 
	 * @return Dao
	 * @throws SQLException
	 */
	public Dao<BundleQueueData, String> getQueueDao() throws SQLException {
		if (bundleQueueDao == null)
			bundleQueueDao = getDao(BundleQueueData.class);
		return bundleQueueDao;
	}

	/**
	 * Gets runtime data access object of the BundleQueueData class
	 * 
	 * @return RuntimeExceptionDao
	 */
	public RuntimeExceptionDao<BundleQueueData, String> getBundleQueueDataDao() {
		if (bundleQueueRuntimeDao == null)
			bundleQueueRuntimeDao = getRuntimeExceptionDao(BundleQueueData.class);
		return bundleQueueRuntimeDao;
	}

	/**
	 * Gets data access object of the Item class
	 * 
	 * @return Dao
	 * @throws SQLException
	 */
	public Dao<Item, String> getItemDao() throws SQLException {
		if (itemDao == null)
			itemDao = getDao(Item.class);
		return itemDao;
	}

	/**
	 * Gets runtime data access object of the Item class
	 * 
	 * @return RuntimeExceptionDao
	 */
	public RuntimeExceptionDao<Item, String> getItemRuntimeDao() {
		if (itemRuntimeDao == null)
			itemRuntimeDao = getRuntimeExceptionDao(Item.class);
		return itemRuntimeDao;
	}

	@Override
	public void close() {
		// The cached DAOs are dropped so the getters fetch fresh ones after the helper is
		// reopened.
		super.close();
		bundleDao = null;
		bundleRuntimeDao = null;
		bundleQueueDao = null;
		bundleQueueRuntimeDao = null;
		itemDao = null;
		itemRuntimeDao = null;
	}

	public void logBundleDataDao() {
		// Reads the whole BundleData table into memory and logs each row at debug level.
		List<BundleData> bundleList = getBundleDataDao().queryForAll();
		for (BundleData bundleData : bundleList) {
			Log.d(TAG, bundleData + "\n");
		}
	}
}
