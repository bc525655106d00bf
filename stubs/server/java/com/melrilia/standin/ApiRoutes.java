/*
 * The stand-in's API: one route for each action that the app's request generators name (the path
 * is the action), and the update check, the video-ID status and device header store and the
 * analytics events. Each answer is computed from the catalogue and the call, in the shape that the
 * app's parser reads. Likes, follows and shares change the users' lists and comments are kept, so
 * later answers show them. The caller is the user whose Facebook token the call carries.
 */
package com.melrilia.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.melrilia.standin.StandInServer.Call;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ApiRoutes {

	/** Items a page of search, trending and recommendations: few, as the catalogue is small. */
	static final int PAGE_SIZE = 2;
	static final String FULL_EPISODE = "4";

	private final Catalogue catalogue;
	private final String base;
	private final Map<String, List<JsonObject>> comments = new HashMap<String, List<JsonObject>>();
	private final Map<String, String> deviceHeaders = new HashMap<String, String>();

	private ApiRoutes(StandInServer server) {
		catalogue = server.catalogue;
		base = server.baseUrl();
	}

	public static void register(StandInServer server) {
		ApiRoutes api = new ApiRoutes(server);
		server.on("video_search", api::search);
		server.on("suggestions", api::suggestions);
		server.on("featured_terms", api::featured);
		server.on("trending_home", call -> api.trending(call, true));
		server.on("trending", call -> api.trending(call, false));
		server.on("video_lookup", api::lookup);
		server.on("related_videos", api::related);
		server.on("video_ad", api::ad);
		server.on("user/comment", api::comments);
		server.on("user/comment_post", api::comment);
		server.on("entity_information", api::entity);
		server.on("recommendations_get", api::recommendations);
		server.on("user/recommendations", api::people);
		server.on("user/follow", call -> api.mark(call, "following", call.param("user_id"),
				api.catalogue.user(call.param("user_id")) != null, !"unfollow".equals(call.param("method"))));
		server.on("user/like", api::like);
		server.on("user/share", call -> api.mark(call, "shared", call.param("video_id"), api.found(call.param("video_id")), true));
		server.on("user/activity", api::profile);
		server.on("update", call -> object("latest_version", api.catalogue.data.get("latest_version")));
		server.on("status_video_id.php", call -> api.catalogue.data.get("video_id_status"));
		server.on("videoid/device", api::deviceHeader);
		server.on("api/v1/logger/authenticate/", ApiRoutes::analyticsSession);
		server.on("api/v1/logger/addevents/json/", ApiRoutes::analyticsEvents);
	}

	/** Videos whose title holds every word of the query, filtered (content type, show, duration, date, free), sorted and paged. */
	private Object search(Call call) {
		String query = call.param("query_string").trim().toLowerCase();
		List<JsonObject> found = find(query, call);
		JsonObject answer = new JsonObject();
		if (found.isEmpty() && !query.isEmpty()) {
			String meant = correct(query);
			found = find(meant, call);
			if (!found.isEmpty())
				answer.addProperty("did_you_mean", meant);
		}
		if ("season".equals(call.param("sort")))
			found.sort(Comparator.comparing((JsonObject video) -> number(video, "season") * 1000 + number(video, "episode")).reversed());
		else if ("newest".equals(call.param("sort")))
			found.sort(Comparator.comparing(ApiRoutes::daysAgo));
		else if ("popularity".equals(call.param("sort")))
			found.sort(Comparator.comparing((JsonObject video) -> number(video, "view_count")).reversed());
		JsonObject show = found.isEmpty() ? null : catalogue.entity(text(found.get(0), "show_id"));
		if (show != null && call.param("refinement_shows").isEmpty())
			answer.add("quick_refine", object("show_id", Integer.parseInt(text(show, "id")), "show_name", show.get("title")));
		answer.addProperty("matching_results", found.size());
		List<JsonObject> page = page(found, call);
		answer.add("videos", clips(page));
		answer.add("social_layer", likes(page, call.user));
		return answer;
	}

	private List<JsonObject> find(String query, Call call) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject video : catalogue.list("videos"))
			if (!query.isEmpty() && words(text(video, "title")).containsAll(words(query))
					&& (call.param("refinement_content_types").isEmpty()
							|| call.param("refinement_content_types").equals(text(video.getAsJsonObject("content_type"), "id")))
					&& (call.param("refinement_shows").isEmpty() || call.param("refinement_shows").equals(text(video, "show_id")))
					&& (call.param("duration").isEmpty() || call.param("duration").equals(duration(video)))
					&& (!"free".equals(call.param("refinement_providers")) || video.has("free") && video.get("free").getAsBoolean())
					&& (call.param("date").isEmpty() || daysAgo(video) <= ("today".equals(call.param("date")) ? 0 : "week".equals(call.param("date")) ? 7 : 31)))
				found.add(video);
		return found;
	}

	/** "short" under 5 minutes, "long" over 30, else "medium", by its length_display (m:ss or h:mm:ss). */
	private static String duration(JsonObject video) {
		String[] parts = text(video, "length_display").split(":");
		int minutes = 0;
		for (int i = 0; i < parts.length - 1; i++)
			minutes = minutes * 60 + Integer.parseInt(parts[i]);
		return minutes < 5 ? "short" : minutes > 30 ? "long" : "medium";
	}

	/** Days since it was added, by its date_added_display ("3 days ago"). */
	private static int daysAgo(JsonObject video) {
		return number(video, "date_added_display");
	}

	/** The query with each unknown word replaced by the nearest title word (two edits at most). */
	private String correct(String query) {
		List<String> known = new ArrayList<String>();
		for (JsonObject video : catalogue.list("videos"))
			known.addAll(words(text(video, "title")));
		StringBuilder meant = new StringBuilder();
		for (String word : words(query)) {
			String best = word;
			for (int nearest = 3, i = 0; !known.contains(word) && i < known.size(); i++)
				if (distance(word, known.get(i)) < nearest) {
					best = known.get(i);
					nearest = distance(word, best);
				}
			meant.append(meant.length() > 0 ? " " : "").append(best);
		}
		return meant.toString();
	}

	private static int distance(String a, String b) {
		int[] row = new int[b.length() + 1];
		for (int j = 0; j <= b.length(); j++)
			row[j] = j;
		for (int i = 1; i <= a.length(); i++) {
			int diagonal = row[0];
			row[0] = i;
			for (int j = 1; j <= b.length(); j++) {
				int above = row[j];
				row[j] = Math.min(Math.min(row[j] + 1, row[j - 1] + 1), diagonal + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1));
				diagonal = above;
			}
		}
		return row[b.length()];
	}

	private static List<String> words(String text) {
		List<String> words = new ArrayList<String>();
		for (String word : text.toLowerCase().split("[^\\p{L}\\p{N}]+"))
			if (!word.isEmpty())
				words.add(word);
		return words;
	}

	/** Titles of shows, people and videos that start with what was typed. */
	private Object suggestions(Call call) {
		String typed = call.param("query_string").toLowerCase();
		JsonArray entries = new JsonArray();
		for (String kind : new String[] {"shows", "people", "videos"})
			for (JsonObject item : catalogue.list(kind))
				if (!typed.isEmpty() && text(item, "title").toLowerCase().startsWith(typed))
					entries.add(object("entry", item.get("title")));
		return object("suggested_search", entries);
	}

	private Object featured(Call call) {
		JsonArray terms = new JsonArray();
		for (JsonElement term : catalogue.data.getAsJsonArray("featured_terms"))
			terms.add(object("term", term, "url", base + "/video_search?query_string=" + term.getAsString().replace(" ", "+")));
		return object("terms", terms);
	}

	/**
	 * Shows by the views of their videos; the full list then has the people by the views of their
	 * videos, the videos by their own (commercials aside) and the users by what they watched, and
	 * goes on a week back after each round, ranked alike (the catalogue keeps no dates).
	 */
	private Object trending(Call call, boolean home) {
		List<JsonObject> items = ranked("shows", "TV Show");
		if (!home) {
			items.addAll(ranked("people", "Person"));
			List<JsonObject> videos = new ArrayList<JsonObject>();
			for (JsonObject video : catalogue.list("videos"))
				if (!video.has("is_commercial_ad"))
					videos.add(trend(text(video, "video_id"), "Video", video.get("title"), video.get("description"), number(video, "view_count") + " views"));
			videos.sort(Comparator.comparing((JsonObject item) -> -number(item, "why")));
			items.addAll(videos);
			for (JsonObject user : catalogue.list("users"))
				items.add(trend(text(user, "user_id"), "User", user.get("name"), user.get("tagline"),
						user.getAsJsonArray("watched").size() + " watched"));
		}
		List<JsonObject> weeks = new ArrayList<JsonObject>();
		for (int week = 0; !home && page(weeks, call).size() < PAGE_SIZE; week++)
			for (JsonObject item : items) {
				JsonObject earlier = item.deepCopy();
				earlier.addProperty("when", week == 0 ? "this week" : week == 1 ? "last week" : week + " weeks ago");
				weeks.add(earlier);
			}
		JsonObject answer = StandInServer.ok();
		answer.add("results", StandInServer.array(home ? items : page(weeks, call)));
		return answer;
	}

	/** Shows or people, by the views of their videos. */
	private List<JsonObject> ranked(String kind, String type) {
		List<JsonObject> items = new ArrayList<JsonObject>();
		for (JsonObject entity : catalogue.list(kind)) {
			int views = 0;
			for (JsonObject video : videosOf(text(entity, "id")))
				views += number(video, "view_count");
			items.add(trend(text(entity, "id"), type, entity.get("title"), entity.get("background"), views + " views"));
		}
		items.sort(Comparator.comparing((JsonObject item) -> -number(item, "why")));
		return items;
	}

	private JsonObject trend(String id, String type, JsonElement name, JsonElement tagline, String why) {
		return object("id", Integer.parseInt(id), "name", name, "tagline", tagline, "thumbnail", Catalogue.image(base, id),
				"type", type, "when", "this week", "why", why);
	}

	/** One video, or several by comma, with its show and who liked and watched it. */
	private Object lookup(Call call) {
		JsonArray videos = new JsonArray();
		JsonObject likes = new JsonObject(), watches = new JsonObject();
		for (String id : call.param("video_id").split(",")) {
			JsonObject video = catalogue.video(id);
			if (video == null)
				continue;
			videos.add(detail(video));
			likes.add(id, social(call.user, "liked", Collections.singleton(id)));
			watches.add(id, social(call.user, "watched", Collections.singleton(id)));
		}
		if (videos.size() == 0)
			return StandInServer.error("No such video: " + call.param("video_id"));
		JsonObject answer = object("videos", videos, "social_layer", object("likes", likes, "watches", watches));
		JsonObject first = catalogue.video(videos.get(0).getAsJsonObject().get("video_id").getAsString());
		JsonObject show = catalogue.entity(text(first, "show_id"));
		if (show != null) {
			JsonArray cast = new JsonArray();
			for (JsonElement id : show.getAsJsonArray("cast"))
				cast.add(object("name", catalogue.entity(id.getAsString()).get("title"), "thumbnail", Catalogue.image(base, id.getAsString()), "id", id));
			String title = text(first, "title");
			answer.add("show_information", object("show_name", show.get("title"), "show_id", show.get("id"), "season", first.get("season"),
					"episode", first.get("episode"), "episode_name", title.substring(title.indexOf(':') + 1).trim(),
					"external_links", show.get("external_links"), "cast", cast));
		}
		return answer;
	}

	/** The other videos of its show or with its people. */
	private Object related(Call call) {
		JsonObject video = catalogue.video(call.param("video_id"));
		if (video == null)
			return StandInServer.error("No such video: " + call.param("video_id"));
		List<JsonObject> related = new ArrayList<JsonObject>();
		for (JsonObject other : catalogue.list("videos")) {
			boolean shared = !text(video, "show_id").isEmpty() && text(video, "show_id").equals(text(other, "show_id"));
			for (JsonElement person : other.getAsJsonArray("appearances"))
				shared |= video.getAsJsonArray("appearances").contains(person);
			if (other != video && shared)
				related.add(other);
		}
		return object("Related Videos", clips(related), "social_layer", likes(related, call.user));
	}

	private Object ad(Call call) {
		JsonObject video = catalogue.video(call.param("video_id"));
		if (video == null || !video.has("commercial_ad"))
			return StandInServer.error("No commercial: " + call.param("video_id"));
		String id = text(video, "video_id");
		JsonObject commercial = video.getAsJsonObject("commercial_ad").deepCopy();
		commercial.addProperty("image_url", Catalogue.image(base, id));
		return object("videos", StandInServer.array(Collections.singleton(object("video_id", id, "playable_video_id", id,
				"title", video.get("title"), "large_thumbnail", Catalogue.image(base, id), "source", video.get("source"),
				"commercial_ad", commercial))));
	}

	private synchronized Object comments(Call call) {
		JsonArray list = new JsonArray();
		for (JsonObject comment : comments.getOrDefault(call.param("video_id"), Collections.<JsonObject>emptyList())) {
			JsonObject shown = comment.deepCopy();
			shown.addProperty("time", (System.currentTimeMillis() - shown.remove("posted").getAsLong()) / 60000 + " minutes ago");
			list.add(shown);
		}
		JsonObject answer = StandInServer.ok();
		answer.add("results", object("comments", list));
		return answer;
	}

	private synchronized Object comment(Call call) {
		if (call.user == null)
			return signIn();
		if (!found(call.param("video_id")) || call.param("comment").trim().isEmpty())
			return StandInServer.error("A comment needs a video, show or person and some text");
		comments.computeIfAbsent(call.param("video_id"), id -> new ArrayList<JsonObject>()).add(object("name", call.user.get("name"),
				"posted", System.currentTimeMillis(), "comment", call.param("comment"), "image", Catalogue.image(base, text(call.user, "user_id"))));
		JsonObject answer = StandInServer.ok();
		answer.addProperty("message", "Posted");
		return answer;
	}

	/** A show's or a person's page: its episodes and other videos, related entities and who liked it. */
	private Object entity(Call call) {
		String id = call.param("entity_id");
		JsonObject entity = catalogue.entity(id);
		// An error status with an empty body, the one failure that EntityInfoRequest checks for
		if (entity == null) {
			call.status = 404;
			return "";
		}
		List<JsonObject> episodes = new ArrayList<JsonObject>(), others = new ArrayList<JsonObject>();
		List<String> ids = new ArrayList<String>();
		for (JsonObject video : videosOf(id)) {
			(FULL_EPISODE.equals(text(video.getAsJsonObject("content_type"), "id")) ? episodes : others).add(video);
			ids.add(text(video, "video_id"));
		}
		JsonArray related = new JsonArray();
		for (JsonElement other : entity.getAsJsonArray("related"))
			related.add(object("card_id", other, "thumbnail", Catalogue.image(base, other.getAsString()),
					"title", catalogue.entity(other.getAsString()).get("title")));
		JsonObject page = object("entity_id", id, "title", entity.get("title"), "is_person", entity.get("is_person"),
				"thumbnail", Catalogue.image(base, id), "url", base + "/entity_information?entity_id=" + id,
				"background", entity.get("background"), "related_entities", related,
				"video_groups", StandInServer.array(Arrays.asList(object("id", "Full Episodes", "title", "Full Episodes", "videos", clips(episodes)),
						object("id", "Related", "title", "Related Videos", "videos", clips(others)))),
				"social_layer", object("likes", social(call.user, "liked", Collections.singleton(id)), "watches", social(call.user, "watched", ids)));
		if (entity.has("external_links"))
			page.add("external_links", entity.get("external_links"));
		return object("entities", object(id, page));
	}

	/** Videos the user has not watched that a followed user likes, or of a show the user watched. */
	private Object recommendations(Call call) {
		if (call.user == null)
			return signIn();
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject video : catalogue.list("videos")) {
			String id = text(video, "video_id"), reason = null;
			if (catalogue.has(call.user, "watched", id))
				continue;
			for (JsonObject friend : catalogue.usersWith("liked", id))
				if (catalogue.has(call.user, "following", text(friend, "user_id")))
					reason = text(friend, "name") + " likes this";
			for (JsonElement watched : call.user.getAsJsonArray("watched"))
				if (reason == null && !text(video, "show_id").isEmpty() && text(video, "show_id").equals(text(catalogue.video(watched.getAsString()), "show_id")))
					reason = "You watched " + text(catalogue.entity(text(video, "show_id")), "title");
			if (reason != null) {
				JsonObject clip = clip(video);
				clip.addProperty("reason", reason);
				found.add(clip);
			}
		}
		JsonObject answer = StandInServer.ok();
		answer.add("results", object("matching_results", found.size(), "videos", StandInServer.array(page(found, call))));
		return answer;
	}

	/** The other users; for type "people" only those the caller does not follow yet. */
	private Object people(Call call) {
		JsonArray people = new JsonArray();
		for (JsonObject user : catalogue.list("users")) {
			String id = text(user, "user_id");
			boolean following = catalogue.has(call.user, "following", id);
			if (user != call.user && !(following && "people".equals(call.param("type"))))
				people.add(object("id", user.get("user_id"), "name", user.get("name"), "tagline", user.get("tagline"),
						"thumbnail", Catalogue.image(base, id), "liked", following));
		}
		JsonObject answer = StandInServer.ok();
		answer.add("results", object("matching_results", people.size(), "people", people));
		return answer;
	}

	private Object like(Call call) {
		String id = call.param("video_id").isEmpty() ? call.param("card_id") : call.param("video_id");
		return mark(call, "liked", id, found(id), !"unlike".equals(call.param("method")));
	}

	/** Whether the id is a video's, a show's or a person's: what users like, share and comment on. */
	private boolean found(String id) {
		return catalogue.video(id) != null || catalogue.entity(id) != null;
	}

	/** Puts the id in or takes it out of the caller's list; the reply has "error":false, as the app tests. */
	private Object mark(Call call, String list, String id, boolean found, boolean on) {
		if (call.user == null)
			return signIn();
		if (!found)
			return StandInServer.error("Nothing by the id " + id);
		catalogue.set(call.user, list, id, on);
		return StandInServer.ok();
	}

	/** A user's profile, the caller's own without user_id: stats and what they shared, liked, watched and followed. */
	private Object profile(Call call) {
		JsonObject user = call.param("user_id").isEmpty() ? call.user : catalogue.user(call.param("user_id"));
		if (user == null)
			return call.param("user_id").isEmpty() ? signIn() : StandInServer.error("No such user: " + call.param("user_id"));
		String id = text(user, "user_id");
		JsonArray activity = new JsonArray();
		String[][] kinds = {{"shared", "4", null}, {"liked", "1", "liked"}, {"watched", "2", "watched"}, {"following", "3", "followed"}};
		for (String[] kind : kinds)
			for (JsonElement item : user.getAsJsonArray(kind[0])) {
				JsonObject entry = object("who", user.get("name"), "type", Integer.parseInt(kind[1]), "when", "recently", "what", what(item.getAsString()));
				if (kind[2] != null)
					entry.addProperty(kind[2], true);
				activity.add(entry);
			}
		JsonObject stats = object("following", user.getAsJsonArray("following").size(), "followers", catalogue.usersWith("following", id).size(),
				"liked", user.getAsJsonArray("liked").size(), "watched", user.getAsJsonArray("watched").size());
		JsonObject answer = StandInServer.ok();
		answer.add("results", object("user", object("name", user.get("name"), "tagline", user.get("tagline"),
				"following", catalogue.has(call.user, "following", id), "thumbnail", Catalogue.image(base, id),
				"user_id", user.get("user_id"), "is_you", user == call.user), "stats", stats, "activity", activity));
		return answer;
	}

	private JsonObject what(String id) {
		JsonObject video = catalogue.video(id), entity = catalogue.entity(id), user = catalogue.user(id);
		if (video != null)
			return object("id", id, "header", video.get("title"), "tagline", video.get("description"), "thumbnail", Catalogue.image(base, id));
		if (entity != null)
			return object("id", id, "header", entity.get("title"), "tagline", entity.get("background"), "thumbnail", Catalogue.image(base, id));
		return object("id", id, "header", user.get("name"), "tagline", user.get("tagline"), "thumbnail", Catalogue.image(base, id));
	}

	/** The video header configuration of a device model: action "set" stores it, "get" reads it. */
	private synchronized Object deviceHeader(Call call) {
		if ("set".equals(call.param("action"))) {
			deviceHeaders.put(call.param("key"), call.param("data"));
			return StandInServer.ok();
		}
		String header = deviceHeaders.get(call.param("key"));
		return header == null ? StandInServer.error("No header for " + call.param("key")) : object("error", false, "data", header);
	}

	private static Object analyticsSession(Call call) {
		if (call.param("secret_key").isEmpty()) {
			call.status = 401;
			return StandInServer.error("A secret key is needed");
		}
		return object("session_key", UUID.randomUUID().toString());
	}

	/** Takes a batch of events ({"web_app_id", "events": [...]}) and answers 201 with how many. */
	private static Object analyticsEvents(Call call) {
		JsonElement events = JsonParser.parseString(new String(call.body, StandardCharsets.UTF_8)).getAsJsonObject().get("events");
		if (events == null || !events.isJsonArray()) {
			call.status = 400;
			return StandInServer.error("No events");
		}
		call.status = 201;
		JsonObject answer = StandInServer.ok();
		answer.addProperty("stored", events.getAsJsonArray().size());
		return answer;
	}

	/** Videos of a show, or with a person. */
	private List<JsonObject> videosOf(String id) {
		List<JsonObject> videos = new ArrayList<JsonObject>();
		for (JsonObject video : catalogue.list("videos"))
			if (id.equals(text(video, "show_id")) || video.getAsJsonArray("appearances").contains(new JsonPrimitive(id)))
				videos.add(video);
		return videos;
	}

	/** A video as lists show it. */
	private JsonObject clip(JsonObject video) {
		String id = text(video, "video_id");
		JsonObject clip = object("title", video.get("title"), "video_id", id, "description", video.get("description"),
				"thumbnail", Catalogue.image(base, id), "url", base + "/video_lookup?video_id=" + id, "source", video.get("source"),
				"source_icon", Catalogue.image(base, "source"), "length_display", video.get("length_display"),
				"date_added_display", video.get("date_added_display"), "view_count", text(video, "view_count"),
				"tv_episode_information", object("season", video.get("season"), "episode", video.get("episode")),
				"content_type", video.get("content_type"));
		JsonObject show = catalogue.entity(text(video, "show_id"));
		if (show != null)
			clip.add("tv_show_information", object("show_name", show.get("title"), "id", object("melrilia", show.get("id"))));
		return clip;
	}

	private JsonArray clips(List<JsonObject> videos) {
		JsonArray clips = new JsonArray();
		for (JsonObject video : videos)
			clips.add(clip(video));
		return clips;
	}

	/** A video as its detail screen shows it. */
	private JsonObject detail(JsonObject video) {
		String id = text(video, "video_id");
		JsonObject detail = clip(video);
		JsonArray appearances = new JsonArray();
		for (JsonElement person : video.getAsJsonArray("appearances")) {
			JsonObject entity = catalogue.entity(person.getAsString());
			appearances.add(object("id", person, "thumbnail", Catalogue.image(base, person.getAsString()), "title", entity.get("title"), "is_person", entity.get("is_person")));
		}
		JsonObject show = catalogue.entity(text(video, "show_id"));
		detail.addProperty("large_thumbnail", Catalogue.image(base, id));
		JsonArray thumbnails = new JsonArray();
		thumbnails.add(Catalogue.image(base, id));
		detail.add("thumbnails", thumbnails);
		detail.addProperty("is_embeddable", false);
		detail.add("season", video.get("season"));
		detail.add("episode", video.get("episode"));
		detail.add("appearances", appearances);
		detail.addProperty("playable_video_id", id);
		if (show != null)
			detail.add("show", object("name", show.get("title")));
		return detail;
	}

	/** Per video, how many like it and whether the caller does. */
	private JsonObject likes(List<JsonObject> videos, JsonObject user) {
		JsonObject likes = new JsonObject();
		for (JsonObject video : videos)
			likes.add(text(video, "video_id"), social(user, "liked", Collections.singleton(text(video, "video_id"))));
		return object("likes", likes);
	}

	/**
	 * The users with one of the ids in their list ("liked" or "watched"): their count, whether the
	 * caller is one, and those of them the caller follows.
	 */
	private JsonObject social(JsonObject caller, String list, Collection<String> ids) {
		int count = 0;
		boolean mine = false;
		JsonArray friends = new JsonArray();
		for (JsonObject user : catalogue.list("users")) {
			boolean has = false;
			for (String id : ids)
				has |= catalogue.has(user, list, id);
			if (!has)
				continue;
			count++;
			mine |= user == caller;
			if (catalogue.has(caller, "following", text(user, "user_id")))
				friends.add(object("name", user.get("name"), "id", user.get("user_id"), "thumbnail", Catalogue.image(base, text(user, "user_id"))));
		}
		return object("count", count, list, mine, "friends_count", friends.size(), "liked".equals(list) ? "like_list" : "watch_list", friends);
	}

	private static <T> List<T> page(List<T> items, Call call) {
		int page = call.param("page").matches("\\d+") ? Math.max(1, Integer.parseInt(call.param("page"))) : 1;
		int from = Math.min(items.size(), (page - 1) * PAGE_SIZE);
		return items.subList(from, Math.min(items.size(), from + PAGE_SIZE));
	}

	private static JsonObject signIn() {
		JsonObject error = StandInServer.error("Sign in with Facebook first");
		error.addProperty("error_code", 1);
		return error;
	}

	private static String text(JsonObject item, String key) {
		return item != null && item.has(key) ? item.get(key).getAsString() : "";
	}

	private static int number(JsonObject item, String key) {
		String digits = text(item, key).replaceAll("\\D.*", "");
		return digits.isEmpty() ? 0 : Integer.parseInt(digits);
	}

	/** A JSON object of key and value pairs; values are JSON elements, strings, numbers or booleans. */
	static JsonObject object(Object... keysAndValues) {
		JsonObject object = new JsonObject();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			Object value = keysAndValues[i + 1];
			String key = (String) keysAndValues[i];
			if (value instanceof JsonElement)
				object.add(key, (JsonElement) value);
			else if (value instanceof Number)
				object.addProperty(key, (Number) value);
			else if (value instanceof Boolean)
				object.addProperty(key, (Boolean) value);
			else
				object.addProperty(key, (String) value);
		}
		return object;
	}
}
