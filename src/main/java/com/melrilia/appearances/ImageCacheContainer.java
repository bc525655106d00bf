/*
 * Four app-wide caches, each downloading missing images on lookup and each with its own executor.
 */
package com.melrilia.appearances;

public class ImageCacheContainer {
	
	public static ImageCache appearancesImageCache = new ImageCache(true);
	public static ImageCache likedUserImageCache = new ImageCache(true);
	public static ImageCache relatedVideosImageCache = new ImageCache(true);
	public static ImageCache episodesImageCache = new ImageCache(true);
}
