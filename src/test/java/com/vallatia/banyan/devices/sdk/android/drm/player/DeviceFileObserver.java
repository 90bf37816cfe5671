package com.vallatia.banyan.devices.sdk.android.drm.player;

import android.os.FileObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowFileObserver;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * FileObserver as on a device: watching a path whose folder doesn't exist (this machine has no
 * HDMI switch in /sys) watches nothing, where Robolectric's own shadow throws.
 */
@Implements(FileObserver.class)
public class DeviceFileObserver extends ShadowFileObserver {

    private final List<File> files = new ArrayList<>();

    @Override
    @Implementation
    protected void __constructor__(String path, int mask) {
        files.add(new File(path));
        super.__constructor__(path, mask);
    }

    @Override
    @Implementation
    protected void __constructor__(List<File> files, int mask) {
        this.files.addAll(files);
        super.__constructor__(files, mask);
    }

    @Override
    @Implementation
    protected synchronized void startWatching() throws IOException {
        for (File file : files) {
            if (!file.getAbsoluteFile().getParentFile().isDirectory()) {
                return;
            }
        }
        super.startWatching();
    }
}
