/*
 * Holds app-wide state shared between screens in one lazily created instance: a generic key-value
 * hashtable plus typed fields for search results, related clips, queue, history, follows, social
 * feeds and session values. Callers get the instance through getInstance, then use storeObject,
 * getObject and removeObject for ad hoc values and the typed setters, adders and getters for
 * everything else. Most list fields are created on their first add, so several getters return null
 * until something has been added or set. A few session strings are copied into DbManager
 * preferences when set and read back from them on first use. resetDataModel clears the hashtable
 * and a subset of the typed lists under the shared lock.
 */
package com.melrilia.model;

import android.util.Log;

import com.melrilia.db.DbManager;
import com.melrilia.logger.Logger;

import java.util.ArrayList;
import java.util.Hashtable;

/*
 * This class stores and manages the data model based on a hashtable. 
 * It provides access for retrieving and storing data.
 * It is thread safe but not memory optimized.
 * Only access to this class through {@link #getInstance()}.
 */

public class DataManager{

	/**
	 * Created on the first getInstance call and never replaced afterwards.
	 */
	private static DataManager instance = null;
	private static final String TAG = DataManager.class.getSimpleName();
	/**
	 * Backing store for storeObject, getObject and removeObject; Hashtable throws a
	 * NullPointerException on a null key or value, so storeObject cannot record a null.
	 */
	private final Hashtable<String, Object> model;
	/**
	 * Static lock shared by instance creation, the hashtable methods and resetDataModel; the typed
	 * fields are read and written without taking it.
	 */
	private static Object mutex = new Object();
	private VideoAd videoAd;
	private String fbAccessToken, uuid, userAgent;
	// the current videoIndex for videoDetailDisplay
	private final int videoIndexForDisplayInfo = 0;
	/**
	 * elementForVideoDetail is set directly by setElementForVideoDetail or found by id in
	 * setVideoIdForDetailScreen, and stays null until one of them runs.
	 */
	private ClipListElement elementForVideoDetail = null, elementForEntityInfo;
	private ArrayList<ClipListElement> searchClipsList = new ArrayList<ClipListElement>(), relatedClipsList = new ArrayList<ClipListElement>();
	private ArrayList<ClipListElement> myQueue = new ArrayList<ClipListElement>();
	private ArrayList<ClipListElement> history = new ArrayList<ClipListElement>();
	private ArrayList<ClipListElement> recommendations = new ArrayList<ClipListElement>();
	private Follows follows;
	private ArrayList<String> suggestions;
	private Follows moreFollows;
	// number of matching search results
	private int matchingResults = 0;
	private boolean isVideoIDSearch = false, isCommercialAd, isSearchBtnPressed = false, isFromVideoId;
	private ArrayList<Tweet> tweets, news;
	private String textParagraph;
	private ArrayList<Comment> comments;
	private boolean isFacebookShare = true;
	private ArrayList<LikesList> likesList = new ArrayList<LikesList>();
	private ArrayList<Trending> trending, trendingHome;
	private RecommendedFriends recFriends;
	private UserProfile userProfile;
	private String myUserId;
	private ArrayList<FeaturedTerms> featured;
	private String videoIdForDetailScreen, fbName;
	/**
	 * Holds left, top, right, bottom of the video view in that index order; allocated on the first
	 * setVideoBounds call.
	 */
	private int[] bounds;
	private boolean isTwitterScreen;
	private int filterType;
	private int trendingCount;

	/**
	 * Private so that getInstance is the only way to obtain a DataManager.
	 */
	private DataManager(){
		model = new Hashtable<String, Object>();
	}

	/**
	 * Returns an existing instance without locking; otherwise it locks mutex and checks again, so
	 * two threads racing here still create only one instance.
	 */
	public static DataManager getInstance(){
		if (instance != null){
			return instance;
		} else {
			synchronized (mutex){
				if (instance == null){
					Logger.printMessage(TAG, "creating new instance", 11);
					instance = new DataManager();
				}
			}
			return instance;
		}
	}

