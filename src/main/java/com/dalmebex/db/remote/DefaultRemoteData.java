package com.dalmebex.db.remote;

import com.dalmebex.misc.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.util.EntityUtils;

/**
 * Posts the params as a form with the shared cookie store and returns the trimmed body, or null
 * when the call fails. One instance may fetch many times.
 */
public class DefaultRemoteData extends RemoteData {
	public DefaultRemoteData(String uriPath) {
		super(uriPath);
		// the client takes the cookie store of now, so a sign-out made right after still
		// reaches the server with the session it ends
		initHttpClient();
	}

	@Override
	protected Object getRemoteData() {
		initHttpClient();
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = httpClient.execute(httpPost, localContext);
			String body = EntityUtils.toString(response.getEntity(), "UTF-8");
			if (response.getStatusLine().getStatusCode() == 200)
				return body.trim();
		} catch (Exception e) {
			Log.logError(TAG, e);
		}
		return null;
	}
}
