/*
 * Builds a two-column form row. A subclass supplies left and right layout ids, which are inflated
 * into the left part and the right content area once the shared view_form layout has been
 * searched. XML attributes then size the center divider and the minimum heights. Values go through
 * the abstract getValue/setValue pair with a trimmed-string backup for change checks, or through
 * an attached FormValue that applies itself to the form, is cloned for its own backup and is saved
 * into a Bundle. A trailing strip holds extra icon or text cells, and the static align method
 * gives several forms the same left column width after layout.
 */
package com.garsadex.pocket.uin.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.Styleables;
import com.garsadex.pocket.common.annotation.BackupMethod;
import com.garsadex.pocket.common.annotation.CheckMethod;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.uin.widget.forms.FormValue;
import com.garsadex.pocket.uin.widget.forms.StateSaveable;
import com.garsadex.procuratorate.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 编辑类ui的控件
 * <p/>
 */
public abstract class Form extends Forms implements StateSaveable {
    private static final String TAG = "Form";
    /**
     * The divider weight the layout is taken to have already. xmlTakeEffects reapplies a weight
     * only when the XML value differs from this one.
     */
    public static final int CENTER_DIVIDER_WEIGHT_DEFAULT = 1;
    protected LinearLayout llLeft;
    protected LinearLayout ll_view_form_root;
    protected LinearLayout llRight;
    protected View vPlaceHolder;
    private LinearLayout llRightContent;
    private LinearLayout llExtra;
    /**
     * Holds the trimmed value captured by backup(), or any object passed to setBackup. Both
     * isChanged overloads compare against it.
     */
    protected Object backup;
    protected int minHeight;
    /**
     * center divider的宽度或权重：xml中给出宽度时使用宽度，否则使用权重
     */
    protected Integer centerDividerWeight;
    /**
     * Non-null only when the XML gave attribute 1. In that case it wins over the weight, and the
     * weight is written as 0.
     */
    protected Integer centerDividerWidth;

    /**
     * Held only for callers through its getter and setter. No other code in this class reads it.
     */
    private Object selectedValue;
    protected FormValue formValue;
    //备份formValue对象.
    protected FormValue bkOfFormValue;
    /**
     * Used by setFormValue whenever a null FormValue is set. The default decorator clears the form
     * through setValue(null).
     */
    protected FormDecorator nullDecorator = new NullFormDecorator();

    /**
     * Returns the layout id for the left part, or null to leave that part empty. A null id also
     * skips onLeftLayoutAttach.
     */
    protected abstract Integer makeLeftLayout();

    protected abstract void onLeftLayoutAttach(View layout);

    /**
     * 返回右半部的布局
     */
    protected abstract Integer makeRightLayout();

    protected abstract void onRightLayoutAttach(View layout);

    @Override
    protected int getLayout() {
        return R.layout.view_form;
    }

    @Override
    protected void initLayout(View root) {
        // Views must be looked up before both sides are inflated, because confirmBothSides
        // inflates into llLeft and llRightContent.
        super.initLayout(root);
        findViews(root);
        confirmBothSides();
    }

    @Override
    protected void assignDefaultXml() {
        // These are resource defaults, so attributes read later in assignXml can override
        // minHeight and the divider settings. Left and right content padding share one margin
        // dimension.
        super.assignDefaultXml();
        Resources res = getResources();
        centerDividerWeight = CENTER_DIVIDER_WEIGHT_DEFAULT;
        contentPaddingLeft = contentPaddingRight = res.getDimensionPixelSize(R.dimen.public_form_margin);
        minHeight = res.getDimensionPixelSize(R.dimen.public_form_min_height);
    }

    @Override
    protected void assignXml(AttributeSet attrs) {
        super.assignXml(attrs);
        if (attrs != null) {
            // Attribute 1, a dimension, takes priority over attribute 0, an integer weight. When
            // neither is given the weight becomes 1, which matches the default. Attribute 22
            // overrides minHeight and falls back to the resource value.
            TypedArray ta = context.obtainStyledAttributes(attrs, Styleables.Styleable.Form);
            if (ta != null) {
                if (ta.hasValue(1)) {
                    centerDividerWidth = ta.getDimensionPixelSize(1, 0);
                } else {
                    centerDividerWeight = ta.getInteger(0, 1);
                }
                minHeight = ta.getDimensionPixelSize(22, minHeight);
                ta.recycle();
            }
        }
    }

