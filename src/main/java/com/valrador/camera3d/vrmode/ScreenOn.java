/*
 * Wakes the screen by acquiring and at once releasing a full wake lock with ACQUIRE_CAUSES_WAKEUP,
 * while ON_AFTER_RELEASE keeps the screen lit briefly after release.
 */
package com.valrador.camera3d.vrmode;

import android.content.Context;
import android.os.PowerManager;

public class ScreenOn {

	// Briefly takes a wake lock to turn the screen on
	public static void run(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);         
        PowerManager.WakeLock mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP|PowerManager.ON_AFTER_RELEASE,"GyroImageView"); 
        mWakeLock.acquire();
        mWakeLock.release();
    }
      
}
