/*
 * Every accessor ends in find, which asks the context's Resources for a named identifier of one
 * type under the context's own package name.
 */
package com.xd.sdk.ui;

import android.content.Context;

import com.xd.xdsdk.XDPlatform;

/**
 * Resource ids by name, looked up in the app's package. Without a context, XDPlatform._context is
 * used. An unknown name gives 0.
 */
public class Res {
    /**
     * Only layout and id have Context overloads; drawable, style and anim always use the shared
     * context.
     */
    public static int layout(String name) {
        return layout(XDPlatform._context, name);
    }

    public static int id(String name) {
        return id(XDPlatform._context, name);
    }

    public static int drawable(String name) {
        return find(XDPlatform._context, name, "drawable");
    }

    public static int style(String name) {
        return find(XDPlatform._context, name, "style");
    }

    public static int anim(String name) {
        return find(XDPlatform._context, name, "anim");
    }

    public static int layout(Context context, String name) {
        return find(context, name, "layout");
    }

    public static int id(Context context, String name) {
        return find(context, name, "id");
    }

    private static int find(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
