package com.nordano.fixcar;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
