/*
 * Sets up a screen for creating a backpay. onCreate reads the customer, the order and the
 * has-order flag from the intent, lets the subclass build its views, then has the subclass create
 * a controller and configures it. After setup, the title clicks, back presses, activity results,
 * new intents and saved or restored state are all handed to that controller. These handlers
 * therefore rely on setupController having run in onCreate.
 */
package com.garsadex.pocket.crm_backpay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.crm_backpay.controller.CrmBpController;
import com.garsadex.pocket.crm_order.pojo.CrmOrder;
import com.garsadex.pocket.customer.vo.CustomerLineVo;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.procuratorate.R;

/**
 * 描述 新建回款基类：包括逻辑部分和ui部分，不包括数据部分和网络部分
 */
public abstract  class CrmBpBaseNewCreateActivity extends BaseFragmentActivity implements View.OnClickListener {
    protected TitleBar titleBar;
    /**
     * 是否从订单进入回款
     */
    protected boolean hasOrder = false;

    protected CustomerLineVo customer;//传来的客户
    protected CrmOrder order; //传来的订单

    protected CrmBpController controller;


    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // The activity is added to the ActivityUtils registry here and removed again in finish.
        ActivityUtils.addActivity(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        init();
    }

    /**
     * Intent fields are read first and views are built before createController runs, so
     * setupController can use both.
     */
    private void init(){
        readIntent();
        initViews();
        setupController();
    }
    /**
     * 得到intent里面的数据
     */
    private void readIntent() {
        hasOrder = getIntent().getBooleanExtra("action_has_order", false);
        customer = getIntent().getParcelableExtra("action_custom");
        order = getIntent().getParcelableExtra("action_order");
    }

    /**
     * 初始化ui效果
     */
    abstract protected void initViews();

    /**
     * 创建具体的控制器
     */
    abstract protected CrmBpController createController();

    /**
     * The controller gets a default contact, an edit mode equal to hasOrder, a visibility refresh,
     * the log tag and bp type 0. Customer and order are filled only when the intent carried them,
     * and onSetupFinished runs last.
     */
    protected void setupController(){
        controller = createController();
        controller.fillDefaultContact();
        controller.setEditMode(hasOrder);
        controller.refreshVisibility();
        controller.setLogTag(getLogTag());
        controller.setBpType(0);
        if(customer != null){
            controller.fillCustomer(customer);
        }
        if(order != null){
            controller.fillOrder(order);
        }
        onSetupFinished();
    }

    abstract protected String getLogTag();

    abstract protected void onSetupFinished();


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_title_left:
                controller.handleCancel();
                break;
            case R.id.view_title_right:
                controller.submit(0, -1L);
                break;

        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        controller.handleChooseResult(intent);
    }

    @Override
    public void finish() {
        super.finish();
        ActivityUtils.removeActivity(this);
    }

    @Override
    public void onBackPressed() {
        // Back does not call super, so the controller's cancel handling decides whether the screen
        // closes.
        controller.handleCancel();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored. Request codes 1001, 1002 and 1003 go to the
        // order, customer and pay-way handlers, and any other code is dropped.
        if(resultCode != Activity.RESULT_OK){
            return;
        }
        switch (requestCode){
            case 1001:
                controller.applyOrderResult(data);
                break;
            case 1002:
                controller.applyCustomerResult(data);
                break;
            case 1003:
                controller.applyPayWayResult(data);
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        controller.saveState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        controller.restoreState(savedInstanceState);
    }

}
