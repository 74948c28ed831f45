package it.telnorex.mypmpay;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
