/*
 * Draws a simple bar chart, one bar per entry in height, laid left to right with fixed width and
 * spacing and grown up from the bottom edge. Each bar can have a date label and, when a month list
 * is set, a month label above it. Setters supply the data and options before the view draws. On
 * touch release with event type 1 it opens a set activity class, a set Intent, or both.
 */
package com.lannetia.view.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.elvomex.partner.R;

import java.util.ArrayList;

/**
 * 统计
 */
public class StatisticalView extends View {
	private Context context;
	private Intent intent;
	private Class<?> nextActivity;
	// 背景色
	private int bgColor;
	private ArrayList<Integer> graphColor;
	/**
	 * Bar heights in pixels, measured up from the bottom edge; null means no bars are drawn.
	 */
	private ArrayList<Integer> height;
	// 每个条的宽度
	private int graphWidth = 30;
	// 每个条的间距
	private int graphSpace = 10;
	private Paint mPaint;
	private int view_width, view_height;
	/**
	 * Only the value 1 makes a touch release start activities.
	 */
	private int eventType = 0;// 事件的类型
	private ArrayList<String> datelist;
	private ArrayList<String> monthList;
	/**
	 * When true every bar uses the first entry of graphColor; otherwise graphColor needs an entry
	 * for each bar.
	 */
	private boolean isOneColor;

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	@SuppressLint("NewApi")
	public StatisticalView(Context context, int width, int height) {
		super(context);
		this.context = context;
		this.view_width = width;
		this.view_height = height;
		this.bgColor = Color.YELLOW;
		this.mPaint = null;
		// The size passed to the constructor is used both for the layout and for clipping and bar
		// placement in onDraw.
		this.setLayoutParams(new LinearLayout.LayoutParams((int) view_width, (int) view_height));
		mPaint = new Paint();
	}

	public void setGraphData(int bgColor, int graphWidth, int graphSpace, ArrayList<Integer> graphColor,
			ArrayList<Integer> height) {
		this.bgColor = bgColor;
		this.graphWidth = graphWidth;
		this.graphSpace = graphSpace;
		this.graphColor = graphColor;
		this.height = height;
	}

	@SuppressLint("DrawAllocation")
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(this.bgColor);
		mPaint.setAntiAlias(true);

		canvas.clipRect(0, 0, view_width, view_height);
		canvas.save();
		if (height == null) {
			return;
		}
		for (int i = 0; i < height.size(); i++) {
			if (!this.isOneColor) {
				mPaint.setColor(graphColor.get(i));
			} else {
				mPaint.setColor(graphColor.get(0));
			}
			// Bar i spans x from (graphWidth + graphSpace) * i for graphWidth pixels. With width
			// 30 and space 10, bar 2 spans 80 to 110; a height of 50 in a 200 pixel view puts its
			// top at 150.
			Rect mRect = new Rect((int) (graphWidth + graphSpace) * i, view_height - height.get(i),
					(int) ((graphWidth + graphSpace) * i + graphWidth), view_height);
			canvas.drawRect(mRect, mPaint);

			// Once height is set, datelist must be set too, since its size is read for every bar;
			// bars past its end get no label.
			if (i < datelist.size()) {
				mPaint.setTextSize(getResources().getDimension(R.dimen.layout_x_15));
				mPaint.setColor(Color.WHITE);
				// With months, the month sits at the upper baseline and the date at the lower one;
				// without months the date uses the upper baseline.
				if (monthList != null && monthList.size() > 0) {
					canvas.drawText("  " + datelist.get(i), (graphWidth + graphSpace) * i,
							getResources().getDimension(R.dimen.layout_x_27), mPaint);
					canvas.drawText(monthList.get(i), (graphWidth + graphSpace) * i,
							getResources().getDimension(R.dimen.layout_x_15), mPaint);
				} else {
					canvas.drawText("  " + datelist.get(i), (graphWidth + graphSpace) * i,
							getResources().getDimension(R.dimen.layout_x_15), mPaint);
				}
			}
		}

	}

	/**
	 * Touch event
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:

			break;
		case MotionEvent.ACTION_UP:
			if (eventType == 1) {
				if (nextActivity != null) {
					Intent it = new Intent(context, nextActivity);
					context.startActivity(it);
				}
				if (intent != null) {
					context.startActivity(intent);
				}

			}

			break;
		}
		// Every touch event is consumed, so parents never receive it.
		return true;
	}

	/**
	 * onKeyDown event
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		System.out.println("onkeydown");
		// Key downs are consumed here but key ups are passed on by returning false.
		return true;
	}

	/**
	 * onKeyUp event
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		System.out.println("onkeyup");
		return false;
	}

	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		return true;
	}

	public void setOneColor(boolean isOneColor) {
		this.isOneColor = isOneColor;
	}

	public void setEventType(int eventType) {
		this.eventType = eventType;

	}

	public void setNextActivity(Class<?> nextActivity) {
		this.nextActivity = nextActivity;
	}

	public Intent getIntent() {
		return intent;
	}

	public void setIntent(Intent intent) {
		this.intent = intent;
	}

	public ArrayList<String> getDatelist() {
		return datelist;
	}

	public void setDatelist(ArrayList<String> datelist) {
		this.datelist = datelist;
	}

	public ArrayList<String> getMonthList() {
		return monthList;
	}

	public void setMonthList(ArrayList<String> monthList) {
		this.monthList = monthList;
	}

}
