/*
 * Wraps the app's SQLite database, which is opened through DatabaseHelper.OpenHelper with the
 * installed app's versionCode as the schema version. It offers inserts, updates, deletes and
 * queries over its tables. Each instance compiles one insert statement in its constructor, chosen
 * by table, and every insert method binds into that same statement. So an instance can only insert
 * into the table it was built for, and the insert method called must match that column list.
 * Queries read cursors into Record beans, EntryItem entries, a JSONArray or a map, and close each
 * cursor except the one getObject hands back.
 */
package org.garvelio.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.garvelio.bean.Record;
import org.garvelio.selection.item.EntryItem;
import org.garvelio.selection.item.Item;
import org.garvelio.utils.DSLog;

public class DataBase
{
	private static final String DATABASE_NAME = "DroidSugarDB";
        
        /**
         * Static, so all instances share it; each constructor overwrites it with the package
         * versionCode before opening, e.g. versionCode 5 opens the database as version 5.
         */
        private static int DATABASE_VERSION = 1;
        /**
         * The single precompiled insert of this instance; every insert method rebinds its
         * parameters and runs it again.
         */
        private SQLiteStatement insertStmt;
	private SQLiteDatabase db;
	private Context context;


	/**
	 * Prepares the seven-column moduleRecord insert that insert() binds. Any exception is caught
	 * and printed, so the object is still built, and fields assigned after the failing step stay
	 * unset.
	 */
	public DataBase(Context context) 
	{
                try {
                    DATABASE_VERSION=context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                    DSLog.w("DBVersion", DATABASE_VERSION+"");
		this.context = context;
		DatabaseHelper.OpenHelper openHelper = new DatabaseHelper.OpenHelper(this.context,DATABASE_NAME,DATABASE_VERSION);
		this.db = openHelper.getWritableDatabase();
		String INSERT = "insert into moduleRecord(recordId,name,moduleName,status,subTitle1,subTitle2,due_date) values (?,?,?,?,?,?,?)";
		this.insertStmt = this.db.compileStatement(INSERT);
                } catch (Exception e) { e.printStackTrace(); }
	}
	
	// Compiles the insert statement that matches the columns of the given table.
	public DataBase(Context context,String TableName) 
	{
            try {
                DATABASE_VERSION=context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                DSLog.w("DBVersion", DATABASE_VERSION+"");
                    this.context = context;
                    String INSERTMODULE="";
                    // Only these two names are compared ignoring case; the rest use equals. So
                    // e.g. "taskstatus" misses the TaskStatus branch and gets the default
                    // statement "insert into taskstatus(recordId,name,moduleLabel) values
                    // (?,?,?)".
                    if(TableName.equalsIgnoreCase("DetailViewFields") || TableName.equalsIgnoreCase("EditViewFields"))
                    {
                            INSERTMODULE = "insert into "+TableName+"(fieldName, moduleName) values (?,?)";
                    }		
                    else if(TableName.equals("TaskStatus")){
                            INSERTMODULE = "insert into "+TableName+"(status) values (?)";
                    }
                    else if(TableName.equals("ModuleDesc")){
                        INSERTMODULE = "insert into "+TableName+"(id,name,createable,deleteable) values (?,?,?,?)";
                    }
                    
                    else if(TableName.equals("TaskRecords")){
                        INSERTMODULE = "insert into "+TableName+"(sugarId, googleId, title, notes, status, due, updated) values (?,?,?,?,?,?,?)";
                    }
                    
                    else if(TableName.equals("SyncHistory")){
                        INSERTMODULE = "insert into "+TableName+"(lastSync) values (?)";
                    }
                    
                    else if(TableName.equals("Moduledes"))
                    {
                        // Five columns, matching insertIntoModuledes, whose edit and delete
                        // arguments fill createable and deleteable.
                        INSERTMODULE = "insert into "+TableName+"(recordId,name,moduleLabel,createable,deleteable) values (?,?,?,?,?)";
                    }
                    else{
                            // Used for any other table name, such as ModuleName, and matched by
                            // insertIntoModuleName.
                            INSERTMODULE = "insert into "+TableName+"(recordId,name,moduleLabel) values (?,?,?)";
                    }	
                    DatabaseHelper.OpenHelper openHelper = new DatabaseHelper.OpenHelper(this.context,DATABASE_NAME,DATABASE_VERSION);
                    this.db = openHelper.getWritableDatabase();
                    this.insertStmt = this.db.compileStatement(INSERTMODULE);
            } catch (Exception e) { e.printStackTrace(); }
	}
	
