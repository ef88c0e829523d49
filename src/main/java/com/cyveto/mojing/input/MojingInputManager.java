/*
 * Exposes a process-wide singleton facade whose instance methods all forward to one static manager
 * object, which InputManagerFactory chooses on the first getMojingInputManager call. The facade
 * and that manager are created together, so no instance method can be used until one of the
 * getters has run. The static input-map helpers need no instance and delegate straight to
 * MojingInputManagerBaseClass.
 */
package com.cyveto.mojing.input;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.cyveto.mojing.input.base.MojingInputCallback;

public class MojingInputManager {
	public static final String Protocol_Bluetooth	= MojingInputManagerBaseClass.Protocol_Bluetooth;
	
	public static final int InputManager_Type_Normal = 1;
	public static final int InputManager_Type_For_Unreal = 2;	

	/**
	 * Shared by every caller. It is set once, together with mManager, and this class never
	 * replaces it afterwards.
	 */
	static MojingInputManagerBaseClass mInputManagerSlave = null;	
	
	private static MojingInputManager mManager = null;
	/**
	 * The type argument only matters on the first call. Later calls return the existing instance
	 * whatever type they pass, so a manager first created as InputManager_Type_Normal stays that
	 * type. Neither getter is synchronized.
	 */
	public static MojingInputManager getMojingInputManager(int nInputManagetType)
	{
		if( null == mManager )
		{
			mManager = new MojingInputManager();			
			
			mInputManagerSlave = InputManagerFactory.getInputManager(nInputManagetType);
		}

		return mManager;
	}	
	
	/**
	 * Does the same lazy creation as the overload above, with InputManager_Type_Normal as the
	 * type.
	 */
	public static MojingInputManager getMojingInputManager()
	{
		if( null == mManager )
		{
			mManager = new MojingInputManager();
			
			mInputManagerSlave = InputManagerFactory.getInputManager(InputManager_Type_Normal);
		}

		return mManager;
	}

	/**
	 * Returns null until one of the getters has created the manager.
	 */
	public static MojingInputManagerBaseClass getCurrentMojingInputManagerSlave()
	{
		return mInputManagerSlave;
	}
	
	public static String GetDefaultInputmapFile(Context context)
	{
		return MojingInputManagerBaseClass.GetDefaultInputmapFile(context);	
	}
	
	public static String GetDefaultInputmapFileForUnreal(Context context)
	{
		return MojingInputManagerBaseClass.GetDefaultInputmapFileForUnreal(context);	
	}
	
	/**
	 * Add protocols before calling Connect, because Connect configures and scans only the
	 * factories registered at that moment.
	 */
	public void AddProtocal(String strProtocol)
	{
		mInputManagerSlave.AddProtocal(strProtocol);
	}
	
	public synchronized boolean setCallback(Activity activity)
	{
		return mInputManagerSlave.setCallback(activity);
	}
	
	public MojingInputCallback getCallback()
	{
		return mInputManagerSlave.getCallback();		
	}
	
	public void Connect(Activity activity, String configFileName)
	{
		mInputManagerSlave.Connect(activity, configFileName);
	}

	public void Disconnect()
	{
		mInputManagerSlave.Disconnect();
	}

	public boolean dispatchKeyEvent(KeyEvent event)
	{
		return mInputManagerSlave.dispatchKeyEvent(event);
	}
	   
	 public boolean dispatchGenericMotionEvent(MotionEvent event)
	 {
		 return mInputManagerSlave.dispatchGenericMotionEvent(event);
	 }
	
	public boolean onKeyLongPress(String deviceName, int keyCode)
	{
		return mInputManagerSlave.onKeyLongPress(deviceName,  keyCode);
	}
}
