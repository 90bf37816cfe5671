/*
 * Runs the download manager as a sticky Android service. Each start intent names an action and may
 * carry a manifest inline, serialized, by identifier or by URI; the manifest is validated and
 * turned into a Request that doRequest dispatches. A bundle's items download one at a time:
 * getNextAvailableItemIndex picks the next item, downloadItems starts its handler, and the success
 * callback chains on until the bundle completes and downloadNextBundle takes the next queued
 * request. Running handlers sit in the ParallelTaskHandler by bundle id, statuses in
 * BundleStatusDao and item records in StoreManager. Connectivity changes move work between PENDING
 * and PENDING_NETWORK, and timers fire ExpireDateTask at item expiry dates.
 */
package com.vallatia.banyan.devices.sdk.android.dm.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.google.gson.Gson;
import com.vallatia.banyan.devices.sdk.android.dm.AcquireLicenseItemCallback;
import com.vallatia.banyan.devices.sdk.android.dm.BundleManager;
import com.vallatia.banyan.devices.sdk.android.dm.DownloadItemCallback;
import com.vallatia.banyan.devices.sdk.android.dm.DownloadItemResult;
import com.vallatia.banyan.devices.sdk.android.dm.ManifestManager;
import com.vallatia.banyan.devices.sdk.android.dm.TamperDetector;
import com.vallatia.banyan.devices.sdk.android.dm.dao.BundleData;
import com.vallatia.banyan.devices.sdk.android.dm.dao.BundleQueueData;
import com.vallatia.banyan.devices.sdk.android.dm.dao.Item;
import com.vallatia.banyan.devices.sdk.android.dm.dao.Item.ItemState;
import com.vallatia.banyan.devices.sdk.android.dm.delegate.HttpDelegateStore;
import com.vallatia.banyan.devices.sdk.android.dm.exception.PIKSException;
import com.vallatia.banyan.devices.sdk.android.dm.itemhandler.HandlerStore;
import com.vallatia.banyan.devices.sdk.android.dm.itemhandler.PIKSDownloadItem;
import com.vallatia.banyan.devices.sdk.android.dm.itemhandler.PIKSDownloadItemData;
import com.vallatia.banyan.devices.sdk.android.dm.itemhandler.PIKSDownloadItemI;
import com.vallatia.banyan.devices.sdk.android.dm.itemhandler.PIKSDownloadItemI.Command;
import com.vallatia.banyan.devices.sdk.android.dm.itemhandler.PIKSFactoryItemHandlerI;
import com.vallatia.banyan.devices.sdk.android.dm.manifest.ManifestItem;
import com.vallatia.banyan.devices.sdk.android.dm.manifest.ManifestRequest;
import com.vallatia.banyan.devices.sdk.android.dm.manifest.ManifestUtil;
import com.vallatia.banyan.devices.sdk.android.dm.service.event.DownloadProgress;
import com.vallatia.banyan.devices.sdk.android.dm.service.event.DownloadResult.Result;
import com.vallatia.banyan.devices.sdk.android.dm.service.notification.DownloadManagerNotification;
import com.vallatia.banyan.devices.sdk.android.dm.service.notification.NotificationManager;
import com.vallatia.banyan.devices.sdk.android.dm.service.receiver.ConnectionReceiver;
import com.vallatia.banyan.devices.sdk.android.dm.service.util.BundleStatusDao;
import com.vallatia.banyan.devices.sdk.android.dm.service.util.ParallelTaskHandler;
import com.vallatia.banyan.devices.sdk.android.dm.service.util.QueueHandler;
import com.vallatia.banyan.devices.sdk.android.dm.util.CheckResumeHttpRequest;
import com.vallatia.banyan.devices.sdk.android.dm.util.CheckResumeHttpRequestCallBack;
import com.vallatia.banyan.devices.sdk.android.dm.util.DMManifestUtil;
import com.vallatia.banyan.devices.sdk.android.dm.util.FileUtil;
import com.vallatia.banyan.devices.sdk.android.dm.util.JSONSchemaValidator;
import com.vallatia.banyan.devices.sdk.android.dm.util.NetworkUtil;
import com.vallatia.banyan.devices.sdk.android.dm.util.SharedPreferencesUtil;
import com.vallatia.banyan.devices.sdk.android.dm.util.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

public class DownloadService extends Service {
	
	private static final String TAG = DownloadService.class.getName();
	
	/**
	 * Item handlers currently running, looked up and removed by bundle identifier; onDestroy and
	 * stopDownloadForConnection pass its size to the queue when moving running work back.
	 */
	private ParallelTaskHandler parallelTaskHandler = new ParallelTaskHandler();
	private StoreManager storageManager;
	
	private NotificationManager notificationManager;
	private ConnectionReceiver connectionReceiver;
	private QueueHandler queue;
	private BundleStatusDao bundleStatusDao;
	/**
	 * Static so isServiceStarted can be read without an instance; it is set true only once
	 * onCreate passes the tamper check, and false again in onDestroy.
	 */
	private static boolean serviceStarted;
	/**
	 * Holds at most one pending expiry task per manifest id; setExpireAlarm cancels and replaces
	 * the earlier one.
	 */
	private HashMap<String, ExpireDateTask> expireDateTasks = new HashMap<String, ExpireDateTask>();
	
	/**
	 * Bundles whose licenses are still being acquired and that are not yet in the queue;
	 * doGetStatus hands this list to StatusManager so they still appear in status reports.
	 */
	private ArrayList<BundleQueueData> preprocessRequest = new ArrayList<BundleQueueData>();
	
	private HttpDelegateStore mHttpDelegateStore;
	private HandlerStore mHandlerStore;
	
	static {
	    // The native library is loaded when the class initializes; a load failure is only printed,
	    // so class loading continues.
	    try {
	        System.loadLibrary("dlm");
	    } catch (UnsatisfiedLinkError e) {
	        e.printStackTrace();
	    }
	}
	
	public void onCreate() {	
		super.onCreate();
		
		
		// All setup below runs only when TamperDetector reports NONE; otherwise the collaborators
		// stay null and serviceStarted is not set.
		TamperDetector td = new TamperDetector();
		if(td.tamperDetected() == TamperDetector.TAMPER_TYPE.NONE) {
			setServiceStarted(true);	
			notificationManager = new NotificationManager(this);
			bundleStatusDao = new BundleStatusDao(this);
			queue = new QueueHandler(this);
			queue.setDownloadService(this);
			storageManager = new StoreManager(this);
			
			
			// Bundles still marked ACTIVE were running when the service last stopped. Each one is
			// put at the front of the queue as a resume. Its items left in DOWNLOADING become
			// INCOMPLETED so getNextAvailableItemIndex picks them again. Its ACTIVE row is then
			// dropped, and doDownloadAction writes it back when the resume starts.
			List<BundleData> status = bundleStatusDao.getBundles();			
			for(BundleData bundle : status) {
				if(bundle.getStatus().equals("ACTIVE")) {
					Gson gson = new Gson();
					ManifestRequest request = gson.fromJson(bundle.getManifest(), ManifestRequest.class);
	
					queue.addFirst(request, "com.vallatia.banyan.devices.sdk.android.dm.RESUME_DOWNLOAD_DATA");
					
					List<ManifestItem> items = request.getItems();
					for(ManifestItem manifestItem : items) {
						// Items are keyed by their URL throughout the store.
						String id = manifestItem.getUrl();
						Item storageItem = storageManager.getItem(id);
						if(storageItem != null) {
							if (storageItem.getState().equals(ItemState.DOWNLOADING)) {
								storageManager.changeItemState(id, ItemState.INCOMPLETED);
							}
						}
					}
					bundleStatusDao.remove(bundle);
				}
			}

			// Expiry timers live only in memory, so they are rebuilt from the stored items each
			// time the service is created.
			initalizeExpireDates();
	
			// The connectivity receiver is registered last, after the queue it acts on has been
			// restored.
			connectionReceiver = new ConnectionReceiver(this);				
			connectionManager();
		}
	}

