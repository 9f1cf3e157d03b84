package com.crashlytics.android;

/**
 * Stand-in for the Crashlytics kit, which is not rebuilt here: it reports nothing.
 */
public class Crashlytics {
}
