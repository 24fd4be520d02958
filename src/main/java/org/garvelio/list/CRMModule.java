/*
 * Decides whether the user may create records in one module. It reads a cached flag from the local
 * Moduledes table, or fetches the server's module list when no row is cached and stores the
 * matching entry. The constructor does all the work and closes its database and cursor before
 * returning, so isEditable only reports the stored flag.
 */
package org.garvelio.list;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.garvelio.database.DataBase;
import org.garvelio.utils.UserAccessUtility;

public class CRMModule {

	Cursor curs;
	DataBase dba;
	/**
	 * False unless a cached row or a matching server entry holds "true". It stays false when the
	 * server lists no module with this key.
	 */
	boolean mIsCreatable;
	String moduleName;

	/**
	 * Throws if the reply is not JSON with a modules array, or if a matching entry has fewer than
	 * two acl objects. The finally block still closes both handles.
	 */
	public CRMModule(String mModuleName, Context con) throws Exception {
		dba = new DataBase(con, "Moduledes");
		curs = dba.getObject(mModuleName);
		try {
		if (curs.getCount() == 0) {
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(con);
			String sessionName = sp.getString("session_preferences", null);
			JSONObject params = new JSONObject();
			params.put("session", sessionName);
			params.put("filter", "default");
			String response = UserAccessUtility.getCURLResponse(sp,
					"get_available_modules", params.toString(), null);
			JSONObject modules = new JSONObject(response);
			JSONArray valuearray = modules.getJSONArray("modules");
			for (int i = 0; i < valuearray.length(); i++) {
				JSONObject jsonobject = valuearray.getJSONObject(i);
				String module_key = jsonobject.getString("module_key");
				// Case is ignored, so "calls" matches the key "Calls". Only the first match is
				// stored, and then the loop stops.
				if (module_key.equalsIgnoreCase(mModuleName)) {
					String moduleLabel = valuearray.getJSONObject(i)
							.getString("module_label");
					JSONArray acls = valuearray.getJSONObject(i).getJSONArray(
							"acls");
					// Only the first two acl entries are read. access[0] decides creatability and
					// both are saved with the row.
					String[] access = new String[2];
					for (int j = 0; j < 2; j++) {
						access[j] = acls.getJSONObject(j).getString("access");
					}
					// The array position i is saved with the row, so the stored value depends on
					// the order of the server's reply.
					dba.insertIntoModuledes(i, mModuleName, moduleLabel,
							access[0], access[1]);
					mIsCreatable = access[0].equals("true");
					break;
				}

			}
		} else {
			// Only the first cached row is read, and the flag holds only when its createable
			// column is exactly "true".
			curs.moveToNext();
			mIsCreatable = curs.getString(curs.getColumnIndex("createable"))
					.equals("true");
		}
		} finally {
			dba.close();
			curs.close();
		}

	}

	public boolean isEditable() {
		return mIsCreatable;
	}
}
