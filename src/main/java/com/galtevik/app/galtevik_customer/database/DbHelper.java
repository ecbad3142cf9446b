/*
 * Keeps a device-local SQLite store of recent start points, recent arrival points, call history,
 * three notification contacts with an auto-notify flag, and read notices, and moves rows between
 * that store and CallStateManager. A caller gets the single instance from getInstance and must
 * call open with a Context before any other method, because each database method goes through the
 * static openHelper and would hit a null reference without it. Write methods first look up a
 * matching row and then insert or update. Trim methods delete the rows that fall past a fixed
 * count in newest-first order. Load methods read the newest rows into PoiItem, Friend or
 * HistoryItem lists and pass them to CallStateManager. Every database method runs under this
 * instance's monitor and closes the database at the end of its normal path, so the helper reopens
 * it on the next call.
 */
package com.galtevik.app.galtevik_customer.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalrania.layer.PoiItem;
import com.galtevik.app.galtevik_customer.CallCenterUtils;
import com.galtevik.app.galtevik_customer.CallStateManager;
import com.galtevik.app.galtevik_customer.AnalyticsLogger;
import com.galtevik.app.galtevik_customer.list.Friend;
import com.galtevik.app.galtevik_customer.list.HistoryItem;

import java.util.ArrayList;

public class DbHelper
{
	/**
	 * Single shared instance, created lazily by getInstance and never replaced afterwards.
	 */
	static private DbHelper selfInstance;

    static public DbHelper getInstance()
    {
      // Locking on the class object means two threads racing on the first call still create only
      // one instance and log only one creation event.
      synchronized(DbHelper.class)
      {
        if(selfInstance == null)
        {
          selfInstance = new DbHelper();
          AnalyticsLogger.logEvent("new DBHelper()");
        }
      }
      return selfInstance;
    }
    
    /**
     * Set once by open and reused after that; it stays null until open runs, so every query method
     * depends on open having been called first.
     */
    static private DbOpenHelper openHelper;
    
    public synchronized void open(Context context)
    {
        // Later calls keep the first helper even if they pass a different Context, so the database
        // file and version are fixed by the first call.
        if(openHelper == null)
        {
        	// Version 2 makes a new file go through onCreate, and a file still at version 1 go
        	// through onUpgrade with oldVersion 1 and newVersion 2.
        	openHelper =  new DbOpenHelper(context, "navicallcustomer.db", null, 2);
            AnalyticsLogger.logEvent("new DBOpenHelper()");
        }
    }

    // SQL 문자열 리터럴에 넣을 값의 작은따옴표를 이스케이프 (null은 "null" 문자열로 유지)
    private static String escapeSql(String value)
    {
        // Example: a name O'Brien becomes O''Brien, so the quote stays inside the quoted SQL
        // literal instead of ending it.
        return String.valueOf(value).replace("'", "''");
    }
	