	/**
	 * Rewrites the moduleRecord row whose recordId equals Id with the values packed by
	 * DatabaseHelper.moduleRecordContent; if no row has that id, nothing changes and nothing is
	 * inserted.
	 */
	public void update(String Id,String name,String ModuleName,String status,String subTitle1,String subTitle2,String duedate)
	{
		ContentValues args = DatabaseHelper.moduleRecordContent(Id,name,ModuleName,status,subTitle1,subTitle2,duedate);
		this.db.update("moduleRecord", args, "recordId = ?", new String [] {Id});
	}
	
	/**
	 * Returns the open cursor of exact name matches in Moduledes; the caller must close it.
	 */
	public Cursor getObject(String modulename)
	{
            return db.rawQuery("select * from Moduledes where name=?",new String[] {String.valueOf(modulename)});
	}
	
	/**
	 * Binds the seven values in the column order of the moduleRecord insert and returns the new
	 * row ID, or -1 on failure. bindString rejects null, so every argument needs a value, even an
	 * empty one.
	 */
	public long insert(String id, String name, String module, String status, String subTitle1, String subTitle2,String due_date) 
	{
		this.insertStmt.bindString(1, id);
		this.insertStmt.bindString(2, name);
		this.insertStmt.bindString(3, module);
		this.insertStmt.bindString(4, status);
		this.insertStmt.bindString(5, subTitle1);
		this.insertStmt.bindString(6, subTitle2);
		this.insertStmt.bindString(7, due_date);
		return this.insertStmt.executeInsert();
	}
	
	/**
	 * Fits the default recordId,name,moduleLabel statement; id is bound as a long.
	 */
	public long insertIntoModuleName(int id, String Module, String Label) 
	{
		this.insertStmt.bindLong(1, id);
		this.insertStmt.bindString(2, Module);
		this.insertStmt.bindString(3, Label);
		return this.insertStmt.executeInsert();
	}
        public long insertIntoModuledes(int id, String Module, String Label,String edit,String delete) 
	{
		this.insertStmt.bindLong(1, id);
		this.insertStmt.bindString(2, Module);
		this.insertStmt.bindString(3, Label);
		this.insertStmt.bindString(4, edit);
		this.insertStmt.bindString(5, delete);
		return this.insertStmt.executeInsert();
	}
	
	/**
	 * Fits the DetailViewFields and EditViewFields statement: one field name per row, tagged with
	 * its module.
	 */
	public long insertIntoDisplayFieldsTable(String fieldName, String moduleName) 
	{
		this.insertStmt.bindString(1, fieldName);
		this.insertStmt.bindString(2, moduleName);
                
		return this.insertStmt.executeInsert();
	}
	
	public long insertStatus(String status) 
	{
		this.insertStmt.bindString(1, status);
		return this.insertStmt.executeInsert();
	}
        
        /**
         * Fits the TaskRecords statement; arguments bind in column order, sugarId first and
         * updated last.
         */
        public long insertTasks(String sugarId, String googleId, String title, String notes, String status, String due, String updated )
	{
		this.insertStmt.bindString(1, sugarId);
		this.insertStmt.bindString(2, googleId);
		this.insertStmt.bindString(3, title);
		this.insertStmt.bindString(4, notes);
		this.insertStmt.bindString(5, status);
		this.insertStmt.bindString(6, due);
		this.insertStmt.bindString(7, updated);
		return this.insertStmt.executeInsert();
	}
        
        public long insertSyncHistory(String lastSync)
	{
		this.insertStmt.bindString(1, lastSync);
		return this.insertStmt.executeInsert();
	}
	
