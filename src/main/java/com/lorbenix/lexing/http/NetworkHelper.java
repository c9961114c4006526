/*
 * A lazily created singleton that reports whether the device has a connected active network, as 1
 * or 0.
 */
package com.lorbenix.lexing.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkHelper {

	private static NetworkHelper INSTANCE = null;

	public static synchronized NetworkHelper getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new NetworkHelper();
		}
		return INSTANCE;
	}

	/**
	 * 0: 没有可用的网络; 1: 已连接
	 */
	public int NetworkConnectStatus(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// Both no active network (null) and a network that is present but not connected give 0.
		return info != null && info.isConnected() ? 1 : 0;
	}
}
