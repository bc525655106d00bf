/*
 * One frame of a video's visual summary: its position in the sprite image.
 */
package com.melrilia.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Frame {

	private final int spritePosition;

	public Frame(JSONObject frame) throws JSONException {
		spritePosition = frame.getInt("sprite_position");
	}

	public int getSpritePosition() {
		return spritePosition;
	}
}
