/*
 * Drives the firmware update screen under Robolectric, with the test standing in for the band. It
 * feeds scan results, the GATT connection, service discovery and notifications through the shadow
 * adapter and BleClient's callback. Then it checks the screen's toasts, dialogs and started
 * activities. Each test starts from open, which fixes battery, band type, user ID and stored
 * address. The main looper is run by hand with idle, so each asynchronous step is flushed before
 * the next assertion.
 */
package com.elvomex.Gazella.activity.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elvomex.newband.BleClient;
import com.elvomex.newband.GazelleApplication;
import com.elvomex.partner.R;
import com.lannetia.Gazella.BroadcastReceiver.PhoneService;
import com.lannetia.Gazella.synchronous.DeviceScanActivity;
import com.lannetia.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {
	private static final String BAND = "AA:BB:CC:DD:EE:FF";
	/**
	 * The cast works only because the test application is GazelleApplication, whose onCreate has
	 * already created the BleClient.
	 */
	private final GazelleApplication app = (GazelleApplication) RuntimeEnvironment.getApplication();
	private final BluetoothAdapter adapter =
			((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
	/**
	 * connectBand and reply share this object, so notifications are raised on the same
	 * characteristic the band offers.
	 */
	private final BluetoothGattCharacteristic notify =
			new BluetoothGattCharacteristic(BleClient.NOTIFY_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The update screen, with Bluetooth on and the phone's battery at this level. */
	private UpdateActivity open(int battery, int bandType, String bandId, String storedBand) {
		// The broadcast is sticky, so a receiver registered later still reads it; level over scale
		// 100 gives the percentage, for example 5 means 5 %.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", battery)
				.putExtra("scale", 100));
		app.setBandType(bandType);
		app.setCurrentUser(new User(bandId));
		GazelleApplication.DEVICE_ADDRESS = storedBand;
		// Static fields outlive each test, so they are reset here.
		GazelleApplication.CONNECTED = -1;
		shadowOf(adapter).setEnabled(true);
		// setup runs create, start and resume, so the screen is ready for clicks.
		UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class).setup().get();
		idle();
		return update;
	}

	private UpdateActivity clickUpdate(UpdateActivity update) {
		update.findViewById(R.id.update_btn).performClick();
		idle();
		return update;
	}

	/** Plays the band: it advertises, takes the connection and is asked for its version. */
	private BluetoothGatt connectBand() {
		BluetoothDevice band = adapter.getRemoteDevice(BAND);
		// This reports the band as found by the scan the screen has started, and it assumes
		// exactly one scan is running.
		shadowOf(adapter).getSingleLeScanCallback().onLeScan(band, -60, new byte[0]);
		idle();
		// This is the first GATT opened to the band, which is the one BleClient.connect made.
		BluetoothGatt gatt = shadowOf(band).getBluetoothGatts().get(0);
		BluetoothGattService service =
				new BluetoothGattService(BleClient.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		service.addCharacteristic(notify);
		service.addCharacteristic(new BluetoothGattCharacteristic(BleClient.WRITE_UUID,
				BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
		// The service must be in place before notifyConnection, because BleClient discovers
		// services as soon as it hears of the connection and enables notifications from what it
		// finds.
		shadowOf(gatt).addDiscoverableService(service);
		shadowOf(gatt).allowCharacteristicNotification(notify);
		shadowOf(gatt).notifyConnection(BAND);
		idle();
		// By now BleClient has reported itself connected, and the screen has asked for the version
		// by writing "FWVERSION".
		assertEquals("FWVERSION", new String(shadowOf(gatt).getLatestWrittenBytes()));
		return gatt;
	}

	private void reply(BluetoothGatt gatt, String text) {
		// This uses the byte[] overload, which BleClient passes on to the screen as message 0.
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify, text.getBytes());
		idle();
	}

	@Test
	public void anOlderBandIsOfferedTheUpdate() {
		UpdateActivity update = clickUpdate(open(50, 1, "HD021A", BAND));
		Dialog loading = ShadowDialog.getLatestDialog();
		// The loading dialog stays up from the click until the version reply is handled.
		assertTrue(loading.isShowing());
		// The screen stops PhoneService before it contacts the band.
		assertEquals(PhoneService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());

		// The reply is the request text followed by the version, and the prompt is expected to get
		// only the part after "FWVERSION", here "V1.2".
		reply(connectBand(), "FWVERSIONV1.2");
		Intent offer = shadowOf(update).getNextStartedActivity();
		assertEquals(UpdateDialog.class.getName(), offer.getComponent().getClassName());
		assertEquals("V1.2", offer.getStringExtra("V"));
		assertFalse(loading.isShowing());

		// Cancel closes the update screen itself.
		update.findViewById(R.id.update_Cancelbtn).performClick();
		assertTrue(update.isFinishing());
	}

	@Test
	public void aLowBatteryStopsTheUpdate() {
		// At 5 % the screen stops with the update1 toast and never starts a scan.
		clickUpdate(open(5, 1, "HD021A", BAND));
		assertEquals(app.getString(R.string.update1), ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
	}

	@Test
	public void aBandAsNewAsTheImageIsLeftAlone() {
		UpdateActivity update = clickUpdate(open(50, 1, "HD021A", BAND));
		// With the same type-1 "HD021A" user, V1.3 brings no prompt and only the update8 toast,
		// while V1.2 is offered the update.
		reply(connectBand(), "FWVERSIONV1.3");
		assertEquals(app.getString(R.string.update8), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(update).getNextStartedActivity());
	}

	@Test
	public void partnerBandsAreComparedWithTheirOwnImage() {
		// The same V1.2 reply that an "HD021A" user is offered an update for counts as current for
		// an "HD011A" user.
		UpdateActivity update = clickUpdate(open(50, 1, "HD011A", BAND));
		reply(connectBand(), "FWVERSIONV1.2");
		assertEquals(app.getString(R.string.update8), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(update).getNextStartedActivity());
	}

	@Test
	public void aSilentBandIsReportedNotFoundAfter15Seconds() {
		clickUpdate(open(50, 1, "HD021A", BAND));
		Dialog loading = ShadowDialog.getLatestDialog();
		// After 15 s of looper time with no band found, the screen shows update2, hides the dialog
		// and stops scanning.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertEquals(app.getString(R.string.update2), ShadowToast.getTextOfLatestToast());
		assertFalse(loading.isShowing());
		assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
	}

	@Test
	public void bandTypesShowTheirOwnImageAndTip() {
		// Each row holds a band type, the drawable expected behind update_img2, and the tip string
		// expected in update_tips2.
		int[][] typeImageTip = { { 2, R.drawable.ledsingle, R.string.updatetips2_type2 },
				{ 3, R.drawable.led12, R.string.updatetips2_type3 } };
		for (int[] band : typeImageTip) {
			UpdateActivity update = open(50, band[0], "HD021A", BAND);
			// Types 2 and 3 both hide update_img.
			assertEquals(View.GONE, update.findViewById(R.id.update_img).getVisibility());
			assertEquals(band[1], shadowOf(update.findViewById(R.id.update_img2).getBackground()).getCreatedFromResId());
			assertEquals(app.getString(band[2]), ((TextView) update.findViewById(R.id.update_tips2)).getText().toString());
		}
	}

	@Test
	public void withBluetoothOffItAsksToTurnItOnThenPicksABandFromTheScan() {
		// With no stored address, the screen must ask the user to pick a band once Bluetooth is
		// on.
		UpdateActivity update = open(50, 1, "HD021A", null);
		shadowOf(adapter).setEnabled(false);
		clickUpdate(update);
		Intent enable = shadowOf(update).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
		shadowOf(adapter).setEnabled(true);
		// The adapter is enabled before the result arrives, as it would be after the user agrees.
		shadowOf(update).receiveResult(enable, Activity.RESULT_OK, null);

		Intent pick = shadowOf(update).getNextStartedActivityForResult().intent;
		assertEquals(DeviceScanActivity.class.getName(), pick.getComponent().getClassName());
		DeviceScanActivity scan = Robolectric.buildActivity(DeviceScanActivity.class, pick).setup().visible().get();
		BluetoothAdapter.LeScanCallback advertisements = shadowOf(adapter).getSingleLeScanCallback();
		// This sends three advertisements from two devices; the repeated one adds no row.
		advertisements.onLeScan(adapter.getRemoteDevice("11:22:33:44:55:66"), -70, new byte[0]);
		advertisements.onLeScan(adapter.getRemoteDevice(BAND), -60, new byte[0]);
		advertisements.onLeScan(adapter.getRemoteDevice("11:22:33:44:55:66"), -70, new byte[0]);
		idle();
		ListView list = (ListView) scan.findViewById(R.id.device_list);
		assertEquals(2, list.getAdapter().getCount());
		// Row 1 is BAND, the second new address seen.
		shadowOf(list).performItemClick(1);
		assertTrue(scan.isFinishing());
		// Picking a row stops the picker's scan, which leaves none running.
		assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());

		// The picker's result is handed back by hand, because the two activities are built
		// separately.
		shadowOf(update).receiveResult(pick, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
		// The screen stores the picked address and starts exactly one scan for it.
		assertEquals(BAND, GazelleApplication.DEVICE_ADDRESS);
		assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());
	}

	@Test
	public void theUpdatePromptShowsTheBandsVersionAndCloses() {
		// Only the "V" extra is needed; the prompt reads nothing else from its intent.
		Intent intent = new Intent(app, UpdateDialog.class).putExtra("V", "V1.2");
		UpdateDialog prompt = Robolectric.buildActivity(UpdateDialog.class, intent).setup().get();
		assertTrue(((TextView) prompt.findViewById(R.id.update_dialog_text)).getText().toString().contains("V1.2"));
		prompt.findViewById(R.id.update_dialog_btn).performClick();
		assertTrue(prompt.isFinishing());
	}
}
