package com.vallatia.banyan.devices.sdk.android.dm.itemhandler;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.util.Log;

import com.vallatia.banyan.devices.sdk.android.dm.DownloadItemResult;
import com.vallatia.banyan.devices.sdk.android.dm.delegate.AuthenticationData;
import com.vallatia.banyan.devices.sdk.android.dm.delegate.PIKSDownloadHttpDelegate;
import com.vallatia.banyan.devices.sdk.android.dm.exception.PIKSException;
import com.vallatia.banyan.devices.sdk.android.dm.manifest.ManifestRequest;
import com.vallatia.banyan.devices.sdk.android.dm.service.event.DownloadProgress;
import com.vallatia.banyan.devices.sdk.android.dm.util.FileUtil;
import com.vallatia.banyan.devices.sdk.android.dm.util.StringUtil;
import com.sun.mail.util.BASE64EncoderStream;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * It is responsible for downloading an item
 * 
 */
public class PIKSDownloadItem extends PIKSDownloadItemI {

	private static final long serialVersionUID = 1L;
	/**
	 * TAG for Android logging
	 */
	private final static String TAG = PIKSDownloadItem.class.getName();
	/**
	 * Buffer size used to store bytes before writing them to the output stream
	 */
	private static final int BUFFER_SIZE = 6 * 1024;
	
	/**
	 * Read timeout of the connection in milliseconds. 
	 */
	private static final int READ_TIME_OUT = 10000;
	
	/**
	 * Fixed number of retries to execute in case of error
	 */
	private static final int MAX_RETRIES = 2;
	
	/**
	 * Kept as a double so the byte-to-MiB and rate arithmetic is done in floating point.
	 */
	private static final double BYTES_PER_MIB = 1024 * 1024;
	private static final double NANOS_PER_SECOND = 1000000000;
	/**
	 * Turns the seconds-left value from reloadProgress into milliseconds.
	 */
	private static final int MILLISECONDS = 1000;
	
	/**
	 * WiFi service
	 */
	private WifiManager mWifiManager;
	/**
	 * To keep handset awake over power saving
	 */
	private WifiManager.WifiLock wifiLock;
	/**
	 * Power manager to avoid sleep mode 
	 */
	private PowerManager powerManager;
	/**
	 * Wake lock that keeps the CPU running during the download 
	 */
	private PowerManager.WakeLock wakeLock;
	
	/**
	 * Pass the download progress 
	 */
	private DownloadProgress downloadProgress;
	
	/**
	 * Period of the timer that broadcasts progress while a download runs.
	 */
	private static final long PROGRESS_TIMER_PERIOD = 1000 * 3; // 3 seconds
	
	/**
	 * Send the progress to the service
	 */
	private Timer progressTimer = new Timer();

	/*******
	 * ASYNCTASK OVERRIDES
	 */

	@Override
	public void onCreate(PIKSDownloadItemData downloadItemData) {
		// Both locks taken here keep the WiFi radio and the CPU awake for the download; they are
		// released in onProgressUpdate, or in cancelHandler when the download is cancelled.
		this.setDownloadItemData(downloadItemData);
		
		mWifiManager = (WifiManager) downloadItemData.getContext().getSystemService(Context.WIFI_SERVICE);
	 
		wifiLock = mWifiManager.createWifiLock("DMWifiLock");
		wifiLock.acquire();
		
		powerManager = (PowerManager)downloadItemData.getContext().getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakeLock");
		wakeLock.acquire();
		
		this.downloadProgress = new DownloadProgress();
		this.downloadProgress.setManifestId(downloadItemData.getManifestRequest().getIdentifier());
		// Total bytes is the size of the whole bundle, not of this item, so the estimate covers
		// the bundle.
		this.downloadProgress.setTotalBytes(downloadItemData.getManifestRequest().getBundleSize());
	}

