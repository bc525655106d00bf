/*
 * The like state of one video: how many like it and whether the current user does.
 */
package com.melrilia.model;

public class LikesList {

	private final String videoId;
	private final int count;
	private final boolean liked;

	public LikesList(String videoId, int count, boolean liked) {
		this.videoId = videoId;
		this.count = count;
		this.liked = liked;
	}

	public boolean getLiked() {
		return liked;
	}
}
