package org.garvelio.edit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.garvelio.LeftAndRightActivity;
import org.garvelio.R;
import org.garvelio.database.DataBase;
import org.garvelio.factory.CRMField;
import org.garvelio.factory.CRMFieldFactory;
import org.garvelio.task.TaskListUtility;
import org.garvelio.utils.CommonUtility;
import org.garvelio.utils.DSLog;
import org.garvelio.versionutils.GlobalMethodActivity;

/**
 * Reads every field from the edit layout and checks mandatory values. It then saves the record on
 * the server, mirrors it in the local database or the task list, and opens the record's detail
 * view.
 */
public class SaveRecord extends AsyncTask<Void, Void, Void> {
	private SharedPreferences mSP;
	private Context mContext;
	//Class Variables
	private boolean mIsEditing = false;
	private String mRecordId, mModuleName, mModuleLabel;
	private JSONObject mJsonDesc;
	private View mEditViewLayout;
	private ProgressDialog mDialog;

	//Constructor for class variable
	SaveRecord(SharedPreferences sp, Context con, boolean isEditing, String moduleName, String moduleLabel, 
			JSONObject jsoDesc, View editViewLayout , String recordId)
	{
		mSP = sp;
		mContext = con;
		mIsEditing = isEditing;
		mRecordId = recordId;					//Id of the record
		mModuleName = moduleName;				//Module Name
		mModuleLabel = moduleLabel;				//Module Label Name
		mJsonDesc = jsoDesc;					//JSONObject for field desc.
		mEditViewLayout = editViewLayout;		//EditView LinearLayout	
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Shown on the UI thread before doInBackground. It is dismissed after a successful save
		// and again in onPostExecute; the isShowing check keeps the second dismiss harmless.
		mDialog = ProgressDialog.show(mContext, "", mContext.getString(R.string.progress_bar_saving), true);
	}

	CRMField cf;

