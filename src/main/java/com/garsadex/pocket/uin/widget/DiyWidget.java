/*
 * Abstract LinearLayout base that wraps a subclass layout between a top and a bottom divider, with
 * settings for divider visibility and indent, content spacing and focus on touch. Construction
 * runs one sequence: onPreInit and initMembers, resource defaults, XML attributes, inflation of
 * view_diy_widget into this view, inflation of getLayout() into llRoot, initLayout on the new
 * content, then xmlTakeEffects. Values are gathered into fields before any view exists and pushed
 * onto the views only at the end. Subclasses keep the same split: they read settings in
 * assignDefaultXml and assignXml, and touch views in initLayout and xmlTakeEffects.
 */
package com.garsadex.pocket.uin.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garsadex.pocket.Styleables;
import com.garsadex.procuratorate.R;

public abstract class DiyWidget extends LinearLayout {

    /**
     * Set at the very start of init so that the hooks and assignXml can use it.
     */
    protected Context context;
    private LinearLayout       llRoot;
    /**
     * Root view of the subclass layout; it is inflated in init and inserted into llRoot.
     */
    private View content;
    private View topDivider;
    private View bottomDivider;

    /**
     * The flags start false and the paddings 0 unless XML or a subclass changes them;
     * xmlTakeEffects applies them to the views.
     */
    private boolean topDividerShow;
    private boolean bottomDividerShow;
    private boolean topDividerIndent;
    private boolean bottomDividerIndent;
    protected int contentPaddingLeft;
    protected int contentPaddingRight;
    protected int contentPaddingTop;
    protected int contentPaddingBottom;

    /**
     * Pixel height used for a divider only when that divider has no layout params yet; read from
     * public_height_line.
     */
    private int                dividerStrokeWidth;

    // indent value just store in this class
    private int                topDividerIndentValue;
    private int                bottomDividerIndentValue;

    /**
     * Private and without an initializer, so it is false when each constructor checks it and init
     * runs once per instance.
     */
    private boolean initCalled;

    /**
     * Read from attribute index 10; it can only switch focus on touch on, never off.
     */
    private boolean initialFocusedWhenTouched;
    private boolean focusedWhenTouch;

    public DiyWidget(Context context) {
        super(context);
        if (!initCalled) {
            initCalled = true;
            init(context, null);
        }
    }

