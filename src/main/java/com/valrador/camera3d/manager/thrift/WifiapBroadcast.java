/*
 * Broadcast receiver that turns Wi-Fi state and network state broadcasts into calls on a
 * NetWorkChangeListener. Wi-Fi being disabled and the network reaching DISCONNECTED both end in
 * wifiShutOff. Other states and actions are ignored.
 */
package com.valrador.camera3d.manager.thrift;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/**
 * 监听wifi和网络热点状态切换的广播
 * 
 */
public class WifiapBroadcast extends BroadcastReceiver {

	private NetWorkChangeListener mListener;
	private NetworkInfo mNetworkInfo;

	public WifiapBroadcast(NetWorkChangeListener listener) {
		this.mListener = listener;
	}

	@Override
	public void onReceive(Context paramContext, Intent paramIntent) {
		if (WifiManager.WIFI_STATE_CHANGED_ACTION
				.equals(paramIntent.getAction())) {
			// A missing state extra yields 0, which is not WIFI_STATE_DISABLED, so it falls to the
			// default branch.
			switch (paramIntent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0)) {
			//wifi被关闭
			case WifiManager.WIFI_STATE_DISABLED:
				this.mListener.wifiShutOff();
				break;

			default:
				break;
			}

		} else if (WifiManager.NETWORK_STATE_CHANGED_ACTION
				.equals(paramIntent.getAction())) {
			// 获取当前网络连接状态
			this.mNetworkInfo = paramIntent
					.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			// Only the DISCONNECTED detailed state reports shut-off; connecting or connected
			// states do nothing here.
			if (this.mNetworkInfo.getDetailedState() == NetworkInfo.DetailedState.DISCONNECTED) {
				this.mListener.wifiShutOff();
			}

		}
	}

	public interface NetWorkChangeListener {
		void WifiConnected();

		void wifiShutOff();
	}

}
