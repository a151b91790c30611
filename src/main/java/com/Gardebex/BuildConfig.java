package com.Gardebex;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
