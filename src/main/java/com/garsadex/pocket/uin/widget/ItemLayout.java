/*
 * Base row for custom form widgets: a RelativeLayout holding one vertical LinearLayout that takes
 * the subclass content and optional top and bottom divider lines. Each constructor runs init once,
 * and init calls overridable hooks in a fixed order: initDatas, assignDefaultXml, assignXmlAttrs
 * when attributes exist, then creation of the content layout followed by initLayout, and finally
 * xmlAttrsTakeEffect. The class also keeps a string snapshot for change detection, plus two extra
 * values with their own backups, so forms can tell whether the user edited anything.
 */
package com.garsadex.pocket.uin.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garsadex.pocket.Styleables;
import com.garsadex.pocket.common.annotation.BackupMethod;
import com.garsadex.pocket.common.annotation.CheckMethod;
import com.garsadex.procuratorate.R;

/**
 * 自定义项,是自定义组件的父类，若需要开发一个自定义组件，请继承自此类。
 */
public abstract class ItemLayout extends RelativeLayout {

    protected static final int FORM_VALUE_MARGIN_LEFT_IN_DP = 65;
    protected static final int FORM_MARGIN_IN_DP = 17;
    protected Context context;
    /**
     * Static, so the Resources of the first context that reaches init are shared by every instance
     * created afterwards.
     */
    protected static Resources res;
    protected float density;
    protected boolean topDividerShow;
    protected boolean bottomDividerShow;
    protected boolean topDividerIndent;
    protected boolean bottomDividerIntent;
    /**
     * Left margin in pixels given to a divider when it is indented.
     */
    protected int dividerInentValue;
    protected int dividerColor;
    protected int dividerStrokeWidth;

    protected View topDivider;
    protected View bottomDivider;
    private LinearLayout llContent; // 包含内容UI的框架,供扩展自定义使用
    /**
     * Applied as the view's minimum height in xmlAttrsTakeEffect; assignDefaultXml fills it from
     * the public form minimum height dimension.
     */
    protected int minHeight;

    /**
     * Runs from the constructor, so subclass overrides execute before the subclass's own field
     * initializers; a subclass field declared with an initializer is assigned after this and
     * overwrites whatever a hook stored in it.
     */
    protected final void init(Context context, AttributeSet attrs) {
        if (res == null) {
            res = context.getResources();
        }
        // 初始化数据,子类可在此初始化自己的数据
        initDatas();

        // 为控件的成员变量分配默认值
        assignDefaultXml();

        // 获取自定义属性值,覆盖之前的成员变量默认值,完成最终值的初始化
        if (attrs != null) {
            assignXmlAttrs(attrs);
        }

        // 创建内容布局,供子类扩展使用
        llContent = new LinearLayout(context);
        llContent.setOrientation(LinearLayout.VERTICAL);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(llContent, params);
        initLayout(llContent);

        // 赋予初始值和标志位的值的生效,完成视图的更新或其他操作
        xmlAttrsTakeEffect();

    }

    public ItemLayout(Context context) {
        super(context);
        this.context = context;
        // The flag has no initializer and starts false, so the first constructor to reach this
        // runs init and later checks skip it.
        if (!initExecuted) {
            init(context, null);
            initExecuted = true;
        }
    }

