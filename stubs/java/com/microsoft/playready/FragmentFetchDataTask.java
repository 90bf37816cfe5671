// Stand-in for the Microsoft PlayReady SDK v1 (com.microsoft.playready, not served): the download of
// one fragment in the background, over the v2 task. get() gives the fragment's bytes or throws the
// failure.
package com.microsoft.playready;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

public class FragmentFetchDataTask {

    private final com.microsoft.playready2.FragmentFetchDataTask task;
    private final Map<IFragmentFetchDataListener, com.microsoft.playready2.IFragmentFetchDataListener> listeners = new HashMap<>();

    FragmentFetchDataTask(com.microsoft.playready2.FragmentFetchDataTask task) {
        this.task = task;
    }

    public byte[] get() throws InterruptedException, ExecutionException {
        return task.get();
    }

    public FragmentInfo getFragmentInfo() {
        return new FragmentInfo(task.getFragmentInfo());
    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        return task.cancel(mayInterruptIfRunning);
    }

    public void addFragmentFetchDataListener(final IFragmentFetchDataListener listener) {
        com.microsoft.playready2.IFragmentFetchDataListener v2 = t -> listener.onFragmentFetchDataComplete(this);
        synchronized (listeners) {
            listeners.put(listener, v2);
        }
        task.addFragmentFetchDataListener(v2);
    }

    public void removeFragmentFetchDataListener(IFragmentFetchDataListener listener) {
        com.microsoft.playready2.IFragmentFetchDataListener v2;
        synchronized (listeners) {
            v2 = listeners.remove(listener);
        }
        if (v2 != null) {
            task.removeFragmentFetchDataListener(v2);
        }
    }
}