	@Override
	protected DownloadItemResult doInBackground(String... params) {
		// Sets the estimate to -1 before the timer starts; the timer skips sending only when the
		// estimate is exactly 0.
		reloadProgress(0);
		this.sendProgressByTime();
		// The first attempt passes 1; urlProcess retries while the count is below MAX_RETRIES, so
		// with 2 at most two attempts are made.
		final DownloadItemResult result = urlProcess(1, this.getDownloadItemData().getManifestItem().getUrl(), this.getDownloadItemData().getCommand());
		// to finish the proccess
		publishProgress(result);
		// The result reaches the callbacks through publishProgress; the return value is always
		// null.
		return null;
	}

	/**
	 *  urlProcess method is in charge of processing the url or handle the exceptions
	 * @param countExecutions
	 * @param url
	 * @param command
	 * @return
	 */
	protected DownloadItemResult urlProcess(int countExecutions, String url, Command command) {
		// The file on disk decides the path: none means a full download, a length equal to the
		// manifest item size counts as done with no error, any other length is resumed.
		String filePath = this.getDownloadItemData().getItemPath();
		File file = new File(filePath);
		long startBytes = this.getDownloadItemData().getCurrentDownloadedBytes();
		DownloadItemResult result;
		// Check if the file exists
		if (!file.exists()) {
			// It does not exist
			result = doDownload(url);
		} else {
			// It exists
			if (this.getDownloadItemData().getManifestItem().getSize() == file.length()) {
				// The file that was already downloaded is complete
				result = new DownloadItemResult();
			} else {
				// The file that was already downloaded is NOT complete
				result = doRequestResume(url);
			}
		}
		// Any error description triggers a retry, which runs this method again and so re-checks
		// the file on disk. The bytes this attempt counted are dropped first, as the retry counts
		// the file on disk again.
		if (result.getErrorDesc() != null){
			if(countExecutions < MAX_RETRIES) {
				this.getDownloadItemData().setCurrentDownloadedBytes(startBytes);
				result = retryDownload(countExecutions, result, url, command);
			}
		}
		return result;
	}
	

	@Override
	protected void onProgressUpdate(DownloadItemResult... progressObj) {
		// The periodic timer is stopped first so it cannot broadcast after the final result.
		this.progressTimer.cancel();
		// When cancelled, neither callback is invoked.
		if (!this.isCancelled()) {
			DownloadItemResult result = progressObj[0];
			if (result.getErrorDesc() == null) {
				// No errors
				reloadProgress(0);
				// A last broadcast with the estimate reset to -1 is sent before success is
				// reported.
				sendProgress();
				Log.d(TAG, "onProgressUpdate: error=" + result.getErrorDesc());
				this.getDownloadItemData().getDownloadItemCallback().onSucess(null);
			} else {
				Log.d(TAG, "onProgressUpdate: error=" + result.getErrorDesc());
				// The code comes from the result, e.g. 305 for an unexpected HTTP status or 303
				// for a refused connection.
				PIKSException piksException = new PIKSException(result.getErrorDesc(), result.getErrorCode(), getManifestRequest(), null);
				this.getDownloadItemData().getDownloadItemCallback().onError(piksException);
			}
			wifiLock.release();
			wakeLock.release();
		}
	}

	/**
	 * 
	 * Download the file using the url
	 * 
	 * @param urlString
	 * @param headerPropMap
	 */
	private DownloadItemResult downloadUrl(String urlString,
			HashMap<String, String> headerPropMap) {
		// Create a URL for the desired page
		Log.d(TAG, "doRequest:" + urlString);

		String fileName = StringUtil.getUrlName(urlString);

		DownloadItemResult result = new DownloadItemResult();
		
		HttpURLConnection conn = null;
		InputStream reader = null; 
		try {
			URL url = new URL(urlString);

			conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(READ_TIME_OUT);
			conn.setRequestMethod("GET");
			conn = addHeaders(conn, headerPropMap);
			// When a delegate is set it gets the connection after headers are added and may return
			// another one, which is then used.
			conn = connectionInterceptor(conn);

			conn.connect();
			int responseCode = conn.getResponseCode();
			// Any status but 200 becomes an error whose description is the status as text;
			// doDownload compares it with "401" to try authentication.
			if (HttpURLConnection.HTTP_OK == responseCode) {
				// file
				reader = new BufferedInputStream(conn.getInputStream());  
				
				storeContent(reader, fileName);
			} else {
				result.setErrorDesc("" + responseCode);
				result.setErrorCode(PIKSException.ITEM_HTTP_REQUEST_ERROR);
			}

		} catch (Exception e) {
			result = manageItemException(e, result);
		} finally {
			close(conn);
			close(reader);
		}
		return result;

	}
	
