/*
 * Shows one row per label group and lets the user pick labels within that group. Tapping a row
 * opens a multiple-select screen listing an "all" entry plus the group's child labels, with the
 * row's current choice preselected. The returned choice replaces the row's item, keeping its
 * labelRecord, and the row text shows the picked names joined with a comma. selectedIndex ties the
 * result back to the tapped row and survives instance saves through @SaveInstance.
 * getSelectedLabels gathers the rows for which isAllSelected is false.
 */
package com.garsadex.pocket.customer.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.common.annotation.SaveInstance;
import com.garsadex.pocket.customer.CustmLabel;
import com.garsadex.pocket.customer.pojo.CustomerLabelDoc;
import com.garsadex.pocket.uin.common.fragment.TextImageNormalFormListFragment;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.procuratorate.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 客户类型列表界面
 */
public class CustmLabelListFragment extends TextImageNormalFormListFragment<CustmLabel> {

    /**
     * “全部”的字符串
     */
    private String allLabelText;

    /**
     * 当前所选择的类别索引（用以确定选择结果属于哪个类别）
     */
    @SaveInstance
    private int selectedIndex = 0;

    /**
     * “全部”类别类别记录
     */
    private CustomerLabelDoc.CustomerLabelRecord allGroupRecord;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void init(Context ct) {
        super.init(ct);
        allLabelText = ct.getString(R.string.all_of);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ListView lv = (ListView) parent;
        // List positions include header rows, so the header count is subtracted; with one header,
        // position 3 maps to item 2 and position 0 is ignored.
        int index = position - lv.getHeaderViewsCount();
        if (index < 0) {
            // 头部等区域无响应
            return;
        }
        CustmLabel label = getItem(index);
        ArrayList<Serializable> children = new ArrayList<Serializable>();
        // 加入“全部”的字样
        if (allGroupRecord == null) {
            allGroupRecord = new CustomerLabelDoc.CustomerLabelRecord();
            allGroupRecord.isChild = true;
            // 这里就简单处理，id没用处
            allGroupRecord.customerLabel = new CustomerLabelDoc.CustomerLabel(-1, allLabelText);
        }
        children.add(allGroupRecord);
        children.addAll(label.labelRecord.childCustomerLabels);
        FragmentActivity ctx = getActivity();
        if (ctx == null) {
            return;
        }
        // 当前选中值
        TextImageNormalForm form = (TextImageNormalForm) view.findViewById(R.id.tinf);
        // bindForm stored the row's selectedRecords as the form extra, so this reads the current
        // choice back; a missing or empty choice preselects the "all" record.
        ArrayList<CustomerLabelDoc.CustomerLabelRecord> selectedRecords = (ArrayList<CustomerLabelDoc.CustomerLabelRecord>) form.getExtra();
        if (selectedRecords == null) {
            // 新建，防止页面崩溃
            selectedRecords = new ArrayList<CustomerLabelDoc.CustomerLabelRecord>();
        }
        if (selectedRecords.size() <= 0) {
            selectedRecords.add(allGroupRecord);
        }
        // Recorded before the picker starts so that handleSelectionResult updates the tapped row.
        selectedIndex = index;
        // The final argument is 2, the request code that onActivityResult handles.
        AppRouter.SelectIntents.startMultipleSelect(ctx, label.labelRecord.customerLabel.name, children, null,
                new ArrayList<Serializable>(selectedRecords), true, null, 0, null, false, 2);

    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results with request code 2 are handled here; all other results go to
        // the superclass.
        if (resultCode == Activity.RESULT_OK) {
            // A successful result with any other request code stops here and does not reach the
            // superclass.
            switch (requestCode) {
                case 2:
                    // 处理选择的结果
                    handleSelectionResult(data);
                    break;
                default:
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void handleSelectionResult(Intent data){
        if(data == null){
            return;
        }
        // The extra may be absent, in which case the row is rebuilt with a null selection.
        ArrayList<CustomerLabelDoc.CustomerLabelRecord> selectedRecords = (ArrayList<CustomerLabelDoc.CustomerLabelRecord>) data.getSerializableExtra("extra_selected_items");
        // 更新表单
        CustmLabel label = getItem(selectedIndex);
        if(label != null){
            // A new item is built instead of editing the old one; it shares labelRecord and takes
            // the new selection.
            CustmLabel newCustmLabel = new CustmLabel();
            newCustmLabel.labelRecord = label.labelRecord;
            newCustmLabel.selectedRecords = selectedRecords;
            updateItem(newCustmLabel, selectedIndex);
        }
    }

    @Override
    protected void bindForm(TextImageNormalForm form, CustmLabel label, int position) {
        form.setName(label.labelRecord.customerLabel.name);
        // 文本区域显示选择的
        form.setValue(label.getSelectedText(getString(R.string.comma)));
        // Kept on the form so that onItemClick can read the row's selection back from the tapped
        // view.
        form.setExtra(label.selectedRecords);
    }

    /** The groups narrowed to some of their labels; groups chosen whole are left out. */
    public List<CustmLabel> getSelectedLabels() {
        List<CustmLabel> selected = new ArrayList<CustmLabel>();
        for (CustmLabel label : getItems()) {
            if (label != null && !label.isAllSelected()) {
                selected.add(label);
            }
        }
        return selected;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    protected void updateItem(CustmLabel label, int index) {
        // Indices outside 0 to getItemCount()-1 are ignored; otherwise the item is replaced in the
        // backing list and the view is refreshed.
        if (index >= 0 && index < getItemCount()) {
            getItems().set(index, label);
            notifyDataChanged();
        }
    }
}
