package com.garsadex.pocket.customer;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.customer.pojo.CustomerLabelDoc;
import com.garsadex.pocket.customer.pojo.CustomerLabelDoc.CustomerLabelRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * One label group of the mass texting filter: the group's record and the child labels chosen in
 * it. A chosen child with id -1 stands for "all of the group".
 */
public class CustmLabel implements Parcelable {
    public static final int ID_ALL = -1;

    public CustomerLabelRecord labelRecord;
    public ArrayList<CustomerLabelRecord> selectedRecords;

    public CustmLabel() {
    }

    /** The chosen children's names joined by the separator. */
    public String getSelectedText(String separator) {
        StringBuilder text = new StringBuilder();
        if (selectedRecords != null) {
            for (CustomerLabelRecord record : selectedRecords) {
                if (record == null || record.customerLabel == null) {
                    continue;
                }
                if (text.length() > 0) {
                    text.append(separator);
                }
                text.append(record.customerLabel.name);
            }
        }
        return text.toString();
    }

    /** True when the group is chosen whole: nothing chosen, or the "all of" entry. */
    public boolean isAllSelected() {
        if (selectedRecords == null || selectedRecords.isEmpty()) {
            return true;
        }
        for (CustomerLabelRecord record : selectedRecords) {
            if (record != null && record.customerLabel != null && record.customerLabel.id == ID_ALL) {
                return true;
            }
        }
        return false;
    }

    /**
     * The label filter the groups make: each group narrowed to some children adds a record with
     * those children; a group chosen whole adds nothing. Children whose sort value is above
     * maxSortValue are left out; null or a negative value sets no limit.
     */
    public static CustomerLabelDoc buildLabelDoc(List<CustmLabel> labels, Integer maxSortValue) {
        CustomerLabelDoc doc = new CustomerLabelDoc();
        if (labels == null) {
            return doc;
        }
        boolean limited = maxSortValue != null && maxSortValue >= 0;
        for (CustmLabel label : labels) {
            if (label == null || label.labelRecord == null || label.isAllSelected()) {
                continue;
            }
            CustomerLabelRecord record = new CustomerLabelRecord();
            record.customerLabel = label.labelRecord.customerLabel;
            for (CustomerLabelRecord child : label.selectedRecords) {
                if (child == null || child.customerLabel == null) {
                    continue;
                }
                if (limited && child.customerLabel.sortId > maxSortValue) {
                    continue;
                }
                child.isChild = true;
                record.childCustomerLabels.add(child);
            }
            if (!record.childCustomerLabels.isEmpty()) {
                doc.labelRecords.add(record);
            }
        }
        return doc;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(labelRecord);
        dest.writeSerializable(selectedRecords);
    }

    @SuppressWarnings("unchecked")
    protected CustmLabel(Parcel in) {
        labelRecord = (CustomerLabelRecord) in.readSerializable();
        selectedRecords = (ArrayList<CustomerLabelRecord>) in.readSerializable();
    }

    public static final Creator<CustmLabel> CREATOR = new Creator<CustmLabel>() {
        @Override
        public CustmLabel createFromParcel(Parcel source) {
            return new CustmLabel(source);
        }

        @Override
        public CustmLabel[] newArray(int size) {
            return new CustmLabel[size];
        }
    };
}