	private HttpURLConnection connectionInterceptor(HttpURLConnection conn) {
		if (this.getDownloadItemData().getDownloadHttpDelegate() != null) {
			return this.getDownloadItemData().getDownloadHttpDelegate().getRequest(conn);
		}
		return conn;
	}

	/**
	 * Download the file from the pointed URl is the principal logic of this
	 * class works in the background in a different thread
	 */
	private DownloadItemResult doDownload(String url) {
		// Tries without credentials first; only an error description of "401" leads to a second
		// request with Basic authentication.
		DownloadItemResult result = downloadUrl(url, null);
		if (String.valueOf(HttpURLConnection.HTTP_UNAUTHORIZED).equals(result.getErrorDesc())) {
			result = doDownloadWithAuth(url,
					this.getDownloadItemData().getDownloadHttpDelegate(), Command.DOWNLOAD);
		}
		return result;
	}

	private DownloadItemResult doRequestResume(String url) {
		// Like doDownload, but continues from the bytes already in the file.
		DownloadItemResult result = this.resumeUrl(url, null);
		if (String.valueOf(HttpURLConnection.HTTP_UNAUTHORIZED).equals(result.getErrorDesc())) {
			result = this.doDownloadWithAuth(url,
					this.getDownloadItemData().getDownloadHttpDelegate(), Command.RESUME);
		}
		return result;
	}

	/**
	 * 
	 * Add header
	 * 
	 * @param conn
	 * @param headerPropMap
	 * @return
	 */
	private HttpURLConnection addHeaders(HttpURLConnection conn, HashMap<String, String> headerPropMap) {
		// must-revalidate is always sent; extra headers are added, not replaced, so a repeated
		// name carries both values.
		conn.addRequestProperty("Cache-Control", "must-revalidate");
		if (headerPropMap != null) {
			for (Map.Entry<String, String> property : headerPropMap.entrySet()) {
				conn.addRequestProperty(property.getKey(), property.getValue());
			}
		}
		return conn;

	}

	/**
	 * Download with auth
	 * 
	 * @param url
	 * @param httpDelegate
	 * @return Returns the result of the authenticated request
	 */
	private DownloadItemResult doDownloadWithAuth(String url, PIKSDownloadHttpDelegate httpDelegate, Command command) {
		// Without a delegate, or with a malformed URL, the result is a "401" error with code 305,
		// the same shape as an unauthorized response.
		Log.d(TAG, "doDownloadWithAuth:" + url);
		DownloadItemResult result = null;
		if (httpDelegate != null) {
			try {
				URL requestUrl = new URL(url);
				
				AuthenticationData auth = httpDelegate.basicAuthentication(requestUrl);
				String userPassword = auth.getUser() + ":" + auth.getPassword();
				if (userPassword != null) {
					// The Basic value is "user:password" encoded in Base64 using the platform
					// default charset.
					byte[] encodedUserPassword= BASE64EncoderStream.encode(userPassword.getBytes());
					String encoding = new String(encodedUserPassword);
					HashMap<String, String> headerPropMap = new HashMap<String, String>(); 
					headerPropMap.put("Authorization", "Basic " + encoding);
					// Any command other than DOWNLOAD resumes.
					if (Command.DOWNLOAD.equals(command)) {
						result = downloadUrl(url, headerPropMap);
					} else {
						result = resumeUrl(url, headerPropMap);
					}
				}

			} catch (MalformedURLException ex) {
				ex.printStackTrace();
			}
		}
		if (result == null) {
			result = new DownloadItemResult();
			result.setErrorDesc(String.valueOf(HttpURLConnection.HTTP_UNAUTHORIZED));
			result.setErrorCode(PIKSException.ITEM_HTTP_REQUEST_ERROR);
		}
		return result;
	}

