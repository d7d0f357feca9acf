/*
 * Keeps received notification messages in a local SQLite table and reads them back as a list of
 * NotificationItems. Each row holds an autoincrement id, a data text and a title. getInstance
 * caches one helper, built from the application context, in a static field. Each write or read
 * opens a writable database into the shared sqdb field, runs one statement and then closes it, so
 * the field holds whichever connection was opened last. A schema version change drops the table
 * and recreates it, which discards the stored rows.
 */
package com.taltator.mapmygen.vts.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.taltator.mapmygen.vts.model.NotificationItems;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on devices that hold an older database,
     * and onUpgrade here wipes the table.
     */
    private static int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "mapGenDB";
    private static final String TABLE_NAME = "notificationMapgen";
    private static DatabaseHelper mdbh = null;
    SQLiteDatabase sqdb = null;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Wrapping the context in getApplicationContext keeps the cached helper from holding an
     * Activity. If construction throws, the error is logged and the current value of mdbh is
     * returned, which may be null.
     */
    public static DatabaseHelper getInstance(Context context) {
        try {
            if (mdbh == null)
                mdbh = new DatabaseHelper(context.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("DatabaseHelper",""+e.getMessage());
        }
        return mdbh;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        try{
            Log.e("DatabaseHelper","onCreate");
            String CREATE_NOTIFICATION_TABLE = "CREATE TABLE " + TABLE_NAME + "(notification_id INTEGER PRIMARY KEY autoincrement," +
                    " data TEXT,title TEXT)";
            db.execSQL(CREATE_NOTIFICATION_TABLE);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try{
            Log.e("DatabaseHelper","onUpgrade");
            db.execSQL("drop table if exists " + TABLE_NAME);
            onCreate(db);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public void insertNotification(String msg,String title) {
        try{
            Log.e("DatabaseHelper","insertNotification");
            sqdb = this
                    .getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("data", msg);
            cv.put("title", title);
            sqdb.insert(TABLE_NAME, null, cv);
            sqdb.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
        /**
         * Removes every row, as deleteAllNotification does, but catches and logs failures instead
         * of letting them reach the caller.
         */
        public void deleteRecord() {
        try {
            Log.e("DatabaseHelper","deleteNotification");
            sqdb = getWritableDatabase();
            sqdb.execSQL("delete from " + TABLE_NAME);
            Log.e("delete value from table", "delete value from table");
            sqdb.close();
        } catch (Exception ex) {
            Log.e("Error in deleteRecord", "" + ex.getMessage());
            ex.printStackTrace();
        }
    }

    public void deleteAllNotification(){
        openDatabase();
        sqdb.delete(TABLE_NAME,null,null);
        closeDatabase();
    }

    private void closeDatabase() {
        sqdb.close();
    }

    private void openDatabase() {
        sqdb = this.getWritableDatabase();
    }

    public ArrayList<NotificationItems> getNotificationData(){
        openDatabase();
        ArrayList<NotificationItems> arrayList=new ArrayList<>();
        try {
            Cursor c = sqdb.query(TABLE_NAME, null, null, null,
                    null, null, null);
            // On an empty table moveToFirst leaves the cursor after the last row, so the loop
            // never runs and an empty list is returned. If anything throws, the rows read so far
            // are still returned.
            c.moveToFirst();
            while (!c.isAfterLast()) {
                String title = c.getString(c.getColumnIndex("title"));
                String data = c.getString(c.getColumnIndex("data"));
                arrayList.add(new NotificationItems(title,data));
                c.moveToNext();
            }
            c.close();
            closeDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arrayList;
    }
}
