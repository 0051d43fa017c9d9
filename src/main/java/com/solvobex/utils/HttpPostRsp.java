/*
 * Sends one form-encoded POST and reports the outcome in an Info object. HTTP 200 becomes
 * AppGlobal.SUCCESS, with the body parsed as JSON. Any other status is kept as the raw code, and
 * any exception, including a body that isn't JSON, becomes AppGlobal.FAIL.
 */
package com.solvobex.utils;

import android.util.Log;

import com.solvobex.consts.AppGlobal;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public final class HttpPostRsp {

	public class Info {
		public int code;
		public JSONObject resultObject;
	}

	/**
	 * Every call on this instance returns the same Info, so a later call overwrites an earlier
	 * result, and resultObject keeps its last value when a call fails.
	 */
	private Info info = new Info();

	public Info rspJSON(String url, List<NameValuePair> nvps) {
		HttpClient httpClient = new DefaultHttpClient();
		try {
			Log.d("solvobex", "http post url: " + url);

			HttpPost request = new HttpPost(url);

			request.setHeader("Range", "bytes=");
			request.setHeader("connection", "close");

			request.setEntity(new UrlEncodedFormEntity(nvps));
			HttpResponse response = httpClient.execute(request);

			info.code = response.getStatusLine().getStatusCode();
			if (info.code != 200) {
				Log.e("solvobex", "http failed code: " + info.code);
			} else {
				info.code = AppGlobal.SUCCESS;
				info.resultObject = new JSONObject(EntityUtils.toString(response.getEntity()));
			}
		} catch (Exception e) {

			e.printStackTrace();
			Log.e("solvobex", "http exception " + e.getMessage());
			info.code = AppGlobal.FAIL;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}

		return info;
	}
}
