// Stand-in for the Microsoft PlayReady SDK v1 (com.microsoft.playready, not served): the licence
// acquirer, over a v2 acquirer. Its tasks tell their listeners (and the plugin, when the plugin
// listens) once the v2 task has finished.
package com.microsoft.playready;

final class LicenseAcquirer implements ILicenseAcquirer {

    private final com.microsoft.playready2.ILicenseAcquirer acquirer;
    private ILicenseAcquisitionPlugin plugin;

    LicenseAcquirer(com.microsoft.playready2.ILicenseAcquirer acquirer) {
        this.acquirer = acquirer;
    }

    @Override
    public void setLicenseAcquisitionPlugin(ILicenseAcquisitionPlugin plugin) {
        this.plugin = plugin;
        acquirer.setLicenseAcquisitionPlugin(plugin);
    }

    @Override
    public ILicenseAcquisitionTask acquireLicense(String keyId64) {
        final com.microsoft.playready2.ILicenseAcquisitionTask inner = acquirer.acquireLicense(keyId64);
        ILicenseAcquisitionTask task = new ILicenseAcquisitionTask() {
            @Override
            public void addLicenseAcquirerListener(ILicenseAcquirerListener listener) {
                inner.addLicenseAcquirerListener(finished -> listener.onAcquireLicenseCompleted(this));
            }
        };
        if (plugin instanceof ILicenseAcquirerListener) {
            task.addLicenseAcquirerListener((ILicenseAcquirerListener) plugin);
        }
        return task;
    }

    @Override
    public void deleteLicense(String keyId64) {
        acquirer.deleteLicense(keyId64);
    }
}
