/*
 * Connects a local video player to a Cast receiver in one of two modes, chosen by isDRM at
 * construction or later through setDRM and setMediaPlayer. In non-DRM mode the companion library's
 * VideoCastManager owns the route button, and once the receiver application connects it opens the
 * library's controller activity for mSelectedMedia at the stored position. In DRM mode a
 * MediaRouter callback waits for a selected route and starts a CastRemoteDisplayLocalService of
 * type PresentationService, which is then handed the player, its SurfaceHolder and the packshot.
 * The service, the casting flag and the packshot are static, so all instances share one session,
 * and the subtitle, resize and clear calls do nothing until that service exists.
 */
package com.vallatia.whitebeam.cordova.chromecast;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.CastRemoteDisplayLocalService;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.common.api.Status;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.vallatia.whitebeam.cordova.event.EventHandler;
import com.vallatia.whitebeam.cordova.event.PlayerEvent;

import java.util.List;

public class ChromeCastManager {

    private static final String TAG = ChromeCastManager.class.getName();

    private VideoCastManager mCastManager;
    private MediaRouter mMediaRouter;
    private MediaRouteSelector mMediaRouteSelector;
    private MediaRouter.Callback mMediaRouterCallback;
    private CastDevice mSelectedDevice;
    private VideoCastConsumerImpl mVideoCastConsumer;
    private MediaInfo mSelectedMedia;
    /**
     * Start offset passed to the controller activity when the receiver app connects;
     * setMediaPosition updates it and it defaults to 0.
     */
    private int position=0;

    /**
     * Chooses which of the two paths is set up; it stays false in the first three constructors, so
     * they always take the VideoCastManager path.
     */
    private boolean isDRM=false;

    private EventHandler eventHandler;

    /**
     * Static so isCasting() works without an instance; set true when non-DRM media loads or a
     * remote display session starts, and false on route unselection or a session error.
     */
    private static boolean isCasting=false;

    private static final String APPLICATION_ID = CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID;
    /**
     * Receiver app id used both for the DRM route selector's control category and for starting the
     * remote display service.
     */
    private static final String APPLICATION_ID_DRM = "YOUR_DRM_RECEIVER_APP_ID";

    private MediaRouteButton mMediaRouteButton;

    private Context context;

    /**
     * Surface the player drew into locally; it is handed to PresentationService together with the
     * player.
     */
    private SurfaceHolder initialSF;

    private CastMediaPlayerI mediaPlayer;

    /**
     * Static so a session started through another instance still receives them; they reach a
     * running service only when a player is attached or a session starts.
     */
    private static Drawable packshot;
    private static ImageView packshotImageView;

    /**
     * Set when a remote display session starts and cleared on route unselection; while non-null,
     * starting or attaching a player reconfigures this session instead of starting a new one.
     */
    private static CastRemoteDisplayLocalService service;

    /**
     * Non-DRM setup with no media: connecting loads nothing unless setSelectedMedia is called
     * before the receiver app connects.
     */
    public ChromeCastManager(Context context, MediaRouteButton mediaRouteButton) {
        Log.d(TAG,"ChromeCastManager constructor");
        this.context=context;
        this.mMediaRouteButton=mediaRouteButton;
        initializeCast(false);
        setupCastListener();
    }

    /**
     * Same non-DRM path, but the given media is loaded as soon as the receiver app connects; isDRM
     * is still false here, so setupCastListener(false) takes the companion library route.
     */
    public ChromeCastManager(Context context, MediaRouteButton mediaRouteButton, MediaInfo selectedMedia) {

        Log.d(TAG,"ChromeCastManager constructor");
        this.context=context;
        this.mMediaRouteButton=mediaRouteButton;
        this.mSelectedMedia=selectedMedia;
        initializeCast(false);
        setupCastListener(this.isDRM);

    }

    /**
     * Adds a start position, so the controller activity opens the media at that offset instead of
     * 0.
     */
    public ChromeCastManager(Context context, MediaRouteButton mediaRouteButton, MediaInfo selectedMedia, int position) {

        Log.d(TAG,"ChromeCastManager constructor");
        this.context=context;
        this.mMediaRouteButton=mediaRouteButton;
        this.mSelectedMedia=selectedMedia;
        this.position=position;

        initializeCast(false);
        setupCastListener(this.isDRM);


    }

