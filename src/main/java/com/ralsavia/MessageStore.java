/*
 * Keeps message rows in a SQLite database whose name comes from a string resource; the database is
 * opened once in the constructor and shared by every method. Every method but getDbName takes the
 * table name from its caller, and reads rows into Messages objects, counts them, inserts one
 * message or deletes rows. Only rows with Status 0 are read or counted, and saveMessage writes the
 * column names the readers expect.
 */
package com.ralsavia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galtarex.R;
import com.model.Messages;

import java.util.ArrayList;
import java.util.List;

public class MessageStore {

    private final Context context;
    private DatabaseHelper helper;
    private SQLiteDatabase database;

    public MessageStore(Context context) {
        this.context = context;
        // context must be assigned first, since getDbName reads it to look up the database name.
        helper = new DatabaseHelper(this.context, getDbName());
        database = helper.openDatabase();
    }

    public List<Messages> getMessages(String tableName, boolean status) {

        List<Messages> listMessages = new ArrayList<>();

        try {

            // The table name is joined into the SQL text, so it must be a plain table name; the
            // highest Reward comes first.
            Cursor cursor = database.rawQuery("SELECT * FROM " + tableName + " WHERE Status = '0' ORDER BY Reward DESC", null);
            cursor.moveToFirst();

            // On an empty result moveToFirst leaves the cursor after the last row, so this check
            // skips the loop and an empty list is returned.
            if (!cursor.isAfterLast()) {

                do {

                    Messages message = new Messages();
                    // Columns are read by position, id in 0 through Type in 8, so the table's
                    // column order must match.
                    message.setId(cursor.getInt(0));
                    message.setTitle(cursor.getString(1));
                    message.setDescription(cursor.getString(2));
                    message.setPageUrl(cursor.getString(3));
                    message.setIconUrl(cursor.getString(4));
                    message.setStatus(cursor.getInt(5));
                    message.setReward(cursor.getInt(6));
                    message.setNotifId(cursor.getInt(7));
                    message.setType(cursor.getString(8));

                    listMessages.add(message);
                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("DB ERROR", e.toString());
        }

        return listMessages;
    }

    public int countMessages(String tableName, boolean status) {

        int count = 0;

        try {

            Cursor cursor = database.rawQuery("SELECT * FROM " + tableName + " WHERE Status = 0", null);
            count = cursor.getCount();
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    public Boolean saveMessage(Messages message, String tableName) {

        ContentValues cValues = new ContentValues();
        cValues.put("Title", message.getTitle());
        cValues.put("Description", message.getDescription());
        cValues.put("PageURL", message.getPageUrl());
        cValues.put("IconURL", message.getIconUrl());
        cValues.put("Status", message.getStatus());
        cValues.put("Reward", message.getReward());
        cValues.put("NotifID", message.getNotifId());
        cValues.put("Type", message.getType());

        // No id is put, so the database assigns one; a row clashing on a unique column is
        // replaced, and a failed insert returns -1, giving false.
        long messageID = database.insertWithOnConflict(tableName, null, cValues, SQLiteDatabase.CONFLICT_REPLACE);

        return messageID > 0;
    }

    public boolean clearTable(String tableName) {
        // A null where clause deletes every row; the result is false when the table was already
        // empty.
        return database.delete(tableName, null, null) > 0;
    }

    public boolean deleteMessages(String whereClause, String tableName) {
        return database.delete(tableName, whereClause, null) > 0;
    }

    public String getDbName() {
        return context.getResources().getString(R.string.db_name_new);
    }
}
