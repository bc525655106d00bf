/*
 * One entry of a user's activity feed: who liked, watched or followed what, and when.
 */
package com.melrilia.model;

/**
 * Mutable holder filled one field at a time through setters. The liked, watched and followed flags
 * are set independently, so nothing here stops an entry from having more than one of them, or
 * none. type and whatThumbnailUrl have setters but no getters, so nothing reads them back through
 * this class.
 */
public class UserActivity {

	private String who, when, whatId, whatHeader, whatTagline, whatThumbnailUrl;
	/**
	 * type is a bare int with no named values in this class, so any number is accepted.
	 */
	private int type;
	private boolean liked, watched, followed;

	public String getWho() {
		return who;
	}

	public void setWho(String who) {
		this.who = who;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getWhen() {
		return when;
	}

	public void setWhen(String when) {
		this.when = when;
	}

	public boolean isLiked() {
		return liked;
	}

	public void setLiked(boolean liked) {
		this.liked = liked;
	}

	public boolean isWatched() {
		return watched;
	}

	public void setWatched(boolean watched) {
		this.watched = watched;
	}

	public boolean isFollowed() {
		return followed;
	}

	public void setFollowed(boolean followed) {
		this.followed = followed;
	}

	public String getWhatId() {
		return whatId;
	}

	public void setWhatId(String whatId) {
		this.whatId = whatId;
	}

	public String getWhatHeader() {
		return whatHeader;
	}

	public void setWhatHeader(String whatHeader) {
		this.whatHeader = whatHeader;
	}

	public String getWhatTagline() {
		return whatTagline;
	}

	public void setWhatTagline(String whatTagline) {
		this.whatTagline = whatTagline;
	}

	public void setWhatThumbnailUrl(String whatThumbnailUrl) {
		this.whatThumbnailUrl = whatThumbnailUrl;
	}
}
