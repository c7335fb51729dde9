/*
 * Wraps one BluetoothGatt connection. connect closes any earlier connection and opens a new one.
 * On connect, the GATT callback discovers services and turns on notifications on the notify
 * characteristic, and only then reports through the activity handler; sendData writes to the write
 * characteristic. Alongside the messages it keeps GazelleApplication.CONNECTED at 1 only once
 * notifications are set up, and at -1 after close, disconnect or a dropped link. initialize must
 * succeed before connect does anything, and messages are lost until setActivityHandler has been
 * called.
 */
package com.elvomex.newband;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.util.UUID;

/**
 * The link to the band over Bluetooth LE. Messages to the activity's handler: 1 when connected and
 * notifications are on, 0 with a notification's bytes as obj, -1 when the link drops.
 */
public class BleClient {
	public static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	// 手环发来数据的特征
	public static final UUID NOTIFY_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
	// 向手环写数据的特征
	public static final UUID WRITE_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
	/**
	 * This is the standard Client Characteristic Configuration descriptor; writing
	 * ENABLE_NOTIFICATION_VALUE to it lets the band push notifications.
	 */
	public static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private Context context;
	private BluetoothAdapter bluetoothAdapter;
	private BluetoothGatt bluetoothGatt;
	private Handler activityHandler;

	public BleClient(Context context) {
		this.context = context;
	}

	/**
	 * Returns false when the system gives no Bluetooth service or adapter; connect then always
	 * returns false.
	 */
	public boolean initialize() {
		BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		bluetoothAdapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
		return bluetoothAdapter != null;
	}

	public void setActivityHandler(Handler handler) {
		this.activityHandler = handler;
	}

	/** Connects to the band at this address. */
	public boolean connect(String address) {
		if (bluetoothAdapter == null || address == null) {
			return false;
		}
		// Closing first keeps one GATT client open at a time, so a repeated connect to the same
		// address starts a fresh connection.
		close();
		// autoConnect is false, so this is a direct attempt; its results arrive on gattCallback
		// and reach the activity only through its handler.
		bluetoothGatt = bluetoothAdapter.getRemoteDevice(address).connectGatt(context, false, gattCallback);
		return bluetoothGatt != null;
	}

	/** Writes the text's bytes to the band's write characteristic. */
	public boolean sendData(String data) {
		// This is null while not connected or before services are discovered, and then nothing is
		// written.
		BluetoothGattCharacteristic ch = getCharacteristic(WRITE_UUID);
		if (ch == null) {
			return false;
		}
		// getBytes uses the platform default charset; for example, "FWVERSION" goes out as its
		// nine ASCII bytes.
		ch.setValue(data.getBytes());
		return bluetoothGatt.writeCharacteristic(ch);
	}

	public void disconnect() {
		if (bluetoothGatt != null) {
			bluetoothGatt.disconnect();
		}
		// CONNECTED is reset at once, without waiting for the disconnect callback, which later
		// also sends -1.
		GazelleApplication.CONNECTED = -1;
	}

	public void close() {
		if (bluetoothGatt != null) {
			bluetoothGatt.close();
			// Nulling the field turns later sends and a second close into no-ops.
			bluetoothGatt = null;
		}
		GazelleApplication.CONNECTED = -1;
	}

	private BluetoothGattCharacteristic getCharacteristic(UUID uuid) {
		BluetoothGattService service = bluetoothGatt == null ? null : bluetoothGatt.getService(SERVICE_UUID);
		return service == null ? null : service.getCharacteristic(uuid);
	}

	/**
	 * Messages carry only what and obj; with no handler set they are dropped.
	 */
	private void send(int what, Object obj) {
		if (activityHandler != null) {
			activityHandler.obtainMessage(what, obj).sendToTarget();
		}
	}

	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				// A connected link is not yet usable: nothing is reported until discovery has
				// found the notify characteristic.
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				GazelleApplication.CONNECTED = -1;
				// The activity gets -1 for any disconnect, including a failed connection attempt.
				send(-1, null);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			BluetoothGattCharacteristic ch = getCharacteristic(NOTIFY_UUID);
			// On any of these failures nothing is sent to the handler and CONNECTED keeps its old
			// value.
			if (status != BluetoothGatt.GATT_SUCCESS || ch == null || !gatt.setCharacteristicNotification(ch, true)) {
				Log.e("BleClient", "no band notifications, status " + status);
				return;
			}
			BluetoothGattDescriptor descriptor = ch.getDescriptor(CLIENT_CONFIG_UUID);
			if (descriptor != null) {
				descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				// The descriptor write is started but not awaited; 1 is reported straight after.
				gatt.writeDescriptor(descriptor);
			}
			GazelleApplication.CONNECTED = 1;
			send(1, null);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
				byte[] value) {
			// This overload hands over the value directly; the array goes to the handler as obj
			// with what 0.
			send(0, value);
		}

		// Before Android 13 the value comes on the characteristic.
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			send(0, characteristic.getValue());
		}
	};
}
