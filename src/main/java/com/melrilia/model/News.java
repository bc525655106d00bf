/*
 * Holds two separate Tweet lists, in-the-news items and blog activity, each created on its first
 * add, so either getter returns null before anything is added.
 */
package com.melrilia.model;

import java.util.ArrayList;

public class News {

	// list of in the news items
	private ArrayList<Tweet> inTheNews;
	
	private ArrayList<Tweet> blogActivity;
	
	public void addInTheNewsElement(Tweet tweet){
		if(inTheNews == null)
			inTheNews = new ArrayList<Tweet>();
		inTheNews.add(tweet);
	}
	
	public ArrayList<Tweet> getInTheNews(){
		return inTheNews;
	}
	
	public void addBlogActivities(Tweet news){
		if(blogActivity == null)
			blogActivity = new ArrayList<Tweet>();
		blogActivity.add(news);
	}
	
	public ArrayList<Tweet> getBlogActivities(){
		return blogActivity;
	}
}
