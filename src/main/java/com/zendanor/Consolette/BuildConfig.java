package com.zendanor.Consolette;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
