/*
 * Extends StatisticalView: the parent draws its bars first, then two white H:MM labels go along
 * the top edge. Callers must set mintime, maxtime and width before drawing; all three start at 0
 * (width starts at the constructor's value).
 */
package com.lannetia.view.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.elvomex.partner.R;

import java.util.ArrayList;

/**
 * 活动记录图表: StatisticalView's bars, standing on the bottom edge, with the start and end times
 * (minutes since midnight) labelled as H:MM at the left and right ends.
 */
public class RecordView extends StatisticalView {
	private int mintime;
	private int maxtime;
	private int width;
	// 高度的缩放比例
	private double times;
	private Paint textPaint = new Paint();

	public RecordView(Context context, int width, int height, ArrayList<Integer> list) {
		super(context, width, height);
		this.width = width;
		// The bars carry no date labels.
		setDatelist(new ArrayList<String>());
	}

	/**
	 * StatisticalView takes a list, so the int colours are copied into one in the same order.
	 */
	public void setGraphData(int bgColor, int graphWidth, int graphSpace, int[] graphColor,
			ArrayList<Integer> height) {
		ArrayList<Integer> colors = new ArrayList<Integer>();
		for (int color : graphColor) {
			colors.add(color);
		}
		super.setGraphData(bgColor, graphWidth, graphSpace, colors, height);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.WHITE);
		// With the baseline at y equal to the text size, the tops of the labels sit near y 0.
		textPaint.setTextSize(getResources().getDimension(R.dimen.layout_x_15));
		String end = toTime(maxtime);
		canvas.drawText(toTime(mintime), 0, textPaint.getTextSize(), textPaint);
		// The x is width minus the text's width, so the label ends at the width field, which
		// setWidth can change apart from the view's real size.
		canvas.drawText(end, width - textPaint.measureText(end), textPaint.getTextSize(), textPaint);
	}

	private static String toTime(int minutes) {
		// Example: 425 minutes gives 7 and 5, padded to "7:05"; 793 gives "13:13".
		return minutes / 60 + ":" + (minutes % 60 < 10 ? "0" : "") + minutes % 60;
	}

	public void setMintime(int mintime) {
		this.mintime = mintime;
	}

	public void setMaxtime(int maxtime) {
		this.maxtime = maxtime;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setTimes(double times) {
		this.times = times;
	}
}
