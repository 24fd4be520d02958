/*
 * Keeps tasks in step across the CRM server, the local "TaskRecords" table and a Google Tasks
 * list. FetchTasks pulls task entries with get_entry_list, and InsertTask pushes each non-deleted
 * one to Google before writing the local row with the returned Google id. SyncGoogleTasks goes the
 * other way: it takes tasks changed in Google since a given date, saves them on the server and
 * stores them locally. A local row holding both sugarId and googleId links the two sides, and its
 * presence decides update versus insert. GetTasks only reads the local table, and getTaskList
 * lists the Google account's task lists.
 */
package org.garvelio.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.api.client.util.DateTime;
import com.google.api.services.tasks.Tasks;
import com.google.api.services.tasks.model.Task;
import com.google.api.services.tasks.model.TaskList;
import com.google.api.services.tasks.model.TaskLists;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.simple.JSONValue;
import org.sugarcrm.google.tasks.DateParser;
import org.sugarcrm.google.tasks.GoogleAuthGenerator;
import org.garvelio.bean.Record;
import org.garvelio.database.DataBase;
import org.garvelio.edit.EditViewHelper;
import org.garvelio.utils.DSLog;
import org.garvelio.utils.UserAccessUtility;

public class TaskListUtility {

	/**
	 * Reads only the local table, filtered by TaskStatus, which is stored in Google's form
	 * ("completed" or "needsAction").
	 */
	public static ArrayList<Record> GetTasks(SharedPreferences mSP,
			Context con, String ModuleName, String TaskStatus, String view)
			throws Exception {

		DataBase db = new DataBase(con, "TaskRecords");
		ArrayList<Record> records = db.selectTaskRecords(TaskStatus);
		db.close();
		return records;

	}

	public static void FetchTasks(SharedPreferences sp, Context con,
			String query, String Module) throws Exception {

		String sessionName = sp.getString("session_preferences", null);
		String taskList = sp.getString("google_tasklist_id_preferences", null);

		// A LinkedHashMap keeps the keys in insertion order in the serialized request text.
		Map json = new LinkedHashMap<String, Object>();
		json.put("session", sessionName);
		json.put("module_name", Module);
		json.put("query", query);
		// Only the first page is asked for: at most 100 tasks from offset 0, newest due date
		// first.
		json.put("order_by", "tasks.date_due DESC");
		json.put("offset", "0");
		json.put("select_fields", "");
		json.put("link_name_to_fields_array", "");
		json.put("max_results", "100");
		json.put("deleted", "false");
		String jsonText = JSONValue.toJSONString(json);

		JSONObject jso = new JSONObject(UserAccessUtility.getCURLResponse(sp,
				"get_entry_list", jsonText, null));

		// When the response has no entry_list, nothing is stored.
		if (!jso.isNull("entry_list")) {
			JSONArray valuearray = jso.getJSONArray("entry_list");
			DSLog.w("TOTAL TASKS", valuearray.length() + "");
			for (int i = 0; i < valuearray.length(); i++) {
				InsertTask(con, valuearray.optJSONObject(i), taskList);
			}

		}
	}

	/* Insert and Update Task In Database */
	public static void InsertTask(Context con, JSONObject jso, String taskList)
			throws Exception {
		// The database is closed in the finally block, whether the task is stored or an exception
		// leaves this method.
		DataBase db = new DataBase(con, "TaskRecords");
		try {

		String id = jso.getString("id");

		// A non-null "sugarId" means a local row already exists, and its "googleId" tells
		// GoogleTaskSync to update rather than insert.
		HashMap<String, String> idMap = db.checkIdInTaskRecords(id, "sugarId");

		JSONObject value_list_json = jso.optJSONObject("name_value_list");

		// Entries without a name_value_list are skipped.
		if (value_list_json != null) {
			String title = value_list_json.getJSONObject("name").getString(
					"value");
			String notes = value_list_json.getJSONObject("description")
					.getString("value");
			String status = value_list_json.getJSONObject("status").getString(
					"value");
			String dueDate = value_list_json.getJSONObject("date_due")
					.getString("value");
			String lastUpdate = value_list_json.getJSONObject("date_modified")
					.getString("value");
			boolean deleted;
			// A deleted entry, with value "1", is neither pushed nor stored, and an existing local
			// row for it is left alone.
			if (value_list_json.getJSONObject("deleted").getString("value")
					.equals("1")) {
				deleted = true;
			} else {
				deleted = false;
			}

			if (!deleted) {
				// Google is written before the database, so if that call throws nothing is stored
				// for this task. The exception also leaves FetchTasks, and the remaining entries
				// are not processed.
				String googleId = GoogleTaskSync(idMap.get("googleId"), title,
						notes, status, dueDate, lastUpdate, taskList);
				DSLog.w("AFTER ASYNC", googleId);
				// TaskRecords keeps the status in Google's form, as the task lists select it.
				status = status.equalsIgnoreCase("Completed") ? "completed" : "needsAction";
				if (idMap.get("sugarId") != null) {
					db.updateTasks(id, googleId, title, notes, status, dueDate,
							lastUpdate);
				} else {
					db.insertTasks(id, googleId, title, notes, status, dueDate,
							lastUpdate);
				}
				DSLog.w("ADDED", title);
			}
		}
		} finally {
			db.close();
		}
	}

	/* Insert and Update task in Google */
	public static String GoogleTaskSync(String id, String title, String notes,
			String status, String dueDate, String lastUpdate, String taskList)
			throws IOException {
		String taskId;
		// A null id means the task has never reached Google, so a new one is created.
		if (id != null) {
			taskId = GoogleTaskUpdate(id, title, notes, status, dueDate,
					lastUpdate, taskList);
		} else {
			taskId = GoogleTaskInsert(title, notes, status, dueDate, lastUpdate,
					taskList);
		}
		return taskId;
	}

