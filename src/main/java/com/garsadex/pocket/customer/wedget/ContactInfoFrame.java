/*
 * Builds a titled form section: a vertical LinearLayout whose two direct children are a header row
 * (title on the left, a hidden delete text on the right) and a content column. The overridden
 * addView and remove methods send every other child into the content column and keep childCount in
 * step, so dividers, callers' views and XML children all land below the header. Style values
 * loaded from resources sit in static fields shared by all instances and are read only while still
 * unset. Tapping the delete text hands this frame to the registered RemoveListener.
 */
package com.garsadex.pocket.customer.wedget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnenix.pullrefresh.R;

public class ContactInfoFrame extends LinearLayout implements View.OnClickListener {

    private Context context;
    /**
     * Shared by every instance; it is taken from the first frame's context and, once set, never
     * replaced.
     */
    private static Resources res;

    private RelativeLayout headerLayout;
    private LinearLayout contentLayout;

    private TextView titleView;

    private TextView deleteView;
    
    private int dividerHeight;

    /**
     * Static styling values, where zero or a negative value means not yet loaded, so the first
     * constructed frame reads them and later frames reuse them.
     */
    private static int titleTextSize;
    private static int titleColor;
    private static int titleMarginLeft;
    private static int titleMarginBottom;
    private static int titleMarginTop;
    private static int deleteTextSize;
    private static int deleteTextColor;

    private int dividerMargin;
    private int dividerColor;
    private static int backgroundColor;

    /**
     * Counts the views added to the content column, dividers included; getChildCount is not
     * overridden and so reports only the header and content containers.
     */
    protected int childCount;

    private RemoveListener removeListener;

