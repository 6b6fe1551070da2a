/*
 * Creates a new sales opportunity. findViews seeds the current user as a follower before the base
 * layout is built, then inflates and wires the followers strip. A customer either arrives preset
 * through the intent, or is chosen later from the customer list. A preset customer is fetched from
 * the server, locked, and its contacts are merged into the followers. A chosen customer comes back
 * through onActivityResult or onNewIntent and is read from the local DAO on a plain thread.
 * initialFollowers and originalCustomer record the starting state so onCancel can tell whether
 * anything was entered. On submit, createOpp's reply leads to a storage-limit dialog, a
 * similar-opportunities screen, or a return to the source screen.
 */
package com.garsadex.pocket.salesopp.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.customer.dao.CustomerDaoImpl;
import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.pocket.customer.util.StoreUnLimitDialogHelper;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.salesopp.pojo.SalesOpp;
import com.garsadex.pocket.salesopp.reply.SalesStageService;
import com.garsadex.pocket.salesopp.vo.SalesOppSubmitResult;
import com.garsadex.pocket.salesopp.vo.SimilarOppVo;
import com.garsadex.pocket.common.util.DialogUtils;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.uin.common.MemberLayout;
import com.garsadex.pocket.uin.widget.TouchableLayout;
import com.garsadex.pocket.utils.BackgroundTask;
import com.garsadex.pocket.utils.KeyboardUtils2;
import com.garsadex.procuratorate.R;

