// A stand-in for the Mojing VR SDK's AxisTranslationOriginal: the axes no other translation
// takes, each reported on its own (value in -1..1) while it is out of its flat (rest) zone.
package com.cyveto.mojing.input.base;

import android.util.SparseArray;
import android.view.MotionEvent;

import com.cyveto.mojing.input.MojingInputManagerBaseClass;

public class AxisTranslationOriginal extends AxisTranslation {
	private final SparseArray<Float> mFlat = new SparseArray<Float>();

	@Override
	public boolean isUsedAxis(int axis) {
		return mFlat.get(axis) != null;
	}

	/** Adds an axis with the value under which it counts as at rest. */
	public void addAxisAndAxisValue(int axis, float flat) {
		mFlat.put(axis, flat);
	}

	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event, MojingInputManagerBaseClass manager, String uniqueName) {
		boolean handled = false;
		for (int i = 0; i < mFlat.size(); i++) {
			int axis = mFlat.keyAt(i);
			float value = event.getAxisValue(axis);
			if (Math.abs(value) > mFlat.valueAt(i)) {
				handled |= manager.onMove(uniqueName, axis, normalize(axis, value));
			}
		}
		return handled;
	}
}