	/**
	 * Re-arms an expiry timer for each stored item that has a date, keyed by the first manifest id
	 * the item is associated with. setExpireAlarm keeps one task per manifest id, so a later item
	 * of the same bundle replaces the earlier item's timer.
	 */
	private void initalizeExpireDates() {
		List<Item> items = storageManager.getAllItems();
		for (Item item : items) {
			Date expiryDate = item.getExpiryDate();
			if (expiryDate != null) {
				setExpireAlarm(item.getAssociatedManifestIDs().get(0), expiryDate);
			}
		}

	}


	/**
	 * START_STICKY asks the system to recreate the service after it is killed, and in that case
	 * the intent may be null, which is why a null intent is ignored. Manifest or validation errors
	 * are not rethrown; they are broadcast on ACTION_BUNDLE_CHECK with the error code and whatever
	 * manifest the exception carries.
	 */
	public int onStartCommand (Intent intent, int flags, int startId) {
		Log.d(TAG,"onStartCommand");
		TamperDetector td = new TamperDetector();
		if(td.tamperDetected() == TamperDetector.TAMPER_TYPE.NONE) {
			if(intent != null) {
				String action = intent.getAction();
				Log.d(TAG,"action " +action);
				try {
					processManifest(intent, action);
				} catch (PIKSException e) {
					e.printStackTrace();							
					MessagingUtil.sendBroadcastDMWithError(DownloadService.this, "com.vallatia.banyan.devices.sdk.android.dm.ACTION_BUNDLE_CHECK",
							e.getManifestRequest(), e.getManifestIdentifier(), Result.ERROR, e.getMessage(), e.getErrorCode());
				}
			}
		}
		
		return START_STICKY;
	}
	
	
	/**
	 * User can pass manifest as json, serializable object or as uri, 
	 * so here we normalize the input and try to get the manifest object
	 * @param intent
	 * @param action
	 * @throws PIKSException
	 */
	private void processManifest(Intent intent, String action) throws PIKSException {
		// Lookup order is a manifest resolved from DATA_MANIFEST_IDENTIFIER for by-id actions,
		// then the serialized DATA_MANIFEST extra, and the DATA_MANIFEST_URI only when both are
		// null.
		ManifestRequest manifestRequest = getManifestFromIdentifier(intent, action);
		
		if (manifestRequest == null) {
			manifestRequest = (ManifestRequest)intent.getSerializableExtra("DATA_MANIFEST");		
		}
		
		Uri manifestUri = intent.getParcelableExtra("DATA_MANIFEST_URI");
		
		// Actions outside manifestNecessary, such as PAUSE_DOWNLOAD_DATA, GET_STATUS or
		// SET_WIFI_PREFERENCE, go on without a manifest; the others fail with INVALID_MANIFEST
		// when no source yields one.
		if(manifestNecessary(action)) {
			if(manifestRequest != null) {
				validateAndDoOnStartCommand(intent, manifestRequest, null, action);
			}
			else {	
				if(manifestUri == null) {
					throw new PIKSException(PIKSException.INVALID_MANIFEST_NULL, PIKSException.INVALID_MANIFEST, null, null);
				}
				getManifestFromUriAndValidate(intent, manifestUri, action);
			}
		}
		else {
			validateAndDoOnStartCommand(intent, null, null, action);
		}
	}
	
	
	/**
	 * if the action is <br/>RESUME_DOWNLOAD_DATA_BY_ID, 
	 * 						CANCEL_DOWNLOAD_DATA_BY_ID,
	 * 						COMMAND_REFRESH_LICENSE
	 *
	 * we must find the manifest or try to find them in a different places like
	 * 							- is downloading
	 * 							- in the database
	 * 							- database queue
	 * @param intent
	 * @param action
	 * @return
	 */
	private ManifestRequest getManifestFromIdentifier(Intent intent, String action) {
		// Returns null for any other action, and also when the identifier is missing or unknown in
		// every place searched.
		ManifestRequest result = null;
		
		if(action != null && 
				(action.equals("com.vallatia.banyan.devices.sdk.android.dm.RESUME_DOWNLOAD_DATA_BY_ID")   				 
						||action.equals("com.vallatia.banyan.devices.sdk.android.dm.CANCEL_DOWNLOAD_DATA_BY_ID")
						|| action.equals("com.vallatia.banyan.devices.sdk.android.dm.COMMAND_REFRESH_LICENSE"))) {
			String identifier  = intent.getStringExtra("DATA_MANIFEST_IDENTIFIER");
			// A running handler is checked first because it holds the manifest of an active
			// download.
			PIKSDownloadItemI runningHandler = null;
			if(identifier != null) {
				runningHandler = parallelTaskHandler.get(identifier);
			}
			
			if ( runningHandler != null ) {				 
				result = runningHandler.getManifestRequest();
			}
			
			if(identifier != null && result == null) {
		
				// Next comes the persisted status row; a parse failure is only printed, and the
				// search goes on to the queue.
				BundleData bundleData = bundleStatusDao.getBundle(identifier);
				if(bundleData != null) {
					String manifestJson = bundleData.getManifest();
				
					try {
						result = DMManifestUtil.getManifestFromJson(this, manifestJson);
					} catch (PIKSException e) {
						e.printStackTrace();
					}
				}
				
			}
			
			if(result == null) {
				try {
					// Last come the queued bundles. This step is reached with a null identifier
					// too, and a PIKSException here is printed, leaving the result null.
					result = queue.getBundle(identifier);
				} catch (PIKSException e) {
					e.printStackTrace();
				}
			}
		}
		Log.d(TAG,"getManifestFromIdentifier" + result);
		return result;
	}
	
	
	/**
	 * Get the manifest from the path and validate them
	 * @param intent
	 * @param manifestUri
	 * @param action
	 * @throws PIKSException
	 */
	private void getManifestFromUriAndValidate(final Intent intent, Uri manifestUri, final String action) throws PIKSException {
		// A file URI is read synchronously, so its errors propagate to onStartCommand. Any other
		// scheme is fetched by ManifestManager and handled in callbacks, where exceptions cannot
		// reach that catch, so they are broadcast on ACTION_BUNDLE_CHECK instead.
		if(manifestUri.getScheme().equals("file")) {
			String result = DMManifestUtil.getManifestFromPath(this, manifestUri);
			validateAndDoOnStartCommand(intent, null, result, action);
		}
		else {
			ManifestManager  manifestManager = new ManifestManager(this);
			manifestManager.getManifestRequest(manifestUri, new DownloadItemCallback() {
				
				@Override
				public void onSucess(Object result) {
					try {
						validateAndDoOnStartCommand(intent, null, (String)result, action);
					} catch (PIKSException e) {
						MessagingUtil.sendBroadcastDMWithError(DownloadService.this, "com.vallatia.banyan.devices.sdk.android.dm.ACTION_BUNDLE_CHECK",
																e.getManifestRequest(), e.getManifestIdentifier(), 
																Result.ERROR, e.getMessage(), e.getErrorCode());
					}					
				}
				
				@Override
				public void onError(PIKSException error) {					
					MessagingUtil.sendBroadcastDMWithError(DownloadService.this, "com.vallatia.banyan.devices.sdk.android.dm.ACTION_BUNDLE_CHECK",
							error.getManifestRequest(), error.getManifestIdentifier(), Result.ERROR, error.getMessage(), error.getErrorCode());
				}
			});
		}
	}
	

	
	/**
	 * Validate manifest according with json schema and other validations
	 * @param manifestRequest
	 * @param manifestJson
	 * @param action
	 * @throws PIKSException
	 */
	private void validate(ManifestRequest manifestRequest, String manifestJson,
			String action) throws PIKSException {
		
		// When JSON is given, it is checked against the schema read from the raw resource before
		// it is parsed; the parsed manifest replaces only this method's parameter.
		if(manifestJson != null) {
			String manifestJSONSchema = FileUtil.readFileFromRaw(this);
			JSONSchemaValidator.validate(manifestJson, manifestJSONSchema);
			manifestRequest = DMManifestUtil.getManifestFromJson(this, manifestJson);
		}
		
		// The flag passed to ManifestUtil.validate is true only for DOWNLOAD_DATA,
		// RESUME_DOWNLOAD_DATA and RESUME_DOWNLOAD_DATA_BY_ID, the actions checkFreeSpaceNecessary
		// lists.
		if(checkFreeSpaceNecessary(action)) {
			ManifestUtil.validate(this, manifestRequest, true);
		}
		else {
			ManifestUtil.validate(this, manifestRequest, false);
		}				
	}
	
	
	
