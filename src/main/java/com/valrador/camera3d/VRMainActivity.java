/*
 * Main launcher screen of the camera app: it routes taps on the settings, login, camera, album and
 * VR album icons to their activities, shows the user's avatar, and tracks whether Bluetooth is on.
 * onStart fetches the Bluetooth adapter and tries to switch it on; onResume registers a broadcast
 * receiver and onPause unregisters it, so the receiver only runs while the screen is in the
 * foreground. The Bluetooth icon and the isBTEnable flag are updated in startBluetoothReceiver,
 * and the icon also by the receiver; the flag chooses which dialog the VR album tap shows. Each
 * onResume also clears shared caches and the login flag.
 */
package com.valrador.camera3d;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.gartalia.libsdk.update.Update;
import com.valrador.camera3d.application.Cam3dApp;
import com.valrador.camera3d.base.BaseActivity;
import com.valrador.camera3d.camera.CameraActivity;
import com.valrador.camera3d.manager.bitmapPool.GalleryBitmapPool;
import com.valrador.camera3d.manager.imageitem.ImageItemActivity;
import com.valrador.camera3d.manager.imageitem.SelectorParameter;
import com.valrador.camera3d.manager.thrift.ThriftClient;
import com.valrador.camera3d.settings.SetingActivity;
import com.valrador.camera3d.vralbum.VRGuideOperateActivity;
import com.valrador.camera3d.vralbum.VRInAlertDialog;
import com.valrador.camera3d.widget.PressedImageView;
import com.valrador.loginsdk.activity.LoginActivity;
import com.valrador.loginsdk.activity.UserInfoActivity;
import com.valrador.loginsdk.utils.PreferencesUtils;
import com.valrador.loginsdk.widget.CircleImageView;
import com.valrador.vrcamera.R;

