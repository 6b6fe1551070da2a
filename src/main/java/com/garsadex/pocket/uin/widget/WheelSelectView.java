/*
 * Displays a single wheel of StringValue items through an ItemWheelAdapter. The text size starts
 * from a default dimension and can be overridden by an XML attribute. init loads the default
 * before reading the attributes, so an absent attribute keeps the default. The adapter is created
 * once over the items list, and setDatas refills that list and sets the same adapter on the wheel
 * again.
 */
package com.garsadex.pocket.uin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.garsadex.pocket.Styleables;
import com.garsadex.pocket.common.StringValue;
import com.garsadex.pocket.sangforwidget.datetime.wheel.WheelView;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

public class WheelSelectView extends WheelView {
    protected Context context;
    /**
     * Holds the text size in pixels.
     */
    int textSize; // 字体大小
    private ItemWheelAdapter adapter;
    private List<StringValue> items = new ArrayList<StringValue>(); // 内容

    public WheelSelectView(Context context) {
        super ( context );
        init ( context, null );
    }

    public WheelSelectView(Context context, AttributeSet attrs) {
        super ( context, attrs );
        init ( context, attrs );
    }

    public WheelSelectView(Context context, AttributeSet attrs, int defStyle) {
        super ( context, attrs, defStyle );
        init ( context, attrs );
    }

    /** 初始化,主要就是初始化属性, */
    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        loadTextSize ( );
        readAttributes ( attrs );
        // The adapter is built before the text size is applied, because applyTextSize writes to
        // it.
        adapter = new ItemWheelAdapter ( context, items );
        applyTextSize ( );
    }

    /*** 加载默认的文本字体大小. */
    protected void loadTextSize() {
        textSize = context.getResources ( ).getDimensionPixelSize ( R.dimen
                                                                            .time_picker_time_item_text_size );
    }

    /*** 从属性集中读取样式，加载到成员属性中 ***/
    protected void readAttributes(AttributeSet attrs) {
        if (attrs != null) {
            final TypedArray array = context.obtainStyledAttributes ( attrs, Styleables
                    .Styleable.WheelSelectView );
            if (array != null) {
                // Index 0 is the first attribute of this styleable. The current textSize is the
                // fallback when the attribute is absent.
                textSize = array.getDimensionPixelSize ( 0, textSize );
                // The TypedArray is returned to the system once the value has been read.
                array.recycle ( );
            }
        }
    }

    /** 在适配器中应用文本样式 */
    protected void applyTextSize() {
        adapter.setTextSize ( textSize );
    }

    /**
     * Clears the list before copying, so the new data fully replaces the old. Setting the adapter
     * again makes the wheel show the new list.
     */
    public void setDatas(List<StringValue> datas) {
        items.clear ( );
        items.addAll ( datas );
        setViewAdapter ( adapter );
    }
}
