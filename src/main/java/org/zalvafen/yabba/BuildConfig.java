package org.zalvafen.yabba;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
