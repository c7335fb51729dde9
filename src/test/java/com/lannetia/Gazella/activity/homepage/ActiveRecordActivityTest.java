/*
 * Opens the activity record screen with one list of step counts passed as both "rlist" and
 * "nlist". It adds start and end times, height and weight, then checks the figures the screen
 * derives, the units it picks by locale and distance, the chart it draws, and the share intent.
 */
package com.lannetia.Gazella.activity.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvomex.partner.R;
import com.lannetia.view.base.RecordView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCanvas;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ActiveRecordActivityTest {
	/**
	 * The steps sum to 860; six of the eight entries are non-zero, and the largest, 240, is last.
	 */
	private static final Integer[] STEPS = { 0, 60, 90, 120, 150, 0, 200, 240 };

	private ActiveRecordActivity open(Integer... steps) {
		ArrayList<Integer> list = new ArrayList<Integer>(Arrays.asList(steps));
		// The start time "7:5" is passed without padding, and the screen is expected to show it as
		// "7:05".
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActiveRecordActivity.class)
				.putIntegerArrayListExtra("rlist", list).putIntegerArrayListExtra("nlist", list)
				.putExtra("starttime", "7:5").putExtra("endtime", "7:13").putExtra("date", "2025-06-01")
				.putExtra("height", 170).putExtra("weight", "60");
		// visible() lays out the views, which gives the chart layout the width the drawing test
		// relies on.
		ActiveRecordActivity record = Robolectric.buildActivity(ActiveRecordActivity.class, intent).setup()
				.visible().get();
		shadowOf(Looper.getMainLooper()).idle();
		return record;
	}

	private static String text(ActiveRecordActivity record, int id) {
		return ((TextView) record.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheRecordsNumbersInFeetAndMiles() {
		ActiveRecordActivity record = open(STEPS);
		// 860 is the sum of STEPS, and the expected 6 matches the six non-zero entries.
		assertEquals("860", text(record, R.id.activity_walkCountText));
		assertEquals("6", text(record, R.id.activity_runTimeText));
		assertEquals("3988", text(record, R.id.activity_runDistanceText));
		assertEquals("ft", text(record, R.id.textView1));
		// 3988 ft over 6 is 664.7, shown as 665 ft/min.
		assertEquals("665", text(record, R.id.activity_walkSpeedText));
		assertEquals("ft/min", text(record, R.id.textViewMMin));
		assertEquals("33.69", text(record, R.id.activity_caloriesText));
		assertEquals("7:05", text(record, R.id.activity_start_time_text));
		assertEquals("7:13", text(record, R.id.activity_end_time_text));

		// Ten entries of 240 make 2400 steps, a distance long enough for miles to replace feet.
		ActiveRecordActivity longer = open(240, 240, 240, 240, 240, 240, 240, 240, 240, 240);
		assertEquals("3.04", text(longer, R.id.activity_runDistanceText));
		assertEquals("mi", text(longer, R.id.textView1));

		record.findViewById(R.id.active_RecordCancelBtn).performClick();
		assertTrue(record.isFinishing());
	}

	@Test
	@Config(qualifiers = "fr")
	public void showsKilometresOutsideEnglish() {
		ActiveRecordActivity record = open(STEPS);
		// The French locale gives metric units and a comma decimal separator: 3988 ft is about
		// 1215.5 m, shown as 1,22 km, and that distance over 6 gives the expected 202,57 m/min.
		assertEquals("1,22", text(record, R.id.activity_runDistanceText));
		assertEquals("km", text(record, R.id.textView1));
		assertEquals("202,57", text(record, R.id.activity_walkSpeedText));
		assertEquals("m/min", text(record, R.id.textViewMMin));
	}

	@Test
	public void drawsTheRecordAsBarsBetweenItsTimes() {
		ActiveRecordActivity record = open(STEPS);
		RelativeLayout rl = (RelativeLayout) record.findViewById(R.id.activity_active_rl);
		RecordView chart = (RecordView) rl.getChildAt(0);
		// The bitmap is 320 by 180, and the bars are placed against its height of 180.
		Canvas canvas = new Canvas(Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888));
		chart.onDraw(canvas);

		ShadowCanvas shadow = shadowOf(canvas);
		// One rectangle is drawn per entry, zero entries included.
		assertEquals(STEPS.length, shadow.getRectPaintHistoryCount());
		ShadowCanvas.RectPaintHistoryEvent highest = shadow.getDrawnRect(STEPS.length - 1);
		// The bars stand on the canvas's bottom edge at y 180.
		assertEquals(180f, highest.bottom, 0f);
		assertEquals(10f, highest.top, 0f); // 170 high, the layout_y_170 that the largest entry scales to
		assertEquals(7 * (rl.getWidth() / STEPS.length + 1), highest.left, 0f); // bars 1 px apart
		// This is the colour expected for the last and tallest bar.
		assertEquals(Color.rgb(105, 189, 0), highest.paint.getColor());
		// Texts are drawn after the bars, with the start label first, at x 0.
		assertEquals("7:05", shadow.getDrawnTextEvent(0).text);
		assertEquals(0f, shadow.getDrawnTextEvent(0).x, 0f);
		assertEquals("7:13", shadow.getDrawnTextEvent(1).text);
		// The end label is right-aligned, so it starts within 50 px of the layout's width.
		assertTrue(shadow.getDrawnTextEvent(1).x > rl.getWidth() - 50);
	}

	@Test
	public void sharesAScreenshotWithTheTypedText() {
		ActiveRecordActivity record = open(STEPS);
		((EditText) record.findViewById(R.id.activeRecordShareEdit)).setText("Morning walk");
		record.findViewById(R.id.activeRecordShareBtn).performClick();

		// The screen is expected to write its screenshot as Plus.png in external storage before
		// sharing.
		File png = new File(Environment.getExternalStorageDirectory(), "Plus.png");
		assertTrue(png.length() > 0);
		Intent chooser = shadowOf(record).getNextStartedActivity();
		// A chooser wraps the ACTION_SEND intent, which is read from the chooser's EXTRA_INTENT.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/png", send.getType());
		assertEquals(Uri.fromFile(png), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("share", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The typed text becomes the share text, while the subject is the fixed "share".
		assertEquals("Morning walk", send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
