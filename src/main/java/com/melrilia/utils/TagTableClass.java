/*
 * Holds the values an image tag carries: the URL to load, optional target ImageViews with matching
 * positions, an action URL and a video id. The constructor stores every argument as given,
 * including the arrays by reference, and the getters return those same references; there are no
 * setters.
 */
package com.melrilia.utils;

import android.widget.ImageView;

public class TagTableClass {

    private String imageLoadUrl;
    private ImageView[] iv_array;
    private int[] positions;
    private String actionUrl;
    private String videoId;

    public TagTableClass(String imageLoadUrl, ImageView[] iv_array,
                         int[] positions, String actionUrl, String videoId) {
        this.imageLoadUrl = imageLoadUrl;
        this.iv_array = iv_array;
        this.positions = positions;
        this.actionUrl = actionUrl;
        this.videoId = videoId;
    }

    public int[] getPositions() {
        return positions;
    }

    public ImageView[] getImageViews() {
        return iv_array;
    }

    public String getImageLoadUrl() {
        return imageLoadUrl;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public String getVideoId() {
        return videoId;
    }

}
