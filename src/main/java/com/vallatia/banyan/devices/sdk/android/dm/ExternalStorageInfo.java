package com.vallatia.banyan.devices.sdk.android.dm;

/**
 * One of the app's external files dirs, with its free space and whether it is the selected root.
 */
public class ExternalStorageInfo {

	private String path;
	private long freeSize;
	private boolean selected;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public long getFreeSize() {
		return freeSize;
	}

	public void setFreeSize(long freeSize) {
		this.freeSize = freeSize;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
