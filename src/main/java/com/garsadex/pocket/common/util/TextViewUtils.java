package com.garsadex.pocket.common.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextPaint;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;

import com.garsadex.pocket.utils.DensityUtils;
import com.garsadex.procuratorate.R;

/**
* TextView 相关帮助处理类
 */

public class TextViewUtils {

    /** Sets the text, then the largest size at which it fits (see fitTextSize). */
    public static void setText(TextView tv, String text) {
        if (tv != null) {
            tv.setText(text);
            if (text != null) {
                fitTextSize(tv, text);
            }
        }
    }

    /**
     * 设置TextView 能容下text内容的最大的字体尺寸
     *
     * @param tv   控件
     * @param text 文字
     */
    public static void fitTextSize(TextView tv, String text) {
        if(tv != null) {
            // Starts from 42dp and then shrinks the size until the text fits.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 42);
            //计算可用宽度
            Resources res = tv.getResources();
            int screenWidth = res.getDisplayMetrics().widthPixels;
            // The width allowed for the text is the screen width minus 34dp, not the view's own
            // width.
            float padding = DensityUtils.dpToPx(res, 34);
            int availableWidth = (int) (screenWidth - padding);

            TextPaint paint = tv.getPaint();
            //字号
            Log.i("TvComputeUtils", "sizeTv:" + tv.getTextSize());
            float size = paint.getTextSize();
            Log.i("TvComputeUtils", "size:" + size);
            float textWidth = paint.measureText(text);
            // The size drops by 10px per step and never goes below zero. A null text throws in
            // measureText.
            while (textWidth > availableWidth && size >= 10) {
                size = size - 10;
                paint.setTextSize(size);
                textWidth = paint.measureText(text);
            }

            // The paint size is in pixels, so it is applied with the pixel unit.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            tv.setText(text);
        }
    }

    /**
     *
     * 标题附加上admin字段的处理逻辑函数
     */
    public static void appendAdminMark(Context ctx, TextView tvTitle) {
        // Appends to the title's existing text instead of replacing it, so calling this twice adds
        // the mark twice.
        tvTitle.append(ctx.getResources().getString(R.string.privilege_manager_append));
        tvTitle.setTextColor(ctx.getResources().getColor(R.color.admin_special_color));
    }
}
