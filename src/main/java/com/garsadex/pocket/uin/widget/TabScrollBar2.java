/*
 * Scrolls a horizontal row of tab views held in tabContainer and tracks which one is selected. A
 * click reads the child's id as its tab index, shows it as selected and the old one as unselected
 * through their txt_value and txt_line views, notifies the TabScrollListener2, and scrolls to
 * centre the tab. This class adds no tabs itself. For a click to select a child placed in the
 * protected tabContainer, the child must have an id equal to its index, contain both of those
 * views and use this bar as its click listener. Scroll changes are forwarded with an end-of-row
 * flag.
 */
package com.garsadex.pocket.uin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.garsadex.procuratorate.R;

/**
 * 标签带
 */
public class TabScrollBar2 extends HorizontalScrollView implements OnClickListener {

	protected Context context;
	/**
	 * 标签容器
	 */
	protected LinearLayout tabContainer;
	private TabScrollListener2 scrollListener;

	// =========================================================================
	// construct
	// =========================================================================
	public TabScrollBar2(Context context) {
		this(context, null);
	}

	public TabScrollBar2(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	public TabScrollBar2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}

	// =========================================================================
	// members
	// =========================================================================
	/**
	 * 当前选中的标签位置
	 */
	private int selectedIndex = 0;
	/**
	 * Guards initView, so the container is created and added only once.
	 */
	private boolean initialized;

	// =========================================================================
	// inner classes
	// =========================================================================
	/**
	 * 标签滑动监听器
	 */
	public static interface TabScrollListener2 {

		void onScrolled(int currentX, int currentY);

		/**
		 * 标签被选中
		 * 
		 * @param position
		 */
		void onTabSelected(int position);

		void onEdgeChanged(boolean scrolledToEnd);

	}

	private void initView(Context context, AttributeSet attrs) {
		if (initialized) {
			return;
		}
		initialized = true;
		this.context = context;

		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		setOverScrollMode(OVER_SCROLL_NEVER);
		tabContainer = new LinearLayout(context);
		tabContainer.setOrientation(LinearLayout.HORIZONTAL);
		// Wrap-content width lets the row grow past the bar and scroll; fill-viewport stretches it
		// when it is narrower.
		addView(tabContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
		        ViewGroup.LayoutParams.MATCH_PARENT));
	}

	// =========================================================================
	// override method
	// =========================================================================
	@Override
	public void onClick(View view) {
		final int newIndex = view.getId();
		// Clicking the tab that is already selected does nothing.
		boolean needSelect = (selectedIndex != newIndex);
		if (!needSelect) {
			return;
		}

		// The new tab is marked first; setTabSelected ignores indexes with no child, so an old
		// index without a view only skips the deselect.
		setTabSelected(newIndex, true);
		setTabSelected(selectedIndex, false);

		// 标签点击事件
		if (scrollListener != null) {
			scrollListener.onTabSelected(newIndex);
		}

		// Runs before selectedIndex changes, since it only needs the new index.
		scrollToTab(newIndex);

		// 重设选中的标签ID
		selectedIndex = newIndex;
	}

	private void setTabSelected(int index, boolean selected) {
		View tabView = tabContainer.getChildAt(index);
		if (tabView == null) {
			return;
		}

		View tv = tabView.findViewById(R.id.txt_value);
		// Sets the view's selected state, which state-aware drawables and colours respond to.
		tv.setSelected(selected);
		View line = tabView.findViewById(R.id.txt_line);
		// INVISIBLE rather than GONE keeps the line's space, so the tab's size does not change.
		line.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * 移动标签条
	 * 
	 * @param index
	 */
	private void scrollToTab(int index) {
		View tab = tabContainer.getChildAt(index);
		if (tab == null) {
			return;
		}

		// 选中的tab位置
		final int tabLeft = tab.getLeft();
		// 使文字居中，tab的左边沿位置
		final int scrollLeft = tabLeft - ((getWidth() - tab.getWidth()) / 2);
		// Unlike TabScrollBar, this is not posted, so it uses the current layout. Example: a bar
		// 400 wide and a tab at left 500 that is 100 wide scroll to 350.
		smoothScrollTo(scrollLeft, 0);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollListener != null) {
			scrollListener.onScrolled(l, t);
			scrollListener.onEdgeChanged(isScrolledToEnd());
		}
	}

	// =========================================================================
	// getter/setter
	// =========================================================================
	public boolean isScrolledToEnd() {
		if (tabContainer == null) {
			return false;
		}
		// True when the row's right edge is in view, or when the row is narrower than the bar.
		return tabContainer.getMeasuredWidth() <= getScrollX() + getWidth();
	}

	public void setScrollListener(TabScrollListener2 listener) {
		this.scrollListener = listener;
	}
}
