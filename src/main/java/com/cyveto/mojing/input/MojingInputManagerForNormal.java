/*
 * Adds Bluetooth support to the base manager. AddProtocal registers the Bluetooth factory.
 * Connect(activity, configFileName) reads the meta-data switch, loads the input map and configures
 * each registered factory, then installs the callback and starts scanning. Protocols must be added
 * before Connect, because only the factories present at that moment are configured and started.
 */
package com.cyveto.mojing.input;

import android.app.Activity;

import com.cyveto.mojing.MojingSDK;
import com.cyveto.mojing.input.base.MojingInputConfig;
import com.cyveto.mojing.input.base.MojingInputDeviceFactory;
import com.cyveto.mojing.input.bluetooth.MojingBluetoothFactory;

public class MojingInputManagerForNormal  extends MojingInputManagerBaseClass {

	/**
	 * setCallback in the base class always returns true, so this always goes on to the base
	 * Connect().
	 */
	protected boolean Connect(Activity activity)
	{
		boolean bConnected = false;
		if (this.setCallback(activity)) {		
			this.Connect();
			bConnected = true;
		}
		return bConnected;
	}
	
	
	/**
	 * Ignores any protocol string other than Protocol_Bluetooth.
	 */
	public void AddProtocal(String strProtocol)
	{
		if(Protocol_Bluetooth.equals(strProtocol)){
			AddDeviceFactory(MojingBluetoothFactory.getMojingBluetoothFactory());
		}
	}
	


	public void Connect(Activity activity , String configFileName)	{
		MojingSDK.LogTrace("MojingInputManagerForNormal::Connect>>>>>>>>>>>");
		this.ParseMetaData(activity);
		// When the meta-data flag is false, nothing is loaded or connected and no activity or
		// callback is set.
		if(MojingInputManagerForNormal.isEnableInputManager)	
		{		
			MojingInputConfig config = MojingInputConfig.getMojingInputConfig();
			config.LoadMap(configFileName);
			
			for(MojingInputDeviceFactory factory : mFactoryList){
				factory.ConfigFactory();
			}
			
			Connect(activity);
			MojingSDK.LogTrace("MojingInputManagerForNormal::Connect activity: " + activity.getComponentName());
			MojingSDK.LogTrace("MojingInputManagerForNormal::Connect<<<<<<<<<<");	
		}
	}	
}