	/**
	 * validate the manifest
	 * @param intent
	 * @param manifestRequest
	 * @param manifestJson
	 * @param action
	 */
	private void validateAndDoOnStartCommand(Intent intent, ManifestRequest manifestRequest, String manifestJson, String action) throws PIKSException {
		// Only actions that need a manifest are validated and acknowledged with Bundle Accepted; a
		// failed validation throws before the acknowledgement and before any work starts.
		if(manifestNecessary(action)) {
			validate(manifestRequest, manifestJson, action);
			// validate only reassigns its own parameter, so when the manifest came as JSON it is
			// parsed again here before being passed on, and before "Bundle Accepted" names it.
			if (manifestRequest == null) {
				manifestRequest = DMManifestUtil.getManifestFromJson(this, manifestJson);
			}
			MessagingUtil.sendBroadcastDM(this, "com.vallatia.banyan.devices.sdk.android.dm.ACTION_BUNDLE_CHECK", manifestRequest, null, Result.OK, "Bundle Accepted", null);
		}
	
		doOnStartCommand(intent, action, manifestRequest);
	}
	
	

	/**
	 * Lists the seven actions that require a manifest; any other action, including null, gives
	 * false.
	 */
	private boolean manifestNecessary(String action) {
		return "com.vallatia.banyan.devices.sdk.android.dm.DOWNLOAD_DATA".equals(action) 
				|| "com.vallatia.banyan.devices.sdk.android.dm.RESUME_DOWNLOAD_DATA".equals(action)
				|| "com.vallatia.banyan.devices.sdk.android.dm.CHANGE_POS_BUNDLE".equals(action)
				|| "com.vallatia.banyan.devices.sdk.android.dm.CANCEL_DOWNLOAD_DATA".equals(action) 
				|| "com.vallatia.banyan.devices.sdk.android.dm.CANCEL_DOWNLOAD_DATA_BY_ID".equals(action)
				|| "com.vallatia.banyan.devices.sdk.android.dm.RESUME_DOWNLOAD_DATA_BY_ID".equals(action)
				|| "com.vallatia.banyan.devices.sdk.android.dm.COMMAND_REFRESH_LICENSE".equals(action);
	}
	
	private boolean checkFreeSpaceNecessary(String action) {
		return "com.vallatia.banyan.devices.sdk.android.dm.DOWNLOAD_DATA".equals(action) 
				|| "com.vallatia.banyan.devices.sdk.android.dm.RESUME_DOWNLOAD_DATA".equals(action)
				|| "com.vallatia.banyan.devices.sdk.android.dm.RESUME_DOWNLOAD_DATA_BY_ID".equals(action);
	}
	
	
	/**
	 * Process a manifest depending on the command
	 * @param intent
	 * @param action
	 * @param manifest
	 * @throws PIKSException
	 */
	private void doOnStartCommand(Intent intent, String action, 
								  ManifestRequest manifest) throws PIKSException {
		Log.d(TAG, "doOnStartCommand. action:" + action);
		Log.d(TAG, "doOnStartCommand. manifestId:" + (manifest != null ? manifest.getIdentifier() : null));
		String identifier = intent.getStringExtra("DATA_MANIFEST_IDENTIFIER");
		Log.d(TAG, "doOnStartCommand. identifier:" + identifier);
		// Missing extras default to no Wi-Fi preference and one active bundle; these values reach
		// only the Request built by createRequest.
		boolean userWifiPreference = intent.getBooleanExtra("DATA_USER_WIFI_PREFERENCE", false);			
		int maxActiveBundle = intent.getIntExtra("DATA_USER_MAX_ACTIVE_BUNDLE", 1);
		// Notification settings from the intent are applied for every action before dispatch.
		setNotificationConfig(intent);	
		Request request = null;
		if ("com.vallatia.banyan.devices.sdk.android.dm.DOWNLOAD_DATA".equals(action) || "com.vallatia.banyan.devices.sdk.android.dm.RESUME_DOWNLOAD_DATA".equals(action)
				|| "com.vallatia.banyan.devices.sdk.android.dm.RESUME_DOWNLOAD_DATA_BY_ID".equals(action)) {
			// A new download is not queued yet. It is recorded as preprocessing and its licenses
			// are fetched item by item, and acquireLicenses queues it after the last license
			// succeeds. Resumes are queued directly, and the queue is asked for the next bundle to
			// run, which may be a different one.
			if("com.vallatia.banyan.devices.sdk.android.dm.DOWNLOAD_DATA".equals(action)) {
				addToPreProcessRequest(manifest, action);
				acquireLicenses(manifest, "com.vallatia.banyan.devices.sdk.android.dm.DOWNLOAD_DATA", 0);
			}
			else {
				queue.add(manifest, action);					
				request = queue.getNextBundle();
			}

		}
		else if ("com.vallatia.banyan.devices.sdk.android.dm.CHANGE_POS_BUNDLE".equals(action)) {
			// Moves the bundle to DATA_QUEUE_POS, or position 0 when the extra is missing; nothing
			// is started.
			int pos = intent.getIntExtra("DATA_QUEUE_POS", 0);
			queue.changeBundlePos(manifest, pos);
		} else {
			// Every other action, including pause, cancel, status and preference changes, is
			// wrapped in a Request and run at once instead of being queued.
			request = createRequest(action, identifier, manifest, userWifiPreference, maxActiveBundle);
		}
			
		if (request != null) {
			doRequest(request);
		}
						
	}
	

	/**
	 * For the manifest we get all the licenses
	 * @param manifest
	 * @param action
	 * @param index
	 */
	private void acquireLicenses(final ManifestRequest manifest, final String action, final int index) {
		Log.d(TAG,"acquireLicenses. Identifier:" + manifest.getIdentifier());
		mHttpDelegateStore = HttpDelegateStore.getInstance();
		List<ManifestItem> items  = manifest.getItems();
		// Licenses are fetched one item at a time: the callback for item index calls this method
		// again with index+1. With three items the calls run for 0, 1 and 2. After index 2
		// succeeds, next is 3, which is not less than 3, so the bundle is queued, the next queued
		// request is started and the preprocessing entry is dropped. Any failure stops the chain,
		// reports the bundle through onDownloadItemError and drops the entry, so later items get
		// no license.
		AcquireLicenseItemCallback acquireLicenseItemCallback = new  AcquireLicenseItemCallback() {
			
			@Override
			public void onSucess(Object result) {
				int next = index+1;
				if(next < manifest.getItems().size()) {
					acquireLicenses(manifest, action, next);
				}
				else {
					queue.add(manifest, action);					
					Request request = queue.getNextBundle();
					
					if (request != null) {	
						try {						
							doRequest(request);
						} catch (PIKSException error) {
							// doRequest runs here inside an asynchronous callback, so its
							// exception is broadcast on DOWNLOAD_COMPLETE instead of propagating.
							MessagingUtil.sendBroadcastDMWithError(DownloadService.this, "com.vallatia.banyan.devices.sdk.android.dm.DOWNLOAD_COMPLETE",
																	null, null, Result.ERROR, error.getMessage(), 
																	error.getErrorCode());
						}
					
					}
					removeFromPreprocess(manifest, action);
				}
			}
			
			@Override
			public void onError(PIKSException error) {
				onDownloadItemError(manifest, error);
				removeFromPreprocess(manifest, action);
			}
		};
		
    	// index must lie within the item list; the first call passes 0, so a manifest with no
    	// items throws here.
    	ManifestItem manifestItem = items.get(index);
		String itemType = manifestItem.getType(); 
		
		PIKSDownloadItemData data = new PIKSDownloadItemData();
		data.setContext(this);		
		data.setManifestRequest(manifest);
		data.setManifestItem(manifestItem);		
		data.setDownloadHttpDelegate(mHttpDelegateStore.getDelegate());
		data.setAcquireLicenseItemCallback(acquireLicenseItemCallback);
		
		// Each item's handler is chosen by its type; see getItemHandler for the fallback.
		PIKSDownloadItemI itemHandler = getItemHandler(itemType);
		itemHandler.setManifestRequest(manifest);
		itemHandler.onCreate(data);			
		itemHandler.acquireLicense();		
	}
	
