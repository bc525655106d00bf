/*
 * The stand-in server's data: the videos, shows, people and users of standin/catalogue.json, and
 * what users did since the server started (likes, follows, comments, shares). Pictures are served
 * by the server itself under /images/<id>.png.
 */
package com.melrilia.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class Catalogue {

	public final JsonObject data;

	private Catalogue(JsonObject data) {
		this.data = data;
	}

	static Catalogue load() throws IOException {
		try (InputStream in = Catalogue.class.getClassLoader().getResourceAsStream("standin/catalogue.json")) {
			return new Catalogue(StandInServer.parse(in));
		}
	}

	public List<JsonObject> list(String kind) {
		List<JsonObject> items = new ArrayList<JsonObject>();
		for (JsonElement item : data.getAsJsonArray(kind))
			items.add(item.getAsJsonObject());
		return items;
	}

	public JsonObject video(String id) {
		return find("videos", "video_id", id);
	}

	/** A show or a person, as an entity page shows it. */
	public JsonObject entity(String id) {
		JsonObject show = find("shows", "id", id);
		return show != null ? show : find("people", "id", id);
	}

	public JsonObject user(String id) {
		return find("users", "user_id", id);
	}

	public JsonObject userByToken(String token) {
		return token == null || token.isEmpty() ? null : find("users", "fb_token", token);
	}

	private synchronized JsonObject find(String kind, String key, String value) {
		for (JsonObject item : list(kind))
			if (item.get(key).getAsString().equals(value))
				return item;
		return null;
	}

	/**
	 * Recognition stand-in: the catalogue videos whose signature bytes occur in what was received
	 * (a clip or a stream), in catalogue order; empty for no match.
	 */
	public List<JsonObject> recognise(byte[] received) {
		List<JsonObject> matches = new ArrayList<JsonObject>();
		String text = new String(received, java.nio.charset.StandardCharsets.ISO_8859_1);
		for (JsonObject video : list("videos"))
			if (text.contains(video.get("signature").getAsString()))
				matches.add(video);
		return matches;
	}

	/** The address of the picture of a video, show, person or user. */
	public static String image(String baseUrl, String id) {
		return baseUrl + "/images/" + id + ".png";
	}

	/** Whether the user likes (or follows, or watched) the id, by the user's list of that name. */
	public synchronized boolean has(JsonObject user, String list, String id) {
		return user != null && user.getAsJsonArray(list).contains(new JsonPrimitive(id));
	}

	/** Adds the id to or removes it from the user's list; false when nothing changed. */
	public synchronized boolean set(JsonObject user, String list, String id, boolean on) {
		JsonArray items = user.getAsJsonArray(list);
		JsonPrimitive item = new JsonPrimitive(id);
		if (items.contains(item) == on)
			return false;
		if (on)
			items.add(item);
		else
			items.remove(item);
		return true;
	}

	/** The users whose list of that name holds the id. */
	public synchronized List<JsonObject> usersWith(String list, String id) {
		List<JsonObject> users = new ArrayList<JsonObject>();
		for (JsonObject user : list("users"))
			if (has(user, list, id))
				users.add(user);
		return users;
	}
}
