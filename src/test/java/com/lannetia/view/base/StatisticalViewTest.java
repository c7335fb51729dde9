/*
 * Draws a 200 by 100 StatisticalView holding three bars and three dates onto a bitmap canvas, then
 * checks the recorded rectangles and texts through ShadowCanvas. A release touch, after setting
 * event type 1 and a next activity, must start AboutActivity.
 */
package com.lannetia.view.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.lannetia.Gazella.activity.homepage.AboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StatisticalViewTest {

	@Test
	public void drawsABarPerHeightWithItsDateAndOpensTheNextScreenOnRelease() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		StatisticalView view = new StatisticalView(activity, 200, 100);
		view.setGraphData(Color.BLACK, 30, 10, new ArrayList<Integer>(Arrays.asList(Color.RED, Color.GREEN, Color.BLUE)),
				new ArrayList<Integer>(Arrays.asList(20, 50, 80)));
		view.setDatelist(new ArrayList<String>(Arrays.asList("1", "2", "3")));
		Canvas canvas = new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
		view.onDraw(canvas);

		ShadowCanvas shadow = shadowOf(canvas);
		assertEquals(3, shadow.getRectPaintHistoryCount());
		// The third bar, height 80, is expected to be 30 wide from x 80 to 110, and to run from y
		// 20 down to the view's bottom at 100, so 80 tall.
		ShadowCanvas.RectPaintHistoryEvent bar = shadow.getDrawnRect(2);
		assertEquals(80f, bar.left, 0f);
		assertEquals(110f, bar.right, 0f);
		assertEquals(20f, bar.top, 0f);
		assertEquals(100f, bar.bottom, 0f);
		assertEquals(3, shadow.getTextHistoryCount());
		// Its date is expected with two leading spaces, starting at the bar's left edge x 80.
		assertEquals("  3", shadow.getDrawnTextEvent(2).text);
		assertEquals(80f, shadow.getDrawnTextEvent(2).x, 0f);

		view.setEventType(1);
		view.setNextActivity(AboutActivity.class);
		long now = SystemClock.uptimeMillis();
		// Only ACTION_UP at (10, 10) is sent; no ACTION_DOWN precedes it.
		view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
		assertEquals(AboutActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
