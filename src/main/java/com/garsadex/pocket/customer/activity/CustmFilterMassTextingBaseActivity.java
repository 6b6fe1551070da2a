/*
 * Base screen for filtering customers before mass texting: a label list fragment topped by a
 * header with two options, followed customers and customers copied to the user. onResume2 finds
 * the fragment and adds the header, and onLoadFinished2 wires item clicks, loads the label
 * attributes (unless restored) and requests the copy permission. Each loaded label becomes a row
 * preselected with an "all" child. The copy option starts disabled and is enabled only when the
 * permission result allows it. Subclasses supply supportsCopy and the title buttons, and read the
 * choice through getSelectedLabelDoc and getSelectedType.
 */
package com.garsadex.pocket.customer.activity;

import android.view.View;
import android.widget.AdapterView;

import com.garsadex.pocket.customer.CustmLabel;
import com.garsadex.pocket.customer.fragment.CustmLabelListFragment;
import com.garsadex.pocket.customer.pojo.CustomerLabelDoc;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CompletionCallback;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.pocket.customer.vo.CustomerAttrVo;
import com.garsadex.pocket.legwork.pojo.LegWorkPermission;
import com.garsadex.pocket.uin.common.BaseActivity;
import com.garsadex.pocket.uin.widget.IconTextSelectView;
import com.garsadex.pocket.uin.widget.SelectLayout;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 客户群发过滤activity
 *
 */
public abstract class CustmFilterMassTextingBaseActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        SelectLayout.OnSelectChangedListener {

    protected CustmLabelListFragment labelListFragment;
    private View headerView;
    private SelectLayout selectLayout;
    private CustomerService.PermissionLoadTask loadTask;
    private boolean permissionLoaded; // 权限是否已返回
    private boolean canCopy; // 是否有拷贝的权限

    private String allLabelName;


