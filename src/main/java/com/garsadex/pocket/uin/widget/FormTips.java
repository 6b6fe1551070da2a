/*
 * A view that inflates a fixed layout holding one text view and shows a tips string in it, taken
 * from an XML attribute or set later in code. assignXml stores the attribute text, and
 * xmlTakeEffects applies it only when present, so otherwise the layout's own text is kept.
 */
package com.garsadex.pocket.uin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.Styleables;
import com.garsadex.procuratorate.R;

/**
 * 表单提示Layout
 */
public class FormTips extends DiyWidget {
    /**
     * Protected so subclasses can reach the tips text view. It stays null until initLayout has
     * run.
     */
    protected TextView tipsView;//提示

    private String tips;

    public FormTips(Context context) {
        super(context);
    }

    public FormTips(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FormTips(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FormTips(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int getLayout() {
        return R.layout.view_form_tips;
    }

    @Override
    protected void initLayout(View contentView) {
        super.initLayout(contentView);
        tipsView = (TextView) contentView.findViewById(R.id.tv_tips);
    }

    @Override
    protected void assignDefaultXml() {
        super.assignDefaultXml();
    }

    @Override
    protected void assignXml(AttributeSet attrs) {
        super.assignXml(attrs);
        if (attrs == null)
            return;
        TypedArray ta = context.obtainStyledAttributes(attrs, Styleables.Styleable.FormTips);
        if (ta == null) {
            return;
        }
        tips = ta.getString(0);
        ta.recycle();
    }

    @Override
    protected void xmlTakeEffects() {
        super.xmlTakeEffects();
        if (tips != null) {
            setTips(tips);
        }
    }

    public void setTips(String tips) {
        // The null check lets setTips be called before initLayout binds tipsView. Such calls are
        // dropped, not deferred.
        if(tipsView != null) {
            tipsView.setText(tips);
        }
    }

    public void setTips(int res) {
        if(tipsView != null) {
            tipsView.setText(res);
        }
    }

}
