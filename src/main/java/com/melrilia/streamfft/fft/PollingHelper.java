/*
 * Polls the URL that the streaming server named for the verdict on a streamed clip, as
 * PollingManager's PollTask does for an uploaded one: a GET repeated off the UI thread, sleeping
 * the time_to_wait seconds of each reply that holds error and time_to_wait, until another reply
 * comes. That one is parsed by ParserController("video_id_search") into DataManager, and the
 * listener hears on the UI thread which it was: a match (several matches also fill the search clip
 * list, in the server's order), a commercial, no match, a network error, or an error (a status
 * other than 200, or a reply that is no verdict).
 */
package com.melrilia.streamfft.fft;

import android.os.AsyncTask;
import android.util.Log;

import com.melrilia.id.HttpManager;
import com.melrilia.id.IOUtilities;
import com.melrilia.model.ClipListElement;
import com.melrilia.model.DataManager;
import com.melrilia.request.parser.ParserController;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;
import org.json.JSONObject;

public class PollingHelper {

	public static final String TAG = "PollingHelper";

	private static final int ERROR = 0, NETWORK_ERROR = 1, NO_VIDEOS = 2, COMMERCIAL = 3, RESULT = 4, RESULTS = 5;

	public interface PollingListener {
		void onError();
		void onNetworkError();
		void onNoVideosFound();
		void onCommercialFound();
		void onResultFound(boolean multipleResults);
	}

	private final String pollingUrl;

	public PollingHelper(String pollingUrl) {
		this.pollingUrl = pollingUrl;
	}

	public void startPolling(final PollingListener listener) {
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				return poll();
			}

			@Override
			protected void onPostExecute(Integer outcome) {
				switch (outcome) {
				case NETWORK_ERROR:
					listener.onNetworkError();
					break;
				case NO_VIDEOS:
					listener.onNoVideosFound();
					break;
				case COMMERCIAL:
					listener.onCommercialFound();
					break;
				case RESULT:
				case RESULTS:
					listener.onResultFound(outcome == RESULTS);
					break;
				default:
					listener.onError();
				}
			}
		}.execute();
	}

	private int poll() {
		Log.v(TAG, "Polling url: " + pollingUrl);
		HttpGet httpGet = new HttpGet(pollingUrl);
		try {
			while (true) {
				HttpResponse response = HttpManager.execute(httpGet);
				final int statusCode = response.getStatusLine().getStatusCode();
				String json = IOUtilities.streamToString(response.getEntity().getContent());
				Log.v(TAG, "Status Code: " + statusCode + ", JSON: " + json);
				if (statusCode != HttpStatus.SC_OK)
					return ERROR;
				JSONObject object = new JSONObject(json);
				if (!object.has("error") || !object.has("time_to_wait"))
					return verdict(json);
				// The server's wait is in seconds.
				Thread.sleep(1000 * object.getLong("time_to_wait"));
			}
		} catch (IOException e) {
			e.printStackTrace();
			return NETWORK_ERROR;
		} catch (JSONException e) {
			e.printStackTrace();
			return ERROR;
		} catch (InterruptedException e) {
			return ERROR;
		}
	}

	private int verdict(String json) {
		DataManager dataManager = DataManager.getInstance();
		// what an earlier verdict left must not pass for this one's
		dataManager.removeObject("video_id_search_result");
		dataManager.removeObject("video_id_search_result_list");
		dataManager.setIsCommercialAd(false);
		if (new ParserController("video_id_search").parseResonseFromString(json) != 1)
			return NO_VIDEOS;
		if (dataManager.isCommercialAd())
			return COMMERCIAL;
		ArrayList<String> videoIds = (ArrayList<String>) dataManager.getObject("video_id_search_result_list");
		if (videoIds == null)
			return dataManager.getObject("video_id_search_result") != null ? RESULT : ERROR;
		dataManager.emptySearchList();
		for (String videoId : videoIds) {
			ClipListElement clip = new ClipListElement();
			clip.setVideoId(videoId);
			dataManager.addSearchListElement(clip);
		}
		return RESULTS;
	}
}
