package com.dalsaren.kkvideo;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
