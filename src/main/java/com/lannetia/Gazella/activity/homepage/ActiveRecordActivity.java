/*
 * Shows the summary of one recorded activity session. onCreate reads two integer lists, start and
 * end times, height and weight from the Intent extras. From "nlist" it derives total steps, active
 * entries, distance, speed and calories and writes them into text views. Distance uses a cadence
 * value, smoothed against the neighbouring entries, to pick a stride length scaled by height. The
 * chart for "rlist" is drawn only once the first global layout has given the container a width.
 * The share button saves a cropped screenshot as a PNG and sends it with the edited text.
 */
package com.lannetia.Gazella.activity.homepage;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.exchange.android.engine.Uoi;
import com.exchange.android.engine.Uoo;
import com.juts.framework.exp.JException;
import com.juts.framework.vo.DataSet;
import com.juts.framework.vo.Row;
import com.juts.utility.StringUtil;
import com.lannetia.Gazella.exchange.ServicesBase;
import com.lannetia.model.DateStep;
import com.lannetia.view.base.RecordView;
import com.elvomex.newband.BaseActivity;
import com.elvomex.newband.GazelleApplication;
import com.elvomex.partner.R;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.Format;
import java.util.ArrayList;

public class ActiveRecordActivity extends BaseActivity {

	// 活动里程文本
	private TextView activity_runDistanceText;
	private TextView activity_runDistanceKmText;
	private TextView activity_MMinText;
	// 速度文本
	private TextView activity_walkSpeedText;
	// 热量文本
	private TextView activity_caloriesText;
	// 活动时间文本
	private TextView activity_runTimeText;
	// 活动步数文本
	private TextView activity_walkCountText;
	// 开始时间文本
	private TextView activity_start_time_text;
	// 结束时间文本
	private TextView activity_end_time_text;
	// 返回按钮
	private Button active_RecordCancelBtn;
	private Button activeRecordShareBtn;
	// 分享内容文本编辑
	private EditText activeRecordShareEdit;

	// 图表
	private RecordView graphView;
	// 图形线条容器
	private RelativeLayout activity_active_rl;
	// 显示图表的容器宽度
	private int graph_ll_width;

	private ArrayList<Integer> nlist;
	private ArrayList<Integer> rlist;

	// 身高、体重
	private int height, weight;

