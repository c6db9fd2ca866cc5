/*
 * Reports the end of an SDK flow as an integer code with text; the shown code uses 5 for a cancel
 * and 18 for an order failure.
 */
package com.xd.xdsdk;

/**
 * Result of an SDK flow: a result code and its description.
 */
public interface OnResultListener {
	void onResult(int code, String desc);
}
