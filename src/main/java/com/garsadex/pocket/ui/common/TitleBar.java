/*
 * Builds and drives a title bar: a fixed-height RelativeLayout row placed inside a host container.
 * The row holds a single-line center title, a chain of items anchored to each side, and, when
 * asked for, a bottom divider, a step indicator, a small spinner and red badge dots. The create
 * overloads parse a varargs list of view classes, resource ids, decorators and a side marker into
 * item specs. They then create each view, chain the views with RIGHT_OF/LEFT_OF rules and
 * sequential ids, and place the title through refreshCenterLayout. Later show and hide calls edit
 * the neighbors' rules and paddings and rerun refreshCenterLayout, so the title stays clear of the
 * visible items. Sizes and colors are read once into static fields when the class loads, and every
 * bar shares them.
 */
package com.garsadex.pocket.ui.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.statusbar.ImmersiveStatusBarUtil;
import com.garsadex.pocket.common.listener.TouchFeedbackListener;
import com.garsadex.pocket.uin.common.TitleProgressBar;
import com.garsadex.pocket.uin.common.ViewProvider;
import com.garsadex.pocket.uin.common.WindowHost;
import com.garsadex.procuratorate.R;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @used 标题栏
 */
public class TitleBar {

    private static final String TAG = TitleBar.class.getSimpleName();
    /**
     * 标题栏的高度
     *
     */
    private static int titleHeight = 0;
    /**
     * 左右item的左右padding大小
     */
    private static int tvPaddingSide = 0;
    /**
     * 左右item的左右padding大小
     */
    private static int tvPaddingSideCopy = 0; //恢复用
    /**
     * 左侧字体大小
     */
    private static int leftTextSize = 0;
    /**
     * 右侧字体大小
     */
    private static int rightTextSize = 0;
    /**
     * 左右字体大小，目前根据设计稿统一
     */
    private static int sideTextSize = 0;
    /**
     * 左右字体颜色
     */
    private static ColorStateList sideTextColor = null;
    /**
     * 中间间距
     */
    private static int tvDoublePadding = 0;
    /**
     * 两边文本的padding，减小本来就大的padding值
     */
    private static int tvDoublePaddingSide = 0;
    /**
     * ImageButton的左padding大小
     */
    private static int ibPaddingLeft = 0;
    /**
     * ImageButton的右padding大小
     */
    private static int ibPaddingRight = 0;
    /**
     * ImageButton中间间距
     */
    private static int ibDoublePadding = 0;
    /**
     * ImageButton减小本来就大的padding值
     */
    private static int ibDoublePaddingSide = 0;
    /**
     * 中间文字大小
     */
    private static int centerTextSize = 0;
    /**
     * 中间文字颜色
     */
    private static int centerTextColor = 0;
    /**
     * 多步骤时 每步的线条宽度
     */
    private static int stepLineWidth = 0;
    /**
     * 每个条条与线的距离
     */
    private static int stepLineMarginBottom = 0;
    /**
     * 条条之间的间距
     */
    private static int stepLineMarginGap = 0;
    /**
     * 平时条条颜色
     */
    private static int stepLineColor = 0;
    /**
     * 当前步骤的条条颜色
     */
    private static int stepLineCurrentColor = 0;
    /**
     * 左右item的左右padding大小
     */
    private static int tvPaddingSide2 = 0;
    /**
     * 中间间距
     */
    private static int tvDoublePaddingValue = 0;
    /**
     * 左右两侧小图标边长尺寸
     */
    private static int iconEdge = 0;

    /**
     * Red dot offsets in pixels. X is subtracted from the anchor's right padding to get how far
     * the dot moves left from the anchor's right edge; Y moves the dot down from the anchor's top.
     */
    private static int redDotOffsetY;
    private static int redDotOffsetX;

    /**
     * Divider look, used both by createLayout and by showBottomLine when it has to build a divider
     * itself.
     */
    private static int dividerColor;
    private static int dividerHeight;
    /**
     * Instance fill applied to the container and the title row at creation; setBackgroundColor2
     * updates this field and both views together.
     */
    private int backgroundColor = 0xfff9f9f9;

    /**
     * Step indicator state. On a bar built without steps, stepViews stays null and stepCount stays
     * 0, so setStep with a non-negative value, nextStep and prevStep all do nothing there.
     */
    private boolean hasSteps;
    private int stepCount;
    private int currentStep;
    private List<View> stepViews;

    /**
     * When true the title sits in the middle of the whole bar with a capped width; when false it
     * stretches between the innermost visible items on each side.
     */
    private boolean titleCentered;

    /**
     * Static, so every bar shares it; each call to adjustCenterWidth overwrites it with the
     * current display width.
     */
    private static int screenWidth;

    /**
     * The listener passed at creation; replaceItem falls back to it when it cannot read the
     * listener of the view it replaces.
     */
    private View.OnClickListener defaultClickListener;


    /**
     * Kept for views created after construction: red dots, the spinner and a divider built on
     * demand.
     */
    private Context context;
    /**
     * 左侧items
     */
    private List<View> leftViews;
    /**
     * 右侧items
     */
    private List<View> rightViews;

    /**
     * 副标题View
     */
    private View subView;

    /**
     * 辅助View
     */
    private View auxView;

    /**
     * 辅助第二行显示的文字View
     */
    private View secondaryView;

    /**
     * Created lazily by showProgress and kept after hideProgress so it can be reattached.
     */
    private ProgressBar progressBar;

    /**
     * True only while the spinner is attached to the row; adjustCenterWidth adds the spinner's
     * width to the reserved space when this is set.
     */
    private boolean progressVisible;

    /**
     * 居中TextView
     */
    private View centerTextView;

    /**
     * Stays null for a bar from createWithContainer, which adds no row; hideTitleLayout,
     * showTitleLayout, invisibleTitleLayout, refresh and setBackgroundColor2 check for that.
     */
    private RelativeLayout titleLayout = null;

    private RelativeLayout hintView;

    /**
     * Host view looked up through the ViewProvider; the title row, or a status-bar spacer, is
     * added to it.
     */
    private ViewGroup container;

    /**
     * Lets the host say whether the bar must leave room for a status bar, and supplies the helper
     * whose config gives that height.
     */
    public interface StatusBarHost {
        boolean hasStatusBar();
        ImmersiveStatusBarUtil getStatusBarInfo();
    }

    /**
     * @used 创建的参数类型序列中表示开始右边元素的标记
     */
    public static final Boolean LEFT_MARKER = true;

    /**
     * Created by createLayout for bars without steps, or later by showBottomLine; hideBottomLine
     * detaches it from the row but keeps the reference so it can be reattached.
     */
    private View bottomLine;

    /**
     * Set only by the full create; until then, setCentered and the show and hide methods skip
     * laying out the title again.
     */
    private WindowHost windowProvider;

    /**
     * One shared instance, set on every created item and every replacement view on API levels
     * above 10.
     */
    public static View.OnTouchListener defaultTouchListener = new TouchFeedbackListener();

    /**
     * Maps an item view to its badge dot. An entry stays after the dot is hidden, so ensureRedDot
     * reuses the same ImageView instead of adding another.
     */
    private Map<View, ImageView> redDotMap;

    /**
     * Dots the caller asked to show. Hiding an item hides its dot but leaves it in this set, so
     * setItemVisible can bring the dot back together with the item.
     */
    private Set<ImageView> visibleRedDots;

    /**
     * Private: instances come only from the create overloads and createWithContainer, which set
     * the container and everything else.
     */
    private TitleBar(Context context) {
        this.context = context;
        leftViews = new ArrayList<>();
        rightViews = new ArrayList<>();
        redDotMap = new HashMap<View, ImageView>();
        visibleRedDots = new HashSet<>();
    }

    /**
     * Looks up the framework dimension named status_bar_height. When the platform has no such
     * resource, the id is 0 and the method returns 0, so callers get no padding instead of an
     * exception.
     */
    public static int getStatusBarHeight(Context aContext) {
        int statusBarHeight = 0;
        int resourceId = aContext.getResources().getIdentifier("status_bar_height","dimen",
                "android");
        if (resourceId > 0) {
            statusBarHeight = aContext.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }


    /**
     * 创建根布局
     *
     * @param context 上下文
     * @return 创建的根布局
     */
    private static RelativeLayout createLayout(TitleBar titleBar, Context context,boolean hasSteps) {
        // The row is full width and titleHeight tall, a size read from resources in the static
        // block; the LayoutParams are set last, just before the row is returned to be added to the
        // container.
        RelativeLayout layout = new RelativeLayout(context);
        ViewGroup.LayoutParams lp = new ViewGroup
                .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, titleHeight);
        layout.setBackgroundColor(titleBar.backgroundColor);

        // The divider is left out when steps are shown, because the step indicator sits along the
        // same bottom edge.
        if (!hasSteps) {
            titleBar.bottomLine = new ImageView(context);
            RelativeLayout.LayoutParams divideLineLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,dividerHeight);
            divideLineLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            titleBar.bottomLine.setLayoutParams(divideLineLp);
            titleBar.bottomLine.setBackgroundColor(dividerColor);
            layout.addView(titleBar.bottomLine);
        }


