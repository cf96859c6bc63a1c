package com.samsung.health;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
