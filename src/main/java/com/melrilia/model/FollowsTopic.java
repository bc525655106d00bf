/*
 * Describes one followed topic: an int id, a name, a thumbnail URL and its clips, which addVideo
 * appends to a lazily created list and setVideos replaces wholesale.
 */
package com.melrilia.model;

import java.util.ArrayList;

public class FollowsTopic {


	// Topic Id of the FollowsTopic
	private int topicId;

	// Name of the FollowsTopic
	private String name;

	// array of Videos in the FollowsTopic
	private ArrayList<ClipListElement> videos;

	private String thumbnailUrl;


	public FollowsTopic(){

	}

	public void setVideos(ArrayList<ClipListElement> videos){
		this.videos = videos;
	}

	/**
	 * Null until addVideo or setVideos runs; addVideo after setVideos appends to the caller's
	 * list.
	 */
	public ArrayList<ClipListElement> getVideos(){
		return videos;
	}

	public void addVideo(ClipListElement clipListElement){
		if(videos == null)
			videos = new ArrayList<ClipListElement>();

		videos.add(clipListElement);
	}

	public void setName(String name){
		this.name = name;
	}

	public String getName(){
		return name;
	}

	public void setTopicId(int topicId){
		this.topicId = topicId;
	}

	public int getTopicId(){
		return topicId;
	}


	public void setThumbnailUrl(String thumbnailUrl){
		this.thumbnailUrl = thumbnailUrl;
	}

	public String getThumbnailUrl(){
		return thumbnailUrl;
	}

}
