/*
 * Defines the local SQLite schema and builds the row values written into it. OpenHelper creates
 * eight text-only tables for a new database. On a version change it migrates in place for the two
 * single-step paths it knows, 5 to 6 and 6 to 7. For any other version pair it drops all eight
 * tables and rebuilds them through onCreate. The two static builders turn loose strings into
 * ContentValues whose keys are the column names of moduleRecord and TaskRecords, so renaming a
 * column means changing onCreate, the upgrade branches and the builders together.
 */
package org.garvelio.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.garvelio.utils.DSLog;

/**
 * @description:To Creating Database.
 */
public class DatabaseHelper{

	/**
	 * The platform opens the database lazily, when a caller first asks for a readable or writable
	 * one, and only then runs onCreate or onUpgrade.
	 */
	public static class OpenHelper extends SQLiteOpenHelper {
		/**
		 * 
		 * @param context
		 * @param databaseName
		 * @param datebaseVerson
		 */
		OpenHelper(Context context, String databaseName, int datebaseVerson) {
		 // A null cursor factory gives the platform's default cursors. A version above the stored
		 // one is what triggers onUpgrade.
		 super(context, databaseName, null, datebaseVerson);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			DSLog.e("oncreate", "oncreate", null);
			// Every column is TEXT and no table has a key or constraint, so duplicate rows are
			// kept as given and dates and flags are stored as strings.
			String createmodulerecord = "CREATE TABLE moduleRecord(recordId TEXT, name TEXT,moduleName TEXT, status TEXT, subTitle1 TEXT, subTitle2 TEXT, due_date TEXT);";
			String createmodulename = "CREATE TABLE ModuleName (recordId TEXT, name TEXT ,moduleLabel TEXT);";
			String createModuledes="CREATE TABLE Moduledes (recordId TEXT, name TEXT ,moduleLabel TEXT,createable TEXT,deleteable TEXT);";
			String createdetailviewfiles = "CREATE TABLE DetailViewFields (fieldName TEXT, moduleName TEXT);";
			String createeditviewfiles = "CREATE TABLE EditViewFields (fieldName TEXT, moduleName TEXT);";
			String tasktable = "CREATE TABLE TaskStatus (status TEXT);";
			String taskrecord = "CREATE TABLE TaskRecords (sugarId TEXT, googleId TEXT, title TEXT, notes TEXT, status TEXT, due TEXT, updated TEXT);";
			String syncHistoryTable = "CREATE TABLE SyncHistory (lastSync TEXT);";
			// These statements run only for a new database. The 6-to-7 branch repeats three of
			// them word for word, so a change to a table definition here must be copied there too.
			db.execSQL(createmodulerecord);
			db.execSQL(createmodulename);
			db.execSQL(createModuledes);
			db.execSQL(createdetailviewfiles);
			db.execSQL(createeditviewfiles);
			db.execSQL(tasktable);
			db.execSQL(taskrecord);
			db.execSQL(syncHistoryTable);
		    }
		
