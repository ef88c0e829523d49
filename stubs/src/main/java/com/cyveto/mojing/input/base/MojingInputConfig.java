// A stand-in for the Mojing VR SDK's MojingInputConfig: the input map. The map file is JSON,
// one entry per usage key: {"gamepad": {"LongPressTime": 600, "KeyMap": {"96": 66}}}, the key
// map taking a device's key code to the code reported. Usages the file does not name (or no
// file) get no remapping and a 500 ms long press.
package com.cyveto.mojing.input.base;

import android.util.SparseIntArray;

import com.cyveto.mojing.MojingSDK;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MojingInputConfig {
	public static final int DEFAULT_LONG_PRESS_TIME = 500;

	private static MojingInputConfig sConfig;
	private final Map<String, InputDeviceConfig> mDevices = new HashMap<String, InputDeviceConfig>();

	public static synchronized MojingInputConfig getMojingInputConfig() {
		if (sConfig == null) {
			sConfig = new MojingInputConfig();
		}
		return sConfig;
	}

	/** Loads the map file; a missing or unreadable file leaves the defaults. */
	public synchronized void LoadMap(String fileName) {
		mDevices.clear();
		if (fileName == null || !new File(fileName).isFile()) {
			return;
		}
		try {
			InputStream in = new FileInputStream(fileName);
			byte[] data = new byte[(int) new File(fileName).length()];
			int off = 0;
			int n;
			while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
				off += n;
			}
			in.close();
			JSONObject root = new JSONObject(new String(data, 0, off, "UTF-8"));
			Iterator<String> usages = root.keys();
			while (usages.hasNext()) {
				String usage = usages.next();
				JSONObject u = root.getJSONObject(usage);
				InputDeviceConfig c = new InputDeviceConfig(u.optInt("LongPressTime", DEFAULT_LONG_PRESS_TIME));
				JSONObject keys = u.optJSONObject("KeyMap");
				if (keys != null) {
					Iterator<String> from = keys.keys();
					while (from.hasNext()) {
						String k = from.next();
						c.keyMap.put(Integer.parseInt(k), keys.getInt(k));
					}
				}
				mDevices.put(usage, c);
			}
		} catch (Exception e) {
			MojingSDK.LogError("LoadMap " + fileName + ": " + e);
			mDevices.clear();
		}
	}

	public synchronized InputDeviceConfig getDeviceConfig(String usageKey) {
		InputDeviceConfig c = mDevices.get(usageKey);
		return c != null ? c : new InputDeviceConfig(DEFAULT_LONG_PRESS_TIME);
	}

	public static class InputDeviceConfig {
		public final InputUsage inputUsage;
		public final SparseIntArray keyMap = new SparseIntArray();

		InputDeviceConfig(int longPressTime) {
			inputUsage = new InputUsage(longPressTime);
		}
	}

	public static class InputUsage {
		private final int mLongPressTime;

		InputUsage(int longPressTime) {
			mLongPressTime = longPressTime;
		}

		/** How long (ms) a key must be held to count as a long press. */
		public int getLongPressTime() {
			return mLongPressTime;
		}
	}
}
