// Stand-in for the Microsoft PlayReady SDK v2 (com.microsoft.playready2, not served): a DRM failure
// (no licence, a refused or unreadable licence).
package com.microsoft.playready2;

public class DrmException extends Exception {

    private static final long serialVersionUID = 1L;

    public DrmException(String message) {
        super(message);
    }

    public DrmException(String message, Throwable cause) {
        super(message, cause);
    }
}
