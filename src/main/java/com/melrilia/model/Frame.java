/*
 * One frame of a video's visual summary: its position in the sprite image and its time code.
 */
package com.melrilia.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Frame {

	private final int spritePosition;
	private final String timeCode;

	public Frame(JSONObject frame) throws JSONException {
		spritePosition = frame.getInt("sprite_position");
		timeCode = frame.optString("time_code");
	}

	public int getSpritePosition() {
		return spritePosition;
	}
}