    /**
     * With isDRM true, VideoCastManager is never fetched, so mCastManager stays null and the UI
     * counter methods skip it.
     */
    public ChromeCastManager(Context context, MediaRouteButton mediaRouteButton, boolean isDRM) {

        Log.d(TAG,"ChromeCastManager constructor");
        this.context=context;
        this.mMediaRouteButton=mediaRouteButton;
        this.isDRM=isDRM;

        initializeCast(this.isDRM);
        setupCastListener(this.isDRM);

    }

    /**
     * Registers with the EventHandler so that sendChromecastEvent can post. mMediaRouter is only
     * created on the DRM branch; setSelectedDevice and the session error path assume that branch
     * has already run.
     */
    private void initializeCast(Boolean isDRM) {
        Log.d(TAG,"initializeCast");
        Log.d(TAG,"isDRM:"+isDRM);
        eventHandler = EventHandler.getInstance();
        eventHandler.register(this);

        // setDRM and both setMediaPlayer overloads run this again, so the DRM branch rebuilds the
        // selector and router reference on each player change.
        if(isDRM==true)
            initializeMediaRouter();
        else
            initializeVideoCastManager();
    }

    private void initializeMediaRouter() {

        Log.d(TAG,"initializeMediaRouter");

        // Limits the button's route list to devices that match the DRM receiver app's control
        // category.
        mMediaRouteSelector = new MediaRouteSelector.Builder().addControlCategory(CastMediaControlIntent.categoryForCast(APPLICATION_ID_DRM)).build();

        mMediaRouteButton.setRouteSelector(mMediaRouteSelector);

        // The button is hidden on platform versions older than KitKat and otherwise shown at once,
        // even before any device is discovered.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            mMediaRouteButton.setVisibility(View.GONE);
        else
            mMediaRouteButton.setVisibility(View.VISIBLE);

        // Other DRM code reads this router field, so this step must run before the callback is set
        // up.
        mMediaRouter = MediaRouter.getInstance(context);

    }

    private void initializeVideoCastManager() {
        Log.d(TAG,"initializeVideoCastManager");
        // Fetches the companion library's shared instance and attaches the button to it, so route
        // selection goes through the library.
        mCastManager = VideoCastManager.getInstance();
        mCastManager.addMediaRouterButton(mMediaRouteButton);

    }

    /**
     * Chooses the route listener for the mode; the no-argument overload is the non-DRM consumer.
     */
    private void setupCastListener(boolean isDRM) {
        Log.d(TAG,"setupCastListener");
        Log.d(TAG,"isDRM:"+isDRM);
        if(isDRM==true)
            setupMediaRouterCallback();
        else
            setupCastListener();
    }

    private void setupMediaRouterCallback() {

        Log.d(TAG, "setupMediaRouterCallback");

        // The null check makes repeated calls add the callback only once; setMediaPlayer removes
        // and nulls the old one first so a fresh callback is registered.
        if(mMediaRouterCallback==null) {
            Log.d(TAG, "setupMediaRouterCallback. creating");
            mMediaRouterCallback = new MediaRouter.Callback() {
                @Override
                public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
                    Log.d(TAG, "onRouteSelected");

                    // The device is kept for the service start; with no player attached yet,
                    // selecting a route only records the device.
                    mSelectedDevice = CastDevice.getFromBundle(route.getExtras());

                    if (mediaPlayer != null)
                        startCastRemoteDisplayLocalService();

                }

                @Override
                public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route) {
                    Log.d(TAG, "onRouteUnselected");
                    // Clearing the static service makes the next selection start a new session
                    // instead of reusing the ended one.
                    isCasting = false;
                    try {
                        service = null;
                        // A NullPointerException from stopping is caught and only logged, so
                        // unselection still finishes with the flag and service cleared.
                        stopCasting();
                    } catch (NullPointerException e) {
                        Log.d(TAG, "not display available");
                    }
                }
            };

