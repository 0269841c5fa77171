/*
 * Static helpers used across the app: reading the phone number and privacy text, preparing storage
 * paths and saving downloaded bytes, and converting JSON strings into Bundles of string values.
 * They also read Bundle fields with fallbacks, tidy search input, highlight its words in a
 * TextView, and hash text with SHA-256. Most of the converters catch exceptions and signal failure
 * by returning null, an empty string or false instead of throwing, so callers must check those
 * results.
 */
package com.dalmebex.misc;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.dalmebex.db.remote.RemoteData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class Utils {
	/**
	 * Placeholder that bundleGetDate returns when no date field holds a value.
	 */
	public static final String NULL = "--";

	public static String getPhoneNumber(Activity activity) {
		TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		int hasCallPhonePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE);	        
		// Without READ_PHONE_STATE the permission is requested asynchronously and "" is returned
		// at once, so the number is only available on a later call after the user grants it.
		if (hasCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(activity,new String[] {Manifest.permission.READ_PHONE_STATE}, 200);	   
			return "";
		}
		return telephonyManager == null ? "" : telephonyManager.getLine1Number();
	}
	
	/**
	 * 获取隐私条款
	 * @param context
	 * @return
	 */
	public static String getPrivacy(Context context) {
		String result = "";
		try (InputStream in = context.getResources().getAssets().open("privacy.txt")) {
            // Any failure, including a missing asset, leaves result as the empty string.
            int length = in.available(); // 获取文件的字节数
            byte[] buffer = new byte[length]; // 创建byte数组
            in.read(buffer);
            result = EncodingUtils.getString(buffer, "utf-8"); // 将读取的内容转换成utf-8格式
		} catch (Exception e) {
			e.printStackTrace();
		}  
		return result;
	}
	
	/**
	 * 获取SDCard路径
	 * @param context
	 * @return
	 */
	public static File getSDCardPath(Context context) {
		return context.getExternalFilesDir(null);
	}
	
	/**
	 * 检查数据存储目录
	 * @param context
	 * @param path
	 */
	public static void initDataPath(Context context, String path) {
		File pathFile = new File(path);
		if (!pathFile.exists()) //如果该目录下的文件不存在就创建目录
			pathFile.mkdirs(); 
	}
	
	/**
	 * Writes the bytes that a ByteArrayOutputStreamRemoteData fetched into the file, or deletes the
	 * file when the fetch failed. Returns whether the file holds them.
	 */
	public static boolean saveDownload(Message msg, File file) {
		if (msg.what != RemoteData.DATA_READY) {
			file.delete();
			return false;
		}
		// A msg.obj that is not a ByteArrayOutputStream raises ClassCastException, which the catch
		// turns into a false result.
		try (FileOutputStream out = new FileOutputStream(file)) {
			((ByteArrayOutputStream) msg.obj).writeTo(out);
			return true;
		} catch (Exception e) {
			Log.logError("Utils", e);
			return false;
		}
	}

	/**
	 * 返回当前时间的字符串: yyyy.MM.dd HH:mm:ss
	 * @return
	 */
	public static String getNowString() {
		SimpleDateFormat format = new SimpleDateFormat( "yyyy.MM.dd HH:mm:ss" );
		return  format.format( new Date( )); 
	}
	
	/**
	 * 判断两个bundle是否不同
	 * @param b1
	 * @param b2
	 * @return
	 */
	public static boolean isBundleDifferent(Bundle b1, Bundle b2) {
		// Only b2's keys are compared, and a key missing in b1 reads as "". So b1 {a:"1"} and b2
		// {a:"1", b:"x"} differ, while b1 {a:"1", c:"2"} against b2 {a:"1"} counts as the same.
		if (b1 == null) return true;
		for (String s : b2.keySet()) {
			if (!b1.getString(s, "").equals(b2.getString(s))) return true;
		}
		return false;
	}
	
	/**
	 * 把字符串数组转为','分隔的字符串
	 * @param arr
	 * @return
	 */
	public static String stringArrayToString(String[] arr) {
		String ret = "";
		for(String s : arr) {
			ret += s + ",";
		}
		// Trims the separator appended after the last element: {"a","b"} builds "a,b," and returns
		// "a,b", while an empty array returns "".
		if(ret.endsWith(",")) {
			ret = ret.substring(0, ret.length()-1);
		}
		return ret;
	}
	
	
	
	private static Bundle jsonObject2Bundle(JSONObject obj) {
		Bundle bundle = null;
		try {
			// Created before iterating, so a failure on a later key returns a partly filled bundle
			// rather than null; every value goes in through getString, so numbers and nested
			// objects arrive as their text.
			bundle = new Bundle();
			Iterator<String> iter = obj.keys();
			while (iter.hasNext()) {
				String key = iter.next();
				bundle.putString(key, obj.getString(key));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bundle;
	}

	/**
	 * jsonString转成Bundle
	 * @param jsonString
	 * @return
	 */
	public static Bundle jsonString2Bundle(String jsonString) {
		JSONObject json;
		Bundle bundle = null;
		try {
			// A malformed string makes this return null rather than an empty Bundle.
			json = new JSONObject(jsonString);
			bundle = jsonObject2Bundle(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bundle;
	}
	
	/**
	 * 
	 * @param jsonArray
	 * @return
	 */
	private static List<Bundle> jsonArrayToBundleList(JSONArray jsonArray) {
		List<Bundle> list = new ArrayList<Bundle>();
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				// Any element that is not a JSON object aborts the whole conversion and returns
				// null, not a partial list.
				JSONObject json = jsonArray.getJSONObject(i);
				list.add(jsonObject2Bundle(json));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return list;
	}
	
	/**
	 * jsonStringToBundleList
	 * @param jsonString
	 * @return
	 */
	public static List<Bundle> jsonStringToBundleList(String jsonString) {
		// Null input yields an empty list, while text that is not a JSON array yields null, so
		// callers see two different failure shapes.
		if (jsonString == null) return new ArrayList<Bundle>();
		JSONArray jsonArray;
		try {
			jsonArray = new JSONArray(jsonString);
		} catch (Exception e) {
			return null;
		} 
		return jsonArrayToBundleList(jsonArray);
	}
	
	public static boolean isJsonEmpty(String jsonString) {
		boolean result = false;
		if (jsonString == null) {
			return true;
		}
		// Brackets are stripped before the emptiness test, so "[ ]" and "[]" count as empty, while
		// "[{}]" leaves "{}" and does not.
		result = jsonString.replace("[", "").replace("]", "").trim().equals("");
		return result;
	}
	
	
	/**
	 * 支持多个字段的读取 如：bundle.getString("i_note|note", defaultString)
	 * @param b
	 * @param field
	 * @param defaultString
	 * @return
	 */
	public static String bundleGetString(Bundle b, String field, String defaultString) {
		String result = "";
		String[] fieldList = field.split("\\|");
        // Tries the '|'-separated names in order and stops at the first value isEmptyString
        // accepts. With "i_note|note", i_note="0" and note="hi" gives "hi", and if both are "0"
        // the result is defaultString.
        for (String name : fieldList)  {
        	result = b.getString(name, "").trim();
        	if (!isEmptyString(result)) break;
        }
        if (isEmptyString(result)) {
        	return defaultString;
        } else if (result.equals("N") || result.equals("")) {
        	return NULL;
        }
        return result;
	}
	
	public static boolean isEmptyString(String string) {
		if (string == null) return true;
		string = string.trim();
		// Besides blank text, "0" and "N" also count as empty, which lets bundleGetString skip
		// those values.
		if (string.equals("") || string.equals("0") || string.equals("N")) {
			return true;
		}
		return false;
	}
	
	public static String bundleGetDate(Bundle bundle, String dateField) {
		String date = bundleGetString(bundle, dateField, "");
		// Hyphens become dots, so "x-y-z" reads "x.y.z"; when no field holds a value, the ""
		// default maps to the NULL placeholder.
		return date.replaceAll("-", ".").equals("") ? NULL : date.replaceAll("-", ".");
	}
	
	/**
	 * 如果Text为空，隐藏这个textview
	 * @param textViews
	 */
	public static void autoHideTextView(TextView[] textViews) {
		for (TextView tv : textViews) {
			if (tv.getText().toString().trim().equals("")) {
				tv.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * 搜索框自动格式化
	 */
	public static String formatSearchWords(String words) {
		if (words == null) return "";
		words = words.trim();
		// Example: "foo, bar + baz+" turns punctuation into spaces ("foo  bar + baz+") and
		// collapses them ("foo bar + baz+"). It then joins the spaces around '+' ("foo bar+baz+"),
		// and the removeEnd below leaves "foo bar+baz". Trim runs before this, so spaces made from
		// trailing punctuation remain.
		words = words
			.replaceAll("[\\p{Punct}&&[^+]]", " ") // 标点转为空格，+号除外
			.replaceAll(" +", " ") // 多个空格变为一个空格
			.replaceAll(" \\+", "+") // "空格+" 变为 "+"
			.replaceAll("\\+ ", "+") // "+空格" 变为 "+"
		;
		
		words = StringUtils.removeStart(words, "+"); // 去掉前边的+号
		words = StringUtils.removeEnd(words, "+"); // 去掉后边的+号
		return words;
	}
	
	/**
	 * 去掉HTML标签
	 * @param text
	 * @return
	 */
	public static String stripTags(String text) {
		// Removes every span from '<' to the next '>', so "a<b>c</b>" becomes "ac"; a '<' with no
		// closing '>' is kept.
		return text.replaceAll("<[^>]+>", "");
	}
	
	

	public static void main(String[] args) {
		System.out.println("a11111232432432 432".matches("^[a-zA-Z0-9]*$"));
	}
	

	public static void setHighlight(TextView tv, String oringinal, String highlight) {
		 SpannableString  builder = new  SpannableString(oringinal);
		 if ( highlight != null && ! highlight.trim().equals("")) {
			 // '+' is treated like a space, so "a+b" highlights a and b separately; empty pieces
			 // from repeated spaces are skipped below.
			 String[] words = highlight.replaceAll("\\+", " ").split(" ");
			 for (String word : words) {
				 if (word.isEmpty()) continue;
				 int index = 0;
				 while ((index = oringinal.indexOf(word, index)) >= 0) {
					 // The end argument also advances index past the match, so matches never
					 // overlap: "ab" in "abab" colors [0,2) and [2,4). Matching is case-sensitive.
					 builder.setSpan(new BackgroundColorSpan(Color.YELLOW), index, (index += word.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				 }
			 }
		 }
		 tv.setText(builder);
	}
	

	public static String SHA256(String strText) {    
	    String strResult = "";    
	    
        try {    
            // 创建摘要对象 并傳入算法類型    
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");    
            // 传入要计算的字符串    
            // 得到 byte 類型结果    
            messageDigest.reset();
            // getBytes() uses the platform default charset, and each digest byte becomes two
            // lowercase hex digits, giving 64 characters; on failure "" is returned.
            messageDigest.update(strText.getBytes());
            
            byte byteBuffer[] = messageDigest.digest();    

            // 將 byte 轉換爲 string    
            StringBuffer strHexString = new StringBuffer();    
            // 遍歷 byte buffer    
            for (byte aByteBuffer : byteBuffer) {
                String hex = String.format("%02x", aByteBuffer);
                strHexString.append(hex);
            }    
            // 得到返回結果    
            strResult = strHexString.toString();
        } catch (Exception e) {    
            Log.logError("SHA256", e);
        }    
	    return strResult;    
	} 
	
}
