/*
 * Static helpers read and write single values in one fixed app-private SharedPreferences file, so
 * every setter and getter shares the same keys.
 */
package com.ralsavia;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {

    public static void setBoolean(Context c, String key, boolean value) {
        // getEditor returns a fresh editor, so each setter commits just its one key; commit writes
        // synchronously and its success result is dropped.
        getEditor(c).putBoolean(key, value).commit();
    }

    public static boolean getBoolean(Context c, String key, boolean defValue) {
        return getPreferences(c).getBoolean(key, defValue);
    }

    public static void setInt(Context c, String key, int value) {
        getEditor(c).putInt(key, value).commit();
    }

    public static int getInt(Context c, String key, int defValue) {
        return getPreferences(c).getInt(key, defValue);
    }

    public static void setString(Context c, String key, String value) {

        getEditor(c).putString(key, value).commit();

        System.out.println(key + "......prefvalue........" + value);

    }

    public static String getString(Context c, String key, String defValue) {
        // defValue is returned when the key is absent.
        return getPreferences(c).getString(key, defValue);
    }

    public static SharedPreferences getPreferences(Context c) {
        return c.getSharedPreferences("cashwallet_prefrences", Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getEditor(Context c) {
        return getPreferences(c).edit();
    }
}
