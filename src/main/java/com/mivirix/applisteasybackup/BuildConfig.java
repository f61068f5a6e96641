package com.mivirix.applisteasybackup;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
