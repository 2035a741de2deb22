package com.zenmelia.yinghuochong;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
