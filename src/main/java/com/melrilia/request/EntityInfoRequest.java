/*
 * Fetches one entity's information off the UI thread and hands the parsed Entity, or a failure,
 * back to a listener. execute stores the listener and starts an AsyncTask. Its background step
 * builds the request, sends it through HttpClientHandler and parses the JSON into an EntityList.
 * The UI-thread step then looks the entity up by its id.
 */
package com.melrilia.request;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.melrilia.request.generator.EntityInformationRequestGenerator;

/**
 * Request class for getting basic entity information.
 *
 */
public class EntityInfoRequest {
	private final String TAG = getClass().getSimpleName();
	String entityId;
	RequestListener requestListener;
	EntityList entityList;

	public EntityInfoRequest(String entityId) {
		this.entityId = entityId;
	}

	public void execute(RequestListener requestListener) {
		this.requestListener = requestListener;
		new EntityInfoAsyncTask().execute();
	}

	private class EntityInfoAsyncTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			EntityInformationRequestGenerator gen = new EntityInformationRequestGenerator();
			Request request = gen.generateRequest(entityId);
			HttpClientHandler handler = new HttpClientHandler(request);
			handler.initHandler();
			String response  = handler.executeRequest();

			Log.d(TAG, "response: " + response);

			// HttpClientHandler returns an empty string on any failure; that, a body that is not
			// JSON and one without the asked-for entity all lead to onError.
			if (TextUtils.isEmpty(response))
				return false;

			GsonBuilder builder = new GsonBuilder();
			// Maps JSON keys such as entity_id onto Java fields such as entityId.
			builder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
			Gson gson = builder.create();
			try {
				entityList = gson.fromJson(response, EntityList.class);
			} catch (JsonParseException e) {
				return false;
			}
			if (entityList == null || entityList.getEntityInfos() == null || entityList.getEntityInfos().get(entityId) == null)
				return false;
			Log.d(TAG, "entities: " + entityList.getEntityInfos().get(entityId).toString());
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) 
				requestListener.onComplete(entityList.getEntityInfos().get(entityId));
			else 
				requestListener.onError();
		}
	}

	public static interface RequestListener {
		void onComplete(Entity entity);
		void onError();
	}

}