	private ArrayList<Integer> newList;
	private ArrayList<DateStep> slist = new ArrayList<DateStep>();
	private int ALLSTEP;
	String starttime;
	String endtime;
	int mintime;
	int maxtime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activit_record_layout);
		init();
		Bundle b = getIntent().getExtras();
		rlist = (ArrayList<Integer>) b.getIntegerArrayList("rlist");
		nlist = (ArrayList<Integer>) b.getIntegerArrayList("nlist");
		starttime = (String) b.getString("starttime");
		String[] stime = StringUtil.toArray(starttime, ":");
		// Minutes since midnight, e.g. "7:05" gives 7*60+5 = 425. The string must split into at
		// least two numeric parts, or parsing throws.
		mintime = Integer.parseInt(stime[0]) * 60 + Integer.parseInt(stime[1]);
		// Pads a one-digit minute, so "7:5" is shown as "7:05".
		activity_start_time_text.setText(stime[0]
				+ ":"
				+ (Integer.parseInt(stime[1]) < 10 ? ("0" + stime[1])
						: stime[1]));
		endtime = (String) b.getString("endtime");
		String[] etime = StringUtil.toArray(endtime, ":");
		maxtime = Integer.parseInt(etime[0]) * 60 + Integer.parseInt(etime[1]);
		// The end label is rebuilt from maxtime, so an overflowing minute rolls over: "7:65" gives
		// 485, shown as "8:05".
		int hours = maxtime / 60;
		int min = maxtime % 60;
		activity_end_time_text.setText(hours + ":"
				+ (min < 10 ? ("0" + min) : min));
		String date = (String) b.getString("date");
		height = b.getInt("height");
		// Weight arrives as a string; a non-numeric value throws NumberFormatException here.
		weight = Integer.parseInt(b.getString("weight"));
		System.out
				.println(starttime + "      " + endtime + "       " + date);
		int activityTime = 0;
		int step = 0;
		double distance = 0.0;
		double cal = 0.0;

		// previousRate holds the raw, unsmoothed cadence of the previous entry; nextRate holds the
		// cadence of the next one.
		double previousRate=0.0,nextRate,rawRate;
		for (int i = 0; i < nlist.size(); i++) {
			int s = nlist.get(i);
			// Cadence value is steps/30, e.g. 150 steps gives 5.0.
			double step2s = s / 30.0;
			// Example with weight 60 and s = 120: (0.03 + 1*0.005) * 2 * 60 = 4.2.
			cal += (weight * 0.0005 + (s / 60.0 - 1.0) * 0.005) * (s / 60.0) * 60.0;
			
			// nextRate stays 0 for both the last and the first entry, so the first entry is
			// compared only against previousRate, which starts at 0.
			if(i == nlist.size()-1){
				nextRate = 0.0;
				
			}else{
				
				if(i == 0){
					nextRate = 0.0;
				}else{
					nextRate = (double)nlist.get(i + 1) / 30.0;
				}
				
			}
			rawRate = step2s;
			// A cadence below 6 is lifted toward its neighbours: if the previous rate is higher it
			// takes the larger neighbour, otherwise it takes next when next is higher. Rates 5, 2,
			// 4 turn the middle value into 5. Rates of 6 or more are kept.
			if (step2s < 6) {
				if (previousRate > step2s) {
					if (previousRate > nextRate) {
						step2s = previousRate;
					} else {
						step2s = nextRate;
					}

				} else {
					if (nextRate > step2s) {
						step2s = nextRate;

					} else {

					}
				}

			}
			// The raw rate is stored rather than the smoothed one, so a lifted value does not
			// spread to later entries.
			previousRate = rawRate;

			// height/100 turns centimetres into metres, and each band sets a stride as a fraction
			// of height. Example: height 170, s = 150 at rate 5.0 falls in the 4.4–5.4 band, a =
			// 1.05 + 100*0.0012 = 1.17, adding 150*0.85*1.17 ≈ 149.2 m.
			if (step2s < (3.0)) {

				distance += s * ((double) height / 100 / 4.0);
			} else if (step2s < (4.0) && step2s >= (3.0)) {

				distance += s * ((double) height / 100 / 3.0) * 1.2;
			} else if (step2s < (4.4) && step2s >= (4.0)) {

				distance += s * ((double) height / 100 / 2.0);
			} else if (step2s < (5.4) && step2s >= (4.4)) {
				double a;

				// a grows quadratically from 1.05 at 160 cm. At 175 cm it is 1.05 + 225*0.0012 =
				// 1.32, and at 177 cm it is 1.3968, which the clamp below cuts to 1.35.
				if (height < 160.0) {
					a = 1.05;// 最大步长 对应的步频
				} else if (height >= 180.0) {
					a = 1.35;// 最大步长 对应的步频
				} else {
					double tempT = (height - 160.0) * (height - 160.0)
							* 0.0012;
					a = 1.05 + tempT;
				}

				if (a > 1.35) {
					a = 1.35;
				} else if (a < 1.05) {
					a = 1.05;
				}
				distance += s * ((double) height / 100 / 2.0) * (a);

			} else if (step2s < (6.0) && step2s >= (5.4)) {
				distance += s * ((double) height / 100 / 1.5);
			} else if (step2s < (8.0) && step2s >= (6.0)) {

				distance += s * ((double) height / 100);
			} else if (step2s >= (8.0)) {

				distance += s * (1.2 * ((double) height / 100));
			}

			// Each entry with a non-zero step count adds one to activityTime.
			step += s;
			if (s > 0) {
				activityTime++;
			}
		}
		Log.e("height", height + "======");
		Configuration conf = getResources().getConfiguration();
		// Imperial units are used only when the locale's display language is exactly "English".
		String locale = conf.locale.getDisplayLanguage();

		if (locale.equals("English")) {
			// Up to one mile (1609.34 m) the distance is shown in feet, rounded to the nearest
			// foot by adding 0.5 before truncating. Beyond that it is shown in miles, rounded to
			// two decimals through Math.round(x*100)/100.
			if (distance <= 1609.34) {
				float disnum = 3.28084F * (float) distance;
				activity_runDistanceKmText.setText("ft");
				activity_runDistanceText.setText(Integer.toString((int) (disnum + 0.5)));
			} else {
				float disnum = 0.0006214F * (float) distance;
				disnum = (float) Math.round(disnum * 100) / 100;
				activity_runDistanceKmText.setText("mi");
				activity_runDistanceText.setText(Float.toString(disnum));
			}
		} else {
			// Kilometres, rounded up to two decimals by getNum and printed by getDouble without
			// trailing zeros.
			double km = getNum(distance / 1000);
			activity_runDistanceText.setText(getDouble(km));
		}
		double calories = getNum(cal);
		activity_walkCountText.setText(step + "");
		activity_runTimeText.setText(activityTime + "");
		Log.e("distance====>>>", distance + "");
		Log.e("activityTime====>>>", activityTime + "");
		// When no entry has steps, distance is also zero, so this branch keeps both speed formulas
		// from dividing by zero.
		if (distance == 0 && activityTime <= 0) {
			activity_walkSpeedText.setText("0");
		} else {
			if (locale.equals("English")) {
				float disnum = 3.28084F * (float) distance;
				Log.e("div disnum====>>>", disnum / activityTime + "");
				// Feet per active entry; adding 0.5 before the int cast rounds to the nearest
				// whole number.
				disnum = disnum / activityTime + 0.5F;
				activity_MMinText.setText("ft/min");
				activity_walkSpeedText.setText(Integer.toString((int) disnum));
			} else {
				// Metric speed is metres per active entry, rounded up to two decimals.
				activity_walkSpeedText.setText(getDouble(new BigDecimal(
						distance / activityTime).setScale(2,
						BigDecimal.ROUND_UP).doubleValue()));
			}
		}
		activity_caloriesText.setText(calories + "");
	}

	/**
	 * "#.##" prints at most two decimals and drops trailing zeros: 1.50 gives "1.5" and 2.0 gives
	 * "2".
	 */
	private String getDouble(double b) {
		Format f = new DecimalFormat("#.##");
		return f.format(b);
	}

	/**
	 * Binds the views, gives both buttons the same listener class and defers chart drawing until
	 * layout. onCreate calls this before rlist is set, which works because the layout callback
	 * only runs later.
	 */
	private void init() {
		activeRecordShareEdit = (EditText) findViewById(R.id.activeRecordShareEdit);

		activity_caloriesText = (TextView) findViewById(R.id.activity_caloriesText);
		activity_walkSpeedText = (TextView) findViewById(R.id.activity_walkSpeedText);
		activity_runDistanceText = (TextView) findViewById(R.id.activity_runDistanceText);
		activity_runDistanceKmText = (TextView) findViewById(R.id.textView1);
		activity_MMinText  = (TextView) findViewById(R.id.textViewMMin);
		activity_runTimeText = (TextView) findViewById(R.id.activity_runTimeText);
		activity_walkCountText = (TextView) findViewById(R.id.activity_walkCountText);
		activity_start_time_text = (TextView) findViewById(R.id.activity_start_time_text);
		activity_end_time_text = (TextView) findViewById(R.id.activity_end_time_text);

		active_RecordCancelBtn = (Button) findViewById(R.id.active_RecordCancelBtn);
		active_RecordCancelBtn.setOnClickListener(new mOnClickListener());
		activeRecordShareBtn = (Button) findViewById(R.id.activeRecordShareBtn);
		activeRecordShareBtn.setOnClickListener(new mOnClickListener());
		activity_active_rl = (RelativeLayout) findViewById(R.id.activity_active_rl);
		ViewTreeObserver vto = activity_active_rl.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				// 避免重复添加graphView
				if (graph_ll_width == 0) {
					// The listener removes itself on its first pass, while graph_ll_width is still
					// 0, so draw runs once.
					activity_active_rl.getViewTreeObserver()
							.removeGlobalOnLayoutListener(this);
					graph_ll_width = activity_active_rl.getWidth();
					Log.e("Width", Integer.toString(activity_active_rl.getWidth()));
					draw(rlist);
				} else
					return;
			}
		});
	}

	/**
	 * Builds a RecordView as wide as the container and as tall as its layout params. It scales the
	 * values so the largest maps to the layout_y_170 dimension and adds the view to the container.
	 */
	private void draw(ArrayList<Integer> list) {
		graphView = new RecordView(ActiveRecordActivity.this, graph_ll_width,
				activity_active_rl.getLayoutParams().height,list);
		graphView.setOneColor(true);
		graphView.setMintime(mintime);
		graphView.setMaxtime(maxtime);
		graphView.setWidth(graph_ll_width);
		int hMax = (int) getResources().getDimension(R.dimen.layout_y_170);
		// 获取当前所传recordList中的最大值
		int max = 0;
		for (int k = 0; k < list.size(); k++) {
			if (list.get(k) > max)
				max = list.get(k);
		}
		// 获得高度RATIO
		double x = (double) hMax / (double) max;
		// 按最大值缩放list中数据
		ArrayList<Integer> scaledList = new ArrayList<Integer>();
		// Example: hMax 170 px and max 340 give x = 0.5, so a value of 100 becomes 50.
		for (int j = 0; j < list.size(); j++) {
			scaledList.add((int) (list.get(j) * x));
		}

		// 根据list、容器row宽度动态设置condence
		double barSpan = (double) graph_ll_width / scaledList.size();
		// The bar width is the container width divided by the entry count, floored: 720 px with 48
		// entries gives 15. With more than 50 entries a fixed width of 8 is passed instead.
		int barWidth = (int) new BigDecimal(barSpan).setScale(0,
				BigDecimal.ROUND_DOWN).doubleValue();
		graphView.setTimes(x);
		if (scaledList.size() > 50) {
			graphView.setGraphData(getResources().getColor(
					R.color.transparent),
					8, 1, new int[] { Color.rgb(105, 189, 0) }, scaledList);
		} else {
			graphView.setGraphData(getResources().getColor(
					R.color.transparent),
					barWidth, 1, new int[] { Color.rgb(105, 189, 0) }, scaledList);
		}
		activity_active_rl.addView(graphView);
	}
	@SuppressWarnings("null")
	private void getdata(ArrayList<Integer> list) {
		int step = 0, time = 0;
		double distance = 0.0, cal = 0.0,previousRate = 0.0,nextRate,rawRate;
		if (list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				step+=list.get(i);
				double step_s = (double) list.get(i) / 30.0;
				double is = (double) list.get(i) / 60.0;
				cal += (weight * 0.0005 + (is - 1.0) * 0.005) * is * 60.0;

				if (list.get(i) > 0) {
					time++;
				}
				if(i == list.size()-1){
					nextRate = 0.0;
					
				}else{
					
					if(i == 0){
						nextRate = 0.0;
					}else{
						nextRate = (double)list.get(i + 1) / 30.0;
					}
					
				}
				rawRate = step_s;
				if(step_s < 6){
					if(previousRate > step_s){
						if(previousRate > nextRate){
							step_s = previousRate;
						}else{
							step_s = nextRate ;
						}
						
					}else {
						if(nextRate > step_s){
							step_s = nextRate;
							
						}else{
							
						}
					}
					
				}
				previousRate = rawRate;
				
				
				if (step_s > 2.0 && step_s < 3.0) {

					distance += list.get(i) * ((double) height / 100.0 / 4.0);
				} else if (step_s >= 3.0 && step_s < 4.0) {

					distance += list.get(i) * ((double) height / 100.0 / 3.0) * 1.2;
				} else if (step_s >= 4.0 && step_s < 4.4) {

					distance += list.get(i) * ((double) height / 100.0 / 2.0);
				} else if (step_s >= 4.4 && step_s < 5.4) {
					double a;

					if (height < 160.0) {
						a = 1.05;// 最大步长 对应的步频
					} else if (height >= 180.0) {
						a = 1.35;// 最大步长 对应的步频
					} else {
						a = 1.05
								+ (height - 160.0) * (height - 160.0) * 0.0012;

					}

					if (a > 1.35) {
						a = 1.35;
					} else if (a < 1.05) {
						a = 1.05;
					}

					distance += list.get(i) * ((double) height / 100.0 / 2.0)
							* (a);
				} else if (step_s >= 5.4 && step_s < 6.0) {
					distance += list.get(i) * ((double) height / 100.0 / 1.5);
				} else if (step_s >= 6.0 && step_s < 8.0) {
					distance += list.get(i) * ((double) height / 100.0);
				} else if (step_s >= 8.0) {
					distance += list.get(i) * (1.2 * ((double) height / 100.0));
				}

			}

			activity_runTimeText.setText((time) + "");
			activity_walkCountText.setText(ALLSTEP + "");
			activity_runDistanceText.setText((getNum(distance / 1000.0))
					+ "");
			// Divides the already rounded kilometre value by the count of active entries, not
			// metres.
			activity_walkSpeedText
					.setText((getNum(distance / 1000.0) / time)
							+ "");
			activity_caloriesText.setText(getNum(cal) + "");

		}

	}

	/**
	 * ROUND_UP rounds away from zero at two decimals, so 1.231 gives 1.24. new BigDecimal(double)
	 * keeps the exact binary value, so 0.1 becomes 0.11.
	 */
	private double getNum(double d) {
		BigDecimal ww = new BigDecimal(d);
		double www = ww.setScale(2, BigDecimal.ROUND_UP).doubleValue();
		return www;
	}

	private void queryOriginalData(String Date) throws JException {
		// callbackByExchange recognises the reply by this same service name.
		Uoi uoi = new Uoi("queryOriginalData");
		uoi.set("user_id", GazelleApplication.USER_ID);
		uoi.set("sport_date", Date);
		ServicesBase.connectService(ActiveRecordActivity.this, uoi,
				 true);

	}

	/**
	 * Acts only on a non-null reply with a positive iCode. Rows are appended to slist without
	 * clearing it, so repeated replies accumulate. getdata runs after any successful service, not
	 * only queryOriginalData.
	 */
	public void callbackByExchange(Uoi uoi, final Uoo uoo) {
		try {
			if (uoo != null && uoo.iCode > 0) {
				if (uoi.sService.equals("queryOriginalData")) {
					DataSet ds = uoo.getDataSet("ds");
					// Copies each row's sport_date, pager and step_num strings into a DateStep.
					for (int i = 0; i < ds.size(); i++) {
						Row row = (Row) ds.get(i);
						DateStep datestep = new DateStep();
						datestep.setSport_date(row
								.getString("sport_date"));
						datestep.setPage(row.getString("pager"));
						datestep.setStep_num(row
								.getString("step_num"));
						slist.add(datestep);
					}
					
				}
				
				getdata(newList);
			}
		} catch (JException e) {
			e.printStackTrace();
		}
	}

	private class mOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			// The two buttons are told apart by view id.
			switch (v.getId()) {
			case R.id.active_RecordCancelBtn:
				ActiveRecordActivity.this.finish();
				break;
			case R.id.activeRecordShareBtn:

				// f stays null if the screenshot throws, and sharing still goes ahead with text
				// only.
				File f = null;
				try {
					f = takeScreenShot(getWindow().peekDecorView(),
							Environment.getExternalStorageDirectory().getPath());
				} catch (Exception e) {
					e.printStackTrace();
				}

				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				// This call replaces the type set on the line above, so the intent is sent as
				// image/png.
				intent.setType("image/png");
				if (f != null) {
					Uri uri = Uri.fromFile(f);
					intent.putExtra(Intent.EXTRA_STREAM, uri);
				}

				intent.putExtra(Intent.EXTRA_SUBJECT, "share");
				intent.putExtra(Intent.EXTRA_TEXT, activeRecordShareEdit
						.getText().toString());
				// The chooser is titled with the activity's title.
				startActivity(Intent.createChooser(intent, getTitle()));
				break;

			}

		}
	}

	/**
	 * Crops the decor view's drawing cache. The crop starts layout_y_100 from the top, spans
	 * SCREEN_WIDTH, and is SCREEN_HEIGHT minus layout_y_180 tall. It writes the result to
	 * "Plus.png" at the external storage root, replacing any earlier file.
	 */
	public File takeScreenShot(View view, String string) throws Exception {

		File file = null;
		view.setDrawingCacheEnabled(true); // 打开"添加图层缓存到Bitmap"的开关
		view.buildDrawingCache(); // 开始添加
		Bitmap b = view.getDrawingCache();// 从缓存中获取截图Bitmap对象
		Canvas canvasTemp = new Canvas(b);// 把它放到一个Canvas画布对象中
		int bitWidth = b.getWidth();
		int bitheight = b.getHeight();
		// A crop larger than the cached bitmap makes createBitmap throw. That exception leaves
		// this method and is caught in onClick.
		b = Bitmap.createBitmap(
				b,
				0,
				(int) (getResources().getDimension(R.dimen.layout_y_100) + 0),
				GazelleApplication.SCREEN_WIDTH,
				GazelleApplication.SCREEN_HEIGHT
						- (int) getResources().getDimension(R.dimen.layout_y_180));// 根据参数绘制裁剪后的图
		Paint paint = new Paint(); // 新建一个画笔
		paint.setColor(Color.YELLOW);
		canvasTemp.save(); // “保存”
		canvasTemp.restore();

		try {
			String tempPath = Environment.getExternalStorageDirectory()
					.getPath();
			File pathfile = new File(tempPath);
			if (!pathfile.exists()) {
				pathfile.mkdirs();
			}
			// file is set before the stream opens, so a failed write still returns a non-null
			// File.
			file = new File(Environment.getExternalStorageDirectory()
					.getPath() + File.separator + "Plus" + ".png");
			FileOutputStream fos = new FileOutputStream(file);
			if (null != fos) {
				// PNG is lossless, so the quality argument has no effect on the output.
				b.compress(Bitmap.CompressFormat.PNG, 90, fos);// （格式、质量,截图Bitmap对象）
				fos.close();
			}

		} catch (Exception e) {
			Log.e("tag", e.getCause().toString());
			e.printStackTrace();
		}

		return file;

	}

}
