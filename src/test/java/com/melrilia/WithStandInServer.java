package com.melrilia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.melrilia.activity.Settings;
import com.melrilia.db.DbManager;
import com.melrilia.request.RequestProcessor;
import com.melrilia.standin.StandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

/**
 * Tests whose requests reach the stand-in server: it runs for the test class, on the address that
 * env.properties names, and each test starts with the singletons the app's first screen makes.
 */
public abstract class WithStandInServer {

	/** The token of catalogue user 1, whom the Facebook stand-in signs in. */
	protected static final String SIGNED_IN = "melrilia-local-facebook-token";

	protected static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandInServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void createSingletons() {
		DbManager.createInstance(RuntimeEnvironment.getApplication());
		RequestProcessor.createInstance(RuntimeEnvironment.getApplication());
	}

	/** Writes a clip where the recorder leaves it, and points the upload setting at the server. */
	protected static void recordClip(String content) throws Exception {
		File clip = new File(Environment.getExternalStorageDirectory(), "data/movie.3gp");
		clip.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(clip)) {
			out.write(("ftyp3gp4 frames " + content + " more frames").getBytes("ISO-8859-1"));
		}
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(Settings.PREF_UPLOAD_URL, server.baseUrl() + "/upload").commit();
	}

	/** Runs the main looper until the condition holds (work posted from background threads). */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