	/**
	 * Keeps track of bundles that are still acquiring licenses and are not yet
	 * in the queue, so that status requests can report them.
	 * @param manifest
	 * @param action
	 */
	private void addToPreProcessRequest(ManifestRequest manifest, String action) {
		// The status is PENDING_NETWORK when there is no connection at call time and PENDING
		// otherwise, and the status report shows it that way.
		BundleQueueData request = new BundleQueueData();
		request.setAction(action);		
		request.setBundleId(manifest.getIdentifier());
		Gson gson = new Gson();
		String manifestJson = gson.toJson(manifest);
		request.setManifest(manifestJson);
			
		if(!NetworkUtil.isConnectionAvailable(this)) {				
			request.setStatus("PENDING_NETWORK");
		} else {
			request.setStatus("PENDING");
		}		
		preprocessRequest.add(request);
	}
	
	

	private void removeFromPreprocess(ManifestRequest manifest, String action) {
		// Builds an entry with the same fields as addToPreProcessRequest and removes it by
		// equality, so removal depends on how BundleQueueData compares entries.
		BundleQueueData request = new BundleQueueData();
		request.setAction(action);		
		request.setBundleId(manifest.getIdentifier());
		Gson gson = new Gson();
		String manifestJson = gson.toJson(manifest);
		request.setManifest(manifestJson);
			
		if(!NetworkUtil.isConnectionAvailable(this)) {				
			request.setStatus("PENDING_NETWORK");
		} else {
			request.setStatus("PENDING");
		}
		
		preprocessRequest.remove(request);
	}

	
	/**
	 * Refresh all licenses
	 * @param manifest
	 * @param index
	 */
	private void refreshLicenses(final ManifestRequest manifest,final int index) {
		Log.d(TAG,"refreshLicenses. Identifier:" + manifest.getIdentifier());
		mHttpDelegateStore = HttpDelegateStore.getInstance();
		List<ManifestItem> items  = manifest.getItems();
		// Uses the same item-by-item chain as acquireLicenses, but a success after the last item
		// ends the chain without queueing anything. An error only broadcasts on DOWNLOAD_COMPLETE
		// and stops the remaining items.
		AcquireLicenseItemCallback acquireLicenseItemCallback = new  AcquireLicenseItemCallback() {
			
			@Override
			public void onSucess(Object result) {
				int next = index+1;
				if(next < manifest.getItems().size()) {
					refreshLicenses(manifest, next);
				}
			}
			
			@Override
			public void onError(PIKSException error) {
				MessagingUtil.sendBroadcastDMWithError(DownloadService.this, "com.vallatia.banyan.devices.sdk.android.dm.DOWNLOAD_COMPLETE",
						null, null, Result.ERROR, error.getMessage(), 
						error.getErrorCode());
			}
		};
		
    	ManifestItem manifestItem = items.get(index);
		String itemType = manifestItem.getType(); 
		
		PIKSDownloadItemData data = new PIKSDownloadItemData();
		data.setContext(this);		
		data.setManifestRequest(manifest);
		data.setManifestItem(manifestItem);		
		data.setDownloadHttpDelegate(mHttpDelegateStore.getDelegate());
		data.setAcquireLicenseItemCallback(acquireLicenseItemCallback);
		
		PIKSDownloadItemI itemHandler = getItemHandler(itemType);
		itemHandler.setManifestRequest(manifest);
		itemHandler.onCreate(data);			
		itemHandler.acquireLicense();		
	}
	
	
	/**
	 * On destroy the running bundles are moved back to the queue as pending
	 */
	public void onDestroy() {				
		Log.d(TAG,"onDestroy service");
		setServiceStarted(false);
		// Running bundles are counted from parallelTaskHandler and moved back to the queue as
		// PENDING. A failure here is printed and teardown continues.
		try {
			queue.moveCurrentTaskToQueue(parallelTaskHandler.size(), "PENDING");
		} catch (PIKSException e) {
			e.printStackTrace();
		}
		// The receiver and the three database handlers are released before the superclass call.
		unregisterReceiver(connectionReceiver);
		queue.closeHandler();
		bundleStatusDao.closeHandler();
		storageManager.closeHandler();
		super.onDestroy();		
	}
	
	
	/**
	 * Binding is not supported; clients reach the service only through start intents and
	 * broadcasts.
	 */
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	
	private void setNotificationConfig(Intent intent) {
		DownloadManagerNotification config = (DownloadManagerNotification)intent.getSerializableExtra("NOTIFICATION_CONFIG");
		if(config != null) {
			notificationManager.setNotificationConfiguration(config);
		}
	}

	private void doRequest(Request request) throws PIKSException {
		Log.d(TAG,"doRequest " + request.getAction());
		// The manifest is rebuilt from the Request's JSON, so branches that need it check for
		// null.
		ManifestRequest manifest = DMManifestUtil.getManifestFromJson(this, request.getManifest());
		String action = request.getAction();
		
		// With no connection, a new download is put back in the queue instead of being started.
		if ("com.vallatia.banyan.devices.sdk.android.dm.DOWNLOAD_DATA".equals(action) && manifest != null) {
			if(NetworkUtil.isConnectionAvailable(this)){
				doDownloadAction(manifest, Command.DOWNLOAD);				
			}
			else {
				queue.add(manifest, "com.vallatia.banyan.devices.sdk.android.dm.DOWNLOAD_DATA");
			}
		} else if ("com.vallatia.banyan.devices.sdk.android.dm.RESUME_DOWNLOAD_DATA".equals(action)
				|| ("com.vallatia.banyan.devices.sdk.android.dm.RESUME_DOWNLOAD_DATA_BY_ID".equals(action) && manifest != null)) { 
			
			doDownloadAction(manifest, Command.RESUME);
		} else if ("com.vallatia.banyan.devices.sdk.android.dm.PAUSE_DOWNLOAD_DATA".equals(action)) {
			// Pause works by id, so it needs no manifest; a null id pauses everything.
			doPauseAction(request.getManifestId(), parallelTaskHandler);
		} else if (("com.vallatia.banyan.devices.sdk.android.dm.CANCEL_DOWNLOAD_DATA".equals(action) 
				|| "com.vallatia.banyan.devices.sdk.android.dm.CANCEL_DOWNLOAD_DATA_BY_ID".equals(action))
				&& manifest != null) {
			// Cancel needs the manifest to find the bundle's items and licenses; without one this
			// branch is skipped.
			doDeleteAction(manifest, parallelTaskHandler);
		} else if ("com.vallatia.banyan.devices.sdk.android.dm.GET_STATUS".equals(action)) {
			doGetStatus();
		} else if("com.vallatia.banyan.devices.sdk.android.dm.SET_WIFI_PREFERENCE".equals(action)) {
			doSetUserWifiPreference(request.isWifiUserPreference());
		} else if ("com.vallatia.banyan.devices.sdk.android.dm.COMMAND_SET_MAX_ACTIVE_BUNDLE".equals(action)) {
			doSetMaxActiveBundleCount(request.getMaxActiveBundle());
		} else if ("com.vallatia.banyan.devices.sdk.android.dm.COMMAND_REFRESH_LICENSE".equals(action)) {
			doRefreshLicense(request);
		}
	}

