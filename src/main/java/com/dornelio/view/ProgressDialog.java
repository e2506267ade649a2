package com.dornelio.view;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornelio.R;

/**
 * Shows a message over the given layout, in place of a window of its own.
 */
public class ProgressDialog {
	private RelativeLayout layout;
	
	public ProgressDialog(Activity activity, RelativeLayout layout, String message){
		this.layout = layout;
		((TextView) layout.findViewById(R.id.progressText)).setText(message);
	}
	
	public void showProgress(boolean show){
		layout.setVisibility(show ? View.VISIBLE : View.GONE);
	}
}
