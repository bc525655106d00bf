/*
 * One featured search term shown on the search screen, with its link.
 */
package com.melrilia.model;

public class FeaturedTerms {

	private String term, url;

	public String getTerm() {
		return term;
	}

	public void setTerm(String term) {
		this.term = term;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