        layout.setLayoutParams(lp);
        return layout;
    }


    /**
     * 获取布局中最后一个可见View
     */
    private static View findLastVisible(List<View> views) {
        // Walks from the end because items are chained from the edge inward: index 0 touches the
        // bar's edge and each later item sits nearer the center, so the last visible item is the
        // one the title must clear. INVISIBLE and GONE items are skipped; a null or empty list, or
        // one with nothing visible, gives null.
        if (views != null && !views.isEmpty()) {
            for (int i = views.size() - 1; i >= 0; i--) {
                View tmp = views.get(i);
                if (tmp.getVisibility() == View.VISIBLE) {
                    return tmp;
                }
            }
        }

        return null;
    }

    /**
     * 根据左右视图视图是否存在/可见，调整center所在的layout属性
     */
    private static void refreshCenterLayout(final TitleBar titleBar, final WindowHost windowHost,
                                            final TextView textView) {
        // In centered mode the width is capped now, but item widths are still 0 before the first
        // layout pass, so a one-shot global-layout listener runs adjustCenterWidth again once real
        // widths exist. The listener removes itself first so it fires once, and it checks the mode
        // again in case it changed in between.
        if (titleBar.isCentered()) {
            adjustCenterWidth(titleBar, windowHost, textView);
            textView.getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            if (titleBar.isCentered()) {
                                adjustCenterWidth(titleBar, windowHost, textView);
                            }
                        }
                    });

        } else {
            // Uncentered mode. A rule with anchor 0 clears that rule, so each side either anchors
            // to its innermost visible item or falls back to the parent edge, and the title fills
            // the span between the two.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) titleBar.centerTextView
                    .getLayoutParams();
            List<View> leftViews = titleBar.leftViews;
            List<View> rightViews = titleBar.rightViews;
            View anchor;
            if (leftViews != null && leftViews.size() > 0 && ((anchor = findLastVisible(leftViews)) != null)) {
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                lp.addRule(RelativeLayout.RIGHT_OF, anchor.getId());
            } else {
                lp.addRule(RelativeLayout.RIGHT_OF, 0);
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }

            if (rightViews != null && rightViews.size() > 0 && ((anchor = findLastVisible(rightViews)) != null)) {
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                lp.addRule(RelativeLayout.LEFT_OF, anchor.getId());
            } else {
                lp.addRule(RelativeLayout.LEFT_OF, 0);
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }

            // Drops any width cap left over from centered mode, because the anchors now bound the
            // width.
            textView.setMaxWidth(Integer.MAX_VALUE);
            textView.setLayoutParams(lp);
        }
    }

    /**
     * Reserves the wider side's width, plus the spinner when it shows, on both halves of the
     * screen, so a centered title can never reach under the side items. GONE items count as 0, but
     * INVISIBLE ones keep their width.
     */
    private static void adjustCenterWidth(final TitleBar titleBar,
                                         final WindowHost windowProvider,
                                         final TextView textView) {
        // The screen width is measured again on every call, so rotation and other displays use
        // the current value.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowProvider.getWindowManager2().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;

        int leftWidthSum = 0, rightWidthSum = 0;
        for (View leftView : titleBar.getLeftViews()) {
            if (leftView.getVisibility() != View.GONE) {
                leftWidthSum += leftView.getWidth();
            }
        }
        for (View rightView : titleBar.getRightViews()) {
            if (rightView.getVisibility() != View.GONE) {
                rightWidthSum += rightView.getWidth();
            }
        }

        int progressWidth = 0;
        if (titleBar.progressVisible && titleBar.progressBar != null) {
            progressWidth = titleBar.progressBar.getWidth();
        }
        // Example: left items 60 and 60 wide, right items 80, spinner 40, screen 1080. That gives
        // max(120, 80) + 40 = 160, doubled to 320, so the title may be at most 760 pixels wide.
        // The value is doubled because a centered view grows equally in both directions.
        int maxWidth = (leftWidthSum > rightWidthSum ? leftWidthSum : rightWidthSum) +
                progressWidth;
        maxWidth *= 2;

        textView.setMaxWidth(screenWidth - maxWidth);
        textView.invalidate();

        // Clears all four side anchors so that CENTER_IN_PARENT alone places the view; anchors
        // left from uncentered mode would otherwise pull it off center.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) textView.getLayoutParams();
        lp.addRule(RelativeLayout.RIGHT_OF, 0);
        lp.addRule(RelativeLayout.LEFT_OF, 0);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        textView.setLayoutParams(lp);
    }

    /**
     * 创建中间显示的TextView
     *
     * @param context    上下文
     * @param titleResId 中间显示的文本资源id
     * @return 中间显示的TextView
     */
    private static TextView createCenterText(TitleBar titleBar, Context context, int titleResId, View.OnClickListener clickListener) {
        // Starts from a side-styled TextView, then overrides its id, size, color and layout. The
        // fixed id view_title_center is what the spinner's LEFT_OF rule and replaceItem's id
        // lookup rely on.
        TextView tv = (TextView) createView(context, TextView.class, titleResId);
        tv.setId(R.id.view_title_center);
        tv.setSingleLine();
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, centerTextSize);
        tv.setTextColor(centerTextColor);
        RelativeLayout.LayoutParams lp = wrapContentParams();
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        tv.setLayoutParams(lp);
        // setOnClickListener makes the view clickable, so clickable is turned off afterwards; the
        // listener stays attached, and setCenterClickable(true) activates it.
        tv.setOnClickListener(clickListener);
        tv.setClickable(false);
        return tv;
    }

    /**
     * 添加左侧items
     *
     * @param leftItems   左侧items定义列表
     * @param context     上下文
     * @param root        创建的根布局
     * @param clickLisener 点击监听器
     */
    private static void addLeftItems(List<ItemSpec> leftItems, Context context,
                                     TitleBar titleBar, RelativeLayout root, View.OnClickListener clickLisener) {
        addItems(true, leftItems, context, titleBar, root, clickLisener);
    }

    /**
     * 添加右侧items
     *
     * @param rightItems  右侧items定义列表
     * @param context     上下文
     * @param root        创建的根布局
     * @param clickLisener 点击监听器
     */
    private static void addRightItems(List<ItemSpec> rightItems, Context context,
                                      TitleBar titleBar, RelativeLayout root, View.OnClickListener clickLisener) {
        addItems(false, rightItems, context, titleBar, root, clickLisener);
    }

    /**
     * Chains items from the bar's edge inward. Index 0 aligns to the parent edge and gets the
     * fixed id view_title_left or view_title_right; each later item anchors to the previous one
     * and takes its id plus 1. The outer edge and the innermost inner side get tvPaddingSide2, and
     * gaps between items get tvDoublePaddingValue. Example with three left items, as left/right
     * padding: (side, gap), (gap, gap), (gap, side); right items are mirrored.
     */
    private static void addItems(boolean startFromLeft, List<ItemSpec> items, Context context
            , TitleBar titleBar, RelativeLayout root, View.OnClickListener clickLisener) {
        for (int i = 0; i < items.size(); i++) {
            ItemSpec itemSpec = items.get(i);
            View itemView = createView(context, itemSpec.itemClass, itemSpec.itemId);

            // The touch-feedback listener is only set on API levels above 10.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                itemView.setOnTouchListener(titleBar.defaultTouchListener);
            }

            // Every branch of createView sets RelativeLayout params, so this cast holds for each
            // created item.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) itemView
                    .getLayoutParams();
            int id = 0;
            int l = 0;
            int r = 0;
            if (i == 0) {
                if (startFromLeft) {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    id = R.id.view_title_left;
                    if (i < items.size() - 1) {
                        // The first assignment gives both sides the edge padding, and the second
                        // then replaces the right one with the gap, because more items follow
                        // toward the center.
                        l = r = tvPaddingSide2;
                        r = tvDoublePaddingValue;
                    } else {
                        l = r = tvPaddingSide2;
                    }
                } else {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    id = R.id.view_title_right;
                    if (i < items.size() - 1) {
                        l = tvDoublePaddingValue;
                        r = tvPaddingSide2;
                    } else {
                        l = r = tvPaddingSide2;
                    }
                }
            } else if (i > 0) {
                if (startFromLeft) {
                    // Reads the previous item from the list. This works because each item is
                    // appended to its side's list at the end of its own iteration, before the next
                    // index runs.
                    id = titleBar.getLeftViews().get(i - 1).getId();
                    l = tvDoublePaddingValue;
                    r = i < items.size() - 1 ? tvDoublePaddingValue : tvPaddingSide2;
                    lp.addRule(RelativeLayout.RIGHT_OF, id);
                } else {
                    id = titleBar.getRightViews().get(i - 1).getId();
                    r = tvDoublePaddingValue;
                    l = i < items.size() - 1 ? tvDoublePaddingValue : tvPaddingSide2;
                    lp.addRule(RelativeLayout.LEFT_OF, id);
                }

                // The previous item's id plus 1 becomes this item's id, and the next item on the
                // same side anchors to it.
                id += 1;
            }

            itemView.setId(id);
            itemView.setPadding(l, 0, r, 0);
            itemView.setOnClickListener(clickLisener);
            // The decorator runs after id, padding and click listener are set, so it can override
            // any of them before the view joins the row.
            if (itemSpec.decorator != null) {
                itemSpec.decorator.decorate(itemView);
            }
            root.addView(itemView);
            if (startFromLeft) {
                titleBar.getLeftViews().add(itemView);
            } else {
                titleBar.getRightViews().add(itemView);
            }
        }
    }

    /**
     * 初始化
     *
     * @param context        Context
     * @param provider       ViewProvider
     * @param statusBarHost  StatusBarHost
     * @param windowProvider windowHost
     * @param centered       标题是否居中
     * @param containerId    容器id
     * @param mainTextId     中间标题资源id
     * @param click_events   点击事件
     * @param items          变长参数列表
     * @return TitleBar
     */
    public static TitleBar create(@NonNull Context context, @NonNull ViewProvider provider,
                                   StatusBarHost statusBarHost, @NonNull WindowHost windowProvider,
                                   boolean centered,
                                   int containerId, int mainTextId,
                                   View.OnClickListener click_events, Object... items) {
        // Delegates with no step indicator; the caller chooses centering and the container.
        return create(context, provider,statusBarHost ,windowProvider, centered, false, 0, containerId,
                mainTextId, click_events, items);
    }

    /**
     * Centered title without steps in the given container; a containerId of 0 or less selects
     * title_container.
     */
    public static TitleBar create(@NonNull Context context, @NonNull ViewProvider provider,
                                  StatusBarHost statusBarHost, @NonNull WindowHost windowProvider,
                                  int containerId,
                                  int mainTextId, View.OnClickListener click_events, Object... items) {
        return create(context, provider, statusBarHost,windowProvider, true, false, 0, containerId,
                mainTextId, click_events, items);
    }

    /**
     * Centered title without steps in the standard title_container.
     */
    public static TitleBar create(@NonNull Context context, @NonNull ViewProvider provider,
                                  StatusBarHost statusBarHost, @NonNull WindowHost window,
                                  int mainTextId,
                                  View.OnClickListener click_events, Object... items) {
        return create(context, provider, statusBarHost,window, true, false, 0, R.id.title_container,
                mainTextId, click_events, items);
    }

    /**
     * Prepares only the container, its fill and a status-bar spacer. No title row, items or window
     * host are created, so titleLayout stays null on bars made this way.
     */
    public static TitleBar createWithContainer(@NonNull Context context, @NonNull ViewProvider provider,
                                               StatusBarHost statusBarHost, @NonNull WindowHost window, int containerId) {
        TitleBar instance = new TitleBar(context);
        instance.container = (ViewGroup) provider.getView2(containerId > 0 ? containerId :
                R.id.title_container);
        instance.container.setBackgroundColor(instance.backgroundColor);

        // Space is reserved only when the host reports a status bar, the immersive helper is
        // supported and supplies info, and the window is not fullscreen; a fullscreen window hides
        // the status bar, so no gap is needed.
        if (statusBarHost != null && statusBarHost.hasStatusBar() && ImmersiveStatusBarUtil.isSupported()) {
            ImmersiveStatusBarUtil statusBarInfo = statusBarHost.getStatusBarInfo();
            if (statusBarInfo != null) {
                WindowManager.LayoutParams attrs = window.getWindow2().getAttributes();
                if (attrs != null && (attrs.flags & WindowManager.LayoutParams.
                        FLAG_FULLSCREEN) == 0) {
                    // The space comes from a spacer view of status-bar height added as a child,
                    // while the full create pads the container's top instead.
                    ViewGroup.LayoutParams l = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            statusBarInfo.getConfig().getStatusBarHeight());
                    View sholder = new View(context);
                    instance.container.addView(sholder, l);
                }
            }
        }
        return instance;
    }

    /**
     * Same as createWithContainer with the default container.
     */
    public static TitleBar create(@NonNull Context context, @NonNull ViewProvider provider,
                                  StatusBarHost statusBarHost, @NonNull WindowHost window) {
        return createWithContainer(context, provider,statusBarHost,window,0);
    }



    /**
     * Variant that always adds a step indicator with the given number of steps, which also leaves
     * out the bottom divider.
     */
    public static TitleBar create(@NonNull Context context, @NonNull ViewProvider provider,
                                   StatusBarHost statusBarHost, @NonNull WindowHost window,
                                   boolean centered, int steps,
                                   int containerId, int mainTextId,
                                   View.OnClickListener click_events, Object... items) {

        return create(context, provider,statusBarHost, window, centered, true, steps,
                containerId, mainTextId, click_events, items);
    }


    /**
     * Does the full build, and the order matters. The row joins the container first, then the
     * title, then the items, whose RIGHT_OF/LEFT_OF rules need the ids of earlier items.
     * refreshCenterLayout runs once all items exist. Steps come last because addStepIndicator adds
     * to titleLayout, which must already be set.
     */
    public static TitleBar create(@NonNull Context context, @NonNull ViewProvider provider,
                                   StatusBarHost statusBarHost, @NonNull WindowHost window,
                                   boolean centered,boolean hasSteps, int steps,
                                   int containerId, int mainTextId,
                                   View.OnClickListener click_events, Object... items) {
        TitleBar instance = new TitleBar(context);
        instance.defaultClickListener = click_events;
        // windowProvider and centerTextView are still unset at this point, so setCentered only
        // stores the flag and does no layout.
        instance.setCentered(centered);
        // A containerId of 0 or less falls back to title_container; the view found must be a
        // ViewGroup.
        instance.container = (ViewGroup) provider.getView2(containerId > 0 ? containerId :
                R.id.title_container);

        instance.container.setBackgroundColor(instance.backgroundColor);
        instance.windowProvider = window;
        RelativeLayout root = createLayout(instance, context,hasSteps);

        if (statusBarHost != null && statusBarHost.hasStatusBar() && ImmersiveStatusBarUtil.isSupported()) {
            ImmersiveStatusBarUtil statusBarInfo = statusBarHost.getStatusBarInfo();
            if (statusBarInfo != null) {
                WindowManager.LayoutParams attrs = window.getWindow2().getAttributes();
                if (attrs != null && (attrs.flags & WindowManager.LayoutParams.
                        FLAG_FULLSCREEN) == 0) {
                    // setPadding replaces all four values, so the container's left, right and
                    // bottom padding become 0.
                    instance.container.setPadding(0, statusBarInfo.getConfig().getStatusBarHeight(), 0, 0);
                }
            }
        }

        instance.container.addView(root);
        instance.titleLayout = root;
        //center text
        TextView centerText = createCenterText(instance, context, mainTextId, click_events);
        root.addView(centerText);

        instance.centerTextView = centerText;
        //left and right views
        List<ItemSpec> leftItems = new ArrayList<ItemSpec>();
        List<ItemSpec> rightItems = new ArrayList<ItemSpec>();
        // Splits the varargs into left and right specs; parseItems describes the accepted shapes.
        parseItems(items, leftItems, rightItems);
        addLeftItems(leftItems, context, instance, root, click_events);
        addRightItems(rightItems, context, instance, root, click_events);
        refreshCenterLayout(instance, window, centerText);

        setupSteps(instance, context, hasSteps, steps);

        return instance;
    }


    /**
     * Does nothing without steps, which leaves stepViews null and stepCount 0.
     */
    private static void setupSteps(TitleBar bar, Context context, boolean hasSteps,int stepCount){
        if (hasSteps) {
            bar.setHasSteps(hasSteps);
            bar.setStepCount(stepCount);
            bar.stepViews = new ArrayList<>();
            addStepIndicator(bar,context,stepCount);
        }
    }

    /**
     * Each bar has width 0 and weight 1, so the row is divided evenly; the first bar starts
     * highlighted, and later ones get a left gap. Example: 3 steps in a 1080-wide row with a gap
     * of 12 gives (1080 - 24) / 3 = 352 pixels per bar. stepLineWidth is the bar's height, and the
     * row sits at the bottom of the title, stepLineMarginBottom above the edge.
     */
    private static void addStepIndicator(TitleBar bar, Context context, int stepCount)  {
        LinearLayout stepRoot = new LinearLayout(context);
        stepRoot.setOrientation(LinearLayout.HORIZONTAL);

        if (bar.stepViews == null) {
            bar.stepViews = new ArrayList<>();
        }

        for (int i = 0; i < stepCount; i++) {
            View step;
            step = new View(context);
            LinearLayout.LayoutParams stepParam = new LinearLayout.LayoutParams(0, stepLineWidth);
            stepParam.weight = 1;
            if (i == 0) {
                step.setBackgroundColor(stepLineCurrentColor);
            } else {
                step.setBackgroundColor(stepLineColor);
                stepParam.leftMargin = stepLineMarginGap;
            }
            step.setLayoutParams(stepParam);
            stepRoot.addView(step);
            bar.stepViews.add(step);
        }

        RelativeLayout.LayoutParams stepRootLp = new RelativeLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        stepRootLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        stepRootLp.bottomMargin = stepLineMarginBottom;
        stepRoot.setLayoutParams(stepRootLp);
        bar.titleLayout.addView(stepRoot);
    }

    /**
     * 解析变长参数
     *
     * @param items      变长参数
     * @param leftItems  该输出参数表示左侧items定义列表
     * @param rightItems 该输出参数表示右侧items定义列表
     */
    private static void parseItems(Object[] items, List<ItemSpec> leftItems,
                                   List<ItemSpec> rightItems) {
        // Accepted shape: a view Class, optionally followed by one Integer resource id or one
        // ViewDecorator, repeated. LEFT_MARKER ends the left side, and every later item goes
        // right. Example: TextView.class, a string id, LEFT_MARKER, ImageButton.class, a drawable
        // id gives one left TextView and one right ImageButton. Entries that are not a Class are
        // skipped, so a Class followed by both an id and a decorator keeps only the id.
        if (items != null) {
            boolean parseForLeft = true;
            for (int i = 0; i < items.length; i++) {
                Object obj = items[i];
                // Compared by identity. An autoboxed true in the varargs is Boolean.TRUE, the same
                // object LEFT_MARKER holds, so it matches; a Boolean created with new would not.
                if (obj == LEFT_MARKER) {
                    //之后的items属于右侧
                    parseForLeft = false;
                    continue;
                }

                if (!(obj instanceof Class)) { continue; }
                ItemSpec itemSpec = new ItemSpec();
                itemSpec.itemClass = (Class<?>) obj;

                //含有item id或者其他描述
                if (i < items.length - 1) { //非最后一个元素
                    if (items[i + 1] instanceof Integer) {
                        //含有item id
                        itemSpec.itemId = (Integer) items[i + 1];
                        i++; //剔除id
                    } else if (items[i + 1] instanceof ViewDecorator) {
                        //含有自定义viewDecorator
                        itemSpec.decorator = (ViewDecorator) items[i + 1];
                        i++; //剔除
                    }
                }

                if (parseForLeft) {
                    leftItems.add(itemSpec);
                } else {
                    rightItems.add(itemSpec);
                }
            }
        }
    }

    /**
     * 创建指定类型的view
     *
     * @param context    上下文
     * @param clazz      创建的view类型
     * @param resourceId 资源id
     *                   <p/>
     *                   <p><b>注意：</b>该资源id既可能是字符串资源id，也可能是图片资源id，请确保调用该函数时参数和clazz的一致性</p>
     */
    private static View createView(Context context, Class clazz, Integer resourceId) {
        // Chooses a factory by exact class match, so subclasses of TextView or ImageButton go
        // through instantiateView and get neither the resource nor the side styling. ProgressBar
        // and TitleProgressBar both yield a TitleProgressBar in a square iconEdge box.
        View view = null;
        if (clazz == TextView.class) {
            view = createTextView(context, resourceId);
            view.setLayoutParams(wrapContentParams());
        } else if (clazz == ImageButton.class) {
            view = createImageButton(context, resourceId);
            view.setLayoutParams(wrapContentParams());
        } else if (clazz == ProgressBar.class || clazz == TitleProgressBar.class) {
            view = createProgressBar(context);
            view.setLayoutParams(createProgressParams());
        } else {
            view = instantiateView(context, clazz);
            view.setLayoutParams(wrapContentParams());
        }

        return view;
    }

    /**
     * 创建文本框
     *
     * @param context    Context
     * @param resourceId 文本资源id
     * @return 创建的文本框
     */
    private static TextView createTextView(Context context, Integer resourceId) {
        // A null or non-positive id leaves the text empty; size and color come from the shared
        // side style.
        TextView tv = new TextView(context);
        if (resourceId != null && resourceId > 0) {
            tv.setText(resourceId);
        }
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, sideTextSize);
        tv.setTextColor(sideTextColor);

        return tv;
    }

    /**
     * 设置右侧textView样式
     *
     * @param pos 右侧项的索引
     */
    public void styleRightText(int pos) {
        // Replaces the layout params outright, so any LEFT_OF anchor is dropped and the item is
        // pinned to the parent's right edge, with padding only on its right; background and
        // compound drawables are cleared.
        View view = getRightView(pos);

        if (view != null && view instanceof TextView) {
            TextView tv = (TextView) view;
            RelativeLayout.LayoutParams lp = wrapContentParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            tv.setLayoutParams(lp);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(0, 0, tvPaddingSide2, 0);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, sideTextSize);
            tv.setTextColor(sideTextColor);
            tv.setBackgroundResource(0);
            tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    /**
     * 创建图片按钮
     *
     * @param context    上下文
     * @param resourceId 图片资源id
     * @return 创建的ImageButton
     */
    private static ImageButton createImageButton(Context context, Integer resourceId) {
        // The background is removed so only the image shows; no image is set when the id is null
        // or not positive.
        ImageButton ib = new ImageButton(context);
        ib.setBackgroundDrawable(null);
        if (resourceId != null && resourceId > 0) {
            ib.setImageResource(resourceId);
        }
        return ib;
    }

    private static ProgressBar createProgressBar(Context context) {
        return new TitleProgressBar(context);
    }

    /**
     * 创建指定类型的基本视图
     *
     * @param context Contex
     * @param clazz   待创建的视图类型
     * @return 创建的View
     */
    private static View instantiateView(Context context, Class clazz) {
        // Uses the public constructor that takes a Context; any failure is printed and null is
        // returned.
        View view = null;

        try {
            Constructor constructor = clazz.getConstructor(Context.class);
            view = (View) constructor.newInstance(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * 获取内容适配的布局参数
     *
     * @return 内容适配的布局参数
     */
    private static RelativeLayout.LayoutParams wrapContentParams() {
        // Width wraps the content and height fills the row, so every item spans the full title
        // height and can be tapped anywhere in that height.
        return new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * A square of iconEdge pixels, centered vertically in the row.
     */
    private static RelativeLayout.LayoutParams createProgressParams() {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(iconEdge, iconEdge);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        return lp;
    }

    public boolean isCentered() {
        return titleCentered;
    }

    /**
     * Changing the mode lays out the title again only once the bar has a window host and a
     * TextView title.
     */
    public void setCentered(boolean centered) {
        this.titleCentered = centered;
        if (windowProvider != null && centerTextView instanceof TextView) {
            refreshCenterLayout(this, windowProvider, (TextView) centerTextView);
        }
    }

    private void setHasSteps(boolean hasSteps) {
        this.hasSteps = hasSteps;
    }

    private void setStepCount(int stepCount) {
        this.stepCount = stepCount;
    }

    /**
     * 获取左侧单项list
     */
    public List<View> getLeftViews() {
        return leftViews;
    }

    /**
     * 获取右侧单项list
     */
    public List<View> getRightViews() {
        return rightViews;
    }

    /**
     * 获取辅助View
     */
    public View getAuxView() {
        return auxView;
    }

    /**
     * 获取居中标题
     */
    public View getCenterTextView() {
        return centerTextView;
    }

    /**
     * 隐藏副标题
     */
    public void hideSubView() {
        if (subView != null) {
            subView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示辅助view
     */
    public void showAuxView() {
        if (auxView != null) {
            auxView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 隐藏辅助view
     */
    public void hideAuxView() {
        if (auxView != null) {
            auxView.setVisibility(View.GONE);
        }

        hideSubView();
    }

    public void hideHintView() {
        if (hintView!= null){
            hintView.setVisibility(View.GONE);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the title's space, so side items and the anchors that point
     * at the title stay where they are.
     */
    public void hideCenterText() {
        if (centerTextView != null) {
            centerTextView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 改变标题栏资源显示
     *
     * @param view View
     * @param id   资源id
     */
    private void setViewResource(View view, int id) {
        // A null view throws. A TextView gets the string and an ImageButton the image; any other
        // view is left unchanged without error.
        if (view == null)
            throw new NullPointerException("TitleInitialize.change:  The view to change resource is null");
        if (view instanceof TextView) {
            ((TextView) view).setText(id);
            return;
        }

        if (view instanceof ImageButton) {
            ((ImageButton) view).setImageResource(id);
            return;
        }
    }

    /**
     * 改变标题栏文字显示
     *
     * @param view View
     * @param text resource text
     */
    private void setViewText(View view, String text) {
        // Unlike setViewResource, a view that is not a TextView raises IllegalArgumentException.
        if (view == null)
            throw new NullPointerException("TitleInitialize.change:  The view to change text is null");
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
            return;
        }

        throw new IllegalArgumentException("TitleInitializer.change: Non-TextView  cannot call setText");
    }

    public void setSecondaryText(int resourceId) {
        setViewResource(secondaryView, resourceId);
    }

    /**
     * 改变中间标题栏
     *
     * @param id 资源id
     */
    public void setCenterTextResource(int id) {
        setViewResource(centerTextView, id);
    }

    /**
     * 改变中间标题文字
     */
    public void setCenterText(String text) {
        setViewText(centerTextView, text);
    }

    /**
     * 隐藏左侧指定项
     *
     * @param i i
     */
    @SuppressLint("NewApi")
    public void hideLeftItem(int i) {
        // The index must be below the list size, and negative values are ignored. Hiding index 0
        // moves the next item out to the edge: it gets edge padding on both sides and
        // ALIGN_PARENT_LEFT. Hiding a middle item reattaches the following item to the one before
        // it, closing the gap. Hiding the last item needs no change to a neighbor.
        if (i >= 0) {
            View v = leftViews.get(i);

            if (v != null) {
                if (v.getVisibility() != View.GONE) {
                    v.setVisibility(View.GONE);
                    //adjust spec
                    if (i == 0) {
                        //adjust padding of the next item
                        if (i + 1 < leftViews.size()) {
                            View next = leftViews.get(i + 1);
                            next.setPadding(tvPaddingSide2, 0, tvPaddingSide2, 0);
                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) next
                                    .getLayoutParams();
                            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                            // The promoted item's right padding changed, so its dot offset is
                            // computed again from that padding: as a translation on API levels
                            // above 10, or as a right margin below that.
                            if (redDotMap != null) {
                                ImageView rd = redDotMap.get(next);
                                if (rd != null) {
                                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                                        rd.setTranslationX(-(next.getPaddingRight() - redDotOffsetX));
                                    } else {
                                        lp = (RelativeLayout.LayoutParams) rd.getLayoutParams();
                                        lp.rightMargin = next.getPaddingRight() - redDotOffsetX;
                                    }
                                }
                            }
                        }
                    } else {
                        if (i + 1 < leftViews.size()) {
                            View prev = leftViews.get(i - 1);
                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) leftViews.get(i + 1).getLayoutParams();
                            lp.addRule(RelativeLayout.RIGHT_OF, prev.getId());
                        }
                    }
                }
                // The item's own dot is hidden but stays in visibleRedDots, so showing the item
                // again also brings the dot back.
                if (redDotMap != null) {
                    ImageView rd = redDotMap.get(v);
                    if (rd != null && rd.getVisibility() != View.GONE) {
                        rd.setVisibility(View.GONE);
                    }
                }


                // Lays out the title again, because the innermost visible item or the side widths
                // may have changed.
                if (windowProvider != null && centerTextView instanceof TextView) {
                    refreshCenterLayout(this, windowProvider, (TextView) centerTextView);
                }
            }
        }
    }

    /**
     * 隐藏右侧指定项
     *
     * @param i 某一项
     */
    @SuppressLint("NewApi")
    public void hideRightItem(int i) {
        // Mirror of hideLeftItem for the right side: the next item is pinned with
        // ALIGN_PARENT_RIGHT, and gaps left by middle items are closed with LEFT_OF.
        if (i >= 0) {
            View v = rightViews.get(i);

            if (v != null) {
                if (v.getVisibility() != View.GONE) {
                    v.setVisibility(View.GONE);
                    //adjust spec
                    if (i == 0) {
                        //adjust padding of the next item
                        if (i + 1 < rightViews.size()) {
                            View next = this.rightViews.get(i + 1);
                            next.setPadding(tvPaddingSide2, 0, tvPaddingSide2, 0);
                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) next
                                    .getLayoutParams();
                            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            if (redDotMap != null) {
                                ImageView rd = redDotMap.get(next);
                                if (rd != null) {
                                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                                        rd.setTranslationX(-(next.getPaddingRight() - redDotOffsetX));
                                    } else {
                                        lp = (RelativeLayout.LayoutParams) rd.getLayoutParams();
                                        lp.rightMargin = next.getPaddingRight() - redDotOffsetX;
                                    }

                                }
                            }
                        }
                    } else {
                        if (i + 1 < rightViews.size()) {
                            View prev = rightViews.get(i - 1);
                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)
                                    rightViews.get(i + 1).getLayoutParams();
                            lp.addRule(RelativeLayout.LEFT_OF, prev.getId());
                        }
                    }
                }

                if (redDotMap != null) {
                    ImageView rd = redDotMap.get(v);
                    if (rd != null && rd.getVisibility() != View.GONE) {
                        rd.setVisibility(View.GONE);
                    }
                }


                if (windowProvider != null && centerTextView instanceof TextView) {
                    refreshCenterLayout(this, windowProvider, (TextView) centerTextView);
                }
            }
        }
    }

    /**
     * @used 隐藏所有右侧项
     */
    public void hideAllRightItems() {
        // Hides items in index order, so each earlier item is already gone when the next one is
        // handled.
        if (this.rightViews != null && this.rightViews.size() > 0) {
            int c = this.rightViews.size();
            for (int i = 0; i < c; ++i) {
                hideRightItem(i);
            }
        }
    }

    /**
     * @used 隐藏所有左侧项
     */
    public void hideAllLeftItems() {
        if (this.leftViews != null && this.leftViews.size() > 0) {
            int c = this.leftViews.size();
            for (int i = 0; i < c; ++i) {
                hideLeftItem(i);
            }
        }
    }

    /**
     * GONE takes the row out of layout, so the container shrinks to its padding;
     * invisibleTitleLayout keeps the row's space instead.
     */
    public void hideTitleLayout() {
        if (titleLayout != null) {
            titleLayout.setVisibility(View.GONE);
        }
    }

    public void invisibleTitleLayout() {
        if (titleLayout != null) {
            titleLayout.setVisibility(View.INVISIBLE);
        }
    }

    public void showTitleLayout() {
        if (titleLayout != null) {
            titleLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reattaches the kept divider if hideBottomLine removed it. When no divider exists, one is
     * built only if the context is an Activity. Both paths use titleLayout.
     */
    public void showBottomLine() {
        if (bottomLine != null) {
            if (titleLayout.indexOfChild(bottomLine) < 0) {
                titleLayout.addView(bottomLine);
            }
        } else if (context instanceof Activity) {
            bottomLine = new ImageView(context);
            RelativeLayout.LayoutParams divideLineLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,dividerHeight);
            divideLineLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bottomLine.setLayoutParams(divideLineLp);
            bottomLine.setBackgroundColor(dividerColor);
            titleLayout.addView(bottomLine);
        }
    }

    /**
     * Detaches the divider but keeps the reference for showBottomLine.
     */
    public void hideBottomLine() {
        if (bottomLine != null) {
            titleLayout.removeView(bottomLine);
        }
    }

    /**
     * Integer.MAX_VALUE means "keep this side". Example: (MAX_VALUE, 0, 20, MAX_VALUE, 1) keeps
     * item 1's left and bottom padding and sets its top to 0 and its right to 20. An index at or
     * past the list size does nothing.
     */
    public void setLeftItemPadding(int left, int top, int right, int bottom, int whichItem) {
        if (leftViews != null && whichItem < leftViews.size()) {
            View view = leftViews.get(whichItem);
            view.setPadding(left == Integer.MAX_VALUE ? view.getPaddingLeft() : left,
                    top == Integer.MAX_VALUE ? view.getPaddingTop() : top,
                    right == Integer.MAX_VALUE ? view.getPaddingRight() : right,
                    bottom == Integer.MAX_VALUE ? view.getPaddingBottom() : bottom);
        }
    }

    /**
     * Small platform spinner, vertically centered just left of the title, placed through the
     * title's fixed id.
     */
    private ProgressBar createSmallProgress() {
        ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout
                .LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.addRule(RelativeLayout.LEFT_OF, R.id.view_title_center);
        progress.setLayoutParams(lp);
        return progress;
    }

    /**
     * Acts only in centered mode, so an uncentered bar shows no spinner. The spinner is created
     * once and attached if it is not already; progressVisible then makes adjustCenterWidth reserve
     * its width on both sides.
     */
    public void showProgress() {
        if (isCentered()) {
            if (progressBar == null) {
                progressBar = createSmallProgress();
            }

            if (titleLayout.indexOfChild(progressBar) == -1) {
                titleLayout.addView(progressBar);
            }

            progressVisible = true;
            if (windowProvider != null && centerTextView instanceof TextView) {
                refreshCenterLayout(this, windowProvider, (TextView) centerTextView);
            }
        }
    }

    /**
     * Detaches the spinner but keeps it for reuse; the flag and the layout change only when it was
     * attached.
     */
    public void hideProgress() {
        if (progressBar != null) {
            int index = titleLayout.indexOfChild(progressBar);
            if (index != -1) {
                titleLayout.removeViewAt(index);
                progressVisible = false;

                if (windowProvider != null && centerTextView instanceof TextView) {
                    refreshCenterLayout(this, windowProvider, (TextView) centerTextView);
                }
            }
        }
    }

    public boolean isProgressVisible() {
        return progressVisible;
    }

    /**
     * Also stores the color, so the field always holds the last color set.
     */
    public void setBackgroundColor2(int color) {
        backgroundColor = color;

        if (titleLayout != null) {
            titleLayout.setBackgroundColor(color);
        }

        if (container != null) {
            container.setBackgroundColor(color);
        }
    }

    /**
     * Sets the container's top padding and zeroes the other three sides; the container must exist.
     */
    public void setContainerPaddingTop(int top) {
        container.setPadding(0, top, 0, 0);
    }

    public void setLeftItemClickListener(int i, View.OnClickListener listener) {
        setItemClickListener(true, i, listener);
    }

    public void setRightItemClickListener(int i, View.OnClickListener listener) {
        setItemClickListener(false, i, listener);
    }

    /**
     * Indexes at or past the list size are ignored.
     */
    private void setItemClickListener(boolean left, int i, View.OnClickListener listener) {
        List<View> items = left ? leftViews : rightViews;
        if (items != null && items.size() > i) {
            items.get(i).setOnClickListener(listener);
        }
    }

    /**
     * 显示左侧某项
     *
     * @param i 某项
     */
    @SuppressLint("NewApi")
    public void showLeftItem(int i) {
        setItemVisible(i, true);
    }

    /**
     * 显示右侧某项
     *
     * @param i 某项
     */
    @SuppressLint("NewApi")
    public void showRightItem(int i) {
        setItemVisible(i, false);
    }

    /**
     * 隐藏左侧某项
     *
     * @param i 某项
     */
    public void dismissLeftItem(int i) {
        hideLeftItem(i);
    }

    /**
     * 隐藏右侧某项
     *
     * @param i 某项
     */
    public void dismissRightItem(int i) {
        hideRightItem(i);
    }

    /**
     * Undoes hideLeftItem or hideRightItem for the item at i. Showing index 0 pushes the next item
     * back inward: it loses the parent-edge rule, anchors to item 0 again, and gets the gap on the
     * side toward item 0 and edge padding on its other side. Showing a middle item makes the next
     * item anchor to it again. The item's dot returns only if it is still in visibleRedDots.
     */
    @SuppressLint("NewApi")
    private void setItemVisible(int i, boolean left) {
        if (i >= 0) {
            List<View> rightViews = this.rightViews;
            List<View> leftViews = this.leftViews;

            List<View> lists = left ? leftViews : rightViews;
            View v = lists.get(i);
            if (v.getVisibility() != View.VISIBLE) {
                v.setVisibility(View.VISIBLE);
                //adjust spec
                if (i == 0) {
                    //adjust padding of the next item
                    if (i + 1 < lists.size()) {
                        View next = lists.get(i + 1);
                        if (left) {
                            next.setPadding(tvDoublePaddingValue, 0, tvPaddingSide2, 0);
                        } else {
                            next.setPadding(tvPaddingSide2, 0, tvDoublePaddingValue, 0);
                        }
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) next
                                .getLayoutParams();

                        // Writing 0 into the rules array clears the parent-edge rule that hiding
                        // index 0 added.
                        int[] rules = lp.getRules();
                        if (left) {
                            rules[RelativeLayout.ALIGN_PARENT_LEFT] = 0;
                            lp.addRule(RelativeLayout.RIGHT_OF, v.getId());
                        } else {
                            rules[RelativeLayout.ALIGN_PARENT_RIGHT] = 0;
                            lp.addRule(RelativeLayout.LEFT_OF, v.getId());
                        }

                        if (redDotMap != null) {
                            ImageView rd = redDotMap.get(next);
                            if (rd != null) {
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                                    rd.setTranslationX(-(next.getPaddingRight() - redDotOffsetX));
                                } else {
                                    lp = (RelativeLayout.LayoutParams) rd.getLayoutParams();
                                    lp.rightMargin = next.getPaddingRight() - redDotOffsetX;
                                }
                            }
                        }
                    }
                } else {
                    if (i + 1 < lists.size()) {
                        RelativeLayout.LayoutParams lp
                                = (RelativeLayout.LayoutParams) lists.get(i + 1).getLayoutParams();
                        if (left) {
                            lp.addRule(RelativeLayout.RIGHT_OF, v.getId());
                        } else {
                            lp.addRule(RelativeLayout.LEFT_OF, v.getId());
                        }
                    }
                }
            }

            // redDotMap is created in the constructor, so it is not null here. rd is null for
            // items without a dot, and visibleRedDots never holds null, so those items skip the
            // restore.
            ImageView rd = redDotMap.get(v);
            if (visibleRedDots.contains(rd)) {
                if (rd != null && rd.getVisibility() != View.VISIBLE) {
                    rd.setVisibility(View.VISIBLE);
                }
            }

            if (windowProvider != null && centerTextView instanceof TextView) {
                refreshCenterLayout(this, windowProvider, (TextView) centerTextView);
            }
        }
    }

    @SuppressLint("NewApi")
    public void showRightRedDot(int childIndex) {
        ensureRedDot(childIndex, false);
    }

    @SuppressLint("NewApi")
    public void showLeftRedDot(int childIndex) {
        ensureRedDot(childIndex, true);
    }

    /**
     * Creates the dot for an item once and reuses it afterwards. The dot aligns to the item's
     * top-right corner by id, then moves left by the item's right padding minus redDotOffsetX and
     * down by redDotOffsetY, so it sits on the content rather than on the padded edge. Example:
     * right padding 30 and offset 8 move it 22 pixels left. On API level 10 and below, margins are
     * used instead; if the item has no width yet, they are set after the first layout.
     */
    @SuppressLint("NewApi")
    private void ensureRedDot(int childIndex, boolean left) {
        if (childIndex >= 0) {
            View anchor = left ? leftViews.get(childIndex) : rightViews.get(childIndex);
            if (anchor != null) {
                if (redDotMap == null) {
                    redDotMap = new HashMap<View, ImageView>();
                }
                ImageView rd = redDotMap.get(anchor);
                if (rd == null) {
                    rd = new ImageView(context);
                    redDotMap.put(anchor, rd);
                    // The dot is added after the items, so it is drawn on top of them.
                    titleLayout.addView(rd);
                    rd.setImageResource(R.drawable.shape_title_red_dot);

                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    lp.addRule(RelativeLayout.ALIGN_RIGHT, anchor.getId());
                    lp.addRule(RelativeLayout.ALIGN_TOP, anchor.getId());
                    rd.setLayoutParams(lp);
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                        rd.setTranslationX(-(anchor.getPaddingRight() - redDotOffsetX));
                        rd.setTranslationY(redDotOffsetY);
                    } else {
                        if (anchor.getWidth() == 0) {
                            final View finalAnchor = anchor;
                            final ImageView indicator = rd;
                            anchor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    finalAnchor.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) indicator.getLayoutParams();
                                    lp.rightMargin = finalAnchor.getPaddingRight() - redDotOffsetX;
                                    lp.topMargin = redDotOffsetY;
                                }
                            });
                        } else {
                            lp.rightMargin = anchor.getPaddingRight() - redDotOffsetX;
                            lp.topMargin = redDotOffsetY;
                        }

                    }
                }
                // Recorded so setItemVisible can restore the dot after its item is hidden and
                // shown again.
                rd.setVisibility(View.VISIBLE);
                visibleRedDots.add(rd);

            }
        }
    }






    public void hideRightRedDot(int childIndex) {
        hideRedDot(childIndex, false);
    }

    public void hideLeftRedDot(int childIndex) {
        hideRedDot(childIndex, true);
    }


    /**
     * Hides the dot and drops it from visibleRedDots, but keeps it in redDotMap for reuse.
     */
    private void hideRedDot(int childIndex, boolean left) {
        if (childIndex >= 0) {
            View anchor = null;
            if (!left) {
                anchor = rightViews.get(childIndex);
            } else {
                anchor = leftViews.get(childIndex);
            }
            if (anchor != null && redDotMap != null) {
                ImageView rd = redDotMap.get(anchor);
                if (rd != null) {
                    rd.setVisibility(View.GONE);
                    visibleRedDots.remove(rd);
                }
            }
        }
    }

    /**
     * Highlights only the given step; values at or past stepCount are ignored. A negative step
     * highlights none and stores the negative value, so a following nextStep moves to step 0.
     */
    public void setStep(int step) {
        if (step < stepCount) {
            currentStep = step;
            for (int i = 0; i < stepCount; i++) {
                if (i == step) {
                    stepViews.get(i).setBackgroundColor(stepLineCurrentColor);
                } else {
                    stepViews.get(i).setBackgroundColor(stepLineColor);
                }
            }
        }
    }

    /**
     * Stops at the last step, as prevStep stops at 0; both update currentStep before setStep
     * stores the same value again.
     */
    public void nextStep() {
        if (currentStep < stepCount - 1) {
            setStep(++currentStep);
        }
    }

    public void prevStep() {
        if (currentStep > 0) {
            setStep(--currentStep);
        }
    }

    public int getCurrentStep() {
        return currentStep;
    }

    /** Gives the right item at i the side items' text or button style. */
    public void setStyle(int i) {
        View v = getRightView(i);
        if (v != null) {
            setStyle(v);
        }
    }

    /** Gives the left item at i the side items' text or button style. */
    public void setLeftButtonStyle(int i) {
        View v = getLeftView(i);
        if (v != null) {
            setStyle(v);
        }
    }

    /**
     * Views that are neither a TextView nor an ImageButton are left untouched.
     */
    private void setStyle(View view) {
        if (view instanceof TextView) {
            styleText((TextView) view);
        } else if (view instanceof ImageButton) {
            styleButton((ImageButton) view);
        }
    }

    /**
     * 设置左右文字样式
     *
     * @param tv TextView
     */
    private void styleText(TextView tv) {
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, sideTextSize);
        tv.setTextColor(sideTextColor);
        tv.setGravity(Gravity.CENTER);
    }

    private void styleButton(ImageButton ib) {
        ib.setBackgroundColor(0xffffff);
    }

    /**
     * @used 替换view
     */
    public void replaceItem(int replaceViewId, View newView, ViewDecorator viewDecorator) {
        // Finds the old view by id within the title row, and does nothing if it is not there. The
        // new view inherits layout params, padding, id, touch feedback and click listener, so the
        // neighbors' RIGHT_OF/LEFT_OF rules and any dot's alignment keep working. A view found in
        // neither side list is treated as the title. A null newView just removes the old view from
        // the row and from its list.
        View replaceView = titleLayout.findViewById(replaceViewId);
        if (replaceView == null) {
            return;
        }

        if (newView != null) {
            newView.setLayoutParams(replaceView.getLayoutParams());
        }

        if (this.leftViews.contains(replaceView)) {
            int index = this.leftViews.indexOf(replaceView);
            // The dot is hidden before the list entry changes, because hideLeftRedDot finds its
            // anchor by list index and would otherwise find the new view, which has no dot yet.
            hideLeftRedDot(index);
            if (newView != null) {
                this.leftViews.set(index, newView);
            } else {
                this.leftViews.remove(replaceView);
            }
        } else if (this.rightViews.contains(replaceView)) {
            int index = this.rightViews.indexOf(replaceView);
            hideRightRedDot(index);
            if (newView != null) {
                this.rightViews.set(index, newView);
            } else {
                this.rightViews.remove(replaceView);
            }
        } else {
            this.centerTextView = newView;
        }

        // The dot moves to the new view's key, so a later showLeftRedDot or showRightRedDot reuses
        // it; until then it stays hidden.
        if (redDotMap != null && redDotMap.keySet().contains(replaceView)) {
            ImageView rd = redDotMap.get(replaceView);
            redDotMap.remove(replaceView);
            redDotMap.put(newView, rd);
        }

        this.titleLayout.removeView(replaceView);
        if (newView == null) {
            // 没有新view时只移除原view
            return;
        }
        newView.setPadding(replaceView.getPaddingLeft(), replaceView.getPaddingTop(), replaceView.getPaddingRight(), replaceView.getPaddingBottom());
        newView.setId(replaceView.getId());
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            newView.setOnTouchListener(defaultTouchListener);
        }

        // The old view's listener is read by reflection; when none can be read, the listener given
        // at creation is used.
        View.OnClickListener clickListener = getOnClickListenerOf(replaceView);
        if (clickListener == null) {
            clickListener = defaultClickListener;
        }

        newView.setOnClickListener(clickListener);

        // A decorator replaces the default side styling rather than adding to it.
        if (viewDecorator != null) {
            viewDecorator.decorate(newView);
        } else {
            setStyle(newView);
        }
        this.titleLayout.addView(newView);
    }

    /**
     * 通过反射读取view当前设置的OnClickListener
     */
    private static View.OnClickListener getOnClickListenerOf(View view) {
        // Reads the platform View's private listener holder and then its click field by
        // reflection; each of the four caught reflection failures is printed and gives null.
        View.OnClickListener result = null;
        try {
            Method method = View.class.getDeclaredMethod("getListenerInfo");
            if (method == null) {
                return null;
            }

            method.setAccessible(true);
            Object listenerInfo = method.invoke(view);
            if (listenerInfo == null) {
                return null;
            }

            Field field = listenerInfo.getClass().getDeclaredField("mOnClickListener");
            if (field == null) {
                return null;
            }

            result = (View.OnClickListener) field.get(listenerInfo);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        return result;
    }

    public void setCenterTextColor(int color) {
        if (centerTextView != null && centerTextView instanceof TextView) {
            ((TextView) centerTextView).setTextColor(color);
        }
    }

    public void setRightTextColor(int index, int color) {
        setItemTextColor(false, index, color);
    }

    /**
     * An index at or past the list size, or an item that is not a TextView, is ignored.
     */
    private void setItemTextColor(boolean left, int index, int color) {
        List<View> items = left ? leftViews : rightViews;
        if (items != null && items.size() > index) {
            View view = items.get(index);
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(color);
            }
        }
    }

    /**
     * Needed to make the title respond to taps, since createCenterText leaves it non-clickable.
     */
    public void setCenterClickable(boolean enabled) {
        if (centerTextView != null) {
            centerTextView.setClickable(enabled);
        }
    }


    /**
     * Range-checked: a bad index returns null instead of throwing; getRightView does the same for
     * the right side.
     */
    public View getLeftView(int index) {
        if (leftViews != null && index >= 0 && index < leftViews.size()) {
            return leftViews.get(index);
        } else {
            return null;
        }
    }

    public View getRightView(int index) {
        if (rightViews != null && index >= 0 && index < rightViews.size()) {
            return rightViews.get(index);
        } else {
            return null;
        }
    }

    public View getCenterView() {
        return centerTextView;
    }

    public boolean setLeftItemResource(int index, int resId) {
        return setItemResource(index, resId, true);
    }

    /**
     * Returns true only when the item exists and is a TextView; setRightItemText follows the same
     * rule.
     */
    public boolean setLeftItemText(int index,String newText) {
        boolean result = false;
        if (leftViews!= null && leftViews.size()> 0 && index < leftViews.size()) {
            View view = leftViews.get(index);
            if (view instanceof TextView) {
                ((TextView) view).setText(newText);
                result = true;
            }
        }

        return result;
    }

    public boolean setRightItemText(int index,String newText) {
        boolean result = false;
        if (rightViews!= null && rightViews.size()> 0 && index < rightViews.size()) {
            View view = rightViews.get(index);
            if (view instanceof TextView) {
                ((TextView) view).setText(newText);
                result = true;
            }
        }

        return result;
    }

    public boolean setRightItemResource(int index, int resId) {
        return setItemResource(index, resId, false);
    }

    /**
     * Returns false for a negative index, a resId of 0 or less, an index past the list, or a view
     * that is neither a TextView nor an ImageButton.
     */
    private boolean setItemResource(int index, int resId, boolean left) {
        boolean succeeded = false;
        if (index >= 0 && resId > 0) {
            List<View> items = left ? leftViews : rightViews;
            if (items != null && index < items.size()) {
                View view = items.get(index);
                succeeded = trySetViewResource(view, resId);
            }
        }

        return succeeded;
    }

    /**
     * Unlike setCenterTextResource, returns false instead of throwing when there is no title.
     */
    public boolean setCenterItemResource(int resId) {
        if (centerTextView == null) {
            return false;
        }
        return trySetViewResource(centerTextView, resId);
    }

    public boolean setCenterTextValue(String value) {
        boolean succeeded = true;
        if (centerTextView != null && centerTextView instanceof TextView) {
            ((TextView) centerTextView).setText(value);
        } else {
            succeeded = false;
        }
        return succeeded;
    }

    /**
     * A failing lookup, such as a missing resource, is caught and reported as false.
     */
    private boolean trySetViewResource(View view, int resId) {
        boolean succeeded = true;
        // 根据view类型设置
        try {
            if (view instanceof TextView) {
                ((TextView) view).setText(resId);
            } else if (view instanceof ImageButton) {
                ((ImageButton) view).setImageResource(resId);
            } else {
                succeeded = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            succeeded = false;
        }

        return succeeded;
    }

    /**
     * Bounds-checked: bad indexes do nothing, here and in the three methods that follow. A
     * disabled item stays visible.
     */
    public void enableLeftItem(int index) {
        if(index >= 0 && leftViews != null && index < leftViews.size()) {
            leftViews.get(index).setEnabled(true);
        }
    }

    public void enableRightItem(int index) {
        if(index >= 0 && rightViews != null && index < rightViews.size()) {
            rightViews.get(index).setEnabled(true);
        }
    }

    public void disableLeftItem(int index) {
        if(index >= 0 && leftViews != null && index < leftViews.size()) {
            leftViews.get(index).setEnabled(false);
        }
    }

    public void disableRightItem(int index) {
        if(index >= 0 && rightViews != null && index < rightViews.size()) {
            rightViews.get(index).setEnabled(false);
        }
    }

    /**
     * @used view 修饰符
     * 在无缝替换item的时候有作用,如同OnClickListener,
     * 但是更多的是为了进行其他属性设置,如宽高,上下左右padding，参考布局等
     */
    public interface ViewDecorator {
        void decorate(View newView);
    }

    /**
     * 单项描述<br/>
     * 包含如下方面：<br/>
     * <br/>
     * <ol>
     *     <li>itemId 文本或图片资源id</li>
     *     <li>itemClass 单元所属的类</li>
     *     <li>decorator 对item进行有限的无缝替换定制</li>
     * </ol>
     */
    private static class ItemSpec {
        /**
         * itemId is null when no resource followed the class; itemClass selects the factory in
         * createView; decorator runs after the default setup in addItems.
         */
        public Integer itemId;
        public Class itemClass;
        public ViewDecorator decorator;
    }

    static {
        // Runs once, on first use of the class, and reads from the application instance's
        // resources, so that instance must already exist. Every bar shares the values read here.
        Resources res = MoaApplication.getInstance2().getResources();
        titleHeight = res.getDimensionPixelSize(R.dimen.title_common_height);
        tvPaddingSide = res.getDimensionPixelSize(R.dimen.title_tv_padding_left);

        tvPaddingSideCopy = tvPaddingSide;

        leftTextSize = res.getDimensionPixelSize(R.dimen.title_tv_left_text_size);
        rightTextSize = res.getDimensionPixelSize(R.dimen.title_tv_right_text_size);
        // Both sides use the left text size.
        sideTextSize = leftTextSize;
        sideTextColor = res.getColorStateList(R.color.selector_title_left_right_text_color);
        tvDoublePadding = res.getDimensionPixelOffset(R.dimen.title_tv_padding_when_double);
        tvDoublePaddingSide = tvDoublePadding;
        ibPaddingLeft = res.getDimensionPixelSize(R.dimen.title_ib_padding_left);
        ibPaddingRight = res.getDimensionPixelSize(R.dimen.title_ib_padding_right);
        ibDoublePadding = res.getDimensionPixelSize(R.dimen.title_ib_padding_when_double);
        ibDoublePaddingSide = ibDoublePadding;
        centerTextSize = res.getDimensionPixelSize(R.dimen.title_tv_center_text_size);
        // The title color comes from a color resource of another package's R class.
        centerTextColor = res.getColor(com.jalnenix.pullrefresh.R.color.black);
        stepLineWidth = res.getDimensionPixelSize(R.dimen.title_step_line_width);
        stepLineMarginBottom = res.getDimensionPixelSize(R.dimen.title_step_line_margin_bottom);
        stepLineMarginGap = res.getDimensionPixelSize(R.dimen.title_step_line_margin_each_other);
        stepLineColor = res.getColor(R.color.title_step_line);
        stepLineCurrentColor = res.getColor(R.color.title_step_line_current);

        // Working copies that addItems and the show and hide methods read; they start equal to the
        // resource values.
        tvPaddingSide2 = tvPaddingSide;
        tvDoublePaddingValue = tvDoublePadding;



        iconEdge = res.getDimensionPixelSize(R.dimen.title_icon_edge);
        redDotOffsetY = res.getDimensionPixelSize(R.dimen.title_red_dot_transition_y);
        redDotOffsetX = res.getDimensionPixelSize(R.dimen.title_red_dot_right_offset);
        dividerColor = res.getColor(R.color.form_margin_line);
        dividerHeight = res.getDimensionPixelSize(R.dimen.public_height_line);
    }

    // ---- the item operations other screens call ----

    /** A screen whose bar has fewer right items than the index has nothing to show or hide. */
    private void setRightVisible(int i, boolean visible) {
        // Negative indexes pass this check and reach hideRightItem or showRightItem, which ignore
        // them.
        if (rightViews == null || i >= rightViews.size()) {
            return;
        }
        if (visible) {
            showRightItem(i);
        } else {
            hideRightItem(i);
        }
    }

    private void setLeftVisible(int i, boolean visible) {
        if (leftViews == null || i >= leftViews.size()) {
            return;
        }
        if (visible) {
            showLeftItem(i);
        } else {
            hideLeftItem(i);
        }
    }

    /** View.VISIBLE shows the first right item, anything else hides it. */
    public void setRightButtonVisibility(int visibility) {
        setRightVisible(0, visibility == View.VISIBLE);
    }

    /**
     * Any non-zero value shows the second right item; 0, which is also the value of View.VISIBLE,
     * hides it. setRightButtonVisibility, in contrast, compares with View.VISIBLE.
     */
    public void setRight2State(int visible) {
        setRightVisible(1, visible != 0);
    }

    public void setLeftState(int visible) {
        setLeftVisible(0, visible != 0);
    }

    public void setLeft2State(int visible) {
        setLeftVisible(1, visible != 0);
    }

    public void setLeftTextColor(int i, int color) {
        setItemTextColor(true, i, color);
    }

    /** View.VISIBLE shows every left item, anything else hides them. */
    public void setLeftVisibility(int visibility) {
        // Each index goes through setLeftVisible, so the neighbors' rules and the title layout are
        // updated once per item, in index order.
        for (int i = 0; i < getLeftViews().size(); i++) {
            setLeftVisible(i, visibility == View.VISIBLE);
        }
    }

    public void setRightVisibility(int visibility) {
        for (int i = 0; i < getRightViews().size(); i++) {
            setRightVisible(i, visibility == View.VISIBLE);
        }
    }

    /** Non-zero shows the first right item, 0 hides it. */
    public void setRightState(int visible) {
        setRightVisible(0, visible != 0);
    }

    /** Lays the title out again after its items changed. */
    public void refresh() {
        // requestLayout measures the row again, so changed item widths reach the rules; invalidate
        // redraws it.
        if (titleLayout != null) {
            titleLayout.requestLayout();
            titleLayout.invalidate();
        }
    }

    /** 1 shows the second right item instead of the first, 0 the first instead of the second. */
    public void setRightMode(int mode) {
        // Example: mode 1 first hides item 0, then shows item 1; on a bar with a single right
        // item, only the first call has an effect.
        setRightVisible(0, mode == 0);
        setRightVisible(1, mode != 0);
    }

    /** Leaves room of the given height above the bar for a see-through status bar. */
    public void setStatusBarHeight(int height) {
        // Keeps the left, right and bottom padding, unlike setContainerPaddingTop, and turns
        // negative heights into 0; a bar without a container is left alone.
        if (container != null) {
            container.setPadding(container.getPaddingLeft(), Math.max(0, height),
                    container.getPaddingRight(), container.getPaddingBottom());
        }
    }

    /**
     * The look for a title drawn over content: a see-through background and no bottom line.
     * The color is set again with setBackgroundColor2 when the content reports one.
     */
    public void applyImmersiveStyle() {
        // The divider is set to GONE rather than removed from the row.
        setBackgroundColor2(android.graphics.Color.TRANSPARENT);
        if (bottomLine != null) {
            bottomLine.setVisibility(View.GONE);
        }
    }

    /** Makes the right item at i invisible while it keeps its room. */
    public void setItemInvisible(int i) {
        View v = getRightView(i);
        if (v != null) {
            v.setVisibility(View.INVISIBLE);
        }
    }

    /** Puts the bar back as it was built: no spinner, every right item enabled. */
    public void reset() {
        // Only the spinner and the enabled state change; item visibility is left as it is.
        hideProgress();
        setRightEnabled(true);
    }

    /** Shows the bar and lays it out again. */
    public void show() {
        showTitleLayout();
        refresh();
    }

    /** true hides the spinner beside the title, false shows it. */
    public void setLoaded(boolean loaded) {
        // The spinner appears only on a centered bar, as showProgress requires.
        if (loaded) {
            hideProgress();
        } else {
            showProgress();
        }
    }

    /** The right item at i waits for a load: it is disabled and the spinner shows. */
    public void showRightLoading(int i) {
        // The item is disabled even when the spinner cannot show because the bar is uncentered.
        disableRightItem(i);
        showProgress();
    }

    /** Shows the first left item, the way back. */
    public void initNavigation() {
        showLeftItem(0);
    }

    /** Puts the right item at i back to its usable state: shown and enabled. */
    public void updateRightView(int i) {
        showRightItem(i);
        enableRightItem(i);
        refresh();
    }

    /** Enables or disables every right item. */
    public void setRightEnabled(boolean enabled) {
        // The null check sits in the loop condition, so a null list simply ends the loop.
        for (int i = 0; rightViews != null && i < rightViews.size(); i++) {
            rightViews.get(i).setEnabled(enabled);
        }
    }

    /** Shows a short tip to the user, such as why the page has no data. */
    public void showText(String text) {
        // Uses the title row's context; nothing shows for null or empty text, or when the bar has
        // no row.
        if (titleLayout != null && !TextUtils.isEmpty(text)) {
            android.widget.Toast.makeText(titleLayout.getContext(), text, android.widget.Toast.LENGTH_SHORT).show();
        }
    }
}
