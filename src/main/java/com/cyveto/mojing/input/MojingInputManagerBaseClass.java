/*
 * Tracks the input devices of one host activity in two maps keyed by unique device name: devices
 * handed to ReadyToConnect, and devices accepted by onConnect. Connect starts and scans the device
 * factories that subclasses add. It also registers the manager as an Android input-device
 * listener, so any add, change or removal triggers a rescan that drops vanished type-0 devices.
 * Key, move and attach/detach events reach the activity's MojingInputCallback by a post to the UI
 * thread, and each call into the callback runs under mCallbackSync. Connect needs mActivity set
 * first. Disconnect stops the factories, disconnects every device and clears the activity and
 * callback.
 */
package com.cyveto.mojing.input;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.hardware.input.InputManager;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.cyveto.mojing.MojingSDK;
import com.cyveto.mojing.input.base.MojingInputBase;
import com.cyveto.mojing.input.base.MojingInputCallback;
import com.cyveto.mojing.input.base.MojingInputDeviceFactory;
import com.cyveto.mojing.input.base.MojingInputDeviceHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;

abstract public class MojingInputManagerBaseClass implements InputManager.InputDeviceListener{
	public static final String Protocol_Bluetooth	= "Protocol_Bluetooth";
	/**
	 * This field is static, so a value that ParseMetaData reads for one activity applies to every
	 * manager instance.
	 */
	protected static boolean isEnableInputManager = true;
	protected int mBluetoothState = BluetoothAdapter.STATE_OFF;
	/**
	 * Holds connected devices keyed by MojingInputBase.mUniqueName. Incoming key and motion events
	 * are routed by looking up the same unique name here.
	 */
	protected HashMap<String,MojingInputBase> deviceList = new HashMap<String, MojingInputBase>();
	/**
	 * Holds devices already told to connect but not yet stored as connected. The methods that take
	 * objsyncdeviceListReadyToConnect guard it with that lock.
	 */
	protected HashMap<String,MojingInputBase> deviceListReadyToConnect = new HashMap<String, MojingInputBase>();
	protected Object objsyncdeviceListReadyToConnect = new Object();
	protected List<MojingInputDeviceFactory> mFactoryList = new ArrayList<MojingInputDeviceFactory>();
	
	protected Activity mActivity = null;
	protected MojingInputCallback mCallback = null;
	/**
	 * Held around every call into mCallback. This includes the direct calls from setCallback and
	 * onBluetoothAdapterStateChanged, which do not go through the UI thread.
	 */
	protected final Object mCallbackSync = new Object();
	
	/**
	 * Disconnect cancels and clears this timer under mTimerSync. Nothing in this class schedules
	 * it.
	 */
	Timer mTimer = null;
	public Object mTimerSync = new Object();
	/**
	 * Held for the whole of Scan.
	 */
	private Object scanOjb = new Object();
	

