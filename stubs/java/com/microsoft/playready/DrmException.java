// Stand-in for the Microsoft PlayReady SDK v1 (com.microsoft.playready, not served): a DRM failure
// (no licence, a refused or unreadable licence).
package com.microsoft.playready;

public class DrmException extends Exception {

    private static final long serialVersionUID = 1L;

    public DrmException(String message, Throwable cause) {
        super(message, cause);
    }
}
