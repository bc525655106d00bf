/*
 * Keeps followed topics in insertion order; the list is created on the first addFollowsTopic, so
 * getFollowsTopics returns null for a new Follows.
 */
package com.melrilia.model;

import java.util.ArrayList;

/*
 * This class holds an ArrayList of FollowsTopics, in the order in which they are added.
 */

public class Follows {

	public Follows(){}

	private ArrayList<FollowsTopic> followsTopics;


	public ArrayList<FollowsTopic> getFollowsTopics(){
		return followsTopics;
	}

	public void addFollowsTopic(FollowsTopic fTopic){
		if(followsTopics == null)
			followsTopics = new ArrayList<FollowsTopic>();
		followsTopics.add(fTopic);
	}

}
