package com.velberia.share_android_2.activitys;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
