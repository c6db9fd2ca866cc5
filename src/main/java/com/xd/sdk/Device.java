/*
 * Gives a stable per-install id: the first getId call makes a random UUID and stores it in private
 * preferences, and later calls read it back. XDPlatform._context must be set before getId is
 * called.
 */
package com.xd.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.xd.xdsdk.XDPlatform;

import java.util.UUID;

/**
 * Identifies this device: a random id made once and kept in the app's preferences.
 */
public class Device {
    private static final String PREFS = "xdsdk_device";
    private static final String KEY_ID = "device_id";

    private static Device instance;

    public static synchronized Device instance() {
        if (instance == null) {
            instance = new Device();
        }
        return instance;
    }

    public synchronized String getId() {
        SharedPreferences prefs = XDPlatform._context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // commit writes synchronously, so the id is saved before it is returned.
            prefs.edit().putString(KEY_ID, id).commit();
        }
        return id;
    }
}
