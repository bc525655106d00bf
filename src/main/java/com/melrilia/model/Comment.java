/*
 * One user comment on a video: who wrote it, when ("5 minutes ago"), the text and the writer's
 * picture.
 */
package com.melrilia.model;

public class Comment {

	private String name, time, text, imgeUrl;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getImgeUrl() {
		return imgeUrl;
	}

	public void setImgeUrl(String imgeUrl) {
		this.imgeUrl = imgeUrl;
	}
}