            // CALLBACK_FLAG_REQUEST_DISCOVERY keeps the router actively scanning for matching
            // devices while this callback is registered.
            mMediaRouter.addCallback(mMediaRouteSelector, mMediaRouterCallback, MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);
        }
    }

    private void clearInitialSF(){

        // Reset the surface format of the initial holder.
        initialSF.setFormat(PixelFormat.TRANSPARENT);
        initialSF.setFormat(PixelFormat.OPAQUE);
    }

    /**
     * Needs mSelectedDevice from an earlier route selection whenever no service exists yet.
     */
    public void startCastRemoteDisplayLocalService(){

        Log.d(TAG, "startCastRemoteDisplayLocalService. mediaPlayer "+mediaPlayer);

        // The event is posted before any session is confirmed, so listeners are told even if
        // starting the session later fails.
        sendChromecastEvent();

        // An existing session is reused: it gets the current player, surface and packshot instead
        // of a second service being started.
        if (service!=null) {

            ((PresentationService ) service).setMediaPlayer(this.mediaPlayer, initialSF);
            ((PresentationService ) service).setPackshot(packshot);
            ((PresentationService ) service).setPackshotImageView(packshotImageView);


        }
        else {
            // Tapping the service notification reopens this activity's class, and CLEAR_TOP with
            // SINGLE_TOP reuses an instance already on top instead of stacking a new one.
            Intent intent = new Intent(context, context.getClass());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent notificationPendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

            CastRemoteDisplayLocalService.NotificationSettings settings =
                    new CastRemoteDisplayLocalService.NotificationSettings.Builder()
                            .setNotificationPendingIntent(notificationPendingIntent).build();

            // The session is usable only once onRemoteDisplaySessionStarted fires; until then
            // service stays null and the subtitle and resize calls do nothing.
            CastRemoteDisplayLocalService.startService(
                    context.getApplicationContext(),
                    PresentationService.class, APPLICATION_ID_DRM,
                    mSelectedDevice, settings,
                    new CastRemoteDisplayLocalService.Callbacks() {
                        @Override
                        public void onServiceCreated(
                                CastRemoteDisplayLocalService service) {

                        }


                        @Override
                        public void onRemoteDisplaySessionStarted(
                                CastRemoteDisplayLocalService service) {

                            // Stored in the static field so later calls on any instance reach this
                            // session.
                            ChromeCastManager.service=service;
                            isCasting = true;
                            Log.d(TAG, "onServiceStarted. mediaPlayer "+mediaPlayer);
                            ((PresentationService ) service).setMediaPlayer(mediaPlayer, initialSF);
                            ((PresentationService ) service).setPackshot(packshot);
                            ((PresentationService ) service).setPackshotImageView(packshotImageView);

                        }

                        @Override
                        public void onRemoteDisplaySessionError(
                                Status errorReason) {
                            isCasting=false;

                            int errorCode = errorReason.getStatusCode();
                            Log.d(TAG, "onServiceError: "+errorCode);

                            // Selecting the default route unselects the cast route, which fires
                            // onRouteUnselected and stops the service.
                            initError();
                        }
                    });

        }
    }

    /**
     * Posts an OK result of type OUTPUT_CHROMECAST each time a session is started or reused.
     */
    private void sendChromecastEvent() {
        Log.d(TAG,"sendChromecastEvent");
        PlayerEvent ev = new PlayerEvent();
        ev.setResult(PlayerEvent.Result.OK);
        ev.setEventType(PlayerEvent.Type.OUTPUT_CHROMECAST);
        eventHandler.post(ev);
    }

    /**
     * A static call, so it ends the session no matter which instance started it; service is
     * cleared only later, in onRouteUnselected.
     */
    public void stopCasting(){

        Log.d(TAG,"stopCasting");
        CastRemoteDisplayLocalService.stopService();

    }

    /**
     * The toast is built before the route switch but shown only after it.
     */
    private void initError() {

        Toast errorToast = Toast.makeText(context
                        .getApplicationContext(),
                "Error starting the remote display",
                Toast.LENGTH_SHORT);

        mMediaRouter.selectRoute(mMediaRouter.getDefaultRoute()); // Switch back to the default route
        errorToast.show();
    }

    private void setupCastListener() {

        Log.d(TAG,"setupCastListener");
        mVideoCastConsumer = new VideoCastConsumerImpl() {

            @Override
            public void onApplicationConnected(ApplicationMetadata appMetadata,
                                               String sessionId, boolean wasLaunched) {

                Log.d(TAG, "onApplicationConnected");

                // The media is checked when the connection happens, so media set after connecting
                // is not loaded until the next connection.
                if (mSelectedMedia!=null) {
                    loadRemoteMedia(position, true);
                }

            }

            @Override
            public void onDeviceSelected(CastDevice device) {
                Log.d(TAG, "onDeviceSelected");

                Toast.makeText(context,"DEVICE SELECTED",Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onCastAvailabilityChanged(boolean castPresent) {
                Log.d(TAG, "onCastAvailabilityChanged: " + castPresent);
                // INVISIBLE keeps the button's layout space while no device is present.
                mMediaRouteButton.setVisibility(castPresent ? View.VISIBLE : View.INVISIBLE);
            }

        };

        mCastManager.addVideoCastConsumer(mVideoCastConsumer);
    }

    /**
     * Marks casting as soon as the controller activity is requested, before playback is confirmed.
     */
    private void loadRemoteMedia(int position, boolean autoPlay) {

        Log.d(TAG,"loadRemoteMedia: {position: "+position+";autoplay: "+autoPlay+"}");

        isCasting=true;

        mCastManager.startVideoCastControllerActivity(context, mSelectedMedia, position, autoPlay);

    }

    public void setSelectedMedia(MediaInfo selectedMedia) {

        Log.d(TAG, "setSelectedMedia");

        this.mSelectedMedia=selectedMedia;

    }


    public void incrementUiCounter() {

        Log.d(TAG, "incrementUiCounter");

        if (mCastManager != null) {
            // Re-fetches the singleton before incrementing; because of the null check this runs
            // only after the non-DRM path was set up.
            mCastManager = VideoCastManager.getInstance();
            mCastManager.incrementUiCounter();
        }

        if(isDRM==true) {
            // Resumes DRM discovery that decrementUiCounter removed.
            if (mMediaRouter != null)
                mMediaRouter.addCallback(mMediaRouteSelector, mMediaRouterCallback, MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);
        }

    }

    public void decrementUiCounter() {

        Log.d(TAG, "decrementUiCounter");


        if (mCastManager != null) {
            mCastManager.decrementUiCounter();
        }

        // In DRM mode, every decrement ends the remote display session and pauses route
        // discovery, which incrementUiCounter resumes.
        if(isDRM==true) {
            Log.d(TAG, "stop remote display");
            stopCasting();
            if (mMediaRouter != null)
                mMediaRouter.removeCallback(mMediaRouterCallback);
        }

    }

    /**
     * Used only when the receiver app next connects; a session already playing is not moved.
     */
    public void setMediaPosition(int position) {

        Log.d(TAG, "setPosition");

        this.position=position;
    }
    public boolean isDRM() {

        return isDRM;

    }

    public static boolean isCasting() {

        return isCasting;

    }

    /**
     * Turning DRM on builds the router and callback at once; turning it off only clears the flag
     * and leaves any router or listener in place.
     */
    public void setDRM(boolean isDRM) {

        this.isDRM=isDRM;

        if(isDRM==true) {
            initializeCast(this.isDRM);
            setupCastListener(this.isDRM);
        }

    }

    /**
     * context must be an Activity whose layout has a view with id media_route_button. A manager in
     * non-DRM mode has no mMediaRouter, so there is no callback to remove.
     */
    public void setMediaPlayer(CastMediaPlayerI mp, SurfaceHolder holder) {

        Log.d("", "setMediaPlayer: "+holder);

        this.initialSF=holder;
        this.mediaPlayer=mp;

        // Looks the button up again in the activity layout by resource name, replacing the one
        // given to the constructor.
        mMediaRouteButton = (MediaRouteButton) ((Activity) context).findViewById(context.getResources().getIdentifier("media_route_button", "id", ((Activity)context).getPackageName()));

        // Removing and nulling the callback lets setupMediaRouterCallback below register a new one
        // instead of skipping it on its null check.
        if (mMediaRouter != null)
            mMediaRouter.removeCallback(mMediaRouterCallback);
        mMediaRouterCallback=null;

        if(this.isDRM==true) {
            initializeCast(this.isDRM);
            setupCastListener(this.isDRM);
        }

        // With a session already running, the new player and surface take effect at once.
        if (service != null && isDRM==true) {

            Log.d(TAG, "service != null");
            ((PresentationService) service).setMediaPlayer(mp, initialSF);
            ((PresentationService) service).setPackshot(packshot);
            ((PresentationService) service).setPackshotImageView(packshotImageView);
        }

    }

	/**
	 * Always sets up the DRM path whatever the isDRM field holds, leaves that field unchanged, and
	 * keeps the previously stored surface holder.
	 */
	public void setMediaPlayer(CastMediaPlayerI mp) {
		
			this.mediaPlayer=mp;
				
			mMediaRouteButton = (MediaRouteButton) ((Activity) context).findViewById(context.getResources().getIdentifier("media_route_button", "id", ((Activity)context).getPackageName()));
			
			// A manager built in non-DRM mode has no router yet; initializeCast(true) creates it.
			if (mMediaRouter != null)
				mMediaRouter.removeCallback(mMediaRouterCallback);
			mMediaRouterCallback=null;
			
			initializeCast(true);
			setupCastListener(true);
			
			if (service != null) {
			
			Log.d(TAG, "service != null");
            ((PresentationService) service).setMediaPlayer(mp, initialSF);
            ((PresentationService) service).setPackshot(packshot);
            ((PresentationService) service).setPackshotImageView(packshotImageView);
			}
		
	}

   /**
    * Stored statically; a running service receives it only on the next player handoff or session
    * start.
    */
   public void setPackshot(Drawable packshot) {
       
       Log.d("Packshot", "Packshot ChromeCastManager: "+packshot);
       ChromeCastManager.packshot=packshot;

   }

   public void setPackshotImageView(ImageView packshotImageView) {
       
       Log.d("Packshot", "PackshotImageview ChromeCastManager: "+packshotImageView);
       ChromeCastManager.packshotImageView=packshotImageView;

   }

   /**
    * Forwarded only while a remote display session exists; otherwise the subtitle is dropped, not
    * queued.
    */
   public void showSubtitle(Drawable subtitle, int width, int height, Point position){


       if (service != null) {

           ((PresentationService ) service).showSubtitle(subtitle, width, height, position);

       }



   }

    public void hideSubtitle(){


        if (service != null) {

            ((PresentationService ) service).hideSubtitle();

        }

    }

    /**
     * Passes the new video size to the running session so it can lay out the video; nothing
     * happens without one.
     */
    public void onVideoSizeChanged(float width, float height){

        if(service != null){

            ((PresentationService ) service).onVideoSizeChanged(width, height);

        }

    }

    public void clearSurface(){

        if(service != null){

            ((PresentationService ) service).clearSurface();

        }

    }

    public CastDevice getSelectedDevice() {
		return mSelectedDevice;
	}

    /**
     * Selects each router route whose device matches, which fires onRouteSelected and starts the
     * service if a player is attached; if no route matches, only the field changes.
     */
    public void setSelectedDevice(CastDevice device) {
		
	    this.mSelectedDevice = device;
	    
	    List<MediaRouter.RouteInfo> routes =  mMediaRouter.getRoutes();
	    	    
	    for (MediaRouter.RouteInfo routeInfo : routes) {

	    	CastDevice castDevice = CastDevice.getFromBundle(routeInfo.getExtras());

	        if(castDevice!=null && castDevice.isSameDevice(mSelectedDevice)) 
	            mMediaRouter.selectRoute(routeInfo);
	    
	    }

    }
	
	
}