	@Override
	protected Void doInBackground(Void... params) {
		JSONObject jsoFullRecord = new JSONObject();
		JSONObject editJson = new JSONObject();
		try
		{
			boolean proceed = true;	//Variable to proceed or not
			// The i-th name in this array is matched to the view whose id is i, so the layout must
			// give its field views ids in this same order.
			JSONArray jsona = mJsonDesc.names();
			/** Creating the field values from Client side **/
			for (int i = 0; i < jsona.length(); i++)
			{
				boolean isEmpty = false;
				// Getting view from parent
				View fieldView = mEditViewLayout.findViewById(i);

				cf = CRMFieldFactory.getField(mJsonDesc.getJSONObject(jsona.getString(i)), new JSONObject());

				// Check for related field
				if(cf.getFieldType().equalsIgnoreCase("relate"))
					DSLog.w("HERE", "Parent");

				// Check for the type of field and getting its value and field name
				Map<String, String> fieldValue = cf.getValueFromView(fieldView); 
				String fieldName = cf.getFieldName();

				//Creates JSONObject which will be passed for request made on server
				for (Map.Entry<String, String> entry : fieldValue.entrySet()) {
					String key = entry.getKey();
					String value = entry.getValue();
					editJson.put(key, value);
					// A field counts as empty if any one of its values is an empty string.
					if(value.length() == 0)
						isEmpty = true;
				}

				// Checks for mandatory fields
				if((cf.isMandatory() && (!fieldName.equals("id") && !fieldName.equals("tracker_key") && !fieldName.equals("case_number")) && (isEmpty))){
					// The id, tracker_key and case_number fields are exempt. The first empty
					// mandatory field shows an alert and stops the save, and nothing is sent to
					// the server.
					final String FieldLabel = cf.getFieldLabel();
					((Activity) mContext).runOnUiThread(new Runnable() {
						public void run() 
						{
							new AlertDialog.Builder(mContext).setTitle("Error")
							.setMessage("Mandatory field " + FieldLabel.replace(":", "") + " can't be Empty.").setPositiveButton("OK", null).show();
						}
					});
					proceed = false;
					break;
				}
			}
			if(proceed){
				String taskStatus  ="", date_Start = "";	//Task andd its date variable
				// Only when editing previously loaded record
				if(mIsEditing)
					editJson.put("id", mRecordId);
				DSLog.w("SAVE JSON", editJson.toString());
				// The response must contain "id" and "entry_list". If either is missing, getString
				// or getJSONObject throws, and the catch passes the error to LoginAgain.
				jsoFullRecord = EditViewHelper.InsertRecordOnServer(mSP, mModuleName, editJson);		//Insert record on server		
				String Id =  jsoFullRecord.getString("id");									//id from response JSONObject
				String name = CommonUtility.recordNameFromModule(mSP, jsoFullRecord, mModuleName, "EditView");		//record name from response JSONObject
				String[] subtitles = CommonUtility.RecordSubtitle(jsoFullRecord.getJSONObject("entry_list"), mModuleName);		//Creates an String array for subtitles

				if (Id != null)				// Which will return if result of saving recorrd response is positive
				{
					DataBase db = new DataBase(mContext);					//Creating database object
					// Closed also when a step below throws.
					try {
					//Only run when saving or editing task, call, meeting
					if(mModuleName.equalsIgnoreCase("Tasks") 
							|| mModuleName.equalsIgnoreCase("Calls") 
							|| mModuleName.equalsIgnoreCase("Meetings")){
						// Status and start date are read only for these three modules; all other
						// modules store empty strings.
						taskStatus = jsoFullRecord.getJSONObject("entry_list").getJSONObject("status").getString("value");
						date_Start = jsoFullRecord.getJSONObject("entry_list").getJSONObject("date_start").getString("value");
					}
					// Save and edit task in Google
					if(mModuleName.equalsIgnoreCase("Tasks")){
						// Tasks go to the task list stored in preferences, or to the fixed default
						// id, and skip the local insert and update. Only with Google set up; the
						// saved fields are under "entry_list", where InsertTask reads
						// "name_value_list".
						String taskList = mSP.getString("google_tasklist_id_preferences", "MTc5NTA5MDI3NjQ5NDYyMDc4NjQ6MTYyODMzNDY0NDow");
						if (mSP.getString("google_account_name", null) != null)
							TaskListUtility.InsertTask(mContext, new JSONObject().put("id", Id).put("name_value_list", jsoFullRecord.getJSONObject("entry_list")), taskList);
					}
					// if condition for editing
					else if(mIsEditing){
						// RecordSubtitle must return at least two entries.
						db.update(Id, name, mModuleName, taskStatus, subtitles[0], subtitles[1], date_Start);
					}
					// if condition true, it is for creating new records
					else{
						db.insert(Id, name, mModuleName, taskStatus, subtitles[0], subtitles[1], date_Start);
					}
					} finally {
						db.close();
					}
					CommonUtility.setRepeatingAlarm(mContext, mModuleName, mModuleLabel);

					//dismiss the Loading dialogue 
					if (mDialog != null && mDialog.isShowing())
						mDialog.dismiss();

					//intent to go back detail view of updated/created record
					Intent intent = new Intent(mContext, LeftAndRightActivity.class);
					intent.putExtra("recordId", Id);
					intent.putExtra("recordName", name);
					intent.putExtra("moduleName", mModuleName);
					intent.putExtra("moduleLabel", mModuleLabel);
					// mContext must be an Activity. The editor finishes once the detail view has
					// started.
					mContext.startActivity(intent);
					((Activity)mContext).overridePendingTransition(R.anim.slide_in, R.anim.slide_exit);
					((Activity)mContext).finish();
				}
			}
		}
		catch (final Exception e)	{
			((Activity) mContext).runOnUiThread(new Runnable() {
				public void run() 
				{
					// Every failure in the save path ends here and is handled on the UI thread.
					GlobalMethodActivity.LoginAgain(mContext, e);
				}
			});
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		//dismiss the progress dialog after the exceution.
		if (mDialog != null && mDialog.isShowing())
			mDialog.dismiss();
	}
}// end background thread
