/*
 * Shows a horizontally scrolling row of text tabs with a coloured underline that slides under the
 * selected tab. initView inflates a layout holding a title row and an underline row. setTitles
 * builds one TextView per title, using its index as its id. Clicks and selectTab both go through
 * switchTab, which recolours the two tabs, moves the underline with or without a
 * TranslateAnimation, and may scroll to centre the new tab. selectedIndex records the current tab
 * and must match a child of titleContainer for switching to work. Each scroll change is forwarded
 * to the TabScrollCallback along with start and end edge flags.
 */
package com.garsadex.pocket.uin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.log.AppLogger;
import com.garsadex.procuratorate.R;

import java.util.List;

/**
 * 带滑动指示下划线的标签条
 */
public class TabScrollBar extends HorizontalScrollView implements OnClickListener {

	/**
	 * 事件回调
	 */
	public interface TabScrollCallback {
		/**
		 * 滑动
		 * 
		 * @param currentX
		 * @param currentY
		 */
		void onScrolled(int currentX, int currentY);

		/**
		 * 选择标签
		 * 
		 * @param position
		 */
		void onTabSelected(int position);

		/**
		 * 边界状态改变
		 * 
		 * @param scrolledToEnd
		 * @param scrolledToStart
		 */
		void onEdgeChanged(boolean scrolledToEnd, boolean scrolledToStart);
	}

	/**
	 * 下划线容器
	 */
	private LinearLayout underlineContainer;
	/**
	 * 下划线
	 */
	private ImageView underline;
	/**
	 * 标签容器
	 */
	private LinearLayout titleContainer;
	/**
	 * 标签条容器
	 */
	private LinearLayout rootContainer;
	/**
	 * 移动滑动指示条的速度
	 */
	private int animSpeed = 1;
	/**
	 * 当前选中的标签
	 */
	private int selectedIndex = 0;

	/**
	 * true 移动滑动指示条时带动画,false 直接移动指示条
	 */
	private boolean hasAnimation = true;

	/**
	 * 标签实例的内边距
	 */
	private int tabPadding = 3;

	/**
	 * 标签实例之间的间距
	 */
	private int tabMargin = 11;
	/**
	 * 标签文本尺寸
	 */
	private int tabTextSize = 15;
	/**
	 * 标签选中时的文本颜色
	 */
	private int selectedColor = 0xffff5533;
	/**
	 * 标签未选中时的文本颜色
	 */
	private int normalColor = 0xff888888;
	/**
	 * 滑动指示条颜色
	 */
	private int underlineColor = 0xffff5533;
	/**
	 * Kept so that tabs and the underline created after construction use the same Context.
	 */
	private Context context;

	/**
	 * 事件回调
	 */
	private TabScrollCallback scrollListener;

	public TabScrollBar(Context context) {
		this(context, null);
	}

