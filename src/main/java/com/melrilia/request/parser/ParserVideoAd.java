/*
 * Parses a JSON response describing one video, with an optional commercial ad, into a VideoAd and
 * hands it to the shared DataManager. parseResponse walks down from the videos array to the first
 * video, then its commercial_ad, then polygon_urls. Each vertex list becomes a Polygon2DImpl,
 * which is paired with its URL in an ImageMapView.Polygon2DUrl. The error text is stored under
 * "lasterrormessage" before any video is read.
 */
package com.melrilia.request.parser;

import android.util.Log;

import com.melrilia.android.graphics.d2.Polygon2DImpl;
import com.melrilia.android.widget.ImageMapView;
import com.melrilia.model.DataManager;
import com.melrilia.model.VideoAd;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParserVideoAd {

    private static final String CLASS_NAME = ParserVideoAd.class.getSimpleName();
    
    private static final String AD_URL = "image_url";
    
    private static final String COMMERCIAL_AD = "commercial_ad";
    
    private static final String POLYGON_URLS = "polygon_urls";
    
    private static final String POLYGON_URL_URL = "url";
    
    private static final String POLYGON_URL_VERTEX_COORDINATES = "polygon_vertices";
	
	private final DataManager dataManager = DataManager.getInstance();
	
	/**
	 * Returns 1 whenever no JSONException occurs, even when a missing videos array or a count
	 * other than one leaves DataManager untouched. Invalid JSON, a missing video_id or a
	 * non-numeric vertex yields 0.
	 */
	public byte parseResponse(String actionID, String response) {
		byte result = 0;
		try {

		    // Check to see what response we have got.
            Log.v(CLASS_NAME, "parseResponse(): JSON = " + response);
            
            JSONObject jsonResponse = new JSONObject(response);
            
            // Written on every call, so any earlier message is replaced even on a successful
            // response.
            dataManager.storeObject("lasterrormessage", jsonResponse.optString("error"));
            
            JSONArray videosArray = jsonResponse.optJSONArray("videos");
            if (videosArray != null) {
                int numberOfVideos = videosArray.length();
                
                // We should have response for only 1 video,otherwise something
                // is wrong.
                if (numberOfVideos == 1) {
                    VideoAd videoAd = new VideoAd();
                    JSONObject video = videosArray.getJSONObject(0);
                    if (video != null) {
                        // video_id is required because getString throws when it is absent, which
                        // aborts with result 0. The remaining fields use optString and tolerate
                        // absence.
                        videoAd.videoId = video.getString("video_id");
                        videoAd.playableVideoId = video.optString("playable_video_id");
                        videoAd.title = video.optString("title");
                        videoAd.thumbnailUrl = video.optString("large_thumbnail");
                        videoAd.source = video.optString("source");

                        JSONObject commercialAd = video.optJSONObject("commercial_ad");
                        if (commercialAd != null) {
                            videoAd.adUrl = commercialAd.optString("image_url");

                            JSONArray polygonUrls = commercialAd.optJSONArray("polygon_urls");
                            // Without polygon_urls, videoAd.polygonUrls is left unset.
                            if (polygonUrls != null) {
                                int numberOfPolygonUrls = polygonUrls.length();
                                
                                // One slot per JSON entry, filled in order so that index i matches
                                // the i-th entry.
                                ImageMapView.Polygon2DUrl[] polygonUrlArray = new ImageMapView.Polygon2DUrl[numberOfPolygonUrls];
                                
                                for (int polygonCount=0; polygonCount<numberOfPolygonUrls; polygonCount++){
                                    JSONObject polygonUrl = polygonUrls.getJSONObject(polygonCount);
                                    
                                    float[] polygonCoordinateFloats = null;
                                    JSONArray polygonCoordinates =
                                            polygonUrl.optJSONArray(POLYGON_URL_VERTEX_COORDINATES);
                                    
                                    Log.v(CLASS_NAME, "polygonCoordinates (JSON) = " + polygonCoordinates);
                                    
                                    if (polygonCoordinates != null) {
                                        int numberOfPolygonCoordinates = polygonCoordinates.length();
                                        // Values are copied as floats in JSON order, so [10, 20,
                                        // 30, 20, 20, 40] becomes a six-element array. getDouble
                                        // throws on a non-numeric entry.
                                        polygonCoordinateFloats = new float[numberOfPolygonCoordinates];
                                        for (int polygonCoordinateCount=0; polygonCoordinateCount<numberOfPolygonCoordinates; polygonCoordinateCount++) {
                                            polygonCoordinateFloats[polygonCoordinateCount] =
                                                    (float) polygonCoordinates.getDouble(polygonCoordinateCount);
                                        }
                                    }
                                    
                                    Log.v(CLASS_NAME, "polygonCoordinateFloats (Java) = " + polygonCoordinateFloats);
                                    
                                    String polygonUrlUrl = polygonUrl.optString("url");
                                    
                                    // An entry lacking polygon_vertices still produces a
                                    // Polygon2DUrl, but with a null polygon and only its URL.
                                    ImageMapView.Polygon2DUrl url =
                                        new ImageMapView.Polygon2DUrl(
                                            polygonCoordinateFloats == null ? null : new Polygon2DImpl(polygonCoordinateFloats),
                                            polygonUrlUrl);
                                    polygonUrlArray[polygonCount] = url;
                                }
                                
                                videoAd.polygonUrls = polygonUrlArray;
                            }                            
                        }
                    }
                    
                    // Stored even when the video has no commercial ad, in which case the ad fields
                    // stay unset.
                    dataManager.setVideoAd(videoAd);                    
                } else {
                    Log.w(CLASS_NAME,
                        "Invalid number of video ads returned (" + numberOfVideos + ")");
                }
           }
			
			result = 1;
		} catch (JSONException exception) {
			// Only JSONException is caught here, so any other runtime exception propagates to the
			// caller.
			Log.e(CLASS_NAME, "Error parsing JSON response", exception);
		}

		return result;
	}

}
