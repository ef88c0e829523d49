// A stand-in for the Mojing VR SDK's MojingBluetoothFactory: Mojing pads pair over Bluetooth and
// show up as HID game pads, so a scan takes each game pad or joystick InputDevice not yet known
// and hands it to the current input manager as a MojingHIDGeneral.
package com.cyveto.mojing.input.bluetooth;

import android.app.Activity;
import android.view.InputDevice;

import com.cyveto.mojing.input.MojingInputManager;
import com.cyveto.mojing.input.MojingInputManagerBaseClass;
import com.cyveto.mojing.input.base.MojingInputDeviceFactory;
import com.cyveto.mojing.input.base.MojingInputDeviceHelper;
import com.cyveto.mojing.input.hid.MojingHIDGeneral;

public class MojingBluetoothFactory extends MojingInputDeviceFactory {
	public static final String USAGE_KEY = "gamepad";

	private static MojingBluetoothFactory sFactory;
	private boolean mScanning = false;

	public static synchronized MojingBluetoothFactory getMojingBluetoothFactory() {
		if (sFactory == null) {
			sFactory = new MojingBluetoothFactory();
		}
		return sFactory;
	}

	@Override
	public void ConfigFactory() {
	}

	@Override
	public void StartScan(Activity activity) {
		mScanning = true;
	}

	@Override
	public void Scan() {
		MojingInputManagerBaseClass manager = MojingInputManager.getCurrentMojingInputManagerSlave();
		if (!mScanning || manager == null) {
			return;
		}
		for (int id : InputDevice.getDeviceIds()) {
			InputDevice device = InputDevice.getDevice(id);
			if (device == null || device.isVirtual()) {
				continue;
			}
			int sources = device.getSources();
			if ((sources & InputDevice.SOURCE_GAMEPAD) != InputDevice.SOURCE_GAMEPAD
					&& (sources & InputDevice.SOURCE_JOYSTICK) != InputDevice.SOURCE_JOYSTICK) {
				continue;
			}
			String name = MojingInputDeviceHelper.getUniqueName(device);
			if (manager.IsConnected(name)) {
				continue;
			}
			MojingHIDGeneral hid = new MojingHIDGeneral();
			hid.Init(device.getName(), name, USAGE_KEY, device);
			manager.onConnect(hid);
		}
	}

	@Override
	public void StopScan(Activity activity) {
		mScanning = false;
	}
}
