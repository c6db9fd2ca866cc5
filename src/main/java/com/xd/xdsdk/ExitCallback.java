/*
 * The two answers of the exit dialog: confirm to leave the game or cancel to stay.
 */
package com.xd.xdsdk;

/**
 * Answer of the exit dialog opened by XDSDK.exit.
 */
public interface ExitCallback {
	void onConfirm();

	void onCancle();
}
