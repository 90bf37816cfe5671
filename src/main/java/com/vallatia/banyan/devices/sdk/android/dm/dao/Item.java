package com.vallatia.banyan.devices.sdk.android.dm.dao;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * Object that represents an item. The items are the different files that
 * makes up a bundle.
 *
 */
public class Item implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Persisted through the state column. ORMLite stores enums by name by default, so renaming a
	 * constant breaks rows already stored.
	 */
	public enum ItemState {
		COMPLETED, DOWNLOADING, INCOMPLETED;
	}
	
	/**
	 * Primary key; it matches the String key type of the Item DAOs.
	 */
	@DatabaseField(id = true)
	private String itemID;

	/**
	 * Stored as one serialized value, so the column holds the whole list and cannot be queried by
	 * a single manifest ID.
	 */
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private ArrayList<String> associatedManifestIDs = new ArrayList<String>();

	@DatabaseField
	private String filePath;
	
	@DatabaseField
	private Date expireDate;
	
	@DatabaseField
	private long currentSize;
	
	@DatabaseField
	private long totalSize;
	
	@DatabaseField
	private ItemState state;
	
	/**
	 * Must match the itemID field name, which ORMLite uses as the column name by default.
	 */
	public static final String ITEM_ID_FIELD_NAME = "itemID";
	
	/**
	 * Gets the itemID
	 * 
	 * @return String itemID
	 */
	public String getItemID() {
		return itemID;
	}

	/**
	 * Sets the itemID
	 *  
	 * @param itemID - String containing the item id
	 */
	public void setItemID(String itemID) {
		this.itemID = itemID;
	}

	/**
	 * Gets the list of manifests associated to an item id
	 * 
	 * @return ArrayList<String>
	 */
	public ArrayList<String> getAssociatedManifestIDs() {
		return associatedManifestIDs;
	}

	/**
	 * Sets the list of manifests associated to an item id
	 * 
	 * @param associatedManifestIDs - ArrayList<String> containing the ids of the manifests
	 */
	public void setAssociatedManifestIDs(ArrayList<String> associatedManifestIDs) {
		this.associatedManifestIDs = associatedManifestIDs;
	}

	/**
	 * Adds a manifest to the associated list
	 * 
	 * @param manifestID - String containing the manifest id
	 */
	public void addAssociatedManifestID(String manifestID) {
		// Skips duplicates, so each manifest ID appears at most once.
		if (!this.isManifestAssociated(manifestID)) {
			associatedManifestIDs.add(manifestID);
		}
	}

	/**
	 * Gets the file path
	 * 
	 * @return String file pah
	 */
	public String getFilePath() {
		return filePath;
	}

	/**
	 * Sets the file path
	 * 
	 * @param filePath - String containing the item file path
	 */
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	/**
	 * Gets the item state
	 * 
	 * @return ItemState
	 */
	public ItemState getState() {
		return state;
	}

	/**
	 * Sets the item state
	 * 
	 * @param state - {@link ItemState}
	 */
	public void setState(ItemState state) {
		this.state = state;
	}

	/**
	 * Removes an associated manifest
	 * 
	 * @param manifestID - String containing manifest id
	 * @return boolean
	 */
	public boolean removeManifest(String manifestID) {
		// Removes one occurrence and returns false when the ID was not associated.
		return associatedManifestIDs.remove(manifestID); 
	}
	
	/**
	 * Checks if a manifest is associated to the item
	 * 
	 * @param manifestID - String containing manifest id
	 * @return boolean
	 */
	public boolean isManifestAssociated(String manifestID) {
		return associatedManifestIDs.contains(manifestID);
	}
	
	/**
	 * Returns the item's path
	 * 
	 * @return String containing the path of the file
	 */
	public String getItemDirectory() {
		String path = null;
		
		if (filePath != null) {
			// Example: "/data/b1/clip.mp4" gives "/data/b1", with no trailing slash. A path with
			// no '/' makes lastIndexOf return -1, and then substring throws.
			int index =  filePath.lastIndexOf("/");
			path = filePath.substring(0, index); 
		}
		
		return path;
	}

	/**
	 * Gets the expire date
	 * 
	 * @return Date
	 */
	public Date getExpiryDate() {
		return expireDate;
	}

	/**
	 * Sets the expire date
	 * 
	 * @param expiryDate - Date
	 */
	public void setExpiryDate(Date expiryDate) {
		this.expireDate = expiryDate;
	}
	
	@Override
	public int hashCode() {
		// Identity is itemID alone. It must be set before the item is hashed or compared, or this
		// throws NullPointerException.
		return itemID.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		// Both items need a non-null itemID; all other fields are ignored.
		return (obj instanceof Item) ? ((Item) obj).getItemID().equals(itemID) : false;
	}

	/**
	 * Gets the total size
	 * 
	 * @return long with total size of the item
	 */
	public long getTotalSize() {
		return totalSize;
	}

	/**
	 * Sets the item total size
	 *
	 * @param totalSize - long
	 */
	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	/**
	 * Gets the item's current size
	 *
	 * @return long
     */
	public long getCurrentSize() {
		return currentSize;
	}

	/**
	 * Sets the current size
	 *
	 * @param currentSize - long with item current size
	 */
	public void setCurrentSize(long currentSize) {
		this.currentSize = currentSize;
	}


	@Override
	public String toString() {
		return "Item [itemID=" + itemID + ", associatedManifestIDs="
				+ associatedManifestIDs + ", filePath=" + filePath
				+ ", expireDate=" + expireDate + ", currentSize="
				+ currentSize + ", totalSize=" + totalSize + ", state="
				+ state + "]";
	}

		
}
