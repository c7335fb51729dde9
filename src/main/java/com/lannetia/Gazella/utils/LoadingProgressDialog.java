/*
 * Builds a dialog from loading_dialog with no title that the back key cannot close; code must
 * dismiss it, as ServicesBase does.
 */
package com.lannetia.Gazella.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.elvomex.partner.R;

/** A spinner with a message. */
public class LoadingProgressDialog extends Dialog {

	private LoadingProgressDialog(Context context) {
		super(context);
		// The window feature must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loading_dialog);
		setCancelable(false);
	}

	public static LoadingProgressDialog createDialog(Context context) {
		return new LoadingProgressDialog(context);
	}

	public void setMessage(String message) {
		((TextView) findViewById(R.id.loading_msg)).setText(message);
	}
}