import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class VRMainActivity extends BaseActivity {

	private PressedImageView setting;
	private PressedImageView iconCamera;
	private PressedImageView iconAlbum;
	private PressedImageView iconVRAlbum;
	private CircleImageView loginIcon;
	private String userInfo;

	private String headUrl;
	private ImageView btState;
	private JSONObject userInfoJsonObject;
	private BluetoothAdapter mBluetoothAdapter;
	private TextView btName;
	/**
	 * Starts true and becomes false only when Bluetooth was off and enable() returned false; it
	 * stays true when the device has no adapter.
	 */
	private boolean isBTEnable = true;

	private VRInAlertDialog mDialog;

	private Toast mToast;
	/**
	 * One listener is shared by all five icons and dispatches on the view id.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.setting:
				startActivity(SetingActivity.class);
				VRMainActivity.this.overridePendingTransition(
						R.anim.slide_in_right, R.anim.slide_out_left);
				break;
			case R.id.loginIcon:
				userInfo = PreferencesUtils.getString(getApplicationContext(),
						"userInfo");
				// The preference is read again on each tap, so a login or logout made elsewhere
				// takes effect without restarting this screen.
				if (userInfo != null) {
					startActivity(UserInfoActivity.class);
				} else {
					startActivity(LoginActivity.class);
				}
				VRMainActivity.this.overridePendingTransition(
						R.anim.slide_in_right, R.anim.slide_out_left);
				break;
			case R.id.camera_img:
				startActivity(CameraActivity.class);
				break;
			case R.id.album:
				Intent intent = new Intent(VRMainActivity.this,
						ImageItemActivity.class);
				intent.putExtra("ActivityInfo", "album");
				intent.putExtra("start_in_3d_album", true);
				startActivity(intent);
				break;
			case R.id.vrAlbum:
				// A new dialog is built on every tap, and the Bluetooth flag picks its layout, but
				// both layouts get the same key handling.
				mDialog = new VRInAlertDialog(VRMainActivity.this,
						R.style.MyDialog);
				if (isBTEnable) {
					mDialog.setLayout(R.layout.dialog_view_in_vralbum);

				} else {
					mDialog.setLayout(R.layout.dialog_vr_bt_is_not_connected);
				}
				mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						switch (keyCode) {
						// A centre D-pad press closes the dialog and opens the VR guide.
						case KeyEvent.KEYCODE_DPAD_CENTER:
							mDialog.dismiss();
							Intent i = new Intent(VRMainActivity.this,
									VRGuideOperateActivity.class);
							startActivity(i);
							break;

						default:
							break;
						}
						// Returning false leaves the key unconsumed, so the dialog's default key
						// handling, such as back, still runs.
						return false;
					}
				});
				mDialog.show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before content is added, so this call comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vr_activity_main);
		new Update(this).checkUpdate(38, false);
		initView();

	}

	private void initView() {
		setting = (PressedImageView) findViewById(R.id.setting);
		loginIcon = (CircleImageView) findViewById(R.id.loginIcon);
		iconCamera = (PressedImageView) findViewById(R.id.camera_img);
		iconAlbum = (PressedImageView) findViewById(R.id.album);
		iconVRAlbum = (PressedImageView) findViewById(R.id.vrAlbum);
		btState = (ImageView) findViewById(R.id.btState);
		// The icon starts as disabled; startBluetoothReceiver and the receiver replace it once the
		// adapter state is known.
		btState.setImageResource(R.drawable.bluetooth_unenable);
		setting.setOnClickListener(onClickListener);
		loginIcon.setOnClickListener(onClickListener);
		iconCamera.setOnClickListener(onClickListener);
		iconAlbum.setOnClickListener(onClickListener);
		iconVRAlbum.setOnClickListener(onClickListener);

	}

	protected void onStart() {
		super.onStart();
		// onStart runs before onResume, so the adapter field is already set when the receiver that
		// reads it is registered.
		startBluetoothReceiver();
	};

	protected void onPause() {
		super.onPause();
		// Matches the registerReceiver call in onResume, so each resume and pause registers and
		// unregisters the receiver once.
		unregisterReceiver(BluetoothReciever);
	};

	protected void onStop() {
		super.onStop();
	};

	protected void onDestroy() {
		super.onDestroy();
		if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
			Log.e("BaseActivity", "关闭蓝牙");
		}
	};

	protected void onResume() {
		super.onResume();
		IntentFilter BluetoothFilter = new IntentFilter();
		BluetoothFilter
				.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);// 蓝牙状态改变的广播
		BluetoothFilter
				.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);// 蓝牙连接状态改变
		BluetoothFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);// 扫描模式改变
		BluetoothFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);// 搜索开始
		BluetoothFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);// 搜索结束
		BluetoothFilter.addAction(BluetoothDevice.ACTION_FOUND);// 发现蓝牙设备

		BluetoothFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);// 蓝牙绑定状态改变

		// The receiver listens to Bluetooth adapter and device broadcasts.
		this.registerReceiver(BluetoothReciever, BluetoothFilter);
		userInfo = PreferencesUtils.getString(getApplicationContext(),
				"userInfo");
		if (userInfo != null) {
			
			try {
				userInfoJsonObject = new JSONObject(userInfo);
				// The server stores a missing avatar as the text "null"; it is turned into an
				// empty URL so the image loader shows the default login picture instead of
				// requesting a bad address.
				if(userInfoJsonObject.getString("headposter").equals(
						"null")){
					headUrl="";
				}else{
					headUrl = userInfoJsonObject
							.getString("headposter");
				}
				loadImage(headUrl, loginIcon);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// A null URL also counts as an empty URI, so a logged-out user sees the same default
			// picture.
			loadImage(null, loginIcon);
		}
		// Every return to this screen resets shared state: pooled bitmaps, the login-success flag,
		// the Thrift client, the image memory cache and any selected items.
		GalleryBitmapPool.getInstance().clear();
		Cam3dApp.getInstance().setmLoginSuccess(false);
		ThriftClient.freeThriftClient();
		ImageLoader.getInstance().clearMemoryCache();
		if (SelectorParameter.getInstance().getmItemList() != null) {
			SelectorParameter.getInstance().getmItemList().clear();
		}
	};

	protected void onSaveInstanceState(Bundle outState) {
		// Reassigning the parameter means super writes the view state into this new Bundle, which
		// the framework never sees, so nothing is restored later.
		outState = new Bundle();// 传入空Bundle，不保存状态
		super.onSaveInstanceState(outState);
	};

	// 加载网络图片
	private void loadImage(String url, final ImageView imageview) {
		ImageLoader mImageLoader = ImageLoader.getInstance();
		// A missing or failed avatar falls back to the login_consumer drawable; RGB_565 uses two
		// bytes per pixel instead of four, which halves the memory of each cached image.
		DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.login_consumer)
				.showImageOnFail(R.drawable.login_consumer).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		// Init runs on every load with a default configuration, which fixes the configuration
		// before displayImage is called.
		mImageLoader.init(ImageLoaderConfiguration.createDefault(this));
		mImageLoader.displayImage(url, imageview, mOptions);
	}

	/**
	 * Apart from the adapter state change, which switches the icon, each action is only logged.
	 */
	private BroadcastReceiver BluetoothReciever = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			switch (intent.getAction()) {
			case BluetoothAdapter.ACTION_STATE_CHANGED:
				Log.e("BaseActivity",
						"蓝牙已经打开！    "
								+ mBluetoothAdapter.getState());
				// The state is read from the adapter rather than from the intent extras; any state
				// other than on, including the turning-on and turning-off steps, shows the
				// disabled icon.
				if (BluetoothAdapter.STATE_ON == mBluetoothAdapter
						.getState()) {
					btState.setImageResource(R.drawable.bluetooth_enable);
				} else {
					btState.setImageResource(R.drawable.bluetooth_unenable);
				}
				break;
			case BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED:
				// A missing extra defaults to STATE_DISCONNECTED and is logged as disconnected.
				int state = intent.getIntExtra(
						BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothAdapter.STATE_DISCONNECTED);
				if (state == BluetoothAdapter.STATE_CONNECTED) {
					Log.e("BaseActivity", "蓝牙链接---");
				} else if (state == BluetoothAdapter.STATE_DISCONNECTED) {
					Log.d("BaseActivity", "蓝牙断开---");
				} else if (state == BluetoothAdapter.STATE_CONNECTING) {
					Log.e("BaseActivity", "蓝牙正在链接---");
				} else if (state == BluetoothAdapter.STATE_DISCONNECTING) {
					Log.e("BaseActivity", "蓝牙正在断开---");
				}

				// The device extra may be absent, so it is checked before its name and address are
				// logged.
				BluetoothDevice btDevice = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

				if (btDevice != null) {
					Log.v("BaseActivity",
							"ACTION_CONNECTION_STATE_CHANGED -- "
									+ "Name : " + btDevice.getName()
									+ " Address: " + btDevice.getAddress());
				}
				
				Log.e("BaseActivity", "蓝牙连接状态改变！");
				break;
			case BluetoothAdapter.ACTION_SCAN_MODE_CHANGED:
				Log.e("BaseActivity", "ACTION_SCAN_MODE_CHANGED");
				break;
			case BluetoothAdapter.ACTION_DISCOVERY_STARTED:
				Log.e("BaseActivity", "ACTION_DISCOVERY_STARTED");
				break;
			case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
				Log.e("BaseActivity", "ACTION_DISCOVERY_FINISHED");
				break;
			case BluetoothAdapter.ACTION_LOCAL_NAME_CHANGED:
				Log.e("BaseActivity", "ACTION_LOCAL_NAME_CHANGED");
				break;
			case BluetoothDevice.ACTION_FOUND:
				Log.e("BaseActivity", "ACTION_FOUND");
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE); // 获取到当前搜索到的设备
				// A found-device broadcast without a device extra is logged instead of
				// dereferenced.
				if (device != null) {
					Log.e("BaseActivity", "ACTION_FOUND  --  " + 
							"Name : " + device.getName() + " Address: "
									+ device.getAddress());
				} else {
					Log.e("BaseActivity",
							"device == null");
				}
				Log.e("BaseActivity",
						"isDiscovering -- " + mBluetoothAdapter.isDiscovering());

				break;
			}
		}

	};

	private void startBluetoothReceiver() {

		// Returns early on hardware without Bluetooth, which leaves the icon disabled and the flag
		// at its default of true.
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null) {
			Log.e("BaseActivity", "当前设备不支持蓝牙");
			return;
		}
		if (BluetoothAdapter.STATE_OFF == mBluetoothAdapter.getState()) {
			// enable() only starts turning the adapter on; when it succeeds the icon stays
			// disabled until ACTION_STATE_CHANGED reports STATE_ON, and when it fails the flag is
			// cleared.
			if (mBluetoothAdapter.enable()) {

			} else {
				isBTEnable = false;
				btState.setImageResource(R.drawable.bluetooth_unenable);
			}
			Log.e("BaseActivity", "自己打开蓝牙");
		} else if (BluetoothAdapter.STATE_ON == mBluetoothAdapter.getState()) {
			// The turning-on and turning-off states match neither branch, so the icon and flag
			// keep their earlier values.
			btState.setImageResource(R.drawable.bluetooth_enable);
			isBTEnable = true;
		}

		// 获取已经绑定的设备
		Set<BluetoothDevice> devices = mBluetoothAdapter.getBondedDevices();
		// The bonded devices are only listed in the log; nothing here connects to them.
		Iterator<BluetoothDevice> bts = devices.iterator();
		while (bts.hasNext()) {
			BluetoothDevice bd = bts.next();
			Log.e("BaseActivity",
					" Name : -- " + bd.getName()
							+ " Address : " + bd.getAddress()
							+ "getBondState - " + bd.getBondState());
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.e("BaseActivity", "onKeyDown  keycode -- " +
				keyCode);
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Log.e("BaseActivity", "KEYCODE_DPAD_CENTER 返回");
		}
		// Every key, back included, goes on to the default handling after it is logged.
		return super.onKeyDown(keyCode,event);
	}
}
