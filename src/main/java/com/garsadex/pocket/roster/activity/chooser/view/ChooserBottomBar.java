/*
 * Process-wide, lazily created holder for the hint bar's visibility, background colour, text
 * colour and text. Callers write through the set* methods and read through the title* getters.
 * clear restores the hidden, empty state.
 */
package com.garsadex.pocket.roster.activity.chooser.view;

import android.view.View;

/**
 * 选人界面提示条的设置(是否显示、背景色、文字颜色、文字)，进程内单例；选人界面打开时据此显示提示条。
 * The title* accessors are the names ChooserParamHolder uses: titleSize holds the visibility and
 * titleResId the background colour.
 */
public class ChooserBottomBar {

    /**
     * Created on the first getInstance call; the method is synchronized so concurrent first calls
     * create only one instance.
     */
    private static ChooserBottomBar instance;

    /**
     * Defaults to View.GONE, so a new or cleared bar stays hidden until setVisibility is called.
     */
    private int visibility = View.GONE;
    private int backgroundColor;
    private int textColor;
    private CharSequence text;

    public static synchronized ChooserBottomBar getInstance() {
        if (instance == null) {
            instance = new ChooserBottomBar();
        }
        return instance;
    }

    private ChooserBottomBar() {
    }

    /** Back to a hidden bar with no text. */
    public void clear() {
        // Settings live in a singleton and persist between chooser openings, so without this reset
        // the previous caller's bar would reappear.
        visibility = View.GONE;
        backgroundColor = 0;
        textColor = 0;
        text = null;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public void setText(CharSequence text) {
        this.text = text;
    }

    public int getTitleSize() {
        return visibility;
    }

    public int getTitleResId() {
        return backgroundColor;
    }

    public int getTitleColor() {
        return textColor;
    }

    public CharSequence getTitleText() {
        return text;
    }
}
