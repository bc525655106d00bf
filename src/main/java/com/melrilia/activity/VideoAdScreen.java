/*
 * Shows a video ad with its title, source, thumbnail, an image map, and a play button that opens
 * the ad's playable video in another app. onCreate reads the current video id from the intent. It
 * then either fills the screen from dataManager at once or first runs a FetchVideoDetailAsync
 * whose request is fetchVideoAd. populateDataOnScreen and onClickThumbnail both read the VideoAd
 * held by dataManager.
 */
package com.melrilia.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldelia.android.analytics.TTAnnotation;
import com.beldelia.android.analytics.TTLogger;
import com.melrilia.android.async.FetchImageAsync;
import com.melrilia.android.async.FetchThumbnailAsync;
import com.melrilia.android.async.FetchVideoDetailAsync;
import com.melrilia.android.widget.ImageMapView;
import com.melrilia.model.VideoAd;
import com.melrilia.view.NavBar;

import java.util.HashMap;

@TTAnnotation.AnalyticPage(pageName = "VideoAdScreen")
public class VideoAdScreen extends BaseScreen implements VideoDetailScreen {
    private FetchVideoDetailAsync fetchVideoDetailAsync;
    private String currentVideoId;

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public String getCurrentVideoId() {
        return currentVideoId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_ad_screen);
        NavBar navBar = (NavBar) findViewById(R.id.nav_bar);
        navBar.init(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Used for getCurrentVideoId and the click log, not for building the playback URL.
        currentVideoId = getIntent().getStringExtra("current_video_detail_id");
        makeFetchVideoDetailRequest();
    }

    /**
     * Makes request for video data if current video detail has not been passed
     * to this screen.
     */
    @Override
    protected void makeFetchVideoDetailRequest() {
        // When the caller sets skipVideoLookup, the VideoAd must already be in dataManager,
        // because no request is made and populateDataOnScreen reads it directly.
        if (getIntent().getBooleanExtra("skipVideoLookup", false))
            populateDataOnScreen();
        else {
            // Overrides only executeRequest, so the base task keeps the rest of its behaviour
            // while its request becomes fetchVideoAd.
            fetchVideoDetailAsync = new FetchVideoDetailAsync(this) {

                @Override
                protected Byte executeRequest(Bundle searchData) {
                    return getRequestProcessor().fetchVideoAd(searchData);
                }
            };
            fetchVideoDetailAsync.execute();
        }
    }

    /**
     * Populates data on this screen.
     */
    @Override
    public void populateDataOnScreen() {
        final VideoAd videoAd = dataManager.getVideoAd();
        ((TextView) findViewById(R.id.tv_title)).setText(videoAd.title);
        ((TextView) findViewById(R.id.iv_src)).setText(videoAd.source);
        // The play icon is made visible only when the ad has a playable video id. Otherwise its
        // layout visibility is left unchanged.
        if (videoAd.playableVideoId != null)
            findViewById(R.id.iv_play).setVisibility(View.VISIBLE);
        FetchThumbnailAsync asyncThumbnail = new FetchThumbnailAsync((ImageView) findViewById(R.id.iv_thumbnail), videoAd.thumbnailUrl);
        asyncThumbnail.execute();
        final ImageMapView imageMap = (ImageMapView) findViewById(R.id.ad_map);
        // Polygon URLs are set right away, while the map's bitmap arrives later from the
        // background image fetch.
        imageMap.setPolygonUrls(videoAd.polygonUrls);
        new FetchImageAsync(videoAd.adUrl) {
            @Override
            protected void onPostExecute(Bitmap result) {
                super.onPostExecute(result);
                // A null bitmap is ignored, leaving the map without an image.
                if (result != null) {
                    imageMap.setImageBitmap(result);
                }
            }
        }.execute();
    }

    /**
     * Starts video playback when play button is clicked.
     */
    public void onClickThumbnail(View v) {
        final String videoId = dataManager.getVideoAd().playableVideoId;
        // Without a playable id the click does nothing, which matches the play icon not being
        // shown.
        if (videoId != null) {
            // start videoPlayback
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String url = "http://m.vidsite.example/embed/video/" + videoId;
            intent.setData(Uri.parse(url));
            startActivity(intent);
            final HashMap<String, String> data = new HashMap<String, String>();
            data.put("btn_clicked", "play_video");
            data.put("video_url", url);
            // video_id logs the screen's current id, while video_url carries the playable id.
            data.put("video_id", currentVideoId);
            TTLogger.logEvent("click", data);
        }
    }
}
