// Stand-in for the Cast Companion Library (com.google.android.libraries.cast.companionlibrary,
// not served): the process-wide manager of a video Cast session with the Default Media Receiver.
// The MediaRouter's routes are its devices: while a UI counts (incrementUiCounter) it watches
// them and tells its consumers whether a Cast device is there; when a Cast route is selected it
// tells them the device, launches the receiver application on it and tells them it connected.
// startVideoCastControllerActivity loads media on the connected device, which plays it from the
// given position when autoPlay is set.
package com.google.android.libraries.cast.companionlibrary.cast;

import android.content.Context;
import android.os.SystemClock;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoCastManager {

    private static VideoCastManager instance;

    private final String applicationId = CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID;
    private final MediaRouteSelector selector = new MediaRouteSelector.Builder()
            .addControlCategory(CastMediaControlIntent.categoryForCast(applicationId)).build();
    private final List<VideoCastConsumerImpl> consumers = new CopyOnWriteArrayList<>();

    private MediaRouter mediaRouter;
    private int uiCounter;
    private String sessionId;
    private MediaInfo remoteMedia;
    private long remotePositionMs;
    private long remoteRealtimeMs;
    private boolean remotePlaying;

    private final MediaRouter.Callback routerCallback = new MediaRouter.Callback() {
        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
            CastDevice device = CastDevice.getFromBundle(route.getExtras());
            if (device == null) {
                return;
            }
            for (VideoCastConsumerImpl consumer : consumers) {
                consumer.onDeviceSelected(device);
            }
            sessionId = UUID.randomUUID().toString();
            ApplicationMetadata metadata = new ApplicationMetadata(applicationId, "Default Media Receiver");
            for (VideoCastConsumerImpl consumer : consumers) {
                consumer.onApplicationConnected(metadata, sessionId, true);
            }
        }

        @Override
        public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route) {
            sessionId = null;
            remoteMedia = null;
            for (VideoCastConsumerImpl consumer : consumers) {
                consumer.onDeviceSelected(null);
            }
        }
    };

    private VideoCastManager() {
    }

    public static synchronized VideoCastManager getInstance() {
        if (instance == null) {
            instance = new VideoCastManager();
        }
        return instance;
    }

    /** The button offers the Default Media Receiver's devices; the router is the button's. */
    public void addMediaRouterButton(MediaRouteButton button) {
        button.setRouteSelector(selector);
        router(button.getContext());
    }

    public void addVideoCastConsumer(VideoCastConsumerImpl consumer) {
        if (consumer != null && !consumers.contains(consumer)) {
            consumers.add(consumer);
        }
    }

    /** A UI became visible: the first one starts watching the routes. */
    public synchronized void incrementUiCounter() {
        uiCounter++;
        if (uiCounter == 1 && mediaRouter != null) {
            mediaRouter.addCallback(selector, routerCallback, MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);
            boolean castPresent = false;
            for (MediaRouter.RouteInfo route : mediaRouter.getRoutes()) {
                castPresent |= route.matchesSelector(selector);
            }
            for (VideoCastConsumerImpl consumer : consumers) {
                consumer.onCastAvailabilityChanged(castPresent);
            }
        }
    }

    /** A UI went away: the last one stops watching the routes. */
    public synchronized void decrementUiCounter() {
        if (uiCounter > 0 && --uiCounter == 0 && mediaRouter != null) {
            mediaRouter.removeCallback(routerCallback);
        }
    }

    /** Loads the media on the connected device from position (ms), playing it if autoPlay. */
    public void startVideoCastControllerActivity(Context context, MediaInfo mediaInfo, int position,
            boolean autoPlay) {
        if (sessionId == null) {
            throw new IllegalStateException("Not connected to a Cast device");
        }
        remoteMedia = mediaInfo;
        remotePositionMs = position;
        remoteRealtimeMs = SystemClock.elapsedRealtime();
        remotePlaying = autoPlay;
    }

    public MediaInfo getRemoteMediaInformation() {
        return remoteMedia;
    }

    /** The position (ms) of the media on the device, running while it plays. */
    public long getCurrentMediaPosition() {
        return remotePlaying ? remotePositionMs + SystemClock.elapsedRealtime() - remoteRealtimeMs
                : remotePositionMs;
    }

    public boolean isConnected() {
        return sessionId != null;
    }

    private void router(Context context) {
        mediaRouter = MediaRouter.getInstance(context);
    }
}
