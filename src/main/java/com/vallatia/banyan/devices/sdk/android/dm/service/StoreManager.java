package com.vallatia.banyan.devices.sdk.android.dm.service;

import android.content.Context;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.vallatia.banyan.devices.sdk.android.dm.dao.DatabaseHelper;
import com.vallatia.banyan.devices.sdk.android.dm.dao.Item;
import com.vallatia.banyan.devices.sdk.android.dm.manifest.ManifestRequest;
import com.vallatia.banyan.devices.sdk.android.dm.util.FileUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;

/**
 * Handles the file storage within the applications domain
 * 
 *
 */
public class StoreManager {

	private Context context;
	private String storePath;
	private DatabaseHelper databaseHelper = null;
	private RuntimeExceptionDao<Item, String> itemDao = null;

	/**
	 * Each instance opens its own DatabaseHelper, which closeHandler closes. storePath stays null
	 * with this constructor.
	 */
	public StoreManager( Context context) {
		this.context = context;
		this.databaseHelper = new DatabaseHelper(context);
		this.itemDao = databaseHelper.getItemRuntimeDao();
	}

	public StoreManager(Context context, String storePath) {
		this.context = context;
		this.databaseHelper = new DatabaseHelper(context);
		this.itemDao = databaseHelper.getItemRuntimeDao();
		this.storePath = storePath;
	}
	
	public String getStorePath() {
		return storePath;
	}

	public void setStorePath(String storePath) {
		this.storePath = storePath;
	}

	/**
	 * Adds a new entry
	 * 
	 * @param itemID
	 * @param manifestID
	 */
	public void addItem(String itemID, String manifestID) {
		// An existing item gains the manifest as one more owner, while a new item starts
		// INCOMPLETED. createOrUpdate persists either case.
		Item item;

		if (itemExists(itemID)) {
			item = getItem(itemID);
			item.addAssociatedManifestID(manifestID);
		} else {
			item = new Item();
			item.setItemID(itemID);
			item.setState(Item.ItemState.INCOMPLETED);
			item.addAssociatedManifestID(manifestID);
		}
		itemDao.createOrUpdate(item);

	}

	/**
	 * Removes a relationship between an item and a bundle
	 * 
	 * @param itemID
	 * @param manifestID
	 * @return
	 */
	public boolean removeItem(String itemID, String manifestID) {
		// Returns true whenever the item exists, even if this manifest was not linked to it. The
		// file and row are deleted only when the last owning manifest is removed.
		boolean result = false;
		if (itemExists(itemID)) {
			Item item = getItem(itemID);

			if (item.removeManifest(manifestID)) {
				if (item.getAssociatedManifestIDs().isEmpty()) {
					FileUtil.removeFile(item.getFilePath());
					itemDao.delete(item);
					// The directory is checked after the file is removed, so a directory emptied
					// by that removal is deleted too.
					checkDirectory(item.getItemDirectory());

				} else {
					itemDao.update(item);
				}
			}

			result = true;
		}
		return result;
	}

	/**
	 * 
	 * Deletes an item.
	 * 
	 * @param itemID
	 * @return
	 */
	public boolean removeItem(String itemID) {

		// Deletes the file and row even if other bundles still reference the item.
		boolean result = false;
		if (itemExists(itemID)) {
			Item item = getItem(itemID);

			FileUtil.removeFile(item.getFilePath());
			itemDao.delete(item);
			checkDirectory(item.getItemDirectory());

			result = true;
		}
		return result;
	}

	/**
	 * 
	 * If the directory is empty the method deletes it.
	 * 
	 * If not the nothing is done.
	 * 
	 * @param directory
	 */
	private void checkDirectory(String directory) {

		if (FileUtil.isDirectoryEmpty(directory)) {
			FileUtil.removeDirectory(directory);
		}

	}

	/**
	 * 
	 * Deletes all items from the internal storage that belong to the specified
	 * bundle. If an item belongs also to other bundles, it just removes the
	 * specified bundle from the relationship of item and bundles.
	 * 
	 * @param manifestID
	 */
	public void removeAllBundleItem(String manifestID) {

		// Items shared with other bundles keep their file and only lose this manifest.
		List<Item> items = getItems(manifestID);
		for (Item item : items) {
			removeItem(item.getItemID(), manifestID);
		}

	}

	/**
	 * Return all items for a given bundle
	 * 
	 * @param manifestID
	 * @return
	 */

