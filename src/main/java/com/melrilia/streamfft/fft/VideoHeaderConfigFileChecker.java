/*
 * Tells whether this device's video header config is ready, so that the probe clip can be skipped:
 * it loads the config file (melrilia/cdata_1.0 on external storage, which MediaDetect.writeConfig
 * writes after a probe) into MediaDetect, where the StreamingKernel takes the header from.
 */
package com.melrilia.streamfft.fft;

import com.melrilia.id.IOUtilities;
import com.melrilia.id.MediaDetect;

public class VideoHeaderConfigFileChecker {

	public static final String CONFIG_FILE = "melrilia/cdata_1.0";

	public static boolean setupConfigFile() {
		return MediaDetect.readConfig(IOUtilities.getExternalFile(CONFIG_FILE).getPath());
	}
}
