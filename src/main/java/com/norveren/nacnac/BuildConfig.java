package com.norveren.nacnac;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
