/*
 * Lists the available payment methods so one can be picked, and hands the choice back to the
 * screen that opened it. newPageResult fetches the rows through CrmBpPayWayService.getPayWayNet.
 * parseIntentExtras stores the incoming method's name in selectedPayWay, and createItemView marks
 * the row whose name matches it. A row tap returns the tapped CrmBpPayWay under the "pay_way"
 * extra with RESULT_OK, so the caller must start this screen for a result to receive it.
 */
package com.garsadex.pocket.crm_backpay.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.crm_backpay.pojo.CrmBpPayWay;
import com.garsadex.pocket.crm_backpay.service.CrmBpPayWayService;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseListTemplateNetActivity;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.procuratorate.R;

/**
 * 选择付款方式页面
 */
public class CrmBpChoosePayMethodActivity extends BaseListTemplateNetActivity {
    /**
     * Stays empty unless the incoming extra has a non-empty name; an empty value marks no row,
     * because rows with an empty name take the other branch in createItemView.
     */
    private String selectedPayWay = "";

    class ViewHolder {
        private TextImageNormalForm form;

        public ViewHolder(View view) {
            this.form = (TextImageNormalForm) (view.findViewById(R.id.select_content));
        }
    }

    @Override
    protected Object getItemKey(@NonNull Object o) {
        return toPayWayItem((CrmBpPayWay) o);
    }

    @Override
    public Object[] getTitleArgs() {
        return new Object[]{ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER};
    }

    @Override
    public String getTitleText() {
        return getString(R.string.bp_choose_pay_method_title);
    }

    /**
     * Finishes without putting a "pay_way" result here; a row tap is what returns one.
     */
    @Override
    protected void onLeftButtonClick() {
        super.onLeftButtonClick();
        finish();
    }

    @Override
    protected boolean isNetEnabled() {
        return false;
    }

    @Override
    protected boolean isLocalEnabled() {
        return false;
    }

    protected Object toPayWayItem(@NonNull CrmBpPayWay payWay) {
        return null;
    }

    @Override
    protected Intent parseIntentExtras(Intent intent) {
        CrmBpPayWay payWay = (CrmBpPayWay) intent.getParcelableExtra("pay_way");
        if (payWay != null) {
            if (!TextUtils.isEmpty(payWay.name)) {
                selectedPayWay = payWay.name;
            }
        }
        return super.parseIntentExtras(intent);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        // 列表带有头部，需减去一位
        int pos = position - 1;
        // A tap on the header gives pos -1 and is ignored; for example, position 3 maps to data
        // index 2.
        if (pos >= 0) {
            adapter.notifyDataSetChanged();
            CrmBpPayWay payWay = (CrmBpPayWay) getItem2(pos);
            selectedPayWay = payWay.name;
            // The CrmBpCreateActivity component is never started; the intent only carries the
            // result back through setResult.
            Intent intent = new Intent(this, CrmBpCreateActivity.class);
            intent.putExtra("pay_way", payWay);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected BaseListTemplateNetActivity.TaskResult newPageResult(@Nullable Object extraObj) {
        // Copies the service's error flag, error code and data list into the TaskResult used by
        // the base list; extraObj is not read.
        OnReturnResultWithCode onReturnResult = CrmBpPayWayService.getPayWayNet();
        return new TaskResult(onReturnResult.error, onReturnResult.errorCode, onReturnResult.dataList);
    }

    @Override
    protected String getEmptyListText() {
        return getString(R.string.no_data);
    }

    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();
        getListView().setSelector(R.color.transparent);
    }

    @Override
    protected View createItemView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
        CrmBpChoosePayMethodActivity.ViewHolder holder = null;
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.item_crm_bp_pay_method, parent, false);
            holder = new CrmBpChoosePayMethodActivity.ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (CrmBpChoosePayMethodActivity.ViewHolder) view.getTag();
        }
        CrmBpPayWay payWay = (CrmBpPayWay) getItem2(position);
        // A row with a non-empty name is set editable only when it equals selectedPayWay; null
        // items and empty names get a blank label and are not marked.
        if (payWay != null && !TextUtils.isEmpty(payWay.name)) {
            holder.form.setName(payWay.name);
            if (payWay.name.equals(selectedPayWay))
                holder.form.setEditable(true);
            else holder.form.setEditable(false);
        } else {
            holder.form.setName("");
            holder.form.setEditable(false);
        }

        // The last row, for example position 3 when getCount2() is 4, gets its bottom divider
        // unindented and shown.
        if (position == getCount2() - 1) {
            holder.form.setBottomDividerIndent(false);
            holder.form.showBottomDivider(true);
        }
        return view;
    }
}
