/*
 * Edits an existing sales opportunity. readExtras takes its server id from the intent and loads
 * the record from the local DAO on a background task. buildFollowers then copies the fields into
 * the form items inherited from OppBaseSubmitActivity and backs each one up. The customer and the
 * follower contacts are fetched by their own tasks when they are not already on the record.
 * hasChanges compares every item with its backup and the follower list with initialFollowers.
 * onCancel uses it to confirm before discarding, and onValidated uses it to either close without
 * sending or submit through SalesStageService.modifyOpp, closing on success.
 */
package com.garsadex.pocket.salesopp.activity;

import android.util.Log;
import android.view.View;

import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.customer.dao.CustomerDaoImpl;
import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.salesopp.MoneyFormatter;
import com.garsadex.pocket.salesopp.dao.SalesOppDao;
import com.garsadex.pocket.salesopp.pojo.SalesOpp;
import com.garsadex.pocket.salesopp.pojo.SalesStage;
import com.garsadex.pocket.salesopp.reply.SalesStageService;
import com.garsadex.pocket.common.util.DialogUtils;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.uin.widget.EditableLayout;
import com.garsadex.pocket.uin.widget.TouchableLayout;
import com.garsadex.pocket.utils.BackgroundTask;
import com.garsadex.procuratorate.R;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OppEditActivity extends OppBaseSubmitActivity {
    private static final String TAG = OppEditActivity.class.getSimpleName();

    /**
     * 商机
     */
    private SalesOpp salesOpp;

    /**
     * Loads the opportunity itself and writes it into the salesOpp field, which buildFollowers and
     * onValidated then read.
     */
    private BackgroundTask<Long, Void, SalesOpp> loadOppTask;
    private BackgroundTask<Long, Void, Customer> loadCustomerTask;
    /**
     * Follower ids go in and Contact objects come out; the result also seeds initialFollowers for
     * change detection.
     */
    private BackgroundTask<List<SalesOpp.Follower>, Void, List<Contact>> loadContactsTask;

    /**
     * 商机的跟进人
     */
    private List<Contact> initialFollowers = new ArrayList<Contact>();

    @Override
    protected void readExtras() {
        super.readExtras();
        // A missing extra defaults to 0, so any non-positive id is treated as "not found": the
        // screen shows a toast and closes without loading anything.
        long sid = getIntent().getLongExtra("extra_sid_of_sales_app", 0);
        if (sid <= 0) {
            // 出异常了，直接关闭
            showCenterToastById(R.string.sales_opp_not_exist);
            finish();
        } else {
            loadOpp(sid);
        }
    }

    @Override
    protected void findViews() {
        super.findViews();
        // 让主布局获取焦点
        View root = findViewById(R.id.ll_root);
        root.setFocusable(true);
        root.setFocusableInTouchMode(true);
        root.requestFocus();
    }

    @Override
    protected void initFlags() {
        super.initFlags();
    }

    @Override
    public void finish() {
        super.finish();

        // Cancelling both lookup tasks keeps their onPostExecute from writing into form items or
        // showing toasts after the screen has closed.
        if (loadCustomerTask != null) {
            loadCustomerTask.cancel(true);
        }

        if (loadContactsTask != null) {
            loadContactsTask.cancel(true);
        }
    }

    private void loadOpp(final long sid) {
        loadOppTask = new BackgroundTask<Long, Void, SalesOpp>() {
            @Override
            protected SalesOpp doInBackground(Long... params) {
                try {
                    // The result is assigned to the field and also returned. On SQLException the
                    // field keeps its previous value, which is null on first load, so
                    // onPostExecute takes the failure branch.
                    salesOpp = SalesOppDao.getInstance().queryByServerId(params[0]);
                } catch (SQLException e) {
                    AppLogger.error(TAG, Log.getStackTraceString(e));
                }
                return salesOpp;
            }

            @Override
            protected void onPostExecute(SalesOpp salesOpp) {
                super.onPostExecute(salesOpp);

                // The form is filled only once the record exists; otherwise the screen closes with
                // a load-failed toast.
                if (salesOpp != null) {
                    buildFollowers();
                } else {
                    // 出异常了，直接关闭
                    showCenterToastById(R.string.sales_opp_load_failed);
                    finish();
                }
            }
        };
        loadOppTask.execute(sid);
    }

    /**
     * A null stage leaves the stage item untouched. Otherwise the stage object becomes both the
     * extra and the backup, which is what hasChanges compares through isChanged(getExtra()).
     */
    private void fillStage(SalesStage stage) {
        if (stage != null) {
            stageItem.setValue(stage.toString());
            stageItem.setExtra(stage);
            stageItem.setBackup(stageItem.getExtra());
        }
    }

    /**
     * Looks up the customer in the local database first and falls back to a server fetch for the
     * same id.
     */
    private void loadCustomer(long customerId) {
        loadCustomerTask = new BackgroundTask<Long, Void, Customer>() {
            private Customer customerVar;

            @Override
            protected Customer doInBackground(Long... params) {
                try {
                    CustomerDaoImpl customerDao = new CustomerDaoImpl();
                    customerVar = customerDao.findById(params[0]);
                    if (customerVar != null) {
                        return customerVar;
                    }
                } catch (SQLException e) {
                    AppLogger.error(TAG, Log.getStackTraceString(e));
                }

                // The fallback runs when the local lookup returns null or throws. The task returns
                // whatever the callback has stored in customerVar by the time
                // fetchCustomersWithCallback returns, and null otherwise.
                Set<Long> serverIds = new HashSet<>();
                serverIds.add(params[0]);

                CustomerService.fetchCustomersWithCallback(serverIds, new Callback() {
                    @Override
                    public <T> void deliver(CallbackInfo<T> info) {
                        // Only the first customer of a successful, non-null, non-empty list is
                        // used.
                        if (!info.error && info.dataList != null) {
                            List<Customer> customers = (List<Customer>) info.dataList;
                            if (customers.size() > 0) {
                                customerVar = customers.get(0);
                            }
                        }
                    }
                });

                return customerVar;
            }

            @Override
            protected void onPostExecute(Customer customer) {
                super.onPostExecute(customer);
                // 商机所属客户的select item的下一步箭头一直都不展示
                ((TouchableLayout) customerItem).hideArrow();

                // Even with no customer object, the raw id is kept as the extra and backed up, so
                // the opportunity can still be submitted with its customer id. The item is marked
                // invalid so validation reports it.
                if (customer == null) {
                    customerItem.setExtra(customerId);
                    customerItem.backup();
                    showCenterToastById(R.string.custm_load_failed);
                    itemValidator.markInvalid(customerItem);
                } else {
                    if (customer.isDelete == IsDelete.YES) {
                        // 将extra设置成customerId，这样可以进行提交
                        customerItem.setExtra(customerId);
                        customerItem.backup();
                        showCenterToastById(R.string.customer_delte);
                        itemValidator.markInvalid(customerItem);
                    } else {
                        // The backup is taken after all three values are set, so a loaded customer
                        // does not count as a change.
                        customerItem.setValue(customer.name);
                        customerItem.setExtra(customer.serverId);
                        customerItem.setExtra2(customer);
                        customerItem.backup();
                    }
                }

            }
        };

        loadCustomerTask.execute(customerId);
    }

    /**
     * The follower pids are collected into a set, so duplicate pids collapse into a single lookup.
     * A null or empty list still calls loadContacts with an empty set.
     */
    private void loadFollowers(List<SalesOpp.Follower> followerList) {
        loadContactsTask = new BackgroundTask<List<SalesOpp.Follower>, Void, List<Contact>>() {
            private List<Contact> contacts;

            @Override
            protected List<Contact> doInBackground(List<SalesOpp.Follower>... params) {
                Set<Long> ppids = new HashSet<>();
                List<SalesOpp.Follower> followers = params[0];
                if (followers != null && followers.size() > 0) {
                    for (SalesOpp.Follower follower : followers) {
                        ppids.add(follower.pid);
                    }
                }

                ContactService.loadContacts(ppids, new Callback() {
                    @Override
                    public <T> void deliver(CallbackInfo<T> info) {
                        if (!info.error && info.dataList != null) {
                            List<Contact> list = (List<Contact>) info.dataList;
                            // An empty contact list leaves contacts null, so onPostExecute reports
                            // a load failure, the same as an error.
                            if (list.size() > 0) {
                                contacts = list;
                            }
                        }
                    }
                });

                return contacts;
            }

            @Override
            protected void onPostExecute(List<Contact> contacts) {
                super.onPostExecute(contacts);

                // followerContacts is replaced, and the same contacts are appended to
                // initialFollowers, so setupValidators stays false until the user edits the
                // followers.
                if (contacts != null) {
                    followerContacts.clear();
                    followerContacts.addAll(contacts);
                    // 装载跟进人，用于做数据有没有被修改的检查
                    initialFollowers.addAll(contacts);
                } else {
                    showCenterToastById(R.string.follower_load_failed);
                }
            }
        };
        loadContactsTask.execute(followerList);
    }

    @Override
    protected void buildLayouts() {
        super.buildLayouts();
        // 商机所属客户不允许修改
        customerItem.setEnabled(false);
    }

    /**
     * Fills every form item from salesOpp and calls backup() right after each one, so isChanged
     * later measures edits against the loaded values rather than against empty fields.
     */
    private void buildFollowers() {
        nameItem.setValue(salesOpp.content);
        nameItem.backup();
        ((EditableLayout) nameItem).moveCursorToEnd();

        // An embedded customer is shown at once; otherwise only custSid is known and the customer
        // is loaded asynchronously.
        if (salesOpp.customer != null) {
            customerItem.setValue(salesOpp.customer.name);
            customerItem.setExtra(salesOpp.custSid);
            customerItem.setExtra2(salesOpp.customer);
            // 商机所属客户的select item的下一步箭头一直都不展示
            ((TouchableLayout) customerItem).hideArrow();
            customerItem.backup();
        } else {
            loadCustomer(salesOpp.custSid);
        }

        // 填充最后的跟进阶段
        fillStage(salesOpp.stage != null ? salesOpp.stage : SalesStageService.getStageByType(salesOpp.salesStep));

        amountItem.setValue(MoneyFormatter.format(salesOpp.salePrice, 2));
        amountItem.backup();

        SimpleDateFormat sp = createDateFormat();

        // The raw deadline is kept as the extra because onStageChosen casts that extra to Long to
        // compare it with the chosen time.
        dealTimeItem.setValue(sp.format(salesOpp.deadline));
        dealTimeItem.setExtra(salesOpp.deadline);
        dealTimeItem.backup();

        // 填充备注
        noteItem.setExtra(salesOpp.note);
        noteItem.setValue(salesOpp.note);
        noteItem.backup();

        // When followerList is null, no follower task runs and initialFollowers stays empty.
        if (salesOpp.followerList != null) {
            loadFollowers(salesOpp.followerList);
        }
    }

    private boolean setupValidators() {
        // Returns true when the current followers differ from the loaded ones. List.equals depends
        // on order and on Contact.equals, so reordering alone counts as a change.
        return !followerContacts.equals(initialFollowers);
    }

    private boolean hasChanges() {
        // Evaluation stops at the first changed item, so the follower comparison runs only when
        // every field matches its backup.
        return nameItem.isChanged() ||                                          // 名称修改过
                customerItem.isChanged() ||                                 // 所属客户修改过
                stageItem.isChanged(stageItem.getExtra()) ||                // 阶段修改过
                amountItem.isChanged() ||                                   // 预计成交金额修改过
                dealTimeItem.isChanged() ||                                 // 预计成交日期修改过
                noteItem.isChanged() ||                                     // 备注修改过
                setupValidators();                                          // 跟进人修改过
    }

    @Override
    protected void onCancel() {
        if (hasChanges()) {
            MoaAlertDialog dialog = createDialog();
            dialog.setMessage(getString(R.string.quit_modify));
            dialog.setPositiveText(getString(R.string.yes));
            dialog.setNegativeText(getString(R.string.no));
            dialog.setPositiveListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            dialog.show();
        } else {
            finish();
        }
    }

    @Override
    protected int getTitleBarLayoutId() {
        return R.string.title_edit_sell_opp;
    }

    @Override
    protected void onValidated(boolean ok, String error) {
        if (!ok) {
            DialogUtils.showErrorDialog(this, error, null);
        } else {
            // When nothing changed, the screen closes without any network call.
            if (!hasChanges()) {
                finish();
            } else {
                SalesOpp opp = fillOpp(salesOpp);

                showProgress(R.string.submitting);
                // onRefresh runs first on every reply. Errors are shown as a toast, and success
                // closes the screen on the UI thread because the callback thread is not
                // guaranteed.
                SalesStageService.modifyOpp(opp, new Callback() {
                    @Override
                    public <T> void deliver(CallbackInfo<T> info) {
                        onRefresh();
                        if (info.error) {
                            new ErrorMessages().showErrorToast(OppEditActivity.this, info.errorCode);
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            });
                        }
                    }
                }, false);
            }
        }
    }

    @Override
    protected void onStageChosen(SalesStage stage, long time) {
        // 如果选择成交状态，则需要判断是否设置成交日期
        if (stage.type == 5 && isDealTimeFilled()) {
            // 有设置成交日期
            long dealTime = (Long) dealTimeItem.getExtra();
            // The dialog appears only when the chosen time differs from the stored deal time. For
            // example, a stored 1000 and a chosen 2000 prompt the dialog, while equal values do
            // nothing. The message shows the stored date.
            if (dealTime != time) {
                MoaAlertDialog dialog = createDialog();
                dialog.setMessage(getString(R.string.whether_set_deal_time_as_today, createDateFormat().format(dealTime)));
                dialog.setPositiveText(getString(R.string.yes));
                dialog.setNegativeText(getString(R.string.no));
                dialog.setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the value and the extra are replaced, with no backup, so hasChanges
                        // reports the new date as an edit.
                        dealTimeItem.setValue(createDateFormat().format(time));
                        dealTimeItem.setExtra(time);
                    }
                });
                dialog.show();
            }
        }
    }
}
