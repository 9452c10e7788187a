package com.gartezo.easyweb.office.ui.activitiy;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