    public ItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        if (!initExecuted) {
            init(context, attrs);
            initExecuted = true;
        }
    }

    public ItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        if (!initExecuted) {
            init(context, attrs);
            initExecuted = true;
        }
    }

    @SuppressLint("NewApi")
    public ItemLayout(Context context, AttributeSet attrs, int theme, int defStyle) {
        super(context, attrs, theme, defStyle);
        this.context = context;
        if (!initExecuted) {
            init(context, attrs);
            initExecuted = true;
        }
    }

    /**
     * Pixels per dp: at density 2.0, a 17 dp value such as FORM_MARGIN_IN_DP comes to 34 px.
     */
    protected void initDatas() {
        // default
        density = res.getDisplayMetrics().density;
    }

    /**
     * 初始化布局,此时内容布局已添加到本视图
     */
    protected void initLayout(LinearLayout convertView) {}

    private boolean initExecuted; // 是否执行过init()方法

    /**
     * 为只需修改默认资源即可的属性赋值
     */
    protected void assignDefaultXml() {
        // default
        minHeight = res.getDimensionPixelSize(R.dimen.public_form_min_height);
        dividerInentValue = res.getDimensionPixelSize(R.dimen.public_form_margin);
        dividerColor = res.getColor(R.color.setting_form_divider_color);
        dividerStrokeWidth = res.getDimensionPixelSize(R.dimen.public_height_line);
    }

    /**
     * 获取属性值
     */
    protected void assignXmlAttrs(AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, Styleables.Styleable.ItemLayout);
        if (a == null) {
            return;
        }
        // Indexes follow the ItemLayout styleable order. Entries 0-3 are the show and indent
        // flags, which default to off, and entries 4-6 override the resource defaults from
        // assignDefaultXml.
        topDividerShow = a.getBoolean(0, false);
        bottomDividerShow = a.getBoolean(1, false);
        topDividerIndent = a.getBoolean(2, false);
        bottomDividerIntent = a.getBoolean(3, false);
        dividerInentValue = a.getDimensionPixelSize(4, dividerInentValue);
        dividerColor = a.getColor(5, dividerColor);
        dividerStrokeWidth = a.getDimensionPixelSize(6, dividerStrokeWidth);
    }

    protected FrameLayout makeFl() {
        return new FrameLayout(context);
    }

    /**
     * 显示顶端分隔线
     * 
     * @param left
     *            true则左边缩进显示分隔线
     */
    public void showTopDivider(boolean left) {
        topDividerIndent = left;
        if (topDivider == null) {
            makeTopDivider();
        } else {
            // An existing divider is reused and only its indent and visibility change, so repeated
            // calls never add a second line.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) topDivider.getLayoutParams();
            lp.leftMargin = topDividerIndent ? dividerInentValue : 0;
            topDivider.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 显示底部分隔线
     * 
     * @param left
     *            true则左边缩进显示分隔线
     */
    public void showBottomDivider(boolean left) {
        bottomDividerIntent = left;
        if (bottomDivider == null) {
            makeBottomDivider();
        } else {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) bottomDivider.getLayoutParams();
            lp.leftMargin = bottomDividerIntent ? dividerInentValue : 0;
            bottomDivider.setLayoutParams(lp);
            bottomDivider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏顶部分隔线
     */
    public void hideTopDivider() {
        if (topDivider != null) {
            topDivider.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏底部分隔线
     */
    public void hideBottomDivider() {
        if (bottomDivider != null) {
            bottomDivider.setVisibility(View.GONE);
        }
    }

    /**
     * 赋予初始值和标志位的值的生效。
     */
    protected void xmlAttrsTakeEffect() {
        setMinimumHeight(minHeight);

        // Dividers are created here only when the XML flags asked for them; otherwise
        // showTopDivider or showBottomDivider creates them on first use.
        if (topDividerShow) {
            makeTopDivider();
        }
        if (bottomDividerShow) {
            makeBottomDivider();
        }
    }

    protected void makeTopDivider() {
        topDivider = makeDivider();
        LinearLayout.LayoutParams lp = makeDividerLayoutParams();
        lp.leftMargin = topDividerIndent? dividerInentValue : 0;
        // Index 0 puts the top divider above any content that initLayout added.
        llContent.addView(topDivider, 0, lp);
    }

    protected void makeBottomDivider() {
        bottomDivider = makeDivider();
        LinearLayout.LayoutParams lp = makeDividerLayoutParams();
        lp.leftMargin = bottomDividerIntent ? dividerInentValue : 0;
        // Appended at the end, so content added after this call lands below the divider.
        llContent.addView(bottomDivider, lp);
    }

    protected View makeDivider() {
        View divider = new View(context);
        divider.setBackgroundColor(dividerColor);
        return divider;
    }

    protected LinearLayout.LayoutParams makeDividerLayoutParams() {
        return new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dividerStrokeWidth);
    }

    /**
     * 获取值
     */
    public String getValue() {
        return "";
    };

    /**
     * 设置下标值
     */
    public void setValue(int value) {}

    /**
     * 设置内容
     */
    public void setValue(String value) {}

    /**
     * obj must be a String or null; any other type throws ClassCastException.
     */
    public void setValue(Object obj) {
        setValue((String) obj);
    }

    // 备注位置的值
    private Object extra;
    private Object backupOfExtra;

    /**
     * 设置备注
     */
    public void setExtra(Object extra) {
        this.extra = extra;
    }

    /**
     * 获取备注
     */
    public Object getExtra() {
        return extra;
    }

    // 备注位置的值2
    private Object extra2;
    private Object backupOfExtra2;

    /**
     * 设置备注2
     */
    public void setExtra2(Object extra2) {
        this.extra2 = extra2;
    }

    /**
     * 获取备注2
     */
    public Object getExtra2() {
        return extra2;
    }

    private Object backup;

    /**
     * 获取值：去掉首尾空格
     * <p/>
     * 如果输入内容是纯空格，trim后，即为空串，使用equals判断时，输入内容不能为null
     */
    public abstract String getValueTrim();

    /**
     * 获取快照
     */
    public Object getBackup() {
        return backup;
    }

    /**
     * 设置快照
     */
    public void setBackup(Object obj) {
        backup = obj;
    }

    /**
     * 备份数据，注意仅支持父类中的value的备份
     */
    @BackupMethod
    public void backup() {
        // Stores the trimmed getValue text that the no-argument isChanged compares against; a
        // subclass that keeps no string value backs up the base empty string.
        backup = getValue().trim();
    }

    /**
     * 判断当前数据是否与备份数据是一致的(防止外部null数据本身带来的麻烦)
     * 
     * @param already
     *            当前数据
     * @return true, 进行了改动
     */
    public boolean isChanged(Object already) {
        // Null-safe comparison: with no backup, only a non-null value counts as a change. With
        // backup "a" and already "a", the result is false.
        if (backup == null) {
            return already != null;
        }
        return !backup.equals(already);
    }

    /**
     * 判断当前数据是否是与备份数据是一致的（如果value值用String保存）<br/>
     */
    @CheckMethod
    public boolean isChanged() {
        // Before any backup() call the snapshot is null, so this returns true; after backup() it
        // returns false until the trimmed text differs from the snapshot.
        return !getValue().trim().equals(backup);
    }

    /**
     * 备份备注
     */
    public void backupWithExtra() {
        // Only the reference is kept; isChangedWithExtra later compares the current extra against
        // it with equals.
        backupOfExtra = extra;
    }

    /**
     * 备份备注2
     */
    public void backupWithExtra2() {
        backupOfExtra2 = extra2;
    }

    /**
     * 判断备注是否与备份的备注一致
     * 
     * @return true, 进行了改动
     */
    public boolean isChangedWithExtra() {
        // Either side may be null: both null means unchanged, exactly one null means changed, and
        // otherwise equals decides.
        if (extra != null) {
            return !extra.equals(backupOfExtra);
        } else {
            return backupOfExtra != null;
        }
    }

    /**
     * 判断备注2是否与备份的备注2一致
     * 
     * @return true, 进行了改动
     */
    public boolean isChangedWithExtra2() {
        // Same rule as isChangedWithExtra, applied to extra2 and its own backup.
        if (extra2 != null) {
            return !extra2.equals(backupOfExtra2);
        } else {
            return backupOfExtra2 != null;
        }
    }

}
