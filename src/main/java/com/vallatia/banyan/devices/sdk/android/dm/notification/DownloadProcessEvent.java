/*
 * Holds one download notification: byte counts, estimated time left, a description, the manifest
 * identifier, an OK or ERROR result, an error code and a list of bundle statuses. All fields are
 * filled through setters with no checks; the empty constructor leaves numbers at zero and
 * references null.
 */
package com.vallatia.banyan.devices.sdk.android.dm.notification;

import com.vallatia.banyan.devices.sdk.android.dm.dao.BundleData;

import java.util.List;

public class DownloadProcessEvent {
		/**
		 * Byte counts are floats, so above 16,777,216 not every whole byte count can be held
		 * exactly.
		 */
		private float downloadedBytes;
		
		private float totalBytes;			
		
		/**
		 * Milliseconds; its setter is named setStimatedTime, without the Millis suffix.
		 */
		private double stimatedTimeMillis;
		
		private String desc;
		
		private String manifestIdentifier;
		
		private Result result;
		
		/**
		 * Stays 0 until setErrorCode is called.
		 */
		private int errorCode;		
		
		/**
		 * The list reference passed to setStatus is stored as given, so later changes to that list
		 * show through.
		 */
		private List<BundleData> status;
		
		public DownloadProcessEvent() {						
		}
		
		public void setStatus(List<BundleData> status) {
			this.status = status;
		}
		
		public List<BundleData> getStatus() {
			return status;
		}
		
		public Result getResult() {
			return result;
		}

		public void setResult(Result result) {
			this.result = result;
		}
		
		public String getDesc() {
			return desc;
		}
		
		public void setDesc(String desc) {
			this.desc = desc;
		}
		
		public String getManifestIdentifier() {
			return manifestIdentifier;
		}
		
		public void setManifestIdentifier(String manifestIdentifier) {
			this.manifestIdentifier = manifestIdentifier;
		}
				
		public float getDownloadedBytes() {
			return downloadedBytes;
		}
		
		public void setDownloadedBytes(float downloadedBytes) {
			this.downloadedBytes = downloadedBytes;
		}
		
		public float getTotalBytes() {
			return totalBytes;
		}
		
		public void setTotalBytes(float totalBytes) {
			this.totalBytes = totalBytes;
		}
		
		/**
		 * Set estimated time left
		 * @param stimatedTimeMillis
		 */
		public void setStimatedTime(double stimatedTimeMillis) {
			this.stimatedTimeMillis = stimatedTimeMillis;
		}
		
		/**
		 * Get estimated time left
		 * @return the estimated time left
		 */
		public double getStimatedTimeMillis() {
			return stimatedTimeMillis;
		}

		public int getErrorCode() {
			return errorCode;
		}

		public void setErrorCode(int errorCode) {
			this.errorCode = errorCode;
		}	
		
		/**
		 * Outcome carried by the event.
		 */
		public enum Result {			
			OK, ERROR;			
		}
}
