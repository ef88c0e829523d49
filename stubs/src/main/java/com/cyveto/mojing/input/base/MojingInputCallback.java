// A stand-in for the Mojing VR SDK's MojingInputCallback: what an Activity implements to hear of
// Mojing input devices and their keys and axes.
package com.cyveto.mojing.input.base;

public interface MojingInputCallback {
	void onBluetoothAdapterStateChanged(int state);

	void onMojingDeviceAttached(String deviceName);

	void onMojingDeviceDetached(String deviceName);

	boolean onMojingKeyDown(String deviceName, int keyCode);

	boolean onMojingKeyUp(String deviceName, int keyCode);

	boolean onMojingKeyLongPress(String deviceName, int keyCode);

	boolean onMojingMove(String deviceName, int axis, float x, float y, float z);

	boolean onMojingMove(String deviceName, int axis, float value);
}
