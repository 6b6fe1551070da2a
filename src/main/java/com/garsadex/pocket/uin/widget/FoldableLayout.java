/*
 * Lays its children out in a single line along a main axis and can fold them, so that only the
 * first foldableCount minus one items stay attached, plus an optional expander view that toggles
 * folding when clicked. Views cut off by folding are detached and kept in foldedViews in their
 * original order. fold, unfold, addItem, showOnly and updateFoldState move views between the group
 * and that list. updateExpander then attaches the expander at child index 0 or removes it.
 * Measurement and layout read the items first and the expander last, through abstract axis mappers
 * that let a subclass choose which screen axis is the main one.
 */
package com.garsadex.pocket.uin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.garsadex.procuratorate.R;
import com.garsadex.pocket.utils.CollectionUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public abstract class FoldableLayout extends DiyViewGroup {
	/** 折叠状态展开栏 */
	protected View expander;

	/**
	 * Plain margin layout params; checkLayoutParams accepts only this type, so children added
	 * through addView end up carrying it, which the casts in measureChildren and onLayout rely on.
	 */
	public static class FoldableLayoutParams extends MarginLayoutParams {

		public FoldableLayoutParams(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public FoldableLayoutParams(int width, int height) {
			super(width, height);
		}

		public FoldableLayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}

	public FoldableLayout(Context context) {
		super(context);
	}

	public FoldableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FoldableLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FoldableLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	/** 添加子元素 */
	public void addItem(View childView) {
		int foldedCount = getFoldableCount();
		int childNum = getChildCount();

		// Overflow is held back only when an expander exists; with no expander every new item is
		// attached directly, even while folded.
		if (expander != null && isFolded()) {
			// 折叠状态，多余元素也折叠
			int normalChildCount = indexOfChild(expander) < 0 ? childNum : childNum - 1;
			// Example: folded with foldableCount 3 and two items attached, the new view goes
			// straight into foldedViews without being attached, so it appears only after unfold.
			if (normalChildCount >= foldedCount - 1) {
				// 超出上限，多余view实际上不添加，但是管理
				foldedViews.add(childView);
			} else {
				// 不超出上限，直接添加
				addView(childView);
			}
		} else {
			// 非折叠状态，所有view直接添加
			addView(childView);
		}
		// Re-checked after every add, so the expander appears once unfolded items reach
		// foldableCount, or once folded overflow exists.
		updateExpander();
	}

	/**
	 * 只保留给定的子view
	 * 
	 * @param childView
	 */
	public void showOnly(View childView) {
		// 判断是否已经添加过
		boolean added = indexOfChild(childView) >= 0;
		// Membership is checked among both attached children and held views, before everything is
		// cleared.
		if (!added) {
			added = foldedViews.indexOf(childView) >= 0;
		}

		// This also detaches the expander; updateExpander below decides whether to reattach it.
		removeAllViews();
		foldedViews.clear();

		if (added) {
			// The kept view is parked in foldedViews so that rebalance attaches it; with
			// foldableCount 1 it stays parked, and a view that was never added leaves the group
			// empty.
			foldedViews.add(childView);
		}
		rebalance();
		updateExpander();
	}

	/**
	 * 移除所有子view
	 */
	public void clearItems() {
		// Clears attached items, the expander and held views; with no items left, updateExpander
		// reattaches the expander only if unfolded with foldableCount zero or less.
		removeAllViews();
		foldedViews.clear();

		updateExpander();
	}

	/**
	 * 统计当前显示的item数，不含展开按钮
	 */
	public int getItemCount() {
		// Counts attached items only; views held in foldedViews are not included, so a folded
		// layout reports just its visible items.
		int size = getChildCount();
		if (expander != null && indexOfChild(expander) >= 0) {
			return size - 1;
		}
		return size;
	}

	/** 设置折叠状态下的展开标志按钮 */
	public void setExpander(View expander) {
		// The old expander loses its toggle listener and is detached before it is replaced;
		// passing null only removes it.
		if (this.expander != null) {
			this.expander.setOnClickListener(null);
			removeView(this.expander);
		}

		this.expander = expander;

		if (expander != null) {
			// Each click flips the fold state, which in turn fires the fold listener.
			expander.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isFolded()) {
						unfold();
					} else {
						fold();
					}
				}
			});

			// Order matters: overflow is moved out first, so updateExpander sees the final item
			// count when it decides whether to attach the new expander.
			updateFoldState();
			updateExpander();
			requestLayout();
		}
	}

	/** 折叠状态变更事件监听 */
	public static interface OnFoldChangeListener {
		/** 展开事件 */
		public void onUnfold();

		/** 收缩事件 */
		public void onFold();
	}

	/**
	 * Notified at the end of fold and unfold, after the children have been moved and a layout has
	 * been requested.
	 */
	private OnFoldChangeListener foldChangeListener;

	public void setOnFoldChangeListener(OnFoldChangeListener l) {
		this.foldChangeListener = l;
	}

	public void notSupported() {
		throw new UnsupportedOperationException();
	}

	public void fold() {
		// Keeps the first foldableCount minus one items attached, shifted by one when the expander
		// occupies index 0, and moves the rest into foldedViews.
		folded = 1;

		int offset = foldableCount - 1;
		if (expander != null && indexOfChild(expander) >= 0) {
			offset++;
		}

		// Inserting each view at the same position while walking backwards keeps the original
		// order after any views already held. Example: foldableCount 3 with children E, A, B, C, D
		// (E the expander) gives offset 3; D and then C are removed, so foldedViews becomes [C, D]
		// and E, A, B stay attached.
		int start = foldedViews.size();
		int last = getChildCount() - 1;
		for (int i = last; i >= offset; i--) {
			foldedViews.add(start, getChildAt(i));
			removeViewAt(i);
		}

		// updateExpander is not called here, so the expander stays attached as it was.
		onFolded();

		requestLayout();

		if (this.foldChangeListener != null) {
			this.foldChangeListener.onFold();
		}
	}

	public void unfold() {
		folded = 0;

		// Held views are appended after the attached ones in their stored order, then the list is
		// emptied.
		for (View v : foldedViews) {
			addView(v);
		}
		foldedViews.clear();

		onUnfolded();

		requestLayout();

		if (this.foldChangeListener != null) {
			this.foldChangeListener.onUnfold();
		}
	}

	/**
	 * Hook run after views are moved out and before requestLayout and the listener; empty here.
	 */
	protected void onFolded() {

	}

	/**
	 * Hook run after held views are reattached and before requestLayout and the listener; empty
	 * here.
	 */
	protected void onUnfolded() {

	}

	public boolean isFolded() {
		// Only the value 1 counts as folded; the XML attribute is read as an int, so any other
		// value behaves as unfolded.
		return folded == 1;
	}

	/**
	 * 专门修改折叠数量
	 * 
	 * @param count
	 */
	public void setFoldableCount(int count) {
		// No views are moved here; while folded, measure and layout show at most count minus one
		// attached items, but held views come back only through unfold or a refill.
		foldableCount = count;
		requestLayout();
	}

	/**
	 * 获取设置的展开item数（包括显示框）
	 */
	public int getFoldableCount() {
		// Includes the expander slot, so a folded layout shows this value minus one items.
		return foldableCount;
	}

	/** 折叠起来暂存的子view */
	private List<View> foldedViews = new LinkedList<View>();

	/** 折叠总数 */
	private int foldableCount;

	/** 是否折叠 */
	private int folded;

	@Override
	protected void assignDefaultXml() {
		super.assignDefaultXml();
		// Defaults: two slots, meaning one visible item plus the expander when folded, and
		// starting unfolded.
		foldableCount = 2;
		folded = 0;
	}

	@Override
	protected void assignXml(AttributeSet xml) {
		super.assignXml(xml);

		if (xml != null) {
			TypedArray ta = this.context.obtainStyledAttributes(xml, R.styleable.FoldableLayout);
			if (ta != null) {
				// Positions 0 and 1 of the FoldableLayout styleable supply the slot count and the
				// fold flag; missing attributes keep the current values.
				foldableCount = ta.getInt(0, foldableCount);
				folded = ta.getInt(1, folded);

				// Recycled after reading, as TypedArray requires.
				ta.recycle();
			}
		}
	}

	@Override
	protected void xmlTakeEffects() {
		super.xmlTakeEffects();

		// Descendants are offered focus first, and the group itself is not focusable in either
		// touch or non-touch mode.
		setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
		setFocusable(false);
		setFocusableInTouchMode(false);
	}

	/**
	 * 根据子view数量和折叠状态，添加或移除展开按钮
	 */
	protected void updateExpander() {
		if (expander != null) {
			// 是否当前已经存在
			int index = indexOfChild(expander);
			int childNum = getChildCount();
			if (index >= 0) {
				childNum--;
			}

			// Attach when unfolded with at least foldableCount items, or when folded with exactly
			// foldableCount minus one items and overflow held. Example: foldableCount 3, unfolded
			// with three items gives 3 >= 3, so the expander is attached; folded with two items
			// and an empty foldedViews detaches it.
			if (!isFolded() && childNum >= getFoldableCount() || isFolded() && childNum == getFoldableCount() - 1 && !foldedViews.isEmpty()) {
				// 展开状态，子元素数量达到折叠数，或者，折叠状态，有多余折叠视图
				if (index < 0) {
					// 如果不存在，添加
					addView(expander, 0);
					// Index 0 puts it ahead of the items; measure and layout depend on this when
					// they read items from index 1 and place the expander last.
					requestLayout();
				}
			} else {
				// 不符合条件，已经存在就删除
				if (index >= 0) {
					removeViewAt(index);
				}
			}
		}
	}

	/**
	 * 调整待折叠view和子元素数平衡，一般在updateExpander之前运行，非必要，谨慎暴露此方法到public
	 */
	private void rebalance() {
		// 调整到正常数量，谨慎处理expander
		int visibleCount = getFoldableCount();
		int childNum = getChildCount();
		if (expander != null && indexOfChild(expander) >= 0) {
			childNum--;
		}

		if (childNum < visibleCount - 1 && !foldedViews.isEmpty()) {
			// 数量不够的情况，调整
			int needRefill = visibleCount - 1 - childNum;
			// The iterator drops each view from foldedViews as it is attached, so a refilled view
			// is not held twice.
			ListIterator<View> it = foldedViews.listIterator();
			while (it.hasNext() && needRefill > 0) {
				View childView = it.next();
				addView(childView);
				it.remove();
				needRefill--;
			}
		} else if (childNum >= visibleCount) {
			// 数量过多的情况，调整
			int numOffset = childNum - visibleCount + 1;
			while (numOffset > 0) {
				View childView = getChildAt(getChildCount() - 1);
				// 最后一个view记入折叠列表
				foldedViews.add(0, childView);
				numOffset--;
			}
		}
	}

	/**
	 * Brings the attached children in line with the current fold flag. When folded, it trims to
	 * foldableCount minus one items exactly as fold does; when unfolded, it reattaches every held
	 * view. Unlike fold and unfold, it neither fires the listener nor requests a layout.
	 */
	protected void updateFoldState() {
		if (isFolded()) {
			int childNum = getChildCount();
			boolean expanderExist = false;
			if (expander != null && indexOfChild(expander) >= 0) {
				childNum--;
				expanderExist = true;
			}

			int fowardCount = getFoldableCount();
			// Trimming happens only with at least foldableCount items, one more than a folded
			// layout shows.
			if (childNum >= fowardCount) {
				// 子元素数量为折叠数减一
				int offset = fowardCount - 1;
				if (expanderExist) {
					offset++;
				}

				// offset以后元素移除
				int start = foldedViews.size();
				int last = getChildCount() - 1;
				for (int i = last; i >= offset; i--) {
					foldedViews.add(start, getChildAt(i));
					removeViewAt(i);
				}
			}
		} else {
			// 展开状态
			if (CollectionUtils.isNotEmpty(foldedViews)) {
				// 将临时储存的加回来
				for (View v : foldedViews) {
					addView(v);
				}
				foldedViews.clear();
			}
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		// Returning false makes ViewGroup convert other params through generateLayoutParams(p)
		// before attaching the child.
		return p instanceof FoldableLayoutParams;
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new FoldableLayoutParams(getContext(), attrs);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new FoldableLayoutParams(p);
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		// Default for children added without params: match parent width, wrap content height.
		return new FoldableLayoutParams(FoldableLayoutParams.MATCH_PARENT, FoldableLayoutParams.WRAP_CONTENT);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Whatever the superclass measures is replaced by the setMeasuredDimension call at the end
		// of measureChildren.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		measureChildren(MeasureSpec.getMode(widthMeasureSpec), MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getMode(heightMeasureSpec),
				MeasureSpec.getSize(heightMeasureSpec));
	}

	/**
	 * Direct addView calls bypass foldedViews and updateExpander, so neither the fold limit nor
	 * the expander is re-evaluated; addItem does both.
	 */
	@Deprecated
	@Override
	public void addView(View child) {
		super.addView(child);
	}

	@Deprecated
	@Override
	public void addView(View child, int index) {
		super.addView(child, index);
	}

	@Deprecated
	@Override
	public void addView(View child, int width, int height) {
		super.addView(child, width, height);
	}

	@Deprecated
	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		super.addView(child, params);
	}

	@Deprecated
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
	}

	@Deprecated
	@Override
	public void removeAllViews() {
		// Also detaches the expander; foldedViews is not touched, which is why clearItems and
		// showOnly clear it separately.
		super.removeAllViews();
	}

	/**
	 * 获取折叠点起始值
	 */
	protected abstract int getFoldingStart();

	/**
	 * 获取主轴方向非折叠起点
	 */
	protected abstract int getNonFoldingStart();

	/**
	 * 按给定的尺寸调节子view的高度和宽度
	 */
	protected void measureChildren(int widthMode, int width, int heightMode, int height) {
		// Items are measured one after another: their main sizes and spacing are summed and the
		// largest cross size is kept. The expander is then measured the same way and appended.
		int mainSize = 0;
		int crossSizeMax = 0;

		int paddingLeft = getPaddingLeft();
		int paddingTop = getPaddingTop();
		int paddingRight = getPaddingRight();
		int paddingBottom = getPaddingBottom();

		// When attached, the expander sits at index 0, so items are read from index 1 on and the
		// expander is handled after them.
		boolean expanderIncluded = expander != null && indexOfChild(expander) >= 0;
		int allSize = expanderIncluded ? getChildCount() - 1 : getChildCount();
		// 折叠后最多可展开子元素数量
		int count = 0;

		if (isFolded()) {
			// A folded layout shows at most foldableCount minus one items even if more are
			// attached; for example, foldableCount 3 with five attached items measures two.
			count = Math.min(getFoldableCount() - 1, allSize);
		} else {
			count = expanderIncluded ? getChildCount() - 1 : getChildCount();
		}

		count = Math.min(count, allSize);

		for (int i = 0; i < count; i++) {
			View child = expanderIncluded ? getChildAt(i + 1) : getChildAt(i);
			FoldableLayoutParams layoutparam = (FoldableLayoutParams) child.getLayoutParams();

			int childCrossMeasureSpec;
			int childMainMeasureSpec;
			if (layoutparam != null) {

				// Cross size: match parent gets the parent's cross size minus padding, exactly
				// when the parent's cross mode is exact; wrap content is capped at that size; a
				// fixed value is used exactly.
				if (getCrossLayoutSize(layoutparam) == LayoutParams.MATCH_PARENT) {
					// 尺寸设置为匹配父元素：高/宽
					if (getCrossAxisSize(widthMode, heightMode) == MeasureSpec.EXACTLY) {
						// 高度有明确值，或者宽度有明确值
						childCrossMeasureSpec = MeasureSpec.makeMeasureSpec(
								getCrossAxisSize(width - paddingLeft - paddingRight, height - paddingTop - paddingBottom), MeasureSpec.EXACTLY);
					} else if (widthMode == MeasureSpec.AT_MOST) {
						// 取最大值
						childCrossMeasureSpec = MeasureSpec.makeMeasureSpec(
								getCrossAxisSize(width - paddingLeft - paddingRight, height - paddingTop - paddingBottom), MeasureSpec.AT_MOST);
					} else {
						// 否则暂时不能设置，设置为0
						childCrossMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
					}
				} else if (getCrossLayoutSize(layoutparam) == LayoutParams.WRAP_CONTENT) {
					// 跟随内容，非上级最好
					if (getCrossAxisSize(widthMode, heightMode) == MeasureSpec.EXACTLY || getCrossAxisSize(widthMode, heightMode) == MeasureSpec.AT_MOST) {
						// 已设定上级值，子view取最大值否则由自己决定
						childCrossMeasureSpec = MeasureSpec.makeMeasureSpec(
								getCrossAxisSize(width - paddingLeft - paddingRight, height - paddingTop - paddingBottom), MeasureSpec.AT_MOST);
					} else {
						// 否则暂时不能设置，设置为0
						childCrossMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
					}
				} else {
					// 具体值，例如50dp,100dp
					childCrossMeasureSpec = MeasureSpec.makeMeasureSpec(getCrossLayoutSize(layoutparam), MeasureSpec.EXACTLY);
				}

				// The main size stays unconstrained unless the item has a fixed size, because the
				// group's main extent is the sum of its items.
				if (getMainLayoutSize(layoutparam) == LayoutParams.MATCH_PARENT || getMainLayoutSize(layoutparam) == LayoutParams.WRAP_CONTENT) {
					// 子元素自己可以算出元素实际尺寸
					childMainMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
				} else {
					// 具体值，例如50dp,100dp
					childMainMeasureSpec = MeasureSpec.makeMeasureSpec(getMainLayoutSize(layoutparam), MeasureSpec.EXACTLY);
				}
			} else {
				// 获取上级偏折叠轴尺寸
				if (getCrossAxisSize(widthMode, heightMode) == MeasureSpec.EXACTLY || getCrossAxisSize(widthMode, heightMode) == MeasureSpec.AT_MOST) {
					// 已设定上级值，子view取最大值否则由自己决定
					childCrossMeasureSpec = MeasureSpec.makeMeasureSpec(
							getCrossAxisSize(width - paddingLeft - paddingRight, height - paddingTop - paddingBottom), MeasureSpec.AT_MOST);
				} else {
					// 否则暂时不能设置，设置为0
					childCrossMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
				}
				// 子元素自己可以算出元素实际尺寸
				childMainMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			}

			// 设置子View大小
			child.measure(toLeft(childMainMeasureSpec, childCrossMeasureSpec), toTop(childMainMeasureSpec, childCrossMeasureSpec));
			// The specs were passed through toLeft and toTop to become width and height specs;
			// getMainAxisSize and getCrossAxisSize map the measured width and height back onto the
			// two axes.
			int childWidth = child.getMeasuredWidth();
			int childheight = child.getMeasuredHeight();

			// 折叠轴
			crossSizeMax = getCrossAxisSize(childWidth, childheight) > crossSizeMax ? getCrossAxisSize(childWidth, childheight) : crossSizeMax;
			// Example: items with main sizes 40, 50 and 60 and spacing 8 each give mainSize 174;
			// cross sizes 90, 100 and 80 leave crossSizeMax at 100.
			mainSize += getMainAxisSize(childWidth, childheight);

			if (layoutparam != null) {
				// Measurement adds getMainSpacing for each item while onLayout advances by the
				// start and end margins, so the measured length matches the laid-out length only
				// when the spacing equals their sum.
				mainSize += getMainSpacing(layoutparam);
			}
		}

		// The expander gets the same spec rules as an item, and its size is added after the items,
		// matching its position at the end in onLayout.
		if (expanderIncluded) {
			View child = expander;
			FoldableLayoutParams layoutparam = (FoldableLayoutParams) child.getLayoutParams();

			int childCrossMeasureSpec;
			int childMainMeasureSpec;
			if (layoutparam != null) {

				if (getCrossLayoutSize(layoutparam) == LayoutParams.MATCH_PARENT) {
					// 尺寸设置为匹配父元素：高/宽
					if (getCrossAxisSize(widthMode, heightMode) == MeasureSpec.EXACTLY) {
						// 高度有明确值，或者宽度有明确值
						childCrossMeasureSpec = MeasureSpec.makeMeasureSpec(
								getCrossAxisSize(width - paddingLeft - paddingRight, height - paddingTop - paddingBottom), MeasureSpec.EXACTLY);
					} else if (widthMode == MeasureSpec.AT_MOST) {
						// 取最大值
						childCrossMeasureSpec = MeasureSpec.makeMeasureSpec(
								getCrossAxisSize(width - paddingLeft - paddingRight, height - paddingTop - paddingBottom), MeasureSpec.AT_MOST);
					} else {
						// 否则暂时不能设置，设置为0
						childCrossMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
					}
				} else if (getCrossLayoutSize(layoutparam) == LayoutParams.WRAP_CONTENT) {
					// 跟随内容，非上级最好
					if (getCrossAxisSize(widthMode, heightMode) == MeasureSpec.EXACTLY || getCrossAxisSize(widthMode, heightMode) == MeasureSpec.AT_MOST) {
						// 已设定上级值，子view取最大值否则由自己决定
						childCrossMeasureSpec = MeasureSpec.makeMeasureSpec(
								getCrossAxisSize(width - paddingLeft - paddingRight, height - paddingTop - paddingBottom), MeasureSpec.AT_MOST);
					} else {
						// 否则暂时不能设置，设置为0
						childCrossMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
					}
				} else {
					// 具体值，例如50dp,100dp
					childCrossMeasureSpec = MeasureSpec.makeMeasureSpec(getCrossLayoutSize(layoutparam), MeasureSpec.EXACTLY);
				}

				if (getMainLayoutSize(layoutparam) == LayoutParams.MATCH_PARENT || getMainLayoutSize(layoutparam) == LayoutParams.WRAP_CONTENT) {
					// 子元素自己可以算出元素实际尺寸
					childMainMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
				} else {
					// 具体值，例如50dp,100dp
					childMainMeasureSpec = MeasureSpec.makeMeasureSpec(getMainLayoutSize(layoutparam), MeasureSpec.EXACTLY);
				}
			} else {
				// 获取上级偏折叠轴尺寸
				if (getCrossAxisSize(widthMode, heightMode) == MeasureSpec.EXACTLY || getCrossAxisSize(widthMode, heightMode) == MeasureSpec.AT_MOST) {
					// 已设定上级值，子view取最大值否则由自己决定
					childCrossMeasureSpec = MeasureSpec.makeMeasureSpec(
							getCrossAxisSize(width - paddingLeft - paddingRight, height - paddingTop - paddingBottom), MeasureSpec.AT_MOST);
				} else {
					// 否则暂时不能设置，设置为0
					childCrossMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
				}
				// 子元素自己可以算出元素实际尺寸
				childMainMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			}

			// 设置子View大小
			child.measure(toLeft(childMainMeasureSpec, childCrossMeasureSpec), toTop(childMainMeasureSpec, childCrossMeasureSpec));
			int childWidth = child.getMeasuredWidth();
			int childheight = child.getMeasuredHeight();

			// 折叠轴
			crossSizeMax = getCrossAxisSize(childWidth, childheight) > crossSizeMax ? getCrossAxisSize(childWidth, childheight) : crossSizeMax;
			mainSize += getMainAxisSize(childWidth, childheight);

			if (layoutparam != null) {
				mainSize += getMainSpacing(layoutparam);
			}
		}

		// 如果是wrap_content设置高度为最大值
		int wrapContentWidth = crossSizeMax + getPaddingLeft() + getPaddingRight();

		// The cross extent is the widest child plus padding, replaced by the parent size when
		// exact and capped by it when at most. Example: widest child 100 with padding 10 and 10
		// gives 120, capped to 100 under an at-most limit of 100.
		if (getCrossAxisSize(widthMode, heightMode) == MeasureSpec.EXACTLY) { // 如果宽度模式是精确的，直接设置进去
			wrapContentWidth = getCrossAxisSize(width, height);
		} else if (getCrossAxisSize(widthMode, heightMode) == MeasureSpec.AT_MOST) {
			// 但是如果是有最大约束，即warp_content默认的效果，首先判断是否超过了容器的宽度
			if (wrapContentWidth > getCrossAxisSize(width, height)) {
				wrapContentWidth = getCrossAxisSize(width, height);
			}
		}

		// 小于建议的最小尺寸时，使用最小尺寸
		int widthWithMinWidth = getSuggestedMinimumWidth();
		int heightWithMinHeight = getSuggestedMinimumHeight();
		if (wrapContentWidth < getCrossAxisSize(widthWithMinWidth, heightWithMinHeight)) {
			wrapContentWidth = getSuggestedMinimumWidth();
		}

		// The main extent is the sum from above, with no padding added and no clamping to the
		// parent's limit.
		if (mainSize < getMainAxisSize(widthWithMinWidth, heightWithMinHeight)) {
			mainSize = getSuggestedMinimumHeight();
		}

		// 设置自身测量尺寸
		setMeasuredDimension(toLeft(mainSize, wrapContentWidth), toTop(mainSize, wrapContentWidth));
		Log.e("test", "onMeasure  height = " + toTop(mainSize, wrapContentWidth));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Uses the same visible count as measureChildren, so only the items that were measured get
		// positioned.
		boolean expanderIncluded = expander != null && indexOfChild(expander) >= 0;
		int allSize = expanderIncluded ? getChildCount() - 1 : getChildCount();
		// 折叠后最多可展开子元素数量
		int count = 0;

		if (isFolded()) {
			count = Math.min(getFoldableCount() - 1, allSize);
		} else {
			count = expanderIncluded ? getChildCount() - 1 : getChildCount();
		}

		count = Math.min(count, allSize);

		// 初始化View起始坐标
		int mainStart = getFoldingStart();
		int crossStart = getNonFoldingStart();

		for (int i = 0; i < count; i++) {
			View child = expanderIncluded ? getChildAt(i + 1) : getChildAt(i);
			FoldableLayoutParams layoutparam = (FoldableLayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth();
			int childheight = child.getMeasuredHeight();
			int actualMainSize = getMainAxisSize(childWidth, childheight);
			int actualCrossSize = getCrossAxisSize(childWidth, childheight);

			if (layoutparam != null) {
				// Each item is shifted by its start margin and placed at its measured size, then
				// the cursor moves past it and its end margin; the cross position is the same for
				// every item. Example: cursor 0, margins 4 and 4 and size 40 place it at 4 to 44,
				// and the next item starts from 48.
				mainStart += getMainStartMargin(layoutparam);
			}

			int leftControl = toLeft(mainStart, crossStart);
			int topControl = toTop(mainStart, crossStart);
			int rightControl = toLeft(mainStart + actualMainSize, crossStart + actualCrossSize);
			int bottomControl = getCrossAxisSize(mainStart + actualMainSize, crossStart + actualCrossSize);

			// 进行子View的布局
			child.layout(leftControl, topControl, rightControl, bottomControl);

			mainStart += getMainAxisSize(childWidth, childheight);
			mainStart += getMainEndMargin(layoutparam);
		}

		// The expander is placed last along the main axis, after the items, even though it is
		// child 0.
		if (expanderIncluded) {
			// 同上一段代码
			View child = expander;
			FoldableLayoutParams layoutparam = (FoldableLayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth();
			int childheight = child.getMeasuredHeight();
			int actualMainSize = getMainAxisSize(childWidth, childheight);
			int actualCrossSize = getCrossAxisSize(childWidth, childheight);

			if (layoutparam != null) {
				mainStart += getMainStartMargin(layoutparam);
			}
			child.layout(toLeft(mainStart, crossStart), toTop(mainStart, crossStart), toLeft(mainStart + actualMainSize, crossStart + actualCrossSize),
					getCrossAxisSize(mainStart + actualMainSize, crossStart + actualCrossSize));
			mainStart += getMainAxisSize(childWidth, childheight);
			mainStart += getMainEndMargin(layoutparam);
		}
	}

	/**
	 * 将传入的两个参数按传入的方式排列（控制项）
	 * 默认配置：先折叠项后非折叠项，先main后cross
	 * 
	 * @param mainValue
	 * @param crossValue
	 */
	protected abstract int toLeft(int mainValue, int crossValue);

	/**
	 * 将传入的两个参数按传入的方式排列（额外项）
	 * 默认配置：先折叠项后非折叠项，先main后cross
	 * 
	 * @param mainValue
	 * @param crossValue
	 */
	protected abstract int toTop(int mainValue, int crossValue);

	/**
	 * 获取折叠的尺寸（主要方向）
	 * 
	 * @param width
	 * @param height
	 */
	protected abstract int getMainAxisSize(int width, int height);

	/**
	 * 获取非折叠的尺寸（次要方向）
	 * 
	 * @param width
	 * @param height
	 */
	protected abstract int getCrossAxisSize(int width, int height);

	/**
	 * 从布局中获取折叠轴详尽尺寸
	 * 
	 * @param layoutparam
	 */
	protected abstract int getMainLayoutSize(FoldableLayoutParams layoutparam);

	/**
	 * 从布局中获取次要轴详尽尺寸
	 * 
	 * @param layoutparam
	 */
	protected abstract int getCrossLayoutSize(FoldableLayoutParams layoutparam);

	/**
	 * 在布局中主要轴方向开始位置的margin(比如，水平方向，就是left)，子类需要自行定义这种margin
	 * 
	 * @param layoutparam
	 */
	protected abstract int getMainStartMargin(FoldableLayoutParams layoutparam);

	/**
	 * 在布局中主要轴方向结束位置的margin(比如，水平方向，就是right)，子类需要自行定义这种margin
	 * 
	 * @param layoutparam
	 */
	protected abstract int getMainEndMargin(FoldableLayoutParams layoutparam);

	/** 测量时主要轴方向附加的间距 */
	protected abstract int getMainSpacing(FoldableLayoutParams layoutparam);
}