	/**
	 * The license refresh starts from item 0 of the manifest carried in the request.
	 */
	private void doRefreshLicense(Request request) {
		Gson gson = new Gson();
		ManifestRequest manifestRequest = gson.fromJson(request.getManifest(), ManifestRequest.class);
		refreshLicenses(manifestRequest, 0);
	}

	private void doSetMaxActiveBundleCount(int newMaxActiveBundle) {
		// A new MaxActiveBundleTask applies the new limit against this service.
		MaxActiveBundleTask maxActiveBundleTask = new MaxActiveBundleTask();
		maxActiveBundleTask.doSetMaxActiveBundleCount(newMaxActiveBundle, this);
	}	
	
	private void doGetStatus() {
		StatusManager statusManager = new StatusManager();
		// StatusManager merges the status table, the queue, the item store and the bundles still
		// acquiring licenses.
		List<BundleData> status = statusManager.getStatusList(bundleStatusDao, queue.getQueue(), storageManager, preprocessRequest);
		
		addProgressToActiveBundle(status);

		MessagingUtil.sendBroadcastDM(DownloadService.this,
				"com.vallatia.banyan.devices.sdk.android.dm.ACTION_STATUS", null, null, Result.OK, "Bundle Status", status);
		
	}

	/**
	 * Add the progress for a bundle that is running
	 * @param status
	 */
	private void addProgressToActiveBundle(List<BundleData> status) {
		// Only ACTIVE bundles with a running handler get progress, taken from that handler's
		// current DownloadProgress; other bundles keep what StatusManager set.
		for(BundleData bundleData : status) {
			if("ACTIVE".equals(bundleData.getStatus())) {
				PIKSDownloadItemI process = parallelTaskHandler.get(bundleData.getBundleId());
				if(process != null) {
					DownloadProgress downloadProgress = process.getDownloadProgress();
					if(downloadProgress != null) {
						Log.d(TAG, "Adding progress to " + bundleData.getBundleId() + ", bytes downloaded:" + downloadProgress.getDownloadedBytes() + ", total bytes:" + downloadProgress.getTotalBytes());
						bundleData.setDownloadProgress(downloadProgress.getDownloadedBytes());
						bundleData.setTimeRemainingEstimate(downloadProgress.getStimatedTimeMillis());
					}
				}
			}
		}
	}
	
	/**
	 * Counts the handlers that processDownloading treats as live, skipping cancelled and finished
	 * ones.
	 */
	public int bundlesDownloading() {
		int count = 0;
		for(PIKSDownloadItemI process : parallelTaskHandler.values()) {
			Log.d(TAG, "bundlesDownloading:" + process.getManifestRequest().getIdentifier() + ", status="+process.getStatus());
			if(processDownloading(process)) {
				count++;
			}
		}
		return count;
		
	}

	private void doPauseAction(String manifestID, ParallelTaskHandler parallelTaskHandler) throws PIKSException {
		Log.d(TAG, "doPauseAction. manifestID:" + manifestID);
		ManifestRequest manifest;
		// check if one bundle
		if (manifestID != null) {
			// The manifest is looked up in the queue first, then in the status table; a pause for
			// an id found in neither does nothing.
			manifest = queue.getBundle(manifestID);
			if(manifest == null) {
				BundleData bundle = bundleStatusDao.getBundle(manifestID);
				if (bundle != null) {
					manifest = DMManifestUtil.getManifestFromJson(this, bundle.getManifest());
				}
			}
			Log.d(TAG, "doPauseAction. manifest:" + manifest);
			if (manifest != null) {
				pauseBundle(manifest, parallelTaskHandler);
			}
		} 
		// pause all download
		else {
			try {
				pauseAll(parallelTaskHandler);
			} catch(PIKSException e) {
				MessagingUtil.sendBroadcastDMWithError(DownloadService.this, "com.vallatia.banyan.devices.sdk.android.dm.ACTION_DOWNLOAD_PAUSE", null,
														null, Result.ERROR, e.getMessage(), e.getErrorCode());
			}
		}
	}

	private void pauseBundle(ManifestRequest manifest, ParallelTaskHandler parallelTaskHandler) {
		// The bundle leaves the queue and is stored as PAUSED before its handler is cancelled,
		// then the freed slot goes to the next queued bundle.
		queue.remove(manifest);
		bundleStatusDao.add(this, manifest, "PAUSED");
		cancelDownloadThreadById(parallelTaskHandler, manifest.getIdentifier());	
		MessagingUtil.sendBroadcastDM(DownloadService.this, "com.vallatia.banyan.devices.sdk.android.dm.ACTION_DOWNLOAD_PAUSE", 
				manifest, null, Result.OK, "Bundle Paused", null);
		downloadNextBundle();		
	}
	
	private void pauseAll(ParallelTaskHandler parallelTaskHandler) throws PIKSException {
		// Cancels every running handler, turns all ACTIVE rows into PAUSED, pauses and empties the
		// queue, broadcasts, then passes the handlers to stopForeground.
		cancelDownloadThread(parallelTaskHandler);
		bundleStatusDao.changeStatus("ACTIVE", "PAUSED");
		queue.pauseQueue();
		queue.removeAll();		
		MessagingUtil.sendBroadcastDM(DownloadService.this, "com.vallatia.banyan.devices.sdk.android.dm.ACTION_DOWNLOAD_PAUSE", null, null,
				Result.OK, "Bundle Paused", null);
		notificationManager.stopForeground(parallelTaskHandler);
	}
	
	private void doDeleteAction(ManifestRequest manifest,
			ParallelTaskHandler parallelTaskHandler) {
		// The order is to dequeue and stop the bundle first, then delete licenses, stored items
		// and the status row, and finally broadcast and start the next bundle.
		queue.remove(manifest);
		cancelDownloadThreadById(parallelTaskHandler, manifest.getIdentifier());		
		List<ManifestItem> items = manifest.getItems();
		for(ManifestItem manifestItem: items) {
			Item item = storageManager.getItem(manifestItem.getUrl());
			if(item != null && item.getAssociatedManifestIDs().size() == 1) { //only remove the license if the item is associated with only one bundle
				PIKSDownloadItemI itemHandler = getItemHandler(manifestItem.getType());
				itemHandler.deleteLicense(this, manifest);		
			}
		}

		storageManager.removeAllBundleItem(manifest.getIdentifier());
		bundleStatusDao.remove(manifest.getIdentifier());
		MessagingUtil.sendBroadcastDM(DownloadService.this, "com.vallatia.banyan.devices.sdk.android.dm.ACTION_DOWNLOAD_DELETE", 
				manifest, null, Result.OK, "Bundle Deleted", null);
		downloadNextBundle();
	}

	
	/**
	 * The item each handler was working on is marked INCOMPLETED so a later resume finds it
	 * through getNextAvailableItemIndex. Handlers already cancelled are skipped, and the map is
	 * emptied either way.
	 */
	private void cancelDownloadThread(ParallelTaskHandler parallelTaskHandler) {
		for(PIKSDownloadItemI process : parallelTaskHandler.values()) {				
			if (!process.isCancelled()) {
				ManifestItem manifestItem = process.getManifestItem();
				if (storageManager.itemExists(manifestItem.getUrl())) {
					storageManager.changeItemState(manifestItem.getUrl(), ItemState.INCOMPLETED);
				}
				process.cancelHandler();
			}
		}
		parallelTaskHandler.clear();
	}
	
	
	/**
	 * Unlike cancelDownloadThread, the handler is removed from the map only when it was not
	 * already cancelled.
	 */
	private void cancelDownloadThreadById(ParallelTaskHandler parallelTaskHandler, String bundleId) {
		Log.d(TAG, "cancelDownloadThreadById. bundleId:" + bundleId);
		PIKSDownloadItemI process  = parallelTaskHandler.get(bundleId);		
		if(process != null) {
			Log.d(TAG, "cancelDownloadThreadById. bundleId:" + bundleId + " found");
			if (!process.isCancelled()) {
				ManifestItem manifestItem = process.getManifestItem();
				if (storageManager.itemExists(manifestItem.getUrl())) {
					storageManager.changeItemState(manifestItem.getUrl(), ItemState.INCOMPLETED);
				}
				process.cancelHandler();
				Log.d(TAG, "cancelDownloadThreadById. currentHttpTask.size:" + parallelTaskHandler.size() + ". Removing");
				parallelTaskHandler.remove(bundleId);
				Log.d(TAG, "cancelDownloadThreadById. currentHttpTask.size:" + parallelTaskHandler.size() + ". Removed");
			}
		}
	}
	

