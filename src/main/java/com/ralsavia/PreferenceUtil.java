package com.ralsavia;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static helpers over one private preferences file. Each getter returns the supplied default when
 * the key is absent.
 */
public class PreferenceUtil {

    public static void setBoolean(Context c, String key, boolean boo_value) {
        // commit writes synchronously, so the call blocks until the value is saved.
        getEditor(c).putBoolean(key, boo_value).commit();
    }

    public static boolean getBoolean2(Context c, String key, boolean boo_value) {
        return getPreferences(c).getBoolean(key, boo_value);
    }

    public static void setInt(Context c, String key, int i_value) {
        getEditor(c).putInt(key, i_value).commit();
    }

    public static int getInt2(Context c, String key, int i_value) {
        return getPreferences(c).getInt(key, i_value);
    }

    public static void setString(Context c, String key, String s_value) {

        getEditor(c).putString(key, s_value).commit();

        // Every stored string is printed to standard output together with its key.
        System.out.println(key + "......prefvalue........" + s_value);

    }

    public static String getString2(Context c, String key, String s_value) {
        return getPreferences(c).getString(key, s_value);
    }

    public static SharedPreferences getPreferences(Context c) {
        return c.getSharedPreferences("cashwallet_prefrences", Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getEditor(Context c) {
        return getPreferences(c).edit();
    }
}
