/*
 * Describes one video clip for list display: its identifiers, text metadata, source details,
 * thumbnails, sprite bitmaps, related people, alternate links, tags, groups and like data. Most
 * members are plain get/set pairs. Every list field is null until its add method creates it or a
 * setter supplies one. Several getters filter their values. The thumbnail URL and the dynamic
 * sprite URL come back as null when their trimmed length is under 10 characters, and viewCount and
 * sourceIconUrl come back as null when they contain "null". Callers should therefore test these
 * getters for null rather than for empty. setTitle trims its input and cannot take null.
 */
package com.melrilia.model;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.util.ArrayList;

public class ClipListElement {
		private String categoryId;
		private String categoryTitle;
        /**
         * Decoded sprite bitmaps kept in memory on the object. It is null until
         * setSpriteImageArray is called.
         */
        private Bitmap[] spriteImageArray = null;
        /**
         * Position of this clip in its list. It defaults to 0 and is changed only through
         * setIndexInList.
         */
        private int indexInList = 0;
    	private String title = null;
        private String url = null;
        private String videoId = null;
        private String playableVideoId;
        private String thumbnailUrl = null;
        private String duplicateClipId = null;
        private String swfURL = null;
        private String swfCode = null;
        /**
         * Kept as a string. getViewCount filters out empty values and values that contain "null".
         */
        private String viewCount = null;
        private String showName = null;
        private ArrayList<PersonObject> relatedEntities  = null;
        private ArrayList<AlternateLink> alternateLinks = null;
        private ArrayList<String> thumbnailURLS = null;
        private boolean isPerson = false;
        private boolean isEmbeddable = false;
        private String topicId = null;
        private Show show;
        // likes
        private int likeCount = 0;
        private String entityId;
        private String description = null;
        private String displayLength = null;
        /**
         * The int length and the string displayLength are set apart from each other, and neither
         * setter changes the other.
         */
        private int length = 0;
        private ArrayList<String> tags = null;
        private String contentType_id = null;
        private String contentType_title = null;
        private String season = null;
        private String episode = null;
        private VisualVideoSummary visualVideoSummary;
        private String sourceName;
        private String sourceUrl;
        private String sourceIconUrl;
        private String dateAddedDisplay;
        
        private ArrayList<VideoGroup> videoGroups;
        
        /**
         * These three start as empty strings, not null. getDynamicSpriteUrl turns the empty
         * default into null, but the Id and Size getters return "" as is.
         */
        private String dynamicSpriteUrl="";
        private String dynamicSpriteId="";
        private String dynamicSpriteSize="";
        
        private String recommendationReason;
        private LikesList likeObject;
        
		public String getCategoryId() {
			return categoryId;
		}

		public void setCategoryId(String categoryId) {
			this.categoryId = categoryId;
		}

		public String getCategoryTitle() {
			return categoryTitle;
		}

		public void setCategoryTitle(String categoryTitle) {
			this.categoryTitle = categoryTitle;
		}
		public Bitmap[] getSpriteImageArray() {
            return spriteImageArray;
    }
    /**Sets the bitmap array of sprites
     * 
     * @param spritsArray
     */
    public void setSpriteImageArray(Bitmap[] spritsArray) {
            this.spriteImageArray = spritsArray;
    }
    
          public String getTitle() {
                return title;
        }
        public void setTitle(String title) {
                // Calls trim(), so passing null throws a NullPointerException. For example, "
                // Trailer " is stored as "Trailer".
                this.title = title.trim();
        }
        public String getUrl() {
                return url;
        }
        public void setUrl(String url) {
                this.url = url;
        }
        public String getVideoId() {
                return videoId;
        }
        public void setVideoId(String videoId) {
                this.videoId = videoId;
        }
        public String getThumbnailUrl() {
        	// The length check uses the trimmed value, but the value is returned as stored. "  abc
        	// " trims to length 3 and gives null, while a URL of 10 or more characters comes back
        	// unchanged, surrounding spaces included.
        	if(thumbnailUrl!=null && thumbnailUrl.trim().trim().length()>=10)
        		return thumbnailUrl;
            return null;
        }
        public void setThumbnailUrl(String thumbnailUrl) {
                this.thumbnailUrl = thumbnailUrl;
        }
        public String getDuplicateClipId() {
                return duplicateClipId;
        }
        public void setDuplicateClipId(String dupId) {
                this.duplicateClipId = dupId;
        }
        public String getDisplayLength() {
                return displayLength;
        }
        public void setDisplayLength(String displayLength) {
                this.displayLength = displayLength;
        }
        public int getLength() {
                return length;
        }
        public void setLength(int length) {
                this.length = length;
        }
        public ArrayList<String> getTags() {
            return tags;
    }
    public void setTags(ArrayList<String> tags) {
            this.tags = tags;
    }
    /**
     * Creates the tags list on the first call. A list passed earlier to setTags is appended to in
     * place, because the same reference is kept.
     */
    public void addTag(String tag){
            if(tags==null)
                    tags=new ArrayList<String>();
            tags.add(tag);
    } 
    public void setDescription(String description) {
            this.description = description;
    }
    public String getDescription() {
            return description;
    }

    
    public String getContentType_id() {
            return contentType_id;
    }
    public void setContentType_id(String contentType_id) {
            this.contentType_id = contentType_id;
    }
    public String getContentType_title() {
            return contentType_title;
    }
    public void setContentType_title(String contentType_title) {
            this.contentType_title = contentType_title;
    }
    
