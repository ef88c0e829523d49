/*
 * Sets up process-wide state when the application starts: it stores itself as a static singleton,
 * initialises camera utilities, the image loader and a crash handler, and notes whether a system
 * library exists so the device counts as a 3D phone. It records the raw screen size once, and its
 * accessors return the short and long sides whatever the orientation. Other code registers open
 * activities in two static collections, which killSelf and killSelfFromStack walk to finish every
 * activity. The second of these also frees the Thrift client and clears the login flag. It also
 * has a helper that hashes a package's signing certificate and a hex encoder for the digest.
 */
package com.valrador.camera3d.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;
import android.view.WindowManager;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.valrador.camera3d.manager.CrashHandler;
import com.valrador.camera3d.manager.thrift.ThriftClient;
import com.valrador.camera3d.utils.CameraUtil;
import com.valrador.camera3d.utils.Constant;
import com.valrador.camera3d.utils.FileUtils;
import com.valrador.camera3d.utils.XLog;

import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Stack;

public class Cam3dApp extends Application {
	private int mScreenWidth;
	private int mScreenHeight;

	/**
	 * killSelf finishes each non-null entry but never removes entries, so the list keeps them
	 * after shutdown.
	 */
	public static ArrayList<Activity> smAllActivity = new ArrayList<Activity>();
	/**
	 * Weak references let finished activities be collected; killSelfFromStack drains the stack
	 * completely.
	 */
	public static Stack<WeakReference<Activity>> activityStackList = new Stack<WeakReference<Activity>>();
	
	XLog log = new XLog(Cam3dApp.class);

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	protected static Cam3dApp instance = null;
	
	private boolean mIs3DPhone = false;
    
	private boolean mLoginSuccess = false;
	@Override
	public void onCreate() {
		super.onCreate();
		// Set before init so getInstance is usable during init and by the screen-size lookup
		// below.
		instance = this;
		
		CameraUtil.initialize(this);
		init();
		
		WindowManager wm = (WindowManager)getInstance().getSystemService(Context.WINDOW_SERVICE);
		mScreenWidth = wm.getDefaultDisplay().getWidth();
		mScreenHeight = wm.getDefaultDisplay().getHeight();
		Log.d("AppInit", "Screen width:" + Constant.SCREEN_WIDTH);
		mLoginSuccess = false;
	}
	
	public static Cam3dApp getInstance() {
		return instance;
	}
	
	/**
	 * Returns the shorter side, so a 1920x1080 display gives 1080 in both landscape and portrait.
	 */
	public int getScreenWidth(){
		return mScreenWidth > mScreenHeight ? mScreenHeight : mScreenWidth;
	}
	
	public int getScreenHeight(){
		return mScreenWidth < mScreenHeight ? mScreenHeight : mScreenWidth;
	}

	private void init() {
		initImageLoader(getApplicationContext());
		// True only if the library file exists in the lib folder under the system root directory.
		mIs3DPhone = FileUtils.isFileExist(Environment.getRootDirectory().toString()+"/lib/libSDS3D.so");
		CrashHandler crashHandler = CrashHandler.getInstance();  
        // 注册crashHandler  
        crashHandler.init(getApplicationContext());  
	}
	
	/**
	 * Returns the MD5 of the first signing certificate as 32 lowercase hex chars, or null if the
	 * package is unknown or MD5 is unavailable.
	 */
	private String initializeSignature(Context context, String packageName) {
        PackageInfo packageInfo;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			byte[] hexBytes = packageInfo.signatures[0].toByteArray();
			MessageDigest md;
			try {
				md = MessageDigest.getInstance("MD5");
				byte[] digestBytes = md.digest(hexBytes);                
	            String signature = new String(convertByteArrayToHexArray(digestBytes));
	            return signature;
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}	           
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}     
        return null;
    }
    
    /**
     * To convert byte to hex value
     */
    public static char[] convertByteArrayToHexArray(byte[] b) {
        char[] hexArray = new char[b.length*2];
        int index=0;
        
        for(byte g : b) {
            // Shifting sign-extends negative bytes, and the mask keeps 0..15; for 0xA7 (-89), high
            // is 0xa giving 'a' and low is 7 giving '7'.
            int high = (g >> 4) & 0xf;
            int low = g & 0xf;
            // The two branches cover 0..15, so each byte yields exactly two chars and fills the
            // array of length b.length*2.
            if(high >= 0 && high <= 9) {
                hexArray[index++] = (char)(high+'0');
            } else if(high >= 0xa && high <= 0xf) {
                hexArray[index++] = (char)(high-0xa+'a');
            }
            
            if(low >= 0 && low <= 9) {
                hexArray[index++] = (char)(low+'0');
            } else if(low >= 0xa && low <= 0xf) {
                hexArray[index++] = (char)(low-0xa+'a');
            }
        }
        return hexArray;
    }
	
	public void killSelf() {
		for (int i = 0; i < smAllActivity.size(); i++) {
			if (null != smAllActivity.get(i)) {
				Log.i("kill", smAllActivity.get(i).getClass().getSimpleName());
				smAllActivity.get(i).finish();
			}
		}
		instance = null;
	}
	
	public void killSelfFromStack() {
		if (false == activityStackList.empty()) {
			Enumeration<WeakReference<Activity>> item = activityStackList.elements();
			while(item.hasMoreElements()) {
				// Each pass pops the top entry and finishes it only if its referent has not been
				// cleared.
				if (activityStackList.peek().get() != null) {
					activityStackList.pop().get().finish();
				} else {
					activityStackList.pop();
				}				
			}
		}
		// Runs after the activities are finished, and resetting the flag means a new login is
		// needed afterwards.
		ThriftClient.freeThriftClient();
		mLoginSuccess = false;
	}
	
	public static void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        // Runs loader threads two steps below normal priority and names cache files by MD5 hash.
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024); // 50 Mb

        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config.build());
    }
	
	public boolean is3DPhone() {
		return mIs3DPhone;
	}

	public boolean ismLoginSuccess() {
		return mLoginSuccess;
	}

	public void setmLoginSuccess(boolean mLoginSuccess) {
		this.mLoginSuccess = mLoginSuccess;
	}
	
	/**
	 * True if the package manager knows the package, false on NameNotFoundException.
	 */
	public boolean isPackageExisted(String targetPackage){  
        PackageManager packageManager = getPackageManager();  
        boolean lookup = true;     
            try {  
            	packageManager.getPackageInfo(targetPackage, PackageManager.GET_META_DATA); 
            } catch (PackageManager.NameNotFoundException e) {  
                lookup = false;  
            }    
        return lookup ;   
    } 

}
