/*
 * Backs a pager with four list views that the constructor creates once and the adapter keeps for
 * its whole life. A page removed by destroyItem and added again by instantiateItem therefore keeps
 * its list and that list's adapter. Page index i maps to listViews[i] and to getListView(i+1).
 */
package com.dornelio.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * Four pages, each a ListView.
 */
public class SectionsPagerAdapter extends PagerAdapter {
	private ListView[] listViews = new ListView[4];
	
	public SectionsPagerAdapter(Activity activity){
		for(int i = 0; i < listViews.length; i++){
			listViews[i] = new ListView(activity);
		}
	}
	
	public ListView getListView1(){ return listViews[0]; }
	public ListView getListView2(){ return listViews[1]; }
	public ListView getListView3(){ return listViews[2]; }
	public ListView getListView4(){ return listViews[3]; }
	
	public int getCount() {
		return listViews.length;
	}
	
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(listViews[position]);
		return listViews[position];
	}
	
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
	
	/**
	 * Each page object is its own view, so identity decides the match.
	 */
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
