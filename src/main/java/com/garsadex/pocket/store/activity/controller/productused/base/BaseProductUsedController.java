/*
 * Base for every controller of the purchased-product list. It keeps the activity and view it was
 * constructed with, and requires each subclass to bind one row. The activity and intent hooks do
 * nothing by default, and getTypeFlag classifies a product type without needing an instance.
 */
package com.garsadex.pocket.store.activity.controller.productused.base;

import android.content.Intent;

import com.garsadex.pocket.store.activity.ProductInUseListActivity;
import com.garsadex.pocket.store.activity.ProductInUseListActivity.ViewHolder;
import com.garsadex.pocket.store.activity.controller.productused.ProductUsedView;
import com.garsadex.pocket.store.entity.ProductType;
import com.garsadex.pocket.store.entity.ServerItemInfo;

/**
 * 已购模块抽象控制器
 */
public abstract class BaseProductUsedController {

    protected ProductInUseListActivity activity;
    protected ProductUsedView view;
    /** 同 view */
    protected ProductUsedView contentView;

    public BaseProductUsedController(ProductInUseListActivity activity, ProductUsedView view) {
        this.activity = activity;
        this.view = view;
        this.contentView = view;
    }

    /**
     * 绑定数据
     */
    public abstract void bindItem(ViewHolder holder, ServerItemInfo info);

    /**
     * Does nothing unless a subclass overrides it; the same holds for onNewIntent.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void onNewIntent(Intent intent) {
    }

    /**
     * @param itemKey 产品key
     * @return 依据产品key获取产品的类型
     */
    public static int getTypeFlag(ProductType itemKey) {
        // Returns 1 for the listed product types and 0 for every other type and for null; for
        // example, MASS_TEXT gives 1.
        int flag = 0;
        // A switch on a null enum throws NullPointerException, so null is kept out of the switch.
        if (itemKey != null) {
            switch (itemKey) {
                case STARTUP_SREEN:
                case MASS_TEXT:
                case WORK_REPORT_AGGREGATION:
                case EXPENSES_EXPORT:
                case HAPPY_BIRTHDAY:
                case MISSION_EXPORT:
                case WORKFLOW_SIGN_APPROVE:
                case WRKATT_BIND_PHONE:
                case WEB_APP:
                case NOTIFY_REMIND:
                case ADVANCED_CLOUD:
                case WORKFLOW_HWSIGN:
                    flag = 1;
                    break;
                default:
                    break;
            }
        }
        return flag;
    }
}
