/*
 * Foldable customer-detail section with a follower row on top and one row per parent label. Each
 * label row shows the names of that label's currently chosen children, and tapping it opens a
 * single-select screen to change them. `init` must run first: it stores the activity and the
 * `LabelHost`, and `showLabels` returns early while the activity is null. The host supplies the
 * customer id, the detail whose `labelDoc` holds the current selections, and a refresh hook that
 * runs on fold changes and after rows are rebuilt. `ChildLabelLoader` fetches a label's choices
 * with a "none" record (id -1) first, and `ChildLabelSelector` sends a one-parent label document
 * when a different child is picked.
 */
package com.garsadex.pocket.customer.wedget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.garsadex.pocket.IntentManager;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.interfaces.RequestSingleCallbackImpl;
import com.garsadex.pocket.customer.activity.ShowFollowmenActivity;
import com.garsadex.pocket.customer.pojo.CustomerLabelDoc;
import com.garsadex.pocket.customer.pojo.CustomerLabelDoc.CustomerLabelRecord;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.pocket.customer.vo.CustomerDetailVo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.uin.common.AbsListSelectActivity;
import com.garsadex.pocket.uin.common.LoadSingleSelectActivity;
import com.garsadex.pocket.uin.common.SingleSelectActivity;
import com.garsadex.pocket.uin.widget.FoldableLayout;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.uin.widget.VerticalFoldableLayout;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CustmInfoLabel extends VerticalFoldableLayout implements View.OnClickListener {

    /**
     * `callback` and `activity` stay null until `init`; until then the getters below return 0 or
     * null and `refresh` does nothing.
     */
    private LabelHost callback ;
    private Activity activity ;
    /**
     * Created in `init` and added as the first item; `showLabels` keeps it and rebuilds the label
     * rows after it.
     */
    private TextImageNormalForm followForm ;


    public CustmInfoLabel(Context context) {
        super(context);
    }

    public CustmInfoLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustmInfoLabel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustmInfoLabel(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    /**
     * Calling `init` again clears every item and adds a new follower row, so label rows must be
     * shown again afterwards. The `activity` argument is used to build the row before it is stored
     * in the field.
     */
    public void init(Activity activity, LabelHost callback) {
        clearItems();
        // Folding and unfolding both ask the host to refresh, so the host can react to the size
        // change.
        setOnFoldChangeListener(new FoldableLayout.OnFoldChangeListener() {
            @Override
            public void onFold() {
                refresh();
            }

            @Override
            public void onUnfold() {
                refresh();
            }
        });

        followForm = new TextImageNormalForm(activity);
        followForm.setName(R.string.follow_people);
        followForm.setValueMaxLine(1);
        followForm.setValueEllipsize(TextUtils.TruncateAt.END);
        followForm.showTopDivider(true);
        addItem(followForm);

        this.activity = activity;
        this.callback = callback;
    }

    /**
     * `tempLabel` decides which parent labels get a row, while the host detail's `labelDoc`
     * decides what each row displays as selected. A null `tempLabel`, or a call before `init`,
     * leaves the view unchanged.
     */
    public void showLabels(final CustomerLabelDoc tempLabel) {
        if (tempLabel == null) {
            return;
        }
        if (activity == null) {
            AppLogger.info("CrustmInfoLabel", "mActivity == null");
            return;
        }
        // Resets to the follower row before this call adds its own label rows.
        showOnly(followForm);
        final List<CustomerLabelDoc.CustomerLabelRecord> records = tempLabel.labelRecords;
        // With no detail or no `labelDoc`, an empty list is used, so every row shows an empty
        // value and has no current child.
        List<CustomerLabelDoc.CustomerLabelRecord> labelRecords = getDetail() == null||getDetail().labelDoc==null ? null : getDetail().labelDoc.labelRecords;
        if (labelRecords == null) {
            labelRecords = new ArrayList<CustomerLabelDoc.CustomerLabelRecord>();
        }

        if (CollectionUtils.isNotEmpty(records)) {
            AppLogger.info("CrustmInfoLabel", "加载客户父标签:" + records);
            // `bMoreIfs` is false only for a single record. So the bottom divider below is drawn
            // only when exactly one label row exists: with 1 record, i=0 equals size-1. With 3
            // records the condition never holds.
            boolean bMoreIfs = records.size() > 1;
            for (int i = 0; i < records.size(); i++) {
                final CustomerLabelDoc.CustomerLabelRecord labelRecord = records.get(i);
                // A record without a label gets no row, but still counts toward `records.size()`
                // in the divider check.
                if (labelRecord.customerLabel == null) continue;
                final String name = labelRecord.customerLabel.name;
                TextImageNormalForm form = (TextImageNormalForm) LayoutInflater.from(activity).inflate(R.layout.view_form_item_new, this, false);
                if (!bMoreIfs&&i==records.size()-1) {
                    form.showBottomDivider(true);
                }
                form.setTag(labelRecord.customerLabel.name);
                addItem(form);
                form.setName(name);

                // `currentLabel` is the first selected child, or null when none is selected; in
                // that case `openChildSelector` returns without opening anything.
                final CustomerLabelDoc.CustomerLabelRecord currentLabel = fillChildValue(form, labelRecord, labelRecords);
                form.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openChildSelector(name, currentLabel, labelRecord);
                    }
                });
            }
        } else {
            // With no label rows, the follower row closes the section with its own bottom divider.
            followForm.showBottomDivider(true);
        }
        refresh();
    }


    /**
     * Finds the record in `labelRecords` with the same parent id and writes its children's names,
     * joined by ", ", into `parent`. For children A and B the builder holds "A, B, " and the last
     * two characters are cut, giving "A, B". Children with no label or an empty name are left out
     * of the text. The first child is still returned even if it was left out. With no matching
     * record, the value is cleared and null returned.
     */
    public CustomerLabelDoc.CustomerLabelRecord fillChildValue(final TextImageNormalForm parent, final CustomerLabelDoc.CustomerLabelRecord labelRecord, final List<CustomerLabelDoc.CustomerLabelRecord> labelRecords) {
        for (CustomerLabelDoc.CustomerLabelRecord record : labelRecords) {
            if (record == null || record.customerLabel == null) continue;
            if (record.customerLabel.id != labelRecord.customerLabel.id) continue;
            List<CustomerLabelDoc.CustomerLabelRecord> childLabels = record.childCustomerLabels;
            if (childLabels == null) childLabels = new ArrayList<CustomerLabelRecord>();
            StringBuilder strs = new StringBuilder();
            for (CustomerLabelDoc.CustomerLabelRecord childLabel : childLabels) {
                if (childLabel.customerLabel == null) continue;
                if (TextUtils.isEmpty(childLabel.customerLabel.name)) continue;
                strs.append(childLabel.customerLabel.name + ", ");
            }
            // Fewer than two characters means no name was appended, so the value is cleared
            // instead of being cut.
            if (strs.length() >= 2)
                parent.setValue(strs.substring(0, strs.length() - 2));
            else
                parent.setValue("");
            return CollectionUtils.isNotEmpty(childLabels) ? childLabels.get(0) : null;
        }

        parent.setValue("");
        return null;
    }

    /**
     * A null or empty list shows the `null_str` placeholder and disables the row. Otherwise names
     * are joined with a two-character separator, whose last copy is cut: contacts X and Y give "X、
     * Y". If every contact is null or nameless, `names` stays empty and the previous value is
     * kept.
     */
    public void showContacts(List<Contact> contactList) {
        if (!CollectionUtils.isNotEmpty(contactList)) {
            followForm.setValue(context.getString(R.string.null_str));

            followForm.setEditable(false);
            followForm.setEnabled(false);
        } else {
            followForm.setEnabled(true);
            followForm.setEditable(true);

            String names = "";

            for (Contact contact : contactList) {
                if (contact == null) continue;
                names += contact.getName() == null ? "" : (contact.getName() + "、 ");
            }

            if (names.length() > 0) {
                names = names.substring(0, names.length() - 2);
                followForm.setValue(names);
            }
        }
    }

    /**
     * Until this is called, tapping the follower row does not reach `onClick` below.
     */
    public void rebalance() {
        followForm.setOnClickListener(this);
    }

    public long getCustmId() {
        return callback != null ? callback.getCustomerId() : 0;
    }

    public CustomerDetailVo getDetail() {
        return callback != null ? callback.getDetail() : null;
    }

    public void refresh() {
        if (callback != null) callback.refresh();
    }


    /**
     * Does nothing without a current child or a host detail. The picker receives a
     * `ChildLabelSelector` bound to this customer and the host's `labelDoc`, a `ChildLabelLoader`
     * for the parent's id, the parent record, and the current child.
     */
    public void openChildSelector(String title, CustomerLabelDoc.CustomerLabelRecord curStatus, CustomerLabelDoc.CustomerLabelRecord boss) {
        if (curStatus == null || getDetail() == null) return;
        title = title + activity.getString(R.string.setting);
        // This marks the parent record object itself, which is the same object held in the list
        // `showLabels` iterated.
        if (boss != null) boss.isChild = true;
        // Without a parent, the id -1 "none" record is used, so the loader is asked for label id
        // -1.
        CustomerLabelDoc.CustomerLabelRecord parent = boss != null ? boss : getNullRecord();
        IntentManager.SelectIntents.startLoadSingleSelectAnimated(activity, title,
                new ChildLabelSelector(getCustmId(), getDetail().labelDoc), parent,
                new ChildLabelLoader(parent.customerLabel.id), 0,
                curStatus, 0,
                null, true, 257);
    }


    @Override
    public void onClick(View v) {
        // Without a host detail no follower screen opens. The contact list is copied into a new
        // `ArrayList` for the screen.
        if (getDetail() == null) return;

        IntentManager.CustomerIntents.startShowFollowmen(activity,
                null,
                new ArrayList<Contact>(getDetail().contactList), new FollowmenHandler(),
                new CustomerIdHolder(getCustmId()));
    }

    /**
     * A new record on each call, with label id -1. `ChildLabelSelector` treats id -1 as "no
     * child", and `ChildLabelLoader` puts it first in each result.
     */
    public static CustomerLabelDoc.CustomerLabelRecord getNullRecord() {
        CustomerLabelDoc.CustomerLabelRecord nullRecord = new CustomerLabelDoc.CustomerLabelRecord();
        nullRecord.customerLabel = new CustomerLabelDoc.CustomerLabel(-1, "无");
        nullRecord.isChild = true;
        return nullRecord;
    }


    /**
     * Static, so it holds no reference to this view; each call receives the screen's activity
     * instead.
     */
    private static class FollowmenHandler implements ShowFollowmenActivity.FollowmenCallback {
        @Override
        public boolean canSubmit(final BaseFragmentActivity activity, ArrayList<Long> selectIds) {
            // An empty selection is rejected with a toast, and the screen stays open.
            if (selectIds == null || selectIds.size() <= 0) {
                activity.showCenterToastById(R.string.please_select_followmen);
                return false;
            } else {
                return true;
            }
        }

        @Override
        public void onChanged(final BaseFragmentActivity activity, ArrayList<Long> all, ArrayList<Long> selectIds, ArrayList<Long> newAdd, ArrayList<Long> newRemove, Serializable requestData) {
            // When nothing was added or removed, the screen closes without sending a request.
            if (newAdd.size() == 0 && newRemove.size() == 0) {
                activity.finish();
                return;
            }
            activity.showLoading(R.string.modifying);
            // `requestData` is the `CustomerIdHolder` passed in `onClick`, so the cast relies on
            // that caller.
            long custmId = ((CustomerIdHolder) requestData).customerId;
            CustomerService.modifyFollowers(custmId, selectIds, newAdd, newRemove,
                    new Callback() {
                        @Override
                        public <T> void deliver(final Callback.CallbackInfo<T> info) {
                            // Results that arrive after the screen is finishing or destroyed are
                            // dropped.
                            if (activity == null || activity.isFinishing() || activity.isActivityDestroyed()) return;
                            // `onRefresh` runs on both success and error, before the screen closes
                            // or shows the error toast.
                            activity.onRefresh();
                            if (!info.error) {
                                // `runOnUiThread` makes `finish` run on the UI thread whichever
                                // thread `deliver` is called on.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        activity.finish();
                                    }
                                });
                            } else {
                                new ErrorMessages().showErrorToast(activity, info.errorCode);
                            }
                        }
                    });
        }
    }


    /**
     * Serializable so the customer id can travel to the follower screen as its request data.
     */
    private static class CustomerIdHolder implements Serializable {
        public long customerId;

        private CustomerIdHolder(long custmId) {
            customerId = custmId;
        }
    }


    public interface LabelHost {
        public long getCustomerId();

        public CustomerDetailVo getDetail();

        public void refresh();
    }

    /**
     * When `doc` is non-null, it is the same object as the host detail's `labelDoc`, so the edits
     * in `onSelect` change that detail in place. The constructor fills in an empty doc and list so
     * `onSelect` can iterate without null checks.
     */
    public static class ChildLabelSelector implements SingleSelectActivity.ItemActionListener {
        private long custmId;
        private CustomerLabelDoc doc;

        public ChildLabelSelector(long custmId, CustomerLabelDoc doc) {
            this.doc = doc;
            if (this.doc == null) this.doc = new CustomerLabelDoc();
            if (this.doc.labelRecords == null) this.doc.labelRecords = new ArrayList<CustomerLabelRecord>();
            this.custmId = custmId;
        }

        @Override
        public boolean canSelect(AbsListSelectActivity activity) {
            return true;
        }

        @Override
        public boolean onSelect(final AbsListSelectActivity activity, List<Serializable> currentSelected, final Serializable current, Serializable parent) {
            if (!(current instanceof CustomerLabelDoc.CustomerLabelRecord) ||
                    ((CustomerLabelDoc.CustomerLabelRecord) current).customerLabel == null) {
                return true;
            }
            if (!(parent instanceof CustomerLabelDoc.CustomerLabelRecord) ||
                    ((CustomerLabelDoc.CustomerLabelRecord) parent).customerLabel == null) {
                return true;
            }
            CustomerLabelDoc.CustomerLabelRecord childRecord = (CustomerLabelDoc.CustomerLabelRecord) current;
            CustomerLabelDoc.CustomerLabelRecord parentRecord = (CustomerLabelDoc.CustomerLabelRecord) parent;
            int parentId = parentRecord.customerLabel.id;

            // Looks for the customer's existing record for the same parent id.
            CustomerLabelDoc.CustomerLabelRecord proposedParentRecord = null;
            for (CustomerLabelDoc.CustomerLabelRecord tempParentRecord : doc.labelRecords) {
                if (tempParentRecord.customerLabel == null) continue;
                if (tempParentRecord.customerLabel.id != parentId) continue;
                proposedParentRecord = tempParentRecord;
                break;
            }

            if (proposedParentRecord != null) {
                // With no current child, the "none" record stands in for the comparison below.
                CustomerLabelRecord originChildRecord = CollectionUtils.isNotEmpty(proposedParentRecord.childCustomerLabels) ? proposedParentRecord.childCustomerLabels.get(0) : null;
                if (originChildRecord == null) originChildRecord = getNullRecord();
                // Choosing the current child sends nothing and leaves the parent's children as
                // they are.
                if (originChildRecord.equals(childRecord)) {
                    activity.finish();
                    return true;
                }
                // The parent's children are replaced by the single pick. Picking "none" (id -1)
                // leaves the list empty, which sends a cleared selection. For example, changing
                // from A to B gives [B], and from A to none gives [].
                proposedParentRecord.childCustomerLabels = new ArrayList<CustomerLabelRecord>();
                if (childRecord.customerLabel.id != -1) proposedParentRecord.childCustomerLabels.add(childRecord);
                parentRecord = proposedParentRecord;
            } else {
                // The customer has no record for this parent yet. Picking "none" then closes the
                // screen without sending anything; otherwise the parent record from the picker is
                // added to the customer's doc.
                parentRecord.childCustomerLabels = new ArrayList<CustomerLabelDoc.CustomerLabelRecord>();
                if (childRecord.customerLabel.id == -1) {
                    activity.finish();
                    return true;
                }
                parentRecord.childCustomerLabels.add(childRecord);
                doc.labelRecords.add(parentRecord);
            }


            // This local `doc` shadows the field and carries only the one changed parent record.
            // For example, if the customer has labels P1 and P2 and P2's child changes, only P2 is
            // sent.
            final CustomerLabelDoc doc = new CustomerLabelDoc();
            doc.labelRecords = new ArrayList<CustomerLabelDoc.CustomerLabelRecord>();
            doc.labelRecords.add(parentRecord);
            CustomerService.modifyLabel(custmId, doc, new RequestSingleCallbackImpl() {
                @Override
                public void onResult(Callback.CallbackInfo<?> info) {
                    // On error a toast is shown, any exception from it is swallowed, and the
                    // screen stays open. The `doc` edits above were made before the request, and
                    // this callback does not undo them.
                    if (info.error) {
                        try{
                            new ErrorMessages().showErrorToast(activity, info.errorCode);
                        } catch (Exception e) {
                        }
                        return;
                    }
                    activity.finish();
                }
            });

            return true;
        }
    }

    /**
     * Loads the child choices for one label id on a single-thread executor and hands them to the
     * picker's `LoadCallback`.
     */
    public static class ChildLabelLoader implements LoadSingleSelectActivity.DataLoader {
        private ExecutorService executor;
        private int labelId;
        private CustomerLabelDoc doc;

        public ChildLabelLoader(int labelId) {
            this.labelId = labelId;
        }

        @Override
        public void load(LoadSingleSelectActivity.LoadCallback callback) {
            // Each `load` creates a new executor that `cancel` shuts down. `retry` reuses it, and
            // the `isTerminated` check stops new work once a cancelled executor has terminated.
            executor = Executors.newSingleThreadExecutor();
            loadChildren(callback);
        }

        public void loadChildren(final LoadSingleSelectActivity.LoadCallback callback) {
            if (executor.isTerminated()) return;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // The first source for the choices: its result is kept in `doc` and passed to
                    // `onDataLoaded`. An error or null data leaves `doc` as it was.
                    CustomerService.loadLabelRecord(labelId, new Callback() {
                        @Override
                        public <T> void deliver(Callback.CallbackInfo<T> info) {
                            if (info.error) return;
                            doc = (CustomerLabelDoc) info.data;
                            if (doc == null) return;
                            ArrayList<Serializable> res = new ArrayList<Serializable>();
                            List<CustomerLabelDoc.CustomerLabelRecord> parentLabels = doc.labelRecords;
                            if (parentLabels == null) parentLabels = new ArrayList<CustomerLabelDoc.CustomerLabelRecord>();
                            for (CustomerLabelDoc.CustomerLabelRecord parentLabelRecord : parentLabels) {
                                if (parentLabelRecord.customerLabel == null) continue;
                                if (parentLabelRecord.customerLabel.id != labelId) continue;
                                List<CustomerLabelDoc.CustomerLabelRecord> childRecords = parentLabelRecord.childCustomerLabels;
                                if (childRecords == null) {
                                    childRecords = new ArrayList<CustomerLabelDoc.CustomerLabelRecord>();
                                    parentLabelRecord.childCustomerLabels = childRecords;
                                }
                                // "None" goes first: children [A, B] become [none, A, B], and all
                                // are marked as children. The list stored in `doc` is changed in
                                // place.
                                childRecords.add(0, getNullRecord());
                                AppLogger.info("CrustmInfoLabel", "加载客户子标签:" + parentLabelRecord.childCustomerLabels);
                                for (CustomerLabelDoc.CustomerLabelRecord child : childRecords) {
                                    child.isChild = true;
                                    res.add(child);
                                }
                                break;
                            }
                            // This is called even when no parent record matched, in which case the
                            // list is empty.
                            callback.onDataLoaded(res);
                        }
                    });

                    // Runs when `doc` is still null at this point. It reports progress through
                    // `onLoadStarted`, then `onLoadFailed` or `onLoadFinished`.
                    if (doc == null) {
                        callback.onLoadStarted();
                        CustomerService.getCustomerLabelSync(new Callback() {
                            @Override
                            public <T> void deliver(Callback.CallbackInfo<T> info) {
                                if (info.error) {
                                    callback.onLoadFailed(info.errorCode);
                                } else {
                                    CustomerLabelDoc tempDoc = (CustomerLabelDoc) info.data;
                                    ArrayList<Serializable> res = new ArrayList<Serializable>();
                                    if (tempDoc != null) {
                                        // The children are copied into `newDoc`, so adding "none"
                                        // does not change `tempDoc`'s list. With no matching
                                        // parent, the result is just [none].
                                        CustomerLabelDoc newDoc = new CustomerLabelDoc();
                                        for (CustomerLabelDoc.CustomerLabelRecord parentLabelRecord : tempDoc.labelRecords) {
                                            if (parentLabelRecord.customerLabel.id != labelId) continue;
                                            List<CustomerLabelDoc.CustomerLabelRecord> childRecords = parentLabelRecord.childCustomerLabels;
                                            if (childRecords == null) {
                                                childRecords = new ArrayList<CustomerLabelDoc.CustomerLabelRecord>();
                                                parentLabelRecord.childCustomerLabels = childRecords;
                                            }
                                            newDoc.labelRecords = new ArrayList<CustomerLabelDoc.CustomerLabelRecord>();
                                            newDoc.labelRecords.addAll(parentLabelRecord.childCustomerLabels);
                                            break;
                                        }
                                        List<CustomerLabelDoc.CustomerLabelRecord> childRecords = newDoc.labelRecords;
                                        if (childRecords == null) childRecords = new ArrayList<CustomerLabelDoc.CustomerLabelRecord>();
                                        childRecords.add(0, getNullRecord());
                                        AppLogger.info("CrustmInfoLabel", "加载客户子标签:" + childRecords);
                                        for (CustomerLabelDoc.CustomerLabelRecord child : childRecords) {
                                            child.isChild = true;
                                            res.add(child);
                                        }
                                    }
                                    callback.onLoadFinished(res);
                                }
                            }
                        });
                    }

                }
            });
        }

        @Override
        public void cancel() {
            if (executor == null) return;
            try {
                executor.shutdownNow();
            } catch (Exception e) {
                executor.shutdown();
                e.printStackTrace();
            }
        }

        @Override
        public void retry(LoadSingleSelectActivity.LoadCallback callback) {
            loadChildren(callback);
        }
    }

}