    public DiyWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!initCalled) {
            initCalled = true;
            init(context, attrs);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public DiyWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!initCalled) {
            initCalled = true;
            init(context, attrs);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DiyWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        if (!initCalled) {
            initCalled = true;
            init(context, attrs);
        }
    }

    /**
     * assignDefaultXml must precede assignXml because every attribute read falls back to the
     * current field value. xmlTakeEffects must come last because it dereferences topDivider,
     * bottomDivider and content, which exist only after inflation.
     */
    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        onPreInit();
        initMembers();
        assignDefaultXml();
        assignXml(attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        // inflate llRoot
        View rootView = inflater.inflate(R.layout.view_diy_widget, this);
        llRoot = (LinearLayout) rootView.findViewById(R.id.ll_root);
        // inflate content
        int layout = getLayout();
        // With attachToRoot false the inflated view itself is returned, not yet added, so it can
        // be inserted below at a chosen index.
        content = inflater.inflate(layout, llRoot, false);
        // These params replace the ones the inflater generated, so any width, height or weight set
        // on the root of the subclass layout is overridden; the insert at index 1 places the
        // content after llRoot's first child.
        LinearLayout.LayoutParams contentParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        // set the weight of the content so that it can occupy all left space
        contentParams.weight = 1;
        // init dividers
        initDividers();
        // add content to the root view which save the dividers
        llRoot.addView(content, 1, contentParams);
        // init the content view
        initLayout(content);
        xmlTakeEffects();
    }

    /**
     * Looks the dividers up inside llRoot, so view_diy_widget must contain dw_top_divider and
     * dw_bottom_divider. It runs before the content is added, so ids in the subclass layout cannot
     * be found instead.
     */
    protected void initDividers() {
        // init top divider
        topDivider = llRoot.findViewById(R.id.dw_top_divider);
        // init bottom divider
        bottomDivider = llRoot.findViewById(R.id.dw_bottom_divider);
    }

    /**
     * Runs first, before any defaults are read, so a subclass can create objects its own
     * assignDefaultXml needs.
     */
    protected void onPreInit(){

    }

    protected void initMembers() {

    }

    /**
     * Layout resource inflated as the content; it is called once during init, after assignXml.
     */
    protected abstract int getLayout();

    /**
     * Both indent values start from the same resource dimension.
     */
    protected void assignDefaultXml() {
        Resources resources = getResources();
        this.dividerStrokeWidth = resources.getDimensionPixelSize(R.dimen.public_height_line);
        this.topDividerIndentValue = this.bottomDividerIndentValue = resources.getDimensionPixelSize(R.dimen.diy_widget_divider_indent_default);
    }

    protected void assignXml(AttributeSet attrs) {
        if (attrs != null) {
            // DiyWidget styleable indexes: 0 to 2 are top divider show, indent and indent value; 3
            // to 5 are the same for the bottom; 6 to 9 are content left, right, top, bottom; 10 is
            // focus on touch. Absent attributes keep the current value.
            TypedArray ta = context.obtainStyledAttributes(attrs, Styleables.Styleable.DiyWidget);
            if (ta != null) {
                topDividerShow = ta.getBoolean(0, topDividerShow);
                topDividerIndent = ta.getBoolean(1, topDividerIndent);
                topDividerIndentValue = ta.getDimensionPixelSize(2, topDividerIndentValue);
                bottomDividerShow = ta.getBoolean(3, bottomDividerShow);
                bottomDividerIndent = ta.getBoolean(4, bottomDividerIndent);
                bottomDividerIndentValue = ta.getDimensionPixelSize(5, bottomDividerIndentValue);
                contentPaddingLeft = ta.getDimensionPixelSize(6, contentPaddingLeft);
                contentPaddingRight = ta.getDimensionPixelSize(7, contentPaddingRight);
                contentPaddingTop = ta.getDimensionPixelSize(8, contentPaddingTop);
                contentPaddingBottom = ta.getDimensionPixelSize(9, contentPaddingBottom);

                initialFocusedWhenTouched = ta.getBoolean(10, initialFocusedWhenTouched);
                ta.recycle();
            }
        }
    }

    protected void initLayout(View rootLayout) {

    }

    /**
     * Subclasses override this, call super first and then apply their own fields.
     */
    protected void xmlTakeEffects() {
        showTopDivider(topDividerShow);
        showBottomDivider(bottomDividerShow);
        setTopDividerIndent(topDividerIndent);
        setBottomDividerIndent(bottomDividerIndent);
        setContentPadding(contentPaddingLeft, contentPaddingTop, contentPaddingRight, contentPaddingBottom);
        // Only true is applied, so an attribute set to false leaves the view's focusability as it
        // already was.
        if(initialFocusedWhenTouched){
            setFocusedWhenTouched(true);
        }
    }

    /**
     * The content "padding" is really the content view's margins inside llRoot; the view's own
     * padding is untouched. Missing params are replaced with MATCH_PARENT params of weight 1.
     */
    public void setContentHorizontalPadding(int left, int right) {
        LinearLayout.LayoutParams contentLp = (LinearLayout.LayoutParams) content.getLayoutParams();
        if (contentLp == null) {
            contentLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            contentLp.weight = 1;
        }
        contentLp.leftMargin = left;
        contentLp.rightMargin = right;
        content.setLayoutParams(contentLp);
    }

    public void setContentVerticlePadding(int top, int bottom) {
        LinearLayout.LayoutParams contentLp = (LinearLayout.LayoutParams) content.getLayoutParams();
        if (contentLp == null) {
            contentLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            contentLp.weight = 1;
        }
        contentLp.topMargin = top;
        contentLp.bottomMargin = bottom;
        content.setLayoutParams(contentLp);
    }

    /**
     * Called from xmlTakeEffects with the four XML values; left 16, top 0, right 16, bottom 0
     * insets the content 16 px on each side.
     */
    public void setContentPadding(int left, int top, int right, int bottom) {
        LinearLayout.LayoutParams contentLp = (LinearLayout.LayoutParams) content.getLayoutParams();
        if (contentLp == null) {
            contentLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            contentLp.weight = 1;
        }
        contentLp.leftMargin = left;
        contentLp.topMargin = top;
        contentLp.rightMargin = right;
        contentLp.bottomMargin = bottom;
        content.setLayoutParams(contentLp);
    }

    public void setContentPaddingRight(int value) {
        LinearLayout.LayoutParams contentLp = (LinearLayout.LayoutParams) content.getLayoutParams();
        if (contentLp == null) {
            contentLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            contentLp.weight = 1;
        }
        contentLp.rightMargin = value;
        content.setLayoutParams(contentLp);
    }

    /**
     * Reads the live margin rather than contentPaddingLeft, so it reflects later setter calls; it
     * returns 0 when the content has no params.
     */
    public int getContentPaddingLeft(){
        LinearLayout.LayoutParams contentLp = (LinearLayout.LayoutParams) content.getLayoutParams();
        return contentLp!=null?contentLp.leftMargin:0;
    }

    public int getContentPaddingRight(){
        LinearLayout.LayoutParams contentLp = (LinearLayout.LayoutParams) content.getLayoutParams();
        return contentLp!=null?contentLp.rightMargin:0;
    }

    public void showTopDivider(boolean value) {
        topDivider.setVisibility(value ? View.VISIBLE : View.GONE);
    }

    /**
     * Acts only on a changed value, and then also turns indentation on. With the stored value at
     * 24, passing 24 does nothing even if indent is off. Passing 32 stores 32 and sets leftMargin
     * to 32.
     */
    public void setTopDividerIndentValue(int value) {
        if (value != topDividerIndentValue) {
            topDividerIndentValue = value;
            setTopDividerIndent(true);
        }
    }

    /**
     * Only the left edge is indented; false resets leftMargin to 0 but keeps the stored indent
     * value. Missing params become MATCH_PARENT wide and dividerStrokeWidth high.
     */
    public void setTopDividerIndent(boolean indent) {
        LinearLayout.LayoutParams topDividerParams = (LinearLayout.LayoutParams) topDivider.getLayoutParams();
        if (topDividerParams == null) {
            topDividerParams = new LayoutParams(LayoutParams.MATCH_PARENT, this.dividerStrokeWidth);
        }
        if (indent) {
            topDividerParams.leftMargin = topDividerIndentValue;
        } else {
            topDividerParams.leftMargin = 0;
        }
        topDivider.setLayoutParams(topDividerParams);
    }

    public void showBottomDivider(boolean value) {
        bottomDivider.setVisibility(value ? View.VISIBLE : View.GONE);
    }

    /**
     * Same change-only rule as setTopDividerIndentValue, for the bottom divider.
     */
    public void setBottomDividerIndentValue(int value) {
        if (value != bottomDividerIndentValue) {
            bottomDividerIndentValue = value;
            setBottomDividerIndent(true);
        }
    }

    public void setBottomDividerIndent(boolean indent) {
        LinearLayout.LayoutParams bottomDividerParams = (LinearLayout.LayoutParams) bottomDivider.getLayoutParams();
        if (bottomDividerParams == null) {
            bottomDividerParams = new LayoutParams(LayoutParams.MATCH_PARENT, this.dividerStrokeWidth);
        }
        if (indent) {
            bottomDividerParams.leftMargin = bottomDividerIndentValue;
        } else {
            bottomDividerParams.leftMargin = 0;
        }
        bottomDivider.setLayoutParams(bottomDividerParams);
    }

    /**
     * Display size in pixels from the resources' display metrics, or null when no metrics are
     * returned.
     */
    protected Point2 getScreenDimen() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return (dm != null)?new Point2(dm.widthPixels, dm.heightPixels):null;
    }

    public int getDividerStrokeWidth() {
        return dividerStrokeWidth;
    }

    public void setFocusedWhenTouched(boolean value){
        focusedWhenTouch = value;
        setFocusable(value);
        setFocusableInTouchMode(value);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Runs on every touch event, not just the initial press, and falls back to
        // requestFocusFromTouch when requestFocus returns false; the event is passed on in every
        // case.
        if(focusedWhenTouch && (!requestFocus())){
            requestFocusFromTouch();
        }
        return super.dispatchTouchEvent(event);
    }
}