    @Override
    public int getLayoutRes() {
        return R.layout.activity_custm_mass_texting_filter;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.filter_custm);
    }

    /**
     * Called once, from onCreate through the frame's refreshContent, so the header is added once.
     */
    @Override
    public void onResume2() {
        super.onResume2();

        labelListFragment = (CustmLabelListFragment) getSupportFragmentManager().findFragmentById(R.id.frag_labels);

        // The header holds selectLayout, which getSelectedType and updateCopyOption rely on, so it
        // must be created before the permission result arrives.
        headerView = createHeaderView();
        labelListFragment.addHeaderView(headerView);

        labelListFragment.setSelectedIndex(-1);
    }

    /**
     * 创建头部View
     */
    private View createHeaderView() {

        View view = getLayoutInflater().inflate(R.layout.header_filter_custm_for_texting, null);

        selectLayout = (SelectLayout) view.findViewById(R.id.sl);
        selectLayout.setOnSelectChangedListener(this);
        int textSize = getResources().getDimensionPixelSize(R.dimen.mass_texting_custm_type_txt_size);

        IconTextSelectView followView = new IconTextSelectView(this);
        followView.setIcon(R.drawable.selected);
        followView.setText(R.string.follow_customer);
        followView.setContentBg(R.drawable.selector_round_rect_orange_gray);
        followView.setTextSize(textSize);
        selectLayout.addView(followView);

        IconTextSelectView copyedView = new IconTextSelectView(this);
        copyedView.setIcon(R.drawable.selected);
        copyedView.setText(R.string.copy_to_custmer);
        copyedView.setContentBg(R.drawable.selector_round_rect_orange_gray);
        copyedView.setTextSize(textSize);
        selectLayout.addView(copyedView);

        // Index 0 is the followed option and index 1 the copied option, matching the order of the
        // addView calls above.
        selectDefaultItems(selectLayout);
        // The copy option stays disabled until updateCopyOption receives a permission result that
        // allows copying.
        selectLayout.setItemEnabled(false, 1);

        return view;
    }

    private void selectDefaultItems(SelectLayout selectLayout) {
        // The type codes are 0 for both, 1 for followed only and 2 for copied only, the same codes
        // typeFromIndexes returns. The default of 1 selects only the followed option.
        switch (defaultSelectType()) {
            case 0:
                selectLayout.setItemSelected(true, 0);
                selectLayout.setItemSelected(true, 1);
                break;
            case 1:
                selectLayout.setItemSelected(true, 0);
                break;
            case 2:
                selectLayout.setItemSelected(true, 1);
                break;

        }
    }

    /**
     * 获取默认选择的类型
     */
    protected int defaultSelectType() {
        return 1;
    }

    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();
        labelListFragment.setOnItemClickListener(this);
        // Labels are not reloaded after a restore, but the copy permission is requested every
        // time.
        if (!isRestored())
            loadCustomerAttrs();
        loadCopyPermission();
    }

    @Override
    protected String getLoggingTag() {
        return "CustmMassTextingFilterActivity";
    }


    @Override
    public void onRetryClicked() {
        // Retrying hides the error progress and repeats the attribute load.
        setProgressVisible(false);
        loadCustomerAttrs();
    }

    protected void setLabelRecords(List<CustomerLabelDoc.CustomerLabelRecord> labelRecords) {
        List<CustmLabel> labels = new ArrayList<>();
        for (CustomerLabelDoc.CustomerLabelRecord labelRecord : labelRecords) {
            CustmLabel custmLabel = new CustmLabel();
            custmLabel.labelRecord = labelRecord;
            CustomerLabelDoc.CustomerLabelRecord customerLabelRecord = new CustomerLabelDoc.CustomerLabelRecord();
            String name;
            // The "all" label text is read from resources once and reused for every row.
            if (allLabelName == null) {
                name = getString(R.string.all_of);
                allLabelName = name;
            } else {
                name = allLabelName;
            }
            // Each label starts with a single child record, id -1 and the "all" name, marked as a
            // child, as its selection.
            customerLabelRecord.customerLabel = new CustomerLabelDoc.CustomerLabel(-1, name);
            customerLabelRecord.isChild = true;
            custmLabel.selectedRecords = new ArrayList<>();
            custmLabel.selectedRecords.add(customerLabelRecord);
            labels.add(custmLabel);
        }


        labelListFragment.setItems(labels);
        labelListFragment.notifyDataChanged();
    }


    private void loadCustomerAttrs() {
        CustomerService.loadAttrVoCached(new CompletionCallback() {

            // Set when onComplete runs. Switching to the refresh view, and showing progress on
            // error, happen only if onComplete ran before the result.
            private boolean started;

            @Override
            public void onComplete() {
                started = true;
                showLoadingView();
            }

            @Override
            public <T> void deliver(final Callback.CallbackInfo<T> result) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The result can arrive after the screen has closed, so it is dropped
                        // then.
                        if (isActivityDestroyed() || isFinishing())
                            return;

                        if (started)
                            showRefreshView();

                        if (result.error) {
                            if (started)
                                setProgressVisible(true);

                            logMessage("CustomerService.queryCustomerAttrWithCache  returns error (" + result.errorCode + ")");
                        } else {
                            CustomerAttrVo vo = (CustomerAttrVo) result.data;
                            // A missing value object or label list leaves the current list
                            // untouched.
                            if (vo != null && vo.labelRecords != null) {
                                setLabelRecords(vo.labelRecords);
                            }
                        }

                    }
                });

            }
        });
    }

    @Override
    public void onSelectChanged(Set<Integer> indexes, Set<Integer> lastIndexes) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    protected CustomerLabelDoc getSelectedLabelDoc() {
        int maxSortValue = -1;

        // A copy of the selected labels is passed together with -1 boxed as an Integer.
        return CustmLabel.buildLabelDoc(new ArrayList<>(labelListFragment.getSelectedLabels()), Integer.valueOf(maxSortValue));
    }

    protected int getSelectedType() {
        return typeFromIndexes(selectLayout.getSelectedIndexes());
    }

    private int typeFromIndexes(List<Integer> indexes) {
        int type;
        // Examples of the mapping: [] gives -1, [0, 1] gives 0, [0] gives 1, [1] gives 2. With
        // only two options, a single index is decided by whether it is 0.
        if (indexes.size() <= 0) {
            type = -1;
        } else if (indexes.size() == 2) {
            type = 0;
        } else {
            if (indexes.get(0) == 0) {
                type = 1;
            } else {
                type = 2;
            }
        }
        return type;
    }

    @Override
    public void onBackPressed() {
        // Back behaves exactly like the subclass's left button.
        onLeftButtonClick();
    }

    @Override
    public void finish() {
        super.finish();
        // Any permission task still pending is cancelled and its reference dropped when the screen
        // finishes.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    private void updateCopyOption(boolean isError, boolean copyable) {
        // An error or missing permission deselects the copy option but leaves it disabled as
        // created.
        if (isError || !copyable) {
            if (selectLayout.isItemSelected(1)) {
                selectLayout.setItemSelected(false, 1);
            }
        } else {
            int defaultType = defaultSelectType();
            selectLayout.setItemEnabled(true, 1);
            // The option is auto-selected only when the subclass supports copying.
            if (supportsCopy()) {
                selectLayout.setItemSelected(true, 1);
            }
        }
    }

    /**
     * 是否支持拷贝
     */
    protected abstract boolean supportsCopy();

    private void loadCopyPermission() {
        // Any earlier task is cancelled first, so only the latest request is in flight.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = CustomerService.startPermissionTask(new CustomerService.PermissionCallback() {
            @Override
            public void startSyncNetPermissionCallback() {
            }

            @Override
            public void endSyncNetPermissionCallback() {
            }

            @Override
            public <T> void deliver(final com.garsadex.pocket.common.callback.Callback.CallbackInfo<T> result) {
                // The result is handled on the UI thread because it changes the header views.
                CustmFilterMassTextingBaseActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        permissionLoaded = true;
                        if (result.error) {
                            updateCopyOption(true, false);
                            logMessage("loadPermissionToEnterCopy callback error:" + result.errorCode);
                        } else {
                            CustomerService.ContactEntry newPermission = (CustomerService.ContactEntry) result.data;
                            if (newPermission != null) {
                                // A nonzero index grants copying. Zero, or a null result, leaves
                                // the option off.
                                if (newPermission.index != 0) {
                                    canCopy = true;
                                }
                                updateCopyOption(false, newPermission.index != 0);
                            } else {
                                updateCopyOption(false, false);
                                logMessage("permission == null");
                            }
                        }
                    }

                });

            }
        }, LegWorkPermission.PermissionType.PERMISSION_CUSTOMER);
    }
}
