// Stand-in for the support library's mediarouter-v7 (android.support.v7.media, not served): the
// media routes of a device that has its own (default) route and one cast device in reach. The
// cast route offers every Cast control category and carries its CastDevice in its extras. Route
// selection is process-wide; a callback hears of the selection and unselection of the routes that
// match its selector.
package android.support.v7.media;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.cast.CastDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class MediaRouter {

    public static final int CALLBACK_FLAG_PERFORM_ACTIVE_SCAN = 1;
    public static final int CALLBACK_FLAG_UNFILTERED_EVENTS = 2;
    public static final int CALLBACK_FLAG_REQUEST_DISCOVERY = 4;

    private static final String CAST_CATEGORY_PREFIX = "com.google.android.gms.cast.CATEGORY_CAST";

    private static Context globalContext;
    private static List<RouteInfo> routes;
    private static RouteInfo selectedRoute;
    private static final List<MediaRouter> routers = new ArrayList<>();

    private final Context context;
    private final List<CallbackRecord> callbacks = new ArrayList<>();

    private MediaRouter(Context context) {
        this.context = context;
    }

    /** One router per context; the routes and the selected route are shared by the application. */
    public static synchronized MediaRouter getInstance(Context context) {
        // Unlike the support library, which throws IllegalArgumentException for a null context and
        // IllegalStateException off the main thread, this stub checks neither; a null context
        // fails with NullPointerException.
        Context application = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // The two routes are made here rather than discovered by route providers, and are rebuilt
        // only when another application context arrives, which also forgets every router made
        // before.
        if (globalContext != application) {
            globalContext = application;
            Bundle extras = new Bundle();
            new CastDevice("cast-device-1", "Living Room TV").putInBundle(extras);
            RouteInfo defaultRoute = new RouteInfo("DEFAULT_ROUTE", "Phone", true, new Bundle(),
                    "android.media.intent.category.LIVE_AUDIO", "android.media.intent.category.LIVE_VIDEO");
            RouteInfo castRoute = new RouteInfo("cast-device-1", "Living Room TV", false, extras,
                    CAST_CATEGORY_PREFIX);
            routes = Collections.unmodifiableList(Arrays.asList(defaultRoute, castRoute));
            selectedRoute = defaultRoute;
            routers.clear();
        }
        for (MediaRouter router : routers) {
            if (router.context == context) {
                return router;
            }
        }
        MediaRouter router = new MediaRouter(context);
        routers.add(router);
        return router;
    }

    public List<RouteInfo> getRoutes() {
        return routes;
    }

    public RouteInfo getDefaultRoute() {
        return routes.get(0);
    }

    public RouteInfo getSelectedRoute() {
        return selectedRoute;
    }

    public void addCallback(MediaRouteSelector selector, Callback callback, int flags) {
        if (selector == null || callback == null) {
            throw new IllegalArgumentException("selector and callback must not be null");
        }
        for (CallbackRecord record : callbacks) {
            if (record.callback == callback) {
                record.selector = selector;
                record.flags |= flags;
                return;
            }
        }
        callbacks.add(new CallbackRecord(callback, selector, flags));
    }

    public void removeCallback(Callback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback must not be null");
        }
        for (int i = callbacks.size() - 1; i >= 0; i--) {
            if (callbacks.get(i).callback == callback) {
                callbacks.remove(i);
            }
        }
    }

    /**
     * There is no main-thread check here or in addCallback and removeCallback. The callbacks below
     * run before selectRoute returns, where the library posts them through its main-thread
     * handler.
     */
    public void selectRoute(RouteInfo route) {
        if (route == null) {
            throw new IllegalArgumentException("route must not be null");
        }
        RouteInfo previous;
        List<MediaRouter> all;
        synchronized (MediaRouter.class) {
            if (route == selectedRoute) {
                return;
            }
            previous = selectedRoute;
            selectedRoute = route;
            all = new ArrayList<>(routers);
        }
        for (MediaRouter router : all) {
            for (CallbackRecord record : new ArrayList<>(router.callbacks)) {
                if (record.filter(previous)) {
                    record.callback.onRouteUnselected(router, previous);
                }
            }
        }
        for (MediaRouter router : all) {
            for (CallbackRecord record : new ArrayList<>(router.callbacks)) {
                if (record.filter(route)) {
                    record.callback.onRouteSelected(router, route);
                }
            }
        }
    }

    private static final class CallbackRecord {
        final Callback callback;
        MediaRouteSelector selector;
        int flags;

        CallbackRecord(Callback callback, MediaRouteSelector selector, int flags) {
            this.callback = callback;
            this.selector = selector;
            this.flags = flags;
        }

        boolean filter(RouteInfo route) {
            return (flags & CALLBACK_FLAG_UNFILTERED_EVENTS) != 0 || route.matchesSelector(selector);
        }
    }

    public static class RouteInfo {

        private final String id;
        private final String name;
        private final boolean isDefault;
        private final Bundle extras;
        private final List<String> categories;

        RouteInfo(String id, String name, boolean isDefault, Bundle extras, String... categories) {
            this.id = id;
            this.name = name;
            this.isDefault = isDefault;
            this.extras = extras;
            this.categories = Arrays.asList(categories);
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public Bundle getExtras() {
            return extras;
        }

        public boolean isDefault() {
            return isDefault;
        }

        public boolean isSelected() {
            return selectedRoute == this;
        }

        /** A Cast category names its receiver application after a slash: any one is offered. */
        public boolean matchesSelector(MediaRouteSelector selector) {
            for (String wanted : selector.getControlCategories()) {
                for (String offered : categories) {
                    if (wanted.equals(offered) || (offered.equals(CAST_CATEGORY_PREFIX)
                            && wanted.startsWith(CAST_CATEGORY_PREFIX + "/"))) {
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public String toString() {
            return "MediaRouter.RouteInfo{ id=" + id + ", name=" + name + " }";
        }
    }

    public abstract static class Callback {

        public void onRouteSelected(MediaRouter router, RouteInfo route) {
        }

        public void onRouteUnselected(MediaRouter router, RouteInfo route) {
        }
    }
}