	/**
	 * 
	 * @param manifest
	 */
	private void doDownloadAction(ManifestRequest manifest, Command command) {		
		Log.d(TAG,"doDownloadAction. manifest:" + manifest.getIdentifier());
		
		// The service enters the foreground and the bundle is marked ACTIVE before the item
		// search, so even a bundle that is already complete passes through ACTIVE.
		notificationManager.startForeground();
		Log.d(TAG,"doDownloadAction. to foreground");
		bundleStatusDao.add(this, manifest, "ACTIVE");
		int index = getNextAvailableItemIndex(manifest);
		
		
		// An index of -1 means no item is new or INCOMPLETED, so nothing is downloaded and the
		// bundle's progress and final status are reported instead. For a found item, DOWNLOAD
		// deletes any old file first, and RESUME goes through resumeProcess.
		if (index != -1) {
			if(command.equals(Command.RESUME)) {
				resumeProcess(manifest, index);
			}
			else {
				prepareDownloadCommand(manifest, index); 
				downloadItems(manifest, Command.DOWNLOAD, index);				
			}
			
		}
		else {
			Log.d(TAG,"doDownloadAction. " + index);
			updateBundleProgress(manifest);
			updateBundleStatus(manifest);			
			List<ManifestItem> items  = manifest.getItems();
			
			for(ManifestItem item: items) {
				// refresh the stored expiry date of every item
				updateExpireDate(item, manifest.getIdentifier());
			}			
		}
		
	}

	/**
	 * Removes any existing file of the item before it is downloaded again
	 * @param manifest
	 * @param itemIndex
	 */
	private void prepareDownloadCommand(ManifestRequest manifest, int itemIndex) {
		// Expects the item to be stored already, as getNextAvailableItemIndex ensures; a null
		// stored path means there is no file to delete.
		ManifestItem item = manifest.getItems().get(itemIndex);
		String id = item.getUrl();
		String filePath = storageManager.getItem(id).getFilePath();
		if(filePath != null) {
			FileUtil.removeFile(filePath);
		}		
	}

	/**
	 * Broadcasts ACTION_DOWNLOAD_PROGRESS with the manifest's declared bundle size as the total
	 * and the stored size as the downloaded bytes.
	 */
	private void updateBundleProgress(ManifestRequest manifest) {
		long totalBundleSize = manifest.getBundleSize();
		long currentBundleSize = storageManager.getBundleCurrentSize(manifest);
		
		Intent intentResult = new Intent("com.vallatia.banyan.devices.sdk.android.dm.ACTION_DOWNLOAD_PROGRESS");
		DownloadProgress downloadProgress = new DownloadProgress();
		// TODO to do the estimation, now always 0
		downloadProgress.setStimatedTimeMillis(0.0);
		downloadProgress.setManifestId(manifest.getIdentifier());
		downloadProgress.setTotalBytes(totalBundleSize);
		downloadProgress.setDownloadedBytes(currentBundleSize);
		intentResult.putExtra("PROGRESS", downloadProgress);
		sendBroadcast(intentResult);					
	}
	
	private void updateBundleStatus(ManifestRequest manifest) {
		// The bundle counts as complete only if every stored item is COMPLETED, and an empty item
		// list also counts as complete. Otherwise it is queued again as a resume.
		boolean downloadComplete = true;
		List<Item> items = storageManager.getItems(manifest.getIdentifier());
		for(Item item: items) {
			if (!item.getState().equals(ItemState.COMPLETED)) {
				downloadComplete = false;
			}
		}
		
		
		if(downloadComplete) {
			bundleStatusDao.add(this, manifest, "COMPLETED");
			MessagingUtil.sendBroadcastDM(this, "com.vallatia.banyan.devices.sdk.android.dm.DOWNLOAD_COMPLETE", manifest, null, Result.OK,
					"Download completed", generateItemInfo(manifest.getIdentifier()));
			downloadNextBundle();
		}
		else {
			queue.add(manifest, "com.vallatia.banyan.devices.sdk.android.dm.RESUME_DOWNLOAD_DATA");
		}
	}
	
	/**
	 * Wraps the bundle's stored items in a single BundleData for the DOWNLOAD_COMPLETE broadcast.
	 */
	private List<BundleData> generateItemInfo(String id) {
		List<BundleData> result = new ArrayList<BundleData>();
		
		BundleData bundleData = new BundleData();
		List<Item> items = storageManager.getItems(id);
		bundleData.setItems(items);
		result.add(bundleData);
		return result;
	}

	/** 
	 * Return the index on the item that needs to be downloaded
	 * @param manifest
	 * @return
	 */
	private int getNextAvailableItemIndex(ManifestRequest manifest) {
		// Walks the items in manifest order and returns the index of the first one to download,
		// preparing its record on the way. A new item is stored, set to DOWNLOADING and given a
		// path under the bundle folder named after its URL. A stored item is counted past unless
		// it is INCOMPLETED, in which case it becomes DOWNLOADING and is returned. Example: A
		// COMPLETED, B INCOMPLETED and C new gives res 1 at B, so 1 is returned and C is
		// untouched.
		List<ManifestItem> manifestItems = manifest.getItems();	
		int res = 0;
		for(ManifestItem itemManifest : manifestItems) {	
			String itemID = itemManifest.getUrl();
			
			// item not stored yet
			if(!storageManager.itemExists(itemID)) {
				storageManager.addItem(itemID, manifest.getIdentifier());
				storageManager.changeItemState(itemID, ItemState.DOWNLOADING);
				String filePath = BundleManager.getPathForBundle(this, manifest, true);				
				filePath += ("/" + StringUtil.getUrlName(itemID));
				
				storageManager.setItemPath(itemID, filePath);				
				storageManager.setItemTotalSize(itemID, itemManifest.getSize());
				return res;
			}
			
			storageManager.addItem(itemID, manifest.getIdentifier());
			Item item = storageManager.getItem(itemID);
			// DOWNLOADING and COMPLETED items both count as done here, so an item already
			// DOWNLOADING is skipped, not restarted.
			if (!item.getState().equals(ItemState.INCOMPLETED)) {
				res++;
			} else {
				storageManager.changeItemState(itemID, ItemState.DOWNLOADING);
				if (item.getFilePath() == null) {
					String filePath = BundleManager.getPathForBundle(this,
							manifest, true);
					filePath += ("/" + StringUtil
							.getUrlName(itemID));
					storageManager.setItemPath(itemID, filePath);
				}
				return res;
			}
		}
		// Reached only when every item is stored and none is INCOMPLETED.
		return -1;
	}
	