	/**
	 * Copies in 1024-byte chunks until read returns -1, and writes only the bytes actually read in
	 * each pass. Neither stream is closed here.
	 */
	public static void copyFile(InputStream in, OutputStream out)
			throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}	
	

	public static String GetDefaultInputmapFile(Context context){
		return GetDefaultInputmapFile(context, "InputMap_mojing_default.json");		
	}

	public static String GetDefaultInputmapFileForUnreal(Context context){		
		return  GetDefaultInputmapFile(context, "InputMap_mojing_default_for_unreal.json");
	}
	
	/**
	 * Looks for strFilename among the assets in the MojingSDK asset folder, copies it into the app
	 * cache directory and returns the copied path, for example
	 * <cacheDir>/InputMap_mojing_default.json. It returns null when the folder is empty, the name
	 * is absent or the copy fails. Any other exception is printed and also gives null.
	 */
	private static String GetDefaultInputmapFile(Context context, String strFilename){		
		String OutFIle = null;
		
		File CacheDir = context.getCacheDir();		
		String cachePath = CacheDir.getPath();
		try {
			Resources r = context.getResources();

			String[] ProfileList = r.getAssets().list("MojingSDK");	

			int count = ProfileList.length;
			if (count <= 0)
				return OutFIle;

			AssetManager assetManager = r.getAssets();
			for (String filename : ProfileList)
			{				
				// The name must match exactly, including case.
				if(filename.compareTo(strFilename) ==0)
				{					
					// The try-with-resources block also closes both streams. The explicit flush
					// and close make the file complete before its path is recorded.
					try (InputStream in = assetManager.open("MojingSDK/" + filename);
						 OutputStream out = new FileOutputStream(new File(CacheDir, filename))) {
						copyFile(in, out);
						in.close();
						out.flush();
						out.close();
						OutFIle = cachePath + "/" + filename;
						break;
					}catch (IOException e) {
						// A failed copy leaves OutFIle null and moves on to the remaining names.
						continue;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return OutFIle;
	
	}	
	
	/**
	 * Takes the activity as the callback only when it implements MojingInputCallback. Otherwise
	 * the activity is still stored for posting to its UI thread, but no events are delivered. A
	 * non-null callback is sent the stored Bluetooth adapter state at once, plus an attach
	 * notification for every device already in deviceList. That way a callback installed after
	 * devices connected still learns about them. Always returns true.
	 */
	public synchronized boolean setCallback(Activity activity)
	{
		MojingSDK.LogTrace("MojingInputManagerBaseClass::setCallback>>>>>>>>>>>");
		MojingInputCallback callback = null;
		if (activity instanceof MojingInputCallback) {
			callback = (MojingInputCallback)activity;
		}
		mCallback = callback;
		mActivity = activity;
		if (activity != null) {
			MojingSDK.LogTrace("setCallback: callback is " + activity.getComponentName());
		} else {
			MojingSDK.LogTrace("setCallback: callback is null");
		}
		synchronized(mCallbackSync) {
			if (callback != null) {
				callback.onBluetoothAdapterStateChanged(mBluetoothState);
				Iterator<Map.Entry<String, MojingInputBase>> iter = deviceList.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<String, MojingInputBase> entry = (Map.Entry<String, MojingInputBase>) iter.next();
					String val = entry.getKey();
					// onConnected posts to the UI thread, so these attach notifications arrive
					// after this method has returned.
					onConnected(val);
				}
			}			
		}
		MojingSDK.LogTrace("MojingInputManagerBaseClass::setCallback<<<<<<<<<");
		return true;
	}
	
	/**
	 * Reads the meta-data flag com.cyveto.mojing.joystick.use, which defaults to true. It is
	 * static, so it applies to every manager. If the lookup throws, the error is logged and the
	 * flag keeps its previous value.
	 */
	protected void ParseMetaData(Activity activity)
	{
		try {
			ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
			if (ai == null)
				MojingSDK.LogError("Can not getActivityInfo : ComponentName = "+ activity.getComponentName());
				if (ai.metaData == null)
					MojingSDK.LogError("Can not get metaData , ComponentName = " + activity.getComponentName());
				isEnableInputManager = ai.metaData.getBoolean("com.cyveto.mojing.joystick.use",true);					
			}
			catch (Exception e) {
				MojingSDK.LogError("Get meta-data error: " + e.toString());
			}
	}

	public MojingInputCallback getCallback()
	{
		return mCallback;		
	}
	
	/**
	 * Subclasses map a protocol name to a device factory and register it through AddDeviceFactory.
	 */
	abstract public void AddProtocal(String strProtocol);
	/**
	 * Ignores null factories. Duplicates are not checked, so a factory added twice is scanned
	 * twice.
	 */
	protected void AddDeviceFactory(MojingInputDeviceFactory factory)
	{
		if(factory != null){
			mFactoryList.add(factory);
		}
	}	
	
	
	abstract public void Connect(Activity activity , String configFileName);
	
	abstract protected boolean Connect(Activity activity);
	/**
	 * Needs mActivity already set, because the factories start with it and the system input
	 * service is fetched from it. Each factory is started first, then one Scan runs, and only then
	 * is this manager registered for input-device changes. A null handler makes Android deliver
	 * those callbacks on the calling thread's Looper.
	 */
	public void Connect()
	{		
		for(MojingInputDeviceFactory factory : mFactoryList){
			factory.StartScan(mActivity);
		}
		Scan();
		
		InputManager inputManager = (InputManager)mActivity.getSystemService(Context.INPUT_SERVICE);
        inputManager.registerInputDeviceListener(this, null);
	}
	
	
	/**
	 * Does nothing without an activity. Otherwise it posts the attach notification to the UI
	 * thread. There, the post is skipped if the callback has since been cleared, and any exception
	 * the callback throws is logged.
	 */
	protected void onConnected(String deviceName)
	{
		if(mActivity != null){
			mActivity.runOnUiThread(new Runnable(){
				public void run(){
	            	try {
	            		synchronized(mCallbackSync) {
		            		if (mCallback != null) {
		            			mCallback.onMojingDeviceAttached(deviceName);
								MojingSDK.LogTrace("bluetooth devcie " + deviceName + " connected, callback is:" + mActivity.getComponentName());
		            		}
	            		}
	            	} catch(Exception e) {
	            		MojingSDK.LogError(e.toString());
	            	}
	            }
			});					
		}
	}	
	
	/**
	 * Ignores the result of device.Connect. The device is recorded as pending under its unique
	 * name either way, replacing any earlier entry with that name.
	 */
	public void ReadyToConnect(MojingInputBase device)
	{
		device.Connect();
		synchronized(objsyncdeviceListReadyToConnect){
			deviceListReadyToConnect.put(device.mUniqueName, device);
		}
	}

	/**
	 * Matches by substring rather than equality. For example, name "Pad" is found when a key
	 * "BT-Pad-01" is pending. IsReadyToConnect gives the exact-key test.
	 */
	public boolean isInReadyToConnectList(String name)
	{
		boolean bRet = false;
		synchronized(objsyncdeviceListReadyToConnect){			
			Set<String> keySet = deviceListReadyToConnect.keySet();
			for (String str : keySet) {
		        if( str.contains(name)){
		        	bRet = true;
		        	break;
		        }
		    }	
		}

		return bRet;
	}
	
	public void RemoveFromReadyToConnectList(String name)
	{
		synchronized(objsyncdeviceListReadyToConnect){
			deviceListReadyToConnect.remove(name);
		}
	}
	
	/**
	 * Stores a device in deviceList and announces it through onConnected only when its Connect
	 * returns true. A device that fails is not recorded anywhere. The method returns that same
	 * result.
	 */
	public boolean onConnect(MojingInputBase device)
	{
		boolean bRet = false;
		if(device.Connect()){
			deviceList.put(device.mUniqueName, device);
			onConnected(device.mUniqueName);
			bRet = true;
		}		
		
		return bRet;
	}
	
	/**
	 * Locks both this object and scanOjb. Factories are scanned only while an activity is set, but
	 * the check for vanished devices always runs.
	 */
	protected synchronized void Scan()
	{
		synchronized(scanOjb){
			if(mActivity != null){
				for(MojingInputDeviceFactory factory : mFactoryList){
					factory.Scan();
				}
			}
			ScanDisconnetDevices();
		}
	}	
	

	/**
	 * Collects the names first and disconnects them after the loop, because onDisconnect removes
	 * entries from deviceList and would break the iterator mid-walk.
	 */
	protected synchronized void ScanDisconnetDevices()
	{
		Iterator<Map.Entry<String, MojingInputBase>> iter = deviceList.entrySet().iterator();
		List<String> removeList = new ArrayList<String>();
		
		while (iter.hasNext()) {
			Map.Entry<String, MojingInputBase> entry = (Map.Entry<String, MojingInputBase>) iter.next();
			MojingInputBase MojingInput = entry.getValue();
			// only devices of type 0 are checked against the system input device list
			if(MojingInput.getType() == 0){
				String name = entry.getKey();
				if(isRemoved(name)){
					removeList.add(name);
				}				
			}
		}
		for(String name : removeList){
			onDisconnect(name);
		}
	}	
	
	/**
	 * Unlike onDisconnectByDevice, this also calls the device's own Disconnect before notifying
	 * and removing it. For an unknown name it only logs.
	 */
	public void onDisconnect(String name)
	{
		MojingSDK.LogTrace("MojingInputManagerBaseClass::onDisconnect>>>>>>>>>>>");
		MojingInputBase device = deviceList.get(name);
		if(device != null)
		{
			device.Disconnect();
			onDisConnected(name);
			deviceList.remove(name);
			MojingSDK.LogTrace("MojingInputManagerBaseClass::onDisconnect disconect device:" + name);
		}
		MojingSDK.LogTrace("MojingInputManagerBaseClass::onDisconnect<<<<<<<<<<<");		
	}
	/**
	 * Counterpart for the pending map. It disconnects the device and drops it, without sending the
	 * callback any detach notification.
	 */
	public void onDisconnectReadToConnect(String name)
	{
		MojingSDK.LogTrace("MojingInputManagerBaseClass::onDisconnectReadToConnect>>>>>>>>>>>");
		MojingInputBase device = deviceListReadyToConnect.get(name);

		if(device != null)
		{
			device.Disconnect();
			deviceListReadyToConnect.remove(name);
			MojingSDK.LogTrace("MojingInputManagerBaseClass::onDisconnectReadToConnect disconect device:" + name);
		}
		MojingSDK.LogTrace("MojingInputManagerBaseClass::onDisconnectReadToConnect<<<<<<<<<<<");		
	}

	/**
	 * Returns 0 when the name is not in deviceList.
	 */
	public int getDeviceType(String name)
	{
		int Type = 0;
		MojingInputBase device = deviceList.get(name);
		if(device != null){
			Type = device.mDeviceType;
		}
		
		return Type;
	}
	
	/**
	 * Compares name with the unique name of each device Android currently knows. True means no
	 * current device matches, so when there are no system devices every name counts as removed.
	 */
	protected boolean isRemoved(String name)
	{
		boolean bRet = true;
		int[] test = InputDevice.getDeviceIds();
		for(int i = 0; i < test.length; i++)
		{
			InputDevice temp = InputDevice.getDevice(test[i]);
			if(MojingInputDeviceHelper.getUniqueName(temp).equals(name))
			{
				bRet = false;
				break;
			}			
		}
		return bRet;
	}
	
	
	
	/**
	 * Used for a device that reports its own loss. It drops the device and notifies the callback,
	 * without calling the device's Disconnect.
	 */
	public void onDisconnectByDevice(String name)
	{
		MojingInputBase device = deviceList.get(name);
		if(device != null) {
			deviceList.remove(name);
			onDisConnected(name);
		}
	}
	
	
	/**
	 * Tests for the exact key, unlike the substring match in isInReadyToConnectList.
	 */
	public boolean IsReadyToConnect(String name)
	{
		synchronized(objsyncdeviceListReadyToConnect){
			boolean bRet = false;

			bRet = deviceListReadyToConnect.containsKey(name);
			return bRet;
		}
	}

	public boolean IsConnected(String name)
	{
		boolean bRet = false;

		bRet = deviceList.containsKey(name);
		return bRet;
	}
	

	/**
	 * Mirrors onConnected, but for detach notifications.
	 */
	protected void onDisConnected(String deviceName)
	{
		if(mActivity != null){
			mActivity.runOnUiThread(new Runnable(){
				public void run(){
	            	try {
	            		synchronized(mCallbackSync) {
		            		if (mCallback != null) {
		            			mCallback.onMojingDeviceDetached(deviceName);
								MojingSDK.LogTrace("bluetooth devcie " + deviceName + " disconnected!");
		            		}
	            		}
	            	} catch(Exception e) {
	            		MojingSDK.LogError(e.toString());
	            	}
	            }
			});
		}
	}	
	
	/**
	 * Unlike the other notifications, this calls the callback directly on the caller's thread
	 * instead of posting to the UI thread.
	 */
	public void onBluetoothAdapterStateChanged(int newState)
	{
		synchronized(mCallbackSync) {
		if (mCallback != null) {
			mCallback.onBluetoothAdapterStateChanged(newState);
		}
		MojingSDK.LogTrace("bluetooth adpter state changed to " + newState);
		}
	}
	
	protected MojingInputBase getDevice(String name)
	{
		return deviceList.get(name);
	}
	
	/**
	 * Routes the event to the connected device whose unique name matches the event's InputDevice.
	 * Returns false when the event has no device or that device is not in deviceList, which leaves
	 * the event to the caller's normal handling.
	 */
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		boolean bHandle = false;
		InputDevice input = event.getDevice();
		if(input != null){
			String name = MojingInputDeviceHelper.getUniqueName(input);
			MojingInputBase device = getDevice(name);
			if(device != null){
				bHandle = device.dispatchKeyEvent(event);
			}			
		}
		
		return bHandle;
		
	}
	
	/**
	 * Uses the same routing as dispatchKeyEvent, for motion events.
	 */
	public boolean dispatchGenericMotionEvent(MotionEvent event)
	{
		boolean bHandle = false;
		
		InputDevice input = event.getDevice();
		if(input != null){
			String name = MojingInputDeviceHelper.getUniqueName(input);
			MojingInputBase device = getDevice(name);
			if(device != null){
				bHandle = device.dispatchGenericMotionEvent(event);
			}
		}
		
		return bHandle;
		
	}
	
	/**
	 * Returns true as soon as the call is posted, before the callback runs and even if no callback
	 * is set. Only a missing activity gives false. onKeyUp and onKeyLongPress below follow the
	 * same pattern.
	 */
	public boolean onKeyDown(String deviceName, int keyCode)
	{
		MojingSDK.LogTrace("Key " + keyCode + " Down");
		boolean bHandled = true;
		if(mActivity != null){			
			mActivity.runOnUiThread(new Runnable(){
				public void run(){
					try {
						synchronized(mCallbackSync) {
							if (mCallback != null) {
								MojingSDK.LogTrace("Key " + keyCode + " Down" + mActivity.getComponentName());
								mCallback.onMojingKeyDown(deviceName, keyCode);
							}
						}
					} catch(Exception e) {
						MojingSDK.LogError(e.toString());
					}
	            }
			});
		}
		else{
			bHandled = false;
		}
		return bHandled;		
	}
	
	public boolean onKeyUp(String deviceName, int keyCode)
	{
		MojingSDK.LogTrace("Key " + keyCode + " Up");
		boolean bHandled = true;
		if(mActivity != null){			
			mActivity.runOnUiThread(new Runnable(){
				public void run(){
					try {
						synchronized(mCallbackSync) {
							if (mCallback != null) {
								mCallback.onMojingKeyUp(deviceName, keyCode);
							}
						}
					} catch(Exception e) {
						MojingSDK.LogError(e.toString());
					}
	            }
			});
		}
		else{
			bHandled = false;
		}
		return bHandled;		
	}
	
	public boolean onKeyLongPress(String deviceName, int keyCode)
	{
		MojingSDK.LogTrace("Key " + keyCode + " LongPress");
		boolean bHandled = true;
		if(mActivity != null){			
			mActivity.runOnUiThread(new Runnable(){
				public void run(){
					try {
						synchronized(mCallbackSync) {
							if (mCallback != null) {
								mCallback.onMojingKeyLongPress(deviceName, keyCode);
							}
						}
					} catch(Exception e) {
						MojingSDK.LogError(e.toString());
					}
	            }
			});
		}
		else{
			bHandled = false;
		}
		return bHandled;		
	}
	
	/**
	 * Three-axis form of the callback. Returns true once posted and false without an activity.
	 */
	public boolean onMove(String source, int axis, final float x, final float y, final float z)
	{
		boolean handled = false;
		if(mActivity != null){			
			mActivity.runOnUiThread(new Runnable(){
				public void run(){
					try {
						synchronized(mCallbackSync) {
							if (mCallback != null) {
								mCallback.onMojingMove(source, axis, x, y, z);
							}
						}
					} catch(Exception e) {
						MojingSDK.LogError(e.toString());
					}
	            }
			});
			handled = true;
		}
		return handled;
	}
	
	/**
	 * Single-value form of onMove, with the same posting and return rule.
	 */
	public boolean onMove(String source, int axis, final float x)
	{
		boolean handled = false;
        if(mActivity != null){
			
			mActivity.runOnUiThread(new Runnable(){
				public void run(){
					try {
						synchronized(mCallbackSync) {

							if (mCallback != null) {
								mCallback.onMojingMove(source, axis, x);
							}
						}
					} catch(Exception e) {
						MojingSDK.LogError(e.toString());
					}
	            }
			});

				
			handled = true;
		}
		return handled;
	}
	
	/**
	 * Needs mActivity still set, because the input service is fetched from it to unregister the
	 * listener. The steps run in this order: cancel the timer, stop listening for input-device
	 * changes, stop the factories, disconnect pending devices and then connected ones, and finally
	 * drop the activity and callback.
	 */
	public void Disconnect()
	{
		MojingSDK.LogTrace("MojingInputManagerBaseClass::Disconnect>>>>>>>>>>>");
		synchronized(mTimerSync){
			try {
				if(mTimer != null){
					mTimer.cancel();
					mTimer.purge();  
					mTimer = null;				
				}
			}
			catch(Exception e) {
				MojingSDK.LogTrace("MojingInputManagerBaseClass::Disconnect cancel timer error!");
			}
		}
		
		InputManager inputManager = (InputManager)mActivity.getSystemService(Context.INPUT_SERVICE);
		inputManager.unregisterInputDeviceListener(this);
		
		MojingSDK.LogTrace("MojingInputManagerBaseClass::Disconnect after timer!");
		for(MojingInputDeviceFactory factory : mFactoryList){
			factory.StopScan(mActivity);
		}
		
		MojingSDK.LogTrace("MojingInputManagerBaseClass::Disconnect after stop factory!");
		try{
			// Each pass takes a fresh iterator and removes the first entry through
			// onDisconnectReadToConnect, so the loop ends when the map is empty. Reusing one
			// iterator across removals would fail.
			while(deviceListReadyToConnect.isEmpty() == false)
			{
				Iterator<Map.Entry<String, MojingInputBase>> iter = deviceListReadyToConnect.entrySet().iterator();
				if(iter.hasNext())
				{
					Map.Entry<String, MojingInputBase> entry = (Map.Entry<String, MojingInputBase>) iter.next();

					String name = entry.getKey();						
					onDisconnectReadToConnect(name);						
				}					
			}			
			
			// Drains connected devices the same way through onDisconnect, which also posts a
			// detach notification for each device.
			while(deviceList.isEmpty() == false)
			{				
				Iterator<Map.Entry<String, MojingInputBase>> iter = deviceList.entrySet().iterator();
				if(iter.hasNext())
				{
					Map.Entry<String, MojingInputBase> entry = (Map.Entry<String, MojingInputBase>) iter.next();
					MojingSDK.LogTrace("MojingInputManagerBaseClass:: before disconnect: " +entry.getKey());
					onDisconnect(entry.getKey());							
					MojingSDK.LogTrace("MojingInputManagerBaseClass:: disconnect: " +entry.getKey());						
				}				
			}
		} 
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// Clears whatever is left if an exception stopped the loops above.
		deviceList.clear();
		deviceListReadyToConnect.clear();
		if (mActivity != null) {
			MojingSDK.LogTrace("MojingInputManagerBaseClass::Disconnect activity: " + mActivity.getComponentName());
		} else {
			MojingSDK.LogTrace("MojingInputManagerBaseClass::Disconnect activity: null");
		}
		// From here on, onConnected and the key and move methods do nothing until an activity is
		// set again.
		mActivity = null;
		mCallback = null;
		MojingSDK.LogTrace("MojingInputManagerBaseClass::Disconnect<<<<<<<<<<<<");	
	}


	/**
	 * Every device add, change or removal triggers a full rescan instead of handling just that
	 * device id.
	 */
	@Override
	public void onInputDeviceAdded(int deviceId) {
		Log.d("InputManager", "onInputDeviceAdded" + deviceId);
		Scan();
	}


	@Override
	public void onInputDeviceChanged(int deviceId) {
		Log.d("InputManager", "onInputDeviceChanged" + deviceId);
		Scan();
	}


	@Override
	public void onInputDeviceRemoved(int deviceId) {
		Log.d("InputManager", "onInputDeviceRemoved" + deviceId);
		Scan();
		
	}
	
}
