/*
 * Process-wide static flag written by LocalLockScreenAdapter; false until delete mode is entered.
 */
package com.ralrotro.beautify.center.local;

/** Whether the local lock-screen page is in delete mode (read by the back key). */
public class LocalLockScreenState {
	public static boolean isEditing;
}
