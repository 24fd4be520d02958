/*
 * Keeps the most recently shown progress layout and progress dialog in static fields, so a later
 * hide call from any caller acts on whatever was shown last.
 */
package org.garvelio.utils;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.LinearLayout;

import org.garvelio.R;

/*************
* Shows and hides a progress indicator, either as the progress layout
* inside a given view or as a progress dialog.
* 
* To show it as a layout call ShowProgressasLayout(view), to hide it call HideProgressAsLayout().
* To show it as a dialog call ShowProgressAsDialog(view), to hide it call HideProgressAsDialog().
* 
*/

public class ProgressView {
	/**
	 * Only one layout and one dialog are tracked, and showing another replaces the reference. Both
	 * start out null, so a hide call needs a show before it.
	 */
	private static LinearLayout mProgressLayout;
	private static ProgressDialog mProgressDialog;
	
	/** For connecting data with Sugarcrm full view progress. */
	public static void ShowProgressasLayout(View view){
		LinearLayout mProgressView = (LinearLayout) view.findViewById(R.id.progressLayout);
		mProgressView.setVisibility(View.VISIBLE);
		mProgressLayout = mProgressView;
	}
	
	/** For connecting data with Sugarcrm always in top. */
	public static void ShowProgressAsDialog(View view){
		// Indeterminate dialog with an empty title and the loading string as its message, bound to
		// the view's context.
		ProgressDialog mDialog = ProgressDialog.show(view.getContext(), "", view.getContext().getString(R.string.progress_bar_loading), true);
		mProgressDialog =  mDialog;

	}
	
	public static void UpdateProgress(String text) {
	  
	}
	
	public static void HideProgressAsLayout() {
	  mProgressLayout.setVisibility(View.GONE);
	}
	
	public static void HideProgressAsDialog() {
		  mProgressDialog.dismiss();
		}
	

}