	private void close(Closeable reader) {
		if (reader != null) {
			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void close(HttpURLConnection conn) {
		if (conn != null) {
			conn.disconnect();
		}
	}

	/**
	 * 
	 * Retry to download the file when an error has happened
	 * 
	 * 
	 * 
	 */
	private DownloadItemResult retryDownload(int countExecutions, DownloadItemResult resultOld, String url, Command command) {
		// The count is pre-incremented, so the nested attempt is checked against MAX_RETRIES with
		// the new value.
		return urlProcess(++countExecutions, url, command);
	}

	/*****
	 * 
	 * Store the bytes in a file
	 * 
	 * 
	 * 
	 * @param reader
	 * @param fileName
	 * @return the path of the stored file
	 * @throws IOException
	 */
	private String storeContent(InputStream reader, String fileName) throws IOException {
		// Always writes to the item path; the existing file is removed first, so a full download
		// starts from byte zero.
		String filePath = this.getDownloadItemData().getItemPath();
		
		// delete any previous file
		FileUtil.removeFile(filePath);
		
		// Create the file
		File outputFile = new File(filePath);

		outputFile.setReadable(false);

		OutputStream writer = new FileOutputStream(filePath);
		byte sBuffer[] = new byte[BUFFER_SIZE];
		int iRead;
		double mbytespersecond = 0;
		long startTime = System.nanoTime();
		long startBytes = this.getDownloadItemData().getCurrentDownloadedBytes();
		long endTime = 0;
		// On cancel the loop stops and the partial file stays, so a later run sees a short file
		// and resumes it.
		// The finally closes the file also when a read fails partway, e.g. on a read timeout.
		try {
			while ((iRead = reader.read(sBuffer)) != -1) {
				if (this.isCancelled()) {
					writer.flush();
					writer.close();
					break;
				}
				writer.write(sBuffer, 0, iRead);
				// The count is cumulative on the data object and is not reset here.
				this.getDownloadItemData().setCurrentDownloadedBytes(this.getDownloadItemData().getCurrentDownloadedBytes() + iRead);
				endTime = System.nanoTime();
				// adding 1 avoids a division by zero
				long totaltime = (endTime - startTime)+1;
				// Rate in MiB per second since this method began, e.g. 3 MiB after 2 s gives 1.5.
				mbytespersecond = (((this.getDownloadItemData().getCurrentDownloadedBytes() - startBytes)/(BYTES_PER_MIB)) / (totaltime/(NANOS_PER_SECOND)));
				
				// to force the progress
				reloadProgress(mbytespersecond);
			}
			
			// Updates the estimate once more after the last chunk or a cancel.
			reloadProgress(mbytespersecond);
			
			writer.flush();
			writer.close();
		} finally {
			close(writer);
		}

		return filePath;

	}


	/**
	 * Does nothing without a manifest request. The estimate is -1 when the rate is not positive,
	 * else the remaining bundle MiB over the rate in ms, e.g. 30 MiB left at 1.5 MiB/s gives
	 * 20000.
	 */
	protected void reloadProgress(double mbytespersecond) {
		if (this.getDownloadItemData().getManifestRequest() != null) {
			this.downloadProgress.setDownloadedBytes(this.getDownloadItemData()
					.getCurrentDownloadedBytes());
			double estimatedTime = -1;
			if (mbytespersecond > 0) {
				estimatedTime = (((this.getDownloadItemData().getManifestRequest().getBundleSize() - this.getDownloadItemData().getCurrentDownloadedBytes()) / BYTES_PER_MIB)  / mbytespersecond)
						* MILLISECONDS;
			}
			this.downloadProgress.setStimatedTimeMillis(estimatedTime);
		}
	}

	protected void sendProgressByTime() {
		// Runs at once and then every 3 seconds on the timer thread. A Timer cannot be scheduled
		// after cancel, so this must run before cancelHandler or onProgressUpdate.
		this.progressTimer.scheduleAtFixedRate(
				new TimerTask() {
					@Override
					public void run() {
						if (PIKSDownloadItem.this.downloadProgress.getStimatedTimeMillis() != 0) {
							Log.d(TAG, "Timer: sending progress for bundle:" + PIKSDownloadItem.this.getDownloadItemData().getManifestRequest().getIdentifier());
							sendProgress();
						}
					}
				},
				0,
				PROGRESS_TIMER_PERIOD);
	}
	
	
	private void sendProgress() {
		final Intent intentResult = new Intent("com.vallatia.banyan.devices.sdk.android.dm.ACTION_DOWNLOAD_PROGRESS");
		intentResult.putExtra("PROGRESS", this.downloadProgress);
		this.getDownloadItemData().getContext().sendBroadcast(intentResult);
	}

	/**
	 * 
	 * Resume the download of a partially downloaded file
	 * 
	 * 
	 * 
	 * @param urlString
	 * @param headerPropMap
	 */
	private DownloadItemResult resumeUrl(String urlString, HashMap<String, String> headerPropMap) {
		// Resuming needs the file to exist; otherwise the result is error 204 and no request is
		// made.
		DownloadItemResult result = new DownloadItemResult();
		String filePath = this.getDownloadItemData().getItemPath();
		File outputFileCache = new File(filePath);
		
		// Check size, if the size is the same
		if (!outputFileCache.exists()) {
			// The file does not exist
			result.setErrorDesc("The file does not exist");
			result.setErrorCode(PIKSException.IO_EXCEPTION_ERROR);
		} else {
			HttpURLConnection conn = null;
			BufferedInputStream reader = null;
			RandomAccessFile writer = null;
			try {
	
				URL url = new URL(urlString);
	
				conn = (HttpURLConnection) url.openConnection();
	
				// The Range asks for everything from the current file length on.
				Long downloadedSize = outputFileCache.length();
	
				conn.setAllowUserInteraction(true);
				conn.setReadTimeout(READ_TIME_OUT);
				
				conn = addHeaders(conn, headerPropMap);
				
				// Set after the caller's headers, so it replaces any Range they supplied.
				conn.setRequestProperty("Range", "bytes=" + downloadedSize + "-");
				conn = connectionInterceptor(conn);
				
				conn.connect();
	
				// Check if it has partial content
				int responseCode = conn.getResponseCode();
				
				// Both 200 and 206 are accepted; any other status is error 305 with the status as
				// description.
				if (HttpURLConnection.HTTP_OK != responseCode && HttpURLConnection.HTTP_PARTIAL != responseCode) {
					result.setErrorDesc("" + responseCode);
					result.setErrorCode(PIKSException.ITEM_HTTP_REQUEST_ERROR);
				} else {
					String contentRange = conn.getHeaderField("Content-Range");
					
					if (contentRange != null) {
						String rangeStart = contentRange.substring("bytes=".length()).split("-")[0];
						downloadedSize = Long.valueOf(rangeStart);
					}
	
					if (contentRange == null) {
						// The server does not allow to resume
						if (outputFileCache.exists()) {
							// Delete the previous file
							outputFileCache.delete();
						}
						// The whole content is received, so write from the start
						downloadedSize = 0L;
					}
	
					// Append the bytes
					reader = new BufferedInputStream(conn.getInputStream());
	
					// Writes in place from the offset; "rw" does not truncate, so bytes past the
					// written range stay.
					writer = new RandomAccessFile(outputFileCache,
							"rw");
					writer.seek(downloadedSize);
					byte[] sBuffer = new byte[BUFFER_SIZE];
					int iRead = 0;
					double mbytespersecond = 0;
					long startTime = System.nanoTime();
					long totalTime = 0;
					// The offset is added before reading, so progress includes the bytes already
					// on disk.
					this.getDownloadItemData().setCurrentDownloadedBytes(this.getDownloadItemData().getCurrentDownloadedBytes() + downloadedSize);
					long startBytes = this.getDownloadItemData().getCurrentDownloadedBytes();
					while ((iRead = reader.read(sBuffer)) != -1) {
						if (this.isCancelled()) {
							writer.close();
							break;
						}
						writer.write(sBuffer, 0, iRead);
	
						this.getDownloadItemData().setCurrentDownloadedBytes(this.getDownloadItemData().getCurrentDownloadedBytes() + iRead);
						// to force the progress
						totalTime = (System.nanoTime() - startTime) + 1;
						// Divides the bytes of this request, not the resumed offset, by its time.
						mbytespersecond = ((this.getDownloadItemData().getCurrentDownloadedBytes() - startBytes)/BYTES_PER_MIB)/(totalTime/(NANOS_PER_SECOND));
						reloadProgress(mbytespersecond);
					} 
	
					writer.close();
					reader.close();
				}
	
			} catch (Exception e) {
				result = manageItemException(e, result);
			} finally {
				close(conn);
				close(reader);
				close(writer);
			}
		
		}

		return result;

	}

	/**
	 * Maps the exception raised during the file download to an error
	 * description and error code of the result, and logs its stack trace
	 * 
	 * 
	 * 
	 * @param e
	 * @param result
	 */
	private DownloadItemResult manageItemException(Exception e, DownloadItemResult result) {
		// SocketTimeoutException, ConnectException and UnknownHostException are IOException
		// subtypes, so they must be tested before IOException. Any other exception, such as a bad
		// Content-Range number, is a general error (1).
		String errorDesc = null;
		if (e instanceof MalformedURLException) {
			errorDesc = "MalformedURLException" + (e.getMessage() != null ? ":" + e.getMessage() : "");
			result.setErrorDesc(errorDesc);
			result.setErrorCode(PIKSException.INVALID_MANIFEST_INVALID_ITEMURL);
			Log.e(TAG, Log.getStackTraceString(e));
		} else if (e instanceof ConnectException) {
			errorDesc = "ConnectException" + (e.getMessage() != null ? ":" + e.getMessage() : "");
			result.setErrorDesc(errorDesc);
			result.setErrorCode(PIKSException.ITEM_CANNOT_CONNECT_TO_HOST);
			Log.e(TAG, Log.getStackTraceString(e));
		} else if (e instanceof UnknownHostException) {
			errorDesc = "UnknownHostException" + (e.getMessage() != null ? ":" + e.getMessage() : "");
			result.setErrorDesc(errorDesc);
			result.setErrorCode(PIKSException.ITEM_CANNOT_FIND_HOST);
			Log.e(TAG, Log.getStackTraceString(e));
		} else if (e instanceof SocketTimeoutException) {
			errorDesc = "SocketTimeoutException" + (e.getMessage() != null ? ":" + e.getMessage() : "");
			result.setErrorDesc(errorDesc);
			result.setErrorCode(PIKSException.ITEM_SOCKET_TIME_OUT);
			Log.e(TAG, Log.getStackTraceString(e));
		} else if (e instanceof IOException) {
			errorDesc = "IOException" + (e.getMessage() != null ? ":" + e.getMessage() : "");
			result.setErrorDesc(errorDesc);
			result.setErrorCode(PIKSException.IO_EXCEPTION_ERROR);
			Log.e(TAG, Log.getStackTraceString(e));
		} else {
			errorDesc = e.getClass().getSimpleName() + (e.getMessage() != null ? ":" + e.getMessage() : "");
			result.setErrorDesc(errorDesc);
			result.setErrorCode(PIKSException.ERROR);
			Log.e(TAG, Log.getStackTraceString(e));
		}
		return result;
	}

	/*****
	 * 
	 * GETTERS and SETTERS
	 * 
	 */
	@Override
	public DownloadProgress getDownloadProgress() {
		return this.downloadProgress;
	}

	@Override
	public void cancelHandler() {
		// The read loops check isCancelled after each chunk and stop; cancelling the timer ends
		// the periodic broadcasts. A cancelled task gets no onProgressUpdate, so the locks are
		// released here unless the download already ended and released them.
		this.cancel(true);
		this.progressTimer.cancel();
		if (wifiLock.isHeld()) {
			wifiLock.release();
		}
		if (wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	@Override
	public void deleteLicense(Context context, ManifestRequest manifestRequest) {
		//There is no license to delete
	}

}
