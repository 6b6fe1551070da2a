/*
 * Lets the user re-pick customer labels for a group SMS, starting from the label document passed
 * in by the previous screen, and hands the new choice back as the activity result.
 * parseIntentExtras reads that document and the customer type, then buildChildRecordMap stores
 * each label's chosen sub-labels by label id. setLabelRecords later uses that map to pre-fill
 * every label shown in the list, and falls back to a single "all of" entry with id -1. The left
 * button returns the selected document, the type and, when set, a count.
 */
package com.garsadex.pocket.customer.activity;

import android.content.Intent;
import android.widget.ImageButton;

import com.garsadex.pocket.customer.CustmLabel;
import com.garsadex.pocket.customer.net.SmsCustmCount;
import com.garsadex.pocket.customer.pojo.CustomerLabelDoc;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 群发短信：重新筛选客户
 */
public class CustmReFilterMassTextingActivity extends CustmFilterMassTextingBaseActivity {
    /**
     * Each value is its own ArrayList copy of a label's child list, so these lists are separate
     * objects from the ones held by the incoming document.
     */
    private Map<Integer, ArrayList<CustomerLabelDoc.CustomerLabelRecord>> childRecordsByLabelId = new HashMap<Integer, ArrayList<CustomerLabelDoc.CustomerLabelRecord>>(); // 记录子标签，以标签id为key
    private boolean submitted;
    private CustomerLabelDoc labelDoc; // 记录首次进入的标签
    private int custmType;
    private SmsCustmCount smsCustmCount;
    @Override
    protected Intent parseIntentExtras(Intent intent) {
        super.parseIntentExtras(intent);
        labelDoc = (CustomerLabelDoc) intent.getSerializableExtra("extra_custm_label_doc");
        // Defaults to 1 when the caller sends no type; defaultSelectType hands this value to the
        // base class as the initial selection.
        custmType = intent.getIntExtra("extra_custm_type", 1);
        buildChildRecordMap(labelDoc);
        return intent;
    }

    private void buildChildRecordMap(CustomerLabelDoc labelDoc) {
        // Clearing first means a repeated call rebuilds the map from the given document alone.
        childRecordsByLabelId.clear();
        if (labelDoc != null && labelDoc.labelRecords != null) {
            for (CustomerLabelDoc.CustomerLabelRecord record : labelDoc.labelRecords) {
                // A label is stored only if it has at least one child and those children are not
                // just the lone id -1 placeholder. Children [5, 8] are kept, while [-1] alone is
                // skipped, so that label later gets a fresh placeholder.
                if (record.customerLabel != null && record.childCustomerLabels != null
                        && record.childCustomerLabels.size() > 0
                        && (record.childCustomerLabels.size() != 1 || record.childCustomerLabels.get(0).customerLabel.id != -1)) {
                    childRecordsByLabelId.put(record.customerLabel.id, new ArrayList<CustomerLabelDoc.CustomerLabelRecord>(record.childCustomerLabels));
                }
            }
        }
    }

    @Override
    protected int defaultSelectType() {
        return custmType;
    }

    @Override
    protected boolean supportsCopy() {
        return false;
    }

    @Override
    protected void setLabelRecords(List<CustomerLabelDoc.CustomerLabelRecord> labelRecords) {
        List<CustmLabel> labels = new ArrayList<CustmLabel>();
        String allOfText = null;
        for (CustomerLabelDoc.CustomerLabelRecord record : labelRecords) {
            CustmLabel label = new CustmLabel();
            label.labelRecord = record;
            // 填装子标签列表
            ArrayList<CustomerLabelDoc.CustomerLabelRecord> childRecords;
            // Labels already chosen on the earlier screen reuse their stored sub-labels as the
            // initial selection.
            if (childRecordsByLabelId.containsKey(record.customerLabel.id)) {
                childRecords = childRecordsByLabelId.get(record.customerLabel.id);
            } else {
                childRecords = new ArrayList<>();
                CustomerLabelDoc.CustomerLabelRecord tempRecord = new CustomerLabelDoc.CustomerLabelRecord();
                // The string is fetched at most once per call and shared by every placeholder made
                // in this loop.
                if (allOfText == null) {
                    allOfText = getString(R.string.all_of);
                }
                // Id -1 marks the "all of" placeholder, the same value buildChildRecordMap treats
                // as no specific sub-label.
                tempRecord.customerLabel = new CustomerLabelDoc.CustomerLabel(-1, allOfText);
                tempRecord.isChild = true;
                childRecords.add(tempRecord);
            }
            label.selectedRecords = childRecords;
            labels.add(label);
        }

        // The whole item list is replaced, and then the fragment is told to redraw.
        labelListFragment.setItems(labels);
        labelListFragment.notifyDataChanged();
    }

    @Override
    protected void onLeftButtonClick() {
        submitted = true;
        Intent intent = new Intent();
        intent.putExtra("extra_custm_label_doc", getSelectedLabelDoc());
        // The count extra is written only when a count object exists, so the receiving screen must
        // cope with its absence.
        if (smsCustmCount != null) {
            intent.putExtra("extra_custm_count", smsCustmCount);
        }
        intent.putExtra("extra_custm_type", getSelectedType());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public Object[] getTitleArgs() {
        return new Object[] {ImageButton.class, R.drawable.new_back_btn};
    }
}
