package com.nortaZo.Pyrenees;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
