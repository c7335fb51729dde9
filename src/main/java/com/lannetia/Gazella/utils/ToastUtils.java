/*
 * Shows a short toast; the caller must be on a thread with a Looper, such as the main thread.
 */
package com.lannetia.Gazella.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	public static void showTextToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
