// Stand-in for the Microsoft PlayReady SDK v2 (com.microsoft.playready2, not served): the licence
// task: a FutureTask that tells its listeners when it is done (licence applied, failed or
// cancelled), and tells a listener added later at once.
package com.microsoft.playready2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

final class n extends FutureTask<Object> implements ILicenseAcquisitionTask {

    private final List<ILicenseAcquirerListener> listeners = new ArrayList<>();

    @SuppressWarnings("unchecked")
    n(Callable callable) {
        super(callable);
    }

    @Override
    public void addLicenseAcquirerListener(ILicenseAcquirerListener listener) {
        synchronized (listeners) {
            if (!isDone()) {
                listeners.add(listener);
                return;
            }
        }
        listener.onAcquireLicenseCompleted(this);
    }

    @Override
    protected void done() {
        List<ILicenseAcquirerListener> toTell;
        synchronized (listeners) {
            toTell = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (ILicenseAcquirerListener listener : toTell) {
            listener.onAcquireLicenseCompleted(this);
        }
    }
}
