package com.teltenor.sichuan.ctest.ebook;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
