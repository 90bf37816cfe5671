/*
 * Holds an asset title plus the string fields lockscreen_packshot, airplay_packshot and
 * blocking_image, with plain accessors that store and return values unchanged.
 */
package com.vallatia.whitebeam.cordova;

public class AssetInfo {
	private String asset_title;
    private String lockscreen_packshot;
    private String airplay_packshot;
    private String blocking_image;
	/**
	 * All four getters return null until the matching setter runs.
	 */
	public String getAsset_title() {
		return asset_title;
	}
	public void setAsset_title(String asset_title) {
		this.asset_title = asset_title;
	}
	public String getLockscreen_packshot() {
		return lockscreen_packshot;
	}
	public void setLockscreen_packshot(String lockscreen_packshot) {
		this.lockscreen_packshot = lockscreen_packshot;
	}
	public String getAirplay_packshot() {
		return airplay_packshot;
	}
	public void setAirplay_packshot(String airplay_packshot) {
		this.airplay_packshot = airplay_packshot;
	}
	public String getBlocking_image() {
		return blocking_image;
	}
	public void setBlocking_image(String blocking_image) {
		this.blocking_image = blocking_image;
	}
    
}
