/*
 * Connects an Android InputDevice to the Mojing input model by forwarding its joystick motion and
 * key events to the shared manager. Init keeps the device, and _Connect then calls _initAxes.
 * _initAxes copies each joystick motion range from the device into the axis translations and hands
 * unclaimed axes to the last translation. Motion events are then offered to the translations one
 * by one. Key events are remapped through the key map and reported as down, long-press or up.
 */
package com.cyveto.mojing.input.hid;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.cyveto.mojing.MojingSDK;
import com.cyveto.mojing.input.base.AxisTranslation;
import com.cyveto.mojing.input.base.AxisTranslationOriginal;
import com.cyveto.mojing.input.base.MojingInputBase;
import com.cyveto.mojing.input.base.MojingInputDeviceHelper;

public class MojingHIDGeneral extends MojingInputBase {
	
	protected InputDevice 				mDevice				= null;
	
	@Override
	public void Init(String name, String unique_name, String usage_key, Object obj) {
		super.Init(name, unique_name, usage_key, obj);
		// obj must be an InputDevice, because _initAxes reads its motion ranges. A null obj makes
		// _initAxes return without setting any range.
		mDevice = (InputDevice)obj;
	}
	
	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event) {
		if ((event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					// Translations are tried in list order and the first that handles the event
					// stops the loop, so list order decides which translation wins an axis.
					for (AxisTranslation translation : mAxisTranslationList) {
						if (true == translation.dispatchGenericMotionEvent(event, mManager, mUniqueName)) {
							return true;
						}
					}
					return false;
					
				default:
					MojingSDK.LogTrace("MotionEvent with action " + event.getAction());
					break;
			}
		} else {
			MojingSDK.LogTrace("MotionEvent with source " + event.getSource());
		}
		return false;
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		String unique_name = MojingInputDeviceHelper.getUniqueName(event.getDevice());
		// Actions other than down and up, such as multiple, never reach the manager and are
		// reported as handled.
		boolean handled = true;
		int action = event.getAction();
		int ascii = event.getKeyCode();
		// A mapped value of 0 means no mapping, so the raw key code is forwarded unchanged.
		ascii = mKeyMap.get(ascii);
		if (ascii == 0) {
			ascii = event.getKeyCode();
		}
		
		switch (action) {
			case KeyEvent.ACTION_DOWN:
				if (event.getRepeatCount() == 0) {
					handled = mManager.onKeyDown(unique_name, ascii);
				}
				else if (event.getEventTime() - event.getDownTime() > mInputDeviceConfig.inputUsage.getLongPressTime()) {
					handled = mManager.onKeyLongPress(unique_name, ascii);
				}
				else {
					handled = mManager.onKeyDown(unique_name, ascii);
				}
				break;
				
			case KeyEvent.ACTION_UP:
				handled = mManager.onKeyUp(unique_name, ascii);
				break;
		}
		
		return handled;
	}
	
	@Override
	protected void _initAxes() {
		if (null == mDevice || null == mAxisTranslationList) {
			return;
		}
		
		// set translation range, it's from InputDevice.
		AxisTranslation axisTranslationTemp = mAxisTranslationList.get(mAxisTranslationList.size() - 1);
		AxisTranslationOriginal axisTranslationOriginalTemp = null;
		if (axisTranslationTemp instanceof AxisTranslationOriginal) {
			axisTranslationOriginalTemp = (AxisTranslationOriginal)axisTranslationTemp;
		}
		
		for (InputDevice.MotionRange motionRange : mDevice.getMotionRanges()) {
			if ((motionRange.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0) {
				for (AxisTranslation axisTranslation : mAxisTranslationList) {
					axisTranslation.setOriginalRangeForAxis(motionRange.getAxis(), motionRange.getMax(), motionRange.getMin());
					if (false == axisTranslation.isUsedAxis(motionRange.getAxis())) {
						axisTranslationOriginalTemp.addAxisAndAxisValue(motionRange.getAxis(), motionRange.getFlat());
					}
					
				}
			}
		}
	}

	@Override
	protected boolean _Connect() {
		// Axis ranges come from the device at connect time; disconnect releases nothing and always
		// reports success.
		_initAxes();
		return true;
	}

	@Override
	protected boolean _Disconnect() {
		return true;
	}
}