    public void setSeason(String season){
            this.season=season;
    }
    public String getSeason(){
            return season;
    }
    public void setEpisode(String episode){
            this.episode=episode;
    }
    public String getEpisode(){
            return episode;
    }
    public void setVisualVideoSummary(VisualVideoSummary summary){
            this.visualVideoSummary=summary;
    }
    public VisualVideoSummary getVisualVideoSummary(){
            return this.visualVideoSummary;
    }
    
    public void setPerson(boolean isPerson){
            this.isPerson=isPerson;
    }
    public boolean isPerson(){
            return isPerson;
    }
    public void setIndexInList(int indexInList){
            this.indexInList=indexInList;
    }
    public int getIndexInList(){
            return this.indexInList;
    }
    
    public void setRelatedEntities(ArrayList<PersonObject> relatedEntities) {
            this.relatedEntities = relatedEntities;
    }
    public ArrayList<PersonObject> getRelatedEntities() {
            return relatedEntities;
    }
    public void addRelatedEntity(PersonObject relatedEntity){
            // Same lazy creation as addTag. Duplicates and null entries are appended as given.
            if(relatedEntities==null)
                    relatedEntities=new ArrayList<PersonObject>();
            relatedEntities.add(relatedEntity);
    }
    
    public void setSourceName(String sourceName){
            this.sourceName= sourceName;
    }
    public String getSourceName(){
            return this.sourceName;
    }
    
    public void setDateAddedDisplay(String dateAddedDisplay){
            this.dateAddedDisplay= dateAddedDisplay;
    }
    public String getDateAddedDisplay(){
            return this.dateAddedDisplay;
    }
    
    public void setSwfURL(String swfURL){
            this.swfURL= swfURL;
    }
    public String getSwfURL(){
            return this.swfURL;
    }
    public void setSwfCode(String swfCode){
            this.swfCode=swfCode;
    }
    public String getSwfCode(){
            return this.swfCode;
    }
    public void setViewCount(String viewCount){
            this.viewCount = viewCount;
    }
    public String getViewCount(){
    	// TextUtils.isEmpty is true for both null and "". The "null" test ignores case and matches
    	// anywhere in the string, so "NULL" gives null and "1,024" is returned.
    	if(!TextUtils.isEmpty(viewCount) && !viewCount.toLowerCase().contains("null"))
    		return this.viewCount ;
    	return null;
    }
    public void setshowName(String showName){
            this.showName = showName;
    }
    public String getshowName(){
            return this.showName;
    }
    public void setSourceIconUrl(String iconUrl){
        this.sourceIconUrl = iconUrl;
    }
    public String getSourceIconUrl(){
    	// Unlike getViewCount, this test is case-sensitive and lets "" through. So "" comes back
    	// as "", "NULL" is returned unchanged, and only values that contain lowercase "null" give
    	// null.
    	if(this.sourceIconUrl!=null && !this.sourceIconUrl.contains("null"))
        return this.sourceIconUrl;
    	return null;
    }
    
    public void setEmbeddable(boolean isEmbeddable){
            this.isEmbeddable=isEmbeddable;
    }
    /**
     * Defaults to false until setEmbeddable(true) is called.
     */
    public boolean isEmbeddable(){
            return this.isEmbeddable;
    }
    public void setSourceUrl(String sourceUrl){
            this.sourceUrl = sourceUrl;
    }
    public String getSourceUrl(){
            return this.sourceUrl;
    }
    
