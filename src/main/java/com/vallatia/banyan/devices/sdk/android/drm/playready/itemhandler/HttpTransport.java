/*
 * Sends one license request and returns the whole response body as bytes. dispatch picks an HTTPS
 * or plain HTTP connection by the URL prefix and lets the optional delegate adjust or replace it.
 * It then connects, writes the data when the method is POST, rejects any non-2xx status with
 * IOException, and reads the body in chunks. The method is fixed during preparation: non-empty
 * data means POST, and null or empty data means GET.
 */
package com.vallatia.banyan.devices.sdk.android.drm.playready.itemhandler;

import android.util.Log;

import com.vallatia.banyan.devices.sdk.android.dm.delegate.PIKSDownloadHttpDelegate;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.util.ByteArrayBuffer;

public class HttpTransport{
    /**
     * Read chunk size: 0x1000 is 4096 bytes.
     */
    final static int sBufferSize = 0x1000;

    private PIKSDownloadHttpDelegate mHttpDelegate;
    
    public HttpTransport(PIKSDownloadHttpDelegate httpDelegate){
        mHttpDelegate = httpDelegate;
    }
    
    public byte[] dispatch( String dest, byte[] data ) throws IOException, MalformedURLException {
        byte[] response = null;
        var conn = dest.startsWith("https") ? prepareHttps(dest, data) : prepareHttp(dest, data);
        try {
            if(mHttpDelegate != null){
                // The delegate returns the connection to use, which may be a different object;
                // this runs before connect so that its settings still apply.
                conn = mHttpDelegate.getRequest(conn);
            }
            conn.connect();

            // Write message to server if POST (as opposed to GET)
            if ( conn.getRequestMethod().equals("POST") )
            {
                var os = conn.getOutputStream();
                os.write( data );
            }

            // server response
            var responseCode = conn.getResponseCode();
            Log.d("", "Getting license. response code:" + responseCode );
            
            // Integer division keeps the hundreds digit: 200 and 204 give 2 and pass, while 302
            // gives 3 and 404 gives 4, and both of those throw.
            if ( responseCode/ 100 != 2 )
            {
                conn.getErrorStream();
                throw new IOException( "HTTP URL:"+dest+", resp:"+ responseCode);
            }

            InputStream is = new BufferedInputStream( conn.getInputStream() );
            
            var readBab = new ByteArrayBuffer( sBufferSize );
            var readBuf = new byte[sBufferSize];
            int nReadSize = 0;

            // read returns -1 only at end of stream; each pass appends just the nReadSize bytes
            // actually read, not the whole buffer.
            while( ( nReadSize = is.read( readBuf, 0, sBufferSize ) ) != -1 )
            {
                readBab.append( readBuf, 0, nReadSize );
            }

            response = readBab.toByteArray();
        }
        finally{
            // Runs both after success and after any thrown exception, so the connection is
            // released either way.
            if ( conn != null )
            {
                conn.disconnect();
            }
        }
        return response;
    }
    
    private HttpURLConnection prepareHttps( String dest, byte[] data ) throws IOException, MalformedURLException {
        Log.d("", "Getting license. prepareHttps");
        
        final var url = new URL( dest );
        var conn = (HttpsURLConnection)url.openConnection();
        
        // Unlike prepareHttp, this sets no timeouts and no redirect policy, so the connection
        // keeps its defaults.
        if ( data != null && data.length != 0 )
        {
            conn.setRequestMethod( "POST" );
            conn.setDoOutput(true);
        }
        else
        {
            conn.setRequestMethod( "GET" );
            conn.setDoOutput(false);
        }
        Log.d("", "Getting license. prepareHttps finish");
        return conn;
    }
   
    
    /**
     * Set up an HttpURLConnection with timeouts, redirects and
     * the request method.
     *
     * @param dest the destination
     * @param data the byte array to post
     * @return the HttpURLConnection after setup
     * @throws IOException
     * @throws java.net.MalformedURLException
     */
    private HttpURLConnection prepareHttp( String dest, byte[] data ) throws IOException, MalformedURLException {
        Log.d("", "Getting license. prepareHttp");
        final var url = new URL( dest );
        var conn = (HttpURLConnection)url.openConnection();
        
        // Both limits are 5000 milliseconds, that is 5 seconds.
        conn.setConnectTimeout(5 * 1000);
        conn.setReadTimeout(5 * 1000);
        conn.setInstanceFollowRedirects(true);

        if ( data != null && data.length != 0 )
        {
            conn.setRequestMethod( "POST" );
            conn.setDoOutput(true);
        }
        else
        {
            conn.setRequestMethod( "GET" );
            conn.setDoOutput(false);
        }
        
        return conn;
    }

}
