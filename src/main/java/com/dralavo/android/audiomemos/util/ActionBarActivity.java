/*
 * Base activity that forwards its lifecycle to an optional ActivityCallbacks object and reports
 * lifecycle steps to CrashReporter. The callbacks class is registered statically with
 * setCallbacksClass and instantiated reflectively in each constructor, so registration affects
 * only activities constructed afterwards. Each forwarding hook calls super first, then the
 * callbacks if present. CrashReporter receives onStart in onCreate, onResume in onStart and
 * onPause in onStop.
 */
package com.dralavo.android.audiomemos.util;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.dralavo.android.audiomemosfree.R;

import app.crashreport.ActivityCallbacks;
import app.crashreport.CrashReporter;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Abstract activity that adds an action bar.
 */
public abstract class ActionBarActivity extends AppCompatActivity {
    /**
     * Shared by all subclasses; to be used it needs a public constructor taking an Activity, since
     * getConstructor only finds public ones.
     */
    private static Class callbacksClass;

    public static void setCallbacksClass(Class clazz) {
        ActionBarActivity.callbacksClass = clazz;
    }

    protected ActivityCallbacks callbacks;

    /**
     * Does nothing when there is no support action bar; otherwise sets the launcher icon as both
     * icon and logo and enables the up affordance.
     */
    protected void setupActionBar() {
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setIcon(R.drawable.ic_launcher);
            ab.setLogo(R.drawable.ic_launcher);
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    public ActionBarActivity() {
        ActivityCallbacks cb = null;
        // Any of the caught reflection failures, including a constructor that throws, leaves
        // callbacks null, which is why every lifecycle hook checks for null before forwarding.
        try {
            Class[] params = { Activity.class };
            Constructor cn = null;
            if (callbacksClass != null) {
                cn = callbacksClass.getConstructor(params);
            }
            if (cn != null) {
                cb = (ActivityCallbacks) cn.newInstance(this);
            }
        } catch (NoSuchMethodException ex) {
        } catch (IllegalArgumentException ex) {
        } catch (InstantiationException ex) {
        } catch (IllegalAccessException ex) {
        }catch (InvocationTargetException ex) {
        }
        callbacks = cb;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (callbacks != null)
            callbacks.onCreate(savedInstanceState);
        CrashReporter.onStart(this);
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (callbacks != null)
            callbacks.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        CrashReporter.onResume(this);
        if (callbacks != null)
            callbacks.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        CrashReporter.onPause(this);
        if (callbacks != null)
            callbacks.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (callbacks != null)
            callbacks.onDestroy();
    }
}
