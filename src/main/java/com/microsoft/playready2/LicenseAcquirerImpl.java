/*
 * Acquires PlayReady licenses in the background, and checks or deletes stored ones on the caller's
 * thread. acquireLicense wraps a LicenseAcquisitionCallable in an n task, registers this acquirer
 * as that task's listener, runs it on a shared cached thread pool and returns the task at once.
 * deleteLicense and isValidLicense each build a fresh f from the same factory.
 */
package com.microsoft.playready2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class LicenseAcquirerImpl extends m implements ILicenseAcquirer {
    /**
     * Cached pool: concurrent acquisitions each get a thread, and idle threads are reused.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private PlayReadyFactory playReadyFactory;

    LicenseAcquirerImpl(PlayReadyFactory playReadyFactory) {
        this.playReadyFactory = playReadyFactory;
    }

    protected final void finalize() throws Throwable {
        // shutdown refuses new submissions but lets already queued acquisitions run to the end.
        this.executor.shutdown();
    }

    public void deleteLicense(String keyId64) throws NullPointerException {
        if (keyId64 == null) {
            throw new NullPointerException("Invalid argument to deleteLicense, key id must not be null");
        }
        f playReady = new f(this.playReadyFactory);
        playReady.a(keyId64);
    }

    public boolean isValidLicense(String keyId64) throws NullPointerException, DrmException {
        if (keyId64 == null) {
            throw new NullPointerException("Invalid argument to deleteLicense, key id must not be null");
        }
        f playReady = new f(this.playReadyFactory);
        return playReady.b(keyId64);
    }

    public final ILicenseAcquisitionTask acquireLicense(String keyId64) {
        if (keyId64 == null) {
            throw new NullPointerException("Invalid argument to acquireLicense, key id must not be null");
        }
        // Checked on the caller's thread before anything is queued, so a missing plugin fails
        // immediately instead of inside the task.
        ILicenseAcquisitionPlugin theLicenseAcquisitionPlugin = getLicenseAcquisitionPlugin();
        if (theLicenseAcquisitionPlugin == null) {
            throw new IllegalStateException("No ILicenseAquisionPlugin has been set for this LicenseAcquirer, please call setLicenseAcquisitionPlugin with a valid plugin before calling AcquireLicense");
        }
        LicenseAcquisitionCallable callable = new LicenseAcquisitionCallable(this.playReadyFactory, theLicenseAcquisitionPlugin, keyId64);
        n task = new n(callable);
        // Registered before submit, so the listener is in place before the task can start running.
        task.addLicenseAcquirerListener(this);
        this.executor.submit(task);
        return task;
    }
}
