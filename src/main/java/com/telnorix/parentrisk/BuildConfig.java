package com.telnorix.parentrisk;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
