package com.dornefen;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
