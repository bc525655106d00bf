/*
 * One tweet (also used for a news item) about a video or a search term.
 */
package com.melrilia.model;

/**
 * Mutable holder whose fields are all Strings, each written by its own setter. tweetId, userId and
 * userScreenName have setters but no getters, so nothing reads them back through this class.
 */
public class Tweet {

	/**
	 * The created-at value is kept as the text it was given; no date parsing or checking happens
	 * here.
	 */
	private String tweetCreatedAt, tweetId, tweetSource, tweetText;
	private String userId, userName, userProfileImageUrl, userScreenName;

	public String getTweetCreatedAt() {
		return tweetCreatedAt;
	}

	public void setTweetCreatedAt(String tweetCreatedAt) {
		this.tweetCreatedAt = tweetCreatedAt;
	}

	public void setTweetId(String tweetId) {
		this.tweetId = tweetId;
	}

	public String getTweetSource() {
		return tweetSource;
	}

	public void setTweetSource(String tweetSource) {
		this.tweetSource = tweetSource;
	}

	public String getTweetText() {
		return tweetText;
	}

	public void setTweetText(String tweetText) {
		this.tweetText = tweetText;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserProfileImageUrl() {
		return userProfileImageUrl;
	}

	public void setUserProfileImageUrl(String userProfileImageUrl) {
		this.userProfileImageUrl = userProfileImageUrl;
	}

	public void setUserScreenName(String userScreenName) {
		this.userScreenName = userScreenName;
	}
}
