package com.vallatia.banyan.devices.sdk.android.drm.player;

/**
 * Outcome of preparing a player, handed to {@link OnPrepareResultI}: OK, or ERROR with a code and a
 * description.
 */
public class PrepareResult {

    public enum RESULT_TYPE {
        OK,
        ERROR
    }

    private RESULT_TYPE result;
    private int errorCode;
    private String errorDesc;

    public RESULT_TYPE getResult() {
        return result;
    }

    public void setResult(RESULT_TYPE result) {
        this.result = result;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorDesc() {
        return errorDesc;
    }

    public void setErrorDesc(String errorDesc) {
        this.errorDesc = errorDesc;
    }
}
