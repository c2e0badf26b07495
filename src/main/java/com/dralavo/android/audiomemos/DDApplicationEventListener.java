/*
 * Empty implementation of all four AppEventListener events, so a subclass overrides only the ones
 * it needs and the rest do nothing.
 */
package com.dralavo.android.audiomemos;

import android.content.Context;

import app.crashreport.AppEventListener;
import app.crashreport.CrashReporter;

/**
 * Base of the edition's listener that CrashReporter loads by name; it does nothing on the events,
 * the edition overrides what it needs.
 */
public class DDApplicationEventListener implements AppEventListener {

    @Override
    public void onLoginMapModified(CrashReporter instance, Context context) {
    }

    @Override
    public void onApplicationWillStart(CrashReporter instance, Context context) {
    }

    @Override
    public void onApplicationDidStart(CrashReporter instance, Context context) {
    }

    /**
     * Empty as well, so a crash triggers no app code here.
     */
    @Override
    public void onApplicationDidCrash(CrashReporter instance, Context context) {
    }
}
