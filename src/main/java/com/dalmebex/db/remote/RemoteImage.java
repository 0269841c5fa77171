/*
 * Downloads an image through the shared Apache client and decodes the body into a Bitmap, which
 * fetch then delivers to the handler as DATA_READY.
 */
package com.dalmebex.db.remote;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dalmebex.misc.Log;

import java.net.HttpURLConnection;

import org.apache.http.HttpResponse;

public class RemoteImage extends RemoteData {

    public RemoteImage(String url) {
        super(url);
    }

    @Override
    protected Object getRemoteData() {
        Bitmap bitmap = null;
        initHttpClient();
        try {
            HttpResponse httpResponse = httpClient.execute(httpPost, localContext);
            int responseCode = httpResponse.getStatusLine().getStatusCode();
            // Any other status, an exception or a body that cannot be decoded leaves the bitmap
            // null, which fetch reports as SERVER_ERROR.
            if (HttpURLConnection.HTTP_OK == responseCode) {
                bitmap = BitmapFactory.decodeStream(httpResponse.getEntity().getContent());
            }
        } catch (Exception e) {
            Log.logError(TAG,e);
        }
        return bitmap;
    }
}
