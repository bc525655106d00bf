/*
 * The people recommended to follow, with the server's count of matches. The list starts empty, so
 * a new object can be shown as is.
 */
package com.melrilia.model;

import java.util.ArrayList;

public class RecommendedFriends {

	private int matchingResults;
	private ArrayList<People> peopleList = new ArrayList<People>();

	public void setMatchingResults(int matchingResults) {
		this.matchingResults = matchingResults;
	}

	public ArrayList<People> getPeopleList() {
		return peopleList;
	}

	public void setPeopleList(ArrayList<People> peopleList) {
		this.peopleList = peopleList;
	}
}
