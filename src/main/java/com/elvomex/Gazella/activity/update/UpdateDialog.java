/*
 * Shows one screen whose text is the update_dialog_text string filled with the "V" extra, and
 * closes when its single button is tapped.
 */
package com.elvomex.Gazella.activity.update;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elvomex.newband.BaseActivity;
import com.elvomex.partner.R;

/** Tells the user that a newer firmware is there for the band, whose version comes as extra V. */
public class UpdateDialog extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, or both lookups return null.
		setContentView(R.layout.update_dialog);
		((TextView) findViewById(R.id.update_dialog_text))
				.setText(getString(R.string.update_dialog_text, getIntent().getStringExtra("V")));
		// Tapping the button only finishes this activity; no result is set for the caller.
		findViewById(R.id.update_dialog_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
