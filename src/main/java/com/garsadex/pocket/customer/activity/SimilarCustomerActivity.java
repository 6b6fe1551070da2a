/*
 * Shows the server's list of customers that resemble the one about to be created, and lets the
 * user either pick one of them or create the new customer anyway. onCreate reads the intent extras
 * first, because initViews builds the adapter from the similar list and the return target. The
 * return target decides how a result leaves the page. When a target class was passed, the chosen
 * or newly created customer is sent forward to that activity with CLEAR_TOP and SINGLE_TOP.
 * Without one, a newly created customer is returned to the caller through setResult.
 */
package com.garsadex.pocket.customer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.customer.adapter.SimilarCustomerAdapter;
import com.garsadex.pocket.customer.adapter.SimilarCustomerAdapter.OnItemChooseListener;
import com.garsadex.pocket.customer.net.SimilarCustomerResponse.SimilarCustomerLineEntity;
import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.pocket.customer.util.StoreUnLimitDialogHelper;
import com.garsadex.pocket.customer.vo.CustomerLineVo;
import com.garsadex.pocket.customer.vo.SimilarCustomerVo;
import com.garsadex.pocket.legwork.activity.NewLegworkActivity;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 相似客户页面.
 * <p/>
 * 新建客户时.
 * </p>
 */
