/*
 * Reads and writes int and boolean values in one private preferences file. Each save writes a
 * single key with commit.
 */
package com.renvovia.giderimvar.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Int and boolean values kept in the app's "RenvoVia" preferences.
 */
public class Prefs {
    private final SharedPreferences settings;

    public Prefs(Context context) {
        settings = context.getSharedPreferences("RenvoVia", Context.MODE_PRIVATE);
    }

    public int getInt(String key, int defValue) {
        return settings.getInt(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return settings.getBoolean(key, defValue);
    }

    public void save(String key, int value) {
        // commit writes synchronously and blocks the calling thread until it is done; its boolean
        // result is ignored here.
        settings.edit().putInt(key, value).commit();
    }

    public void save(String key, boolean value) {
        settings.edit().putBoolean(key, value).commit();
    }
}
