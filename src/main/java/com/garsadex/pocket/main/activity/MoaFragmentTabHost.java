/*
 * Wraps three FragmentTabHost callbacks in try/catch so that a failure in the superclass is logged
 * through AppLogger instead of propagating.
 */
package com.garsadex.pocket.main.activity;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;
import android.util.Log;

import com.garsadex.pocket.log.AppLogger;

/**
 * FragmentTabHost that logs and swallows exceptions thrown by its fragment handling.
 */
public class MoaFragmentTabHost extends FragmentTabHost {

    public MoaFragmentTabHost(Context context) {
        super(context);
    }

    public MoaFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Only IllegalStateException is caught here; when it occurs the method returns null, so no
        // tab state is saved.
        Parcelable parcelable = null;
        try {
            parcelable = super.onSaveInstanceState();
        } catch (IllegalStateException e) {
            AppLogger.info("TAG", "onAttachedToWindow : Fragment tabhost exception : " + e.getMessage());
            e.printStackTrace();
        }
        return parcelable;
    }

    @Override
    protected void onAttachedToWindow() {
        // Any Exception from attaching is caught, and its full stack trace is logged.
        try {
            super.onAttachedToWindow();
        } catch (Exception e) {
            AppLogger.info("TAG", Log.getStackTraceString(e));
        }
    }

    @Override
    public void onTabChanged(String tabId) {
        // A failed tab switch is logged with its message and stack trace, and the call returns
        // normally.
        try {
            super.onTabChanged(tabId);
        } catch (Exception e) {
            AppLogger.info("TAG", "onTabChanged : Fragment tabhost exception : " + e.getMessage());
            e.printStackTrace();
        }
    }
}