	/**
	 * A null where clause deletes every row of the table.
	 */
	public void deleteAll(String TABLE_NAME) 
	{
            this.db.delete(TABLE_NAME, null, null);
	}
	
	/**
	 * Matches by substring through LIKE, which ignores ASCII case in SQLite. So Module "Task" also
	 * deletes rows whose moduleName is "Tasks" or "ProjectTask".
	 */
	public void delete(String tableName,String Module)
	{
		this.db.delete(tableName,"moduleName like ?", new String[] {"%"+Module+"%"});
	}
	
	/**
	 * Clears every row of table, the same as deleteAll.
	 */
	public void deleteModule(String Module,String table) 
	{
            this.db.delete(table, null, null);
	}
        
        /**
         * idToSearch is put into the SQL as the column name, so it must name a TaskRecords column.
         * E.g. ("abc", "googleId") finds the row whose googleId is abc. The map holds the sugarId
         * and googleId of the first match, or is empty when nothing matches.
         */
        public HashMap<String,String> checkIdInTaskRecords(String id,String idToSearch)
        {
            HashMap<String,String> idMap=new HashMap<String, String>();
            String sql="";
            sql="SELECT sugarId, googleId FROM TaskRecords WHERE "+idToSearch+"=?";
            Cursor cursor=db.rawQuery(sql, new String[] {String.valueOf(id)});
            if(cursor.moveToFirst()) {
            idMap.put("sugarId", cursor.getString(0));
            idMap.put("googleId", cursor.getString(1));
            }
            cursor.close();
            return idMap;
        }
        
        /**
         * Rewrites the TaskRecords row keyed by sugarId with all seven values, googleId included;
         * without a matching sugarId nothing changes.
         */
        public void updateTasks(String sugarId, String googleId, String title, String notes, String status, String due, String updated)
	{
		ContentValues args = DatabaseHelper.TaskRecordsContent(sugarId, googleId, title, notes, status, due, updated);
		this.db.update("TaskRecords", args, "sugarId = ?", new String [] {sugarId});
	}
	
