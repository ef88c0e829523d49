// A stand-in for the Mojing VR SDK's MojingInputBase: one input device known to the input
// manager. Init takes its names and its usage's settings from the input map; Connect and
// Disconnect run the device's own _Connect and _Disconnect once each way.
package com.cyveto.mojing.input.base;

import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.cyveto.mojing.input.MojingInputManager;
import com.cyveto.mojing.input.MojingInputManagerBaseClass;

import java.util.ArrayList;
import java.util.List;

public abstract class MojingInputBase {
	public String mName;
	public String mUniqueName;
	/** 0 for a device the system lists as an InputDevice (checked for removal on each scan). */
	public int mDeviceType = 0;

	protected MojingInputManagerBaseClass mManager;
	protected MojingInputConfig.InputDeviceConfig mInputDeviceConfig;
	protected SparseIntArray mKeyMap = new SparseIntArray();
	/** Tried in order; the last is the catch-all for the axes no other translation takes. */
	protected List<AxisTranslation> mAxisTranslationList = new ArrayList<AxisTranslation>();

	private boolean mConnected = false;

	public void Init(String name, String unique_name, String usage_key, Object obj) {
		mName = name;
		mUniqueName = unique_name;
		mManager = MojingInputManager.getCurrentMojingInputManagerSlave();
		mInputDeviceConfig = MojingInputConfig.getMojingInputConfig().getDeviceConfig(usage_key);
		mKeyMap = mInputDeviceConfig.keyMap.clone();
		mAxisTranslationList.clear();
		mAxisTranslationList.add(new AxisTranslationOriginal());
	}

	public int getType() {
		return mDeviceType;
	}

	public synchronized boolean Connect() {
		if (!mConnected) {
			mConnected = _Connect();
		}
		return mConnected;
	}

	public synchronized boolean Disconnect() {
		if (mConnected) {
			mConnected = !_Disconnect();
		}
		return !mConnected;
	}

	public abstract boolean dispatchKeyEvent(KeyEvent event);

	public abstract boolean dispatchGenericMotionEvent(MotionEvent event);

	protected abstract void _initAxes();

	protected abstract boolean _Connect();

	protected abstract boolean _Disconnect();
}
