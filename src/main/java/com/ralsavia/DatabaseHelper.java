/*
 * Database helper at schema version 1 for a database whose name the caller chooses. onCreate runs
 * only when the database file doesn't exist yet, and it creates the single table. onUpgrade does
 * nothing, and openDatabase returns the writable handle, creating the file on first use.
 */
package com.ralsavia;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the database MessageStore uses and creates its AlertsData table, in the column order
 * MessageStore reads by index.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context, String name) {
        // A null cursor factory means the default one is used. onUpgrade is reached only if this
        // version number is raised.
        super(context, name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps the ids of deleted rows from being reused. The nine columns
        // correspond to the nine fields of Messages.
        db.execSQL("CREATE TABLE AlertsData (Id INTEGER PRIMARY KEY AUTOINCREMENT, Title TEXT, Description TEXT,"
                + " PageURL TEXT, IconURL TEXT, Status INTEGER, Reward INTEGER, NotifID INTEGER, Type TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public SQLiteDatabase openDatabase() {
        // getWritableDatabase may create or open the file on disk, so the first call can be slow;
        // the helper caches the open handle for later calls.
        return getWritableDatabase();
    }
}
