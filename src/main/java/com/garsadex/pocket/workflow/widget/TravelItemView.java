/*
 * A compound row for one leg of a travel application, inflated from view_travel, holding
 * departure, destination, departure-time and transport sub-fields plus a number label and a delete
 * button. The owning screen supplies a TravelItemController at construction, and pressing delete
 * hands this row back to its removeTravelItem. Click handling, values and visibility of the
 * sub-fields are set from outside through forwarding methods. The base-class lifecycle callbacks
 * and attribute parsing do nothing here.
 */
package com.garsadex.pocket.workflow.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.workflow.activity.apply.travel.CreateTravelApplyActivity;
import com.garsadex.pocket.workflow.base.BaseWorkflowFieldView;
import com.garsadex.procuratorate.R;

/**
 * Desc:差旅类型自定义组件
 */
public class TravelItemView extends BaseWorkflowFieldView {

    /**
     * 出发地组件
     **/
    protected TextFieldView departureField;

    /**
     * 目的地组件
     **/
    protected TextFieldView destinationField;

    /**
     * 出发时间组件
     **/
    protected TextFieldView departureTimeField;

    /**
     * 交通工具
     **/
    protected TextFieldView transportField;

    /**
     * 编号
     **/
    protected TextView travelNumView;

    /**
     * 删除按钮
     **/
    protected TextView deleteView;

    /**
     * ActionListener
     **/
    protected CreateTravelApplyActivity.TravelItemController listener;

    public String transport;

    /**
     * Created from code only: attrs is passed as null, so parseAttributes has nothing to read.
     * bindListeners runs after super returns because it dereferences deleteView, which initViews
     * fills.
     */
    public TravelItemView(Context context, CreateTravelApplyActivity.TravelItemController listener) {
        super(context, null);
        this.listener = listener;
        bindListeners();
    }

    @Override
    protected int getContentView() {
        return R.layout.view_travel;
    }

    @Override
    protected void initViews() {
        departureField = (TextFieldView) contentView.findViewById(R.id.tfv_departure);
        destinationField = (TextFieldView) contentView.findViewById(R.id.tfv_destination);
        departureTimeField = (TextFieldView) contentView.findViewById(R.id.tfv_departure_time);
        transportField = (TextFieldView) contentView.findViewById(R.id.tfv_transport);
        travelNumView = (TextView) contentView.findViewById(R.id.tv_travel_num);
        deleteView = (TextView) contentView.findViewById(R.id.tv_delete_travel);
    }

    /**
     * No-op: this row keeps no separator state of its own to switch in the lifecycle callbacks.
     */
    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {

    }

    @Override
    public void onReset() {

    }

    @Override
    public void onSave() {

    }

    @Override
    public void onLoad() {

    }

    @Override
    public void onValidate() {

    }

    /**
     * The click handler passes this row itself, so the controller can tell which of several rows
     * to remove.
     */
    protected void bindListeners() {
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.removeTravelItem(TravelItemView.this);
            }
        });
    }

    @Override
    protected void parseAttributes(AttributeSet attrs) {

    }

    // ========================================================================
    // 功能函数
    // ========================================================================
    public void setTravelNumText(String text) {
        this.travelNumView.setText(text);
    }

    /**
     * Expects a View visibility constant such as View.GONE.
     */
    public void setDeleteBtnVisible(int visible) {
        this.deleteView.setVisibility(visible);
    }

    public void setTravelNumText(int resId) {
        this.travelNumView.setText(resId);
    }

    public void setDepartureOnClickListener(View.OnClickListener listener) {
        this.departureField.setOnClickListener(listener);
    }

    public void setDestinationOnClickListener(View.OnClickListener listener) {
        this.destinationField.setOnClickListener(listener);
    }

    public void setDepartureTimeOnClickListener(View.OnClickListener listener) {
        this.departureTimeField.setOnClickListener(listener);
    }

    public void setTransportOnClickListener(View.OnClickListener listener) {
        this.transportField.setOnClickListener(listener);
    }

    /**
     * Each getter returns the sub-field's current text through getTextItemValue, and each matching
     * setter replaces it through setTextItemValue.
     */
    public CharSequence getDepartTextItemValue() {
        return this.departureField.getTextItemValue();
    }

    public void setDepartTextItemValue(String text) {
        this.departureField.setTextItemValue(text);
    }

    public CharSequence getDepartTimeTextItemValue() {
        return this.departureTimeField.getTextItemValue();
    }

    public void setDepartTimeTextItemValue(String text) {
        this.departureTimeField.setTextItemValue(text);
    }

    public CharSequence getDestinationTextItemValue() {
        return this.destinationField.getTextItemValue();
    }

    public void setDestinationTextItemValue(String text) {
        this.destinationField.setTextItemValue(text);
    }

    public CharSequence getVehicleTextItemValue() {
        return this.transportField.getTextItemValue();
    }

    public void setVehicleTextItemValue(String text) {
        this.transportField.setTextItemValue(text);
    }

    /**
     * Shows or hides the whole transport sub-field, not just its text.
     */
    public void setVehicleTextItemVisible(int visible) {
        this.transportField.setVisibility(visible);
    }
}
