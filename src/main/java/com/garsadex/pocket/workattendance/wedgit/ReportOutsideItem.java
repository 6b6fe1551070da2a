/*
 * Builds one row of field-work statistics that shows counts for three categories of sign records
 * (personnel, travel, other) under an on-duty or off-duty label. createView must run first: it
 * inflates the row, stores the three lists by reference and the type, binds the child views and
 * fills the counts. Calling refreshCounts again later shows the current sizes of those same lists.
 * Tapping a category with at least one record hands its AttendanceCategory and list to
 * OutsideItemCallback; empty categories are disabled.
 */
package com.garsadex.pocket.workattendance.wedgit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.workattendance.constants.AttendanceCategory;
import com.garsadex.pocket.workattendance.net.WorkAttendanceSumSignResponse;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;

/**
 * 外勤各种情况单项item
 */
public class ReportOutsideItem implements View.OnClickListener {
    /**
     * May be null, in which case taps do nothing.
     */
    private OutsideItemCallback callback;
    private View rootView;
    private TextView dayTimeText;       //上班、下班
    private TextView personnelText;     //外勤
    private TextView travelText;        //出差次数
    private TextView otherText;         //其他次数

    private View personnelLayout;
    private View travelLayout;
    private View otherLayout;

    public ReportOutsideItem(OutsideItemCallback callback){
        this.callback = callback;
    }

    /**
     * Start as empty lists; createView replaces them with the caller's lists without copying, so
     * refreshCounts reads their sizes directly.
     */
    private ArrayList<WorkAttendanceSumSignResponse> personnelList = new ArrayList<WorkAttendanceSumSignResponse>();
    private ArrayList<WorkAttendanceSumSignResponse> travelList = new ArrayList<WorkAttendanceSumSignResponse>();
    private ArrayList<WorkAttendanceSumSignResponse> otherList = new ArrayList<WorkAttendanceSumSignResponse>();
    private int type;       //-1：不显示 ,0：上班 其他：下班

    /**
     * Returns null and changes no state when context is null. The row is inflated without a
     * parent, so the caller attaches it to a container.
     */
    public View createView(Context context,ArrayList<WorkAttendanceSumSignResponse> personnels,ArrayList<WorkAttendanceSumSignResponse> travels,
                           ArrayList<WorkAttendanceSumSignResponse> others,int type){
        if(context != null){
            rootView = LayoutInflater.from(context).inflate(R.layout.report_outside_item,null);
            personnelList = personnels;
            travelList = travels;
            otherList = others;
            this.type = type;
            bindViews();
            refreshCounts();
            return rootView;
        }

        return null;
    }

    private void bindViews(){

        dayTimeText = (TextView) rootView.findViewById(R.id.day_time);
        personnelText = (TextView) rootView.findViewById(R.id.outside_personnnel_txt);
        travelText = (TextView) rootView.findViewById(R.id.outside_travel_txt);
        otherText = (TextView) rootView.findViewById(R.id.outside_other_txt);

        personnelLayout = rootView.findViewById(R.id.outside_personnnel);
        travelLayout = rootView.findViewById(R.id.outside_travel);
        otherLayout = rootView.findViewById(R.id.outside_other);

        // Each tag holds the list size at bind time, with a null list counted as 0.
        personnelLayout.setTag(personnelList == null ? 0 : personnelList.size());
        travelLayout.setTag(travelList == null ? 0 : travelList.size());
        otherLayout.setTag(otherList == null ? 0 : otherList.size());

        personnelLayout.setOnClickListener(this);
        travelLayout.setOnClickListener(this);
        otherLayout.setOnClickListener(this);
    }

    /**
     * Null until createView has succeeded.
     */
    public View getView(){
        return rootView;
    }

    /**
     * Recomputes labels and enabled states from the stored lists; run it after the lists change.
     */
    public void refreshCounts(){
        //上、下班
        dayTimeText.setText(type == 0 ? R.string.on_work : R.string.off_work);
        if(type == -1){
            dayTimeText.setVisibility(View.GONE);
        }
        //外勤
        int count = personnelList.size();
        // An empty category is disabled and its arrow made INVISIBLE, which keeps its space, so
        // the rows stay aligned. For example, 2 records give an enabled layout, a visible arrow
        // and "2" followed by the times string.
        if (count == 0) {
            personnelLayout.setEnabled(false);
            rootView.findViewById(R.id.outside_personnnel_arrow).setVisibility(View.INVISIBLE);
        } else {
            personnelLayout.setEnabled(true);
            rootView.findViewById(R.id.outside_personnnel_arrow).setVisibility(View.VISIBLE);
        }
        personnelText.setText(count + rootView.getContext().getString(R.string.times));

        //出差
        count = travelList.size();
        if (count == 0) {
            travelLayout.setEnabled(false);
            rootView.findViewById(R.id.outside_travel_arrow).setVisibility(View.INVISIBLE);
        } else {
            travelLayout.setEnabled(true);
            rootView.findViewById(R.id.outside_travel_arrow).setVisibility(View.VISIBLE);
        }
        travelText.setText(count + rootView.getContext().getString(R.string.times));

        //其他
        count = otherList.size();
        if (count == 0) {
            otherLayout.setEnabled(false);
            rootView.findViewById(R.id.outside_other_arrow).setVisibility(View.INVISIBLE);
        } else {
            otherLayout.setEnabled(true);
            rootView.findViewById(R.id.outside_other_arrow).setVisibility(View.VISIBLE);
        }
        otherText.setText(count + rootView.getContext().getString(R.string.times));
    }


    @Override
    public void onClick(View v) {
        // Each branch rechecks that its list is non-null and non-empty before calling the
        // callback, so a disabled row never triggers a callback.
        switch (v.getId()){
            case R.id.outside_personnnel:
                if(personnelList != null && personnelList.size() >0) {
                    if(callback != null){
                        callback.onOutsideTypeSelected(AttendanceCategory.FIELD_PERSONNEL, personnelList);
                    }
                }
                break;
            case R.id.outside_travel:
                if(travelList != null && travelList.size() >0) {
                    if(callback != null){
                        callback.onOutsideTypeSelected(AttendanceCategory.BUSINESS_TRAVEL, travelList);
                    }
                }
                break;
            case R.id.outside_other:
                if(otherList != null && otherList.size() >0) {
                    if(callback != null){
                        callback.onOutsideTypeSelected(AttendanceCategory.OTHER, otherList);
                    }
                }
                break;
        }
    }

    /**
     * Receives the tapped category and the same list instance stored in this item.
     */
    public interface OutsideItemCallback{
        /**
         *
         * @param type  外勤类型
         * @param list   外勤人员
         */
        public void onOutsideTypeSelected(AttendanceCategory type,ArrayList<WorkAttendanceSumSignResponse> list);
    }
}
