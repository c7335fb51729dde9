/*
 * Scans for Bluetooth LE devices only while in the foreground, from onResume to onPause, and adds
 * each new address to the list once. The addresses list and the adapter's rows are kept in step,
 * so a row's position indexes its address. A tap stops the scan, sets RESULT_OK with that address
 * and finishes. Leaving any other way gives the caller no result intent.
 */
package com.lannetia.Gazella.synchronous;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elvomex.newband.BaseActivity;
import com.elvomex.partner.R;

import java.util.ArrayList;

/**
 * Lists the Bluetooth LE devices found while the screen shows; a tap returns the device's address
 * under BluetoothDevice.EXTRA_DEVICE.
 */
public class DeviceScanActivity extends BaseActivity {
	private BluetoothAdapter bluetoothAdapter;
	private ArrayList<String> addresses = new ArrayList<String>();
	private ArrayAdapter<String> listAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_list);
		bluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		listAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView list = (ListView) findViewById(R.id.device_list);
		list.setAdapter(listAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The scan is stopped here as well as in onPause, so it ends as soon as a device
				// is picked.
				bluetoothAdapter.stopLeScan(mLeScanCallback);
				Intent result = new Intent();
				// Positions line up because an address and its row are always appended together.
				result.putExtra(BluetoothDevice.EXTRA_DEVICE, addresses.get(position));
				setResult(Activity.RESULT_OK, result);
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		bluetoothAdapter.startLeScan(mLeScanCallback);
	}

	@Override
	protected void onPause() {
		super.onPause();
		bluetoothAdapter.stopLeScan(mLeScanCallback);
	}

	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
			// Scan results may arrive off the main thread, so the list and adapter are touched
			// only on the UI thread, which keeps them in step.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A device advertises repeatedly, and only the first sighting of an address
					// adds a row; for example, three advertisements from two devices give two
					// rows.
					if (!addresses.contains(device.getAddress())) {
						addresses.add(device.getAddress());
						// Devices with no name get the unknown_device string, and each row shows
						// the name and address on two lines.
						String name = device.getName() == null ? getString(R.string.unknown_device) : device.getName();
						listAdapter.add(name + "\n" + device.getAddress());
					}
				}
			});
		}
	};
}