	/**
	 * download items from a manifest
	 * @param manifest
	 */
	private void downloadItems(final ManifestRequest manifestRequest, final Command command, final int index) {
		Log.d(TAG, "downloadItems. Index:" + index);
		// The bundle's current stored size is passed to the handler as the bytes already
		// downloaded.
		String bundlePath = BundleManager.getPathForBundle(this, manifestRequest, true);
		long bundleCurrentSize = storageManager.getBundleCurrentSize(manifestRequest);
		// Success moves on to the next item with the same command; an error marks the bundle
		// failed or waiting for network through onDownloadItemError.
		final DownloadItemCallback downloadItemCallback = new  DownloadItemCallback() {			
			@Override
			public void onSucess(Object result) {		
				onDownloadItemSuccess(manifestRequest, command, index);
			}
			
			@Override
			public void onError(PIKSException error) {				
				onDownloadItemError(manifestRequest, error);
			}
		};
		
    	String itemType = manifestRequest.getItems().get(index).getType(); 
    	
    	PIKSDownloadItemI itemHandler = getItemHandler(itemType);
    	
    	mHttpDelegateStore = HttpDelegateStore.getInstance();
    	
    	String itemID = manifestRequest.getItems().get(index).getUrl();
    	String itemPath = storageManager.getItem(itemID).getFilePath();
    	
		PIKSDownloadItemData data = new PIKSDownloadItemData();
		data.setContext(this);
		data.setCurrentDownloadedBytes(bundleCurrentSize);
		data.setManifestRequest(manifestRequest);
		data.setManifestItem(manifestRequest.getItems().get(index));
		data.setCommand(command);
		data.setBundlePath(bundlePath);	
		data.setDownloadItemCallback(downloadItemCallback);		
		data.setDownloadHttpDelegate(mHttpDelegateStore.getDelegate());
		data.setItemPath(itemPath);
    	
    	itemHandler.setManifestRequest(manifestRequest);
		itemHandler.onCreate(data);		
		// The handler is started before it is registered in parallelTaskHandler, where lookups by
		// bundle id then find it.
		itemHandler.executeHandler("");
    				
		parallelTaskHandler.put(itemHandler);
	}
	

	private PIKSDownloadItemI getItemHandler(String itemType) {
		mHandlerStore = HandlerStore.getInstance();
		PIKSFactoryItemHandlerI factoryItemHandler = mHandlerStore.getHandler(itemType);
    	
		// Item types without a registered factory fall back to a plain PIKSDownloadItem.
		return factoryItemHandler == null ? new PIKSDownloadItem() : factoryItemHandler.createItemHandler();
	}


	/**
	 * Marks the finished item COMPLETED and records its expiry before choosing the next item, so
	 * getNextAvailableItemIndex counts it past.
	 */
	private void onDownloadItemSuccess(ManifestRequest manifest, Command command,int indexItemProcessed) {				
		ManifestItem item = manifest.getItems().get(indexItemProcessed);
		
		String itemID = item.getUrl();
		storageManager.changeItemState(itemID, ItemState.COMPLETED);
		
		updateExpireDate(item, manifest.getIdentifier());
		
		int nextItemIndex = getNextAvailableItemIndex(manifest);
		// A valid next index continues the same bundle with the same command. Otherwise the bundle
		// is complete when no item is INCOMPLETED or DOWNLOADING; it is then stored as COMPLETED,
		// its handler is dropped, and progress and DOWNLOAD_COMPLETE are sent. If it is not
		// complete, it is queued as a resume. Either way the next queued bundle is started.
		if(nextItemIndex < manifest.getUrls().size() && nextItemIndex != -1) {
			if (command.equals(Command.RESUME)) {
				resumeProcess(manifest, nextItemIndex);
			} else {
				prepareDownloadCommand(manifest, nextItemIndex);
				downloadItems(manifest, Command.DOWNLOAD, nextItemIndex);
			}
		}
		else {
			boolean allFilesCompleted = true;
			List<Item> items  = storageManager.getItems(manifest.getIdentifier());
			for(Item itemCheck : items) {
				if (itemCheck.getState().equals(ItemState.INCOMPLETED) || itemCheck.getState().equals(ItemState.DOWNLOADING)) {
					allFilesCompleted = false;
				}
			}
			
			if(allFilesCompleted) {
				bundleStatusDao.add(this, manifest, "COMPLETED");
				parallelTaskHandler.remove(manifest.getIdentifier());
				
				updateBundleProgress(manifest);
				MessagingUtil.sendBroadcastDM(this, "com.vallatia.banyan.devices.sdk.android.dm.DOWNLOAD_COMPLETE", manifest,
						null, Result.OK, "Download completed", generateItemInfo(manifest.getIdentifier()));
			}
			else {
				queue.add(manifest, "com.vallatia.banyan.devices.sdk.android.dm.RESUME_DOWNLOAD_DATA");
			}
			downloadNextBundle();			
		}
		
	}


	private void resumeProcess(final ManifestRequest manifest, final int itemIndex) {
		// Checks the item's URL first. On success the item continues with RESUME; on any error its
		// old file is deleted and it is fetched again from the start with DOWNLOAD.
		CheckResumeHttpRequest checkResumeHttpRequest = new CheckResumeHttpRequest();
		CheckResumeHttpRequestCallBack callback = new CheckResumeHttpRequestCallBack() {
			
			@Override
			public void onSucess(DownloadItemResult result) {
				downloadItems(manifest, Command.RESUME, itemIndex);				
			}
			
			@Override
			public void onError(PIKSException error) {
				prepareDownloadCommand(manifest, itemIndex);
				downloadItems(manifest, Command.DOWNLOAD, itemIndex);				
			}
			
		};		
		
		checkResumeHttpRequest.setCallback(callback);
		
		checkResumeHttpRequest.execute(manifest.getItems().get(itemIndex).getUrl());		
	}


