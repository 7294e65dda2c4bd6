package com.renvovia.giderimvar;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The host's answer to MultiDex.install: Robolectric loads every class from one class path already. */
@Implements(className = "android.support.multidex.MultiDex")
public class ShadowMultiDex {
    @Implementation
    protected static void install(Context context) {
    }
}
