/*
 * The streaming side of the stand-in server: what VideoIdFinal's StreamingServer connects to on
 * port 8000 of this machine, and the polling address of its verdict. For each connection it sends
 * one JSON object whose callback_url names that address, then reads StreamWriter's frames (a type
 * byte, a 4-byte big-endian length, the data) until the connection closes. Recognition is a plain
 * stand-in: the received audio, as sent, is searched for the catalogue's signatures. A microphone
 * carries a signature in raw PCM as the bytes of its 16-bit big-endian samples (two characters a
 * sample); in spectrogram columns as one character a column, the one of its loudest band, band b
 * standing for BANDS.charAt(b) (band b is FFT bin b + 2 of 128 samples, at b + 2 times a 128th of
 * the sample rate). The polling address answers once with time_to_wait, then, when the stream has
 * ended, with the verdict: the matching videos, commercial or not; no match when none is found.
 */
package com.melrilia.standin;

import com.google.gson.JsonObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class StreamingStandIn {

	public static final int PORT = 8000;
	public static final String BANDS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789- ";

	/** One streamed clip: what it was found to be once it ended, and whether a poll was told to wait. */
	private static class Clip {
		volatile List<JsonObject> matches;
		volatile boolean waited;
	}

	private final StandInServer server;
	private final ServerSocket listener;
	private final Map<String, Clip> clips = new ConcurrentHashMap<String, Clip>();
	private final AtomicInteger lastId = new AtomicInteger();

	private StreamingStandIn(StandInServer server) throws IOException {
		this.server = server;
		listener = new ServerSocket();
		listener.setReuseAddress(true);
		listener.bind(new InetSocketAddress("127.0.0.1", PORT));
	}

	public static void register(StandInServer server) throws IOException {
		final StreamingStandIn standIn = new StreamingStandIn(server);
		server.on("stream/poll", standIn::poll);
		final Thread accepter = new Thread(standIn::accept, "stream stand-in");
		accepter.setDaemon(true);
		accepter.start();
		// The port is free only once the thread that waits in accept has left it.
		server.onStop(() -> {
			standIn.listener.close();
			try {
				accepter.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
	}

	private void accept() {
		try {
			while (true) {
				final Socket socket = listener.accept();
				new Thread(() -> receive(socket)).start();
			}
		} catch (IOException e) {
			// closed with the server
		}
	}

	private void receive(Socket socket) {
		String id = Integer.toString(lastId.incrementAndGet());
		Clip clip = new Clip();
		clips.put(id, clip);
		ByteArrayOutputStream audio = new ByteArrayOutputStream();
		try (Socket s = socket) {
			JsonObject greeting = new JsonObject();
			greeting.addProperty("callback_url", server.baseUrl() + "/stream/poll?id=" + id);
			OutputStream out = s.getOutputStream();
			out.write(greeting.toString().getBytes(StandardCharsets.UTF_8));
			out.flush();
			DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
			for (int type; (type = in.read()) >= 0;) {
				byte[] data = new byte[in.readInt()];
				in.readFully(data);
				if (type == 'A')
					audio.write(data);
				else if (type == 'S')
					audio.write(band(data));
			}
		} catch (EOFException e) {
			// a frame cut short by the end of the stream
		} catch (IOException e) {
			e.printStackTrace();
		}
		clip.matches = server.catalogue.recognise(audio.toByteArray());
	}

	/** The character of the loudest band of a spectrogram column. */
	private static int band(byte[] column) {
		ByteBuffer values = ByteBuffer.wrap(column);
		int loudest = 0;
		for (int b = 1; b < column.length / 4; b++)
			if (values.getFloat(4 * b) > values.getFloat(4 * loudest))
				loudest = b;
		return BANDS.charAt(loudest);
	}

	private Object poll(StandInServer.Call call) {
		Clip clip = clips.get(call.param("id"));
		if (clip == null) {
			call.status = 404;
			return StandInServer.error("no such clip");
		}
		if (!clip.waited || clip.matches == null) {
			clip.waited = true;
			JsonObject wait = StandInServer.ok();
			wait.addProperty("time_to_wait", 1);
			return wait;
		}
		return ClipUploads.verdict(clip.matches);
	}
}
