// A stand-in for the Mojing VR SDK's AxisTranslation: turns a device's joystick axes into the
// axis moves the input manager reports. It keeps each axis's range as the device gives it.
package com.cyveto.mojing.input.base;

import android.util.SparseArray;
import android.view.MotionEvent;

import com.cyveto.mojing.input.MojingInputManagerBaseClass;

public abstract class AxisTranslation {
	protected final SparseArray<float[]> mRanges = new SparseArray<float[]>();

	public abstract boolean isUsedAxis(int axis);

	/** Consumes the event (true) or leaves it to the next translation. */
	public abstract boolean dispatchGenericMotionEvent(MotionEvent event, MojingInputManagerBaseClass manager,
			String uniqueName);

	public void setOriginalRangeForAxis(int axis, float max, float min) {
		mRanges.put(axis, new float[] {min, max});
	}

	/** The value moved from the device's range to -1..1; unchanged when no range is known. */
	protected float normalize(int axis, float value) {
		float[] r = mRanges.get(axis);
		if (r == null || r[1] <= r[0]) {
			return value;
		}
		return (value - r[0]) / (r[1] - r[0]) * 2f - 1f;
	}
}
