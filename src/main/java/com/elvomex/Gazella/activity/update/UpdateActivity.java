/*
 * Shows a firmware update screen and checks whether the paired band needs new firmware. A tap on
 * the update button works only when the phone battery is above 10 percent. It then finds or
 * selects the band, scans for it by Bluetooth LE, connects if needed and sends "FWVERSION". The
 * band's reply comes back through mHandler and is compared with the last byte of a bundled
 * APPA.BIN image; a newer bundled version opens UpdateDialog. A 15 second timeout stops the scan
 * and reports failure unless a reply has set connected first.
 */
package com.elvomex.Gazella.activity.update;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannetia.Gazella.BroadcastReceiver.PhoneService;
import com.lannetia.Gazella.synchronous.DeviceScanActivity;
import com.lannetia.Gazella.utils.LoadingProgressDialog;
import com.lannetia.Gazella.utils.ToastUtils;
import com.elvomex.newband.BaseActivity;
import com.elvomex.newband.GazelleApplication;
import com.elvomex.partner.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class UpdateActivity extends BaseActivity {
	private Button update_btn;
	/** Bluetooth Adapter. */
	private BluetoothAdapter bluetoothAdapter;
	/** The request code of startActivityForResult(). (select device) */
	private static final int REQUEST_SELECT_DEVICE = 1;
	/** The request code of startActivityForResult(). (request BT on) */
	private static final int REQUEST_ENABLE_BT = 2;

	private LoadingProgressDialog dialog;

	private Button update_Cancelbtn;

	/**
	 * Created in onCreate, registered in onResume and unregistered in onPause, so battery readings
	 * only arrive while the screen is in front.
	 */
	private BatteryReceiver receiver = null;

	private ImageView imgUpdate;
	private ImageView imgUpdate2;

	private TextView tvTip2;

	/**
	 * Battery percentage from the last battery broadcast; it stays 0 until one arrives, which
	 * blocks the update button.
	 */
	private int electricity;

	private class BatteryReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, android.content.Intent intent) {
			int current = intent.getExtras().getInt("level");// 获得当前电量
			int total = intent.getExtras().getInt("scale");// 获得总电量
			// Integer percentage of level over scale, for example level 9 with scale 50 gives 18,
			// which passes the over-10 check on the button.
			electricity = (int) (current * 100 / total);
			Log.e("", "-------手机电量:" + electricity + "------------------");
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_layout);

		receiver = new BatteryReceiver();
		update_btn = (Button) findViewById(R.id.update_btn);

		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		bluetoothAdapter = bluetoothManager.getAdapter();

		this.imgUpdate = (ImageView) findViewById(R.id.update_img);
		this.imgUpdate2 = (ImageView) findViewById(R.id.update_img2);
		this.tvTip2 = (TextView) findViewById(R.id.update_tips2);
		GazelleApplication app = (GazelleApplication) getApplication();
		int type = app.getBandType();
		// Band type 1 keeps the first image; type 2 and any other value hide it and show a
		// single-LED or 12-LED picture with matching tip text.
		if (type == 1) {
			imgUpdate2.setVisibility(View.GONE);

		} else if (type == 2) {
			imgUpdate.setVisibility(View.GONE);
			imgUpdate2.setBackground(getResources().getDrawable(R.drawable.ledsingle));
			tvTip2.setText(getResources().getString(R.string.updatetips2_type2));
		} else {
			imgUpdate.setVisibility(View.GONE);
			imgUpdate2.setBackground(getResources().getDrawable(R.drawable.led12));
			tvTip2.setText(getResources().getString(R.string.updatetips2_type3));
		}

		update_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (electricity > 10) {
					dialog = LoadingProgressDialog.createDialog(UpdateActivity.this);
					dialog.setMessage(getResources().getString(R.string.update3));
					dialog.show();
					// Cleared before each attempt so the 15 second timeout can tell whether a
					// version reply arrived this time.
					connected = false;
					stopService(new Intent(UpdateActivity.this, PhoneService.class));
					// Version replies and connection events must reach this screen's handler, not
					// a previous one.
					GazelleApplication.mService.setActivityHandler(mHandler);
					searchBluetooth();

				} else {
					ToastUtils.showTextToast(UpdateActivity.this, getResources().getString(R.string.update1));
				}
			}
		});

		findViewById(R.id.update_Cancelbtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	/**
	 * Reads the whole bundled firmware image and takes its last byte as the bundled version
	 * number. Users whose ID starts with "HD011" get the image under /assets/partner, all others
	 * the one under /assets. Throws IOException if the stream cannot be read.
	 */
	private int getBundledVersion() throws IOException {
		byte[] image;
		GazelleApplication app = (GazelleApplication) getApplication();
		if (app.getCurrentUser().getID().substring(0, 5).equals("HD011")) {
			InputStream imageStream = getClass().getResourceAsStream("/assets/partner/APPA.BIN");
			image = inputStreamToByte(imageStream);
		} else {
			InputStream imageStream = getClass().getResourceAsStream("/assets/APPA.BIN");
			image = inputStreamToByte(imageStream);
		}
		return image[image.length - 1];
	}

	/**
	 * 将InputStream转换成byte数组
	 * 
	 * @param is
	 * @return
	 * @throws IOException
	 */
	private byte[] inputStreamToByte(InputStream is) throws IOException {
		// Reads until end of stream. A missing resource gives a null stream and fails at the first
		// read. The stream is closed once read.
		ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
		try {
			int ch;
			while ((ch = is.read()) != -1) {
				bytestream.write(ch);
			}
		} catch (IOException e) {
			throw e;
		} finally {
			is.close();
		}
		byte imgdata[] = bytestream.toByteArray();
		bytestream.close();
		return imgdata;
	}

	/** Pause process */
	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume; unregistering a receiver that is not registered
		// would throw.
		unregisterReceiver(receiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 动态注册一个广播接收者,接收手机电量
		IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// Battery-changed broadcasts are sticky, so the receiver gets the current level right
		// after it registers.
		registerReceiver(receiver, filter);
	}

	/**
	 * 向牌子发检查版本的命令
	 */
	private void sendVer() {
		Log.e("", "--------------FWVERSION--------------------");
		GazelleApplication.mService.setActivityHandler(mHandler);
		GazelleApplication.mService.sendData("FWVERSION");
	}

	/**
	 * 判断蓝牙状态
	 */
	private void searchBluetooth() {
		// Three outcomes: ask to enable Bluetooth and come back through onActivityResult, pick a
		// device in DeviceScanActivity when no address is stored, or scan straight away for the
		// stored address.
		if (!bluetoothAdapter.isEnabled()) {
			Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
		} else {
			Log.e("", "=====>>>GazelleApplication.DEVICE_ADDRESS" + GazelleApplication.DEVICE_ADDRESS);
			if (GazelleApplication.DEVICE_ADDRESS == null || GazelleApplication.DEVICE_ADDRESS.equals("")) {
				final Intent newIntent = new Intent(this, DeviceScanActivity.class);
				startActivityForResult(newIntent, REQUEST_SELECT_DEVICE);
			} else {
				Log.e("", "DEVICE_ADDRESS==============>>" + GazelleApplication.DEVICE_ADDRESS);
				ble();
			}
		}
	}

	/**
	 * On a selected device, store its address and scan for it; once Bluetooth
	 * has been enabled, search again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_SELECT_DEVICE:
			// When DeviceScanActivity returns with success
			if (resultCode == Activity.RESULT_OK && data != null) {
				final String deviceAddress = data.getStringExtra(BluetoothDevice.EXTRA_DEVICE);
				GazelleApplication.DEVICE_ADDRESS = deviceAddress;
				ble();
			}
			break;
		case REQUEST_ENABLE_BT:
			// When the request to enable Bluetooth returns
			if (resultCode == Activity.RESULT_OK) {
				// Bluetooth is now enabled, so search for device
				searchBluetooth();
			}
			break;
		default:
			break;
		}
	}

	private Runnable runnable;

	@SuppressLint("NewApi")
	private void ble() {
		GazelleApplication.mService.disconnect();// 断开连接
		GazelleApplication.mService.close();// 关闭连接
		Log.e("", "---------执行搜索------------------------");

		bluetoothAdapter.startLeScan(mLeScanCallback);

		// 15秒后停止搜索
		runnable = new Runnable() {
			@Override
			public void run() {
				Log.e("", "-=====>>>---停止搜索------------------");
				bluetoothAdapter.stopLeScan(mLeScanCallback);
				if (!connected) {
					dialog.dismiss();
					Log.e("", "=====>>>dismiss 44444");
					ToastUtils.showTextToast(UpdateActivity.this, getResources().getString(R.string.update2));
				}
			}
		};
		// After 15000 ms the scan stops; without a reply the progress dialog closes and an error
		// toast appears. A version reply removes this callback.
		handlerDelay.postDelayed(runnable, 15000);
	}

	private Handler handlerDelay = new Handler();

	private boolean connected = false;
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 蓝牙广播返回
				Log.e("", "1111111111111111111111111");
				bluetoothAdapter.stopLeScan(mLeScanCallback);
				sendVer();
				break;
			case 0:// 返回数据
				connected = true;
				System.out.println("返回数据");
				byte[] result = (byte[]) msg.obj;
				String str = "";
				// Each byte becomes one char, so the reply is read as single-byte text.
				for (int i = 0; i < result.length; i++) {
					str += (char) result[i];

				}
				Log.e("", "========" + str);

				if (str.substring(0, 9).equals("FWVERSION")) {
					// Takes the four characters after "FWVERSION" and drops V and dots. For
					// example "V1.2" becomes 12, and a bundled last byte of 13 makes 12 < 13 and
					// opens UpdateDialog.
					String version = str.substring(9, 13);
					try {
						int nowV = Integer.parseInt(version.replace("V", "").replace(".", ""));

						int v = getBundledVersion();
						if (nowV < v) {
							final Intent i = new Intent(UpdateActivity.this, UpdateDialog.class);
							i.putExtra("V", version);
							startActivityForResult(i, 1000);
						} else {
							ToastUtils.showTextToast(UpdateActivity.this, getResources().getString(R.string.update8));
						}

						Log.e("", "=====>>>dismiss1111");
						dialog.dismiss();
						handlerDelay.removeCallbacks(runnable);
					} catch (IOException e) {
						Log.e("", "=====>>>dismiss 222222");
						dialog.dismiss();
						handlerDelay.removeCallbacks(runnable);
						ToastUtils.showTextToast(UpdateActivity.this, getResources().getString(R.string.update8));
						e.printStackTrace();
					}
				}
				break;
			case 109:
				// CONNECTED equal to -1 means no live link: the service is set up and told to
				// connect to the stored address. Otherwise the version command is sent over the
				// existing link.
				if (GazelleApplication.CONNECTED == -1) {

					if (GazelleApplication.mService != null) {
						GazelleApplication.mService.initialize();
						GazelleApplication.mService.setActivityHandler(mHandler);
						GazelleApplication.mService.connect(GazelleApplication.DEVICE_ADDRESS);// 连接蓝牙设备
					}
				} else {
					if (GazelleApplication.mService != null) {
						GazelleApplication.mService.setActivityHandler(mHandler);
						sendVer();
					}
				}

				break;
			case -1:
				Log.e("", "=====>>>dismiss 33333");
				break;
			}
		}
	};

	// Device scan callback.
	@SuppressLint("NewApi")
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
			// Scan results arrive off the UI thread, so the address check and the handler message
			// run on the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Log.e("", "device=====" + device.getAddress());
					if (device.getAddress().equals(GazelleApplication.DEVICE_ADDRESS)) {
						Message msg = new Message();
						msg.what = 109;
						mHandler.sendMessage(msg);
					}
				}
			});
		}
	};
}
