/*
 * Marks one chosen customer on the parent's customer rows with a decoration icon. It inflates its
 * own layout and extends the holder with that icon and a divider. Each bind compares the row's id
 * with selectedId. The icon is updated only while showSelection is on.
 */
package com.garsadex.pocket.customer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garsadex.pocket.customer.vo.CustomerLineVo;
import com.garsadex.procuratorate.R;

import java.util.List;

public class CustomerSingleSelectAdapter extends CustomerLineAdapter{
    /**
     * The chosen customer's id. When it is null, no row matches.
     */
    private Long selectedId;
    /**
     * When this is false, fillHolder leaves the decoration icon as the layout or an earlier bind
     * set it.
     */
    private boolean showSelection;

    public CustomerSingleSelectAdapter(Context context, List<CustomerLineVo> items) {
        super(context, items);
    }


    public void setSelectedId(Long selectedId) {
        this.selectedId = selectedId;
    }

    public void setShowSelection(boolean showSelection) {
        this.showSelection = showSelection;
    }

    @Override
    protected CustomerLineViewHolder createHolder() {
        return new SingleSelectViewHolder();
    }

    @Override
    protected View inflateItem(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.item_custm_single_select, parent, false);
    }

    @Override
    protected void initHolder(CustomerLineViewHolder holder, View convertView) {
        super.initHolder(holder, convertView);
        SingleSelectViewHolder singleSelectHolder = (SingleSelectViewHolder) holder;
        singleSelectHolder.decorIcon = convertView.findViewById(R.id.iv_decor);
        singleSelectHolder.divider = convertView.findViewById(R.id.img_line);
        // The divider is hidden once when the view is created.
        singleSelectHolder.divider.setVisibility(View.GONE);
    }

    @Override
    protected void fillHolder(CustomerLineVo vo, CustomerLineViewHolder holder, int position, View convertView) {
        super.fillHolder(vo, holder, position, convertView);
        SingleSelectViewHolder singleSelectHolder = (SingleSelectViewHolder) holder;
        //当前选择的是否是自己
        if(showSelection) {
            // longValue() compares the ids by numeric value rather than by Long object identity.
            if(selectedId != null && selectedId.longValue() == vo.id){
                singleSelectHolder.decorIcon.setVisibility(View.VISIBLE);
            }else{
                singleSelectHolder.decorIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * This holder type is created by createHolder above, which makes the casts in initHolder and
     * fillHolder hold.
     */
    protected class SingleSelectViewHolder extends CustomerLineViewHolder {
        protected View decorIcon;
        protected View divider;
    }
}
