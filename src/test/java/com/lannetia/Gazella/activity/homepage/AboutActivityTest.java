/*
 * Checks the about screen against the real ServicesBase exchange. One test starts a Python stub on
 * the port named in server_url and expects the server's values on screen; the other has nothing
 * listening and expects the placeholder texts. open waits on the loading dialog, because the
 * exchange runs on its own thread and its callback is posted to the main looper, which Robolectric
 * runs only when idled.
 */
package com.lannetia.Gazella.activity.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.elvomex.newband.GazelleApplication;
import com.elvomex.partner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.Socket;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

	/** Opens the screen for this user and waits until the server exchange has called back. */
	private AboutActivity open(String userId) throws InterruptedException {
		GazelleApplication.USER_ID = userId;
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		Dialog loading = ShadowDialog.getLatestDialog();
		// This loops up to 500 rounds of 20 ms, about 10 s. Each idle lets a posted callback run,
		// and that callback dismisses the dialog and ends the loop.
		for (int i = 0; i < 500 && loading.isShowing(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return about;
	}

	private static String text(AboutActivity about, int id) {
		return ((TextView) about.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheVersionAndTheUsersBandFromTheServer() throws Exception {
		// The port comes from server_url, so the stub listens where the app posts; the URL must
		// name a port, or getPort returns -1.
		int port = new URL(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort();
		// The script path is relative to the working directory, and inheritIO sends the stub's
		// output to the test log.
		Process server = new ProcessBuilder("python3", "stubs/exchange_server.py", String.valueOf(port))
				.inheritIO().start();
		try {
			// This polls up to 200 times at 50 ms, about 10 s, until the stub accepts a
			// connection; if it never does, the test goes on and fails on the values.
			for (int i = 0; i < 200; i++) {
				try (Socket s = new Socket("127.0.0.1", port)) {
					break;
				} catch (IOException notYet) {
					Thread.sleep(50);
				}
			}
			AboutActivity about = open("1001");
			assertEquals("1.0.3", text(about, R.id.v_text));
			assertEquals("H1001A2300017", text(about, R.id.SN));
			assertEquals("2024-03-18", text(about, R.id.fwv));
			// ab_str2 shows for user 1001 and stays hidden for 1002, so its visibility follows the
			// server's reply for each user.
			assertEquals(View.VISIBLE, about.findViewById(R.id.ab_str2).getVisibility());

			AboutActivity other = open("1002");
			assertEquals("H2005B2300342", text(other, R.id.SN));
			assertEquals(View.GONE, other.findViewById(R.id.ab_str2).getVisibility());

			about.findViewById(R.id.returnBtn).performClick();
			assertTrue(about.isFinishing());
		} finally {
			// waitFor after destroy makes sure the stub has exited and freed the port before the
			// next test.
			server.destroy();
			server.waitFor();
		}
	}

	@Test
	public void opensWithTheLayoutsTextsWhenTheServerIsDown() throws Exception {
		// With nothing on the port, the exchange fails and the callback gets null; only the
		// version is still filled in, since it does not come from the server.
		AboutActivity about = open("1001");
		assertEquals("1.0.3", text(about, R.id.v_text));
		assertEquals("--", text(about, R.id.SN));
		assertEquals("--", text(about, R.id.fwv));
		assertEquals(View.GONE, about.findViewById(R.id.ab_str2).getVisibility());
	}
}
