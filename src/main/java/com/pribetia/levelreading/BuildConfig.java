package com.pribetia.levelreading;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
