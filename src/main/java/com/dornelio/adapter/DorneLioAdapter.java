/*
 * Serves a list of advertised apps to a list view, with item ids equal to positions. Rows come
 * from the more_item layout and show each app's icon and name. Drawing a row also writes to the
 * static list that AppCatalog.getShownPackanges returns, so getView has a side effect beyond the
 * row itself.
 */
package com.dornelio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornelio.R;
import com.dornelio.activity.AppCatalog;
import com.dornelio.model.PayAdvertiser;

import java.util.List;

/**
 * Rows of icon and name; each row shown adds its package once to the shown packages.
 */
public class DorneLioAdapter extends BaseAdapter {
	private Context context;
	private List<PayAdvertiser> payAdvertisers;
	
	public DorneLioAdapter(Context context, List<PayAdvertiser> payAdvertisers){
		this.context = context;
		this.payAdvertisers = payAdvertisers;
	}
	
	public int getCount() {
		return payAdvertisers.size();
	}
	
	public Object getItem(int position) {
		return payAdvertisers.get(position);
	}
	
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Inflates a row only when no recycled view is given, then refills both fields, since a
	 * recycled row still holds the previous app's icon and name.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.more_item, parent, false);
		}
		PayAdvertiser payAdvertiser = payAdvertisers.get(position);
		((ImageView) convertView.findViewById(R.id.appIcon)).setImageBitmap(payAdvertiser.getAppIcon());
		((TextView) convertView.findViewById(R.id.appName)).setText(payAdvertiser.getAppName());
		List<String> shownPackanges = AppCatalog.getShownPackanges();
		// The contains check keeps a row drawn again, as when scrolled back into view, from
		// listing its package twice.
		if(!shownPackanges.contains(payAdvertiser.getPackageName())){
			shownPackanges.add(payAdvertiser.getPackageName());
		}
		return convertView;
	}
}
