// Stand-in for the Microsoft PlayReady SDK v2 (com.microsoft.playready2, not served): a licence
// failure that carries the custom data of the server's response.
package com.microsoft.playready2;

public class DrmExceptionWithCustomData extends DrmException {

    private static final long serialVersionUID = 1L;

    public DrmExceptionWithCustomData(DrmException cause, String customData) {
        super(cause.getMessage() + " (custom data: " + customData + ")", cause);
    }
}
