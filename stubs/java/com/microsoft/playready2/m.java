// Stand-in for the Microsoft PlayReady SDK v2 (com.microsoft.playready2, not served): the base of
// the licence acquirer: it holds the plugin and, as a listener of its own tasks, passes each
// finished task on to the plugin when the plugin listens.
package com.microsoft.playready2;

abstract class m implements ILicenseAcquirerListener {

    private volatile ILicenseAcquisitionPlugin plugin;

    public void setLicenseAcquisitionPlugin(ILicenseAcquisitionPlugin plugin) {
        this.plugin = plugin;
    }

    ILicenseAcquisitionPlugin getLicenseAcquisitionPlugin() {
        return plugin;
    }

    @Override
    public void onAcquireLicenseCompleted(ILicenseAcquisitionTask task) {
        ILicenseAcquisitionPlugin thePlugin = plugin;
        if (thePlugin instanceof ILicenseAcquirerListener) {
            ((ILicenseAcquirerListener) thePlugin).onAcquireLicenseCompleted(task);
        }
    }
}
