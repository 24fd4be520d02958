package org.garvelio.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.simple.JSONValue;
import org.garvelio.R;
import org.garvelio.bean.Record;
import org.garvelio.database.DataBase;
import org.garvelio.list.TimeAlarm;
import org.garvelio.selection.item.EntryItem;
import org.garvelio.selection.item.Item;

/**
 * This class is a utility file provides the entire common methods that are used
 * in different classes. The methods are accessed without getting instance of
 * the class.
 */
public class CommonUtility {

	/**
	 * This method returns Search response corresponding to the search term and
	 * operation name passed to this method.
	 * 
	 * @param mSP
	 * 
	 * @param con
	 *            Context
	 * @param operation
	 *            A String denotes the operation name
	 * @param search_string
	 *            search term
	 * @param Module
	 *            Name of the Module to search in
	 * @return ArrayList of Record.
	 */

	public static ArrayList<Record> getSearchResults(SharedPreferences mSP,
			Context con, String operation, String search_string, String Module)
			throws Exception {

		try {
			// The stored session id is sent as is. It is null when no login has saved one.
			String sessionName = mSP.getString("session_preferences", null);

			Map params = new LinkedHashMap();
			params.put("session", sessionName);
			params.put("search_string", search_string);
			JSONArray moduleArray = new JSONArray();
			moduleArray.put(Module);
			params.put("modules", moduleArray);

			String jsonText = JSONValue.toJSONString(params);

			JSONObject jso = new JSONObject(UserAccessUtility
					.getCURLResponse(mSP, operation, jsonText, null));

			ArrayList<Record> ar = new ArrayList<Record>();

			// Only the first entry_list element is read, since the request names a single module.
			JSONObject mrecordvalue = jso.getJSONArray("entry_list")
					.optJSONObject(0);
			JSONArray recordArray = mrecordvalue
					.getJSONArray("records");

			// An empty result still yields a single Record whose field name is the localized "no
			// results" text and which has no id or module set. Callers therefore see one row
			// rather than an empty list.
			if (recordArray.length() == 0) {

				Record record[] = new Record[1];
				String emptyCase = con.getText(R.string.empty_searchResult).toString();

				record[0] = new Record();
				record[0].setFieldName(emptyCase);
				ar.add(record[0]);
			} else {
				Record record[] = new Record[recordArray.length()];
				for (int i = 0; i < recordArray.length(); i++) {

					JSONObject recordvalue = recordArray.optJSONObject(i);

					record[i] = new Record();
					record[i].setId(recordvalue.getJSONObject("id")
							.getString("value"));
					record[i].setFieldName(recordvalue.getJSONObject("name")
							.getString("value"));
					record[i].SetModule(Module);

					ar.add(record[i]);
				}
			}
			return ar;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * This method returns List of Activities from the server to show in the
	 * screen. The response returned will be JSONArray.
	 * 
	 * @param mSP
	 * 
	 * @param con
	 *            Application Context
	 * @param operation
	 *            A String denotes the operation name to be connected on the
	 *            server.
	 * @return ArrayList of Activities.
	 */

	public static ArrayList<Record> getActivities(SharedPreferences mSP,
			Context con, String operation) throws Exception {

		try {

			String sessionName = mSP.getString("session_preferences", null);

			Map params = new LinkedHashMap();
			params.put("session", sessionName);
			String jsonText = JSONValue.toJSONString(params);

			// This operation answers with a top-level array. Each element must carry id, summary
			// and module or getString throws.
			JSONArray jsoArray = new JSONArray(UserAccessUtility
					.getCURLResponse(mSP, operation, jsonText, null));
			
			ArrayList<Record> ar = new ArrayList<Record>();

			// Same placeholder rule as the search: an empty array becomes one Record carrying only
			// the empty-activity text.
			if (jsoArray.length() == 0) {

				Record record[] = new Record[1];
				String emptyCase = con.getText(R.string.empty_activityResult).toString();

				record[0] = new Record();
				record[0].setFieldName(emptyCase);
				ar.add(record[0]);
			} else {

				Record record[] = new Record[jsoArray.length()];

				for (int i = 0; i < jsoArray.length(); i++) {

					JSONObject recordvalue = jsoArray.optJSONObject(i);

					record[i] = new Record();
					record[i].setId(recordvalue.getString("id"));
					record[i].setFieldName(recordvalue
							.getString("summary"));
					record[i].SetModule(recordvalue
							.getString("module"));

					ar.add(record[i]);
				}
			}
			return ar;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * This Method sends json format data to server for getting the list of
	 * records from the server. Further, parsing operation also done by this
	 * method for categorizing the main data and inserting the records in the
	 * local database.
	 * 
	 * @param mSP
	 * 
	 * @param con
	 *            Application Context
	 * @param operation
	 *            Denotes the operation name
	 * @param query
	 *            A String represents the query which needs to select from the
	 *            server
	 * @param Module
	 *            This parameter is mostly related to the name of the module,
	 *            which needs to be performed operation
	 * @param startlimit
	 *            Denotes the offset value where the search results begins.
	 * @param maxRecords
	 *            Number of records per offset value.
	 * @param view
	 *            MoreThan100 keeps the records already stored for the module;
	 *            any other value clears them before fetching.
	 */

	public static void getResponseWithModuleName(SharedPreferences mSP,
			Context con, String operation, String query, String Module,
			int startlimit, int maxRecords, String view) throws Exception {
		DataBase DB = new DataBase(con);
		try {

		// Only the "MoreThan100" view keeps what is already stored for the module, so further
		// pages add to it. A null or any other view clears the module's rows before the request is
		// made, so a failed fetch leaves the module empty.
		if (view != null) {
			if (!view.equals("MoreThan100"))
				DB.delete("moduleRecord", Module);

		} else if (view == null) {
			DB.delete("moduleRecord", Module);
		}

		String sessionName = mSP.getString("session_preferences", null);

		Map params = new LinkedHashMap();
		params.put("session", sessionName);
		params.put("module_name", Module);
		params.put("query", query);
		// Task, call and meeting lists are sorted newest first by due or start date. Other modules
		// send an empty order and leave it to the server.
		if (Module.equalsIgnoreCase("Tasks"))
			params.put("order_by", "tasks.date_due DESC");
		else if (Module.equalsIgnoreCase("calls"))
			params.put("order_by", "calls.date_start DESC");
		else if (Module.equalsIgnoreCase("meetings"))
			params.put("order_by", "meetings.date_start DESC");
		else
			params.put("order_by", "");

		// Offset and max_results are sent as strings. For example, startlimit 20 with maxRecords
		// 20 asks for records 21 to 40.
		params.put("offset", "" + startlimit);
		params.put("select_fields", "");
		params.put("link_name_to_fields_array", "");
		params.put("max_results", "" + maxRecords);
		params.put("deleted", "0");

		String jsonText = JSONValue.toJSONString(params);

		JSONObject jso = new JSONObject(UserAccessUtility
				.getCURLResponse(mSP, operation, jsonText, view));

		if (!jso.isNull("entry_list")) {

			JSONArray valuearray = jso.getJSONArray("entry_list");

			for (int i = 0; i < valuearray.length(); i++) {

				JSONObject recordvalue = valuearray.optJSONObject(i);
				JSONObject recordName_value_list = recordvalue
						.getJSONObject("name_value_list");

				String recordName = CommonUtility.recordNameFromModule(mSP,
						recordName_value_list, Module, "RecordList");
				String[] subtitles = CommonUtility.RecordSubtitle(
						recordName_value_list, Module);
				String deleted = recordName_value_list.getJSONObject(
						"deleted").getString("value");
				String taskStatus = "";
				String date_start = "";
				// Status and start date are read only for these modules. "Tasks" matches in any
				// case, but "Calls" and "Meetings" must match exactly, otherwise both stay empty
				// strings. When read, both fields must be present or getJSONObject throws.
				if (Module.equalsIgnoreCase("Tasks") || Module.equals("Calls")
						|| Module.equals("Meetings")) {
					taskStatus = recordName_value_list
							.getJSONObject("status").getString(
									"value");
					date_start = recordName_value_list.getJSONObject(
							"date_start").getString("value");
				}
				// Rows the server flags as deleted are not stored, even though the request already
				// asks for deleted "0".
				if (deleted.equals("0")) {
					DB.insert(recordvalue.getString("id"), recordName,
							Module, taskStatus, subtitles[0], subtitles[1],
							date_start);
				}
			}
		}
		} finally {
			DB.close();
		}
	}

	/**
	 * This method is portable, which was used for concatenating the recordName
	 * from the module. Specially used for some custom data fields.
	 * 
	 * @param mSP
	 * 
	 * @param jso
	 *            The server response data in jsonObject format
	 * @param Module
	 *            Name of the Module
	 * @param view
	 *            which were placed
	 * 
	 * @return recordName
	 */

	public static String recordNameFromModule(SharedPreferences mSP,
			JSONObject jso, String Module, String view) throws Exception {

		String recordName = null;

		// In the edit view the passed object is the save reply. The full record is fetched again
		// by its id and read in its place; if that fetch fails, the saved values in the reply's
		// entry_list are read.
		if (view.equals("EditView")) {
			String Id = jso.getString("id");
			JSONObject JsonRetrieve = CommonUtility.getResponseJsonObject(mSP,
					Id, Module, new JSONArray());
			jso = JsonRetrieve != null ? JsonRetrieve : jso.getJSONObject("entry_list");
		}

		if (Module.equals("Users")) {
			if (!jso.isNull("first_name")
					&& !jso.isNull("last_name")) {
				String firstName = jso
						.getJSONObject("first_name").getString(
								"value");
				String lastName = jso.getJSONObject(
						"last_name").getString("value");

				// When one name is empty the other is used alone, e.g. first "" and last "X" gives
				// "X". Both fields must be present or the name stays null.
				if (firstName.length() == 0) {
					recordName = lastName;
				} else if (lastName.length() == 0) {
					recordName = firstName;
				} else {
					recordName = firstName + " " + lastName;
				}
			}
		}

		else if (Module.equals("Leads") || Module.equals("Contacts") || Module.equals("Prospects")) {
			// Without full_name the last name is required, and its absence throws.
			if (!jso.isNull("full_name"))
				recordName = jso
						.getJSONObject("full_name").getString(
								"value");
			else
				recordName = jso.getJSONObject("last_name").getString(
						"value");
		}

		else if (Module.equals("Accounts")
				|| Module.equals("Calls")
				|| Module.equals("Campaigns")
				|| Module.equals("Cases")
				|| Module.equals("Emails")
				|| Module.equals("Meetings")
				|| Module.equals("Notes")
				|| Module.equals("Project")
				|| Module.equals("Tasks")
				|| Module.equals("Opportunities")
				|| Module.equals("ProspectLists")) {
			if (!jso.isNull("name")) {
				recordName = jso.getJSONObject("name").getString(
						"value");
				// fails when the record has no id
				jso.getJSONObject("id")
						.getString("value");
			}
		}

		else if (Module.equals("Documents")) {
			if (!jso.isNull("description")) {
				recordName = jso.getJSONObject("description").getString(
						"value");
			}
		}

		else {
			if (!jso.isNull("id"))
				recordName = jso.getJSONObject("id").getString(
						"value");
		}
		return recordName;
	}

	/**
	 * This method is for validating empty string, uses of the Server emptyValue
	 * and Splitting the String values from Json. It provides two subtitle value
	 * to show in the List main screen.
	 * 
	 * @param jso
	 *            The server response data from jsonObject format
	 * @param module
	 *            Name of the module
	 * @return String[] a String Array which includes the subtitle values
	 */

	public static String[] RecordSubtitle(JSONObject jso, String module)
			throws Exception {
		String subtitle1 = "";
		String subtitle2 = "";

		if (module.equalsIgnoreCase("Accounts")) {
			if (jso.has("industry")) {
				if (jso.getJSONObject("industry").getString("value")
						.length() == 0) {
					subtitle1 = "<b>Industry: </b>" + "N/A";
				} else {
					subtitle1 = "<b>Industry: </b>"
							+ jso.getJSONObject(
									"industry")
									.getString("value");
				}
			} else
				subtitle1 = "";
			if (jso.has("account_type")) {
				if (jso.getJSONObject("account_type").getString("value")
						.length() == 0) {
					subtitle2 = "<b>Type: </b>" + "N/A";
				} else {
					subtitle2 = "<b>Type: </b>"
							+ jso.getJSONObject(
									"account_type")
									.getString("value");
				}
			} else
				subtitle2 = "";
		}

		else if (module.equalsIgnoreCase("Leads")) {

			if (jso.has("account_name")) {
				if (jso.getJSONObject("account_name").getString(
						"value").length() == 0) {
					subtitle1 = "<b>Name: </b>" + "N/A";
				} else {
					subtitle1 = "<b>Name: </b>"
							+ jso.getJSONObject(
									"account_name")
									.getString("value");
				}
			} else
				subtitle1 = "";
			if (jso.has("status")) {
				if (jso.getJSONObject("status").getString("value")
						.length() == 0) {
					subtitle2 = "<b>Status: </b>" + "N/A";
				} else {
					subtitle2 = "<b>Status: </b>"
							+ jso.getJSONObject(
									"status")
									.getString("value");
				}
			} else
				subtitle2 = "";

		}

		else if (module.equalsIgnoreCase("Contacts")) {

			if (jso.has("title")) {
				if (jso.getJSONObject("title").getString("value")
						.length() == 0) {
					subtitle1 = "<b>Title: </b>" + "N/A";
				} else {
					subtitle1 = "<b>Title: </b>"
							+ jso.getJSONObject(
									"title")
									.getString("value");
				}
			} else
				subtitle1 = "";
		}

		else if (module.equalsIgnoreCase("Calls")) {

			if (jso.has("direction")) {
				if (jso.getJSONObject("direction").getString(
						"value").length() == 0) {
					subtitle1 = "<b>Direction: </b>" + "N/A";
				} else {
					subtitle1 = "<b>Direction: </b>"
							+ jso.getJSONObject(
									"direction")
									.getString("value");
				}
			} else
				subtitle1 = "";
			if (jso.has("status")) {
				if (jso.getJSONObject("status").getString("value")
						.length() == 0) {
					subtitle2 = "<b>Status: </b>" + "N/A";
				} else {
					subtitle2 = "<b>Status: </b>"
							+ jso.getJSONObject(
									"status")
									.getString("value");
				}
			} else
				subtitle2 = "";
		}

		else if (module.equalsIgnoreCase("Cases")) {

			if (jso.has("status")) {
				if (jso.getJSONObject("status").getString("value")
						.length() == 0) {
					subtitle1 = "<b>Status: </b>" + "N/A";
				} else {
					subtitle1 = "<b>Status: </b>"
							+ jso.getJSONObject(
									"status")
									.getString("value");
				}
			} else
				subtitle1 = "";
			if (jso.has("priority")) {
				if (jso.getJSONObject("priority").getString(
						"value").length() == 0) {
					subtitle2 = "<b>Priority: </b>" + "N/A";
				} else {
					subtitle2 = "<b>Priority: </b>"
							+ jso.getJSONObject(
									"priority")
									.getString("value");
				}
			} else
				subtitle2 = "";
		}

		else if (module.equalsIgnoreCase("Meetings")) {

			if (jso.has("date_start")) {
				if (jso.getJSONObject("date_start").getString(
						"value").length() == 0) {
					subtitle1 = "<b>Start Date: </b>" + "N/A";
				} else {
					subtitle1 = "<b>Start Date: </b>"
							+ jso.getJSONObject(
									"date_start")
									.getString("value");
				}
			} else
				subtitle1 = "";
		}

		else if (module.equalsIgnoreCase("Notes")) {

			if (jso.has("parent_name")) {
				if (jso.getJSONObject("parent_name").getString(
						"value").length() == 0) {
					subtitle1 = "<b>Related To: </b>" + "N/A";
				} else {
					subtitle1 = "<b>Related To: </b>"
							+ jso.getJSONObject(
									"parent_name")
									.getString("value");
				}
			} else
				subtitle1 = "";
		}

		else if (module.equalsIgnoreCase("Opportunities")) {

			if (jso.has("sales_stage")) {
				if (jso.getJSONObject("sales_stage").getString(
						"value").length() == 0) {
					subtitle1 = "<b>Stage: </b>" + "N/A";
				} else {
					subtitle1 = "<b>Stage: </b>"
							+ jso.getJSONObject(
									"sales_stage")
									.getString("value");
				}
			} else
				subtitle1 = "";
		}

		else if (module.equalsIgnoreCase("Tasks")) {

			if (jso.has("status")) {
				if (jso.getJSONObject("status").getString("value")
						.length() == 0) {
					subtitle1 = "<b>Status: </b>" + "N/A";
				} else {
					subtitle1 = "<b>Status: </b>"
							+ jso.getJSONObject(
									"status")
									.getString("value");
				}
			} else
				subtitle1 = "";
			if (jso.has("priority")) {
				if (jso.getJSONObject("priority").getString(
						"value").length() == 0) {
					subtitle2 = "<b>Priority: </b>" + "N/A";
				} else {
					subtitle2 = "<b>Priority: </b>"
							+ jso.getJSONObject(
									"priority")
									.getString("value");
				}
			} else
				subtitle2 = "";
		}

		else if (module.equalsIgnoreCase("Prospects")) {
			if (jso.has("account_name")) {
				if (jso.getJSONObject("account_name").getString(
						"value").length() == 0) {
					subtitle1 = "<b>Name: </b>" + "N/A";
				} else {
					subtitle1 = "<b>Name: </b>"
							+ jso.getJSONObject(
									"account_name")
									.getString("value");
				}
			} else
				subtitle1 = "";
		}

		else if (module.equalsIgnoreCase("ProspectLists")) {
			if (jso.has("list_type")) {
				if (jso.getJSONObject("list_type").getString("value")
						.length() == 0) {
					subtitle1 = "<b>Type: </b>" + "N/A";
				} else {
					subtitle1 = "<b>Type: </b>"
							+ jso.getJSONObject(
									"list_type")
									.getString("value");
				}
			} else
				subtitle1 = "";
		}

		else if (module.equalsIgnoreCase("Campaigns")) {
			if (jso.has("campaign_type")) {
				if (jso.getJSONObject("campaign_type").getString(
						"value").length() == 0) {
					subtitle1 = "<b>Type: </b>" + "N/A";
				} else {
					subtitle1 = "<b>Type: </b>"
							+ jso.getJSONObject(
									"campaign_type").getString(
									"value");
				}
			} else
				subtitle1 = "";
			if (jso.has("status")) {
				if (jso.getJSONObject("status").getString("value").length() == 0) {
					subtitle2 = "<b>Status: </b>" + "N/A";
				} else {
					subtitle2 = "<b>Status: </b>"
							+ jso.getJSONObject(
									"status")
									.getString("value");
				}
			} else
				subtitle2 = "";

		}
		// Always two elements, which the list insert reads as index 0 and 1.
		String[] subtitles = { subtitle1, subtitle2 };
		return subtitles;
	}

	/**
	 * This method will return a {@code display_pic} to the List module
	 * 
	 * @param nameofModule
	 *            , passing the module name to get defined drawable value
	 * @param con
	 *            Context of the application
	 * @return Drawable
	 */

	public static Drawable CheckModuleImage(String nameofModule, Context con) {
		Drawable display_pic;
		// Names match exactly. Any other module, including a different case, gets the app icon.
		if (nameofModule.equals("Accounts"))
			display_pic = con.getResources().getDrawable(R.drawable.accounts);
		else if (nameofModule.equals("Calendar"))
			display_pic = con.getResources().getDrawable(R.drawable.calendar);
		else if (nameofModule.equals("Calls"))
			display_pic = con.getResources().getDrawable(R.drawable.calls);
		else if (nameofModule.equals("Campaigns"))
			display_pic = con.getResources().getDrawable(R.drawable.campaign);
		else if (nameofModule.equals("Contacts"))
			display_pic = con.getResources().getDrawable(R.drawable.contacts);
		else if (nameofModule.equals("Documents"))
			display_pic = con.getResources().getDrawable(R.drawable.documents);
		else if (nameofModule.equals("Leads"))
			display_pic = con.getResources().getDrawable(R.drawable.leads);
		else
			display_pic = con.getResources().getDrawable(R.drawable.icon);
		return display_pic;
	}

	/**
	 * This method returns the modules available to the user, leaving out
	 * modules without a label and Emails, Home, Documents and Calendar.
	 * 
	 * @param mSP
	 * 
	 * @return ArrayList, which contains the names of the Available modules of
	 *         a user.
	 */
	public static ArrayList<Record> getModules(SharedPreferences mSP) throws Exception {

		String operation = "get_available_modules";
		String sessionName = mSP.getString("session_preferences", null);
		try {
			JSONObject params = new JSONObject();
			params.put("session", sessionName);
			params.put("filter", "default");

			JSONObject jso = new JSONObject(UserAccessUtility
					.getCURLResponse(mSP, operation, params.toString(), null));

			ArrayList<Record> ar = new ArrayList<Record>();

			JSONArray valuearray = jso.getJSONArray("modules");

			// The array is sized for all modules, but only kept entries are created. The returned
			// list holds just those, in server order.
			Record record[] = new Record[valuearray.length()];

			for (int i = 0; i < valuearray.length(); i++) {

				String moduleName = valuearray.getJSONObject(i).getString(
						"module_key");
				String moduleLabel = valuearray.getJSONObject(i).getString(
						"module_label");

				// A module is kept only with a non-empty label and when it is none of these four
				// names, compared ignoring case.
				if (moduleLabel.length() != 0
						&& !moduleName.equalsIgnoreCase("Emails")
						&& !moduleName.equalsIgnoreCase("Home")
						&& !moduleName.equalsIgnoreCase("Documents")
						&& !moduleName.equalsIgnoreCase("Calendar")) {
					record[i] = new Record();
					record[i].SetModule(moduleName);
					record[i].setModuleLabel(moduleLabel);

					ar.add(record[i]);

				}
			}
			return ar;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * This method reads a single record of the module from the server with the
	 * "get_entry" operation and returns its name value list, or null on
	 * failure.
	 * 
	 * @param mSP
	 * 
	 * @param id
	 *            Id of the record
	 * @param ModuleName
	 *            Name of the Module
	 * @param fieldsArray
	 *            Fields to select
	 * @return JSONObject
	 */

	public static JSONObject getResponseJsonObject(SharedPreferences mSP,
			String id, String ModuleName, JSONArray fieldsArray) {
		JSONObject valueObject = null;
		try {
			String operation = "get_entry";
			String sessionName = mSP.getString("session_preferences", null);

			Map sessionobj = new LinkedHashMap();
			sessionobj.put("session", sessionName);
			sessionobj.put("module_name", ModuleName);
			sessionobj.put("id", id);
			sessionobj.put("select_fields", fieldsArray);
			String jsonText = JSONValue.toJSONString(sessionobj);

			JSONObject jso = new JSONObject(UserAccessUtility
					.getCURLResponse(mSP, operation, jsonText, null));
			// Only the first entry is used. An empty entry_list, a failed call or a missing
			// name_value_list all end in the caught exception and a null result, so callers must
			// check for null.
			valueObject = (JSONObject) (jso
					.getJSONArray("entry_list").get(0));
			valueObject = (JSONObject) valueObject
					.get("name_value_list");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return valueObject;
	}

	/**
	 * Sends every field of JsonObj to the given operation for the module as a name_value_lists
	 * array and returns the raw response object.
	 */
	public static JSONObject CreateorUpdateRecord(SharedPreferences mSP,
			String Operation, String ModuleName, JSONObject JsonObj)
			throws JSONException, Exception {
		JSONArray nameValueArray = new JSONArray();
		String sessionName = mSP.getString("session_preferences", null);

		Map params = new LinkedHashMap();
		params.put("session", sessionName);
		params.put("module_name", ModuleName);

		// Each key becomes one name/value pair. Values are read with getString, so numbers and
		// booleans are sent as their text.
		JSONArray fieldsArray = JsonObj.names();
		for (int index = 0; index < fieldsArray.length(); index++) {
			String fieldName = fieldsArray.get(index).toString();
			String fieldValue = JsonObj.getString(fieldName);

			JSONObject jsoHash = new JSONObject();
			jsoHash.put("name", fieldName);
			jsoHash.put("value", fieldValue);
			nameValueArray.put(jsoHash);
		}
		params.put("name_value_lists", nameValueArray);
		String jsonText = JSONValue.toJSONString(params);
		return new JSONObject(UserAccessUtility.getCURLResponse(mSP,
				Operation, jsonText, null));
	}

	/**
	 * This method will be returned the JSON response data with respect to the
	 * Module Name, from the server.
	 * 
	 * @param mSP
	 * 
	 * @param Module
	 *            Name of the Module
	 * @param fieldArray
	 *            Fields to describe
	 * @return JSONObject
	 */
	public static JSONObject getDescribeObject(SharedPreferences mSP, String Module,
			JSONArray fieldArray) throws Exception {

		String operation = "get_module_fields";
		String sessionName = mSP.getString("session_preferences", null);

		Map sessionobj = new LinkedHashMap();
		sessionobj.put("session", sessionName);
		sessionobj.put("module_name", Module);
		sessionobj.put("fields", fieldArray);

		String jsonText = JSONValue.toJSONString(sessionobj);

		JSONObject jso = new JSONObject(UserAccessUtility.getCURLResponse(mSP,
				operation, jsonText, null));

		return jso.getJSONObject("module_fields");
	}

	/**
	 * This method returns GMT time of the server.
	 * 
	 * @param mSP
	 * 
	 * @return the server's gmt_time
	 * 
	 */
	public static String getServerInfo(SharedPreferences mSP) throws Exception {

		String operation = "get_server_info";

		String sessionName = mSP.getString("session_preferences", null);

		Map sessionobj = new LinkedHashMap();
		sessionobj.put("session", sessionName);
		String jsonText = JSONValue.toJSONString(sessionobj);

		JSONObject jso = new JSONObject(UserAccessUtility.getCURLResponse(mSP,
				operation, jsonText, null));

		// Only the gmt_time string of the response is returned, not the whole object.
		return jso.getString("gmt_time");
	}

	/**
	 * This method will return the searched response corresponding to the
	 * relates operation names.
	 * 
	 * @param con
	 *            Application Context
	 * @param searchText
	 *            String denotes the request parameter passed using the variable
	 *            named query.
	 * @param Module
	 *            Name of the Module
	 * @return Map with the found names under "Name" and their ids under "Id"
	 */

	public static Map<String, ArrayList<String>> searchedList(
			SharedPreferences mSP, Context con, String searchText, String Module)
			throws Exception {

		DataBase db = new DataBase(con);

		ArrayList<String> res = new ArrayList<String>();
		ArrayList<String> res_id = new ArrayList<String>();
		ArrayList<Record> records;

		Map<String, ArrayList<String>> params = new HashMap<String, ArrayList<String>>();
		// Users are searched in the local database and shown by field label, while other modules
		// go to the server search. The Name and Id lists stay parallel, one entry per record at
		// the same index, including a placeholder row.
		if (Module.equalsIgnoreCase("Users")) {

			records = db.selectFromRecordList(searchText, Module,
					"relatedFieldSearch");

		} else {
			records = CommonUtility.getSearchResults(mSP, con,
					"search_by_module", searchText, Module);
		}
		for (Record record : records) {
			if (Module.equalsIgnoreCase("Users"))
				res.add(record.GetFieldLabel());
			else
				res.add(record.getfieldName());
			res_id.add(record.getId());
		}
		params.put("Name", res);
		params.put("Id", res_id);

		return params;
	}

	/**
	 * This method will check the network availability of the Device
	 * 
	 * @param con
	 * @return Boolean True or false for validating the Network
	 */

	public static boolean isNetworkAvailable(Context con) {
		ConnectivityManager connectivityManager = (ConnectivityManager) con
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no default network, which counts as
		// offline here.
		if (activeNetworkInfo != null && activeNetworkInfo.isConnected())
			return true;
		else
			return false;
	}

	/**
	 * Schedules a wake-up alarm for each stored record of the module that is not held and starts
	 * in the future.
	 */
	public static void setRepeatingAlarm(Context context, String mModuleName,
			String mModuleLabel) {
		AlarmManager am;

		am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		ArrayList<Item> data = new ArrayList<Item>();
		// The LIKE pattern matches any stored module name that contains mModuleName.
		String selection = "moduleName like '%" + mModuleName + "%'";
		Date date;
		DataBase db = new DataBase(context);
		db.selectRecord(mModuleName, selection, data);

		for (int i = 0; i < data.size(); i++) {
			Intent intent;
			EntryItem values = (EntryItem) data.get(i);

			// Events with status "Held", in any case, get no alarm.
			if (!values.eventstatus.equalsIgnoreCase("Held")) {
				date = dateFormat(values.date_start);
				try {
					// A null date from dateFormat throws here and is caught below, so an
					// unparsable start time only skips that record. Only start times later than
					// now get an alarm.
					if (date.after(new Date())) {
						System.out.println("date " + values.date_start);
						intent = new Intent(context, TimeAlarm.class);
						intent.putExtra("name", values.name);
						intent.putExtra("status", values.eventstatus);
						intent.putExtra("id", values.id);
						intent.putExtra("moduleName", mModuleName);
						intent.putExtra("moduleLabel", mModuleLabel);
						intent.putExtra("startdate", values.date_start);
						intent.putExtra("subtitleOne",
								values.subtitle1);
						// The record id is the request code. Together with the TimeAlarm target,
						// it identifies the PendingIntent. FLAG_UPDATE_CURRENT swaps in the new
						// extras, and setting an alarm with the same PendingIntent replaces the
						// record's earlier one.
						PendingIntent pendingIntent = PendingIntent
								.getBroadcast(context, values.id.hashCode(), intent,
										PendingIntent.FLAG_UPDATE_CURRENT);
						am.setRepeating(AlarmManager.RTC_WAKEUP,
								date.getTime(), 0, pendingIntent);

					}
				} catch (Exception e) {
					System.out.println(e);
				}

			}
		}
		db.close();
	}

	/**
	 * Parses a start time given to the minute or to the second, and returns null if neither
	 * pattern fits.
	 */
	public static Date dateFormat(String value) {
		Date date = null;
		// SimpleDateFormat.parse(String) stops at the end of the pattern and ignores trailing
		// text. So a value with seconds is accepted here with its seconds dropped, and the second
		// pattern is only reached when this one fails.
		SimpleDateFormat sdfM = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			date = sdfM.parse(value);
		} catch (Exception e) {
			try {
				SimpleDateFormat sdfE = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				date = sdfE.parse(value);
			} catch (Exception e1) {
				System.out.println(e1);
			}
		}

		return date;
	}

}
