/*
 * Fetches a bootstrap configuration and then posts queued analytics events to each collector it
 * lists. initializeAnalytics builds the Retrofit service, creates the event queue and starts an
 * asynchronous bootstrap GET. sendEvent always queues its event, then waits, refetches or flushes,
 * depending on whether a bootstrap request is in flight, the bootstrap is invalid, or it is
 * usable. When the bootstrap reply or failure arrives, a default bootstrap stands in if needed and
 * everything queued meanwhile is flushed. initializeAnalytics must run before sendEvent, because
 * service and eventQueue are created there.
 */
package com.vallatia.whitebeam.analytics;

import android.util.Log;

import com.vallatia.whitebeam.analytics.config.EventType;
import com.vallatia.whitebeam.analytics.event.Event;
import com.vallatia.whitebeam.analytics.event.EventQueue;
import com.vallatia.whitebeam.analytics.response.Bootstrap;
import com.vallatia.whitebeam.analytics.response.Collector;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.GsonConverterFactory;
import retrofit2.Response;
import retrofit2.Retrofit;

public class AnalyticsManager {

    private static final String TAG = "AnalyticsManager";

    private AnalyticsService service;
    private Bootstrap bootstrap;
    private String bootstrapUrl;
    private Map<String, String> optionsForInitialization;
    /**
     * Start and end of the latest bootstrap call in device milliseconds; tsOffset takes their
     * midpoint as the moment the server stamped its timestamp.
     */
    private long bootstrapCallStartTs;
    private long bootstrapCallEndTs;
    private EventQueue eventQueue;
    /**
     * True while a bootstrap request is outstanding; during that time sendEvent only queues.
     */
    private boolean isInitializing;

    /**
     * onResponse gets the bootstrap plus the events a collector accepted, or null events when
     * nothing was queued; onFailure gets network errors from either call.
     */
    public interface AnalyticsClientCallback{
        void onResponse(Bootstrap bootstrap, List<Event> eventsToSend);
        void onFailure(Throwable throwable);
    }

    /**
     * Calling this again replaces service, options and queue, so any events still queued are
     * dropped with the old queue.
     */
    public void initializeAnalytics(String url, Map<String, String> options, final AnalyticsClientCallback callback) {
        Log.d(TAG, "initializeAnalytics");
        bootstrapUrl = url;
        String urlFormatted = addSlashToUrl(url);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(urlFormatted)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        service = retrofit.create(AnalyticsService.class);

        optionsForInitialization = options;
        isInitializing = true;
        eventQueue = new EventQueue();
        bootstrapCallStartTs = System.currentTimeMillis();

        getBootstrapAsync(options, callback);
    }

    /**
     * Retrofit's builder rejects a base URL without a trailing slash, so "host/api" becomes
     * "host/api/".
     */
    private String addSlashToUrl(String url) {
        String urlFormatted = url;
        if (!url.endsWith("/")) {
            urlFormatted += "/";
        }
        return urlFormatted;
    }

    private void getBootstrapAsync(Map<String, String> options, final AnalyticsClientCallback callback) {
        // The full bootstrap URL goes through @Url, so the base URL only satisfies the builder;
        // options become query parameters.
        Call<Bootstrap> call = service.getBootstrap(bootstrapUrl, options);
        call.enqueue(new Callback<Bootstrap>() {
            @Override
            public void onResponse(Response<Bootstrap> response) {
                getBootstrapAsyncOnResponse(response, callback);

            }

            @Override
            public void onFailure(Throwable t) {
                getBootstrapAsyncOnFailure(t, callback);
            }
        });
    }

    private void getBootstrapAsyncOnResponse(Response<Bootstrap> response, final AnalyticsClientCallback callback) {
        isInitializing = false;
        // The call's end time is kept whatever the status. Any code other than 200 falls back to
        // the default bootstrap but still flushes queued events.
        bootstrapCallEndTs = System.currentTimeMillis();
        if (response.code() == 200) {
            // Finished initialization
            bootstrap = response.body();
            sendEventsFromGetBootstrap(callback);
        } else {
            bootstrap = Bootstrap.getDefault();
            sendEventsFromGetBootstrap(callback);
        }
    }

    /**
     * The caller hears onFailure first and may then also get onResponse from the flush under the
     * default bootstrap, so one callback can see both.
     */
    private void getBootstrapAsyncOnFailure(Throwable t, final AnalyticsClientCallback callback) {
        isInitializing = false;
        bootstrapCallEndTs = System.currentTimeMillis();
        callback.onFailure(t);
        bootstrap = Bootstrap.getDefault();
        sendEventsFromGetBootstrap(callback);
    }

    private void sendEventsFromGetBootstrap(AnalyticsClientCallback callback) {
        if (!eventQueue.getEvents().isEmpty()) {
            // Use the same callback as before
            sendEventsToCollectorsAndEmptyQueue(eventQueue, callback);
        } else {
            // A null events list tells the caller initialization finished with nothing queued.
            callback.onResponse(bootstrap, null);
        }
    }

    public void sendEvent(EventType eventType, Map<String, String> params, final AnalyticsClientCallback callback) {
        Log.d(TAG, "sendEvent " + eventType);
        Event event = new Event(eventType, params);
        // The event is queued in every branch, so whichever flush runs next sends it.
        eventQueue.add(event);
        if (isInitializing) {
            // Will be sent after initialization
            Log.w(TAG, "sendEvent " + eventType + " will be sent after initialization.");
        } else if (!bootstrap.isValid()) {
            // Recall Bootstrap
            isInitializing = true;
            // Resetting the start time keeps tsOffset tied to this new call rather than the first
            // one.
            bootstrapCallStartTs = System.currentTimeMillis();
            // Use the same options as before
            getBootstrapAsync(optionsForInitialization, callback);
        } else {
            sendEventsToCollectorsAndEmptyQueue(eventQueue, callback);
        }
    }

    /**
     * Each collector gets only the events it allows, posted as one body, and the callback fires
     * once per collector reply. The queue is emptied once the requests are enqueued, not when they
     * succeed. With null collectors nothing is sent, no callback fires and the queue is kept.
     */
    private void sendEventsToCollectorsAndEmptyQueue(EventQueue eventQueue, AnalyticsClientCallback callback) {
        if (bootstrap.getCollectors() != null) {
            // Add offset to timestamps
            eventQueue.addOffsetToTimeStamp(tsOffset());
            for (Collector collector : bootstrap.getCollectors()) {
                List<Event> eventsToSend = eventQueue.getAllowedEventsForCollector(collector);

                if (!eventsToSend.isEmpty()) {
                    RequestBody postBody = eventQueue.getRequestBodyFromAllEvents(eventsToSend);

                    sendEventWithRetrofit(collector.getUrl(), postBody, eventsToSend, callback);
                }
            }

            eventQueue.empty();
        }
    }

    private void sendEventWithRetrofit(String collectorUrl, RequestBody postBody, final List<Event> eventsToSend,
                                       final AnalyticsClientCallback callback) {
        Call<Object> call = service.sendEvent(collectorUrl, postBody);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Response<Object> response) {
                callback.onResponse(bootstrap, eventsToSend);
            }

            @Override
            public void onFailure(Throwable t) {
                callback.onFailure(t);
            }
        });
    }

    private long tsOffset() {
        // Example: start 1000, end 1200, server timestamp 5100 gives midpoint 1100 and offset
        // 4000; with no bootstrap the offset is 0.
        return bootstrap != null ? bootstrap.getTimestamp() - (bootstrapCallStartTs+bootstrapCallEndTs)/2 : 0;
    }

}
