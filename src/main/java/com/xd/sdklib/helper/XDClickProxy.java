/*
 * Wraps one listener and holds the time of its last forwarded click as per-instance state.
 */
package com.xd.sdklib.helper;

import android.os.SystemClock;
import android.view.View;

/**
 * Forwards clicks to the wrapped listener, dropping a click that comes within 500 ms of the last
 * one forwarded, so a double tap does not start a flow twice.
 */
public class XDClickProxy implements View.OnClickListener {
    private static final long MIN_INTERVAL = 500;

    private final View.OnClickListener origin;
    // -1 until the first click is forwarded.
    private long lastClickTime = -1;

    public XDClickProxy(View.OnClickListener origin) {
        this.origin = origin;
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        // uptimeMillis ignores wall-clock changes. With a click forwarded at 700, one at 1000 is
        // dropped and does not move the timer, so 1200 is the first time a click goes through.
        if (lastClickTime >= 0 && now - lastClickTime < MIN_INTERVAL) {
            return;
        }
        lastClickTime = now;
        origin.onClick(v);
    }
}