	/**
	 * Overwrites any earlier value stored under the same key.
	 */
	public void storeObject(String key, Object value){
		synchronized (mutex){
			Logger.printMessage(TAG, "storing object "+value+" with key "+key+" in data model ", Log.ERROR);
			model.put(key, value);
		}
	}

	/**
	 * Returns null when the key has no entry.
	 */
	public Object getObject(String key){
		synchronized (mutex){
			Object obj = null;
			if(model == null)
				return obj;
			else
				Logger.printMessage(TAG, "reading object "+model.get(key)+" with key "+key+" from data model ", Log.ERROR);
			obj = model.get(key);
			return obj;
		}
	}

	/**
	 * Returns true only when the key had an entry; a missing key leaves the map unchanged and
	 * returns false.
	 */
	public boolean removeObject(String key){
		boolean removed = false;
		synchronized (mutex){
			Object obj = model.remove(key);
			Logger.printMessage(TAG, "removing following from the data model. key "+key+" object "+obj, 11);
			if(obj != null)
				removed = true;
		}
		return removed;
	}

	/**
	 * Clears the hashtable, matchingResults, search list, recommendations, tweets, news, history,
	 * follows and queue; related clips, more follows, trending, comments, the ad and the session
	 * strings are left as they are. Any exception is printed and the method still returns true, so
	 * the return value never signals failure.
	 */
	public boolean resetDataModel(){
		synchronized (mutex){
			try{
				model.clear();
				matchingResults = 0;
				searchClipsList.clear();
				// The search list is null after this; getSearchClipsList and addSearchListElement
				// recreate it on next use.
				searchClipsList = null;
				clearRecommendations();	
				clearTweets();
				clearNews();
				clearHistory();
				// Unlike the lists, follows is replaced by a new empty Follows.
				clearFollows();
				clearMyQueue();
			}
			catch(Exception e){
				e.printStackTrace();
			}
			Logger.printMessage(TAG, "resting data model", 11);
			return true;
		}
	}

	/*
	 * Returns the number of matching search results
	 */
	public int getMatchingResults(){
		return matchingResults;
	}

	/*
	 * Sets the bounds of the video view
	 */
	public void setVideoBounds(int left, int top, int right, int bottom){
		// The same array is reused after the first call, so a caller holding the array from
		// getVideoBounds sees later updates.
		if(bounds == null)
			bounds = new int[4];
		bounds[0] = left;
		bounds[1] = top;
		bounds[2] = right;
		bounds[3] = bottom;
	}

	/*
	 * Returns the bounds of the video view
	 */
	public int[] getVideoBounds(){
		// Null until setVideoBounds has been called.
		return bounds;
	}

	public void setMatchingResults(int matchingResults) {
		this.matchingResults = matchingResults;
	}

	/**
	 * Replaces the list reference; elements keep whatever index they already had, since only
	 * addSearchListElement assigns indexes.
	 */
	public void setSearchClipsList(ArrayList<ClipListElement> searchClipsList) {
		this.searchClipsList = searchClipsList;
	}

	/*
	 * Get the whole search list
	 */
	public ArrayList<ClipListElement> getSearchClipsList(){
		if(searchClipsList == null)
			searchClipsList = new ArrayList<ClipListElement>();
		return searchClipsList;
	}

	/*
	 * Add an element to the end of the search list
	 */
	public void addSearchListElement(ClipListElement element){
		if(searchClipsList == null)
			searchClipsList = new ArrayList<ClipListElement>();
		// The index is the size before adding, so it matches the element's position: with three
		// clips present the new one gets index 3 and lands at position 3.
		element.setIndexInList(searchClipsList.size());
		searchClipsList.add(element);
	}

	public void setSearchBtnPressed(boolean isSearchBtnPressed) {
		this.isSearchBtnPressed = isSearchBtnPressed;
	}

	public boolean isSearchBtnPressed() {
		return isSearchBtnPressed;
	}

	/**
	 * Clears the existing list in place, so references taken from getSearchClipsList see it empty,
	 * and zeroes the result count.
	 */
	public void emptySearchList(){
		if(searchClipsList != null)
			searchClipsList.clear();
		matchingResults = 0;
	}

