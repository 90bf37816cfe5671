// Stand-in for the Microsoft PlayReady SDK v2 (com.microsoft.playready2, not served): the download
// of one fragment in the background. get() gives the fragment's bytes as the server sent them, or
// throws the failure. Listeners are told on the looper of the thread that created the player, a
// listener added after the task finished at once.
package com.microsoft.playready2;

import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

public class FragmentFetchDataTask extends FutureTask<byte[]> {

    private final FragmentInfo fragmentInfo;
    private final Handler handler;
    private final List<IFragmentFetchDataListener> listeners = new ArrayList<>();

    FragmentFetchDataTask(final FragmentInfo fragmentInfo, Handler handler) {
        super(() -> {
            try (InputStream in = MediaDescription.open(fragmentInfo.url())) {
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    data.write(buffer, 0, n);
                }
                return data.toByteArray();
            }
        });
        this.fragmentInfo = fragmentInfo;
        this.handler = handler;
    }

    public FragmentInfo getFragmentInfo() {
        return fragmentInfo;
    }

    public void addFragmentFetchDataListener(IFragmentFetchDataListener listener) {
        synchronized (listeners) {
            if (!isDone()) {
                listeners.add(listener);
                return;
            }
        }
        handler.post(() -> listener.onFragmentFetchDataComplete(this));
    }

    public void removeFragmentFetchDataListener(IFragmentFetchDataListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    @Override
    protected void done() {
        handler.post(() -> {
            List<IFragmentFetchDataListener> toTell;
            synchronized (listeners) {
                toTell = new ArrayList<>(listeners);
                listeners.clear();
            }
            for (IFragmentFetchDataListener listener : toTell) {
                listener.onFragmentFetchDataComplete(this);
            }
        });
    }
}
