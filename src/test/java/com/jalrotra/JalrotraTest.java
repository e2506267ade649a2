/*
 * Robolectric tests of the jalrotra ad code against a local HTTP server that answers as both the
 * ad and the statistics server. The test class is itself the observer for requests and downloads.
 * Each callback puts its result on a blocking queue, and result waits up to five seconds for the
 * next one, returning null if none arrives. Setup points both controllers' SERVER_URL at the
 * server and gives it a click URL, without which the server fails ad requests.
 */
package com.jalrotra;

import static com.dornelio.activity.AppCatalogTest.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;

import com.jalrotra.ad.interstitial.*;
import com.jalrotra.internal.net.*;

import java.nio.file.*;
import java.util.concurrent.*;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class JalrotraTest implements SimpleHttpObserver, SimpleFileDownloadObserver {
	StubServer server;
	BlockingQueue<Object> results = new LinkedBlockingQueue<Object>();

	public void onSuccess(String reply) { results.add(reply); }
	public void onSuccess(byte[] data) { results.add(data); }
	/**
	 * A failure is queued as the string failure, so a test can tell it apart from a reply or
	 * bytes.
	 */
	public void onFailure() { results.add("failure"); }

	Object result() throws InterruptedException {
		return results.poll(5, TimeUnit.SECONDS);
	}

	@Before
	public void start() throws Exception {
		server = new StubServer();
		server.adUrl = "market://details?id=game";
		JalrotraRequestController.SERVER_URL = server.url + "ad";
		StatsRequestController.SERVER_URL = server.url + "stats";
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void interstitialLoadsShowsOpensAndReloads() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		IInterstitial ad = new JalrotraInterstitialAd();
		assertEquals("jalrotra", ad.name());
		ad.init(activity, "slot1");
		// The test never calls loadAd, so init alone is expected to start loading.
		await(ad::isready);
		ad.show();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(server.adUrl, intent.getDataString());
		// Clearing adUrl makes the server fail ad requests. The reload that follows the dismissal
		// still reaches the server but loads nothing, so isready stays false.
		server.adUrl = null;
		dialog.dismiss();
		// Two ad requests are expected: the first load and the reload after the dialog closes.
		await(() -> server.received.stream().filter("/ad {\"id\":\"slot1\",\"package\":\"com.dornelio\"}"::equals).count() == 2);
		assertFalse(ad.isready());
		// Show and click each post one statistics event.
		await(() -> server.received.containsAll(java.util.Arrays.asList("/stats {\"event\":\"show\",\"id\":\"slot1\"}", "/stats {\"event\":\"click\",\"id\":\"slot1\"}")));
	}

	@Test
	public void requestsReplyAndDownloadsCheckTheirMd5() throws Exception {
		JalrotraRequestController controller = JalrotraRequestController.getInstance();
		controller.init();
		controller.postRequest("{\"id\":\"slot2\"}", this);
		JSONObject ad = new JSONObject((String) result());
		// The server records the path and the body, which confirms the JSON was posted unchanged.
		assertEquals("/ad {\"id\":\"slot2\"}", server.received.get(0));
		controller.download(ad.getString("image"), ad.getString("md5"), this);
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/placeholder.png")), (byte[]) result());
		// A wrong md5 must turn the same download into a failure.
		controller.download(ad.getString("image"), "00000000000000000000000000000000", this);
		assertEquals("failure", result());
	}

	@Test
	public void statisticsTryThreeTimes() throws Exception {
		StatsRequestController.getInstance().init();
		// With two failures queued the third try succeeds, and with three every try fails. So each
		// addRequest is expected to try three times, and the server sees 3 plus 3 requests.
		server.statsFailures = 2;
		StatsRequestController.getInstance().addRequest(new JSONObject(), this);
		assertEquals("ok", result());
		server.statsFailures = 3;
		StatsRequestController.getInstance().addRequest(new JSONObject(), this);
		assertEquals("failure", result());
		assertEquals(6, server.received.size());
	}
}
