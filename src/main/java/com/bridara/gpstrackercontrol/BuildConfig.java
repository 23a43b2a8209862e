package com.bridara.gpstrackercontrol;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
