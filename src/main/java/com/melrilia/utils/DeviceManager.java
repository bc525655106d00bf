/*
 * Gives the device id that the app sends as its uuid: the telephony device id, or, where the
 * platform withholds it, an id derived from the build of this device.
 */
package com.melrilia.utils;

import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class DeviceManager {

	private TelephonyManager teleManager;

	public void setTeleManager(TelephonyManager teleManager) {
		this.teleManager = teleManager;
	}

	public String getDeviceID() {
		String id = null;
		try {
			id = teleManager.getDeviceId();
		} catch (SecurityException e) {
			// Newer platforms keep the id from ordinary apps.
		}
		if (id == null)
			id = UUID.nameUUIDFromBytes((Build.MANUFACTURER + Build.MODEL + Build.FINGERPRINT).getBytes()).toString();
		return id;
	}
}
