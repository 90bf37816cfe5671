// Stand-in for the Microsoft PlayReady SDK v2 (com.microsoft.playready2, not served): media that
// can't be opened or a selection that can't be played.
package com.microsoft.playready2;

public class MediaException extends Exception {

    private static final long serialVersionUID = 1L;

    public MediaException(String message) {
        super(message);
    }

    public MediaException(String message, Throwable cause) {
        super(message, cause);
    }
}
