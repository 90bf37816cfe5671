package com.vallatia.banyan.devices.sdk.android.dm.manifest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Manifest instance.

 */
@SuppressWarnings("serial")
public class ManifestRequest implements Serializable {
	
	/**
	 * Serial Version UID.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * String Identifier of the Manifest.
	 */
	private String identifier;

	/**
	 * Items to be downloaded.
	 */
	private List<ManifestItem> items;
	
	/**
	 * Gets the identifier.
	 *
	 * @return the identifier
	 */
	public String getIdentifier() {
		return identifier;
	}

	/**
	 * Gets the items.
	 *
	 * @return the items
	 */
	public List<ManifestItem> getItems() {
		return items;
	}
	
	/**
	 * Sets the items.
	 *
	 * @param items the new items
	 */
	public void setItems(List<ManifestItem> items) {
		// The list is kept as given, not copied, so later changes to it show through here.
		this.items = items;
	}
	
	/**
	 * Gets the url's.
	 *
	 * @return the urls
	 */
	public List<String> getUrls() {
		// Needs items to be set. URLs are copied in item order, with nulls and duplicates
		// included.
		ArrayList<String> result = new ArrayList<String>();
		for (ManifestItem item: this.items)
			result.add(item.getUrl());			
		return result;
	}	
	
	/**
	 * Gets the bundle size.
	 *
	 * @return the bundle size
	 */
	public long getBundleSize() {
		// Sum of item sizes: items of 100, 200 and 300 give 600. A null item list gives 0.
		long res=0;
		if (this.items!=null) {
			for (ManifestItem item: this.items) {					
				res+=item.getSize();
			}
		}
		return res;
	}

	/**
	 * Sets the identifier.
	 *
	 * @param value the new identifier
	 */
	public void setIdentifier(String value) {
		this.identifier = value;
	}

	private String name;

	/**
	 * Get name of the manifest
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Set name of the manifest
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}

}
