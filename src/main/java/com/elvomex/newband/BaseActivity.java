/*
 * Gives every screen a callbackByExchange hook that does nothing unless a subclass overrides it.
 */
package com.elvomex.newband;

import android.app.Activity;

import com.exchange.android.engine.Uoi;
import com.exchange.android.engine.Uoo;

/**
 * Base of the app's screens. ServicesBase hands each server reply to callbackByExchange; a failed
 * exchange comes as a null Uoo.
 */
public class BaseActivity extends Activity {

	/**
	 * ServicesBase calls this on the main thread, after any loading dialog has been dismissed.
	 */
	public void callbackByExchange(Uoi uoi, Uoo uoo) {
	}
}
