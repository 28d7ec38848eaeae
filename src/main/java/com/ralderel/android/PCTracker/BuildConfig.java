package com.ralderel.android.PCTracker;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
