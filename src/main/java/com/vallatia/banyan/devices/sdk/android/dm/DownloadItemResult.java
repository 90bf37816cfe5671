/*
 * Plain holder for one download outcome: error and success descriptions, which stay null until
 * set, and an error code, which defaults to 0.
 */
package com.vallatia.banyan.devices.sdk.android.dm;

public class DownloadItemResult{
	private String errorDesc;
	private String successDesc;
	private int errorCode;
	public String getErrorDesc() {
		return errorDesc;
	}
	public void setErrorDesc(String errorDesc) {
		this.errorDesc = errorDesc;
	}
	public String getSuccessDesc() {
		return successDesc;
	}
	public void setSuccessDesc(String successDesc) {
		this.successDesc = successDesc;
	}
	public void setErrorCode(int errorCode){
		this.errorCode=errorCode;
	}
	public int getErrorCode(){
		return errorCode;
	}
}
