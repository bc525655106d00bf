/*
 * One alternate link of a clip. ClipListElement keeps a list of them; nothing reads their fields
 * yet.
 */
package com.melrilia.model;

public class AlternateLink {

	public String title;
	public String url;
}
