/*
 * Stand-in for MelriLia's backend, which can't be had here: a small working replacement on the
 * JDK's HTTP server, listening on this machine at the address that env.properties names. It answers
 * from its own data file (standin/catalogue.json: videos, shows, people, users) and from what it
 * was sent; likes, follows, comments and shares change its state. Each group of routes registers
 * itself in start(). Tests start it in-process; `main` starts it alone.
 */
package com.melrilia.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;

public class StandInServer {

	/** What a route answers: JSON (a JsonElement or a String), or raw bytes as an image. */
	public interface Route {
		Object answer(Call call) throws Exception;
	}

	/** One request as the routes see it: its path, its query and form parameters, its body and its user. */
	public static class Call {
		public final String path;
		public final Map<String, String> params = new LinkedHashMap<String, String>();
		public final byte[] body;
		/** The user whose Facebook token the request carries, or null. */
		public final JsonObject user;
		public int status = 200;

		Call(URI uri, byte[] body, String contentType, Catalogue catalogue) {
			this.path = uri.getRawPath();
			this.body = body;
			parseForm(uri.getRawQuery(), params);
			if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded"))
				parseForm(new String(body, StandardCharsets.UTF_8), params);
			this.user = catalogue.userByToken(params.get("fb_access_token"));
		}

		public String param(String name) {
			String value = params.get(name);
			return value == null ? "" : value;
		}
	}

	private final HttpServer http;
	public final Catalogue catalogue;
	private final byte[] picture;
	private final Map<String, Route> routes = Collections.synchronizedMap(new HashMap<String, Route>());
	private final List<Closeable> closeables = new ArrayList<Closeable>();
	/** The last call to each path, so tests can see what the app sent. */
	public final Map<String, Call> lastCalls = Collections.synchronizedMap(new HashMap<String, Call>());

	private StandInServer(int port) throws IOException {
		catalogue = Catalogue.load();
		try (InputStream in = StandInServer.class.getClassLoader().getResourceAsStream("standin/picture.png")) {
			picture = readAll(in);
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.setExecutor(Executors.newCachedThreadPool());
		http.createContext("/", this::handle);
		// Each group of routes registers itself here.
		ApiRoutes.register(this);
		ClipUploads.register(this);
		StreamingStandIn.register(this);
	}

	/** Starts the server on the port of the api.server.url in env.properties. */
	public static StandInServer start() throws IOException {
		return start(URI.create(apiServerUrl()).getPort());
	}

	public static StandInServer start(int port) throws IOException {
		StandInServer server = new StandInServer(port);
		server.http.start();
		return server;
	}

	public void stop() {
		http.stop(0);
		for (Closeable closeable : closeables) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** Closes what a group of routes opened beside the HTTP server (a listening socket) when it stops. */
	public void onStop(Closeable closeable) {
		closeables.add(closeable);
	}

	/** Answers requests whose path is exactly this one (after the leading slash). */
	public void on(String path, Route route) {
		routes.put("/" + path, route);
	}

	/** The base URL of this server, as the app's generators see it. */
	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	static String apiServerUrl() {
		Properties env = new Properties();
		try (InputStream in = StandInServer.class.getClassLoader().getResourceAsStream("env.properties")) {
			env.load(in);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return env.getProperty("api.server.url").replace("${api.server.name}", env.getProperty("api.server.name"));
	}

	private void handle(HttpExchange exchange) throws IOException {
		byte[] body = readAll(exchange.getRequestBody());
		Call call = new Call(exchange.getRequestURI(), body,
				exchange.getRequestHeaders().getFirst("Content-Type"), catalogue);
		lastCalls.put(call.path, call);
		Route route = routes.get(call.path);
		byte[] reply;
		String type = "application/json; charset=utf-8";
		try {
			Object answer = route != null ? route.answer(call) : call.path.startsWith("/images/") ? picture : null;
			if (answer == null) {
				call.status = 404;
				answer = error("no such address: " + call.path);
			}
			if (answer instanceof byte[]) {
				reply = (byte[]) answer;
				type = "image/png";
			} else {
				reply = answer.toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			call.status = 500;
			reply = error(String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		// One request a connection: tests stop and start the server, so no client keeps a dead one.
		exchange.getResponseHeaders().set("Connection", "close");
		exchange.sendResponseHeaders(call.status, reply.length == 0 ? -1 : reply.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply);
		}
	}

	public static JsonObject error(String message) {
		JsonObject error = new JsonObject();
		error.addProperty("error", true);
		error.addProperty("message", message);
		return error;
	}

	public static JsonObject ok() {
		JsonObject ok = new JsonObject();
		ok.addProperty("error", false);
		return ok;
	}

	public static JsonArray array(Iterable<? extends JsonElement> items) {
		JsonArray array = new JsonArray();
		for (JsonElement item : items)
			array.add(item);
		return array;
	}

	static void parseForm(String form, Map<String, String> into) {
		if (form == null || form.isEmpty())
			return;
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	static JsonObject parse(InputStream in) throws IOException {
		return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
	}

	public static void main(String[] args) throws Exception {
		StandInServer server = start();
		System.out.println("MelriLia stand-in server at " + server.baseUrl());
	}
}
