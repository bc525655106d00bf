/*
 * Describes a visual summary of a video as a sprite image set: small and large sprite URLs, a
 * sprite id, a list of Frame objects and an int array of sprite positions. The JSON constructor
 * fills everything from server data; the no-argument constructor, the setters and addFrame build
 * one by hand.
 */
package com.melrilia.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VisualVideoSummary {

	private String spriteSmallUrl = null, spriteLargeUrl = null, spriteId = null;
	private ArrayList<Frame> frames = null;
	private int[] spritePositions;


	public VisualVideoSummary(){
	}

	/**
	 * 
	 * @param spriteData a JSON object with id, small url and large url of the sprite containing images
	 * @param spriteFrames an array of JSON frames consisting of sprite positions and time codes
	 */
	public VisualVideoSummary(JSONObject spriteData, JSONArray spriteFrames){
		// Any parse exception is printed and swallowed, so the object can come back with only the
		// fields read before the failure set.
		try{
			spriteSmallUrl = spriteData.getString("64x48");
			spriteLargeUrl = spriteData.getString("160x120");
			spriteId = spriteData.getString("id");

			int framesLen = spriteFrames.length();
			for(int frameIndex = 0; frameIndex < framesLen; frameIndex++){
				// Frames keep the order of the JSON array, and spritePositions[i] is taken from
				// frames.get(i), so the two stay index-aligned.
				Frame frame = new Frame(spriteFrames.getJSONObject(frameIndex));
				if(frames == null)
					frames = new ArrayList<Frame>();
				frames.add(frame);
			}

			/*
			 * Fill in the sprite positions array
			 */
			// One position a frame; an empty array leaves both frames and spritePositions null.
			for(int i = 0; i < framesLen; i++){
				if(spritePositions == null)
					spritePositions = new int[framesLen];
				spritePositions[i] = frames.get(i).getSpritePosition();
			}

		} catch(Exception e){
			e.printStackTrace();
		}
	}

	public String getSpriteSmallUrl() {
		return spriteSmallUrl;
	}

	public void setSpriteSmallUrl(String spriteSmallUrl) {
		this.spriteSmallUrl = spriteSmallUrl;
	}

	public String getSpriteLargeUrl() {
		return spriteLargeUrl;
	}

	public void setSpriteLargeUrl(String spriteLargeUrl) {
		this.spriteLargeUrl = spriteLargeUrl;
	}

	public void setSpriteId(String spriteId) {
		this.spriteId = spriteId;
	}

	public String getSpriteId() {
		return spriteId;
	}

	/**
	 * Adding a frame does not update spritePositions; that array only changes in the JSON
	 * constructor or through setSpritePositions.
	 */
	public void addFrame(Frame frame) {
		if(frames == null){
			frames = new ArrayList<Frame>();
		}
		frames.add(frame);
	}

	public ArrayList<Frame> getFrames() {
		return frames;
	}

	public int[] getSpritePositions() {
		return spritePositions;
	}

	public void setSpritePositions(int[] spritePositions) {
		this.spritePositions = spritePositions;
	}


}
