/*
 * Checks a remote version file in the background and records an upgrade notice in default
 * SharedPreferences under "upgrade". The constructor reads the installed version name and code,
 * and check starts an AsyncTask. Its doInBackground fetches and parses the server version over
 * HTTP. Its onPostExecute runs on the UI thread, compares the codes, and writes either an empty
 * string or a message built from string resources and the server description.
 */
package com.dalmebex.misc;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.dalmebex.R;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class Version {
	public static final String APK_URI = "https://updates.example/android/client.apk";
	public static final String VERSION_URI = "http://updates.example/android/client.txt";

	Activity context;
	SharedPreferences prefs;
    String versionName, newVersionName, descripton, apk;
    /**
     * getServerVersion first sets the new* fields to the installed version, so any fetch or parse
     * failure ends with equal codes and no notice.
     */
    int versionCode, newVersionCode; 

	public Version(Activity context) {
		this.context = context;
		prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
		this.versionName = getVersionName();
		this.versionCode = getVersionCode(); 
	}
	

    public void check() {
		checkUpgradeTask checkUpgradeTask = new checkUpgradeTask();
		checkUpgradeTask.execute(); 
    }
	
	 //获取当前版本号
    private int getVersionCode() {
	// 1 and "1.0" are the fallbacks when package info cannot be read.
	int ver = 1;
	try {
		ver = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
	} catch (Exception e) {
		ver = 1;
	}
	    return ver;
    }
     
    //获取当前版本名称
    private String getVersionName() {
	String ver = "1.0";
	try {
		ver = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
	} catch (Exception e) {
		ver = "1.0";
	}
	    return ver;
    }
     
    private void getServerVersion() {
    	newVersionName = versionName;
    	newVersionCode = versionCode;
    	try {
			String newVerInfo = null; 
			HttpGet httpGet = new HttpGet(VERSION_URI);
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpGet);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = httpResponse.getEntity();
				newVerInfo = EntityUtils.toString(entity, HTTP.UTF_8);
			}  
			// A non-200 answer leaves newVerInfo null and returns early, keeping the installed
			// values.
			if (newVerInfo == null) return;
			
			// 解析
			JSONArray jsonArray = new JSONArray(newVerInfo);
			if (jsonArray.length() > 0) {
				
				JSONObject jsonObject = jsonArray.getJSONObject(0);
				try {
					// Only the first array element is read, in the shape
					// [{"verCode":"6","verName":…,"apkname":…,"desc":…}]. The keys are read in
					// order, and a missing or non-numeric one stops the rest while keeping those
					// already set.
					newVersionCode = Integer.parseInt(jsonObject.getString("verCode"));
					newVersionName = jsonObject.getString("verName");
					apk = jsonObject.getString("apkname");
					descripton = jsonObject.getString("desc");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
    	} catch (Exception e) { 
    		android.util.Log.e("GetServerVersion", String.valueOf(e.getMessage()));
    	}
	 }
    
    private void getUpgradeInfo() {
    	
    	// Example: installed code 5 and server code 6 builds the notice, while a server code of 5
    	// or less stores "" instead.
    	SharedPreferences.Editor editor = prefs.edit();

    	// 服务器版本不高于当前版本时，不提示升级
		if (newVersionCode <= versionCode) {
			editor.putString("upgrade", "");
			editor.commit();
		} else {
			StringBuilder sb = new StringBuilder(context.getString(R.string.foundNewVersion));
			sb.append(" ");
			sb.append(newVersionName);
			sb.append("\r\n").append(context.getString(R.string.currentVersion)).append(" ").append(versionName);
			sb.append("\r\n").append(descripton);
			sb.append("\r\n\r\n");
			sb.append("请点击下载新版本并安装更新。\r\n");
			sb.append("提示:如果新版本不能安装，请先卸载老版本再进行安装。");
			editor.putString("upgrade", sb.toString());
			editor.commit();
		}
    }
     
    private class checkUpgradeTask extends AsyncTask<Void, Void, Void> {
 
		@Override
		protected Void doInBackground(Void... arg0) {
			// Runs off the UI thread, which Android requires for this blocking HTTP call;
			// onPostExecute then reads the fields it set.
			getServerVersion();
			return null;
		}

//任务结束之后的处理  
		@Override
		protected void onPostExecute(Void v) {
			super.onPostExecute(v);
			getUpgradeInfo();
		}
    }


}
