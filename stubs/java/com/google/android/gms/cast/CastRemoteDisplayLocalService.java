// Stand-in for the Google Cast SDK of Play services (com.google.android.gms.cast, not served): the
// app's service that shows a Presentation on a Cast device's remote display. A plain Service:
// startService creates the app's subclass in process (one at a time), reports onServiceCreated,
// then opens the session with the device and has the subclass create its presentation on the
// remote display (the stand-in device mirrors the local default display); without a device the
// session fails with a Status. Callbacks come on the main looper. stopService dismisses the
// presentation and destroys the service.
package com.google.android.gms.cast;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.Display;

import com.google.android.gms.common.api.Status;

import java.lang.reflect.Method;

public abstract class CastRemoteDisplayLocalService extends Service {

    /** CastStatusCodes.INVALID_REQUEST */
    private static final int INVALID_REQUEST = 2001;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static CastRemoteDisplayLocalService instance;

    public interface Callbacks {

        void onServiceCreated(CastRemoteDisplayLocalService service);

        void onRemoteDisplaySessionStarted(CastRemoteDisplayLocalService service);

        void onRemoteDisplaySessionError(Status errorReason);
    }

    public static final class NotificationSettings {

        private PendingIntent notificationPendingIntent;

        private NotificationSettings() {
        }

        public PendingIntent getNotificationPendingIntent() {
            return notificationPendingIntent;
        }

        public static final class Builder {

            private final NotificationSettings settings = new NotificationSettings();

            public Builder setNotificationPendingIntent(PendingIntent notificationPendingIntent) {
                settings.notificationPendingIntent = notificationPendingIntent;
                return this;
            }

            public NotificationSettings build() {
                return settings;
            }
        }
    }

    /** The remote display is ready: show the presentation on it. */
    public abstract void onCreatePresentation(Display display);

    /** The remote display is going away: dismiss the presentation. */
    public abstract void onDismissPresentation();

    public static void startService(final Context context,
            final Class<? extends CastRemoteDisplayLocalService> serviceClass, final String applicationId,
            final CastDevice castDevice, final NotificationSettings notificationSettings,
            final Callbacks callbacks) {
        if (context == null || serviceClass == null || applicationId == null
                || notificationSettings == null || callbacks == null) {
            throw new IllegalArgumentException("Parameters cannot be null");
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                stopService();
                CastRemoteDisplayLocalService service;
                try {
                    service = serviceClass.getDeclaredConstructor().newInstance();
                    Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
                    attach.setAccessible(true);
                    attach.invoke(service, context);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot create " + serviceClass.getName(), e);
                }
                service.onCreate();
                instance = service;
                callbacks.onServiceCreated(service);
                if (castDevice == null) {
                    instance = null;
                    service.onDestroy();
                    callbacks.onRemoteDisplaySessionError(new Status(INVALID_REQUEST, "No Cast device"));
                    return;
                }
                DisplayManager displays = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
                service.onCreatePresentation(displays.getDisplay(Display.DEFAULT_DISPLAY));
                callbacks.onRemoteDisplaySessionStarted(service);
            }
        });
    }

    public static void stopService() {
        CastRemoteDisplayLocalService service = instance;
        if (service != null) {
            instance = null;
            service.onDismissPresentation();
            service.onDestroy();
        }
    }

    /** The running service, or null. */
    public static CastRemoteDisplayLocalService getInstance() {
        return instance;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
