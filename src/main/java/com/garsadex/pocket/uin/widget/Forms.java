/*
 * Abstract widget base that adds shared state for form views. It reads a useDefaultBg flag from
 * the Forms styleable and holds two untyped extra objects plus a long mark that callers can attach
 * and read back. This class only stores the flag; the field is protected so subclasses can act on
 * it.
 */
package com.garsadex.pocket.uin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.garsadex.pocket.Styleables;

/**
 * 表单基类
 */
public abstract class Forms extends DiyWidget {
    protected boolean useDefaultBg;

    /**
     * Holders for caller data. Within this class, only the getters read them.
     */
    private Object extra;
    private Object extra2;
    private long mark;

    public Forms(Context context) {
        super(context);
    }

    public Forms(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Forms(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Forms(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void assignDefaultXml() {
        super.assignDefaultXml();
        // Defaults to true, and assignXml keeps this value when the attribute is absent.
        useDefaultBg = true;
    }

    @Override
    protected void assignXml(AttributeSet attrs) {
        super.assignXml(attrs);
        if (attrs == null)
            return;
        TypedArray ta = context.obtainStyledAttributes(attrs, Styleables.Styleable.Forms);
        if (ta == null) {
            return;
        }
        useDefaultBg = ta.getBoolean(0, useDefaultBg);

        ta.recycle();
    }

    /**
     * 设置额外的数据标记
     *
     * @param extra 数据标记
     */
    public void setExtra(Object extra) {
        this.extra = extra;
    }

    public void setExtra2(Object extra2) {
        this.extra2 = extra2;
    }

    public Object getExtra() {
        return this.extra;
    }

    public Object getExtra2() {
        return this.extra2;
    }

    public void setMark(long mark) {
        this.mark = mark;
    }

    public long getMark() {
        return mark;
    }
}
