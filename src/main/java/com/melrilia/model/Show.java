/*
 * Carries the details of one show episode for a detail screen: identifying strings, summary and
 * air date, three person lists, link strings, counters and two like flags. It only stores values;
 * each person list is created on its first add, so its getter returns null until then, and the
 * counters start at zero with both flags false.
 */
package com.melrilia.model;

import java.util.ArrayList;

/*
 * Stores information about show 
 */
public class Show {

	private String showId, showName, season, episode, episodeName, summary, airDate;

	// persons who are displayed on the detail screen
	private ArrayList<PersonObject> castList, appearences, friendsWhoWatched;

	// links to imdb, itunes, amazon, netflix and wikipedia
	private String linkImdb, linkITunes, linkAmazon, linkNetflix, linkWiki;

	private int watchedCount, friendsWhoWatchedCount, likes = 0;
	
	private boolean isLiked = false, isLikesList = false;

	
	public int getLikes() {
		return likes;
	}

	public void setLikes(int likes) {
		this.likes = likes;
	}


	public Show(){

	}
	
	public int getFriendsWhoWatchedCount() {
		return friendsWhoWatchedCount;
	}

	/**
	 * The count is kept on its own and never derived from the friendsWhoWatched list size.
	 */
	public void setFriendsWhoWatchedCount(int friendsWhoWatchedCount) {
		this.friendsWhoWatchedCount = friendsWhoWatchedCount;
	}


	public int getWatchedCount() {
		return watchedCount;
	}

	public void setWatchedCount(int watchedCount) {
		this.watchedCount = watchedCount;
	}

	public ArrayList<PersonObject> getAppearences(){
		return appearences;
	}

	public void addToAppearences(PersonObject personObject){
		if(appearences == null)
			appearences = new ArrayList<PersonObject>();

		appearences.add(personObject);
	}
	
	public ArrayList<PersonObject> getFriendsWhoWatched(){
		return friendsWhoWatched;
	}

	public void addTofriendsWatched(PersonObject personObject){
		if(friendsWhoWatched == null)
			friendsWhoWatched = new ArrayList<PersonObject>();

		friendsWhoWatched.add(personObject);
	}

	public String getShowId() {
		return showId;
	}

	public void setShowId(String showId) {
		this.showId = showId;
	}

	public String getShowName() {
		return showName;
	}

	public void setShowName(String showName) {
		this.showName = showName;
	}

	public String getSeason() {
		return season;
	}

	public void setSeason(String season) {
		this.season = season;
	}

	public String getEpisode() {
		return episode;
	}

	public void setEpisode(String episode) {
		this.episode = episode;
	}

	public String getEpisodeName() {
		return episodeName;
	}

	public void setEpisodeName(String episodeName) {
		this.episodeName = episodeName;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getAirDate() {
		return airDate;
	}

	public void setAirDate(String airDate) {
		this.airDate = airDate;
	}

	/**
	 * Returns castList, the same list behind addToPersonsList and setPersonsList.
	 */
	public ArrayList<PersonObject> getPersonsList() {
		return castList;
	}

	public void addToPersonsList(PersonObject personObject){

		if(castList == null)
			castList = new ArrayList<PersonObject>();

		castList.add(personObject);
	}

	/**
	 * Replaces castList; later addToPersonsList calls append to the list given here instead of
	 * creating one.
	 */
	public void setPersonsList(ArrayList<PersonObject> castList) {
		this.castList = castList;
	}

	public String getLinkImdb() {
		return linkImdb;
	}

	public void setLinkImdb(String linkImdb) {
		this.linkImdb = linkImdb;
	}

	public String getLinkITunes() {
		return linkITunes;
	}

	public void setLinkITunes(String linkITunes) {
		this.linkITunes = linkITunes;
	}

	public String getLinkAmazon() {
		return linkAmazon;
	}

	public void setLinkAmazon(String linkAmazon) {
		this.linkAmazon = linkAmazon;
	}

	public String getLinkNetflix() {
		return linkNetflix;
	}

	public void setLinkNetflix(String linkNetflix) {
		this.linkNetflix = linkNetflix;
	}

	public String getLinkWiki() {
		return linkWiki;
	}

	public void setLinkWiki(String linkWiki) {
		this.linkWiki = linkWiki;
	}

	public void setLiked(boolean isLiked){
		this.isLiked = isLiked;
	}
	
	public boolean isLiked(){
		return isLiked;
	}
	
	/**
	 * isLikesList is independent of isLiked; setting one never changes the other.
	 */
	public void setLikesList(boolean isLikesList){
		this.isLikesList = isLikesList;
	}
	
	public boolean isLikesList(){
		return isLikesList;
	}
}
