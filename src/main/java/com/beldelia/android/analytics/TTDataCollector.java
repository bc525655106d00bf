/*
 * Keeps logged events in AnalyticDBAdapter, one JSON object a row, each with its time, the user id
 * and the device. When the stored count reaches the maximum, or on logFlush, it sends all stored
 * events as one batch through TTDataUploader and, once the server took them, deletes the rows it
 * sent. Events logged during an upload wait for the next batch. initLog runs on the main thread,
 * where the uploader's handler delivers its results.
 */
package com.beldelia.android.analytics;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;

import com.beldelia.android.analytics.db.AnalyticDBAdapter;
import com.melrilia.android.util.Env;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TTDataCollector {

	private AnalyticDBAdapter dbAdapter;
	private TTDataUploader uploader;
	private String webAppId;
	private String uidType, uid;
	private int maxEventsCount = 20;
	private int checkLocationFreq;
	private boolean uploading;

	public void initLog(Context context, String webAppId, String secretKey) {
		this.webAppId = webAppId;
		dbAdapter = new AnalyticDBAdapter(context.getApplicationContext()).open();
		// The analytics server sits beside the API server; the uploader wants a trailing slash.
		uploader = new TTDataUploader(webAppId, secretKey, Env.getApiServerUrl() + "/");
	}

	public void setUID(String idType, String uid) {
		this.uidType = idType;
		this.uid = uid;
	}

	public void logEvent(String event, String paramName, String paramValue) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(paramName, paramValue);
		logEvent(event, params);
	}

	public void logEvent(String event, Map<String, String> params) {
		try {
			JSONObject json = new JSONObject();
			json.put("event", event);
			json.put("params", new JSONObject(params));
			json.put("time", System.currentTimeMillis());
			json.put("uid_type", uidType);
			json.put("uid", uid);
			json.put("device", Build.MANUFACTURER + " " + Build.MODEL);
			dbAdapter.insertEvent(json.toString());
		} catch (JSONException e) {
			return;
		}
		if (dbAdapter.getEventCount() >= maxEventsCount)
			logFlush();
	}

	public void logFlush() {
		if (uploading || dbAdapter.getEventCount() == 0)
			return;
		final long lastRowId = dbAdapter.getLastRowId();
		JSONArray events = new JSONArray();
		Cursor cursor = dbAdapter.getAllEvents();
		try {
			while (cursor.moveToNext())
				events.put(new JSONObject(cursor.getString(0)));
			JSONObject payload = new JSONObject();
			payload.put("web_app_id", webAppId);
			payload.put("events", events);
			uploading = true;
			uploader.upload(payload.toString(), new TTDataUploader.UploadListener() {
				public void onSuccess() {
					uploading = false;
					dbAdapter.deleteRowsBefore(lastRowId);
				}

				public void onFailure() {
					uploading = false;
				}
			});
		} catch (JSONException e) {
			uploading = false;
		} finally {
			cursor.close();
		}
	}

	public void setMaxEventsCount(int maxEventsCount) {
		this.maxEventsCount = maxEventsCount;
	}

	public void setCheckLocationFreq(int checkLocationFreq) {
		this.checkLocationFreq = checkLocationFreq;
	}
}
