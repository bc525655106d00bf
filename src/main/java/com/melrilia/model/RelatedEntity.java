/*
 * A show or person related to the entity on an appearance screen.
 */
package com.melrilia.model;

public class RelatedEntity {

	private String id, title, thumbnailUrl;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}
}