	/*
	 * Get the current video Index of the video-detail screen
	 */
	public int getVideoIndexForDisplayInfo(){
		// The field is final and initialised to 0, so this always returns 0.
		return videoIndexForDisplayInfo;
	}

	public void setRelatedClipsList(ArrayList<ClipListElement> relatedClipsList) {
		this.relatedClipsList = relatedClipsList;
	}

	/*
	 * Get the relatedVideos list
	 */
	public ArrayList<ClipListElement> getrelatedClipsList(){
		if(relatedClipsList == null)
			relatedClipsList = new ArrayList<ClipListElement>();
		return relatedClipsList;
	}

	/*
	 * Add an element to the end of the related videos list
	 */
	public void addRelatedListElement(ClipListElement element){
		if(relatedClipsList == null)
			relatedClipsList = new ArrayList<ClipListElement>();
		// Same indexing as the search list: the element's index equals its position.
		element.setIndexInList(relatedClipsList.size());
		relatedClipsList.add(element);
	}

	public void emptyRelatedVideosList(){
		if(relatedClipsList != null)
			relatedClipsList.clear();
	}

	/*
	 * For Searching with VideoId
	 */
	public void setVideoIDSearch(boolean isVideoIDSearch){
		this.isVideoIDSearch = isVideoIDSearch;
	}

	public boolean isVideoIDSearch(){
		return isVideoIDSearch;
	}

	/*
	 * store the video Id of the object to be played
	 */
	public void setVideoIdForDetailScreen(String id){
		// The id is stored either way; the scan does not stop early, so when several clips share
		// the id the last one wins, and when none match elementForVideoDetail keeps its previous
		// value.
		videoIdForDetailScreen = id;
		// resetDataModel leaves the list null; getSearchClipsList recreates it.
		Log.v("TRACE","id: " + id + " searchClipsList size: " + getSearchClipsList().size());
		for(int i = 0; i < searchClipsList.size(); i++){
			Log.v("TRACE", "searchClip ID: " + searchClipsList.get(i).getVideoId());
			if(searchClipsList.get(i).getVideoId().equals(id))
				elementForVideoDetail = searchClipsList.get(i);
		}
	}
	
	public void setIsCommercialAd(boolean isCommercialAd){
		this.isCommercialAd = isCommercialAd;
	}
	
	public boolean isCommercialAd(){
		return isCommercialAd;
	}
	
	public void setElementForVideoDetail(ClipListElement element){
		Log.v("myfeed", "elementForVideoDetail == null: " + (element == null));
		elementForVideoDetail = element;
	}

	/*
	 * get the element of the object to be played
	 */
	public ClipListElement getElementForVideoDetail(){
		return elementForVideoDetail;
	}

	public void setVideoAd(VideoAd ad){
		videoAd = ad;
	}
	
	public VideoAd getVideoAd(){
		return videoAd;
	}

	// --- entity
	public void setElementForEntityInfo(ClipListElement element){
		elementForEntityInfo = element;
	}

	public ClipListElement getElementForEntityInfo(){
		return elementForEntityInfo;
	}

	// --- video queue
	public void addMyQueueElement(ClipListElement listElement){
		// Duplicates are allowed; the same clip can be queued twice.
		if(myQueue == null)
			myQueue = new ArrayList<ClipListElement>();
		myQueue.add(listElement);
	}

	/**
	 * Returns the live list, so changes made through it change the queue itself.
	 */
	public ArrayList<ClipListElement> getMyQueue(){
		return myQueue;
	}

	public void clearMyQueue(){
		if(myQueue != null)
			myQueue.clear();		
	}
	
	/**
	 * Matches by equals on each queued element's video id; every matching entry goes, adjacent
	 * duplicates included.
	 */
	public void removeQueueElementWithId(String videoId){
		for(int i=0; i<myQueue.size();i++){
			if(myQueue.get(i).getVideoId().equals(videoId))
				myQueue.remove(i--);
		}
	}
	
	/*
	 * History
	 */

	public void addHistoryElement(ClipListElement listElement){
		if(history == null)
			history = new ArrayList<ClipListElement>();
		history.add(listElement);
	}