    @Override
    protected void xmlTakeEffects() {
        super.xmlTakeEffects();
        setBackgroundColor(Color.WHITE);
        // Needs findViews to have run first, since llLeft and llRight are read here. For example,
        // an XML width of 8px gives the divider width 8 and weight 0, and an XML weight of 2 gives
        // width 0 and weight 2. A weight of 1 leaves the layout's own divider params untouched.
        llLeft.setMinimumHeight(minHeight);
        llRight.setMinimumHeight(minHeight);
        if (centerDividerWidth != null) {
            setCenterDividerWidthAndWeight(centerDividerWidth, 0);
        } else {
            if (centerDividerWeight != null && centerDividerWeight != CENTER_DIVIDER_WEIGHT_DEFAULT) {
                setCenterDividerWidthAndWeight(0, centerDividerWeight);
            }
        }
    }

    public Form(Context context) {
        super(context);
    }

    public Form(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Form(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Form(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    private void findViews(View root) {
        // Every later helper reads these fields. An id missing from the layout leaves its field
        // null, and only the divider setters check for null.
        ll_view_form_root = (LinearLayout) root.findViewById(R.id.ll_view_form_root);
        llLeft = (LinearLayout) root.findViewById(R.id.ll_left_part);
        llRight = (LinearLayout) root.findViewById(R.id.ll_right_part);
        vPlaceHolder = root.findViewById(R.id.v_place_holder);
        llRightContent = (LinearLayout) root.findViewById(R.id.ll_right_content);
        llExtra = (LinearLayout) root.findViewById(R.id.ll_form_extra);
    }

    private void confirmBothSides() {
        //加载form左部
        Integer layout = makeLeftLayout();
        if (layout != null) {
            /**
             * 注意root是我们来定的
             */
            View leftRoot = inflate(context, layout, llLeft);
            onLeftLayoutAttach(leftRoot);
        }

        Integer layout2 = makeRightLayout();
        if (layout2 != null) {
            // The right view is inflated without attaching so it can be inserted at index 0, ahead
            // of any children llRightContent already holds, before the subclass sees it.
            View rightRoot = LayoutInflater.from(context).inflate(layout2, llRightContent, false);
            llRightContent.addView(rightRoot, 0);
            onRightLayoutAttach(rightRoot);
        }
    }

    /**
     * Assumes the placeholder's params are LinearLayout params. Missing params are replaced by a
     * fresh 0x0 set before the width is written, and the weight keeps its old value.
     */
    public void setCenterDividerWidth(int width) {
        if (vPlaceHolder != null) {
            ViewGroup.LayoutParams lp = vPlaceHolder.getLayoutParams();
            LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) lp;
            if (llp == null) {
                llp = new LinearLayout.LayoutParams(0, 0);
            }
            llp.width = width;
            vPlaceHolder.setLayoutParams(llp);
        }
    }

    /**
     * Changes only the weight. A width of 0 with a positive weight lets the divider share the
     * leftover row space with the other weighted parts.
     */
    public void setCenterDividerWeight(int weight) {
        if (vPlaceHolder != null) {
            ViewGroup.LayoutParams lp = vPlaceHolder.getLayoutParams();
            LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) lp;
            if (llp == null) {
                llp = new LinearLayout.LayoutParams(0, 0);
            }
            llp.weight = weight;
            vPlaceHolder.setLayoutParams(llp);
        }
    }

    /**
     * Writes both values in one params update, as xmlTakeEffects does. Pass weight 0 for a fixed
     * width, or width 0 for a weighted divider.
     */
    public void setCenterDividerWidthAndWeight(int width, int weight) {
        if (vPlaceHolder != null) {
            ViewGroup.LayoutParams lp = vPlaceHolder.getLayoutParams();
            LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) lp;
            if (llp == null) {
                llp = new LinearLayout.LayoutParams(0, 0);
            }
            llp.width = width;
            llp.weight = weight;
            vPlaceHolder.setLayoutParams(llp);
        }
    }

