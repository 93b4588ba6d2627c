package com.welridor.lock;

/**
 * Saving, confirming and checking the gesture must all use the same entry name.
 */
public class GestureConstant {

	/** Entry name of the saved gesture in gesture.txt. */
	public static final String GestureName = "lock_gesture";
}