	/**
	 * history is created with the object and no method sets it to null, so this never returns
	 * null.
	 */
	public ArrayList<ClipListElement> getHistory(){
		return history;
	}


	public void clearHistory(){
		if(history != null)
			history.clear();
	}


	/**
	 * Follows
	 */
	public Follows getFollows(){
		return follows;
	}

	public void addToFollows(FollowsTopic followsTopic){
		if(follows == null)
			follows = new Follows();
		follows.addFollowsTopic(followsTopic);
	}

	/**
	 * Leaves a new empty Follows, so getFollows returns non-null afterwards even if nothing was
	 * followed before.
	 */
	public void clearFollows(){
		follows = null;
		follows = new Follows();
	}


	/*
	 * moreFollows
	 */
	public Follows getMoreFollows(){
		return moreFollows;
	}

	/**
	 * Kept apart from follows; resetDataModel does not clear it.
	 */
	public void addToMoreFollows(FollowsTopic followsTopic){
		if(moreFollows == null)
			moreFollows = new Follows();
		moreFollows.addFollowsTopic(followsTopic);
	}

	public void clearMoreFollows(){
		moreFollows = null;
		moreFollows = new Follows();
	}


	/*
	 * recommenations
	 */
	public void addRecommendation(ClipListElement listElement){
		if(recommendations == null)
			recommendations = new ArrayList<ClipListElement>();
		recommendations.add(listElement);
		Logger.printMessage(TAG, "*** Element added to recommendations : name :: "+listElement.getTitle(), 11);
	}

	public ArrayList<ClipListElement> getRecommendations(){
		return recommendations;
	}

	public void clearRecommendations(){
		if(recommendations != null)
			recommendations.clear();
	}


	/*
	 * Twitter feeds
	 */
	public void addTweet(Tweet tweet){
		if(tweets == null)
			tweets = new ArrayList<Tweet>();
		tweets.add(tweet);
	}

	/**
	 * Null until addTweet or setTweets is called; clearTweets keeps the list object and only
	 * empties it.
	 */
	public ArrayList<Tweet> getTweets(){
		return tweets;
	}

	public void clearTweets(){
		if(tweets != null)
			tweets.clear();
	}

	public void setTweets(ArrayList<Tweet> tweets) {
		this.tweets = tweets;
	}


	/*
	 * Paragraph to be displayed
	 */
	public CharSequence getParagraphToDisplay(){
		return textParagraph;
	}

	public void setParagraphToDisplay(String textParagraph) {
		this.textParagraph = textParagraph;
	}


	/*
	 * adds uuid to the datamanager
	 */
	public void setUuid(String uuid) {
		this.uuid = uuid;
		DbManager.getInstance().addToPreferences("uuid", uuid);
	}


	/**
	 * Reads the preference only while the in-memory value is null, then caches what it read.
	 */
	public String getUuid() {
		if(uuid == null)
			uuid = DbManager.getInstance().getSharedPreferences().getString("uuid", "");
		return uuid;
	}

	// -- User agent
	
	public void setUserAgent(String agent){
		// Same pattern as uuid, persisted under the "User-Agent" preference key.
		userAgent = agent;
		DbManager.getInstance().addToPreferences("User-Agent", agent);
	}
	
	public String getUserAgent(){
		if(userAgent == null)
			userAgent = DbManager.getInstance().getSharedPreferences().getString("User-Agent", "");
		return userAgent;
	}
	
	
	/*
	 *  used to store news
	 *  @param news
	 */
	public void addNews(Tweet news){
		if(this.news == null)
			this.news = new ArrayList<Tweet>();
		this.news.add(news);
	}

	public ArrayList<Tweet> getNews(){
		return news;
	}

	public void clearNews(){
		if(news != null)
			news.clear();
	}

	/**
	 * Replaces the list reference; later addNews calls append to the list passed here.
	 */
	public void setNewsList(ArrayList<Tweet> news) {
		this.news = news;
	}

	public void setIsTwitterScreen(boolean isTwitterScreen){
		this.isTwitterScreen = isTwitterScreen;
	}

	public boolean isTwitterScreen(){
		return isTwitterScreen;
	}

