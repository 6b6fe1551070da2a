/*
 * Edits the child labels of one label group in a drag-sortable list. The group record arrives as
 * the "data" argument, its children seed tags and the adapter, and a footer row appends blank
 * entries. Rows are reordered and removed through the drop and remove callbacks. validateTags must
 * run before getTags is read, because it rebuilds tags from the adapter rows in order with trimmed
 * names. It rejects an empty list, blank names and repeated names.
 */
package com.garsadex.pocket.customer.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garsadex.pocket.base.BaseFragment;
import com.garsadex.pocket.customer.adapter.CustomerLabelAdapter;
import com.garsadex.pocket.customer.pojo.CustomerLabelDoc;
import com.garsadex.pocket.uin.widget.dslv.DragSortListView;
import com.garsadex.pocket.workreport.wedgit.AddFooterView;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

public class CustomerAddTagFragment extends BaseFragment implements DragSortListView.DropListener, DragSortListView.RemoveListener {

    /**
     * Holds the incoming children until validateTags rebuilds it from the adapter; getTags returns
     * this same list, not a copy.
     */
    private List<CustomerLabelDoc.CustomerLabelRecord> tags = new ArrayList<CustomerLabelDoc.CustomerLabelRecord>();

    private DragSortListView listView;

    private View rootView;

    private View addTagLayout;

    private CustomerLabelAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 取得参数
        CustomerLabelDoc.CustomerLabelRecord record = (CustomerLabelDoc.CustomerLabelRecord) getArguments().getSerializable("data");
        if (record != null && record.childCustomerLabels != null) {
            tags.addAll(record.childCustomerLabels);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_customer_add_tag, container, false);
        addTagLayout = rootView.findViewById(R.id.add_tag_layout);
        listView = (DragSortListView) rootView.findViewById(android.R.id.list);
        // Called only after listView is assigned, because the footer is attached to it.
        addFooterButton();
        adapter = new CustomerLabelAdapter(getActivity());
        adapter.addRecords(tags);
        listView.setAdapter(adapter);
        listView.setDropListener(this);
        listView.setRemoveListener(this);
        listView.setDragEnabled(true);
        return rootView;
    }


    /**
     * 添加一个添加按钮
     */
    public void addFooterButton() {
        View footerView = new AddFooterView().createFooter(getActivity(), 30, getString(R.string.add_tag));
        listView.addFooterView(footerView);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomerLabelDoc.CustomerLabelRecord record = new CustomerLabelDoc.CustomerLabelRecord();
                // New rows start with id -1 and an empty name, so validateTags rejects them until
                // a name is typed.
                record.customerLabel = new CustomerLabelDoc.CustomerLabel(-1, "");
                adapter.addRecord(record);
            }
        });
    }

    /**
     * 获取客户类型字段
     */
    public List<CustomerLabelDoc.CustomerLabelRecord> getTags() {
        return tags;
    }

    /**
     * 验证是否符合条件，不符合时返回true
     */
    public boolean validateTags() {
        // 是否拥有类型
        if (adapter.getRecords().size() == 0) {
            toast(R.string.customer_type_cannot_none);
            return true;
        } else {

            // Returns true on the first failure, after showing a toast. tags is cleared first, so
            // each record is compared only against records accepted earlier in this pass. For
            // example, rows "A" and " A " accept "A", then reject the second as a duplicate,
            // leaving tags holding just "A".
            tags.clear();
            // 条件验证
            for (CustomerLabelDoc.CustomerLabelRecord record : adapter.getRecords()) {

                if (record == null || record.customerLabel == null || TextUtils.isEmpty(record.customerLabel.name.trim())) {
                    toast(R.string.customer_type_cannot_null);
                    return true;
                }
                //名称已经相同
                if (containsTag(record.customerLabel.name.trim(), record.customerLabel.id)) {
                    toast(R.string.customer_type_cannot_same);
                    return true;
                }
                addTag(record.customerLabel.name.trim(), record.customerLabel.id);
            }
        }
        return false;
    }

    /**
     * 添加一个tag保存在内部
     */
    private void addTag(String tag, int id) {
        if (tag == null || TextUtils.isEmpty(tag.trim())) {
            return;
        }
        CustomerLabelDoc.CustomerLabelRecord record = new CustomerLabelDoc.CustomerLabelRecord();
        record.customerLabel = new CustomerLabelDoc.CustomerLabel(id, tag.trim());
        tags.add(record);
    }

    /**
     * 是否包含tag
     */
    private boolean containsTag(String tag, int id) {
        if (tag == null) {
        } else {
            int size = tags.size();
            CustomerLabelDoc.CustomerLabelRecord temp;
            for (int i = 0; i < size; ++i) {
                temp = tags.get(i);
                // Names are compared exactly and case-sensitively against names already trimmed by
                // addTag; ids play no part in the match.
                if (temp.customerLabel.name.equals(tag)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void drop(int from, int to) {

        // A drop onto the same position changes nothing; otherwise the adapter moves the row.
        if (from != to)

            adapter.moveRecord(from, to);
    }

    @Override
    public void remove(int which) {
        // Removal changes only the adapter; tags reflects it once validateTags runs.
        adapter.removeRecord(which);
    }

}
