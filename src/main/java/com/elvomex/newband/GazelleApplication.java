/*
 * Holds app-wide state in static fields: the single BleClient created at start, the bound band's
 * address, the connection flag that BleClient writes, and the screen size read once at start. Band
 * type and current user are instance fields, reached through the Application object.
 */
package com.elvomex.newband;

import android.app.Application;
import android.util.DisplayMetrics;

import com.lannetia.model.User;

public class GazelleApplication extends Application {
	// 手环连接
	public static BleClient mService;
	// 已绑定手环的地址, null until a band is chosen
	public static String DEVICE_ADDRESS;
	// -1 while the band is not connected
	public static int CONNECTED = -1;
	public static String USER_ID;
	public static int SCREEN_WIDTH;
	public static int SCREEN_HEIGHT;

	// Band type and user are set by the login and binding screens.
	private int bandType;
	private User currentUser;

	@Override
	public void onCreate() {
		super.onCreate();
		// This is created before any activity runs; initialize is not called here, so connect
		// fails until someone calls it.
		mService = new BleClient(this);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The pixel size is read once at start and is not updated later.
		SCREEN_WIDTH = dm.widthPixels;
		SCREEN_HEIGHT = dm.heightPixels;
	}

	public int getBandType() {
		return bandType;
	}

	public void setBandType(int bandType) {
		this.bandType = bandType;
	}

	public User getCurrentUser() {
		return currentUser;
	}

	public void setCurrentUser(User currentUser) {
		this.currentUser = currentUser;
	}
}
