/*
 * Runs one request and response per call. connectService shows an optional dialog, then starts a
 * new thread that posts JSON to server_url and parses the reply, and hands the result back on the
 * main thread. Every failure in sending or parsing ends in a null Uoo rather than an exception, so
 * callbacks must check for null. Calls share no state; each one gets its own thread and
 * connection.
 */
package com.lannetia.Gazella.exchange;

import android.util.Log;

import com.elvomex.newband.BaseActivity;
import com.elvomex.partner.R;
import com.exchange.android.engine.Uoi;
import com.exchange.android.engine.Uoo;
import com.juts.framework.vo.DataSet;
import com.juts.framework.vo.Row;
import com.lannetia.Gazella.utils.LoadingProgressDialog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

/**
 * The exchange with the app's server (the server_url setting): the request's service name and
 * values go out as JSON, and the reply's code and data set "ds" come back in a Uoo.
 */
public class ServicesBase {

	/**
	 * Exchanges off the main thread, then calls activity.callbackByExchange on the main thread,
	 * with a null Uoo when the exchange failed. With showDialog, a loading dialog shows until then.
	 */
	public static void connectService(final BaseActivity activity, final Uoi uoi, boolean showDialog) {
		// The dialog is created and shown here, so connectService must be called on the main
		// thread.
		final LoadingProgressDialog dialog = showDialog ? LoadingProgressDialog.createDialog(activity) : null;
		if (dialog != null) {
			dialog.show();
		}
		// The URL is read on the calling thread, before the worker starts.
		final String url = activity.getString(R.string.server_url);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Uoo reply = null;
				try {
					reply = exchange(url, uoi);
				} catch (Exception e) {
					Log.e("ServicesBase", uoi.sService + " failed", e);
				}
				final Uoo uoo = reply;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (dialog != null) {
							dialog.dismiss();
						}
						// This runs even after a failure, so the dialog is always dismissed and
						// the callback fires exactly once per call.
						activity.callbackByExchange(uoi, uoo);
					}
				});
			}
		}).start();
	}

	private static Uoo exchange(String url, Uoi uoi) throws Exception {
		JSONObject request = new JSONObject();
		request.put("service", uoi.sService);
		// The request body has the shape {"service": sService, "values": {...}}.
		request.put("values", new JSONObject(uoi.getValues()));
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Connecting may take up to 5 s and each read up to 10 s; either timeout throws, and the
		// exchange yields null.
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(10000);
		// setDoOutput makes the request a POST.
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/json");
		OutputStream out = conn.getOutputStream();
		out.write(request.toString().getBytes("UTF-8"));
		out.close();
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			body.write(buf, 0, n);
		}
		in.close();
		conn.disconnect();

		// The reply must be a JSON object with an int "iCode" and an array "ds"; a missing key
		// throws.
		JSONObject reply = new JSONObject(body.toString("UTF-8"));
		Uoo uoo = new Uoo();
		uoo.iCode = reply.getInt("iCode");
		JSONArray rows = reply.getJSONArray("ds");
		DataSet ds = new DataSet();
		for (int i = 0; i < rows.length(); i++) {
			JSONObject o = rows.getJSONObject(i);
			Row row = new Row();
			for (Iterator<String> keys = o.keys(); keys.hasNext();) {
				String key = keys.next();
				// Every value is stored as a string, so a number 5 becomes "5".
				row.put(key, o.getString(key));
			}
			ds.add(row);
		}
		// Rows keep the order of the reply's array and are stored under the name "ds".
		uoo.setDataSet("ds", ds);
		return uoo;
	}
}
