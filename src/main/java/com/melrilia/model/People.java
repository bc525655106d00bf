/*
 * One user recommended to follow, with whether the current user already follows them.
 */
package com.melrilia.model;

/**
 * Plain mutable holder with no checks: each field starts at null, 0 or false until its setter
 * runs, and each getter returns the field as set.
 */
public class People {

	/**
	 * The id is an int here, while PersonObject keeps its id as a String.
	 */
	private int id;
	private String name, tagline, thumbnailUrl;
	private boolean liked;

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

	public boolean isLiked() {
		return liked;
	}

	public void setLiked(boolean liked) {
		this.liked = liked;
	}
}
