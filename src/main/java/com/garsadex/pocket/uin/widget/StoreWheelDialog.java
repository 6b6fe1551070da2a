/*
 * Builds a three-wheel province, city and county picker from a RegionResponse, on top of
 * WheelDialog. The constructor fills the wheels tagged 1, 2 and 3 from the first province and its
 * first city. It then registers the dialog as the change listener on each wheel. Turning the
 * province wheel reloads the cities and then the counties, while turning the city wheel reloads
 * only the counties.
 */
package com.garsadex.pocket.uin.widget;

import android.content.Context;

import com.garsadex.pocket.sangforwidget.datetime.wheel.WheelView;
import com.garsadex.pocket.store.entity.City;
import com.garsadex.pocket.store.entity.County;
import com.garsadex.pocket.store.entity.Province;
import com.garsadex.pocket.store.entity.RegionResponse;

/**
 * 类描述： 省,市,县 之间的滚轮关系
 */


public class StoreWheelDialog extends WheelDialog {
    private RegionResponse catalog;

    private Object[] categories;
    private Object[] subcategories;
    private Object[] items;

    /** 初始选中的省、市下标 */
    private int groupIndex;
    private int itemIndex;

    @Deprecated
    public StoreWheelDialog(Context context, Object[]... items) {
        super(context, items);
    }

    public StoreWheelDialog(Context context, RegionResponse pCatalog) {
        // The base constructor starts with one empty wheel. That wheel stays if there are no
        // provinces or the first province has no cities, because the tagged wheels are built only
        // after those checks pass.
        this(context, new Object[][] { new Object[0] });

        catalog = pCatalog;
        if (catalog != null && catalog.provinces != null) {
            categories = catalog.getProvinceArray();
            if (categories != null && categories.length > 0) {
                subcategories = ((Province)categories[groupIndex]).getCityArray();
                if (subcategories != null && subcategories.length > 0) {
                    items = ((City)subcategories[itemIndex]).getCountyArray();
                    if (items == null) {
                        items = new County[0];
                    }
                    // onChanged and setWheelItems find the province, city and county wheels by
                    // these tags. createTaggedWheels removes the placeholder wheel first.
                    createTaggedWheels(new Object[] { 1, 2, 3 }, categories, subcategories, items);
                    // The base class never registers the dialog as a wheel listener, so without
                    // this call turning a wheel would not cascade.
                    refreshWheels();
                }
            }
        }
    }

    /*** 为每个滚轮重新注册滚动变化监听 */
    protected void refreshWheels() {
        if (wheelViews != null) {
            for (WheelView w : wheelViews) {
                // Clearing the listeners first keeps the dialog registered only once per wheel,
                // even if this method runs again.
                w.clearChangingListeners();
                w.addChangingListener(this);
            }
        }
    }

    /** 选定省 */
    private void selectCategory(int selected) {
        if (categories != null && selected < categories.length) {
            subcategories = ((Province)categories[selected]).getCityArray();
            if (subcategories == null) {
                subcategories = new City[0];
            }
            // The city list is replaced before the city position is read, so that position is
            // already clamped. For example, a city wheel at 5 under a province with 3 cities moves
            // to 2, and the counties of city 2 load.
            setWheelItems(Integer.valueOf(2), subcategories);
            // Index 1 of wheelViews is the wheel tagged 2, because createTaggedWheels adds the
            // wheels in tag order.
            selectSubcategory(getCurrentItem2(1));
        }
    }

    /** 选定市 */
    private void selectSubcategory(int selected) {
        if (subcategories != null && selected < subcategories.length) {
            items = ((City)subcategories[selected]).getCountyArray();
            if (items == null) {
                items = new County[0];
            }
            setWheelItems(Integer.valueOf(3), items);
        } else {
            // If the position is past the end of the city list, the county wheel is emptied rather
            // than left showing the previous counties.
            items = new County[0];
            setWheelItems(Integer.valueOf(3), items);
        }
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        super.onChanged(wheel, oldValue, newValue);
        Object tag = wheel.getTag();
        
        // Only tags 1 and 2 cascade, because the county wheel has nothing below it.
        if (tag instanceof Integer) {
            switch ((Integer)tag) {
                case 1:
                    selectCategory(newValue);
                    break;
                case 2:
                    selectSubcategory(newValue);
                    break;
            }
        }
    }
}