    /**
     * Unlike the divider setters, this does not check for a missing view. Fallback params are 0
     * wide and WRAP_CONTENT (-2) high before width and weight are written.
     */
    public void setRightWidthAndWeight(int width, int weight) {
        ViewGroup.LayoutParams lp = llRight.getLayoutParams();
        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) lp;
        if (llp == null) {
            llp = new LinearLayout.LayoutParams(0, -2);
        }
        llp.width = width;
        llp.weight = weight;
        llRight.setLayoutParams(llp);
    }

    /**
     * align calls this with weight 0 so the left column keeps an exact pixel width instead of
     * stretching.
     */
    public void setLeftWidthAndWeight(int width, int weight) {
        ViewGroup.LayoutParams lp = llLeft.getLayoutParams();
        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) lp;
        if (llp == null) {
            llp = new LinearLayout.LayoutParams(0, -2);
        }
        llp.width = width;
        llp.weight = weight;
        llLeft.setLayoutParams(llp);
    }

    @BackupMethod
    public void backup() {
        // Stores the trimmed value, so isChanged ignores leading and trailing spaces.
        backup = getValueTrim();
    }

    public void setBackup(Object backup) {
        this.backup = backup;
    }

    @CheckMethod
    public boolean isChanged() {
        // Compares the trimmed current value with the backup. A backup that is null, as before
        // backup() runs, or that is not a String counts as changed.
        return !getValue().trim().equals(backup);
    }

    public boolean isChanged(Object val) {
        // A null backup means changed only when val is non-null, so null against null counts as
        // unchanged.
        if (backup == null) {
            return val != null;
        }
        return !backup.equals(val);
    }

    public abstract String getValue();

    public abstract String getValueTrim();


    public abstract void setValue(String value);

    public View getvPlaceHolder() {
        return vPlaceHolder;
    }

    public LinearLayout getLlLeft() {
        return llLeft;
    }

    public LinearLayout getLlRight() {
        return llRight;
    }

    public LinearLayout getLl_view_form_root() {
        return ll_view_form_root;
    }

    /**
     * 多个Form调整成同样的宽度
     *
     * @param forms 要调整的Form
     */
    public static void align(final List<Form> forms) {
        // Each form gets a one-shot global-layout listener, and when the last one fires every left
        // column is fixed at the widest measured left width. For example, left widths 120, 150 and
        // 90 all become 150 with weight 0. If any form never lays out, no form is resized. A null
        // or empty list does nothing.
        if (forms == null || forms.size() <= 0) {
            return;
        }

        // Records which listeners have fired. Both maps use the same listener keys, so a callback
        // can look up its own form.
        final Map<ViewTreeObserver.OnGlobalLayoutListener, Boolean> finished = new HashMap<ViewTreeObserver.OnGlobalLayoutListener, Boolean>();
        //用数组以便在匿名类中修改
        final Integer[] maxWidth = new Integer[]{0};
        final Map<ViewTreeObserver.OnGlobalLayoutListener, Form> formByListener = new HashMap<ViewTreeObserver.OnGlobalLayoutListener, Form>();
        for (Form form : forms) {
            final ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener is marked and removed at once, so each one measures only once.
                    // Later layout passes, including those caused by the resizing below, do not
                    // re-enter it.
                    finished.put(this, true);
                    Form f = formByListener.get(this);
                    // API 16 introduced removeOnGlobalLayoutListener, so older levels must use the
                    // deprecated spelling.
                    if (Build.VERSION.SDK_INT >= 16) {
                        f.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        f.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    int w = f.getLlLeft().getWidth();
                    if (w > maxWidth[0]) {
                        maxWidth[0] = w;
                    }

                    // Only the last listener to fire sees every entry true, so the width is
                    // applied once, using the final maximum.
                    if (Form.isAllFinished(finished)) {
                        for (Form f2 : formByListener.values()) {
                            f2.setLeftWidthAndWeight(maxWidth[0], 0);
                        }
                        f.setLeftWidthAndWeight(maxWidth[0], 0);
                    }
                }
            };
            finished.put(listener, false);
            formByListener.put(listener, form);
            form.getViewTreeObserver().addOnGlobalLayoutListener(listener);
        }


    }

    private static boolean isAllFinished(Map<ViewTreeObserver.OnGlobalLayoutListener, Boolean> finished) {
        // An empty map reports false, so there is no finished state without any listeners.
        if (finished == null || finished.size() <= 0) {
            return false;
        }
        for (Boolean val : finished.values()) {
            if (val == null || !val) {
                return false;
            }
        }
        return true;
    }

    //-------edit form extra view.
    public void addExtraIcon(int icon, Object tag, int containerWidth,
                             boolean hasDivider, OnClickListener listener) {
        // Index -1 appends the cell at the end of the extra strip.
        addExtraIcon(icon, tag, containerWidth, hasDivider, listener, -1);
    }

    public void addExtraIcon(int icon, Object tag, int containerWidth,
                             boolean hasDivider, OnClickListener listener, int index) {
        ImageView image = new ImageView(context);
        image.setImageResource(icon);
        // The tag is set on the image itself, so the listener can read it from the clicked view.
        image.setTag(tag);
        image.setOnClickListener(listener);
        addExtraView(image, containerWidth, hasDivider, index);
    }

    public void addExtraText(int text, int textColor, int textSize, Object tag,
                             int containerWidth, OnClickListener listener) {
        addExtraText(text, textColor, textSize, tag, containerWidth, listener, -1);
    }

    public void addExtraText(int text, int textColor, int textSize, Object tag,
                             int containerWidth, OnClickListener listener, int index) {
        TextView textView = new TextView(context);
        textView.setTextColor(textColor);
        // textSize is taken as raw pixels, not sp.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        textView.setTag(tag);
        textView.setOnClickListener(listener);
        textView.setText(text);
        // Text cells never get a divider.
        addExtraView(textView, containerWidth, false, index);
    }

    private void addExtraView(View view, int containerWidth,
                              boolean hasDivider, int index) {
        // Each extra item sits centered in its own FrameLayout cell, containerWidth pixels wide
        // and as tall as the strip.
        FrameLayout container = makeExtraContainer();
        container.setLayoutParams(makeContainerLayoutParams(containerWidth));
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        container.addView(view, lp);

        if (hasDivider) {
            // The divider is a full-height line of the stroke width. It is added after the item,
            // so it draws on top at the cell's start edge.
            FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(getDividerStrokeWidth(), ViewGroup.LayoutParams.MATCH_PARENT);
            View v = new View(context);
            v.setBackgroundColor(getResources().getColor(R.color.form_divider_color));
            container.addView(v, lp1);
        }

        /*
		 * 点击容器时转发给内部的view
		 */
        container.setTag(view);

        // Because the container's tag is the inner view, performClick runs the listener given to
        // addExtraIcon or addExtraText with that view as the source. Any other tag is only logged.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                if (tag instanceof View) {
                    ((View) tag).performClick();
                } else {
                    AppLogger.error(TAG, "tag is not instance of View");
                }
            }
        });

        // A negative index appends. A non-negative index must not exceed the strip's current child
        // count.
        if (index >= 0) {
            llExtra.addView(container, index);
        } else {
            llExtra.addView(container);
        }
    }

    private FrameLayout makeExtraContainer() {
        return new FrameLayout(context);
    }

    private LinearLayout.LayoutParams makeContainerLayoutParams(int width) {
        return new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void removeExtraViewAt(int index) {
        // Indices count cells (the containers), not the inner views, so they match the index used
        // when adding.
        llExtra.removeViewAt(index);
    }

    public void removeAllExtraViews() {
        llExtra.removeAllViews();
    }

    //----edit form extra view.end.

    /**
     * @param selectedValue 当前form被选中值
     */
    public void setSelectedValue(Object selectedValue) {
        this.selectedValue = selectedValue;
    }

    public Object getSelectedValue() {
        return this.selectedValue;
    }

    /**
     * 设置一个FormValue对象,由formValue来接管当前Form控件,而不是Form控件自身.
     * formValue为空时由nullDecorator处理.
     */
    public void setFormValue(com.garsadex.pocket.uin.widget.forms.FormValue formValue) {
        this.formValue = formValue;
        if (this.formValue != null) {
            this.formValue.applyTo(this);
        } else {
            nullDecorator.decorate(this);
        }
    }

    /**
     * @param decorator 当formValue对象为空的时候, 选择调用哪个decorator来装修该Form. 默认为NullFormDecorator.
     */
    public void setNullDecorator(FormDecorator decorator) {
        this.nullDecorator = decorator;
    }

    public com.garsadex.pocket.uin.widget.forms.FormValue getFormValue() {
        return formValue;
    }

    public void backupWithFormValue() {
        if(this.formValue != null){
            // A clone gives a snapshot that later edits to formValue cannot change. If cloning
            // fails, the previous backup is kept and the error is only logged.
            try {
                this.bkOfFormValue = (FormValue) this.formValue.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
                AppLogger.error(TAG, Log.getStackTraceString(e));
            }
        }else{
            this.bkOfFormValue = null;
        }
    }

    public boolean isChangeWithFormValue() {
        // Compares the live FormValue with the snapshot from backupWithFormValue through
        // FormValue.valuesEqual.
        return !com.garsadex.pocket.uin.widget.forms.FormValue.valuesEqual(getFormValue(), bkOfFormValue);
    }

    @Override
    public void save(String key, Bundle bundle) {
        // Both the value and its backup are stored, under key and key plus "_backup". This lets
        // change detection keep working after a restore.
        bundle.putParcelable(key, getFormValue());
        bundle.putParcelable(key + "_backup", bkOfFormValue);
    }

    @Override
    public void restore(String key, Bundle bundle) {
        // Going through setFormValue reapplies the value to the views. A missing entry yields
        // null, which runs the null decorator instead.
        setFormValue((FormValue) bundle.getParcelable(key));
        bkOfFormValue = (FormValue) bundle.getParcelable(key + "_backup");
    }

    public static interface FormDecorator {
        void decorate(Form form);
    }

    /**
     * 这个decorator将Form的值置空
     */
    public static class NullFormDecorator implements FormDecorator {
        @Override
        public void decorate(Form form) {
            form.setValue(null);
        }
    }
}
