/*
 * Reads the com_colors string-array resource as parsed color ints and picks one by index, wrapping
 * indices past the end of the list.
 */
package com.garsadex.pocket.common.util;

import android.content.Context;
import android.graphics.Color;

import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 关于颜色的通用工具类
 */
public class ColorUtils {

    public static List<Integer> getColorList(Context context) {
        List<Integer> colorList = new ArrayList<Integer>();
        // The resource is read and parsed again on every call, getColorAt included.
        String[] colores = context.getResources().getStringArray(R.array.com_colors);
        for (String color : colores) {
            colorList.add(Color.parseColor(color));
        }
        return colorList;
    }

    public static Integer getColorAt(Context context, int index) {
        List<Integer> colorList = getColorList(context);
        // An index of size or more loses whole multiples of size, the same as index % size. With 5
        // colors, index 12 becomes 2.
        index = index >= colorList.size() ? index - colorList.size() * (index / colorList.size()) : index;
        return colorList.get(index);
    }

}
