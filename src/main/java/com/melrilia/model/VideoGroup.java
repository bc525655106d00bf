/*
 * A named group of an entity's videos, such as "Full Episodes" or "Related".
 */
package com.melrilia.model;

import java.util.ArrayList;

public class VideoGroup {

	private String id, title;
	private ArrayList<ClipListElement> videos = new ArrayList<ClipListElement>();

	public void setId(String id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void addToVideos(ClipListElement video) {
		videos.add(video);
	}

	public ArrayList<ClipListElement> getVidoes() {
		return videos;
	}
}
