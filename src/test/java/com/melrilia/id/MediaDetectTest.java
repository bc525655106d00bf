/*
 * Checks that MediaDetect finds a clip's SPS and PPS in either of two places: checkMP4_MOOV reads
 * them from the avcC record inside the moov, and checkMP4_MDAT reads them from the first
 * length-prefixed NAL units of the media data. It also checks that writeConfig stores the header
 * in a file that VideoHeaderConfigFileChecker.setupConfigFile can read back. The static helpers
 * build the MP4 bytes: box writes a 4-byte size and a type before its content, start and moov nest
 * boxes into the two halves of a clip, and save writes the clip to a temp file. MediaDetect keeps
 * what it finds in static fields, so every test must begin by clearing them.
 */
package com.melrilia.id;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melrilia.streamfft.fft.VideoHeaderConfigFileChecker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The header probe: the SPS and PPS of a clip as MediaRecorder writes it, kept in the config file. */
@RunWith(RobolectricTestRunner.class)
public class MediaDetectTest {

	/**
	 * Public so that StreamingKernelTest can import them; every assertion compares MediaDetect's
	 * copies with these arrays byte for byte.
	 */
	public static final byte[] SPS = { 0x67, 0x42, 0x00, 0x1e, (byte) 0x95, (byte) 0xa0, 0x50 };
	public static final byte[] PPS = { 0x68, (byte) 0xce, 0x3c, (byte) 0x80 };

	@Before
	public void forgetTheHeader() {
		// Static fields outlive a test, so they are zeroed here; otherwise a header could seem to
		// come from a clip that never held it.
		MediaDetect.spsDataLength = MediaDetect.ppsDataLength = 0;
		MediaDetect.spsData = MediaDetect.ppsData = null;
	}

	@Test
	public void headerComesFromTheAvcRecordOrFromTheMediaData() throws IOException {
		// This mdat holds only one NAL unit and no SPS or PPS, so checkMP4_MDAT must leave the
		// length at 0 and only the avcC in the moov can supply the header.
		String clip = save(concat(start(nal(0x65, 1, 2, 3)), moov(true)));
		MediaDetect.checkMP4_MDAT(clip);
		assertEquals(0, MediaDetect.spsDataLength);
		MediaDetect.checkMP4_MOOV(clip);
		assertArrayEquals(SPS, MediaDetect.spsData);
		assertEquals(PPS.length, MediaDetect.ppsDataLength);

		// Here the header is only in the media data: the SPS and PPS are the first NAL units of
		// mdat, and the moov is built without avcC.
		MediaDetect.checkMP4_MDAT(save(concat(start(nal(SPS), nal(PPS), nal(0x65, 1)), moov(false))));
		assertArrayEquals(PPS, MediaDetect.ppsData);
		assertEquals(SPS.length, MediaDetect.spsDataLength);

		// an empty probe after a good one finds nothing
		clip = save(concat(start(nal(0x65, 1)), moov(false)));
		MediaDetect.checkMP4_MDAT(clip);
		MediaDetect.checkMP4_MOOV(clip);
		// Summing the lengths checks both fields at once; a header left over from the clip before
		// would give 7 + 4 = 11 instead of 0.
		assertEquals(0, MediaDetect.spsDataLength + MediaDetect.ppsDataLength);
	}

	@Test
	public void configFileKeepsTheHeaderForLaterStreams() throws IOException {
		// No header has been written yet in this test's environment, so the checker is expected to
		// report false.
		assertFalse(VideoHeaderConfigFileChecker.setupConfigFile());
		// start() with no units gives an empty mdat, so the header can come only from the moov's
		// avcC.
		MediaDetect.checkMP4_MOOV(save(concat(start(), moov(true))));
		File config = IOUtilities.getExternalFile(VideoHeaderConfigFileChecker.CONFIG_FILE);
		// The parent folder is created first so that writeConfig has somewhere to create the file.
		config.getParentFile().mkdirs();
		MediaDetect.writeConfig(config.getPath());

		// The fields are cleared before reading back, so the assertions below prove that the
		// header came from the file and not from the probe above.
		forgetTheHeader();
		assertTrue(VideoHeaderConfigFileChecker.setupConfigFile());
		assertArrayEquals(SPS, MediaDetect.spsData);
		assertArrayEquals(PPS, MediaDetect.ppsData);
	}

	/** What MediaRecorder writes first: ftyp, then the media data, its NAL units length-prefixed. */
	public static byte[] start(byte[]... nals) {
		return concat(box("ftyp", "isom\0\0\0\0isomavc1".getBytes()), box("mdat", nals));
	}

	/** What it writes last: the moov, with or without the avcC record that holds the SPS and PPS. */
	public static byte[] moov(boolean withHeader) {
		// A fixed prefix ending in the SPS length as one byte, then the SPS, then three bytes
		// ending in the PPS length, then the PPS.
		byte[] avcC = box("avcC", new byte[] { 1, 0x42, 0, 0x1e, (byte) 0xff, (byte) 0xe1, 0, (byte) SPS.length }, SPS,
				new byte[] { 1, 0, (byte) PPS.length }, PPS);
		byte[] stsd = box("stsd", new byte[] { 0, 0, 0, 0, 0, 0, 0, 1 }, box("avc1", new byte[78], withHeader ? avcC : new byte[0]));
		// mvhd, tkhd and mdhd are zero-filled to fixed sizes, so reaching stsd means stepping over
		// each box by its size field.
		return box("moov", box("mvhd", new byte[100]), box("trak", box("tkhd", new byte[84]),
				box("mdia", box("mdhd", new byte[24]), box("minf", box("stbl", stsd)))));
	}

	public static byte[] nal(byte[] unit) {
		// The length is 4 big-endian bytes (ByteBuffer's default order): nal(0x65, 1, 2, 3) gives
		// 00 00 00 04 65 01 02 03.
		return concat(ByteBuffer.allocate(4).putInt(unit.length).array(), unit);
	}

	public static byte[] nal(int... unit) {
		byte[] bytes = new byte[unit.length];
		for (int i = 0; i < unit.length; i++)
			bytes[i] = (byte) unit[i];
		return nal(bytes);
	}

	private static byte[] box(String type, byte[]... content) {
		byte[] data = concat(content);
		// The size counts the 8-byte header too, so mvhd with 100 bytes of content starts with 00
		// 00 00 6C (108).
		return concat(ByteBuffer.allocate(4).putInt(8 + data.length).array(), type.getBytes(), data);
	}

	private static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] part : parts)
			out.write(part, 0, part.length);
		return out.toByteArray();
	}

	private static String save(byte[] mp4) throws IOException {
		// createTempFile gives each clip a unique name in the application's cache folder.
		File clip = File.createTempFile("probe", ".mp4", RuntimeEnvironment.getApplication().getCacheDir());
		FileOutputStream out = new FileOutputStream(clip);
		out.write(mp4);
		out.close();
		return clip.getPath();
	}
}