	public List<Item> getItems(String manifestID) {
		// Loads every item and filters in memory, so the cost grows with the whole table.
		List<Item> items = itemDao.queryForAll();
		List<Item> res = new ArrayList<Item>();

		for (Item item : items) {
			if (item.isManifestAssociated(manifestID)) {
				res.add(item);
			}
		}

		return res;
	}

	/**
	 * Get an item in the store If it belongs to the bundle
	 * 
	 * @param itemID
	 * @return
	 */
	public Item getItem(String itemID, String manifestID) {
		// Returns null when the item is missing or not linked to this manifest.
		Item item = null;
		if (itemExists(itemID, manifestID)) {
			item = getItem(itemID);
		}
		return item;
	}

	public Item getItem(String itemID) {

		return itemDao.queryForId(itemID);
	}

	public List<Item> getAllItems() {

		List<Item> items = itemDao.queryForAll();

		return items;
	}

	/**
	 * Checks if item exists in the internal storage
	 * 
	 * @param itemID
	 * @return
	 */
	public boolean itemExists(String itemID) {

		return itemDao.idExists(itemID);
	}

	/**
	 * Checks if item exists and belongs to a certain bundle
	 * 
	 * @param itemID
	 * @return
	 */
	public boolean itemExists(String itemID, String manifestID) {

		// The short-circuit means getItem runs only for an existing ID and never dereferences
		// null.
		return itemDao.idExists(itemID)
				&& getItem(itemID).isManifestAssociated(manifestID);
	}

	public boolean fileExists(String itemID, String manifestID) {
		// True only for a linked item whose state is COMPLETED.
		return itemExists(itemID, manifestID)
				&& getItem(itemID, manifestID).getState().equals(
						Item.ItemState.COMPLETED);

	}

	public boolean changeItemState(final String itemID, final Item.ItemState state) {
		// Returns false and creates nothing when the item is missing. The setters below likewise
		// do nothing for unknown IDs.
		boolean result = false;
		if (itemExists(itemID)) {
			Item item = getItem(itemID);
			
			item.setState(state);
			this.itemDao.createOrUpdate(item);
			result = true;
		}

		return result;
	}

	public void setItemPath(String itemID, String filePathFromManifest) {
		if (itemExists(itemID)) {
			Item item = getItem(itemID);
			item.setFilePath(filePathFromManifest);
			itemDao.createOrUpdate(item);
		}

	}

	public void setItemCurrentSize(String itemID, long size) {
		if (itemExists(itemID)) {
			Item item = getItem(itemID);
			item.setCurrentSize(size);
			itemDao.createOrUpdate(item);
		}

	}

	public void setItemTotalSize(String itemID,long size) {
		if (itemExists(itemID)) {
			Item item = getItem(itemID);
			item.setTotalSize(size);
			itemDao.createOrUpdate(item);
		}
		
	}

	public void setItemExpiryDate(String itemID, Date date) {
		if (itemExists(itemID)) {
			Item item = getItem(itemID);
			item.setExpiryDate(date);
			itemDao.createOrUpdate(item);
		}
		
	}
	public void deleteStorage(){
		// Removes the database rows only. Files and directories on disk are left in place.
		List<Item> items = itemDao.queryForAll();
		for(Item item: items){
			itemDao.delete(item);
		}
	}

	public void closeHandler() {
		this.databaseHelper.close();

	}


	public long getBundleCurrentSize(ManifestRequest manifestRequest) {
		// Sums total sizes, not current sizes, of COMPLETED and INCOMPLETED items only. For
		// example, two INCOMPLETED items of 100 and 50 give 150 even before any bytes arrive.
		long res = 0;
		String manifestID = manifestRequest.getIdentifier();
		List<Item> items = getItems(manifestID);

		for (Item item : items) {
			if (item.getState().equals(Item.ItemState.COMPLETED) 
					|| item.getState().equals(Item.ItemState.INCOMPLETED)) {
				res += item.getTotalSize();
			}
		}
				
		
		return res;

	}

	/**
	 * Starts one Timer per item that has an expiry date. A date already past runs the task
	 * immediately. Only the first associated manifest is expired, and an item with no manifests
	 * throws.
	 */
	public void initalizeExpireDates() {
		List<Item> items = getAllItems();
		for(Item item : items){
			Date expiryDate = item.getExpiryDate();
			
			if(expiryDate != null){
				Timer timer = new Timer();
				ExpireDateTask expireDateTask = new ExpireDateTask(item.getAssociatedManifestIDs().get(0), context);
				timer.schedule(expireDateTask, expiryDate);
			}
		}
		
	}
	

}
