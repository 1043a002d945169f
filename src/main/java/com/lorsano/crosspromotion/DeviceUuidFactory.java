/*
 * Gives the app a random UUID, created on first use and kept in private preferences, so every
 * later instance reads back the same value.
 */
package com.lorsano.crosspromotion;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 设备的UUID,第一次生成后保存在SharedPreferences中,之后不变
 */
public class DeviceUuidFactory {
	private static final String PREFS_FILE = "crosspromotion_device";
	private static final String PREFS_DEVICE_ID = "device_id";

	private final UUID uuid;

	public DeviceUuidFactory(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		String id = prefs.getString(PREFS_DEVICE_ID, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			// commit writes synchronously, so the id is stored before the constructor returns.
			prefs.edit().putString(PREFS_DEVICE_ID, id).commit();
		}
		uuid = UUID.fromString(id);
	}

	public UUID getDeviceUuid() {
		return uuid;
	}
}
