package org.garvelio.versionutils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.simple.JSONValue;
import org.garvelio.bean.Record;
import org.garvelio.database.DataBase;
import org.garvelio.utils.CommonUtility;
import org.garvelio.utils.UserAccessUtility;

/**
 * Builds field lists and record lists from the local database, and calls the server when the
 * stored data is empty.
 */
public class LayoutAndRecordFetchActivity {
	
	/**
	 * 
	 * Fetches the fields and field values of a record of a particular module.
	 * 
	 */
	
	public static ArrayList<Record> DetailViewFields(SharedPreferences mSP, Context con, String Id, String ModuleName) throws Exception
	{
		ArrayList<Record> ar = new  ArrayList<Record>();
		String fieldName, value;
		
		/*
		 * Get the module layout for detailed view (from database or get_module_layout call from server)
		 */
		JSONArray JsonLayout = GetModuleLayout(mSP, con, "detail", ModuleName);
		// The record values and the field descriptions are both requested for exactly the fields
		// in the layout.
		JSONObject JsonRetrieve = CommonUtility.getResponseJsonObject(mSP, Id, ModuleName, JsonLayout);
		JSONObject JSONdesc =CommonUtility.getDescribeObject(mSP, ModuleName, JsonLayout);

		int layoutArrayLen = JsonLayout.length();
		Record[] record = new Record[layoutArrayLen];

		for (int index = 0; index < layoutArrayLen; index++) {

			value = "";
			record[index] = new Record();
			fieldName = JsonLayout.getString(index);
			// The value stays "" when the field is absent, is JSON null, is not an object, or has
			// a null "value".
			if (JsonRetrieve.isNull(fieldName) == false
					&& JsonRetrieve.optJSONObject(fieldName) != null
					&& JsonRetrieve.getJSONObject(fieldName).isNull("value") == false) {
				value = JsonRetrieve.getJSONObject(fieldName)
						.getString("value");
			}
			// Every layout field must have an entry in the description with label, type, required,
			// id_name and related_module. One missing key throws, and no list is returned.
			String fieldLabel = JSONdesc.getJSONObject(fieldName).getString("label");
			String fieldType = JSONdesc.getJSONObject(fieldName).getString(
					"type");
			String fieldMandatory = JSONdesc.getJSONObject(fieldName).getString(
					"required");
			String idAssociatedWithField = JSONdesc.getJSONObject(fieldName).getString("id_name");
			String fieldRelatedModule  = JSONdesc.getJSONObject(fieldName).getString("related_module");

			record[index].SetFieldLabel(fieldLabel);
			record[index].SetFieldType(fieldType);
			record[index].setIdOfField(idAssociatedWithField);
			record[index].SetFieldRelatedModule(fieldRelatedModule);
			record[index].setFieldName(fieldName);
			record[index].SetFieldMandatory(fieldMandatory);
			record[index].SetModule(ModuleName);
			record[index].setSubject(value);
			ar.add(record[index]);

		}
		return ar;
		
	}
	
	/**
	 * 
	 * Returns the field names of the module layout for the given view, from the database or else from the server.
	 * 
	 */
	
	public static JSONArray GetModuleLayout(SharedPreferences mSP, Context con,String view, String Module) throws Exception
	{
		String DBTable;
		// Any view other than "detail", ignoring case, reads and writes the edit table.
		if(view.equalsIgnoreCase("detail")) DBTable = "DetailViewFields";
		else DBTable = "EditViewFields";
		DataBase db = new DataBase(con, DBTable);
		JSONArray fieldArray = db.selectDisplayFields(Module, DBTable);
		
		// An empty cache clears this module's rows, then refetches and stores the layout.
		// FetchModuleLayout closes db.
		if (fieldArray.length() == 0) 
		{
			db.delete(DBTable,Module);
			fieldArray = FetchModuleLayout(mSP,db,con,view,Module);
		}
		db.close();
		return fieldArray;

	}
	
	/**
	 * 
	 * Returns the list of modules; on first use they are fetched from the server and stored in the database,
	 * together with the users and the task statuses.
	 * 
	 */
	public static ArrayList<Record> ModuleViewGenerator(SharedPreferences sp, Context con) throws Exception
	{		
		DataBase db = new DataBase(con, "ModuleName");
		
		ArrayList<Record> moduleList = db.selectAllModule("");
		// Tab ids are numbered from 1 in the order the server lists the modules.
		int tabId = 1;
		
		if (moduleList.size() == 0) {
			
			db.deleteModule("","ModuleName");
			ArrayList<Record> mModuleList;
			mModuleList = CommonUtility.getModules(sp);

			for (Record module : mModuleList) {
				String moduleName = module.getModule();
				db.insertIntoModuleName(tabId,moduleName, module.getModuleLabel());
				tabId++;
			}
			
			moduleList = db.selectAllModule("");
			db.close();
			
			// First-time setup also stores the first 100 users (offset 0) and the task statuses.
			CommonUtility.getResponseWithModuleName(sp, con, "get_entry_list", "", "Users", 0, 100, "firstlogin");
	       
			GetTaskStatus(sp, con);

			return moduleList;

		}
		db.close();
		return moduleList;
	}
	
	
	/**
	 * 
	 * Fetches the default layout of the module with the get_module_layout call and stores its field names in the database.
	 *
	 */
	