	private static class DbOpenHelper extends SQLiteOpenHelper
	{
		public DbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
		{
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			if(null != db)
			{
				// If one statement fails, the exception is printed and not rethrown, and the
				// statements after it in this block are skipped.
				try
				{
					db.execSQL("CREATE TABLE CALL_HISTORY (CALL_ID TEXT PRIMARY KEY, START TEXT, START_TIME TEXT, START_LONGITUDE TEXT, START_LATITUDE TEXT, ARRIVE TEXT, ARRIVE_TIME TEXT, ARRIVE_LONGITUDE TEXT, ARRIVE_LATITUDE TEXT, CAR_NO TEXT, CAR_MODEL TEXT, DRV_NM TEXT, DRV_TNO TEXT, INSERT_DT DATETIME);");
					db.execSQL("CREATE TABLE CALL_START (NAME TEXT, ADDRESS TEXT, LONGITUDE TEXT, LATITUDE TEXT, UPDATE_DT DATETIME);");
					db.execSQL("CREATE TABLE CALL_ARRIVE (NAME TEXT, ADDRESS TEXT, LONGITUDE TEXT, LATITUDE TEXT, UPDATE_DT DATETIME);");
					db.execSQL("CREATE TABLE NOTIFY_FRIEND (_ID INTEGER PRIMARY KEY, NAME1 TEXT, NUMBER1 TEXT, NAME2 TEXT, NUMBER2 TEXT, NAME3 TEXT, NUMBER3 TEXT, NOTI_USE TEXT);");
					// Seeds the single contacts row with _ID 1 and empty strings; updateFriend
					// only changes the row with _ID 1 and never inserts, so this seed row is the
					// one it writes to.
					db.execSQL("INSERT INTO NOTIFY_FRIEND VALUES(1, '', '', '', '', '', '', '');");
                    // Fresh installs at version 2 get NOTICE_READ here, while files created at
                    // version 1 get it from onUpgrade instead.
                    db.execSQL("CREATE TABLE NOTICE_READ (DATETIME TEXT, ID TEXT);");
				}
				catch (SQLException e)
				{
					e.printStackTrace();
				}
			}
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			if(null != db)
			{
				if(oldVersion < newVersion)
				{
                    // The only upgrade step adds NOTICE_READ when moving to version 2; any other
                    // version pair changes nothing.
                    if(2 == newVersion)
                    {
                        db.execSQL("CREATE TABLE NOTICE_READ (DATETIME TEXT, ID TEXT);");
                    }
				}
			}
		}
	}

	// 출발지를 삽입하거나, 이미 있으면 갱신 시각을 현재로 변경
	public void insertStart(String name, String addr, String lon, String lat)
	{
		synchronized(this)
		{
			SQLiteDatabase db = openHelper.getWritableDatabase();
			if(null != db)
			{
				// A row counts as the same place only when all four values match exactly as text.
				String selectQuery = "SELECT * FROM CALL_START WHERE NAME='" + escapeSql(name) + "' AND ADDRESS='" + escapeSql(addr) + "' AND LONGITUDE='" + escapeSql(lon) + "' AND LATITUDE='" + escapeSql(lat) + "';";
				AnalyticsLogger.logError(selectQuery);
				Cursor cursor = db.rawQuery(selectQuery, null);

				String sql;
				// When the place already exists, only its timestamp is refreshed, so repeated use
				// of one place never creates duplicate rows.
				if(cursor != null && true == cursor.moveToFirst() && cursor.getCount() > 0)
				{
					// datetime('now','localtime') yields text like YYYY-MM-DD HH:MM:SS, which
					// sorts chronologically as a string. The fresh value moves the row to the top
					// of the UPDATE_DT DESC order, so loadStart lists it first and trimStart skips
					// it.
					sql = "UPDATE CALL_START SET UPDATE_DT=datetime('now','localtime') WHERE  NAME='" + escapeSql(name) + "' AND ADDRESS='" + escapeSql(addr) + "' AND LONGITUDE='" + escapeSql(lon) + "' AND LATITUDE='" + escapeSql(lat) + "';";
					AnalyticsLogger.logError(sql);
				}
				else
				{
					sql = "INSERT INTO CALL_START (NAME, ADDRESS, LONGITUDE, LATITUDE, UPDATE_DT) VALUES('" + escapeSql(name) + "', '" + escapeSql(addr) + "', '" + escapeSql(lon) + "', '" + escapeSql(lat) + "', datetime('now','localtime'));";
					AnalyticsLogger.logError(sql);
				}

				// The lookup cursor is closed before the write runs on the same database.
				cursor.close();
				db.execSQL(sql);

				db.close();
			}
			else
			{
				AnalyticsLogger.logError("insertStart null != db");
			}
		}
	}