	private void updateExpireDate(ManifestItem item, String manifestID) {
		String itemID = item.getUrl();

		try {
			// The expiry is text in the pattern's shape, and the quoted 'Z' is matched literally,
			// so the time is read in the device's default time zone. A date that does not parse is
			// printed, and no expiry is stored or scheduled.
			String expireDateStr = item.getExpiryDate();
			if(expireDateStr != null) {
				String msg = "Expiry date: ";
				Log.d(TAG, msg+expireDateStr);
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
				Date expireDate = dateFormat.parse(expireDateStr);
				storageManager.setItemExpiryDate(itemID, expireDate);
				
				setExpireAlarm(manifestID, expireDate);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	private void setExpireAlarm(String manifestID, Date expireDate) {
		// Each alarm gets its own Timer, and a date already past makes Timer run the task at once.
		// The earlier task for the same manifest id is cancelled after the new one is scheduled,
		// and the map keeps only the newest.
		Timer timer = new Timer();
		ExpireDateTask expireDateTask = new ExpireDateTask(manifestID, this);
		timer.schedule(expireDateTask, expireDate);
		if (expireDateTasks.containsKey(manifestID)) {
			expireDateTasks.get(manifestID).cancel();
			expireDateTasks.remove(manifestID);
		}		
		expireDateTasks.put(manifestID, expireDateTask);
	}
	

	private void onDownloadItemError(ManifestRequest manifestRequest, PIKSException error) {
		// The bundle's running task, if there is one, gives the current item, which is set to
		// INCOMPLETED so a resume retries it.
		PIKSDownloadItemI task = parallelTaskHandler.get(manifestRequest.getIdentifier());
		if(task != null) {
			ManifestItem item = task.getManifestItem();
			storageManager.changeItemState(item.getUrl(), ItemState.INCOMPLETED);	
		}
		
		MessagingUtil.sendBroadcastDMWithError(this, "com.vallatia.banyan.devices.sdk.android.dm.DOWNLOAD_COMPLETE", manifestRequest, null, 
												Result.ERROR, error.getMessage(), error.getErrorCode());
		
		// With a connection the error is final: the bundle becomes FAILED, its handler is dropped
		// and the next bundle starts. Without one, the bundle becomes PENDING_NETWORK and its
		// handler stays in the map.
		if (NetworkUtil.isConnectionAvailable(this)) {
			bundleStatusDao.add(this, manifestRequest, "FAILED");
			parallelTaskHandler.remove(manifestRequest.getIdentifier());
			downloadNextBundle();
		} else {
			bundleStatusDao.add(this, manifestRequest, "PENDING_NETWORK");
		}		
		notificationManager.stopForeground(parallelTaskHandler);
	}


	public void downloadNextBundle() {
		// Called after pause, delete, completion and errors to fill the freed slot. With an empty
		// queue, stopForeground is called with the running handlers instead.
		Request request = queue.getNextBundle();
		if (request != null) {
			try {
				
				doRequest(request);
			} catch (PIKSException e) {
				MessagingUtil.sendBroadcastDMWithError(this, "com.vallatia.banyan.devices.sdk.android.dm.ACTION_BUNDLE_CHECK", e.getManifestRequest(), 
										e.getManifestIdentifier(), Result.ERROR, 
										e.getMessage(), e.getErrorCode());
			}
		}
		else {
			notificationManager.stopForeground(parallelTaskHandler);
		}
		
	}
	
	/**
	 * A handler counts as downloading while it exists, is not cancelled and its AsyncTask status
	 * is not FINISHED, so both PENDING and RUNNING count.
	 */
	private boolean processDownloading(PIKSDownloadItemI currentHttpTask) {
		return  currentHttpTask != null
				&& !currentHttpTask.isCancelled()
				&& !currentHttpTask.getStatus().equals(AsyncTask.Status.FINISHED);
	}
	
	/**
	 * An id with no running handler gives false.
	 */
	public boolean processDownloading(String bundleId ) {
		PIKSDownloadItemI process = parallelTaskHandler.get(bundleId);
		return  processDownloading(process);
	}

	private void connectionManager() {
		IntentFilter filters = new IntentFilter();
		// Only the connectivity-change broadcast is registered, and onDestroy unregisters the same
		// receiver.
		filters.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
		
		super.registerReceiver(connectionReceiver, filters);
	}
	
	public void doConnectionConfigurationChanged() throws PIKSException {
		// When the stored preference is false, downloads run only while Wi-Fi or 4G is connected;
		// when it is true, any connection NetworkUtil.isConnectionAvailable reports is enough.
		// Both cases use the same start and stop paths.
		boolean onlyWifi = NetworkUtil.getUserWifiOnlyPreference(this);
		
		if(!onlyWifi) {
			boolean wifiConnected = NetworkUtil.isWifiConnected(this);
			boolean _4gConnected = NetworkUtil.is4gConnected(this);
			if(wifiConnected || _4gConnected) {
				startDownloadForConnection();
			}
			else {
				stopDownloadForConnection();
			}			
		}
		else{
			if(NetworkUtil.isConnectionAvailable(this)) {
				startDownloadForConnection();
			}
			else {
				stopDownloadForConnection();
			}	
		}
	}
	
	private void startDownloadForConnection() {
		Log.d(TAG, "startDownloadForWifi. BEGIN");	
		// All queued bundles become PENDING, then up to getMaxActiveBundle of them start.
		// queueSize is read once before the loop, so with a limit of 2 and 5 queued, exactly 2
		// calls to downloadNextBundle are made.
		queue.changeAllStatus("PENDING");
		Log.d(TAG, "startDownloadForWifi. queue:" + queue.size());
		long queueSize = queue.size();
		for (int i = 0; i < getMaxActiveBundle() && i < queueSize; i++) {
			downloadNextBundle();
		}
		
	}
	
	private void stopDownloadForConnection() throws PIKSException {
		Log.d(TAG, "stopDownloadForWifi. BEGIN");	
		// Running bundles are moved back to the queue and their DOWNLOADING items set to
		// INCOMPLETED while the handlers are still in the map; the map is cleared only afterwards.
		queue.changeAllStatus("PENDING_NETWORK");
		queue.moveCurrentTaskToQueue(parallelTaskHandler.size(), "PENDING_NETWORK");
		changeFileItemStateForConnection();		
		parallelTaskHandler.clear();
		notificationManager.stopForeground(parallelTaskHandler);
	}

	private void changeFileItemStateForConnection() {
		// Walks every item of each running bundle, not only the handler's current one, turning
		// DOWNLOADING into INCOMPLETED so getNextAvailableItemIndex returns those items on resume.
		List<PIKSDownloadItemI> currentTasks = parallelTaskHandler.values();
		for(PIKSDownloadItemI httpRequestTask: currentTasks) {
			String manifestID = httpRequestTask.getManifestRequest().getIdentifier();
			List<Item> items = storageManager.getItems(manifestID);
			for (Item item : items) {
				if (item.getState().equals(ItemState.DOWNLOADING)) {
					storageManager.changeItemState(item.getItemID(), ItemState.INCOMPLETED);
				}				
			}
		}
	}

	private void doSetUserWifiPreference(boolean userWifiConfiguration) {
		Log.d(TAG, "doSetUserWifiPreference("+userWifiConfiguration+")");
		try {
			boolean oldUserWifiConfiguration = NetworkUtil.getUserWifiOnlyPreference(this);
			// The preference is written and connections are re-evaluated only when the value
			// changes, and the OK broadcast is sent in both cases. A PIKSException from the
			// re-evaluation is broadcast as an error on the same action instead.
			if(oldUserWifiConfiguration != userWifiConfiguration) {
				Log.d(TAG, "doSetUserWifiPreference. Configuration changes");
				SharedPreferences prefs = getSharedPreferences("SP_USER_WIFI_PREFERENCE", Context.MODE_PRIVATE);
				// commit writes the preference synchronously, before the re-evaluation below runs.
				prefs.edit().putBoolean("SP_USER_WIFI_PREFERENCE", userWifiConfiguration).commit();		
				doConnectionConfigurationChanged();			
			}
			MessagingUtil.sendBroadcastDM(DownloadService.this, "com.vallatia.banyan.devices.sdk.android.dm.ACTION_WIFI_PREFERENCE", null, null,
					Result.OK, "Wifi preference changed", null);
		} catch (PIKSException e) {
			MessagingUtil.sendBroadcastDMWithError(DownloadService.this, "com.vallatia.banyan.devices.sdk.android.dm.ACTION_WIFI_PREFERENCE", null,
					null, Result.ERROR, e.getMessage(), e.getErrorCode());
		}
	}
	
	public Request createRequest(String action, String identifier, ManifestRequest manifest, boolean userWifiPreference, int maxActiveBundle) {
		// Gson turns a null manifest into the text null, which is what doRequest later parses.
		Gson gson = new Gson();
		String manifestJson = gson.toJson(manifest);
		
		Request request = new Request();
		request.setAction(action);
		request.setManifest(manifestJson);
		request.setWifiUserPreference(userWifiPreference);
		request.setMaxActiveBundle(maxActiveBundle);	
		// An explicit identifier from the intent wins over the manifest's own; with neither, the
		// manifest id stays unset.
		if (identifier != null) {
			request.setManifestId(identifier);
		} else if (manifest != null){
			request.setManifestId(manifest.getIdentifier());
		}
		
		return request;
	}

	public static boolean isServiceStarted() {
		return serviceStarted;
	}

	public static void setServiceStarted(boolean serviceStarted) {
		DownloadService.serviceStarted = serviceStarted;
	}

	public int getMaxActiveBundle() {
		// The limit is read through SharedPreferencesUtil on each call, not cached in a field.
		return SharedPreferencesUtil.getMaxParallelDownload(this);
	}
	
	public void setMaxActiveBundle(int maxActiveBundle) {
		SharedPreferencesUtil.storeMaxParallelDownload(this, maxActiveBundle);
	}

	public ParallelTaskHandler getParallelTaskHandler() {
		return parallelTaskHandler;
	}

	public QueueHandler getQueue() {
		return queue;
	}

	public void setQueue(QueueHandler queue) {
		this.queue = queue;
	}
}
