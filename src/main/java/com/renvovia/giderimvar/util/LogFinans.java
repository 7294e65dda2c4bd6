/*
 * Writes info-level messages to the Android log under one fixed tag.
 */
package com.renvovia.giderimvar.util;

import android.util.Log;

public class LogFinans {
    private static final String tag = "GVAR";
    private static final boolean LOGGING = true;
    
    public static void i(String message) {
        Log.i(tag, message);
    }
}
