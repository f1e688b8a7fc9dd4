package com.pelnofen.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

/**
 * Stores the PelnoFen installs. It creates and updates the database.
 *
 */

public class InstallDbHelper extends SQLiteOpenHelper {

    private static final String TAG = InstallDbHelper.class.getSimpleName();

    //All Static variables
    //Database Version
    private static final int DATABASE_VERSION = 2;
    // Database Name
    private static final String DATABASE_NAME = "pelnofen";
    //Table Name
    private static final String TABLE_NAME = "bw_installs";
    //Table Columns
    private static final String KEY_ROWID = "_id",
            KEY_OFFERID = "offer_id",
            KEY_PACKAGENAME = "package",
            KEY_INSTALLNAME = "install_name",
            KEY_USERID = "user_id",
            KEY_APPID = "app_id",
            KEY_CREDITS = "credits",
            KEY_STATUS = "status";

    /**
     * Column order fixes the indexes 0–7 that getInstall reads. UNIQUE on package keeps one row
     * per package.
     */
    private static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "("+
            KEY_ROWID + " INTEGER PRIMARY KEY, "+
            KEY_OFFERID + " NUMERIC, "+
            KEY_PACKAGENAME + " TEXT UNIQUE, "+
            KEY_INSTALLNAME + " TEXT, "+
            KEY_USERID + " TEXT, "+
            KEY_APPID + " TEXT, "+
            KEY_CREDITS + " NUMERIC, "+
            KEY_STATUS + " TEXT "+
            ")";
    public InstallDbHelper(Context context) {
        // Raising the version triggers onUpgrade, which drops every stored install.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
        Log.d(TAG, "Database tables created"+CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
        // Any upgrade discards all rows instead of migrating them.
        db.execSQL("DROP TABLE IF EXISTS "+ TABLE_NAME);
        onCreate(db);
    }

    // Adding new install
    public Boolean insertInstall(InstallModel installData) {
        // Get data repository in write mode
        SQLiteDatabase db = this.getWritableDatabase();

        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        // Because package is UNIQUE and CONFLICT_REPLACE is used, an existing row for the package
        // is replaced, not duplicated. insert returns -1 on failure, which gives false.
        values.put(KEY_OFFERID, installData.getOfferId());
        values.put(KEY_PACKAGENAME, installData.getPackageName());
        values.put(KEY_INSTALLNAME, installData.getInstallName());
        values.put(KEY_USERID, installData.getUserId());
        values.put(KEY_APPID, installData.getAppId());
        values.put(KEY_CREDITS, installData.getCredits());
        values.put(KEY_STATUS, installData.getStatus());

        // Insert the new row
        boolean isInserted = db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE)
                > 0;
        db.close();
        return isInserted;
    }

    public Boolean markCredited(String packageName){
        // Update query
        final String UPDATE_QUERY = "UPDATE " + TABLE_NAME + " SET "+ KEY_STATUS + " ='credited' WHERE " + KEY_PACKAGENAME + " LIKE ? AND "+KEY_STATUS+" LIKE 'pending'";
        //get writable database
        SQLiteDatabase db = this.getWritableDatabase();
        SQLiteStatement statement = db.compileStatement(UPDATE_QUERY);
        statement.bindAllArgsAsStrings(new String[]{String.valueOf(packageName)});
        //check if any row was updated
        if(statement.executeUpdateDelete() <= 0){
            statement.close();
            db.close();
            return false;
        }
        else{
            statement.close();
            db.close();
            return true;
        }
    }

    /**
     * Check if the given package name has a pending offer in the database table.
     * @param packageName the package name of the current installation.
     * @return true if the app name is in the database -> means it's a BW offer.
     */
    public Boolean hasPending(String packageName){
        // Select all query
        final String SELECT_QUERY = "SELECT * FROM " + TABLE_NAME + " WHERE " + KEY_PACKAGENAME + " LIKE ? AND "+KEY_STATUS+" LIKE 'pending'";
        //get writable database
        SQLiteDatabase db = this.getWritableDatabase();
        // LIKE ignores ASCII case and treats '_' and '%' as wildcards, so this matches more than
        // equality would. Only rows with status 'pending' count.
        Cursor cursor = db.rawQuery(SELECT_QUERY, new String[]{String.valueOf(packageName)});
        //check if any row matches the package name
        if(cursor.getCount() <= 0){
            cursor.close();
            // The database is closed on every return, so each call opens it again.
            db.close();
            return false;
        }
        else{
            cursor.close();
            db.close();
            return true;
        }
    }

    public InstallModel getInstall(String packageName) {
        InstallModel installData = new InstallModel();
        // Select query
        final String SELECT_QUERY = "SELECT * FROM " + TABLE_NAME + " WHERE " + KEY_PACKAGENAME + " LIKE ?";
        //get writable database
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // LIKE can match several rows; the model keeps the last one read.
            Cursor cursor = db.rawQuery(SELECT_QUERY, new String[]{String.valueOf(packageName)});
            //loop through all rows and check if any matching package name
            cursor.moveToFirst();
            //Check if cursor is empty
            if (!cursor.isAfterLast()) {
                // With no match, the default model is returned: zero ints and null strings.
                do {
                    installData.setRowId(cursor.getInt(0));
                    installData.setOfferId(cursor.getInt(1));
                    installData.setPackageName(cursor.getString(2));
                    installData.setInstallName(cursor.getString(3));
                    installData.setUserId(cursor.getString(4));
                    installData.setAppId(cursor.getString(5));
                    installData.setCredits(cursor.getInt(6));
                    installData.setStatus(cursor.getString(7));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e){
            // Errors are only logged. The caller gets whatever fields were set before the failure.
            e.printStackTrace();
            Log.e("DB ERROR", e.toString());
        }
        return installData;
    }


}
