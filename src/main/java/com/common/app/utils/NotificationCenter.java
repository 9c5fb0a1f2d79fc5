/*
 * Provides an in-process event bus on LocalBroadcastManager. Each enum constant's name is the
 * intent action; observers register a receiver filtered on that action, and posts copy an optional
 * string map into the intent extras.
 */
package com.common.app.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.HashMap;
import java.util.Map;

public class NotificationCenter {

	public enum NotificationType {
		WishNEEDREFRESH,
	}

	public static void addObserver(Context context, NotificationType name, BroadcastReceiver receiver) {
		LocalBroadcastManager.getInstance(context).registerReceiver(receiver,
				new IntentFilter(name.name()));
	}

	/**
	 * Unregistering drops the receiver from every action it was registered for. So
	 * removeWishNEEDREFRESHObserver also removes any other registration of the same receiver.
	 */
	public static void removeObserver(Context context, BroadcastReceiver receiver) {
		LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
	}

	public static void postNotification(Context context, NotificationType name, HashMap<String, String> customInfo) {
		Intent intent = new Intent(name.name());

		if(customInfo != null) {
			for (Map.Entry<String, String> entry : customInfo.entrySet()) {
				intent.putExtra(entry.getKey(), entry.getValue());
			}
		}

		// Delivery goes only to receivers registered in this process.
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	public static void addWishNEEDREFRESHObserver(Context context, BroadcastReceiver receiver) {
		addObserver(context, NotificationType.WishNEEDREFRESH, receiver);
	}
	
	public static void removeWishNEEDREFRESHObserver(Context context, BroadcastReceiver receiver) {
		removeObserver(context, receiver);
	}
	
	public static void postWishNEEDREFRESHNotification(Context context) {
		postNotification(context, NotificationType.WishNEEDREFRESH, null);
	}
	
}
