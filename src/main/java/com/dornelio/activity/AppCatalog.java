/*
 * Shows a full-screen, tabbed catalog of advertised apps that is fetched in the background.
 * onCreate wires four pager pages, each a list backed by its own advertiser list, then starts a
 * worker thread that fills allPayAdvertisers and signals the main-thread handler. The handler
 * drops apps already installed, names up to four tabs after the first distinct categories, splits
 * the ads into the per-tab lists and jumps to a random non-empty tab. Tab buttons and page swipes
 * stay in step through selectTab, and onDestroy reports the packages recorded as shown and
 * recycles ad icons.
 */
package com.dornelio.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dornelio.DorneLio;
import com.dornelio.R;
import com.dornelio.adapter.DorneLioAdapter;
import com.dornelio.adapter.SectionsPagerAdapter;
import com.dornelio.command.Command;
import com.dornelio.model.Icon;
import com.dornelio.model.PayAdvertiser;
import com.dornelio.util.Util;
import com.dornelio.view.ProgressDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;

public class AppCatalog extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener, AdapterView.OnItemClickListener {
	
	/**
	 * Set in onCreate; onDestroy clears it.
	 */
	private static AppCatalog instance;
	
	/**
	 * Count passed to Command.getMoreAd together with the list that call fills.
	 */
	private static final int FETCH_MORE_ADV_SIZE = 100;
	
	/**
	 * Static, so it outlives one activity; other code adds to it through getShownPackanges, and
	 * onDestroy reports it and then clears it.
	 */
	private static List<String> shownPackanges = new ArrayList<String>();
	/**
	 * Rebuilt in onDestroy to hold this app's package name once per shown package, so it lines up
	 * index by index with shownPackanges.
	 */
	private static List<String> thisPackages = new ArrayList<String>();
	private static List<String> fromPackages = new ArrayList<String>();
	private static List<String> toPackages = new ArrayList<String>();
	
	private RelativeLayout moreProcessProgressBar;
	
	private RelativeLayout moreContent;
	
	private RelativeLayout moreConnectionLost;
	
	private RelativeLayout moreNoAds;
	
	private RelativeLayout moreThanks;
	
	private ProgressDialog progressDialog;
	
	private ListView moreListView1;
	private ListView moreListView2;
	private ListView moreListView3;
	private ListView moreListView4;
	
	private Button tabButton1;
	private Button tabButton2;
	private Button tabButton3;
	private Button tabButton4;
	
	private ViewPager viewPager;
	
	private LinearLayout tabLine1;
	private LinearLayout tabLine2;
	private LinearLayout tabLine3;
	private LinearLayout tabLine4;
	
	/**
	 * Each adapter wraps the matching payAdvertisers list object, so filling that list and then
	 * calling notifyDataSetChanged updates the page.
	 */
	private DorneLioAdapter dorneLioAdapter1;
	private DorneLioAdapter dorneLioAdapter2;
	private DorneLioAdapter dorneLioAdapter3;
	private DorneLioAdapter dorneLioAdapter4;
	
	private List<PayAdvertiser> allPayAdvertisers = new ArrayList<PayAdvertiser>();
	private List<PayAdvertiser> payAdvertisers1 = new ArrayList<PayAdvertiser>();
	private List<PayAdvertiser> payAdvertisers2 = new ArrayList<PayAdvertiser>();
	private List<PayAdvertiser> payAdvertisers3 = new ArrayList<PayAdvertiser>();
	private List<PayAdvertiser> payAdvertisers4 = new ArrayList<PayAdvertiser>();
	
	/**
	 * Category names for tabs one to four; each stays null when fewer distinct categories arrive,
	 * and a null one matches no ad in sortAds.
	 */
	private String categray1;
	private String categray2;
	private String categray3;
	private String categray4;
	
	public static AppCatalog getInstance(){
		return instance;
	}
	
	public static List<String> getShownPackanges(){
		return shownPackanges;
	}
	
