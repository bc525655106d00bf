/*
 * One trending entry (a show, person, video or user) with why it trends, and, for the home
 * gallery, the downloaded thumbnail drawable.
 */
package com.melrilia.model;

import android.graphics.drawable.Drawable;

public class Trending {

	private int id;
	private String name, tagline, thumbnailUrl, type, when, why;
	private Drawable drawable;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTagline() {
		return tagline;
	}

	public void setTagline(String tagline) {
		this.tagline = tagline;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	/**
	 * "TV Show", "Person", "Video" or "User".
	 */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getWhen() {
		return when;
	}

	public void setWhen(String when) {
		this.when = when;
	}

	/**
	 * A count and a status separated by a space, such as "120 views".
	 */
	public String getWhy() {
		return why;
	}

	public void setWhy(String why) {
		this.why = why;
	}

	public Drawable getDrawable() {
		return drawable;
	}

	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}
}
