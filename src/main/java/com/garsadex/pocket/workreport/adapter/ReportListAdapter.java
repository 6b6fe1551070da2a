/*
 * Adds two things to each report row after the parent class has bound it. It passes the current
 * request code into that row's controller. It also shows the pivot divider only on the row whose
 * position equals pivotIndex.
 */
package com.garsadex.pocket.workreport.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.workreport.service.model.WrkGetReportBindDataParamContoller;
import com.garsadex.pocket.workreport.vo.WrkReportVo;
import com.garsadex.procuratorate.R;

import java.util.List;

/**
 * 收到的工作汇报列表: 在上次读到的位置 (pivot) 上方显示分隔提示; 从行内打开详情时用给定的请求码.
 */
public class ReportListAdapter extends WrkReportListAdapter {
    private int pivotIndex = -1;
    /**
     * This request code is used until setRequestCode is called.
     */
    private int requestCode = 1111;

    public ReportListAdapter(Activity activity, List<WrkReportVo> reports) {
        super(activity, reports);
    }

    /** 行内按钮打开详情时 startActivityForResult 用的请求码 */
    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    /** 这一行之上显示"以上为新汇报"; -1 表示不显示 */
    public void setPivotIndex(int index) {
        this.pivotIndex = index;
        // The list is redrawn so the divider moves right away.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The parent inflates or reuses the row and stores a ViewHolder as its tag, so the cast
        // below holds for any row it returns.
        View view = super.getView(position, convertView, parent);
        ViewHolder holder = (ViewHolder) view.getTag();
        // The code is set on every bind because a recycled row keeps the controller it was given
        // before the last setRequestCode call.
        holder.controller.setFromSource(requestCode);
        View pivot = view.findViewById(R.id.txt_pivot);
        // If the layout has no pivot view, nothing is shown. A pivotIndex of -1 never equals a
        // position, so in that case the divider stays hidden on every row.
        if (pivot != null) {
            pivot.setVisibility(position == pivotIndex ? View.VISIBLE : View.GONE);
        }
        return view;
    }
}
