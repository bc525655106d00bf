/*
 * A user's profile: name, tagline, picture, whether the current user follows them (or it is the
 * current user's own profile), the follow, like and watch counts and the activity feed.
 */
package com.melrilia.model;

import java.util.ArrayList;

public class UserProfile {

	private String userName, tagline, userImageUrl, userId;
	/**
	 * Whether the current user follows this one; the following count is a separate field.
	 */
	private boolean isFollowing, myProfile;
	private int following, followers, liked, watched;
	private ArrayList<UserActivity> activities = new ArrayList<UserActivity>();

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getTagline() {
		return tagline;
	}

	public void setTagline(String tagline) {
		this.tagline = tagline;
	}

	public String getUserImageUrl() {
		return userImageUrl;
	}

	public void setUserImageUrl(String userImageUrl) {
		this.userImageUrl = userImageUrl;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public boolean isFollowing() {
		return isFollowing;
	}

	public void setFollowing(boolean isFollowing) {
		this.isFollowing = isFollowing;
	}

	public int getFollowing() {
		return following;
	}

	public void setFollowing(int following) {
		this.following = following;
	}

	public boolean isMyProfile() {
		return myProfile;
	}

	public void setMyProfile(boolean myProfile) {
		this.myProfile = myProfile;
	}

	public int getFollowers() {
		return followers;
	}

	public void setFollowers(int followers) {
		this.followers = followers;
	}

	public int getLiked() {
		return liked;
	}

	public void setLiked(int liked) {
		this.liked = liked;
	}

	public int getWatched() {
		return watched;
	}

	public void setWatched(int watched) {
		this.watched = watched;
	}

	public ArrayList<UserActivity> getActivities() {
		return activities;
	}

	public void addToActivities(UserActivity activity) {
		activities.add(activity);
	}
}
