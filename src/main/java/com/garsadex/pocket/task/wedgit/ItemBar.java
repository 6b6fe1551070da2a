/*
 * A horizontal LinearLayout that reads its text size, divider colour and divider margin from
 * resources during construction and reports item clicks to an OnBarItemClickListener. A click is
 * mapped to an index by the view's position in the items list, so a view not in that list reports
 * -1. Each constructor runs init once, guarded by the initialized flag.
 */
package com.garsadex.pocket.task.wedgit;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

public class ItemBar extends LinearLayout {
    private Context context;
    /**
     * Defaults to false and is set just before init runs, so init runs at most once per instance.
     */
    private boolean initialized;

    /** 文字颜色 */
    private int textColor = 0xff666666;
    /** 文字大小 */
    private int titleSize;
    /** 分隔线的颜色 */
    private int dividerColor;
    /** 分隔线上下边距 */
    private int dividerMargin;

    /**
     * The order of this list defines the index passed to the listener, found with indexOf.
     */
    private List<View> items = new ArrayList<View>();

    public interface OnBarItemClickListener {
        public void onBarItemClick(int index);
    }

    private OnBarItemClickListener listener;

    private android.view.View.OnClickListener itemClickListener = new android.view.View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // indexOf returns -1 for a view that is not in items.
                listener.onBarItemClick(items.indexOf(v));
            }
        }
    };

    public ItemBar(Context context) {
        super(context);
        if (!initialized) {
            initialized = true;
            init(context);
        }
    }

    public ItemBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!initialized) {
            initialized = true;
            init(context);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ItemBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!initialized) {
            initialized = true;
            init(context);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ItemBar(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        if (!initialized) {
            initialized = true;
            init(context);
        }
    }

    protected void init(Context context) {
        this.context = context;
        setOrientation(HORIZONTAL);
        titleSize = getResources().getDimensionPixelSize(
                R.dimen.mission_bottom_item_txt_size);
        dividerColor = getResources().getColor(
                R.color.mission_bottom_item_divider_color);
        dividerMargin = getResources()
                .getDimensionPixelSize(
                        R.dimen.mission_bottom_item_divider_margin_top_bottom);
    }

    /**
     * Passing null stops click reporting, since the click handler checks for null.
     */
    public void setOnBarItemClickListener(OnBarItemClickListener listener) {
        this.listener = listener;
    }
}