	/* Insert task in Google */
	public static String GoogleTaskInsert(String title, String notes,
			String status, String dueDate, String lastUpdate, String taskList) {

		Task task = new Task();
		task.setTitle(title);
		task.setNotes(notes);
		// Only "Completed", compared case-insensitively, maps to "completed", and anything else,
		// for example "In Progress", becomes "needsAction".
		if (!status.equalsIgnoreCase("Completed")) {
			task.setStatus("needsAction");
		} else {
			task.setStatus(status.toLowerCase());
		}
		// Empty dates leave the field unset, while non-empty ones are converted by DateParser into
		// RFC 3339 for the Google client.
		if (dueDate.length() != 0) {
			task.setDue(DateTime.parseRfc3339(DateParser.toRfc3339(dueDate)));
		}
		if (lastUpdate.length() != 0) {
			task.setUpdated(DateTime
					.parseRfc3339(DateParser.toRfc3339(lastUpdate)));
		}
		return GoogleAuthGenerator.InsertTask(taskList, task);
	}

	/* Update task in Google */
	public static String GoogleTaskUpdate(String id, String title,
			String notes, String status, String dueDate, String lastUpdate,
			String taskList) throws IOException {

		Tasks service = GoogleAuthGenerator.getService();

		// The current task is fetched first so that fields not set below keep their values in the
		// full update.
		Task task = service.tasks().get(taskList, id).execute();
		task.setTitle(title);
		task.setNotes(notes);
		if (!status.equalsIgnoreCase("Completed")) {
			task.setStatus("needsAction");
		} else {
			task.setStatus(status.toLowerCase());
		}
		if (dueDate.length() != 0) {
			task.setDue(DateTime.parseRfc3339(DateParser.toRfc3339(dueDate)));
		}
		if (lastUpdate.length() != 0) {
			task.setUpdated(DateTime
					.parseRfc3339(DateParser.toRfc3339(lastUpdate)));
		}
		Task result = service.tasks().update(taskList, task.getId(), task)
				.execute();
		return result.getId();
	}

	/* Get TaskList from Google account */
	public static HashMap<String, ArrayList<String>> getTaskList()
			throws IOException, InterruptedException, ExecutionException {

		HashMap<String, ArrayList<String>> map = new HashMap<String, ArrayList<String>>();

		// get() blocks the calling thread until the background fetch returns.
		TaskLists taskLists = new GetTaskList().execute().get();
		ArrayList<String> idList = new ArrayList<String>();
		ArrayList<String> titleList = new ArrayList<String>();
		// The two lists stay index-aligned, so the id at index i belongs to the title at index i.
		for (TaskList taskList : taskLists.getItems()) {
			idList.add(taskList.getId());
			titleList.add(taskList.getTitle());
		}
		map.put("id", idList);
		map.put("title", titleList);

		return map;
	}

	public static class GetTaskList extends AsyncTask<Void, Void, TaskLists> {

		@Override
		protected TaskLists doInBackground(Void... params) {

			return GoogleAuthGenerator.GetTaskList();
		}

	}

	public static void SyncGoogleTasks(SharedPreferences sp, Context con,
			String lastsyncdate) throws IOException {

		// When no list id is stored, a fixed fallback value is used.
		String taskList = sp.getString("google_tasklist_id_preferences",
				"MTc5NTA5MDI3NjQ5NDYyMDc4NjQ6MTYyODMzNDY0NDow");
		// Only tasks changed in Google since lastsyncdate are returned.
		com.google.api.services.tasks.model.Tasks tasks = GoogleAuthGenerator
				.UpdatedTasks(taskList, lastsyncdate);

		DSLog.w("UPDATED TASKS", tasks.toPrettyString());

		DataBase db = new DataBase(con, "TaskRecords");

		// A null item list means there is nothing to sync.
		if (tasks.getItems() != null) {
			for (com.google.api.services.tasks.model.Task task : tasks
					.getItems()) {
				// Looks up the local row by Google id to decide whether the server already has
				// this task.
				HashMap<String, String> idMap = db.checkIdInTaskRecords(
						task.getId(), "googleId");
				String title = task.getTitle();
				String notes = task.getNotes();
				String status = task.getStatus();
				String due = "";
				String updated = "";
				// Dates are converted back to the server's format, and a missing date becomes an
				// empty string.
				if (task.getDue() != null) {
					due = DateParser.fromRfc3339(task.getDue().toString());
				}
				if (task.getUpdated() != null) {
					updated = DateParser.fromRfc3339(task.getUpdated()
							.toString());
				}

				try {
					JSONObject jso = new JSONObject();
					jso.put("name", title);
					jso.put("description", notes);
					jso.put("status", status);
					jso.put("date_due", due);

					// For a known task the stored server id and modified date are sent so the
					// server updates it, and the local row is then refreshed using the id the
					// server returns.
					if (idMap.get("googleId") != null) {
						jso.put("id", idMap.get("sugarId"));
						jso.put("date_modified", updated);
						JSONObject json = EditViewHelper.InsertRecordOnServer(
								sp, "Tasks", jso);
						db.updateTasks(json.getString("id"), task.getId(),
								title, notes, status, due, updated);
					} else {
						// For a new task the server creates the record first, and its returned id
						// is stored with the Google id so later syncs find it.
						JSONObject json = EditViewHelper.InsertRecordOnServer(
								sp, "Tasks", jso);
						try {

							db.insertTasks(json.getString("id"), task.getId(),
									task.getTitle(), notes == null ? "" : notes,
									task.getStatus(), due, updated);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}
		db.close();

	}
}