	/**
	 * Created on the main thread while the activity is constructed, so messages sent from the
	 * worker thread run here, where views can be touched.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			// Only the first message hides the spinner; nulling it makes any later message skip
			// this step.
			if(progressDialog != null){
				progressDialog.showProgress(false);
				progressDialog = null;
			}
			switch(msg.what){
				case 1: // advertisers loaded
					filterPackage();
					// Emptiness is checked after installed apps are removed, so a load whose apps
					// are all installed shows the thanks view.
					if(allPayAdvertisers.size() == 0){
						moreThanks.setVisibility(View.VISIBLE);
						moreContent.setVisibility(View.GONE);
					}else{
						sortAds();
						dorneLioAdapter1.notifyDataSetChanged();
						dorneLioAdapter2.notifyDataSetChanged();
						dorneLioAdapter3.notifyDataSetChanged();
						dorneLioAdapter4.notifyDataSetChanged();
					}
					break;
				case 2: // no connection
					moreConnectionLost.setVisibility(View.VISIBLE);
					moreContent.setVisibility(View.GONE);
					break;
				case 3: // no ads
					moreNoAds.setVisibility(View.VISIBLE);
					moreContent.setVisibility(View.GONE);
					break;
			}
		}
	};
	
	/**
	 * Collects distinct categories in first-seen order. For example, Game, Tool, Game, News gives
	 * tabs Game, Tool and News, and leaves categray4 null with tab four's text unchanged. Ads in a
	 * fifth or later category land on no tab.
	 */
	private void sortCategray() {
		List<String> appCategrays = new ArrayList<String>();
		for (PayAdvertiser payAdvertiser : allPayAdvertisers) {
			String categray = payAdvertiser.getAppCategray();
			if (!appCategrays.contains(categray)) {
				appCategrays.add(categray);
			}
		}
		if (appCategrays.size() >= 1) {
			categray1 = appCategrays.get(0);
			tabButton1.setText(categray1);
		}
		if (appCategrays.size() >= 2) {
			categray2 = appCategrays.get(1);
			tabButton2.setText(categray2);
		}
		if (appCategrays.size() >= 3) {
			categray3 = appCategrays.get(2);
			tabButton3.setText(categray3);
		}
		if (appCategrays.size() >= 4) {
			categray4 = appCategrays.get(3);
			tabButton4.setText(categray4);
		}
	}
	
	/**
	 * Appends to the tab lists; each ad goes to the first tab whose category equals its own.
	 */
	private void sortAds() {
		for(PayAdvertiser payAdvertiser : allPayAdvertisers){
			String categray = payAdvertiser.getAppCategray();
			if (categray1 != null && categray.equals(categray1)) {
				payAdvertisers1.add(payAdvertiser);
			} else if (categray2 != null && categray.equals(categray2)) {
				payAdvertisers2.add(payAdvertiser);
			}else if (categray3 != null && categray.equals(categray3)) {
				payAdvertisers3.add(payAdvertiser);
			}else if (categray4 != null && categray.equals(categray4)) {
				payAdvertisers4.add(payAdvertiser);
			}
		}
		
		setRandomTab();
	}
	
	/**
	 * Picks at random among pages 0 to 2 that have ads. Page 3 is chosen only when those three are
	 * empty, and page 0 when all four are empty. For example, if lists 1 and 3 have ads, page 0 or
	 * page 2 is shown with equal odds.
	 */
	private void setRandomTab(){
		List<Integer> randoms = new LinkedList<Integer>();
		
		if(!payAdvertisers1.isEmpty()){
			randoms.add(0);
		}
		
		if(!payAdvertisers2.isEmpty()){
			randoms.add(1);
		}
		
		if(!payAdvertisers3.isEmpty()){
			randoms.add(2);
		}
		
		Collections.shuffle(randoms);
		if(randoms.size() > 0){
			viewPager.setCurrentItem(randoms.get(0), true);
		}else{
			if(payAdvertisers4.size() == 0){
				viewPager.setCurrentItem(0, true);
			}else{
				viewPager.setCurrentItem(3, true);
			}
		}
		
		
	}
	
