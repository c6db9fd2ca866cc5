/*
 * Five fixed login methods; no data is attached to any of them.
 */
package com.xd.sdk.LoginEntries;

/**
 * The login methods a login or bind screen can show.
 */
public enum Entry {
    WECHAT, QQ, TAPTAP, XINDONG, GUEST
}
