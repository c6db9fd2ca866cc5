/*
 * Keeps the game's WeChat share callback in one static slot. Setting a new callback replaces the
 * old one, and setting null clears it.
 */
package com.xd.xdsdk.share;

/**
 * Holds the game's WeChat share callback. WXEntryActivity reports share results to it; with none
 * set, the response goes on to the game's own entry activity.
 */
public class XDWXShare {
	/**
	 * Null until the game sets it; with it null, shares report nothing here.
	 */
	private static WXShareCallback wxShareCallback;

	public static WXShareCallback getWXShareCallback() {
		return wxShareCallback;
	}

	public static void setWXShareCallback(WXShareCallback callback) {
		wxShareCallback = callback;
	}

	public interface WXShareCallback {
		void onWXShareSucceed();

		void onWXShareFailed(String msg);
	}
}