public class SimilarCustomerActivity extends BaseFragmentActivity implements OnClickListener,
        OnItemClickListener, OnItemChooseListener {
    public static final String TAG = SimilarCustomerActivity.class.getSimpleName();

    /* 当前标题栏 */
    private TitleBar titleBar;

    private ListView listView;

    private SimilarCustomerAdapter adapter;

    // 相似客户列表
    private List<SimilarCustomerLineEntity> similarCustomers = new ArrayList<SimilarCustomerLineEntity>();

    // 当前要创建的客户
    private Customer customer;

    /**
     * 创建成功后回到的页面
     */
    private Class activityReturnTo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView and findViewById so the base activity is fully set up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_similar_customer);
        // Must come before initViews, which reads similarCustomers and activityReturnTo.
        readExtras();
        initViews();
    }

    // 获取界面传值
    private void readExtras() {
        Intent it = this.getIntent();

        ArrayList<SimilarCustomerLineEntity> tmpCustomers = it
                .getParcelableArrayListExtra("extra_similar_customers");

        if (tmpCustomers != null) {
            this.similarCustomers.addAll(tmpCustomers);
        }

        customer = it.getParcelableExtra("extra_customer");

        // May be null when the caller expects a plain activity result instead of navigation to a
        // target page.
        activityReturnTo = (Class) it.getSerializableExtra("extra_activity_return_to");
    }

    private void initViews() {
        // 设置标题栏
        titleBar = TitleBar.create(this, this, this, this,
                R.string.similar_customer, this, ImageButton.class,
                R.drawable.new_back_btn, TitleBar.LEFT_MARKER,
                TextView.class, R.string.continue_to_create);

        listView = (ListView) findViewById(R.id.lv_customer_existed);

        listView.setSelector(R.drawable.list_selector);

        View headView = LayoutInflater.from(this).inflate(R.layout.view_similar_header,
                null);
        ((TextView) headView.findViewById(R.id.tv_similar_title)).setText(R.string.may_be_similar_to_following_customers);
        // Added before setAdapter, since ListView on older platforms rejects headers added after
        // an adapter is set; this also shifts row positions by one.
        listView.addHeaderView(headView);

        adapter = new SimilarCustomerAdapter(this, similarCustomers);
        // Per-row choosing is turned on only when the return target is NewLegworkActivity; for any
        // other target the rows are shown without choose mode.
        adapter.setChooseMode(activityReturnTo == NewLegworkActivity.class);
        if (activityReturnTo != null) {
            // The listener is registered only when a target exists, because onItemChoose can do
            // nothing useful without one.
            adapter.setOnItemChooseListener(this);
        }
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /******************************** 标题栏监听 ********************************/
    /**
     * 按钮点击回调
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_title_left:
                // Back leaves without creating anything and without setting a result.
                finish();
                break;
            case R.id.view_title_right:
                // "Continue to create" ignores the similar customers and submits the pending
                // customer.
                createCustomer();
                break;
            default:
                break;
        }
    }

    private void createCustomer() {
        showProgress(R.string.customer_creating);

        CustomerService.createCustomer(customer, true, new Callback() {
            @Override
            public <T> void deliver(final CallbackInfo<T> info) {
                // The reply can arrive after the user has left the page; touching views or
                // starting activities then is skipped.
                if (isFinishing() || isActivityDestroyed()) {
                    return;
                }
                onRefresh();
                // On error the page stays open so the user can retry or go back.
                if (info.error) {
                    showCenterToast(new ErrorMessages().resolveErrorString(
                            SimilarCustomerActivity.this, info.errorCode));
                } else {
                    if (activityReturnTo != null) {
                        SimilarCustomerVo vo = (SimilarCustomerVo) info.data;
                        if (vo != null) {
                            // A non-null similarCount means the create was refused on a limit; a
                            // dialog is shown and the early return keeps the page open instead of
                            // finishing.
                            if (vo.similarCount != null) {
                                StoreUnLimitDialogHelper.createLimitDialog(SimilarCustomerActivity.this, 1, vo.similarCount).show();
                                return;
                            }
                            // The server id is copied onto the local customer so the line VO built
                            // below carries it.
                            customer.serverId = vo.customerId;
                            Intent it = new Intent(SimilarCustomerActivity.this, activityReturnTo);
                            it.putExtra("extra_customer_sid_selected", vo.customerId);
                            ArrayList<Long> list = new ArrayList<Long>();
                            list.add(vo.customerId);
                            it.putExtra("extra_customer_sids_selected", list);
                            ArrayList<CustomerLineVo> customers = new ArrayList<CustomerLineVo>();
                            customers.add(CustomerLineVo.CustomerLineVoFactory.fromCustomer(customer, null));
                            it.putExtra("extra_customer_vos_selected", customers);
                            // CLEAR_TOP plus SINGLE_TOP reuses an existing instance of the target
                            // already in the task and removes the activities above it, this page
                            // included, delivering the extras to that instance.
                            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(it);
                        }
                    } else {
                        SimilarCustomerVo vo = (SimilarCustomerVo) info.data;
                        if (vo != null) {
                            if (vo.similarCount != null) {
                                StoreUnLimitDialogHelper.createLimitDialog(SimilarCustomerActivity.this, 1, vo.similarCount).show();
                                return;
                            }
                            customer.serverId = vo.customerId;
                            Intent it = new Intent();
                            it.putExtra("extra_customer_sid_selected", vo.customerId);
                            ArrayList<Long> list = new ArrayList<Long>();
                            list.add(vo.customerId);
                            it.putExtra("extra_customer_sids_selected", list);
                            ArrayList<Customer> customers = new ArrayList<Customer>();
                            customers.add(customer);
                            it.putExtra("extra_customer_selected", customers);
                            // The caller receives the created customer both as its server id and
                            // as the full Customer object, under the same id keys used by the
                            // navigation branch.
                            setResult(Activity.RESULT_OK, it);
                        }
                    }
                    // Reached after success in either branch, including when the response data is
                    // null, so the page always closes on a successful create unless the limit
                    // dialog returned early.
                    finish();
                }
            }
        });
    }

    /********************************
     * 列表点击相关
     ********************************/
    /**
     * 当条目点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> listView, View view, int position,
                            long id) {
        // 条目点击不做处理，选择通过 onItemChoose 回调
    }

    @Override
    public void onItemChoose(SimilarCustomerLineEntity item) {
        // Reachable only if the adapter calls back without a target; the listener is not
        // registered in that case.
        if (activityReturnTo == null) {
            AppLogger.info(TAG, "onCustomerSelect: activityReturnTo is null");
        } else {
            Intent it = new Intent(this, activityReturnTo);
            // The existing customer's id and line VO are sent in the same extras the create path
            // uses, so the target handles a chosen and a created customer the same way.
            it.putExtra("extra_customer_sid_selected", item.customerLine.serverId);
            ArrayList<Long> list = new ArrayList<Long>();
            list.add(item.customerLine.serverId);
            it.putExtra("extra_customer_sids_selected", list);
            ArrayList<CustomerLineVo> customers = new ArrayList<CustomerLineVo>();
            customers.add(item.customerLine);
            it.putParcelableArrayListExtra("extra_customer_vos_selected", customers);
            // No finish() is called here; when the target is already in the task, CLEAR_TOP
            // removes this page.
            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(it);
        }
    }
}
