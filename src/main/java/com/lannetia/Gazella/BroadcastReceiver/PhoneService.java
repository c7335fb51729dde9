/*
 * Declares a service that cannot be bound: onBind returns null, so it can only be started and
 * stopped.
 */
package com.lannetia.Gazella.BroadcastReceiver;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The app's background service; UpdateActivity stops it before a firmware update. */
public class PhoneService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
