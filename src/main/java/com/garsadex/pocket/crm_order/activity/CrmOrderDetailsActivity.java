/*
 * Shows one CRM order's details, binding the stored order fields and its custom property values
 * into fixed forms and two property layouts. refreshData and onRetryClicked both start with
 * ACTION_GET_INFO_SETTING; getValue answers each action id and onTaskResult handles its result.
 * The property setting is loaded first, locally or over the network, and the order is fetched only
 * after that, locally and then over the network if nothing is available. bindToUi needs both the
 * setting and an order, so every path that has them ends there. Setting entries 1 to 5 fill fixed
 * forms, and the remaining open entries act as definitions that filter, name and order the order's
 * custom values.
 */
package com.garsadex.pocket.crm_order.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.common.ContactViewUtils;
import com.garsadex.pocket.common.CustomerViewUtils;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.crm_order.pojo.CrmOrder;
import com.garsadex.pocket.crm_order.pojo.CrmOrderInfoSetting;
import com.garsadex.pocket.crm_order.pojo.CrmOrderMyProp;
import com.garsadex.pocket.crm_order.pojo.CrmOrderProduct;
import com.garsadex.pocket.crm_order.pojo.CrmOrderProperty;
import com.garsadex.pocket.crm_order.service.CrmOrderConfigService;
import com.garsadex.pocket.crm_order.service.CrmOrderDataProvider;
import com.garsadex.pocket.crm_order.vo.CrmOrderInfoVo;
import com.garsadex.pocket.crm_order.vo.CrmOrderLineVo;
import com.garsadex.pocket.crm_product.CrmProductNavigator;
import com.garsadex.pocket.crm_product.display.ProductNameFormatter;
import com.garsadex.pocket.customer.vo.CustomerLineVo;
import com.garsadex.pocket.salesopp.MoneyFormatter;
import com.garsadex.pocket.uin.common.BaseScrollActivity;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.uin.widget.ViewPropLayout;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.CollectionUtils2;
import com.garsadex.pocket.utils.FilterUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.utils.ui.ChoiceItemHolder;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

public class CrmOrderDetailsActivity extends BaseScrollActivity {
    /**
     * Order being shown; it may arrive through the intent, then be replaced by the provider or
     * network result, and bindToUi always reads it from here.
     */
    private CrmOrderInfoVo orderInfo;
    private LinearLayout basicsLayout;
    private TextImageNormalForm sumForm;
    private TextImageNormalForm numberForm;
    private TextImageNormalForm customerForm;
    private TextImageNormalForm productForm;
    private TextImageNormalForm dateForm;
    private TextImageNormalForm ownerForm;
    private ViewPropLayout optionsLayout;
    private ViewPropLayout remarkLayout;
    /**
     * Server id used for both local and network order loads; 0 means no id was found in the
     * intent.
     */
    private long orderServerId;
    /**
     * Stays null until a setting has loaded, and bindToUi does nothing while it is null or has no
     * properties.
     */
    private CrmOrderInfoSetting setting;

    @Override
    protected Intent parseIntentExtras(Intent intent) {
        super.parseIntentExtras(intent);
        orderInfo = intent.getParcelableExtra("extra_order");
        // The parcelable order's id wins; the plain long extra is read only when that yields 0,
        // whether it is missing or its serverId is 0.
        if (orderInfo != null && orderInfo.lineVo != null && orderInfo.lineVo.order != null) {
            orderServerId = orderInfo.lineVo.order.serverId;
        }
        if (orderServerId == 0) {
            orderServerId = intent.getLongExtra("extra_order_sid", 0);
        }
        return intent;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_crm_order_details;
    }

    @Override
    protected boolean isFillViewport() {
        return true;
    }

