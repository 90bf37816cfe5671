/*
 * Runs three native checks in the order root, integrity, debug and reports the first that returns
 * exactly 1, or NONE otherwise; any other return value counts as not detected.
 */
package com.vallatia.banyan.devices.sdk.android.dm;

public class TamperDetector {

    public enum TAMPER_TYPE {ROOT, INTEGRITY, DEBUG, NONE};


    public TAMPER_TYPE tamperDetected() {
        if (rootDetected() == 1) {
            return TAMPER_TYPE.ROOT;
        }
        if (integrityDetected() == 1) {
            return TAMPER_TYPE.INTEGRITY;
        }
        if (debugDetected() == 1) {
            return TAMPER_TYPE.DEBUG;
        }
        return TAMPER_TYPE.NONE;
    }

    native public int rootDetected();

    native public int integrityDetected();

    native public int debugDetected();


}
