// A stand-in for the Mojing VR SDK's MojingInputDeviceHelper: the name an input device is known
// by to the input manager.
package com.cyveto.mojing.input.base;

import android.view.InputDevice;

public class MojingInputDeviceHelper {
	/** Name, vendor and product id, so two pads of the same name from different makers differ. */
	public static String getUniqueName(InputDevice device) {
		if (device == null) {
			return "";
		}
		return device.getName() + "/" + device.getVendorId() + "/" + device.getProductId();
	}
}