	/**
	 * Runs on the worker thread; it gets the shared list and the handler so that the outcome comes
	 * back through handleMessage.
	 */
	private Runnable getMoreAdvRunnable = new Runnable(){
		public void run() {
			Command.getMoreAd(FETCH_MORE_ADV_SIZE, allPayAdvertisers, handler);
		}
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DorneLio.register(this);
		
		// Window features must be requested before setContentView; Android throws otherwise.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				             WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.more_activity);
		
		instance = this;
		
		moreContent = findViewById(R.id.moreContent);
		moreConnectionLost = findViewById(R.id.moreConnectionLost);
		moreNoAds  = findViewById(R.id.moreNoAds);
		moreThanks  = findViewById(R.id.moreThanks);
		
		// Returning here leaves the pager, tabs and adapters null and starts no fetch, so the
		// handler never runs for this instance.
		if(!Util.isNetworkReady(getApplicationContext())){
			moreConnectionLost.setVisibility(View.VISIBLE);
			moreContent.setVisibility(View.GONE);
			return;
		}
		
		SectionsPagerAdapter sectionsPagerAdapter = new SectionsPagerAdapter(this);
		
		moreProcessProgressBar = findViewById(R.id.moreProcessProgressBar);
		
		viewPager = findViewById(R.id.pager);
		viewPager.setAdapter(sectionsPagerAdapter);
		viewPager.setOnPageChangeListener(this);
		
		tabButton1 = findViewById(R.id.tabButton1);
		tabButton1.setOnClickListener(this);
		tabButton2 = findViewById(R.id.tabButton2);
		tabButton2.setOnClickListener(this);
		tabButton3 = findViewById(R.id.tabButton3);
		tabButton3.setOnClickListener(this);
		tabButton4 = findViewById(R.id.tabButton4);
		tabButton4.setOnClickListener(this);
		
		tabLine1 = findViewById(R.id.tabLine1);
		tabLine2 = findViewById(R.id.tabLine2);
		tabLine3 = findViewById(R.id.tabLine3);
		tabLine4 = findViewById(R.id.tabLine4);
		
		// The list views are created by the pager adapter, so they exist once it is constructed
		// and can take adapters here.
		moreListView1 = sectionsPagerAdapter.getListView1();
		moreListView2 = sectionsPagerAdapter.getListView2();
		moreListView3 = sectionsPagerAdapter.getListView3();
		moreListView4 = sectionsPagerAdapter.getListView4();
		
		dorneLioAdapter1 = new DorneLioAdapter(this,payAdvertisers1);
		moreListView1.setAdapter(dorneLioAdapter1);
		moreListView1.setOnItemClickListener(this);
		
		dorneLioAdapter2 = new DorneLioAdapter(this,payAdvertisers2);
		moreListView2.setAdapter(dorneLioAdapter2);
		moreListView2.setOnItemClickListener(this);
		
		dorneLioAdapter3 = new DorneLioAdapter(this,payAdvertisers3);
		moreListView3.setAdapter(dorneLioAdapter3);
		moreListView3.setOnItemClickListener(this);
		
		dorneLioAdapter4 = new DorneLioAdapter(this,payAdvertisers4);
		moreListView4.setAdapter(dorneLioAdapter4);
		moreListView4.setOnItemClickListener(this);
		
		progressDialog = new ProgressDialog(this,moreProcessProgressBar,"Loading...");
		progressDialog.showProgress(true);
		
		// Started last so the adapters and spinner exist before any message can reach the handler.
		new Thread(getMoreAdvRunnable).start();
	}
	
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static reference only if it still points here, so a newer instance created
		// before this one is destroyed keeps it.
		if(instance == this){
			instance = null;
		}

