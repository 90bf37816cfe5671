// Stand-in for the Microsoft PlayReady SDK v2 (com.microsoft.playready2, not served): several
// failures of one call; each is a suppressed exception.
package com.microsoft.playready2;

import java.util.List;

public class AggregateException extends Exception {

    private static final long serialVersionUID = 1L;

    public AggregateException(List<? extends Exception> causes) {
        super(causes.size() + " failures, first: " + causes.get(0).getMessage());
        for (Exception cause : causes) {
            addSuppressed(cause);
        }
    }
}
