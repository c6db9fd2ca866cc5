/*
 * A static registry mapping random UUID strings to callbacks: register stores one and returns its
 * id, and take removes it, so a callback is handed out at most once.
 */
package com.xd.sdk;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps callbacks under an id, so an id can travel in an Intent extra and the started screen can
 * take the callback back.
 */
public class Callbacks {
    /**
     * An id that is never taken keeps its entry.
     */
    private static final Map<String, Callback> callbacks = new HashMap<String, Callback>();

    public static synchronized String register(Callback callback) {
        String id = UUID.randomUUID().toString();
        callbacks.put(id, callback);
        return id;
    }

    /**
     * Returns the callback kept under id and forgets it; null when there is none.
     */
    public static synchronized Callback take(String id) {
        return callbacks.remove(id);
    }
}