		@Override 
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { 
			DSLog.w(("Old Version" + oldVersion), ("new Version"+ newVersion)); DSLog.w("UPDATING DB", "Updating database"); DSLog.e("in Upgrade", "onupgrade", null); 
			DSLog.w("Upgrading database", "This will drop tables and recreate.");
						
		       // Only exact single-step pairs migrate in place. Any other pair, for example 5 to
		       // 7, falls to the last branch and loses all stored rows.
		       if (oldVersion==5 && newVersion==6) {
		     	// The two subtitle columns are added to the existing table. Its old rows are then
		     	// deleted, so no row is left with the new columns empty.
		     	final String ALTER_TBL = "ALTER TABLE moduleRecord ADD COLUMN subTitle1 TEXT"; db.execSQL(ALTER_TBL);
		     	         	
		     	final String ALTER_TBL2 = "ALTER TABLE moduleRecord ADD COLUMN subTitle2 TEXT";
		     	db.execSQL(ALTER_TBL2); db.delete("moduleRecord", null, null);
		     	// A version 5 database has no TaskRecords, SyncHistory or Moduledes yet, so only
		     	// its own tables are emptied here; cleartables needs all eight.
		     	db.execSQL("DELETE from ModuleName"); db.execSQL("DELETE from DetailViewFields");
		     	db.execSQL("DELETE from EditViewFields"); db.execSQL("DELETE from TaskStatus"); }
		     	       
		     else if (oldVersion==6 && newVersion==7) {
		     	 // A version 6 database lacks these three tables, so they must be created before
		     	 // cleartables runs, or its DELETE statements for them would fail.
		     	 final String ADD_TABLE_TASK_RECORDS = "CREATE TABLE TaskRecords (sugarId TEXT, googleId TEXT, title TEXT, notes TEXT, status TEXT, due TEXT, updated TEXT);"; 
		     	 db.execSQL(ADD_TABLE_TASK_RECORDS);
		     	 
		     	 final String CREATE_SYNC_HISTORY_TABLE = "CREATE TABLE SyncHistory (lastSync TEXT);";
					db.execSQL(CREATE_SYNC_HISTORY_TABLE);
					String ADD_TABLE_ModuleDes = "CREATE TABLE Moduledes (recordId TEXT, name TEXT ,moduleLabel TEXT,createable TEXT,deleteable TEXT);";
					db.execSQL(ADD_TABLE_ModuleDes);
					
		     	 // Empties every table, including the three just created, so no cached data
		     	 // survives the move to version 7.
		     	 cleartables(db);
		     	 }
		     
		     else {
		     // Fallback for any other version pair. DROP IF EXISTS tolerates tables an older
		     // schema never had, and onCreate then rebuilds all eight empty.
		     db.execSQL("DROP TABLE IF EXISTS moduleRecord");
		     db.execSQL("DROP TABLE IF EXISTS ModuleName"); 
		     db.execSQL("DROP TABLE IF EXISTS DetailViewFields"); 
		     db.execSQL("DROP TABLE IF EXISTS EditViewFields");
		     db.execSQL("DROP TABLE IF EXISTS TaskStatus");
		     db.execSQL("DROP TABLE IF EXISTS TaskRecords");
		     db.execSQL("DROP TABLE IF EXISTS SyncHistory");
		     
		     db.execSQL("DROP TABLE IF EXISTS Moduledes");
		     onCreate(db); }
		     }
		/**
		 * Keeps the table definitions and removes only their rows. Each statement fails if its
		 * table is missing, so this must run only after all eight exist.
		 */
		private void cleartables(SQLiteDatabase db) {
			db.execSQL("DELETE from moduleRecord");
			 db.execSQL("DELETE from ModuleName"); 
			 db.execSQL("DELETE from DetailViewFields"); 
			 db.execSQL("DELETE from EditViewFields");
			 db.execSQL("DELETE from TaskStatus");
			 db.execSQL("DELETE from TaskRecords");
			 db.execSQL("DELETE from SyncHistory");
			 db.execSQL("DELETE from Moduledes");
		}
	 }
	
	/**
	 * 
	 * @param Id
	 * @param name
	 * @param ModuleName
	 * @param status
	 * @param subTitle1
	 * @param subTitle2
	 * @param due_date.
	 * @return:To make the query values for inserting a single record
	 */
	public static ContentValues moduleRecordContent(String Id, String name,String ModuleName,String status,String subTitle1,String subTitle2,String due_date) {
		// Keys must match the moduleRecord column names.
		ContentValues values = new ContentValues();
		// A null argument is stored as SQL NULL in that column.
		values.put("recordId", Id);
		values.put("name", name);
		values.put("moduleName", ModuleName);
		values.put("status", status);
		values.put("subTitle1", subTitle1);
		values.put("subTitle2", subTitle2);
		values.put("due_date", due_date);
		return values;
	}
	
	/**
	 * 
	 * @param sugarId
	 * @param googleId
	 * @param title
	 * @param notes
	 * @param status
	 * @param due
	 * @param lastupdated
	 * @return Content values to insert in to the database.
	 */
	public static ContentValues TaskRecordsContent(String sugarId,String googleId,String title,String notes,String status,String due,String lastupdated) {
		ContentValues values = new ContentValues();
		values.put("sugarId", sugarId);
		values.put("googleId", googleId);
		values.put("title", title);
		values.put("notes", notes);
		values.put("status", status);
		values.put("due", due);
		// The lastupdated argument goes into the column named updated. Every other argument here
		// shares its column's name.
		values.put("updated", lastupdated);		
		
		return values;
	}
}
