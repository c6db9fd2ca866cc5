// Stand-in for the maker's analytics library (package com.tapdb.sdk): sends nothing; it only records each call it
// is told, in order, in CALLS ("init:<appid>:<channel>:<version>", "setUser:<id>", "setLevel:<n>",
// "setServer:<name>", "onResume", "onStop"), so a test can see whether and how it was reached.
package com.tapdb.sdk;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class TapDB {

    /**
     * Nothing in this class clears CALLS, so entries from earlier calls in the same JVM stay in
     * the list.
     */
    public static final List<String> CALLS = new ArrayList<String>();

    public static void init(Context context, String appid, String channel, String version) {
        CALLS.add("init:" + appid + ":" + channel + ":" + version);
    }

    public static void setUser(String userId) {
        CALLS.add("setUser:" + userId);
    }

    public static void setLevel(int level) {
        CALLS.add("setLevel:" + level);
    }

    public static void setServer(String server) {
        CALLS.add("setServer:" + server);
    }

    public static void onResume(Activity activity) {
        CALLS.add("onResume");
    }

    public static void onStop(Activity activity) {
        CALLS.add("onStop");
    }
}
