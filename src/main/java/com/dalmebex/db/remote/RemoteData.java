/*
 * Base for requests to the server: it collects POST parameters, runs the request on a new thread
 * and reports the result to a Handler as a Message. fetch calls the subclass's getRemoteData and
 * then remoteDataReady, which turns a null result into SERVER_ERROR with NO_NETWORK and any other
 * result into DATA_READY. upload posts a file through the Apache client and sends only a status
 * code. Cookies live in one static store that every instance shares until clearCookie drops it.
 */
package com.dalmebex.db.remote;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalmebex.misc.Log;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public abstract class RemoteData {
    public static final int DATA_READY = 100;
    public static final int SERVER_ERROR = 101;
    public static final String NO_NETWORK = "无法连接到服务器，请检查网络连接";
    static final String TAG = "RemoteData";
    static CookieStore cookieStore;
    List<NameValuePair> params;
    String url;
    HttpPost httpPost;
    HttpContext localContext;
    HttpClient httpClient;
    Handler onDataReadyHandler;

    public RemoteData(String url) {
        // The argument is a path appended to the fixed server base.
        this.url = "http://app.tenderservice.example" + url;
        params = new ArrayList<>();
        // Every request starts with these three parameters, but they are cleared after each fetch
        // or upload, so a reused instance loses them.
        appendParam("ver", "20200913");
        appendParam("json", "1");
        appendParam("ver20210109", "1");
    }

    public void setOnDataReadyHandler(Handler onDataReadyHandler) {
        this.onDataReadyHandler = onDataReadyHandler;
    }

    public void appendParam(String key, String value) {
        params.add(new BasicNameValuePair(key, value));
    }

    public void appendParams(Bundle formData) {
        Set<String> keySet = formData.keySet();
        for (String key : keySet) {
            // getString gives null for a value that is not a String, and that key is then added
            // with a null value.
            appendParam(key, formData.getString(key));
        }
    }

    public void fetch() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                final Object object = getRemoteData();
                remoteDataReady(object);
                // nothing is posted to this thread's looper: it quits, so the loop ends at once
                Looper.myLooper().quit();
                Looper.loop();
            }
        }).start();
    }

    private void remoteDataReady(Object o) {
        // With no handler set, the result is dropped and the params are kept.
        if (onDataReadyHandler == null) return;
        Message msg = onDataReadyHandler.obtainMessage();
        // Because the params are cleared here, the next request must append its parameters again.
        params.clear();
        if (o == null) {
            msg.what = SERVER_ERROR;
            msg.obj = NO_NETWORK;
        } else {
            msg.what = DATA_READY;
            msg.obj = o;
        }
        // The message is handled on the thread of the handler's looper, not on this worker thread.
        onDataReadyHandler.sendMessage(msg);
    }

    abstract protected Object getRemoteData();

    public static void clearCookie() {
        cookieStore = null;
    }

    protected void initHttpClient() {
        // The shared store is reused, so cookies from earlier requests by any instance are sent
        // along.
        if (cookieStore == null) {
            cookieStore = new BasicCookieStore();
        }
        // The client, the context and the HttpPost are built once per instance, and the HttpPost
        // is bound to url at that time.
        if (httpClient == null) {
            localContext = new BasicHttpContext();
            httpClient = new DefaultHttpClient();
            httpPost = new HttpPost(url);
            httpPost.getParams().setParameter("http.protocol.allow-circular-redirects", true);
            localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
            httpClient.getParams().setParameter("http.protocol.allow-circular-redirects", true);
        }
    }

    public void upload(final String filePath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                initHttpClient();
                MultipartEntity multipartEntity = new MultipartEntity();
                File file = new File(filePath);
                // Stays SERVER_ERROR on any exception or on any status other than 200.
                int msgCode = SERVER_ERROR;
                try {
                    // The file is sent as a single part named audioFile, typed audio/mpeg, with
                    // the full path as its file name.
                    multipartEntity.addPart("audioFile", new InputStreamBody(new FileInputStream(file), "audio/mpeg", filePath));
                    httpPost.setEntity(multipartEntity);
                    HttpResponse response = httpClient.execute(httpPost, localContext);
                    int responseCode = response.getStatusLine().getStatusCode();
                    if (responseCode == 200) {
                        msgCode = DATA_READY;
                    }
                } catch (Exception e) {
                    Log.logError(TAG, e);
                } finally {
                    params.clear();
                    httpClient.getConnectionManager().shutdown();
                    // a later upload builds a new client
                    httpClient = null;
                    if (onDataReadyHandler == null) {
                        // Returning here ends the thread without entering the looper.
                        return;
                    }
                    onDataReadyHandler.sendEmptyMessage(msgCode);
                }
                Looper.myLooper().quit();
                Looper.loop();
            }
        }).start();

    }
}
