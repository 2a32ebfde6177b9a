/*
 * Keeps one process-wide SQLite helper for the stats table. init stores it, onCreate builds the
 * table the first time the file opens, and addToDB writes one StatRecord as one row. init must run
 * before addToDB, as App.onCreate arranges.
 */
package com.pelverix.model.temp;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelverix.model.tj.StatRecord;

/** The app's local stats database. */
public class SFHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "sf.db";
    public static final String TABLE_STAT = "stat_record";

    private static SFHelper instance;

    private SFHelper(Context context) {
        // Version 1 with an empty onUpgrade, so the schema only comes from onCreate.
        super(context, DB_NAME, null, 1);
    }

    public static void init(Context context) {
        // The application context keeps the helper from holding on to a screen.
        instance = new SFHelper(context.getApplicationContext());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id numbers the rows itself; time holds the record's epoch milliseconds.
        db.execSQL("CREATE TABLE " + TABLE_STAT + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " page TEXT, parent_page TEXT, action TEXT, target TEXT, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static void addToDB(StatRecord record) {
        ContentValues values = new ContentValues();
        values.put("page", record.getPage());
        values.put("parent_page", record.getParentPage());
        values.put("action", record.getAction());
        values.put("target", record.getTarget());
        values.put("time", record.getTime());
        // getWritableDatabase opens or creates the file on first use, on the calling thread;
        // insert returns -1 on failure rather than throwing.
        instance.getWritableDatabase().insert(TABLE_STAT, null, values);
    }
}