    public void setAlternateLinks(ArrayList<AlternateLink> alternateLinks){
            this.alternateLinks = alternateLinks;
    }
    public ArrayList<AlternateLink> getAlternateLinks(){
            return this.alternateLinks;
    }
    public void addAlternateLink(AlternateLink link){
            // Creates alternateLinks on the first call, after which links are appended in call
            // order.
            if(this.alternateLinks==null)
                    alternateLinks = new ArrayList<AlternateLink>();
            alternateLinks.add(link);
    }
    
    public void setTopicId(String topicId){
            this.topicId = topicId;
    
    }
    public String getTopicId(){
            return this.topicId;
    }
    
    public String getPlayableVideoId() {
            // Stored apart from videoId. Neither getter falls back to the other, so this returns
            // null unless it was set.
            return playableVideoId;
    }
    public void setPlayableVideoId(String playableVideoId) {
            this.playableVideoId = playableVideoId;
    }
    
    public Show getShow(){
            return this.show;
    }
    public void setShow(Show show){
            this.show = show;
    }
    /**
     * set the thumbnails list
     * @param thumbnailURLS
     */
    public void setThumbnailURLS(ArrayList<String> thumbnailURLS) {
            // Keeps the caller's list reference. Later addThumbnailURL calls append to that same
            // list, and changes the caller makes to it show up here.
            this.thumbnailURLS = thumbnailURLS;
    }
    /**
     * retrieve the thumbnails list
     * @return the thumbnails list
     */
    public ArrayList<String> getThumbnailURLS() {
            // Returns the stored list itself, or null when none was set or added.
            return thumbnailURLS;
    }
    /**
     * add an URL to thumbnail
     * @param url
     */
    public void addThumbnailURL(String url){
            // Creates thumbnailURLS on the first call if no list was set.
            if(thumbnailURLS==null)
                    thumbnailURLS=new ArrayList<String>();
            thumbnailURLS.add(url);
    }

    public void setLikeCount(int likeCount) {
            // Stored apart from likeObject, and setting one does not update the other.
            this.likeCount = likeCount;
    }

    public int getLikeCount() {
            return likeCount;
    }
    
    public void setEntityId(String entityId) {
            this.entityId = entityId;
    }
    public String getEntityId() {
            return entityId;
    }
    
    public void addVideoGroup(VideoGroup videoGroup){
        // videoGroups has no setter, so this method is the only way to fill it. getVideoGroups
        // returns null until the first call.
        if(videoGroups==null)
            videoGroups=new ArrayList<VideoGroup>();
        videoGroups.add(videoGroup);
    }
    public ArrayList<VideoGroup> getVideoGroups(){
        return this.videoGroups;
    }
    
	/**
	 * @return the dynamicSpriteUrl
	 */
	public String getDynamicSpriteUrl() {
		// Uses the same 10-character trimmed rule as getThumbnailUrl. With the empty-string
		// default, this returns null until a URL long enough to pass is set.
		if(dynamicSpriteUrl!=null && dynamicSpriteUrl.trim().length()>=10)
			return dynamicSpriteUrl;
		return null;
	}

	/**
	 * @param dynamicSpriteUrl the dynamicSpriteUrl to set
	 */
	public void setDynamicSpriteUrl(String dynamicSpriteUrl) {
		this.dynamicSpriteUrl = dynamicSpriteUrl;
	}

	/**
	 * @return the dynamicSpriteId
	 */
	public String getDynamicSpriteId() {
		// Returns "" rather than null when never set, because of the field's initializer.
		return dynamicSpriteId;
	}

	/**
	 * @param dynamicSpriteId the dynamicSpriteId to set
	 */
	public void setDynamicSpriteId(String dynamicSpriteId) {
		this.dynamicSpriteId = dynamicSpriteId;
	}

	/**
	 * @return the dynamicSpriteSize
	 */
	public String getDynamicSpriteSize() {
		// Returns "" by default. The size is a string that this class does not parse.
		return dynamicSpriteSize;
	}

	/**
	 * @param dynamicSpriteSize the dynamicSpriteSize to set
	 */
	public void setDynamicSpriteSize(String dynamicSpriteSize) {
		this.dynamicSpriteSize = dynamicSpriteSize;
	}
	
	/**
	 * @return the recommendationReason
	 */
	public String getRecommendationReason() {
		return recommendationReason;
	}

	/**
	 * @param recommendationReason the recommendationReason to set
	 */
	public void setRecommendationReason(String recommendationReason) {
		this.recommendationReason = recommendationReason;
	}
	public void setLikeObject(LikesList like) {
		// Replaces the stored LikesList reference without changing likeCount.
		this.likeObject=like;
	}
	
	public LikesList getLikeObject() {
		return this.likeObject;
	}
		

}
