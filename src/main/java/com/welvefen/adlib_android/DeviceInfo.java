package com.welvefen.adlib_android;

import android.content.Context;
import android.os.Build;

import java.util.zip.CRC32;

/** Model codes: a stable non-negative number for a device model of this device's maker. */
class DeviceInfo {
	private static String maker = "";

	static void init(Context context) {
		maker = Build.MANUFACTURER;
	}

	/** CRC32 of "maker/model"; -1 for no model. */
	static int getModelCode(String model) {
		if (model == null)
			return -1;
		CRC32 crc = new CRC32();
		crc.update((maker + "/" + model).getBytes());
		// Clearing the sign bit keeps every code non-negative, so -1 can only mean that no model
		// was given.
		return (int) (crc.getValue() & 0x7fffffff);
	}
}
