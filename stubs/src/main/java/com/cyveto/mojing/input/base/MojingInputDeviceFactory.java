// A stand-in for the Mojing VR SDK's MojingInputDeviceFactory: finds input devices of one kind
// and hands them to the current input manager.
package com.cyveto.mojing.input.base;

import android.app.Activity;

public abstract class MojingInputDeviceFactory {
	/** Reads what the factory needs from the loaded input map. */
	public abstract void ConfigFactory();

	public abstract void StartScan(Activity activity);

	/** Looks for new devices of this kind. */
	public abstract void Scan();

	public abstract void StopScan(Activity activity);
}