import org.json.JSONObject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OppNewActivity extends OppBaseSubmitActivity {
    private static final String TAG = OppNewActivity.class.getSimpleName();
    /**
     * The screen to return to after a successful create, also handed to the similar-opportunities
     * screen. When null, SalesOppActivity is used instead.
     */
    private Class sourceActivityClass;

    /**
     * 客户sid
     */
    private long presetCustomerSid;
    /**
     * Set only when a preset customer loads. Together with currentCustomer it decides
     * isCustomerFilled.
     */
    private Customer originalCustomer;

    /**
     * Set by both the preset load and a user selection.
     */
    private Customer currentCustomer;

    /**
     * 创建商机的跟进人，默认包含自己
     */
    private List<Contact> initialFollowers = new ArrayList<Contact>();

    private BackgroundTask<Long, Void, Customer> loadCustomerTask;
    private BackgroundTask<List<Long>, Void, List<Contact>> loadFollowersTask;

    protected MemberLayout followersLayout;

    /**
     * 客户是否正在加载当中
     */
    private boolean customerLoading;
    private boolean pendingCustomerChange;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // presetCustomerSid is read from the intent in readExtras. When one is preset, the customer
        // item is locked and loaded from the server.
        if (presetCustomerSid > 0) {
            // 商机所属客户的select item的下一步箭头一直都不展示
            ((TouchableLayout) customerItem).hideArrow();
            customerItem.setEnabled(false);
            // The preset load runs after super.onCreate, so customerItem already exists when it is
            // hidden, disabled and filled.
            loadCustomer(presetCustomerSid);
        }
    }

    @Override
    protected void readExtras() {
        super.readExtras();

        Intent intent = getIntent();
        // Absent extras leave the class null and the sid 0. A sid of 0 means no customer is
        // preset.
        sourceActivityClass = (Class) intent.getSerializableExtra("extra_from_activity");
        presetCustomerSid = intent.getLongExtra("extra_custm_sid", 0);
    }

    /**
     * A null id list skips loadContacts entirely, so contacts stays null and a failure toast is
     * shown.
     */
    private void loadFollowers(List<Long> ppIds) {
        loadFollowersTask = new BackgroundTask<List<Long>, Void, List<Contact>>() {
            private List<Contact> contacts;

            @Override
            protected List<Contact> doInBackground(List<Long>... params) {
                Set<Long> ppids = new HashSet<>();
                if (params[0] != null) {
                    ppids.addAll(params[0]);
                    ContactService.loadContacts(ppids, new Callback() {
                        @Override
                        public <T> void deliver(CallbackInfo<T> info) {
                            if (!info.error && info.dataList != null) {
                                // Unlike the edit screen, an empty contact list here counts as
                                // success and simply adds nobody.
                                contacts = (List<Contact>) info.dataList;
                            }
                        }
                    });
                }
                return contacts;
            }

            @Override
            protected void onPostExecute(List<Contact> contacts) {
                super.onPostExecute(contacts);

                if (contacts == null) {
                    showCenterToastById(R.string.followers_of_custm_load_failed);
                } else {
                    // 装载跟进人
                    contacts.removeAll(followerContacts);
                    followerContacts.addAll(contacts);
                    initialFollowers.clear();
                    initialFollowers.addAll(followerContacts);
                    followersLayout.refresh();
                }
            }
        };

        loadFollowersTask.execute(ppIds);
    }

    /**
     * Fetches the preset customer from the server only. The task returns whatever the callback
     * stored by the time fetchCustomersWithCallback returns.
     */
    private void loadCustomer(long customerId) {
        loadCustomerTask = new BackgroundTask<Long, Void, Customer>() {
            private Customer loaded;

            @Override
            protected Customer doInBackground(Long... params) {
                Long clientId = params[0];

                Set<Long> serverIds = new HashSet<>();
                serverIds.add(clientId);

                CustomerService.fetchCustomersWithCallback(serverIds, new Callback() {
                    @Override
                    public <T> void deliver(CallbackInfo<T> info) {
                        if (!info.error && info.dataList != null) {
                            List<Customer> customers = (List<Customer>) info.dataList;
                            if (customers.size() > 0) {
                                loaded = customers.get(0);
                            }
                        }
                    }
                });
                return loaded;
            }

            @Override
            protected void onPostExecute(Customer customer) {
                super.onPostExecute(customer);
                if (customer == null) {
                    // 显示客户加载失败
                    showCenterToastById(R.string.custm_load_failed);
                } else {
                    // Both fields point to the same object, so isCustomerFilled stays false until
                    // the user picks a different customer.
                    currentCustomer = originalCustomer = customer;

                    customerItem.setValue(customer.name);
                    customerItem.setExtra(customer.serverId);
                    customerItem.setExtra2(customer);
                    customerItem.backup();

                    // 加载跟进人
                    List<Long> followerIds = customer.contactIds;
                    // The customer's own contacts become extra followers; a null contactIds list
                    // results in a failure toast.
                    loadFollowers(followerIds);
                }
            }
        };

        loadCustomerTask.execute(customerId);
    }

    @Override
    public void finish() {
        super.finish();

        // Cancelling both tasks keeps their onPostExecute from touching the form or the followers
        // strip after the screen has closed.
        if (loadCustomerTask != null) {
            loadCustomerTask.cancel(true);
        }

        if (loadFollowersTask != null) {
            loadFollowersTask.cancel(true);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // 根据需要恢复MembersLayout点击
        followersLayout.resetClickLock();
    }

    @Override
    protected void findViews() {
        // The current user is added and snapshotted before anything else, so hasMultipleFollowers
        // is false for an untouched form.
        followerContacts.add(ApplicationUtils.getCurrentContact());
        initialFollowers.clear();
        initialFollowers.addAll(followerContacts);

        super.findViews();

        LinearLayout wrapper = (LinearLayout) findViewById(R.id.ll_wrapper);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated without attaching so it can be added explicitly to the wrapper. ml_followmen is
        // only findable after addView.
        View followers = inflater.inflate(R.layout.view_followers, wrapper, false);
        wrapper.addView(followers);

        followersLayout = (MemberLayout) findViewById(R.id.ml_followmen);

        // Must run after followersLayout is assigned, because every call in bindHeaderBar goes
        // through it.
        bindHeaderBar();

        // 让主布局获取焦点
        View root = findViewById(R.id.ll_root);
        root.setFocusable(true);
        root.setFocusableInTouchMode(true);
        root.requestFocus();
    }

    private void bindHeaderBar() {
        // The strip shares the followerContacts list itself, so changes made elsewhere show up
        // after refresh(). The extension tag 15 is the value handleStageResult checks before
        // adding chosen contacts.
        followersLayout.setActivity(this);
        followersLayout.setImageWorker(imageWorker);
        followersLayout.setExtensionTag(15);
        followersLayout.setTextSetter(new MemberLayout.TextSetter() {
            @Override
            public String getAddText() {
                return "";
            }

            @Override
            public String getDeleteText() {
                return "";
            }
        });
        followersLayout.setContacts(followerContacts);
        // 不允许删除自己
        followersLayout.setCanSelfDelete(false);

        followersLayout.setChooseContactTitle(getString(R.string.select_follows_title));
        followersLayout.setItemManager(new MemberLayout.ItemManager() {
            /**
             * 展示的item多于1个时，才展示删除按钮
             */
            @Override
            public boolean shouldShowDeleteItem(List<Contact> contacts) {
                // Together with setCanSelfDelete(false), the delete control appears only once
                // there is at least one follower besides the user.
                return contacts != null && contacts.size() > 1;
            }

            @Override
            public boolean shouldShowAddItem(List<Contact> contacts) {
                return true;
            }
        });
    }

    public void handleStageResult(Intent data) {
        // Chosen contacts are appended only when a choice was made and the tag is 15. They are not
        // de-duplicated here. The shared chooser is cleared in every case so the selection does
        // not linger.
        if (data.getIntExtra("has_choose_type", 0) == 1) {
            // 获取选中的跟进人
            List<Contact> contacts = MoaApplication.getInstance2().getRosterChooser().getSelectedContacts();
            // 更新选择的跟进人
            int type = data.getIntExtra("extension_tag", -1);
            if (type == 15) {
                // 选择跟进人
                followerContacts.addAll(contacts);
                followersLayout.refresh();
            }
        }

        MoaApplication.getInstance2().getRosterChooser().clear();
    }

    @Override
    protected SalesOpp fillOpp(SalesOpp opp) {
        // Example: custSid 42 and a customer text of " Foo " give the remark
        // {"custmid":42,"custm_name":"Foo"}. The name is trimmed and JSON-quoted; the id is
        // written as a bare number.
        SalesOpp salesOpp = super.fillOpp(opp);
        if (customerItem != null) {
            // 填充所属客户信息
            salesOpp.remark = "{\"custmid\":" + salesOpp.custSid + ",\"custm_name\":" + JSONObject.quote(customerItem.getValue().trim()) + "}";
        }
        return salesOpp;
    }

    @Override
    protected void onValidated(boolean ok, String error) {
        if (!ok) {
            DialogUtils.showErrorDialog(this, error, null);
        } else {
            // A fresh SalesOpp is filled from the form and kept final because the
            // similar-opportunities branch passes it on.
            final SalesOpp opp = fillOpp(new SalesOpp());

            showProgress(R.string.creating);
            SalesStageService.createOpp(opp, false, new Callback() {
                @Override
                public <T> void deliver(CallbackInfo<T> info) {
                    // Replies that arrive after the screen has started closing are ignored, so no
                    // toast, dialog or navigation follows.
                    if (isFinishing() || isActivityDestroyed()) {
                        return;
                    }

                    onRefresh();
                    if (info.error) {
                        new ErrorMessages().showErrorToast(OppNewActivity.this, info.errorCode);
                    } else {
                        // A storage limit takes priority over similar opportunities, and a plain
                        // success comes last. An error-free reply with no result does nothing
                        // beyond onRefresh.
                        final SalesOppSubmitResult result = (SalesOppSubmitResult) info.data;
                        if (result != null && result.storeLimit != null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    StoreUnLimitDialogHelper.createLimitDialog(OppNewActivity.this, 2, result.storeLimit).show();
                                }
                            });
                        } else if (result != null && result.similarOpps != null) {
                            final ArrayList<SimilarOppVo> matchedOpps =
                                    SimilarOppVo.SimilarOppVoHelper.fromResults(result.similarOpps);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Request code 1003: onActivityResult closes this screen when
                                    // that screen returns RESULT_OK.
                                    AppRouter.SalesOppIntents.startSimilarOpp(OppNewActivity.this, sourceActivityClass, matchedOpps, opp, 1003);
                                }
                            });
                        } else if (result != null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // 用于标识当前页面返回的位置
                                    Class dest = (sourceActivityClass == null ? SalesOppActivity.class : sourceActivityClass);
                                    Intent intent = new Intent(OppNewActivity.this, dest);
                                    // If dest is already in the task, every activity above it,
                                    // this one included, is removed, and dest receives the intent
                                    // through onNewIntent instead of being recreated.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(intent);
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    @Override
    protected boolean hasMultipleFollowers() {
        // Returns true whenever the follower list differs from the snapshot, including a different
        // order, not only when there are several followers.
        return !initialFollowers.equals(followerContacts);
    }

    @Override
    protected boolean isCustomerFilled() {
        // Without a preset customer, originalCustomer is null, so any selected customer counts as
        // filled.
        return currentCustomer != null && !currentCustomer.equals(originalCustomer);
    }

    @Override
    protected void onCancel() {
        // The screen closes immediately only when no field has content and the followers are
        // unchanged; otherwise the user confirms through a dialog.
        if (!isNameFilled() &&
                !isCustomerFilled() &&
                !isStageFilled() &&
                !isAmountFilled() &&
                !isDealTimeFilled() &&
                !isNoteFilled() &&
                !hasMultipleFollowers()) {
            finish();
            return;
        }

        MoaAlertDialog dialog = createDialog();
        dialog.setMessage(getString(R.string.cancel_new));
        dialog.setPositiveText(getString(R.string.yes));
        dialog.setNegativeText(getString(R.string.no));
        dialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        dialog.show();
    }

    @Override
    protected int getTitleBarLayoutId() {
        return R.string.title_new_sell_opp;
    }

    @Override
    protected void onCustomerClick() {
        // Request code 1002 is handled in onActivityResult as a customer selection.
        AppRouter.CustomerIntents.startCustomerListSelect(this, OppNewActivity.class, false, 1002);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // A selection can also reach this instance as a new intent. The customer extra is
            // checked before the follower-choice extra.
            if (intent.hasExtra("extra_customer_sid_selected")) {
                // 选择客户
                handleCustomerSelected(intent);
            } else if (intent.hasExtra("has_choose_type")) {
                handleStageResult(intent);
            }
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored, so the form keeps its current state.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1002:
                    // 选择客户
                    handleCustomerSelected(data);
                    break;
                case 1003:
                    finish();
                    break;
            }
        }
    }

    private void handleCustomerSelected(Intent data) {
        if (data != null) {
            // anchorTime holds the selected customer sid. A missing extra defaults to 0 and is
            // reported as not visible or not existing.
            anchorTime = data.getLongExtra("extra_customer_sid_selected", 0);
            if (anchorTime <= 0) {
                showCenterToastById(R.string.customer_not_visible_or_not_exist);
            } else {
                loadCustomerAsync(anchorTime);
            }
        }
    }

    private void loadCustomerAsync(final long customerSid) {
        // customerLoading stays true until the UI-thread result runs.
        if (customerSid > 0) {
            // 标记客户正在加载
            customerLoading = true;

            // The local DAO is queried on a separate thread, and every view update is posted back
            // with runOnUiThread.
            new Thread() {
                @Override
                public void run() {
                    super.run();

                    try {
                        CustomerDaoImpl customerDao = new CustomerDaoImpl();
                        final Customer customer = customerDao.findById(customerSid);

                        // No UI work is posted once the screen is finishing.
                        if (!isFinishing()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    titleBar.updateRightView(0);

                                    if (customer == null) {
                                        showToastById(R.string.customer_not_visible_or_not_exist);
                                        customerLoading = false;
                                    } else {
                                        // No backup is taken and originalCustomer is left
                                        // untouched, so the new choice counts as entered data in
                                        // onCancel.
                                        currentCustomer = customer;
                                        // 更新CustomerSelectItem
                                        customerItem.setValue(customer.name);
                                        // The extra is the sid from the selection intent, not a
                                        // value read from the loaded customer.
                                        customerItem.setExtra(customerSid);
                                        customerItem.setExtra2(customer);
                                        customerLoading = false;

                                        if (pendingCustomerChange) {
                                            pendingCustomerChange = false;
                                        }
                                    }
                                }
                            });
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                        // 保留之前的展示
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                titleBar.updateRightView(0);
                            }
                        });
                    }
                }
            }.start();
        }
    }

    /**
     * 对话框关闭时，为当前获得焦点的控件重新弹出键盘
     */
    private DialogInterface.OnDismissListener restoreFocusOnDismiss = new DialogInterface.OnDismissListener() {
        // When a dialog closes, the keyboard is shown again for the focused view 100 ms later
        // through postDelayed. Nothing happens if no view has focus.
        @Override
        public void onDismiss(DialogInterface dialog) {
            final View focused = getCurrentFocus();
            if (focused != null) {
                focused.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        KeyboardUtils2.showKeyboard(OppNewActivity.this, focused);
                    }
                }, 100);
            }
        }
    };
}
