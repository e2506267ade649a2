/*
 * Robolectric tests of the AppCatalog screen against a local HTTP server that answers as the
 * catalog. Each test gives the server its ads, builds the activity, and waits for the progress bar
 * to leave. It then checks which of the content, connection-lost, no-ads or thanks views shows,
 * followed by the tabs, rows and reports behind it. Setup points Command.SERVER_URL at the server
 * and clears the static shown-package list, because that list outlives each activity.
 */
package com.dornelio.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.*;

import com.dornelio.R;
import com.dornelio.adapter.SectionsPagerAdapter;
import com.dornelio.command.Command;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AppCatalogTest {
	/**
	 * The expected URL-decoded body after the path when the single ad a.one is tapped or shown.
	 * The leading space matches how the server joins path and body, and com.dornelio is the
	 * package the app runs under in these tests.
	 */
	static final String REPORT = " data={\"type\":\"MORE\",\"from\":[\"com.dornelio\"],\"to\":[\"a.one\"]}";
	static final int[] TABS = {R.id.tabButton1, R.id.tabButton2, R.id.tabButton3, R.id.tabButton4};
	StubServer server;
	ActivityController<AppCatalog> controller;
	AppCatalog appCatalog;

	@Before
	public void start() throws Exception {
		server = new StubServer();
		Command.SERVER_URL = server.url;
		// The list is static, so rows recorded by an earlier test would otherwise carry into this
		// one.
		AppCatalog.getShownPackanges().clear();
	}

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * Polls up to 300 times, each time sleeping 10 ms on this thread and then advancing the main
	 * looper by 20 ms so posted messages run. After about 3 s of real time it fails unless done
	 * holds.
	 */
	public static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Builds one ad entry in the relaxed JSON that org.json accepts, with single quotes and
	 * unquoted keys. The name equals the package, and the icon points at the server's
	 * placeholder.png so that the fetch succeeds.
	 */
	String ad(String packageName, String categray) {
		return "{packageName:'" + packageName + "',appName:'" + packageName + "',appCategray:'" + categray
				+ "',appUrl:'market://details?id=" + packageName + "',appIcon:'" + server.url + "placeholder.png'}";
	}

	/**
	 * Registers the package with Robolectric's package manager, so that getInstalledPackages lists
	 * it.
	 */
	void install(String packageName) {
		PackageInfo packageInfo = new PackageInfo();
		packageInfo.packageName = packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(packageInfo);
	}

	/** Opens the screen on these ads and checks that, once loaded, it shows the view id. */
	void open(int id, String... ads) throws InterruptedException {
		server.ads = "[" + String.join(",", ads) + "]";
		controller = Robolectric.buildActivity(AppCatalog.class).setup();
		appCatalog = controller.get();
		// Waits on the progress bar because loading ends off the main thread. The two checks then
		// pin down which state view shows and that moreContent is gone in every other state.
		await(() -> appCatalog.findViewById(R.id.moreProcessProgressBar).getVisibility() != View.VISIBLE);
		assertEquals(id == R.id.moreContent ? View.VISIBLE : View.GONE, appCatalog.findViewById(R.id.moreContent).getVisibility());
		assertEquals(View.VISIBLE, appCatalog.findViewById(id).getVisibility());
	}

	ListView list(int page) {
		SectionsPagerAdapter adapter = (SectionsPagerAdapter) pager().getAdapter();
		// Page index 0 to 3 selects the list behind the matching tab.
		return new ListView[] {adapter.getListView1(), adapter.getListView2(), adapter.getListView3(), adapter.getListView4()}[page];
	}

	/** The first row that the page's list shows. */
	View row(int page) throws InterruptedException {
		// Rows exist only after the list's layout has run on the main looper, which await
		// advances.
		await(() -> list(page).getChildCount() > 0);
		return list(page).getChildAt(0);
	}

	ViewPager pager() {
		return appCatalog.findViewById(R.id.pager);
	}

	@Test
	public void browseListsFourCategoriesWithoutInstalledApps() throws Exception {
		install("b.installed");
		// Of the seven ads, b.installed is installed and so is left out, leaving Games 2, Tools 1,
		// News 1 and Music 1. Sport is a fifth category, and it appears on none of the four tabs.
		open(R.id.moreContent, ad("a.one", "Games"), ad("b.one", "Tools"), ad("b.installed", "Tools"), ad("a.two", "Games"),
				ad("c.one", "News"), ad("d.one", "Music"), ad("e.one", "Sport"));
		// Checked after loading, when the progress view is hidden but still holds its message.
		assertEquals("Loading...", ((TextView) appCatalog.findViewById(R.id.progressText)).getText());
		String[] categrays = {"Games", "Tools", "News", "Music"};
		int[] sizes = {2, 1, 1, 1};
		for (int i = 0; i < 4; i++) {
			assertEquals(categrays[i], ((Button) appCatalog.findViewById(TABS[i])).getText());
			assertEquals(sizes[i], list(i).getAdapter().getCount());
			System.out.println("Tab " + categrays[i] + ": " + sizes[i] + " app(s)");
		}
		int page = pager().getCurrentItem();
		View row = row(page);
		// The expected first row is indexed by whichever page is current: a.one, b.one or c.one
		// for pages 0 to 2.
		assertEquals(new String[] {"a.one", "b.one", "c.one"}[page], ((TextView) row.findViewById(R.id.appName)).getText());
		assertNotNull(((ImageView) row.findViewById(R.id.appIcon)).getDrawable());
	}

	/**
	 * Steps through four states in turn. No active network gives connection-lost with no request
	 * reaching the server. An empty array gives no-ads, and a single ad for an installed app gives
	 * thanks. A stopped server gives connection-lost again.
	 */
	@Test
	public void emptyStates() throws Exception {
		ConnectivityManager connectivityManager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivityManager.getActiveNetworkInfo();
		shadowOf(connectivityManager).setActiveNetworkInfo(null);
		open(R.id.moreConnectionLost, ad("a.one", "Games"));
		// An empty received list shows that the screen checked connectivity before contacting the
		// server.
		assertTrue(server.received.isEmpty());
		shadowOf(connectivityManager).setActiveNetworkInfo(network);
		open(R.id.moreNoAds);
		install("a.one");
		open(R.id.moreThanks, ad("a.one", "Games"));
		server.stop();
		open(R.id.moreConnectionLost, ad("a.one", "Games"));
	}

	/**
	 * The selected tab shows its line and the category color. The other tabs hide the line as
	 * INVISIBLE, which keeps its space, and use the tab name color.
	 */
	void assertHighlighted(int index) {
		int[] lines = {R.id.tabLine1, R.id.tabLine2, R.id.tabLine3, R.id.tabLine4};
		for (int i = 0; i < 4; i++) {
			assertEquals(i == index ? View.VISIBLE : View.INVISIBLE, appCatalog.findViewById(lines[i]).getVisibility());
			assertEquals(appCatalog.getColor(i == index ? R.color.app_categray_color : R.color.tab_name_color),
					((Button) appCatalog.findViewById(TABS[i])).getCurrentTextColor());
		}
	}

	@Test
	public void tabsFollowTapsAndSwipes() throws Exception {
		open(R.id.moreContent, ad("a.one", "Games"), ad("b.one", "Tools"), ad("c.one", "News"), ad("d.one", "Music"));
		// A tab tap must move the pager, and a pager move must move the highlight, so both
		// directions are checked.
		appCatalog.findViewById(R.id.tabButton4).performClick();
		assertEquals(3, pager().getCurrentItem());
		assertHighlighted(3);
		pager().setCurrentItem(2);
		assertHighlighted(2);
	}

	@Test
	public void tappingRowOpensAndReportsTheAd() throws Exception {
		open(R.id.moreContent, ad("a.one", "Games"));
		// performItemClick runs the list's item click listener as a tap on row 0 would.
		list(0).performItemClick(row(0), 0, 0);
		Intent intent = shadowOf(appCatalog).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=a.one", intent.getDataString());
		// The report goes out on its own thread, so the test waits for the server to log it.
		await(() -> server.received.contains("/click" + REPORT));
	}

	@Test
	public void shownRowsAreReportedOnceOnClose() throws Exception {
		open(R.id.moreContent, ad("a.one", "Games"));
		// Drawing row 0 a second time must still leave a single entry.
		list(0).getAdapter().getView(0, row(0), list(0));
		assertEquals(Collections.singletonList("a.one"), AppCatalog.getShownPackanges());
		// Destroying the activity is expected to clear its instance and the shown list, and to
		// send the shown report with a.one as the target.
		controller.destroy();
		assertNull(AppCatalog.getInstance());
		assertTrue(AppCatalog.getShownPackanges().isEmpty());
		await(() -> server.received.contains("/shown" + REPORT));
	}
}
