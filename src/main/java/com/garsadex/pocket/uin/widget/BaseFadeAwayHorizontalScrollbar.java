/*
 * A FrameLayout that layers two narrow gradient views over a subclass-supplied
 * HorizontalScrollbar, one at each side, each fading from the background color to transparent.
 * init loads the default color and fade width, reads XML, creates the scrollbar and adds it first
 * so the fades draw on top. It then sets the background, which builds the gradients, and registers
 * itself as the scroll listener. The gradients are rebuilt whenever setBackgroundColor runs. With
 * smartFade on, onScrollChanged2 hides a fade once the content is scrolled fully to that edge.
 */
package com.garsadex.pocket.uin.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garsadex.pocket.Styleables;
import com.garsadex.procuratorate.R;

/**
 * 褪色效果横向滚动栏基类，给滚动条两侧添加渐隐区域
 */
public abstract class BaseFadeAwayHorizontalScrollbar extends FrameLayout implements
		WatchableHorizontalScrollView.OnScrollChangedListener {
	/**
	 * Set in init before readAttributes, which obtains the styled attributes through it.
	 */
	protected Context context;
	/** 滚动栏 */
	private HorizontalScrollbar scrollbar;
	/** 左渐隐区域 */
	private View leftFade;
	/** 右渐隐区域 */
	private View rightFade;
	/** 渐隐宽度 */
	private int fadeWidth;
	/** 背景颜色 */
	private int bgColor;
	/** 智能渐隐，滚动到边缘时隐藏对应一侧的渐隐区域 */
	private boolean smartFade;

	protected HorizontalScrollbar getScrollbar() {
		return scrollbar;
	}

	public BaseFadeAwayHorizontalScrollbar(Context context) {
		super(context);
		init(context, null);
	}

	public BaseFadeAwayHorizontalScrollbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public BaseFadeAwayHorizontalScrollbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public BaseFadeAwayHorizontalScrollbar(Context context, AttributeSet attrs, int defStyle,
			int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		init(context, attrs);
	}

	// 初始化成员
	private void init(Context context, AttributeSet attrs) {
		// Assigned first because readAttributes reads attributes through this field.
		this.context = context;
		// 默认资源
		Resources resources = getResources();
		bgColor = resources.getColor(R.color.fade_away_bar_bg);
		// Defaults are loaded before readAttributes so XML values override them. createScrollbar
		// is then called from the constructor, so a subclass's own fields are not yet initialized
		// when it runs.
		fadeWidth = resources.getDimensionPixelSize(R.dimen.horizontal_scroll_fade_width);

		// 读取xml属性
		readAttributes(attrs);

		// 生成子滚动条
		scrollbar = createScrollbar();
		// 添加子view，并设置layoutParams
		this.addView(scrollbar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// 创建渐隐区域
		leftFade = new View(context);
		// Each fade is fadeWidth wide and full height, pinned left or right by gravity. Being
		// added after the scrollbar, both draw above it.
		FrameLayout.LayoutParams leftFadeParams = new LayoutParams(fadeWidth,
				ViewGroup.LayoutParams.MATCH_PARENT);
		leftFadeParams.gravity = Gravity.LEFT;
		this.addView(leftFade, leftFadeParams);
		rightFade = new View(context);
		FrameLayout.LayoutParams rightFadeParams = new LayoutParams(fadeWidth,
				ViewGroup.LayoutParams.MATCH_PARENT);
		rightFadeParams.gravity = Gravity.RIGHT;
		this.addView(rightFade, rightFadeParams);

		// 先设置背景色，然后设置变化监听
		setBackgroundColor(bgColor);
		// setBackgroundColor above builds both fade drawables, so the fades must exist before it
		// runs. The listener is attached last because onScrollChanged2 touches both fades.
		scrollbar.setOnScrollChangedListener(this);

		// The content starts at scroll position 0, so with smartFade the left fade starts hidden.
		// The right fade stays visible until a scroll event finds the end.
		if (smartFade) {
			leftFade.setVisibility(GONE);
		}
	}

	/** 更新渐隐区域的背景 */
	@SuppressWarnings("deprecation")
	private void updateFadeBackground() {
		// 左渐隐
		GradientDrawable leftFadeDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] {
				bgColor, bgColor & 0x00ffffff });
		// bgColor & 0x00ffffff keeps the RGB and zeroes the alpha; for example, 0xFFF0F0F0 becomes
		// 0x00F0F0F0. Each gradient therefore runs from the solid background to the same color
		// fully transparent. API 16 and later use setBackground, older versions
		// setBackgroundDrawable.
		if (android.os.Build.VERSION.SDK_INT >= 16) {
			leftFade.setBackground(leftFadeDrawable);
		} else
			leftFade.setBackgroundDrawable(leftFadeDrawable);

		// 右渐隐
		GradientDrawable rightFadeDrawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[] {
				bgColor, bgColor & 0x00ffffff });
		// RIGHT_LEFT puts the solid end of the gradient against the right edge.
		if (android.os.Build.VERSION.SDK_INT >= 16) {
			rightFade.setBackground(rightFadeDrawable);
		} else
			rightFade.setBackgroundDrawable(rightFadeDrawable);
	}

	/** 读取xml属性 */
	protected void readAttributes(AttributeSet attrs) {
		if (attrs != null) {
			// 获得自定义属性
			TypedArray ta = context.obtainStyledAttributes(attrs, Styleables.Styleable.BaseFadeAwayHorizontalScrollbar);
			if (ta != null) {
				// Index 0 is the background color and index 1 the smart-fade switch; absent
				// attributes keep the defaults loaded in init.
				bgColor = ta.getColor(0, bgColor);
				smartFade = ta.getBoolean(1, smartFade);
				ta.recycle();
			}
		}
	}

	@Override
	public void setBackgroundColor(int color) {
		// Overridden so any background change also rebuilds both fade gradients.
		// updateFadeBackground uses leftFade and rightFade, so it relies on init having created
		// them.
		bgColor = color;
		super.setBackgroundColor(bgColor);
		updateFadeBackground();
	}

	public void setSmartFade(boolean smartFade) {
		// Only the flag changes; fade visibility follows at the next horizontal scroll event.
		this.smartFade = smartFade;
	}

	@Override
	public void onScrollChanged2(int l, int y, int oldl, int oldy) {
		// Vertical-only changes are ignored because l equals oldl.
		if (smartFade) {// 如果使用智能渐隐
			if (l != oldl) {// 确实发生了横向滚动

				// 根据滚动条在左边的距离，判断是否需要显示左渐隐
				if (l == 0) {// 已滚动到最左边
					leftFade.setVisibility(GONE);
				} else {
					leftFade.setVisibility(VISIBLE);
				}

				// 根据最后一个子view的右边缘，判断是否需要显示右渐隐
				if (getScrollbar().getMeasuredWidth() + l >= getScrollbar().getChildAt(getScrollbar().getChildCount() - 1)
						.getRight()) {// 已滚动到最右边
					rightFade.setVisibility(GONE);
				} else {
					rightFade.setVisibility(VISIBLE);
				}
			}
		}
	}

	/** 创建自定义横向滚动条 */
	protected abstract HorizontalScrollbar createScrollbar();
}
