/*
 * Builds a full-width list footer: a centered TextView showing the given label after "+ ", with
 * horizontal padding of paddingDp and vertical padding of half that.
 */
package com.garsadex.pocket.workreport.wedgit;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

/**
 * 列表底部的"添加"按钮: 一行居中的文字, 上下留出 paddingDp 的空白.
 */
public class AddFooterView {

    public View createFooter(Context context, int paddingDp, String text) {
        TextView view = new TextView(context);
        // applyDimension scales dp by screen density, and the cast truncates; for example, 16 dp
        // at density 1.5 gives 24 px, so 24 px left and right and 12 px top and bottom.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, paddingDp,
                context.getResources().getDisplayMetrics());
        view.setPadding(padding, padding / 2, padding, padding / 2);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        view.setTextColor(0xFF3F7FD0);
        view.setBackgroundColor(0xFFFFFFFF);
        // A null text still shows "+ ".
        view.setText("+ " + (text == null ? "" : text));
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        return view;
    }
}