	public TabScrollBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	public TabScrollBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}

	/**
	 * Set on the first initView call, so inflation and setup run at most once per instance.
	 */
	private boolean initialized;

	private void initView(Context context, AttributeSet attrs) {
		if (initialized) {
			return;
		}
		initialized = true;
		this.context = context;

		setHorizontalScrollBarEnabled(false);
		// Fill-viewport stretches the inflated content to the bar's width when the tabs together
		// are narrower than the bar.
		setFillViewport(true);
		setOverScrollMode(OVER_SCROLL_NEVER);

		// Inflated without a parent, so its own root layout params are dropped; addView below
		// gives it wrap-content width and full height.
		View view = LayoutInflater.from(this.context).inflate(R.layout.view_tab_scrollbar, null);
		titleContainer = (LinearLayout) view.findViewById(R.id.tab_title);
		rootContainer = (LinearLayout) view.findViewById(R.id.tab_root);
		underlineContainer = (LinearLayout) view.findViewById(R.id.tab_underline);
		addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// Runs only once because of the initialized guard, so the dp and sp defaults are scaled to
		// pixels once; a second run would scale them again.
		convertDimensions();
	}

	/**
	 * dp,sp转px
	 */
	private void convertDimensions() {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		tabMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tabMargin, displayMetrics);
		tabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tabPadding, displayMetrics);
		tabTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, tabTextSize, displayMetrics);
		// The conversion can round 1 dp down to 0 on low-density screens, and animSpeed later
		// divides the underline distance, so it is kept at least 1. Example: density 0.75 gives 0,
		// which becomes 1.
		animSpeed = Math.max(1, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, animSpeed, displayMetrics));
	}

	/**
	 * 批量填充标签条和滑动指示条
	 * 
	 * @param titles
	 */
	public void setTitles(List<String> titles) {
		// Old tabs are removed before the empty check, so null or an empty list leaves an empty
		// title row.
		titleContainer.removeAllViews();
		if (titles == null || titles.isEmpty()) {
			return;
		}
		int length = titles.size();
		for (int i = 0; i < length; i++) {
			// The first tab gets no left margin and the last gets no right margin, so neighbouring
			// tabs are 2 * tabMargin apart and the row has no outer margin; a single tab gets
			// neither.
			addTab(titles.get(i), i, (0 != i), (length - 1) != i);
		}
		// Every new title list starts on the first tab, and no callback fires for it.
		selectedIndex = 0;
		View view = titleContainer.getChildAt(selectedIndex);
		setTabSelected(view, true);

		// Must follow adding the tabs, because it measures the filled title row to size the
		// underline row and the root.
		syncWidths();
		updateUnderline(view);

		scrollTo(0, 0);
	}

	/**
	 * 设置滑动指示条宽度和包装布局宽度
	 */
	private void syncWidths() {
		// Measured without constraints, so this is the natural width of all tabs plus their
		// margins, and it is available before layout.
		int tabWidth = measureWidth(titleContainer);
		ViewGroup.LayoutParams lp1 = underlineContainer.getLayoutParams();
		lp1.width = tabWidth;
		underlineContainer.setLayoutParams(lp1);

		ViewGroup.LayoutParams lp2 = rootContainer.getLayoutParams();
		lp2.width = tabWidth;
		rootContainer.setLayoutParams(lp2);
	}

	/**
	 * 設置滑動指示條寬度
	 */
	private void updateUnderline(View view) {
		// Layout has not run yet, so the underline starts at the first tab's natural measured
		// width.
		final int length = measureWidth(view);
		// 指示條
		underlineContainer.removeAllViews();
		// A new ImageView replaces the old one on every call; later moves edit the LinearLayout
		// params it is added with here.
		underline = new ImageView(context);
		underline.setBackgroundColor(underlineColor);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(length, LinearLayout.LayoutParams.MATCH_PARENT);
		underlineContainer.addView(underline, layoutParams);

	}

	/**
	 * 創建標籤
	 * 
	 * @param title
	 * @param position
	 */
	private void addTab(String title, final int position, boolean hasLeftMargin, boolean hasRightMargin) {
		TextView view = new TextView(context);
		view.setText(title);
		view.setPadding(tabPadding, 0, tabPadding, 0);
		view.setGravity(Gravity.CENTER);
		view.setSingleLine(true);
		view.setTextColor(normalColor);
		// tabTextSize is already in pixels after convertDimensions, hence COMPLEX_UNIT_PX.
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
		// The id doubles as the tab index; onClick reads it back as the new selectedIndex.
		view.setId(position);
		view.setOnClickListener(this);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
		        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		if (hasLeftMargin) {
			layoutParams.leftMargin = tabMargin;
		}
		if (hasRightMargin) {
			layoutParams.rightMargin = tabMargin;
		}
		titleContainer.addView(view, layoutParams);
	}

	@Override
	public void onClick(View view) {
		final int newIndex = view.getId();
		// Clicking the current tab does nothing, not even a callback.
		boolean needSelect = (selectedIndex != newIndex);
		if (!needSelect) {
			return;
		}
		View oldView = null;
		try {
			oldView = titleContainer.getChildAt(selectedIndex);
		} catch (Exception e) {
			AppLogger.logException("TabScrollBar", e);
		}
		// With no previous tab there is nothing to deselect, so the click is dropped and
		// selectedIndex stays as it was.
		if (oldView == null) {
			return;
		}
		// Clicks always scroll the bar to centre the new tab.
		switchTab(oldView, view, true);
		// Updated only after switchTab, because switchTab still needs the old tab's view.
		selectedIndex = newIndex;
		// 标签点击事件
		if (scrollListener != null) {
			// Only user clicks report onTabSelected; selectTab changes the tab silently.
			scrollListener.onTabSelected(newIndex);
		}
	}

	/**
	 * 选择指定标签
	 * 
	 * @param index
	 */
	public void selectTab(int index, boolean animate) {
		View oldView = null, newView = null;
		try {
			oldView = titleContainer.getChildAt(selectedIndex);
			newView = titleContainer.getChildAt(index);
		} catch (Exception e) {
			AppLogger.logException("TabScrollBar", e);
		}
		// An index with no child, or a selectedIndex with no child, makes this a no-op.
		if (newView == null || oldView == null) {
			return;
		}
		// animate only controls whether the bar scrolls; the underline follows hasAnimation.
		// Unlike onClick, an index equal to the current one is not skipped and is switched again.
		switchTab(oldView, newView, animate);
		selectedIndex = index;
	}

	/**
	 * 切换标签
	 * 
	 * @param oldView
	 * @param newView
	 */
	private void switchTab(View oldView, View newView, boolean animate) {
		// 设置标签状态
		setTabSelected(oldView, false);
		// The old tab is deselected first, so when both views are the same tab it ends up
		// selected.
		setTabSelected(newView, true);

		// 移动标签指示条
		if (hasAnimation) {
			animateUnderline(oldView, newView);
		} else {
			moveUnderlineTo(newView);
		}
		// 移动标签条
		if (animate) {
			scrollToTab(newView);
		}
	}

	/**
	 * 设置标签状态
	 * 
	 * @param view
	 * @param selected
	 */
	private void setTabSelected(View view, boolean selected) {
		// Despite its name, colorId holds an ARGB colour value, not a resource id.
		int colorId = selected ? selectedColor : normalColor;
		((TextView) view).setTextColor(colorId);
	}

	/**
	 * 移动标签指示条（无动画）
	 * 
	 * @param view
	 */
	private void moveUnderlineTo(View view) {
		// Edits the params of the underline added in updateUnderline, so setTitles must have run
		// first.
		final LinearLayout.LayoutParams underLineLp = (LinearLayout.LayoutParams) underline.getLayoutParams();
		final int viewWidth = view.getWidth();

		underLineLp.width = viewWidth;
		// getLeft is the tab's position inside titleContainer and is used directly as the margin.
		underLineLp.leftMargin = view.getLeft();
		underline.setLayoutParams(underLineLp);
	}

	/**
	 * 移动标签指示条（带动画）
	 * 
	 * @param oldView
	 * @param newView
	 */
	private void animateUnderline(View oldView, View newView) {
		final int newWidth = newView.getWidth();
		// The underline is first laid out at the old tab's left with the new width, then
		// translated by deltaX so it ends at the new tab's left.
		final int oldLeft = oldView.getLeft();
		final int maxRight = titleContainer.getMeasuredWidth();
		// 聚焦控件的右边沿
		int targetRight = oldLeft + newWidth;
		// 主要处理最后一个控件点击的情况，防止指示条显示到容器外面去。
		int newLeft = oldLeft;
		// Example: container 300 wide, old left 200 and new width 120 give a right edge of 320,
		// which is past 300, so newLeft becomes 180 and the bar stays inside the row.
		if (maxRight < targetRight) {
			newLeft = maxRight - newWidth;
		}
		// Example: old left 0 and new left 150 give deltaX 150 pixels.
		int deltaX = newView.getLeft() - newLeft;

		// 下划线行为
		final LinearLayout.LayoutParams underLineLp = (LinearLayout.LayoutParams) underline.getLayoutParams();

		final TranslateAnimation ta = new TranslateAnimation(0, deltaX, 0, 0);
		// Duration in milliseconds is the distance divided by animSpeed in pixels per millisecond.
		// Example: animSpeed 3 and deltaX 450 give 150 ms; deltaX 1200 gives 400, which is capped
		// at 300.
		int duration = Math.abs(deltaX) / animSpeed;
		if (duration > 300) { // 超过300毫秒上限
			duration = 300;
		}
		ta.setDuration(duration);
		// Fill-after keeps the underline at its translated spot once the animation ends; without
		// it, the bar would snap back to newLeft.
		ta.setFillAfter(true);

		underLineLp.width = newWidth;
		underLineLp.leftMargin = newLeft;
		underline.setLayoutParams(underLineLp);

		underline.setAnimation(ta);
		ta.startNow();
	}

	/**
	 * 移动标签条
	 * 
	 * @param tab
	 */
	private void scrollToTab(final View tab) {
		// Posted so the tab's left and width are read after any pending layout, for example right
		// after the tabs are added.
		post(new Runnable() {
			@Override
			public void run() {
				// 选中的tab位置
				final int tabLeft = tab.getLeft();
				// 使文字居中，tab的左边沿位置
				final int scrollLeft = tabLeft - ((getWidth() - tab.getWidth()) / 2);
				// Centres the tab. Example: a bar 400 wide and a tab at left 500 that is 100 wide
				// give 500 - 150 = 350. HorizontalScrollView's smooth scroll keeps the target
				// within its scroll range, so a negative value for early tabs stops at 0.
				smoothScrollTo(scrollLeft, 0);
			}
		});
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollListener != null) {
			scrollListener.onScrolled(l, t);
			// Fires on every scroll change, so the same edge flags are often reported repeatedly.
			scrollListener.onEdgeChanged(isScrolledToEnd(), isScrolledToStart());
		}
	}

	public void setScrollListener(TabScrollCallback listener) {
		this.scrollListener = listener;
	}

	public boolean isScrolledToEnd() {
		if (titleContainer == null) {
			return false;
		}
		// Example: a row 900 wide, a bar 400 wide and scrollX 500 give 900 <= 900, so true; a row
		// narrower than the bar always counts as at its end.
		return titleContainer.getMeasuredWidth() <= getScrollX() + getWidth();
	}

	public boolean isScrolledToStart() {
		return getScrollX() == 0;
	}

	public void setHasAnimation(boolean hasAnimation) {
		this.hasAnimation = hasAnimation;
	}

	/**
	 * 手动测量控件宽度
	 * 
	 * @param view
	 * @return
	 */
	private int measureWidth(View view) {
		if (view == null) {
			return 0;
		}

		// UNSPECIFIED lets the view take its natural size with no bound; the size value 0 is
		// ignored in this mode.
		int wSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int hSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		// 手动測量這個view
		view.measure(wSpec, hSpec);
		int width = view.getMeasuredWidth();

		return width;
	}
}
