/*
 * Holds the data for one character or person entity: its identifiers, title, a person flag, a
 * thumbnail, two lists of image URLs, related entities and related videos. Every list starts out
 * null. An add method creates its list on the first call, and a setter replaces the whole list.
 * Each getter returns the stored list itself, so it can be null until something has been added or
 * set.
 */
package com.melrilia.model;

import java.util.ArrayList;

public class AppearanceScreenPojo {

        private String entityId;
        private String freebaseId;
        private String wikipediaId;
        private String title;
        /**
         * Read through isPerson() and written through setPerson(). It defaults to false.
         */
        private boolean isPerson;
        private String thumbnail;

        /**
         * image URLs of the character or person
         */
        private ArrayList<String> topImages;
        /**
         * 
         * same as topImages high resolution
         */
        private ArrayList<String> topLargeImages;
        /**
         * Stays null until setRelatedEntities or addRelatedEntity is called, so callers must check
         * for null.
         */
        private ArrayList<RelatedEntity> relatedEntities =null;
        
        private ArrayList<ClipListElement> relatedVideos =null;
        
        public String getEntityId() {
                return entityId;
        }
        public void setEntityId(String entityId) {
                this.entityId = entityId;
        }
        public String getFreebaseId() {
                return freebaseId;
        }
        public void setFreebaseId(String freebaseId) {
                this.freebaseId = freebaseId;
        }
        public String getWikipediaId() {
                return wikipediaId;
        }
        public void setWikipediaId(String wikipediaId) {
                this.wikipediaId = wikipediaId;
        }
        public String getTitle() {
                return title;
        }
        public void setTitle(String title) {
                this.title = title;
        }
        public boolean isPerson() {
                return isPerson;
        }
        public void setPerson(boolean isPerson) {
                this.isPerson = isPerson;
        }
        public String getThumbnail() {
                return thumbnail;
        }
        public void setThumbnail(String thumbnail) {
                this.thumbnail = thumbnail;
        }
        public ArrayList<String> getTopImages() {
                return topImages;
        }
        public void setTopImages(ArrayList<String> topImages) {
                this.topImages = topImages;
        }
        /**
         * Creates the list on the first call and then appends. Duplicates and null URLs are added
         * as given.
         */
        public void addTopImage(String imageUrl){
        	if(topImages==null)
        		topImages = new ArrayList<String>();
        	topImages.add(imageUrl);
        }
        
        public ArrayList<String> getTopLargeImages() {
            return topLargeImages;
    }
    public void setTopLargeImages(ArrayList<String> topLargeImages) {
            this.topLargeImages = topLargeImages;
    }
    /**
     * Fills topLargeImages apart from topImages. Nothing keeps the two lists the same length, so
     * pairing them by index only works if callers add to both in the same order.
     */
    public void addTopLargeImage(String imageUrl){
            if(topLargeImages==null)
                    topLargeImages = new ArrayList<String>();
            topLargeImages.add(imageUrl);
}
    public void setRelatedEntities(ArrayList<RelatedEntity> relatedEntities) {
            this.relatedEntities = relatedEntities;
    }
    public ArrayList<RelatedEntity> getRelatedEntities() {
            return relatedEntities;
    } 
    public void addRelatedEntity(RelatedEntity relatedEntity){
            if(relatedEntities==null)
            	relatedEntities =new ArrayList<RelatedEntity>();
            relatedEntities.add(relatedEntity);
    }
    
    public void setRelatedVideos(ArrayList<ClipListElement> relatedVideos) {
        this.relatedVideos = relatedVideos;
}
public ArrayList<ClipListElement> getRelatedVideos() {
        return relatedVideos;
} 
/**
 * Creates relatedVideos on the first call. A list passed earlier to setRelatedVideos is appended
 * to in place.
 */
public void addRelatedVideo(ClipListElement relatedVideo){
        if(relatedVideos==null)
                relatedVideos =new ArrayList<ClipListElement>();
        relatedVideos.add(relatedVideo);
}
    
}