    public ContactInfoFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        
        initViews();
    }

    public ContactInfoFrame(Context context) {
        super(context);
        this.context = context;
       
        initViews();
    }

    @TargetApi(11)
    public ContactInfoFrame(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        
        initViews();
    }

    /**
     * Called from every constructor. The divider values are reloaded per instance, while the
     * static styles load only once.
     */
    private void initViews() {
        if (res == null) {
            res = context.getResources();
        }

        if (backgroundColor == 0) {
            backgroundColor = res.getColor(R.color.white);
        }

        dividerColor  = res.getColor(com.garsadex.procuratorate.R.color.setting_form_divider_color);
        dividerHeight = res.getDimensionPixelSize(com.garsadex.procuratorate.R.dimen.public_height_line);
        dividerMargin = res.getDimensionPixelSize(com.garsadex.procuratorate.R.dimen.public_form_margin);
        
        setOrientation(LinearLayout.VERTICAL);
        
        headerLayout = new RelativeLayout(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        if (titleMarginLeft <= 0) {
            titleMarginLeft = res.getDimensionPixelSize(com.garsadex.procuratorate.R.dimen.public_form_classify_title_margin_left_no_indent);
        }
        if (titleMarginBottom <= 0) {
            titleMarginBottom = res.getDimensionPixelSize(com.garsadex.procuratorate.R.dimen.public_form_classify_title_margin_bottom);
        }
        if (titleMarginTop <= 0) {
            titleMarginTop = res.getDimensionPixelSize(com.garsadex.procuratorate.R.dimen.public_form_classify_title_margin_top);
        }
        lp.leftMargin = titleMarginLeft;
        lp.topMargin = titleMarginTop;
        lp.bottomMargin = titleMarginBottom;
        headerLayout.setLayoutParams(lp);

        titleView = new TextView(context);
        if (titleTextSize <= 0) {
            titleTextSize = res.getDimensionPixelSize(com.garsadex.procuratorate.R.dimen.public_form_classify_title_text_size);
        }
        if (titleColor == 0) {
            titleColor = res.getColor(com.garsadex.procuratorate.R.color.form_classify_title);
        }
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        titleView.setTextColor(titleColor);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        titleView.setLayoutParams(params);

        deleteView = new TextView(context);
        deleteView.setText(com.garsadex.procuratorate.R.string.delete);
        if (deleteTextColor == 0) {
            deleteTextColor = res.getColor(com.garsadex.procuratorate.R.color.public_link_text_color);
        }
        if (deleteTextSize <= 0) {
            deleteTextSize = res.getDimensionPixelSize(com.garsadex.procuratorate.R.dimen.public_form_classify_title_text_size);
        }
        deleteView.setTextSize(TypedValue.COMPLEX_UNIT_PX, deleteTextSize);
        deleteView.setTextColor(deleteTextColor);
        RelativeLayout.LayoutParams deleteParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        deleteParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Reusing the title's left inset as the right margin puts the title and the delete text
        // the same distance from their edges of the frame.
        deleteParams.rightMargin = titleMarginLeft;
        deleteView.setLayoutParams(deleteParams);
        // Stays hidden until setDeleteVisibility shows it.
        deleteView.setVisibility(GONE);
        deleteView.setOnClickListener(this);

        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setBackgroundColor(backgroundColor);
        LinearLayout.LayoutParams lp_2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentLayout.setLayoutParams(lp_2);

        // The two containers are added last; addView recognises them by identity and passes them
        // to the LinearLayout itself, and contentLayout is already set for any later child.
        headerLayout.addView(titleView);
        headerLayout.addView(deleteView);
        addView(headerLayout);
        addView(contentLayout);
    }

    /**
     * 设置标题内容
     */
    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * 设置标题内容
     *
     * @param res
     *            string 资源Id
     */
    public void setTitle(int res) {
        // The parameter hides the static Resources field, so the string is resolved through the
        // frame's context.
        setTitle(context.getString(res));
    }

    /**
     * 设置 "删除" 文本的 显示
     */
    public void setDeleteVisibility(int status) {
        if (deleteView != null) {
            deleteView.setVisibility(status);
        }
    }

    /**
     * 设置标题的显示
     */
    public void setTitleVisibility(int status) {
        if (titleView != null) {
            titleView.setVisibility(status);
        }
    }

    @Override
    public void onClick(View v) {
        // deleteView registers this frame as its click listener; the click is reported to
        // removeListener and ignored when none is set.
        if (removeListener != null) {
            removeListener.onRemove(this);
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // The single-argument addView calls of ViewGroup also end up here, which is how addDivider
        // and inflated children are sent to the content column.
        if (child != headerLayout && child != contentLayout) {
            contentLayout.addView(child, index, params);
            childCount++;
        } else {
            super.addView(child, index, params);
        }
    }

    @Override
    public void removeView(View view) {
        if (view != headerLayout && view != contentLayout) {
            // The index is read before removal, so childCount drops only for a view that was
            // really in the content column.
            final int index = contentLayout.indexOfChild(view);
            contentLayout.removeView(view);
            if (index != -1) {
                childCount--;
            }
        } else {
            super.removeView(view);
        }
    }

    @Override
    public void removeViewAt(int index) {
        // The index always refers to the content column, never the header; childCount drops only
        // when a child existed at that index.
        final View child = contentLayout.getChildAt(index);
        contentLayout.removeViewAt(index);
        if (child != null) {
            childCount--;
        }
    }

    @Override
    public int indexOfChild(View child) {
        // Positions are reported within the content column, so the header and content containers
        // themselves give -1.
        return contentLayout.indexOfChild(child);
    }

    /**
     * 获取实际的子view数目，与getChildCount区分开
     */
    public int getChildCountFake() {
        return childCount;
    }

    /**
     * Goes through the overridden addView, so the divider lands in the content column and counts
     * in childCount.
     */
    public void addDivider(boolean isIndent) {
        addView(createDivider(isIndent));
    }

    /**
     * Builds a full-width line dividerHeight pixels tall; with isIndent it starts dividerMargin
     * pixels in from the left.
     */
    protected View createDivider(boolean isIndent) {
        View divider = new View(context);
        divider.setBackgroundColor(dividerColor);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dividerHeight);
        if(isIndent == true) {
        	lp.leftMargin = dividerMargin;
        }
        divider.setLayoutParams(lp);
        return divider;
    }

    /**
     * Receives the frame whose delete text was tapped, so one listener can serve many frames.
     */
    public static interface RemoveListener {
        public void onRemove(ContactInfoFrame contactInfoFrame);
    }

    public void setOnRemoveListener(RemoveListener removeListener) {
        this.removeListener = removeListener;
    }
}
