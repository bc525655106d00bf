/*
 * Plain holder for one person linked to a video or show: a cast member, a related entity, a friend
 * who liked or watched it. isPerson tells a person from another kind of entity.
 */
package com.melrilia.model;

public class PersonObject {

	private String id, name, imageUrl;
	private boolean isPerson;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setPerson(boolean isPerson) {
		this.isPerson = isPerson;
	}
}
