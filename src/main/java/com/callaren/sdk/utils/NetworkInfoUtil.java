/*
 * Reports whether a network is connected. Before API level 21 it queries the single active
 * network; from 21 on it scans all networks.
 */
package com.callaren.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

public class NetworkInfoUtil {
	public static boolean isNetworkActive(Context context) {
		// Below 21, only the active network is checked, and a null result counts as not connected.
		if (Build.VERSION.SDK_INT < 21) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

			if (networkInfo != null && networkInfo.isConnected()) {
				return true;
			}
			if (networkInfo != null && networkInfo.isConnected()) {
				return true;
			} else {
				return false;
			}
		} else {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Returns true as soon as any network reports connected, even one that is not the
			// default; an empty array gives false.
			Network[] networks = connectivityManager.getAllNetworks();
			NetworkInfo networkInfo;
			for (int i = 0; i < networks.length; i++) {
				networkInfo = connectivityManager.getNetworkInfo(networks[i]);
				if (networkInfo != null && networkInfo.isConnected()) {
					return true;
				}
			}
			if (networks.length == 0) {
				return false;
			}
		}
		return false;
	}
}