		// For example, three shown packages produce three copies of this package name, and the two
		// lists are sent in parallel.
		if (shownPackanges.size() > 0) {
			for (int i = 0; i < shownPackanges.size(); i++) {
				thisPackages.add(getPackageName());
			}
			
			try {
				Command.shownAd(thisPackages, shownPackanges, Command.AdType.MORE);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// Both lists are cleared even when shownAd threw, so the same packages are not
			// reported again by a later instance.
			thisPackages.clear();
			shownPackanges.clear();
		}

		// Only ads still in the list after installed apps were filtered out get their icons
		// recycled.
		for(PayAdvertiser payAdvertiser : allPayAdvertisers){
			Icon.recycleIcon(payAdvertiser.getAppIcon());
		}
	}

	/**
	 * The list that fired is found from the current pager page rather than from parent, and
	 * position indexes into that page's list.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		PayAdvertiser payAdvertiser = null;
		
		if(viewPager.getCurrentItem() == 0){
			payAdvertiser = payAdvertisers1.get(position);
		}else if(viewPager.getCurrentItem() == 1){
			payAdvertiser = payAdvertisers2.get(position);
		}else if(viewPager.getCurrentItem() == 2){
			payAdvertiser = payAdvertisers3.get(position);
		}else{
			payAdvertiser = payAdvertisers4.get(position);
		}
		
		if(payAdvertiser != null){
			Util.clickAdvEvent(this,payAdvertiser.getAppUrl(),payAdvertiser.getPackageName(),fromPackages,toPackages,Command.AdType.MORE);
		}
	}

	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	/**
	 * Keeps the tab highlight in step with swipes; a position outside 0 to 3 changes nothing.
	 */
	public void onPageSelected(int position) {
		if(position == 0){
			selectTab(0);
		}else if(position == 1){
			selectTab(1);
		}else if(position == 2){
			selectTab(2);
		}else if(position == 3){
			selectTab(3);
		}
	}

	public void onPageScrollStateChanged(int arg0) {
	}

	/**
	 * Highlights one tab by showing its underline and using the accent text colour. INVISIBLE
	 * keeps the space of the other underlines, so the bar does not shift. An index outside 0 to 3
	 * leaves every tab unselected.
	 */
	private void selectTab(int index){
		LinearLayout[] linearLayouts = new LinearLayout[]{tabLine1,tabLine2,tabLine3,tabLine4};
		Button[] buttons = new Button[]{tabButton1,tabButton2,tabButton3,tabButton4};
		for(int i = 0; i < buttons.length; i ++){
			if (i == index) {
				linearLayouts[i].setVisibility(View.VISIBLE);
				buttons[i].setTextColor(getResources().getColor(R.color.app_categray_color));
			} else {
				linearLayouts[i].setVisibility(View.INVISIBLE);
				buttons[i].setTextColor(getResources().getColor(R.color.tab_name_color));
			}
		}
	}

	/**
	 * setCurrentItem also fires onPageSelected when the page changes, so selectTab may run twice;
	 * the direct call also covers a tap on the tab already shown.
	 */
	public void onClick(View v) {
		if (v == tabButton1) {
			viewPager.setCurrentItem(0, true);
			selectTab(0);
		} else if (v == tabButton2) {
			viewPager.setCurrentItem(1, true);
			selectTab(1);
		}else if (v == tabButton3) {
			viewPager.setCurrentItem(2, true);
			selectTab(2);
		} else if(v == tabButton4){
			viewPager.setCurrentItem(3, true);
			selectTab(3);
		}
	}

	/**
	 * Tabs are named before installed apps are removed, so a tab whose ads were all installed
	 * keeps its name but shows an empty list.
	 */
	private void filterPackage() {
		sortCategray();
		
		List<String> installedPackageNames = Util.getInstalledPackageNames(this);
		Iterator<PayAdvertiser> iterator = allPayAdvertisers.iterator();
		while(iterator.hasNext()){
			PayAdvertiser payAdvertiser = iterator.next();
			String packageName = payAdvertiser.getPackageName();
			if(installedPackageNames.contains(packageName)){
				// Removing through the iterator avoids a ConcurrentModificationException while the
				// list is being walked.
				iterator.remove();
			}
		}
	}
}