	/**
	 * Returns the moduleRecord rows whose moduleName contains module, sorted by name, or an empty
	 * list. Name goes into fieldName and status into eventstatus.
	 */
	public ArrayList<Record> selectAll(String module) 
	{
            String selection;
            ArrayList<Record> list = new ArrayList<Record>();		
            selection = "moduleName like ?";
            Cursor cursor = this.db.query("moduleRecord", new String[] {"recordId", "name", "moduleName","status","subTitle1","subTitle2","due_date"}, selection,new String[] {"%"+module+"%"}, null, null, "name");
            int i = 0;
            Record[] record = new Record[cursor.getCount()];
            if (cursor.moveToFirst())
            {		
                    do 
                    {		
                            record[i] = new Record();	
                            record[i].setId(cursor.getString(0)); 
                            record[i].setFieldName(cursor.getString(1));
                            record[i].SetModule(cursor.getString(2));	
                            record[i].setEventStatus(cursor.getString(3));
                            record[i].setSubTitle1(cursor.getString(4));
                            record[i].setSubTitle2(cursor.getString(5));

                            list.add(record[i]);
                            i++;

                    }while (cursor.moveToNext()); 
            }
            if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
            }
            return list;	
	}
	
	/**
	 * Appends one EntryItem per row to the caller's list, in name order, and returns how many it
	 * appended. selection is used as raw WHERE text with no arguments, so it must be complete SQL
	 * such as moduleName = 'Tasks'; null returns every row.
	 */
	public int selectRecord(String module,String selection,ArrayList<Item> list) 
	{
		Cursor cursor = this.db.query("moduleRecord", new String[] {"recordId", "name","subTitle1","subTitle2","status","due_date"}, selection,null, null, null, "name");	
                int i = 0;
                EntryItem[] record = new EntryItem[cursor.getCount()];
                // moveToNext from the start position before the first row visits every row, and
                // visits none when the result is empty.
                while (cursor.moveToNext())
                {	
                        record[i] = new EntryItem(cursor.getString(0),cursor.getString(1),cursor.getString(2),cursor.getString(3),cursor.getString(4),cursor.getString(5));
                        list.add(record[i]);
                        i++;
                }
                if (cursor != null && !cursor.isClosed())
                {
                        // With no rows, the last item already in the caller's list is removed,
                        // e.g. a list of 3 becomes 2, and 0 is returned.
                        if(cursor.getCount()==0)
                        {
                            i=cursor.getCount();
                            if(list.size()>0)
                            {
                                    list.remove(list.size()-1);
                            }
                        }			
                        cursor.close();
                }
                return i;
        }
	
	/**
	 * Counts the rows whose moduleName contains moduleName as a substring, by the same LIKE rule
	 * as delete.
	 */
	public int getcount(String moduleName)
	{
                Cursor cursor=db.rawQuery("select * from moduleRecord where moduleName like ?",new String[] {"%"+moduleName+"%"});
		int value=cursor.getCount();
		cursor.close();
		return value;
	}
	
	/**
	 * Looks up ModuleName by exact moduleLabel. The loop keeps the last matching name, and "" is
	 * returned when nothing matches.
	 */
	public String selectNameOfModule(String moduleLabel) 
	{
            String selection;
            Cursor cursor;
            String moduleName="";
            selection = "moduleLabel = ?";
            cursor = this.db.query("ModuleName", new String[] {"name"}, selection,new String[] {String.valueOf(moduleLabel)}, null, null, null);
            if (cursor.moveToFirst())
            {
                    do 
                    {
                            moduleName = cursor.getString(0);
                    }while (cursor.moveToNext()); 
            }
            if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
            }
            return moduleName;
	}

    
    /**
     * Lists every ModuleName row sorted by moduleLabel, with the name stored through SetModule and
     * the label through setModuleLabel.
     */
    public ArrayList<Record> selectAllModule(String module) 
	{
            ArrayList<Record> list = new ArrayList<Record>();		
    		
            Cursor cursor = this.db.query("ModuleName", new String[] {"recordId", "name", "moduleLabel"}, null, null, null, null, "moduleLabel");
            int i = 0;
            Record[] record = new Record[cursor.getCount()];
            if (cursor.moveToFirst())
            {	
            	do 
            	{		
            		record[i] = new Record();	
            		record[i].SetModule(cursor.getString(1));	
            		record[i].setModuleLabel(cursor.getString(2));

            		list.add(record[i]);
            		i++;
            	}while (cursor.moveToNext()); 
            }
            if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
            }
            return list;	
	}
    
   public ArrayList<Record> selectFromRecordList(String searchText , String module,String function) 
   {
            String selection;
            ArrayList<Record> list = new ArrayList<Record>();	
            // searchText is matched as a substring of name, while module must match exactly.
            selection = "name LIKE ? AND moduleName = ?";
            Cursor cursor = this.db.query("moduleRecord", new String[] {"recordId", "name", "moduleName"}, selection, new String[] {"%"+searchText+"%", String.valueOf(module)}, null, null, "name");
            int i = 0;
            Record[] record = new Record[cursor.getCount()];
            if (cursor.moveToFirst())
            {	
                    do 
                    {		
                            record[i] = new Record();	
                            record[i].setId(cursor.getString(0));
                            // The matched name is kept in fieldLabel here, not in fieldName as in
                            // selectAll.
                            record[i].SetFieldLabel(cursor.getString(1));
                            record[i].SetModule(cursor.getString(2));	
		
                            list.add(record[i]);
                            i++;
		
                    }while (cursor.moveToNext()); 
            }
            if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
            }
            return list;	
	}
   
   /**
    * LIMIT 0,1 returns at most one row, so at most one value is read; "" is returned when
    * SyncHistory is empty.
    */
   public String selectLastSync()
   {
        String sql="";
        String lastSync="";
        sql="SELECT lastSync FROM SyncHistory LIMIT 0,1";
        Cursor cursor=db.rawQuery(sql, null);
        if(cursor.moveToFirst()) {
                do{
                   lastSync=cursor.getString(0);
                }while(cursor.moveToNext());
            }
        if(cursor!=null && !cursor.isClosed())
         {
             cursor.close();
         }
         return lastSync;
   }
   
   /**
    * Picks one of six fixed queries by TaskStatus, compared ignoring case; any other value builds
    * no query. Dates are formatted as yyyy-MM-dd in the device's default time zone and compared as
    * text against due, so due must begin with such a date. Each row maps sugarId to id, title to
    * fieldLabel, status to eventstatus and due to date_start.
    */
   public ArrayList<Record> selectTaskRecords(String TaskStatus)
   {
       
                Date cDate=new Date();
                String sql=null;
                if(TaskStatus.equalsIgnoreCase("Completed"))
                {
                   // 'completed' and 'needsAction' are compared with =, which is case-sensitive by
                   // default in SQLite, so a status stored in another case does not match.
                   sql="SELECT sugarId, title, status, due FROM TaskRecords WHERE status='completed' ORDER BY due";
                }
                else if(TaskStatus.equalsIgnoreCase("Today"))
                {
                   String date=new SimpleDateFormat("yyyy-MM-dd").format(cDate);
                   // LIKE 'date%' is a prefix match, so any due that starts with today's date
                   // counts, whatever time follows it.
                   sql="SELECT sugarId, title, status, due FROM TaskRecords WHERE due LIKE'"+date+"%' AND status='needsAction' ORDER BY due";
                }
                else if(TaskStatus.equalsIgnoreCase("Next 7 days"))
                {
                    // Range runs from tomorrow to today + 7. In BETWEEN the trailing % is a
                    // literal character, not a wildcard; it sorts after the space before a time,
                    // so 'today%' lies past every time of today and 'today+7%' past day 7's.
                    String startdate=new SimpleDateFormat("yyyy-MM-dd").format(cDate);
                            
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(cDate);
                    // Calendar.add carries over past the end of a month or year, so the end date
                    // stays a valid date near year end.
                    calendar.add(Calendar.DAY_OF_YEAR, 7);
                    Date newDate = calendar.getTime();
                    String enddate=new SimpleDateFormat("yyyy-MM-dd").format(newDate);
                    sql="SELECT sugarId, title, status, due FROM TaskRecords WHERE due BETWEEN '"+startdate+"%' AND '"+enddate+"%' AND status='needsAction' ORDER BY due";
                }
                else if(TaskStatus.equalsIgnoreCase("Upcomings"))
                {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(cDate);
                    // Starts at today + 8, right after the Next 7 days range: 'today+7%' lies past
                    // every time of day 7, so the two lists neither overlap nor leave a gap.
                    calendar.add(Calendar.DAY_OF_YEAR, 7);
                    Date newDate = calendar.getTime();
                    String date=new SimpleDateFormat("yyyy-MM-dd").format(newDate);
                    sql="SELECT sugarId, title, status, due FROM TaskRecords WHERE due >'"+date+"%' AND status='needsAction' ORDER BY due";
                }
                else if(TaskStatus.equalsIgnoreCase("Overdue"))
                {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(cDate);
                    // Moves back one day. due < 'yesterday%' takes yesterday at any time after a
                    // space and every earlier day, so today's tasks stay in the Today list.
                    calendar.add(Calendar.DAY_OF_YEAR, -1);
                    Date sDate = calendar.getTime();
                    String date=new SimpleDateFormat("yyyy-MM-dd").format(sDate);
                    // NOT due='' is needed because the empty string sorts below every date and
                    // would otherwise count as overdue; those rows belong to No Dates. DESC lists
                    // the most recent overdue task first.
                    sql="SELECT sugarId, title, status, due FROM TaskRecords WHERE due <'"+date+"%' AND NOT due='' AND status='needsAction' ORDER BY due DESC";
                }
                else if(TaskStatus.equalsIgnoreCase("No Dates"))
                {
                    sql="SELECT sugarId, title, status, due FROM TaskRecords WHERE due='' AND status='needsAction' ORDER BY due";
                }
                
		ArrayList<Record> list = new ArrayList<Record>();
		Cursor cursor=db.rawQuery(sql, null);
		if(cursor.moveToFirst()) {
                	do{ Record record = new Record();
                            record.setId(cursor.getString(0)); 
                            record.SetFieldLabel(cursor.getString(1));
                            record.setEventStatus(cursor.getString(2));
                            record.setStartDate(cursor.getString(3));
                            list.add(record);
                	}while(cursor.moveToNext());
		}
		
		if(cursor!=null && !cursor.isClosed())
		{
			cursor.close();
		}
		return list;
   }
   
   /**
    * Reads every TaskStatus row, putting each status into eventstatus.
    */
   public ArrayList<Record> SelectStatusList()
   {
		ArrayList<Record> list = new ArrayList<Record>();
		
		Cursor cursor = this.db.query("TaskStatus", new String[] {"status"}, null, null, null, null, null);
		int i = 0;
		Record[] record = new Record[cursor.getCount()];
		if (cursor.moveToFirst())
		{	
			do 
			{	
				record[i] = new Record();

				record[i].setEventStatus(cursor.getString(0));

				list.add(record[i]);
				i++;
			}while (cursor.moveToNext()); 
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return list;	
	}
        
   /**
    * Returns the fieldName values of the TableName rows whose moduleName equals Module exactly, as
    * a JSONArray of strings, or an empty array. TableName must have fieldName and moduleName
    * columns, as DetailViewFields and EditViewFields do in the constructor's insert.
    */
   public JSONArray selectDisplayFields(String Module,String TableName) 
	{
		String selection;
		JSONArray list = new JSONArray();		
		selection = "moduleName = ?";
		Cursor cursor = this.db.query(TableName, new String[] {"fieldName", "moduleName"}, selection,new String[] {String.valueOf(Module)}, null, null, null);
		if (cursor.moveToFirst())
		{	
			do 
			{			
				list.put(cursor.getString(0));
				
			}while (cursor.moveToNext()); 
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return list;	
	}
   
   /**
    * Matches name exactly, unlike the substring matches on moduleName elsewhere; the name is
    * stored in subject.
    */
   public ArrayList<Record> selectidmodule(String name) 
   {
        String selection;
        ArrayList<Record> list = new ArrayList<Record>();		
        selection = "name = ?";
        Cursor cursor = this.db.query("moduleRecord", new String[] {"recordId", "name", "moduleName"}, selection,new String[] {String.valueOf(name)}, null, null, "name");
        int i = 0;
        Record[] record = new Record[cursor.getCount()];
        if (cursor.moveToFirst())
        {	
                do 
                {		
                        record[i] = new Record();	
                        record[i].setId(cursor.getString(0));
                        record[i].setSubject(cursor.getString(1));

                        record[i].SetModule(cursor.getString(2));	

                        list.add(record[i]);
                        i++;

                }while (cursor.moveToNext()); 
        }
        if (cursor != null && !cursor.isClosed()) {
                cursor.close();
        }
        return list;	
   }
    
   /**
    * True when at least one moduleRecord row's moduleName contains module; the cursor is closed on
    * both branches.
    */
   public boolean hasvalues(String module) 
   {
		boolean result;
		String selection = "moduleName like ?";
		Cursor cursor = this.db.query("moduleRecord", new String[] {"recordId", "name", "subtitle1","subtitle2","status","due_date"}, selection,new String[] {"%"+module+"%"}, null, null, "name");
		cursor.moveToNext();
		
		if(cursor.getCount()>0){
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			result=true;
		}
		else
		{
			cursor.close();
			result=false;
		}
		return result;
	}
	
	/**
	 * Can be called more than once; later calls find the database closed and do nothing.
	 */
	public void close() 
	{
		if(db!=null && db.isOpen())
		{
			db.close();
		}
	}
	
	/**
	 * Expects at least one moduleRecord row with this recordId. moveToNext positions the cursor on
	 * the first match, whose name is returned; with no match the read throws.
	 */
	public String getUser(String id) {
		Cursor  c = db.rawQuery("select name from moduleRecord where recordId=?",new String[] {String.valueOf(id)});
		c.moveToNext();
		String user = c.getString(c.getColumnIndex("name"));
		c.close();
		return user;
	}
}
