/*
 * Makes the filter bar float: the list view carries the main bar as its floating item, and a
 * second, copied bar is pinned in the linear layout and shown or hidden as the list view reports
 * that item's visibility. The copy is built from the same getFilterItems list but without binders,
 * so it only mirrors section and search faces and their texts. Section text updates go to the main
 * bar's views first, then to the copy's views.
 */
package com.garsadex.pocket.uin.common;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garsadex.pocket.uin.common.visibility.ItemVisibilityListener;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 普通本地网络列表, 增加网络筛选控制条 , 悬浮到头部
 *
 * @param <T>
 * @see FilterBar
 */
public abstract class BaseListLNFilterFloatingBarActivity<T> extends BaseListLNFilterBarActivity<T> {

    /**
     * 是否设置filterBar悬浮到上面
     *
     * @return true:FilterBar 悬浮顶部 ， false： filterbar 跟在头部下面
     */
    @Override
    protected boolean isFloatingBar() {
        return true;
    }


    @Override
    public void setupFloatingBar() {
        final FilterBar floatingBar = createFloatingFilterBar();
        // The copy is set as the main bar's cover and gets the search_height dimension as its
        // fixed height.
        getFilterBar().setCover(floatingBar);

        int height = getResources().getDimensionPixelSize(R.dimen.search_height);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        addViewToLinear(floatingBar, params);
        getListView().setFloatingItem(getFilterBar());
        // When the list reports the floating item shown, the copy becomes visible, and when hidden
        // it becomes gone; the checks skip calls that would not change visibility.
        getListView().setFloatingItemWatcher(new ItemVisibilityListener() {
            @Override
            public void onItemShow(View view) {
                if (floatingBar.getVisibility() != View.VISIBLE) {
                    floatingBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onItemHide(View view) {
                if (floatingBar.getVisibility() != View.GONE) {
                    floatingBar.setVisibility(View.GONE);
                }
            }
        });
    }

    protected FilterBar createFloatingFilterBar() {
        FilterBar floatingBar = (FilterBar) inflateView(R.layout.widget_filterbar, null, false);
        // 全局的
        filterItems = getFilterItems();
        if (filterItems == null) {
            filterItems = new ArrayList<BaseListLNFilterBarActivity.FilterItem>();
        }

        floatingBar.setBackgroundColor(0xfffafafa);
        floatingBar.setLeftBtnShow(true);
        // Starts hidden until the list view's watcher shows it.
        floatingBar.setVisibility(View.GONE);
        // 基本设置
        floatingBar.clearFaces();
        floatingBar.clearFaces();
        for (FilterItem item : filterItems) {
            if (item.position == 0) {
                if (item.itemType == 2) {
                    // Faces get a null binder and positions 1 and 2 get no face, so the copy loads
                    // no drop-downs; section text is filled through updateSectionTextBase.
                    floatingBar.addSingleFace(R.layout.my_filterbar_view_section2, null, item.itemId);
                    TextView tvSectionName = (TextView) floatingBar.findViewById(R.id.tv_section_name);
                    if (CollectionUtils.isNotEmpty(item.values)) {
                        sectionName = (TextView) floatingBar.findViewById(R.id.tv_section_name);
                        sectionSubText = (TextView) floatingBar.findViewById(R.id.tv_section_sub_text);
                        updateSectionTextBase(item.selectedIndex, item, sectionSubText, sectionName);
                    }
                } else {
                    floatingBar.addSingleFace((FilterBar.OnSectionBinder) null, item.itemId);
                }
            } else if (item.position == 1) {
                // 1 2 为左右条目
            } else if (item.position == 2) {
            } else if (item.position == 3) {// 3 为搜索条目
                if (item.itemType == 3) {
                    View view = inflateView(R.layout.view_custm_search, null, false);
                    floatingBar.addCustomFace(view, getSearchClickListener(), Integer.MAX_VALUE);
                }

            }

            if (item.position != 2) {
                List<?> c = item.values;
                if (CollectionUtils.isNotEmpty(c)) {
                    // Unlike the main bar, defaultText is used whenever it is set, whatever
                    // selectedIndex is.
                    if (!TextUtils.isEmpty(item.defaultText)) {
                        floatingBar.setSectionText(item.defaultText, item.itemId);

                    } else {
                        floatingBar.setSectionText(c.get(item.selectedIndex).toString(), item.itemId);
                    }
                } else if (!TextUtils.isEmpty(item.defaultText)) {
                    floatingBar.setSectionText(item.defaultText, item.itemId);
                }
            }

            if (item != null) {
                floatingBar.setEllipsize(item.ellipsize, item.itemId);
            }
        }
        return floatingBar;
    }

    private TextView sectionSubText;
    private TextView sectionName;

    @Override
    protected void updateSectionText(int valueIndex, FilterItem item, TextView subText, TextView titleText) {
        // Keeps both bars in step: the main bar's views first, then the copy's captured views once
        // both exist.
        super.updateSectionText(valueIndex, item, subText, titleText);
        // 此处subText 和 sectionSubText 指向的是不同对象
        if ((sectionSubText != null) && (sectionName != null)) {
            updateSectionTextBase(valueIndex, item, sectionSubText, sectionName);
        }
    }

    final void updateSectionTextBase(int valueIndex, FilterItem item, TextView subText, TextView titleText)
    {
        // Calls the base method directly; going through updateSectionText here would call back
        // into this method without end.
        super.updateSectionText(valueIndex, item, subText, titleText);

    }
}
