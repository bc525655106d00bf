/*
 * Reads the H.264 header data out of an MP4 that MediaRecorder wrote (the one-time probe clip), for
 * the live stream, which carries no moov atom and so no header of its own. checkMP4_MDAT starts a
 * parse, dropping the last one's header, and looks for the SPS and PPS among the NAL units of the
 * mdat atom (an encoder may send them in-band); checkMP4_MOOV, after it, in the avcC record. The
 * results live in static fields; writeConfig saves them (base64) to the device's config file and
 * readConfig loads them back.
 */
package com.melrilia.id;

import android.util.Base64;
import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Properties;

public class MediaDetect {

	private static final String TAG = "MediaDetect";

	private static final int NAL_SPS = 7;
	private static final int NAL_PPS = 8;

	public static byte[] spsData, ppsData;
	public static int spsDataLength, ppsDataLength;

	/**
	 * Walks the length-prefixed NAL units of the mdat atom and keeps any SPS and PPS among them.
	 */
	public static void checkMP4_MDAT(String path) throws IOException {
		spsData = ppsData = null;
		spsDataLength = ppsDataLength = 0;
		byte[] mp4 = readFile(path);
		int mdat = findBox(mp4, 0, mp4.length, "mdat");
		if (mdat < 0)
			return;
		int end = boxEnd(mp4, mdat, mp4.length);
		for (int nal = mdat + headerLength(mp4, mdat); nal + 4 < end;) {
			int length = readInt(mp4, nal);
			if (length <= 0 || nal + 4 + length > end)
				break;
			byte[] unit = copy(mp4, nal + 4, nal + 4 + length);
			if ((unit[0] & 0x1f) == NAL_SPS)
				setHeader(unit, null);
			else if ((unit[0] & 0x1f) == NAL_PPS)
				setHeader(null, unit);
			nal += 4 + length;
		}
		Log.d(TAG, "mdat: sps " + spsDataLength + ", pps " + ppsDataLength);
	}

	/**
	 * Reads the first SPS and PPS of the avcC record (moov/trak/mdia/minf/stbl/stsd/avc1/avcC).
	 */
	public static void checkMP4_MOOV(String path) throws IOException {
		byte[] mp4 = readFile(path);
		int avcC = findBox(mp4, 0, mp4.length, "moov", "trak", "mdia", "minf", "stbl", "stsd", "avc1", "avcC");
		if (avcC < 0)
			return;
		// version, profile, compatibility, level, NAL length size, then the SPS count
		int p = avcC + 8 + 5;
		int spsCount = mp4[p++] & 0x1f;
		byte[] sps = null;
		for (int i = 0; i < spsCount; i++) {
			int length = (mp4[p] & 0xff) << 8 | mp4[p + 1] & 0xff;
			if (sps == null)
				sps = copy(mp4, p + 2, p + 2 + length);
			p += 2 + length;
		}
		int ppsCount = mp4[p++] & 0xff;
		if (sps != null && ppsCount > 0)
			setHeader(sps, copy(mp4, p + 2, p + 2 + ((mp4[p] & 0xff) << 8 | mp4[p + 1] & 0xff)));
		Log.d(TAG, "moov: sps " + spsDataLength + ", pps " + ppsDataLength);
	}

	public static void writeConfig(String path) {
		Properties config = new Properties();
		config.setProperty("sps", Base64.encodeToString(spsData, Base64.NO_WRAP));
		config.setProperty("pps", Base64.encodeToString(ppsData, Base64.NO_WRAP));
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			config.store(out, "H.264 header of this device's camera");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IOUtilities.closeStream(out);
		}
	}

	/**
	 * Loads a config file that writeConfig wrote; false when it is missing or holds no header.
	 */
	public static boolean readConfig(String path) {
		Properties config = new Properties();
		FileInputStream in = null;
		try {
			in = new FileInputStream(path);
			config.load(in);
			setHeader(Base64.decode(config.getProperty("sps", ""), Base64.NO_WRAP),
					Base64.decode(config.getProperty("pps", ""), Base64.NO_WRAP));
		} catch (IOException e) {
			Log.d(TAG, "no config: " + e.getMessage());
			return false;
		} finally {
			IOUtilities.closeStream(in);
		}
		return spsDataLength > 0 && ppsDataLength > 0;
	}

	private static void setHeader(byte[] sps, byte[] pps) {
		if (sps != null) {
			spsData = sps;
			spsDataLength = sps.length;
		}
		if (pps != null) {
			ppsData = pps;
			ppsDataLength = pps.length;
		}
	}

	/**
	 * The offset of the first box of the path's first type between from and to, whose children hold
	 * the rest of the path; -1 when there is none.
	 */
	private static int findBox(byte[] mp4, int from, int to, String... path) {
		for (int box = from; box + 8 <= to; box = boxEnd(mp4, box, to)) {
			if (new String(mp4, box + 4, 4).equals(path[0])) {
				if (path.length == 1)
					return box;
				// stsd has a version and an entry count before its entries, avc1 the fields of a
				// visual sample entry before its boxes
				int children = box + headerLength(mp4, box) + (path[0].equals("stsd") ? 8 : path[0].equals("avc1") ? 78 : 0);
				int found = findBox(mp4, children, boxEnd(mp4, box, to), Arrays.asList(path).subList(1, path.length).toArray(new String[0]));
				if (found >= 0)
					return found;
			}
		}
		return -1;
	}

	private static byte[] copy(byte[] data, int from, int to) {
		byte[] copy = new byte[to - from];
		System.arraycopy(data, from, copy, 0, copy.length);
		return copy;
	}

	/** A size of 1 means a 64-bit size after the type, 0 a box that runs to the end. */
	private static int boxEnd(byte[] mp4, int box, int to) {
		long size = readInt(mp4, box) & 0xffffffffL;
		if (size == 1)
			size = (long) readInt(mp4, box + 8) << 32 | readInt(mp4, box + 12) & 0xffffffffL;
		return size == 0 || box + size > to ? to : (int) (box + Math.max(size, 8));
	}

	private static int headerLength(byte[] mp4, int box) {
		return readInt(mp4, box) == 1 ? 16 : 8;
	}

	public static int readInt(byte[] data, int offset) {
		return (data[offset] & 0xff) << 24 | (data[offset + 1] & 0xff) << 16 | (data[offset + 2] & 0xff) << 8 | data[offset + 3] & 0xff;
	}

	private static byte[] readFile(String path) throws IOException {
		File file = new File(path);
		byte[] data = new byte[(int) file.length()];
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		try {
			in.readFully(data);
		} finally {
			IOUtilities.closeStream(in);
		}
		return data;
	}
}
