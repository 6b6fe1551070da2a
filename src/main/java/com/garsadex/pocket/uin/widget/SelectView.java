/*
 * An ImageView that flips its own selected state on every click and reports each change. It
 * installs itself as the platform click listener and keeps any listener given to
 * setOnClickListener aside, calling it after the toggle, so outside code cannot replace the
 * toggling. Every call to setSelected, whether from a click or from code, updates the mirrored
 * field and tells the select listener.
 */
package com.garsadex.pocket.uin.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.garsadex.pocket.common.annotation.SaveInstance;

/**
 * Description: 带有选择状态的组件，由它去触发onclick事件，同时变更自己的选择状态，方便业务层处理数据
 */

public class SelectView extends ImageView implements View.OnClickListener {
    /**
     * 点击回调，同时发布选择状态
     */
    public interface OnSelectChangeListener {
        /**
         * userAction is true only for the call made from onClick; calls coming from setSelected
         * pass false.
         */
        public void onSelectChanged(SelectView v, boolean isSelected, boolean userAction);
    }

    /**
     * 选择状态
     */
    @SaveInstance
    private boolean selected;
    /**
     * 用户在点击事件一些必要处理
     */
    private OnClickListener userClickListener;
    private OnSelectChangeListener selectChangeListener;
    private boolean initialized;

    /**
     * Each constructor runs init behind the flag, so the self-registration as click listener
     * happens once per instance.
     */
    public SelectView(Context context) {
        super(context);
        if (!initialized) {
            initialized = true;
            init();
        }
    }

    public SelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!initialized) {
            initialized = true;
            init();
        }
    }

    public SelectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!initialized) {
            initialized = true;
            init();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SelectView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        if (!initialized) {
            initialized = true;
            init();
        }
    }

    protected void init() {
        // Goes to the superclass because the overridden setOnClickListener below only stores the
        // user's listener.
        super.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A click therefore first reaches the select listener with userAction false through
        // setSelected, then again below with true.
        setSelected(!isSelected());
        if (userClickListener != null) {
            userClickListener.onClick(v);
        }
        if (selectChangeListener != null) {
            selectChangeListener.onSelectChanged(this, isSelected(), true);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // The field mirrors the view state so restoreSelected can push it back later without
        // notifying anyone.
        this.selected = selected;
        if (selectChangeListener != null) {
            selectChangeListener.onSelectChanged(this, isSelected(), false);
        }
    }

    public void restoreSelected() {
        super.setSelected(selected);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        this.userClickListener = l;
    }

    public void setOnSelectChangeListener(OnSelectChangeListener l) {
        this.selectChangeListener = l;
    }
}
