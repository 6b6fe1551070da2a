/*
 * Shows a focusable, screen-filling popup whose container comes from layout_filter_dropdown.
 * Callers put their own view inside with setCustomView and are told of touches on the container
 * through OnTouchOutsideListener. On API 24 and up, showAsDropDown shrinks the height to the space
 * below the anchor.
 */
package com.garsadex.pocket.uin.common;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.garsadex.procuratorate.R;

public class DropdownPopupWindow extends PopupWindow implements View.OnTouchListener {

    private Context context;
    private ViewGroup contentContainer;
    private OnTouchOutsideListener touchListener;

    public DropdownPopupWindow(Context context) {
        super(context);
        this.context = context;

        initView();
    }

    protected void initView() {
        contentContainer = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.layout_filter_dropdown,
                null, false);
        // Touches delivered to the container itself reach onTouch.
        contentContainer.setOnTouchListener(this);

        setContentView(contentContainer);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(context.getResources().getDrawable(R.color.transparent_black));
        setFocusable(true);
    }

    public void disableFocus() {
        setFocusable(false);
    }

    public void setCustomView(View view) {
        // Removes any previous content first, so the container holds only the newest view.
        contentContainer.removeAllViews();
        contentContainer.addView(view);
    }

    @Override
    public void showAsDropDown(View anchor) {
        // Height becomes the display height minus the anchor's bottom on screen: a 1920-pixel
        // display with the anchor ending at 300 gives 1620.
        if (Build.VERSION.SDK_INT >= 24) {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            int rightLimit = anchor.getResources().getDisplayMetrics().heightPixels;
            setHeight(rightLimit - rect.bottom);
        }
        super.showAsDropDown(anchor);
    }


    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (touchListener != null) {
            touchListener.onTouchOutside();
        }
        // Returning false leaves the touch unconsumed.
        return false;
    }

    public void setTouchListener(OnTouchOutsideListener touchListener) {
        this.touchListener = touchListener;
    }

    public interface OnTouchOutsideListener {
        void onTouchOutside();
    }

}
