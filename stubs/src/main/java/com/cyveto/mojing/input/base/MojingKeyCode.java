// A stand-in for the Mojing VR SDK's MojingKeyCode: the key and axis codes a Mojing device
// reports. Keys keep Android's KeyEvent codes and axes Android's MotionEvent axes.
package com.cyveto.mojing.input.base;

import android.view.KeyEvent;
import android.view.MotionEvent;

public class MojingKeyCode {
	public static final int KEYCODE_BACK = KeyEvent.KEYCODE_BACK;
	public static final int KEYCODE_MENU = KeyEvent.KEYCODE_MENU;
	public static final int KEYCODE_HOME = KeyEvent.KEYCODE_HOME;
	public static final int KEYCODE_ENTER = KeyEvent.KEYCODE_ENTER;
	public static final int KEYCODE_DPAD_UP = KeyEvent.KEYCODE_DPAD_UP;
	public static final int KEYCODE_DPAD_DOWN = KeyEvent.KEYCODE_DPAD_DOWN;
	public static final int KEYCODE_DPAD_LEFT = KeyEvent.KEYCODE_DPAD_LEFT;
	public static final int KEYCODE_DPAD_RIGHT = KeyEvent.KEYCODE_DPAD_RIGHT;
	public static final int KEYCODE_DPAD_CENTER = KeyEvent.KEYCODE_DPAD_CENTER;
	public static final int KEYCODE_VOLUME_UP = KeyEvent.KEYCODE_VOLUME_UP;
	public static final int KEYCODE_VOLUME_DOWN = KeyEvent.KEYCODE_VOLUME_DOWN;

	public static final int AXIS_X = MotionEvent.AXIS_X;
	public static final int AXIS_Y = MotionEvent.AXIS_Y;
	public static final int AXIS_Z = MotionEvent.AXIS_Z;
	public static final int AXIS_RZ = MotionEvent.AXIS_RZ;
	public static final int AXIS_HAT_X = MotionEvent.AXIS_HAT_X;
	public static final int AXIS_HAT_Y = MotionEvent.AXIS_HAT_Y;
}
