/*
 * Plain holder for one video ad: ids, title, thumbnail, source, ad URL and image-map polygons, all
 * as public fields.
 */
package com.melrilia.model;

import com.melrilia.android.widget.ImageMapView;

public class VideoAd {

	 public ImageMapView.Polygon2DUrl[] polygonUrls;
	 public String videoId;
	 public String playableVideoId;
	 public String title;
	 public String thumbnailUrl;
	 public String source;
	 public String adUrl;
	
}
