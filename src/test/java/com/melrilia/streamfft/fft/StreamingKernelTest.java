/*
 * Checks that StreamingKernel, once repareStreaming has run and the kernel runs on its own thread,
 * reads the MP4 bytes written to its file descriptor. It then hands out through nextPacket the SPS
 * and PPS from MediaDetect's static fields, followed by each mdat NAL unit without its length
 * prefix. After stopWritingVideoData, further bytes must yield no packets, and stopStreaming must
 * end the thread.
 */
package com.melrilia.streamfft.fft;

import static com.melrilia.id.MediaDetectTest.PPS;
import static com.melrilia.id.MediaDetectTest.SPS;
import static com.melrilia.id.MediaDetectTest.moov;
import static com.melrilia.id.MediaDetectTest.nal;
import static com.melrilia.id.MediaDetectTest.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.melrilia.id.MediaDetect;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The kernel turns the MP4 byte stream that MediaRecorder writes into its descriptor into packets. */
@RunWith(RobolectricTestRunner.class)
public class StreamingKernelTest {

	@Test
	public void nalUnitsOfTheMediaDataBecomePacketsAfterTheProbedHeader() throws Exception {
		// The header is set directly rather than probed, so the first two packets must be exactly
		// these arrays.
		MediaDetect.spsData = SPS;
		MediaDetect.ppsData = PPS;
		MediaDetect.spsDataLength = SPS.length;
		MediaDetect.ppsDataLength = PPS.length;
		StreamingKernel kernel = new StreamingKernel("stream-kernel.example", 60L);
		kernel.repareStreaming();
		Thread thread = new Thread(kernel);
		thread.start();

		FileOutputStream recorder = new FileOutputStream(kernel.getTargetFileDescriptor());
		recorder.write(start(nal(0x65, 1, 2)));
		recorder.write(nal(0x41, 3));
		List<byte[]> packets = new ArrayList<byte[]>();
		// nextPacket gives null while nothing is ready, so the loop polls up to 500 times with 10
		// ms sleeps (about 5 s) and stops once four packets have arrived.
		for (int i = 0; packets.size() < 4 && i < 500; i++) {
			byte[] packet = kernel.nextPacket();
			if (packet != null)
				packets.add(packet);
			else
				Thread.sleep(10);
		}
		assertArrayEquals(SPS, packets.get(0));
		assertArrayEquals(PPS, packets.get(1));
		assertArrayEquals(new byte[] { 0x65, 1, 2 }, packets.get(2));
		assertArrayEquals(new byte[] { 0x41, 3 }, packets.get(3));

		// The NAL unit and moov written after this call must not become packets, which hasPackets
		// confirms.
		kernel.stopWritingVideoData();
		recorder.write(nal(0x41, 4));
		recorder.write(moov(true));
		assertFalse(kernel.hasPackets());
		kernel.stopStreaming();
		thread.join(2000);
		assertFalse(thread.isAlive());
		assertNull(kernel.nextPacket());
	}
}