	public static JSONArray FetchModuleLayout(SharedPreferences mSP,DataBase db,Context con,String view, String Module) throws Exception
	{
		// The request carries session, module_names, type "default", view and acl_check. A single
		// module and a single view each go in one-element arrays.
		Map sessionobj;
		JSONArray moduleFields = new JSONArray();
		
		String sessionName = mSP.getString("session_preferences", null);
		sessionobj = new LinkedHashMap();
		sessionobj.put("session", sessionName);
		JSONArray moduleArray = new JSONArray();
		moduleArray.put(Module);
		
		JSONArray typeArray = new JSONArray();
		typeArray.put("default");
		
		JSONArray viewArray = new JSONArray();
		viewArray.put(view);
		sessionobj.put("module_names", moduleArray);
		sessionobj.put("type", typeArray);
		sessionobj.put("view", viewArray);
		sessionobj.put("acl_check", true);
		
       	String jsonText = JSONValue.toJSONString(sessionobj);	
		JSONObject response = new JSONObject(UserAccessUtility.getCURLResponse(mSP, "get_module_layout", jsonText, null));

		// This path is response[Module].default[view].panels. A missing level throws
		// JSONException.
		JSONObject jso = response.getJSONObject(Module).getJSONObject("default").getJSONObject(view).getJSONObject("panels");
		JSONArray panelsArray = jso.names();
        int arrayLength = panelsArray.length();

        // Panels are walked from the last name returned by names() back to the first, so stored
        // field order follows that reversed panel order.
        for (int panelIndex = arrayLength-1; panelIndex >=0; panelIndex--) {

			JSONArray panel = jso.getJSONArray(panelsArray.getString(panelIndex));
			for (int i = 0; i < panel.length(); i++) {
				// An array row holds cells that are either bare field names or objects with
				// "name". Empty names are not stored.
				if(panel.optJSONArray(i) != null)
				{
					JSONArray panelelements = panel.getJSONArray(i);
					for(int j = 0 ; j < panelelements.length() ; j++)
					{
						String name= null;
						if(panelelements.optJSONObject(j) == null)
						{
							if(panelelements.optString(j) != null )
							{
								name = panelelements.getString(j);
							}
						}
						else
						{
							JSONObject fields = panelelements.getJSONObject(j);
							name = fields.getString("name");
						}
						if(name.length() !=0)
						{
							moduleFields.put(name);
							db.insertIntoDisplayFieldsTable(name,Module);
						}
					}
				}
				
				else
				{
					// A non-array entry is an object, or a bare field name taken as one with that
					// name. Its own name, if it has one, is stored, plus every field listed under
					// its "0".fields.
					String name;
					JSONObject panelJson = panel.optJSONObject(i);
					if(panelJson == null)
						panelJson = new JSONObject().put("name", panel.getString(i));
					if(panelJson.optString("name").length() != 0)
					{
						name = panelJson.getString("name");
						moduleFields.put(name);
						db.insertIntoDisplayFieldsTable(name,Module);
					}
					if(panelJson.optJSONObject("0") !=null)
					{
						JSONObject zeroJson = panelJson.getJSONObject("0");
						if(zeroJson.optJSONArray("fields") != null)
						{
							JSONArray zeroArray = zeroJson.getJSONArray("fields");
							for(int h=0 ; h < zeroArray.length(); h++)
							{
								JSONObject fieldName = zeroArray.getJSONObject(h);
								name = fieldName.getString("name");
								moduleFields.put(name);
								db.insertIntoDisplayFieldsTable(name,Module);
							}
						}
					}
				}

			}

         }
        
        // This closes the DataBase passed in by the caller.
        db.close();
        
		return moduleFields;

	}

	/**
	 * 
	 * Returns the records of the module from the database, fetching them from the server first when none are stored.
	 * 
	 */
	
	public static List<Record> GetRecords(SharedPreferences mSP,Context con,String ModuleName, String view) throws Exception 
	{
		DataBase db = new DataBase(con);
		List<Record> records = db.selectAll(ModuleName);
		// Only an empty table triggers a server fetch, of the first 100 records. The table is then
		// re-read either way.
		if (records.size() == 0) 
		{
			try
			{
				CommonUtility.getResponseWithModuleName(mSP, con, "get_entry_list", "", ModuleName, 0, 100, view);
			}
			catch (Exception e)
			{
				db.close();
				throw e;
			}
		}
		records = db.selectAll(ModuleName);
		db.close();
		return records;
	}
	
	/**
	 * 
	 * For the default status in Tasks to fetch the values in the Task status dropdown.
	 * 
	 */
	public static void GetTaskStatus(SharedPreferences sp, Context con) throws Exception
	{
		DataBase db = new DataBase(con,"TaskStatus");
		// Old statuses are removed first, so repeated calls do not duplicate them.
		db.deleteAll("TaskStatus");
		JSONArray fields = new JSONArray();
		fields.put("status");
		JSONObject description = CommonUtility.getDescribeObject(sp, "Tasks", fields);
		JSONObject optionsObject = description.getJSONObject("status").getJSONObject("options");
		JSONArray jsoArray = optionsObject.names();
		for(int index = 0; index < jsoArray.length(); index++)
		{
			// Only each option's "value" is stored, in the order given by names().
			db.insertStatus(optionsObject.getJSONObject(jsoArray.getString(index)).getString("value"));
		}
		db.close();
	}
	
}