    @Override
    public void onResume2() {
        super.onResume2();
        // bindToUi dereferences these view fields, so they must be looked up before any task
        // result is bound.
        basicsLayout = (LinearLayout) findViewById(R.id.ll_basics);

        optionsLayout = (ViewPropLayout) findViewById(R.id.vpl_options);
        remarkLayout = (ViewPropLayout) findViewById(R.id.vpl_remark);

        sumForm = (TextImageNormalForm) findViewById(R.id.tinf_sum);
        numberForm = (TextImageNormalForm) findViewById(R.id.tinf_number);
        customerForm = (TextImageNormalForm) findViewById(R.id.tinf_custm);
        productForm = (TextImageNormalForm) findViewById(R.id.tinf_product);
        dateForm = (TextImageNormalForm) findViewById(R.id.tinf_date);
        ownerForm = (TextImageNormalForm) findViewById(R.id.tinf_owner);
    }

    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();
    }

    @Override
    protected void refreshData() {
        super.refreshData();
        // Every refresh restarts from the setting, because binding the order depends on it.
        dispatchAction(ACTION_GET_INFO_SETTING, 0);
    }

    @Override
    public Object getValue(int actionId, int subId, Object... args) {
        // ACTION_GET_ORDER_INFO expects args[0] to be a Long server id, as dispatched from
        // onTaskResult; unknown ids yield null.
        if (actionId == ACTION_GET_INFO_SETTING) {
            return CrmOrderConfigService.getInfoSettingLocal();
        } else if (actionId == ACTION_GET_ORDER_INFO) {
            return CrmOrderDataProvider.fetchOrderInfo((Long) args[0]);
        }
        return null;
    }

    private static final int ACTION_GET_INFO_SETTING = 301;
    private static final int ACTION_GET_ORDER_INFO = 302;

    @Override
    public void onTaskResult(int actionId, int subId, Object result) {
        if (actionId == ACTION_GET_INFO_SETTING) {
            // 拿到了配置
            Callback.CallbackInfo<CrmOrderInfoSetting> cb = (Callback.CallbackInfo<CrmOrderInfoSetting>) result;
            // With a usable local setting, an already known order is bound at once and a fresh
            // order is then requested, so the screen may be bound twice.
            if (cb != null && !cb.error && cb.data != null) {
                setting = (CrmOrderInfoSetting) cb.data;
                if (orderInfo != null) {
                    bindToUi(orderInfo);
                }
                dispatchAction(ACTION_GET_ORDER_INFO, 0, orderServerId);
            } else {
                // 刷新配置
                showLoadingView();
                // The local setting is missing or failed, so it is fetched from the network
                // instead.
                CrmOrderConfigService.getInfoSettingNet(new Callback() {
                    @Override
                    public <T> void deliver(final Callback.CallbackInfo<T> info) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The callback can arrive after the screen has closed, and
                                // touching views then is skipped.
                                if (isFinishing() || isActivityDestroyed()) {
                                    return;
                                }

                                if (info.error) {
                                    logMessage("CrmOrderConfigeService.getInfoSettingNet failed");

                                    // No order load is attempted after a failed setting fetch;
                                    // onRetryClicked restarts from the setting step.
                                    showRefreshView();
                                    setProgressVisible(true);
                                } else {
                                    setting = (CrmOrderInfoSetting) info.data;

                                    // A known order is bound with the fresh setting and no newer
                                    // order is requested; only when no order is known does it go
                                    // through ACTION_GET_ORDER_INFO.
                                    if (orderInfo != null) {
                                        showRefreshView();
                                        bindToUi(orderInfo);
                                    } else {
                                        dispatchAction(ACTION_GET_ORDER_INFO, 0, orderServerId);
                                    }
                                }
                            }
                        });
                    }
                });
            }
        } else if (actionId == ACTION_GET_ORDER_INFO) {
            // A null local result with a known order changes nothing, so the order already shown
            // stays on screen; only when both are missing does the network load start.
            if (result == null && orderInfo == null) {
                // 如果详情为空，就联网刷新它
                showLoadingView();
                loadOrderInfo();
            } else if (result != null) {
                orderInfo = (CrmOrderInfoVo) result;
                showRefreshView();
                // 绑定到界面，更新界面
                bindToUi(orderInfo);
            }
        }
    }

    private void loadOrderInfo() {
        // Network fallback for the order; on success it replaces orderInfo and binds, and on error
        // the previous screen state stays.
        CrmOrderDataProvider.getOrderInfoNet(orderServerId, new Callback() {

            @Override
            public <T> void deliver(final Callback.CallbackInfo<T> info) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing() || isActivityDestroyed()) {
                            return;
                        }
                        showRefreshView();

                        if (info.error) {
                            logMessage("CrmOrderService.getOrderInfoNet with errors");
                            setProgressVisible(true);
                        } else {
                            // 上面的条件都已经准备完毕，这时候尝试更新界面吧
                            CrmOrderInfoVo infoVo = (CrmOrderInfoVo) info.data;
                            orderInfo = infoVo;

                            bindToUi(orderInfo);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onRetryClicked() {
        super.onRetryClicked();
        dispatchAction(ACTION_GET_INFO_SETTING, 0);
    }

    private void bindToUi(CrmOrderInfoVo vo) {
        // Any missing input stops binding, and each reason found is logged on its own line.
        if (setting == null || !CollectionUtils.isNotEmpty(setting.propertys) || vo == null) {
            StringBuilder sb = new StringBuilder();
            sb.append("Needn't to bindToUi  ");
            if (setting == null) {
                sb.append("\n setting == null");
            }
            if (setting != null && !CollectionUtils.isNotEmpty(setting.propertys)) {
                sb.append("\n setting.propertys not valid ");
            }
            if (vo == null) {
                sb.append("\n vo == null");
            }
            logMessage(sb.toString());
            return;
        }


        // 这里需要将 diy 值对清洗；将diy的值对关联起文字描述
        // 只显示值对有效的基础内容
        // 如果此时对应的配置没有找到，就不显示

        List<CrmOrderProperty> propList = new ArrayList<CrmOrderProperty>(this.setting.propertys);
        // Iterates a copy, so the removals below leave setting.propertys untouched for later
        // binds.
        ListIterator<CrmOrderProperty> iterator = propList.listIterator();

        CrmOrderLineVo lineVo = vo.lineVo;
        CrmOrder order = null;
        if (lineVo != null) {
            order = lineVo.order;
        }


        // The number form is always made visible, even when no order exists to give it a value.
        numberForm.setVisibility(View.VISIBLE);
        if (order != null) {
            numberForm.setValue(order.snumber);
        }
        // Open entries with ids 1 to 5 fill their own forms and are removed, closed entries are
        // removed, and other open entries stay as custom definitions. For example, setting [1
        // open, 3 closed, 12 open, 57 open] leaves propList [12, 57].
        while (iterator.hasNext()) {
            CrmOrderProperty prop = iterator.next();
            if (prop.isOpen()) {
                if (prop.id == 1) {
                    // The price is divided by 100 and rounded to two places, so 12345 becomes
                    // 123.45 before it is put into the currency string; a negative price leaves
                    // the sum form unchanged.
                    if (order != null && order.price >= 0) {
                        sumForm.setVisibility(View.VISIBLE);
                        sumForm.setValue(getString(R.string.n_s_yuan, String.valueOf(MoneyFormatter.round(order.price / 100d, 2))));
                    }

                    // 不显示不可用的/非自定义的
                    iterator.remove();
                } else if (prop.id == 2) {
                    // 设置客户数据
                    if (lineVo != null && lineVo.customer != null) {
                        customerForm.setVisibility(View.VISIBLE);
                        customerForm.setValue(CustomerViewUtils.getCustomerName(vo.lineVo.customer));
                        // The whole order is stored as the tag, so the listener reads whatever
                        // order was bound last and rechecks its customer for null.
                        customerForm.setTag(vo);
                        customerForm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Object tag = v.getTag();
                                if (tag instanceof CrmOrderInfoVo) {
                                    CrmOrderInfoVo tagVo = (CrmOrderInfoVo) tag;
                                    if (tagVo.lineVo == null || tagVo.lineVo.customer == null) {
                                        return;
                                    }

                                    AppRouter.CustomerIntents.startCustomerInfo(
                                            CrmOrderDetailsActivity.this,
                                            tagVo.lineVo.customer.serverId,
                                            false,
                                            CustomerLineVo.CustomerLineVoFactory.fromCustomer(tagVo.lineVo.customer, null)
                                    );
                                }
                            }
                        });
                    }

                    // 不显示不可用的
                    iterator.remove();
                } else if (prop.id == 3) {
                    // 设置产品数据
                    if (lineVo != null && CollectionUtils.isNotEmpty(lineVo.products)) {
                        productForm.setVisibility(View.VISIBLE);
                        productForm.setValue(ProductNameFormatter.joinProductNames(this, vo.lineVo.products));
                        productForm.setTag(vo);
                        productForm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Object tag = v.getTag();
                                if (tag instanceof CrmOrderInfoVo) {
                                    CrmOrderInfoVo tagVo = (CrmOrderInfoVo) tag;
                                    // Products are copied into a new ArrayList for the navigator,
                                    // which gets an empty list if the order has none.
                                    ArrayList<CrmOrderProduct> sortedArray = new ArrayList<CrmOrderProduct>();

                                    if (tagVo.lineVo != null && tagVo.lineVo.products != null) {
                                        sortedArray.addAll(tagVo.lineVo.products);
                                    }
                                    CrmProductNavigator.showProductList(CrmOrderDetailsActivity.this, sortedArray);
                                }
                            }
                        });

                    }

                    // 不显示不可用的/非自定义的
                    iterator.remove();
                } else if (prop.id == 4) {
                    // The date form is shown whenever entry 4 is open, but it gets a value only if
                    // an order exists.
                    dateForm.setVisibility(View.VISIBLE);
                    // 设置日期数据
                    if (order != null) {
                        dateForm.setValue(TimeUtils.formatTime(order.orderedTime, TimeUtils.DATE_FORMAT, TimeUtils.getTimeZone()));
                    }

                    // 不显示不可用的
                    iterator.remove();
                } else if (prop.id == 5) {
                    // 设置负责人数据
                    if (lineVo != null) {
                        // Visibility depends only on lineVo, and the owner value is handed to
                        // ContactViewUtils as it is.
                        ownerForm.setVisibility(View.VISIBLE);
                        ContactViewUtils.setContactForm(this, vo.lineVo.owner, ownerForm);
                    } else {
                        logMessage("lineVo == null");
                    }

                    // 不显示不可用的
                    iterator.remove();
                }
            } else {
                // 不显示不可用的
                iterator.remove();
            }
        }

        // Only custom definitions remain here, because every fixed and closed entry was removed in
        // the loop.
        logMessage("count of diy props open  = " + propList.size());
        // 设置自定义属性
        if (CollectionUtils.isNotEmpty(vo.myPropList)) {
            // The copy keeps vo.myPropList's membership intact despite the removals below, but the
            // elements are shared, so names set by assignPropValues land on the order's own
            // objects.
            final ArrayList<CrmOrderMyProp> propWithSlaveIds = new ArrayList<CrmOrderMyProp>(vo.myPropList);

            // 需要判断属性值与属性声明是否都有效
            filterProps(propWithSlaveIds, propList);

            // 将属性值里面的name字段补全值
            assignPropValues(propList, propWithSlaveIds);

            // 按照配置里面规定的顺序重排序
            reorderProps(propList, propWithSlaveIds);

            // 将备注单独提取并显示
            CrmOrderMyProp remarkProp = CollectionUtils2.find(propWithSlaveIds, new FilterUtils.Filter2<CrmOrderMyProp>() {
                @Override
                public boolean matches(CrmOrderMyProp crmOrderMyProp) {
                    // Property 57 is pulled out and shown alone in remarkLayout; it shows only if
                    // it passed filterProps, so 57 must be an open custom definition.
                    return crmOrderMyProp != null && crmOrderMyProp.propId == 57;
                }
            });
            if (remarkProp != null) {
                propWithSlaveIds.remove(remarkProp);
            }

            if (CollectionUtils.isNotEmpty(propWithSlaveIds)) {
                List<ChoiceItemHolder> temp = new ArrayList<ChoiceItemHolder>();
                // 传递给ViewPropLayout布局的List类型的生命是不一样的。
                temp.addAll(propWithSlaveIds);

                optionsLayout.setVisibility(View.VISIBLE);
                optionsLayout.setProps(temp);
            }

            if (remarkProp != null) {
                remarkLayout.setVisibility(View.VISIBLE);

                List<ChoiceItemHolder> temp = new ArrayList<ChoiceItemHolder>();
                temp.add(remarkProp);
                remarkLayout.setProps(temp);
            }
        } else {
            logMessage("vo.myPropList not valid");
        }
    }

    /**
     * Drops values that cannot be displayed, in place. Because && binds tighter than ||, a value
     * goes if it is type 4 with no selectItem, or any other type with an empty inputItem, or if
     * its getPropId matches no definition's getPropId. For example, a type 2 value with inputItem
     * "" is removed even when its definition is open.
     */
    private void filterProps(List<CrmOrderMyProp> propWithSlaveIds, List<CrmOrderProperty> propList) {
        if (propWithSlaveIds != null) {
            ListIterator<CrmOrderMyProp> iterator = propWithSlaveIds.listIterator();
            Set<Integer> baseIds = new HashSet<Integer>();
            if (propList != null) {
                for (CrmOrderProperty prop : propList) {
                    baseIds.add(prop.getPropId());
                }
            }
            while (iterator.hasNext()) {
                CrmOrderMyProp prop = iterator.next();
                // Definition ids are gathered first, so each value is checked with one set lookup
                // instead of a scan of propList.
                if (prop.type == 4 && prop.selectItem == null
                        || prop.type != 4
                        && TextUtils.isEmpty(prop.inputItem) || !baseIds.contains(prop.getPropId())) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Gives each value the name of the first definition whose id equals its propId; values with no
     * match keep their current name. An empty list on either side leaves everything unchanged.
     */
    private void assignPropValues(List<CrmOrderProperty> propList, List<CrmOrderMyProp> propWithSlaveIds) {
        if (CollectionUtils.isNotEmpty(propList) && CollectionUtils.isNotEmpty(propWithSlaveIds)) {
            for (CrmOrderMyProp p : propWithSlaveIds) {
                for (CrmOrderProperty baseProp : propList) {
                    if (p.propId == baseProp.id) {
                        p.name = baseProp.name;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the values list in definition order: values are indexed by propId and then re-added
     * while walking propList. Values with an id absent from propList are dropped, and for
     * duplicate propIds only the last one survives. For example, values [12, 57, 9] with
     * definitions [57, 12] become [57, 12].
     */
    private void reorderProps(List<CrmOrderProperty> propList, List<CrmOrderMyProp> propWithSlaveIds) {
        Map<Integer, CrmOrderMyProp> diyPropsMap = new HashMap<Integer, CrmOrderMyProp>();
        for (CrmOrderMyProp p : propWithSlaveIds) {
            diyPropsMap.put(p.propId, p);
        }

        // The list is cleared in place so the caller's reference sees the new order.
        propWithSlaveIds.clear();

        for (CrmOrderProperty baseProp : propList) {
            CrmOrderMyProp p = diyPropsMap.get(baseProp.id);
            if (p != null) {
                propWithSlaveIds.add(p);
            }
        }
    }


    @Override
    public Object[] getTitleArgs() {
        return new Object[]{ImageButton.class, R.drawable.new_back_btn,};
    }

    @Override
    public String getTitleText() {
        return getString(R.string.detail);
    }

    @Override
    protected boolean isPullRefreshEnabled() {
        // Pull to refresh is off, so reloads come only through refreshData and onRetryClicked.
        return false;
    }

    @Override
    protected String getLoggingTag() {
        return "CrmOrderDetailsActivity";
    }
}
