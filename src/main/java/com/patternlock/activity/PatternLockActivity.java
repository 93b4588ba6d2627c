package com.patternlock.activity;

import com.welridor.lock.GestureLockActivity;

/**
 * Lock screen for login_type 1: the saved drawing is checked exactly as on the gesture lock.
 */
public class PatternLockActivity extends GestureLockActivity {
}
