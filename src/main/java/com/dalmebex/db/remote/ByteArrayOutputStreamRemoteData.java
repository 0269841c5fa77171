/*
 * Fetches a response body by POSTing the request parameters, URL-encoded as UTF-8, and collecting
 * the reply into a ByteArrayOutputStream that fetch passes to the data-ready handler. It opens its
 * own HttpURLConnection, so the shared cookie store of RemoteData takes no part.
 */
package com.dalmebex.db.remote;

import com.dalmebex.misc.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.client.utils.URLEncodedUtils;

public class ByteArrayOutputStreamRemoteData extends RemoteData {
    public ByteArrayOutputStreamRemoteData(String action) {
        super(action);
    }

    @Override
    protected Object getRemoteData() {
        ByteArrayOutputStream byteArrayOutputStream = null;
        HttpURLConnection httpUrl = null;
        try {
            URL url = new URL(this.url);
            httpUrl = (HttpURLConnection) url.openConnection();
            httpUrl.setRequestMethod("POST");
            httpUrl.setDoInput(true);
            httpUrl.setDoOutput(true);
            httpUrl.connect();
            OutputStream out = httpUrl.getOutputStream();
            out.write(URLEncodedUtils.format(params, "UTF-8").getBytes("UTF-8"));
            out.close();
            // HttpURLConnection throws here for error statuses, which sends control to the catch
            // block and yields null.
            InputStream inputStream = httpUrl.getInputStream();
            byte[] data = new byte[1024];
            int cnt;
            byteArrayOutputStream = new ByteArrayOutputStream();
            // Reads up to 1024 bytes at a time until the end of the stream; a 2500-byte body takes
            // three reads, of 1024, 1024 and 452 bytes.
            while ((cnt = inputStream.read(data)) != -1) {
                byteArrayOutputStream.write(data, 0, cnt);
            }
        } catch (Exception e) {
            Log.logError(TAG, e);
            // a body cut short is no data
            byteArrayOutputStream = null;
        } finally {
            if (httpUrl != null) {
                httpUrl.disconnect();
            }
        }
        return byteArrayOutputStream;
    }
}
