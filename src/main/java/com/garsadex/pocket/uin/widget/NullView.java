/*
 * A plain View that reads one integer from its NullView styleable attributes when it is
 * constructed and logs which constructor ran, along with that value. Each constructor calls the
 * matching super constructor and then readAttributes, which stores the styleable's first entry in
 * styleValue.
 */
package com.garsadex.pocket.uin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.garsadex.pocket.Styleables;
import com.garsadex.pocket.log.AppLogger;

public class NullView extends View {
    private boolean initialized;
    /**
     * Stays -1 only if readAttributes did not run or got a null context or array. It becomes -2
     * when index 0 of the styled attributes has no value, because -2 is the default passed to
     * getInt.
     */
    private int styleValue = -1;
    public NullView(Context context) {
        super(context);
        if (!initialized) {
            initialized = true;
            // The one-argument constructor passes null attrs, so only values from the theme can
            // fill the styleable.
            readAttributes(context, null);
        }
        AppLogger.info("NullView", "Calling NullView(Context context)  " + styleValue);
        Log.e("NullView", "Calling NullView(Context context)  " + styleValue);
    }

    public NullView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!initialized) {
            initialized = true;
            readAttributes(context, attrs);
        }
        AppLogger.info("NullView", "Calling NullView(Context context, AttributeSet attrs)  " + styleValue);
    }

    public NullView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!initialized) {
            readAttributes(context, attrs);
        }
        AppLogger.info("NullView", "Calling NullView(Context context, AttributeSet attrs, int defStyleAttr)   " + styleValue);
    }
    
    /**
     * Reads index 0 of the NullView styleable from attrs into styleValue. When the context or the
     * returned array is null, it logs the fact and returns, leaving styleValue unchanged.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        if (context != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleables.Styleable.NullView);
            if (typedArray != null) {
                styleValue = typedArray.getInt(0, -2);
            } else {
                AppLogger.info("NullView", "typedArray is null");
            }
        } else {
            AppLogger.info("NullView", "context is null");
        }
    }
}
