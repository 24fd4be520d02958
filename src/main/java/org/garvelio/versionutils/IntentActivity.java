package org.garvelio.versionutils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import org.garvelio.DroidSugarMain;
import org.garvelio.GoogleSetup;
import org.garvelio.LeftAndRightActivity;
import org.garvelio.R;
import org.garvelio.edit.EditView;
import org.garvelio.list.DetailList;
import org.garvelio.utils.OneTouchDailing;

/**
 * Static navigation helpers. Every method except AddInEdit and DetailToPhone casts the Context to
 * Activity, so callers must pass an Activity or get a ClassCastException.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
@SuppressLint("NewApi")
public class IntentActivity {
	
	/**
	* 
	* Navigates to DroidSugarMain (or GoogleSetup when enableTask is set) when login is successful.
	* 
	*/
	public static void LoginSuccessful(Context con, boolean enableTask)
	{
		
		// The current activity is finished, so back from the next screen does not return to login.
		// The transition is set after startActivity and finish, where it takes effect.
		if(enableTask) con.startActivity(new Intent(con, GoogleSetup.class));
		else con.startActivity(new Intent(con, DroidSugarMain.class));
		
		((Activity) con).finish();
		((Activity) con).overridePendingTransition(R.anim.slide_in, R.anim.slide_exit);
	}
	
	/**
	 * 
	 * Navigates to the record list of the corresponding module.
	 *
	 */
	public static void ModuleToRecord(Context con, String moduleName,String moduleLabel)
	{
		// This intent has no recordId extra. That absence is the only difference from the
		// RecordToDetail intent.
		Intent intent = new Intent();
		intent.setClass(con, LeftAndRightActivity.class);
		intent.putExtra("moduleName", moduleName);
		intent.putExtra("moduleLabel", moduleLabel);
		con.startActivity(intent);

		((Activity) con).overridePendingTransition(R.anim.slide_in, R.anim.slide_exit);
		((Activity) con).finish();
	}
	
	/**
	 * 
	 * Navigates to the detail page of a record, i.e., when the user clicks on a record of the module.
	 *
	 */
	public static void RecordToDetail(Context con, String id, String recordName, String moduleName,String moduleLabel)
	{
		
		// The same four extras as PhoneToDetail and EditToDetail, so all three routes build an
		// identical intent.
		Intent intent = new Intent();
		intent.setClass(con, LeftAndRightActivity.class);
		intent.putExtra("recordId", id);
		intent.putExtra("recordName", recordName);
		intent.putExtra("moduleName", moduleName);
		intent.putExtra("moduleLabel", moduleLabel);
		((Activity) con).setIntent(intent);

		con.startActivity(intent);
		((Activity) con).overridePendingTransition(R.anim.slide_in, R.anim.slide_exit);
		((Activity) con).finish();

	}	
	
	/**
	*
	* Navigates from the detail page back to the list of records of the module.
	*
	*/
	public static void DetailToRecordList(Context con, String moduleName,String moduleLabel, boolean backAction)
	{
		Intent intent = new Intent();
		intent.putExtra("moduleName", moduleName);
		intent.putExtra("moduleLabel", moduleLabel);
		intent.setClass(con, LeftAndRightActivity.class);
		
		((Activity) con).setIntent(intent);
		con.startActivity(intent);
		
		((Activity) con).overridePendingTransition(R.anim.slide_in, R.anim.slide_exit);		
		((Activity) con).finish();
	}
	
	/**
	*
	* Navigates from the detail page to edit an existing record.
	*
	*/
	public static void DetailToEdit(Context con, String moduleName, String moduleLabel, String id, String recordName)
	{
		
		Intent intent = new Intent();
		intent.setClass(con, LeftAndRightActivity.class);
		intent.putExtra("moduleName", moduleName);
		intent.putExtra("moduleLabel", moduleLabel);
		intent.putExtra("recordId", id);
		intent.putExtra("recordName", recordName);
		// Edit and duplicate intents carry the same extras and differ only in the mode string.
		intent.putExtra("mode", "edit");
		con.startActivity(intent);

		((Activity) con).overridePendingTransition(R.anim.slide_in, R.anim.slide_exit);		
		((Activity) con).finish();
	}
	
	/**
	*
	* Navigates from the detail page to the edit page in duplicate mode.
	*
	*/
	public static void DetailToDuplicate(Context con, String moduleName, String moduleLabel, String id, String recordName)
	{
		Intent intent = new Intent();
		intent.setClass(con, LeftAndRightActivity.class);
		intent.putExtra("moduleName", moduleName);
		intent.putExtra("moduleLabel", moduleLabel);
		intent.putExtra("recordId", id);
		intent.putExtra("recordName", recordName);
		intent.putExtra("mode", "duplicate");	
		con.startActivity(intent);

		((Activity) con).overridePendingTransition(R.anim.slide_in, R.anim.slide_exit);
		((Activity) con).finish();
	}
	
	/**
	*
	* Navigates to the detail page of the record after an edit has occured.
	*
	*/
	public static void EditToDetail(Context con, String id, String recordName,String moduleName, String moduleLabel, boolean isEditing)
	{
		
		// The backslide animations reverse the forward slide used when entering edit.
		Intent intent = new Intent();
		intent.setClass(con, LeftAndRightActivity.class);
		intent.putExtra("moduleName", moduleName);
		intent.putExtra("moduleLabel", moduleLabel);
		intent.putExtra("recordId", id);
		intent.putExtra("recordName", recordName);
	
		con.startActivity(intent);
		((Activity) con).overridePendingTransition(R.anim.backslide_in, R.anim.backslide_exit);	
		((Activity) con).finish();
	}
	
	/**
	*
	* Navigates back to the main page, i.e., DroidSugarMain, to select another module.
	*
	*/
	public static void BackToModule(Context con)
	{
		Intent intent = new Intent();
		intent.setClass(con, DroidSugarMain.class);
		con.startActivity(intent);
		((Activity) con).overridePendingTransition(R.anim.backslide_in, R.anim.backslide_exit);	
		((Activity) con).finish();
	}
	
	/**
	 * 
	 * Shows the edit fragment in add mode to create a new record of the module.
	 * 
	 */
		
	public static  void AddInEdit(FragmentActivity con, String moduleName, String moduleLabel)
	{
		// No activity is started here. The host's intent is replaced so that its getIntent()
		// returns mode "add" with no recordId.
		Intent editIntent = new Intent();
	
		editIntent.putExtra("moduleName", moduleName);
		editIntent.putExtra("moduleLabel", moduleLabel);
		editIntent.putExtra("mode", "add");	
		con.setIntent(editIntent);
		Fragment fragment = new EditView.EditViewFragment();
	    FragmentManager fragmentManager = con.getSupportFragmentManager();
	   
	    // This replaces whatever fragment fills the root content view. Committing after the host
	    // has saved its state throws IllegalStateException.
	    fragmentManager
	            .beginTransaction()
	            .replace(android.R.id.content,fragment)
	            .commit();
	    
	}
	
	/**
	 * 
	 * Navigates back to the record list of the module.
	 * 
	 */
	
	public static void SearchToRecordList(Context con,String moduleName,String moduleLabel)
	{
		Intent intent = new Intent();
		intent.setClass(con, LeftAndRightActivity.class);
		intent.putExtra("moduleName", moduleName);
		intent.putExtra("moduleLabel", moduleLabel);
		con.startActivity(intent);
		
		((Activity) con).overridePendingTransition(R.anim.backslide_in, R.anim.backslide_exit);		
		((Activity) con).finish();
		
	}


	/**
	 * 
	 * Opens the respective record/event in DetailList.
	 * 
	 */
	public static void toDetail(Context mContext, String recordId, String RecordSubject, String recordModule,String moduleLabel)
	{
		// Unlike the other detail routes, this opens DetailList directly and sets backAction to
		// true.
		Intent intent = new Intent();
		intent.setClass(mContext, DetailList.class);
		intent.putExtra("recordName", RecordSubject);
		intent.putExtra("recordId", recordId);
		intent.putExtra("moduleName", recordModule);
		intent.putExtra("moduleLabel", moduleLabel);
		intent.putExtra("backAction", true);
		mContext.startActivity(intent);
	
		((Activity) mContext).overridePendingTransition(R.anim.slide_in, R.anim.slide_exit);
		((Activity) mContext).finish();
	} 


	/**
	 * 
	 * Navigates to the OneTouchDailing page to call the given number.
	 * 
	 */
	public static void DetailToPhone(Context con, String number, String id, String name, String module, String moduleLabel)
	{
		// The current activity is neither finished nor animated, so it stays on the back stack
		// beneath the dialler.
		Intent i = new Intent();
		i.setClass(con, OneTouchDailing.class);
		i.putExtra("recordId", id);
		i.putExtra("recordName", name);
		i.putExtra("moduleName", module);
		i.putExtra("moduleLabel", moduleLabel);
		// String concatenation turns a null number into the text "null" rather than a null extra.
		i.putExtra("TelNumber", number+"");	
		con.startActivity(i);
	}

	
	
	/**
	 * 
	 * Navigates back to the detail page of the record from which the call was made.
	 *
	 */
	public static void PhoneToDetail(Context con, String id, String recordName, String moduleName,String moduleLabel)
	{
		Intent i = new Intent();
		i.setClass(con, LeftAndRightActivity.class);
		i.putExtra("recordId", id);
		i.putExtra("recordName", recordName);
		i.putExtra("moduleName", moduleName);
		i.putExtra("moduleLabel", moduleLabel);
		con.startActivity(i);
		
		((Activity) con).overridePendingTransition(R.anim.slide_in, R.anim.slide_exit);
		((Activity) con).finish();
	

	}

}