	/*
	 * Store filter type when filter is applied
	 */
	public void setFilterType(int filterType){
		this.filterType = filterType;
	}

	/*
	 * Get the applied filter type, if necessary
	 */
	public int getFilterType(){
		return filterType;
	}
	/*
	 * Set true if element launched from a video id
	 */
	public void setisFromVideoId(boolean isFromVideoId){
		this.isFromVideoId = isFromVideoId;
	}

	public boolean isFromVideoId(){
		return isFromVideoId;
	}	

	/*
	 * Adding comments
	 */
	public void addComment(Comment comment){
		if(comments == null)
			comments = new ArrayList<Comment>();
		comments.add(comment);
	}

	/**
	 * Creates an empty list on first call, and no method sets comments to null, so this never
	 * returns null.
	 */
	public ArrayList<Comment> getComments(){
		if(comments == null)
			comments = new ArrayList<Comment>();
		return comments;
	}

	public boolean isFacebookShare() {
		return isFacebookShare;
	}

	public void setFacebookShare(boolean isFacebookShare) {
		this.isFacebookShare = isFacebookShare;
	}

	public void setLikesList(ArrayList<LikesList> likesList){
		this.likesList = likesList;
	}

	public ArrayList<LikesList> getLikesList(){
		return likesList;
	}


	/*
	 * Trending
	 */

	public void setTrending(ArrayList<Trending> trending){
		this.trending = trending;
	}

	/**
	 * Appends to the list given to setTrending when one was set, otherwise to a lazily created
	 * list.
	 */
	public void addToTrendings(Trending trendingObject){
		if(trending == null)
			trending = new ArrayList<Trending>();
		trending.add(trendingObject);
	}

	public ArrayList<Trending> getTrending(){
		// Never returns null; an empty list is created when none exists.
		if(trending == null)
			trending = new ArrayList<Trending>();
		return trending;
	}

	/*
	 * Recommended Friends
	 */
	public void setRecommendedFriends(RecommendedFriends recommendedFriends){
		recFriends = recommendedFriends;
	}

	public RecommendedFriends getRecommendedFriends(){
		// Creates an empty RecommendedFriends when none was set, so callers always get an object.
		if(recFriends == null)
			recFriends = new RecommendedFriends();
		return recFriends;
	}

	/*
	 * My profile 
	 */
	public UserProfile getUserProfile() {
		return userProfile;
	}

	public void setUserProfile(UserProfile userProfile) {
		this.userProfile = userProfile;
	}



	public void setFeatured(ArrayList<FeaturedTerms> featured) {
		this.featured = featured;
	}

	public ArrayList<FeaturedTerms> getFeatured() {
		return featured;
	}

	/*
	 * Suggestions
	 */
	public void setSuggestions(ArrayList<String> suggestions){
		this.suggestions = suggestions;
	}

	public ArrayList<String> getSuggestions(){
		return suggestions;
	}

	// fb access token

	public void setFBAccessToken(String accessToken){
		// Persisted under the "fbAccessToken" preference key and restored lazily by
		// getFBAccessToken, like uuid.
		fbAccessToken = accessToken;
		DbManager.getInstance().addToPreferences("fbAccessToken", fbAccessToken);
	}

	public String getFBAccessToken(){
		if(fbAccessToken == null)
			fbAccessToken = DbManager.getInstance().getSharedPreferences().getString("fbAccessToken", "");
		return fbAccessToken;
	}

	/**
	 * trendingHome is separate from trending; getTrendingHome returns null until this is called.
	 */
	public void setTrendingHome(ArrayList<Trending> trendingHome) {
		this.trendingHome = trendingHome;
	}
	
	public String getFbName(){
		return fbName;
	}
	
	public void setFbName(String name){
		fbName = name;
	}

	public ArrayList<Trending> getTrendingHome() {
		return trendingHome;
	}

	public void setTrendingCount(int trendingCount) {
		this.trendingCount = trendingCount;
	}

	public int getTrendingCount() {
		return trendingCount;
	}

	// -- user id 
	public void setMyUserId(String id){
		myUserId = id;
	}
	
	public String getMyUserid(){
		return myUserId;
	}
}
