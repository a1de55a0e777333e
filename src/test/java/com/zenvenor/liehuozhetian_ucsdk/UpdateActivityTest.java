/*
 * Runs UpdateActivity against a local HttpServer that answers every request with the update XML,
 * using the status and version each test sets first. check launches the activity with fromId "2"
 * and turns the main looper until the worker thread's answer has finished the activity or opened a
 * dialog. The three cases cover a differing version, the installed one and a failed request.
 */
package com.zenvenor.liehuozhetian_ucsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

// The update server is a loopback HttpServer set as the JVM's HTTP proxy, so no request leaves.
@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {
	private HttpServer server;
	private int status;
	private String version;
	/**
	 * Written on the server's thread and read on the test thread, hence volatile.
	 */
	private volatile String requested;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which is read back for the proxy setting.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Through a proxy the request line carries the full URL, so the test checks only its
			// end.
			requested = exchange.getRequestURI().toString();
			byte[] body = ("<update><version>" + version + "</version><url>http://cdn.example/lyzt/kudong360rxly.apk</url></update>")
					.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		// HttpURLConnection routes plain http through these properties, so the request for
		// GlobalConfig.UPDATE_URL reaches this server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	@After
	public void stopServer() {
		// Cleared so that later tests in the same JVM connect directly again.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}

	// Starts the check as A_CheckUpdate does and waits for its answer on the main thread.
	private UpdateActivity check() throws InterruptedException {
		UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class,
				new Intent().putExtra("fromId", "2")).setup().get();
		// At most 400 rounds of 25 ms, about 10 s; the handler's message runs only when the paused
		// main looper is idled.
		for (int i = 0; i < 400 && !activity.isFinishing() && ShadowAlertDialog.getLatestDialog() == null; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return activity;
	}

	@Test
	public void newerVersionOffersApkToBrowser() throws Exception {
		status = 200;
		version = "1.0.2";
		UpdateActivity activity = check();
		assertTrue(requested.endsWith("/kudong360rxly.xml?fromId=2"));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://cdn.example/lyzt/kudong360rxly.apk", view.getDataString());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void installedVersionFinishesQuietly() throws Exception {
		status = 200;
		// The same as the installed versionName, so no dialog appears.
		version = "1.0.1";
		assertTrue(check().isFinishing());
		assertNull(ShadowAlertDialog.getLatestDialog());
	}

	@Test
	public void missingFileToastsFailure() throws Exception {
		// HttpURLConnection throws on a 404 when the body is read, so the handler gets no version
		// or url.
		status = 404;
		version = "1.0.2";
		assertTrue(check().isFinishing());
		assertEquals("检查更新失败", ShadowToast.getTextOfLatestToast());
	}
}