	// 최신순 21번째부터 최대 10건의 출발지를 삭제
	public void trimStart()
	{
		synchronized(this)
		{
			SQLiteDatabase db = openHelper.getReadableDatabase();
			if(null != db)
			{
				Cursor cursor;
				
				// Example: with 35 rows, the 20 newest are kept, ranks 21 to 30 are deleted and
				// ranks 31 to 35 stay until a later call trims them.
				String selectQuery = "SELECT NAME, ADDRESS, LONGITUDE, LATITUDE, UPDATE_DT FROM CALL_START ORDER BY UPDATE_DT DESC LIMIT 10 OFFSET 20";
				AnalyticsLogger.logError(selectQuery);
				cursor = db.rawQuery(selectQuery, null);				
				while(cursor.moveToNext())
				{
					AnalyticsLogger.logEvent("limitStart " + cursor.getString(0) + ", " + cursor.getString(1) + ", " + cursor.getString(2) + ", " + cursor.getString(3) + ", " + cursor.getString(4));
					// deleteStart is synchronized on this same instance; Java monitors are
					// reentrant, so the call proceeds while this block already holds the lock. It
					// removes every row with these four values, not only the one listed.
					deleteStart(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3));
				}
				
				cursor.close();
				db.close();
			}
			else
			{
				AnalyticsLogger.logError("limitStart null != db");
			}
		}
	}
	
	public synchronized void deleteStart(String name, String address, String longitude, String latitude)
	{
		SQLiteDatabase db = openHelper.getWritableDatabase();
		if(null != db)
		{
			try
			{
				// Deletes all rows whose four values match, so duplicates of one place are removed
				// together.
				String sql = "DELETE FROM CALL_START WHERE NAME='" + escapeSql(name) + "' AND ADDRESS='" + escapeSql(address) + "' AND LONGITUDE='" + escapeSql(longitude) + "' AND LATITUDE='" + escapeSql(latitude) + "';";
				AnalyticsLogger.logError(sql);
				db.execSQL(sql);
			}
			catch (SQLException e)
			{
				// A failed delete is printed and not rethrown, and the database is still closed
				// below.
				e.printStackTrace();
			}
			
			db.close();
		}
		else
		{
			AnalyticsLogger.logError("deleteStart null != db");
		}
	}
	
	public synchronized boolean isNoticeRead(String dateTime, String id)
	{
		SQLiteDatabase db = openHelper.getWritableDatabase();
		if(null != db)
		{
			String selectQuery = "SELECT * FROM NOTICE_READ WHERE DATETIME='" + escapeSql(dateTime) + "' AND ID='" + escapeSql(id) + "';";
			AnalyticsLogger.logError(selectQuery);
			Cursor cursor = db.rawQuery(selectQuery, null);
			// Returns true when at least one row matches both the date-time and the id; a missing
			// row or a failed cursor step gives false.
			if(cursor != null && true == cursor.moveToFirst() && cursor.getCount() > 0)
			{
                cursor.close();
                db.close();
				return true;
			}
			else
			{
                cursor.close();
                db.close();
				return false;
			}
		}
		else
		{
			AnalyticsLogger.logError("isNoticeRead null != db");
			return false;
		}
	}
    
    public synchronized void insertNoticeRead(String dateTime, String id)
    {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        if(null != db)
        {
            String selectQuery = "SELECT * FROM NOTICE_READ WHERE DATETIME='" + escapeSql(dateTime) + "' AND ID='" + escapeSql(id) + "';";
            AnalyticsLogger.logError(selectQuery);
            Cursor cursor = db.rawQuery(selectQuery, null);
            
            // An existing match means nothing is written, so marking the same notice read twice
            // keeps one row.
            if(cursor != null && true == cursor.moveToFirst() && cursor.getCount() > 0)
            {
                
            }
            else
            {
                String sql = "INSERT INTO NOTICE_READ (DATETIME, ID) VALUES('" + escapeSql(dateTime) + "', '" + escapeSql(id) + "');";
                AnalyticsLogger.logError(sql);
                db.execSQL(sql);
            }
            
            cursor.close();
            db.close();
        }
        else
        {
            AnalyticsLogger.logError("insertNoticeRead null != db");
        }
    }

    // 최근 출발지 최대 20건을 읽어서 CallStateManager에 설정
	public void loadStart()
	{
		synchronized(this)
		{
			SQLiteDatabase db = openHelper.getReadableDatabase();
			if(null != db)
			{
				ArrayList<PoiItem> poiItems = new ArrayList<PoiItem>();
				
				Cursor cursor;
				
				// SELECT * relies on the CREATE TABLE column order: 0 NAME, 1 ADDRESS, 2
				// LONGITUDE, 3 LATITUDE, 4 UPDATE_DT.
				String selectQuery = "SELECT * FROM CALL_START ORDER BY UPDATE_DT DESC LIMIT 20";
				AnalyticsLogger.logError(selectQuery);
				cursor = db.rawQuery(selectQuery, null);
				while(cursor.moveToNext())
				{
					AnalyticsLogger.logEvent("loadStart " + cursor.getString(0) + ", " + cursor.getString(1) + ", " + cursor.getString(2) + ", " + cursor.getString(3) + ", " + cursor.getString(4));
					
					PoiItem poiItem = new PoiItem();
					
					poiItem.name = cursor.getString(0);
					poiItem.address = cursor.getString(1);
					// Coordinates stay as the stored text; longitude goes to noorLon and latitude
					// to noorLat.
					poiItem.noorLon = cursor.getString(2);
					poiItem.noorLat = cursor.getString(3);
					
					poiItems.add(poiItem);
				}
				
				if(poiItems.size() > 0)
				{
					CallStateManager.getInstance().setRecentStarts(poiItems);
				}
				else
				{
					// An empty table hands CallStateManager null rather than an empty list.
					CallStateManager.getInstance().setRecentStarts((ArrayList<PoiItem>)null);
				}
				
				cursor.close();
				db.close();
			}
			else
			{
				AnalyticsLogger.logError("loadStart null != db");
			}
		}
	}
	
	/**
	 * Same insert-or-refresh logic as insertStart, applied to CALL_ARRIVE.
	 */
	public void insertArrive(String name, String addr, String lon, String lat)
	{
		synchronized(this)
		{
			SQLiteDatabase db = openHelper.getWritableDatabase();
			if(null != db)
			{
				String selectQuery = "SELECT * FROM CALL_ARRIVE WHERE NAME='" + escapeSql(name) + "' AND ADDRESS='" + escapeSql(addr) + "' AND LONGITUDE='" + escapeSql(lon) + "' AND LATITUDE='" + escapeSql(lat) + "';";
				AnalyticsLogger.logError(selectQuery);
				Cursor cursor = db.rawQuery(selectQuery, null);

				String sql;
				if(cursor != null && true == cursor.moveToFirst() && cursor.getCount() > 0)
				{
					sql = "UPDATE CALL_ARRIVE SET UPDATE_DT=datetime('now','localtime') WHERE  NAME='" + escapeSql(name) + "' AND ADDRESS='" + escapeSql(addr) + "' AND LONGITUDE='" + escapeSql(lon) + "' AND LATITUDE='" + escapeSql(lat) + "';";
					AnalyticsLogger.logError(sql);
				}
				else
				{
					sql = "INSERT INTO CALL_ARRIVE (NAME, ADDRESS, LONGITUDE, LATITUDE, UPDATE_DT) VALUES('" + escapeSql(name) + "', '" + escapeSql(addr) + "', '" + escapeSql(lon) + "', '" + escapeSql(lat) + "', datetime('now','localtime'));";
					AnalyticsLogger.logError(sql);
				}

				cursor.close();
				db.execSQL(sql);

				db.close();
			}
			else
			{
				AnalyticsLogger.logError("insertArrive null != db");
			}
		}
	}
	
	public void trimArrive()
	{
		synchronized(this)
		{
			SQLiteDatabase db = openHelper.getReadableDatabase();
			if(null != db)
			{
				Cursor cursor;
				
				// Keeps the 20 newest arrivals and deletes up to 50 beyond them; with 100 rows,
				// ranks 21 to 70 go and ranks 71 to 100 stay until a later call.
				String selectQuery = "SELECT NAME, ADDRESS, LONGITUDE, LATITUDE, UPDATE_DT FROM CALL_ARRIVE ORDER BY UPDATE_DT DESC LIMIT 50 OFFSET 20";
				AnalyticsLogger.logError(selectQuery);
				cursor = db.rawQuery(selectQuery, null);				
				while(cursor.moveToNext())
				{
					AnalyticsLogger.logEvent("limitArrive " + cursor.getString(0) + ", " + cursor.getString(1) + ", " + cursor.getString(2) + ", " + cursor.getString(3) + ", " + cursor.getString(4));
					// Runs through the reentrant lock as trimStart does, deleting every row with
					// the same four values.
					deleteArrive(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3));
				}
				
				cursor.close();
				db.close();
			}
			else
			{
				AnalyticsLogger.logError("limitArrive null != db");
			}
		}
	}
	
	public synchronized void deleteArrive(String name, String address, String longitude, String latitude)
	{
		SQLiteDatabase db = openHelper.getWritableDatabase();
		if(null != db)
		{
			try
			{
				String sql = "DELETE FROM CALL_ARRIVE WHERE NAME='" + escapeSql(name) + "' AND ADDRESS='" + escapeSql(address) + "' AND LONGITUDE='" + escapeSql(longitude) + "' AND LATITUDE='" + escapeSql(latitude) + "';";
				AnalyticsLogger.logError(sql);
				db.execSQL(sql);
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
			
			db.close();
		}
		else
		{
			AnalyticsLogger.logError("deleteArrive null != db");
		}
	}
	
	public void loadArrive()
	{
		synchronized(this)
		{
			SQLiteDatabase db = openHelper.getReadableDatabase();
			if(null != db)
			{
				ArrayList<PoiItem> poiItems = new ArrayList<PoiItem>();
				
				Cursor cursor;
				
				// The explicit column list gives the same indexes as loadStart, so rows are mapped
				// into PoiItem the same way.
				String selectQuery = "SELECT NAME, ADDRESS, LONGITUDE, LATITUDE, UPDATE_DT FROM CALL_ARRIVE ORDER BY UPDATE_DT DESC LIMIT 20";
				AnalyticsLogger.logError(selectQuery);
				cursor = db.rawQuery(selectQuery, null);
				while(cursor.moveToNext())
				{
					AnalyticsLogger.logEvent("loadArrive " + cursor.getString(0) + ", " + cursor.getString(1) + ", " + cursor.getString(2) + ", " + cursor.getString(3) + ", " + cursor.getString(4));
					
					PoiItem poiItem = new PoiItem();
					
					poiItem.name = cursor.getString(0);
					poiItem.address = cursor.getString(1);
					poiItem.noorLon = cursor.getString(2);
					poiItem.noorLat = cursor.getString(3);
					
					poiItems.add(poiItem);
				}
				
				if(poiItems.size() > 0)
				{
					CallStateManager.getInstance().setRecentArrives(poiItems);
				}
				else
				{
					// No arrival rows means null is passed instead of an empty list.
					CallStateManager.getInstance().setRecentArrives((ArrayList<PoiItem>)null);
				}
				
				cursor.close();
				db.close();
			}
			else
			{
				AnalyticsLogger.logError("loadArrive null != db");
			}
		}
	}
	
	public void loadFriend()
	{
		synchronized(this)
		{
			SQLiteDatabase db = openHelper.getReadableDatabase();
			if(null != db)
			{
				ArrayList<Friend> items = new ArrayList<Friend>();
				
				Cursor cursor;
				
				// SELECT * gives 0 _ID, then name and number pairs at 1 and 2, 3 and 4, 5 and 6,
				// and NOTI_USE at 7.
				String selectQuery = "SELECT * FROM NOTIFY_FRIEND";
				AnalyticsLogger.logError(selectQuery);
				cursor = db.rawQuery(selectQuery, null);
				while(cursor.moveToNext())
				{
					AnalyticsLogger.logEvent("loadFriend " + cursor.getString(0) + ", " + cursor.getString(1) + ", " + cursor.getString(2) + ", " + cursor.getString(3) + ", " + cursor.getString(4) + ", " + cursor.getString(5) + ", " + cursor.getString(6) + ", " + cursor.getString(7));
					
					// Each row yields three Friend entries, blank slots included, so the single
					// seeded row gives a list of three.
					items.add(new Friend(cursor.getString(1), cursor.getString(2)));
					items.add(new Friend(cursor.getString(3), cursor.getString(4)));
					items.add(new Friend(cursor.getString(5), cursor.getString(6)));
					
					// The flag is true only for the exact text USE; the seed value of an empty
					// string gives false. With several rows, the last row read sets the flag.
					CallStateManager.getInstance().setAutoNotify(cursor.getString(7).equals("USE"));
				}
				
				if(items.size() > 0)
				{
					CallStateManager.getInstance().setFriends(items);
				}
				else
				{
					CallStateManager.getInstance().setFriends((ArrayList<Friend>)null);
				}
				
				cursor.close();
				db.close();
			}
			else
			{
				AnalyticsLogger.logError("loadFriend null != db");
			}
		}
	}
	
	public synchronized void updateFriend(String name1, String number1, String name2, String number2, String name3, String number3, boolean autoNotify)
	{
		SQLiteDatabase db = openHelper.getWritableDatabase();
		if(null != db)
		{
			// autoNotify true stores USE and false stores an empty string, matching the check in
			// loadFriend. If the row with _ID 1 is missing, no row changes.
			String sql = "UPDATE NOTIFY_FRIEND SET NAME1='" + escapeSql(name1) + "',NUMBER1='" + escapeSql(number1) + "',NAME2='" + escapeSql(name2) + "',NUMBER2='" + escapeSql(number2) + "',NAME3='" + escapeSql(name3) + "', NUMBER3='" + escapeSql(number3) + "', NOTI_USE='" + ( true == autoNotify ? "USE" : "" ) + "' WHERE _ID = '1';";
			AnalyticsLogger.logError(sql);
			db.execSQL(sql);
			
			db.close();
		}
		else
		{
			AnalyticsLogger.logError("updateFriend null != db");
		}
	}
	
	// 콜 이력을 삽입하거나, 이미 있으면 비어 있던 출발/도착 시각만 채움
	public void insertHistory(String callId, String start, String startTime, String startLon, String startLat, String arrive, String arriveTime, String arriveLon, String arriveLat, String carNo, String carModel, String drvNm, String drvTno)
	{
		synchronized(this)
		{
			SQLiteDatabase db = openHelper.getWritableDatabase();
			if(null != db)
			{
				// The explicit column order puts START_TIME at index 2 and ARRIVE_TIME at index 6
				// for the checks below.
				String selectQuery = "SELECT CALL_ID, START, START_TIME, START_LONGITUDE, START_LATITUDE, ARRIVE, ARRIVE_TIME, ARRIVE_LONGITUDE, ARRIVE_LATITUDE, CAR_NO, CAR_MODEL, DRV_NM, DRV_TNO, INSERT_DT FROM CALL_HISTORY WHERE CALL_ID='" + escapeSql(callId) + "';";
				AnalyticsLogger.logError(selectQuery);
				Cursor cursor = db.rawQuery(selectQuery, null);

				String sql;
				// CALL_ID is the primary key, so the lookup returns at most one row.
				if(cursor != null && true == cursor.moveToFirst() && cursor.getCount() > 0)
				{
					boolean hasStartTime = false, hasArriveTime = false;
					
					// startTime and arriveTime must not be null, since length() is called on them.
					// A time is written only when the new value is non-empty and the stored one is
					// empty.
					if(startTime.length() > 0 && cursor.getString(2).length() == 0)
					{
						hasStartTime = true;
					}
					
					if(arriveTime.length() > 0 && cursor.getString(6).length() == 0)
					{
						hasArriveTime = true;
					}
					
					// Example: stored START_TIME is set and ARRIVE_TIME is empty, and both
					// arguments are non-empty. Then hasStartTime is false and hasArriveTime is
					// true, so only ARRIVE_TIME is written. When neither flag is set, no statement
					// runs, and every other column of an existing call stays unchanged.
					if(true == hasStartTime && true == hasArriveTime)
					{
						sql = "UPDATE CALL_HISTORY SET START_TIME='" + escapeSql(startTime) + "', ARRIVE_TIME='" + escapeSql(arriveTime) + "' WHERE  CALL_ID='" + escapeSql(callId) + "';";
						AnalyticsLogger.logError(sql);
						db.execSQL(sql);
					}
					else if(true == hasStartTime)
					{
						sql = "UPDATE CALL_HISTORY SET START_TIME='" + escapeSql(startTime) + "' WHERE  CALL_ID='" + escapeSql(callId) + "';";
						AnalyticsLogger.logError(sql);
						db.execSQL(sql);
					}
					else if(true == hasArriveTime)
					{
						sql = "UPDATE CALL_HISTORY SET ARRIVE_TIME='" + escapeSql(arriveTime) + "' WHERE  CALL_ID='" + escapeSql(callId) + "';";
						AnalyticsLogger.logError(sql);
						db.execSQL(sql);
					}
				}
				else
				{
					// A new call stores every field as given, plus INSERT_DT set to the local time
					// now, which loadHistory and trimHistory sort on.
					sql = "INSERT INTO CALL_HISTORY (CALL_ID, START, START_TIME, START_LONGITUDE, START_LATITUDE, ARRIVE, ARRIVE_TIME, ARRIVE_LONGITUDE, ARRIVE_LATITUDE, CAR_NO, CAR_MODEL, DRV_NM, DRV_TNO, INSERT_DT) VALUES('" + escapeSql(callId) + "', '" + escapeSql(start) + "', '" + escapeSql(startTime) + "', '" + escapeSql(startLon) + "', '" + escapeSql(startLat) + "', '" + escapeSql(arrive) + "', '" + escapeSql(arriveTime) + "', '" + escapeSql(arriveLon) + "', '" + escapeSql(arriveLat) + "', '" + escapeSql(carNo) + "', '" + escapeSql(carModel) + "', '" + escapeSql(drvNm) + "', '" + escapeSql(drvTno) + "', datetime('now','localtime'));";
					AnalyticsLogger.logError(sql);
					db.execSQL(sql);
				}

				cursor.close();
				db.close();
			}
			else
			{
				AnalyticsLogger.logError("insertHistory null != db");
			}
		}
	}
	
	// 최신순 101번째부터 최대 100건의 콜 이력을 삭제
	public void trimHistory()
	{
		synchronized(this)
		{
			SQLiteDatabase db = openHelper.getReadableDatabase();
			if(null != db)
			{
				Cursor cursor;
				
				// Example: with 250 rows, ranks 101 to 200 by INSERT_DT are deleted and ranks 201
				// to 250 stay until a later call.
				String selectQuery = "SELECT CALL_ID, START, START_TIME, START_LONGITUDE, START_LATITUDE, ARRIVE, ARRIVE_TIME, ARRIVE_LONGITUDE, ARRIVE_LATITUDE, CAR_NO, CAR_MODEL, DRV_NM, DRV_TNO, INSERT_DT FROM CALL_HISTORY ORDER BY INSERT_DT DESC LIMIT 100 OFFSET 100";
				AnalyticsLogger.logError(selectQuery);
				cursor = db.rawQuery(selectQuery, null);				
				while(cursor.moveToNext())
				{
					AnalyticsLogger.logEvent("limitHistory " + cursor.getString(0));
					// deleteHistory takes the same monitor again through Java's reentrant locking
					// and removes the one row with that CALL_ID.
					deleteHistory(cursor.getString(0));
				}
				
				cursor.close();
				db.close();
			}
			else
			{
				AnalyticsLogger.logError("limitHistory null != db");
			}
		}
	}
		
	// 최근 콜 이력 최대 100건을 읽어서 CallStateManager에 설정
	public void loadHistory()
	{
		synchronized(this)
		{
			SQLiteDatabase db = openHelper.getReadableDatabase();
			if(null != db)
			{
				ArrayList<HistoryItem> historyItems = new ArrayList<HistoryItem>();
				
				Cursor cursor;
				
				String selectQuery = "SELECT CALL_ID, START, START_TIME, START_LONGITUDE, START_LATITUDE, ARRIVE, ARRIVE_TIME, ARRIVE_LONGITUDE, ARRIVE_LATITUDE, CAR_NO, CAR_MODEL, DRV_NM, DRV_TNO, INSERT_DT FROM CALL_HISTORY ORDER BY INSERT_DT DESC LIMIT 100";
				AnalyticsLogger.logError(selectQuery);
				cursor = db.rawQuery(selectQuery, null);
				while(cursor.moveToNext())
				{
					AnalyticsLogger.logEvent("loadHistory " + cursor.getString(0) + ", " + cursor.getString(1) + ", " + cursor.getString(2) + ", " + cursor.getString(3) + ", " + cursor.getString(4) + cursor.getString(5) + ", " + cursor.getString(6) + ", " + cursor.getString(7) + ", " + cursor.getString(8) + ", " + cursor.getString(9) + ", " + cursor.getString(10) + ", " + cursor.getString(11) + ", " + cursor.getString(12) + ", " + cursor.getString(13));
					
					// Both stored times go through CallCenterUtils.formatTimestamp before building
					// the item; the raw values stay in the table.
					String startTime = CallCenterUtils.formatTimestamp(cursor.getString(2));
					
					String arriveTime = CallCenterUtils.formatTimestamp(cursor.getString(6));
					
					// Arguments are CALL_ID, START, formatted start time, ARRIVE, formatted arrive
					// time, CAR_NO, DRV_NM, INSERT_DT and false; coordinates, CAR_MODEL and
					// DRV_TNO are only logged.
					HistoryItem historyItem = new HistoryItem(cursor.getString(0), cursor.getString(1), startTime, cursor.getString(5), arriveTime, cursor.getString(9), cursor.getString(11), cursor.getString(13), false);
					
					historyItems.add(historyItem);
				}
				
				if(historyItems.size() > 0)
				{
					CallStateManager.getInstance().setHistories(historyItems);
				}
				else
				{
					// An empty history hands null to CallStateManager, as the other load methods
					// do.
					CallStateManager.getInstance().setHistories((ArrayList<HistoryItem>)null);
				}
				
				cursor.close();
				db.close();
			}
			else
			{
				AnalyticsLogger.logError("loadHistory null != db");
			}
		}
	}
	
	public synchronized void deleteHistory(String callId)
	{
		SQLiteDatabase db = openHelper.getWritableDatabase();
		if(null != db)
		{
			try
			{
				// CALL_ID is the primary key, so at most one row is removed; a failure is printed
				// and the database is still closed.
				String sql = "DELETE FROM CALL_HISTORY WHERE CALL_ID='" + escapeSql(callId) + "';";
				AnalyticsLogger.logError(sql);
				db.execSQL(sql);
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
			
			db.close();
		}
		else
		{
			AnalyticsLogger.logError("deleteHistory null != db");
		}
	}
}
