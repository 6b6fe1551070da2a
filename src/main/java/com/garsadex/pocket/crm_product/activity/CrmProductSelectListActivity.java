/*
 * Shows a paged list of product lines in which the user ticks several entries, and returns the
 * ticked set to the caller. The ticked lines live in selectedItems, which starts from the
 * launching intent. Row checkboxes, row taps, the search screen's result and unticks in the dialog
 * all add to or remove from it, and each then calls updateBottomState so the footer count and
 * button follow. The footer's complete button hands the list back as "extra_data", while the right
 * title button returns only a manual-add flag. Pages of 15 are fetched through
 * CrmProductLineCache, keyed by each line's product serverId.
 */
package com.garsadex.pocket.crm_product.activity;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.crm_product.CrmProductNavigator;
import com.garsadex.pocket.crm_product.service.CrmProductLineCache;
import com.garsadex.pocket.crm_product.vo.CrmProductLineVo;
import com.garsadex.pocket.sangforwidget.dialog.SelectMultiDialog;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseListTemplateNetActivity;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.NumberUtils;
import com.garsadex.pocket.utils.exception.WrappedException;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CrmProductSelectListActivity extends BaseListTemplateNetActivity {


    /**
     * Lines ticked so far; not null once parseIntentExtras has run. Membership is tested with
     * List.contains, so it follows CrmProductLineVo.equals, and every add site checks contains
     * first so a line is held once.
     */
    List<CrmProductLineVo> selectedItems;

    /**
     * Footer views are created in setupBottomBar and stay null until onLoadFinished2 runs, which
     * is why updateBottomState checks them before use.
     */
    View bottomBar;
    TextView descView;
    Button completeButton;


    @Override
    protected Object getItemKey(@NonNull Object value) {
        // Keys come from toServerKey; both of its result types are Numbers, which matches the
        // Number cast newPageResult applies to lastKey.
        return toServerKey((CrmProductLineVo) value);
    }

    @Override
    public void finish() {
        super.finish();
        ActivityUtils.onActivityFinish(this);
    }

    @Override
    public int getBackgroundColor() {
        return getResources().getColor(com.jalnenix.pullrefresh.R.color.white);
    }

    @Override
    protected Intent parseIntentExtras(Intent intent) {
        // The caller's earlier selection is kept, so those rows open already ticked. A missing
        // extra falls back to an empty ArrayList, which keeps later contains, add and size calls
        // and the ArrayList cast in distinct from failing.
        selectedItems = intent.getParcelableArrayListExtra("extra_selected_data");
        if (selectedItems == null) {
            selectedItems = new ArrayList<>();
        }
        return super.parseIntentExtras(intent);
    }

    @Override
    public void onResume2() {
        super.onResume2();
    }

    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();
        ActivityUtils.applyTransition(this);
        addSearchHeader();
        setupBottomBar();
        // Index 0 of the right views is the manual-add TextView declared in getTitleArgs. Its
        // layout params are cast to RelativeLayout.LayoutParams, so the title bar must place it in
        // a RelativeLayout or this cast throws.
        TextView storeView = (TextView) titleBar.getRightView(0);
        storeView.setBackgroundResource(R.drawable.shape_crm_product_select_btn);
        storeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.app_right_store_txt_size));
        storeView.setTextColor(getResources().getColor(R.color.public_color_link));
        storeView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.v3_public_toolbar_edit), null, null, null);
        storeView.setCompoundDrawablePadding(getResources().getDimensionPixelOffset(R.dimen.app_right_store_txt_icon_pad));
        RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) storeView.getLayoutParams();
        layout.height = getResources().getDimensionPixelOffset(R.dimen.app_right_store_height);
        layout.rightMargin = getResources().getDimensionPixelOffset(R.dimen.title_btn_margin_left_right);
        layout.addRule(RelativeLayout.CENTER_VERTICAL);

    }


    @Override
    public String getTitleText() {
        return getString(R.string.crm_product_select);
    }

    @Override
    public Object[] getTitleArgs() {
        // Entries come in groups of view class then resource, with TitleBar.LEFT_MARKER after the
        // left item. The left item is the cancel text; the right one is the manual-add text that
        // onLoadFinished2 restyles.
        return new Object[]{
                TextView.class, R.string.cancel, TitleBar.LEFT_MARKER,
                TextView.class, R.string.crm_product_select_manual2
        };
    }

    @Override
    protected void onLeftButtonClick() {
        finish();
    }

    @Override
    protected void onRightButtonClick() {
        //手工添加
        Intent data = new Intent();
        // Only the flag is put in the result; selectedItems is not returned on this path.
        data.putExtra("extra_is_manually_add", true);
        setResult(RESULT_OK, data);
        finish();
    }


    private void addSearchHeader() {
        // The search bar is inflated against the header container for its layout params but not
        // attached; addHeaderView attaches it. The whole bar is the click target, so tapping it
        // opens the search screen instead of taking input here.
        View search = inflateView(R.layout.view_searchbar, getHeaderView(), false);
        search.setFocusableInTouchMode(true);
        search.setClickable(true);
        search.setFocusable(true);
        TextView et = (TextView) search.findViewById(R.id.search_input_edittext);
        if (et != null) {
            et.setText(getResources().getString(R.string.crm_product_search));
        }
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes false, where the single-select list passes true; the picked line comes
                // back in onActivityResult under request code 4101.
                CrmProductNavigator.openProductSearch(CrmProductSelectListActivity.this, 4101, false);
            }
        });
        addHeaderView(search);
    }


    private void setupBottomBar() {
        bottomBar = inflateView(R.layout.view_common_muti_select_bottom, getFooterLayout(), false);
        descView = (TextView) bottomBar.findViewById(R.id.tv_desc);
        completeButton = (Button) bottomBar.findViewById(R.id.btn_complete);

        // Tapping the count text opens the selection dialog only when something is selected, so
        // the dialog is never opened empty.
        descView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CollectionUtils.isNotEmpty(selectedItems)) {
                    showSelectDialog();
                }
            }
        });
        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns the whole selection as it stands. An empty list cannot arrive here from
                // the UI, because updateBottomState disables the button when nothing is selected,
                // and a disabled button does not fire clicks.
                distinct(selectedItems);

            }
        });
        // Called once here so the footer reflects the selection passed in through the intent
        // before any tick.
        updateBottomState();

        addViewOnBottom(bottomBar, null);
    }

    private void showSelectDialog() {
        // The same selectedItems list is passed as both the item list and the checked list, so
        // every row starts ticked. The subclass supplies each row's title (the product name) and
        // its subtitle.
        final SelectMultiDialog dialog = new SelectMultiDialog<CrmProductLineVo>(this, this.selectedItems, this.selectedItems) {
            @Override
            public String getItemTitle(Object o, View view) {
                if (o instanceof CrmProductLineVo) {
                    CrmProductLineVo v = (CrmProductLineVo) o;
                    if (v.product != null) {
                        return v.product.pdName;
                    }
                }
                return null;
            }

            @Override
            public String getItemSubtitle(Object o, View view) {
                // The subtitle is an empty string when there is no product. A line without a unit
                // shows the price per R.string.individual, and a line with a unit shows the price
                // per unit name. The price is divided by 100 (1250 becomes 12.5) before
                // formatTwoDecimals. A WrappedException from the number helpers falls through to
                // the empty string, and objects that are not lines give null.
                String amountStr = "";
                if (o instanceof CrmProductLineVo) {
                    CrmProductLineVo v = (CrmProductLineVo) o;
                    if (v.product == null) {
                        return "";
                    } else if (v.unit == null) {
                        //个
                        try {
                            amountStr = NumberUtils.formatTwoDecimals(NumberUtils.divide2(v.product.price, 100.0)) + CrmProductSelectListActivity.this.getString(R.string.unit_yuan) + "/" + CrmProductSelectListActivity.this.getString(R.string.individual);
                            return amountStr;
                        } catch (WrappedException e) {

                        }
                    } else {
                        try {
                            amountStr = NumberUtils.formatTwoDecimals(NumberUtils.divide2(v.product.price, 100.0)) + CrmProductSelectListActivity.this.getString(R.string.unit_yuan) + "/" + v.unit.name;
                            return amountStr;
                        } catch (WrappedException e) {

                        }
                    }
                    return "";
                }
                return null;
            }

        };

        // The title shows the current count; for example, 3 selected lines fill the
        // crm_product_select_selected format with "3". It is set again after each untick below.
        dialog.setTitle(getString(R.string.crm_product_select_selected, "" + selectedItems.size()));
        dialog.setOnCloseClick(new SelectMultiDialog.OnCloseClick() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnItemCheckListener(new SelectMultiDialog.OnCheckChangeListener() {
            @Override
            public void onItemChecked(View view, int position, BaseAdapter in_adapter, Collection in_items, Collection in_checkedItems) {
                // Only unticks act; ticking a row in the dialog changes nothing. The object is
                // read by position before any removal, so the index still points at the row that
                // was unticked.
                if (view instanceof CheckBox && in_items instanceof ArrayList && in_checkedItems instanceof ArrayList) {
                    if (!((CheckBox) view).isChecked()) {
                        Object object = ((ArrayList) in_items).get(position);
                        if (in_items.contains(object)) {
                            in_items.remove(object);
                        }
                        if (in_checkedItems.contains(object)) {
                            in_checkedItems.remove(object);
                        }
                        //删除this activity 中，总数与dialog中保持一致
                        if (selectedItems != null && selectedItems.contains(object)) {
                            selectedItems.remove(object);
                        }
                        if (in_adapter != null) {
                            in_adapter.notifyDataSetChanged();
                        }
                        // Refreshes the main list, whose rows take their tick state from
                        // selectedItems in createItemView.
                        notifyDataChanged();
                        updateBottomState();
                        //更新标题
                        dialog.setTitle(getString(R.string.crm_product_select_selected, "" + selectedItems.size()));
                        // Unticking the last line closes the dialog.
                        if (selectedItems != null && selectedItems.size() == 0) {
                            dialog.dismiss();
                        }
                    }
                }

            }
        });
        dialog.show();
    }

    private void updateBottomState() {
        // There are two footer looks. With at least one selection the bar uses expenses_ff7f00 and
        // the button is enabled; with none it uses the gray resources and the button is disabled.
        if (completeButton != null && bottomBar != null) {
            if (CollectionUtils.isNotEmpty(selectedItems)) {
                bottomBar.setBackgroundResource(R.color.expenses_ff7f00);
                completeButton.setEnabled(true);
                completeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_btn_gray_coner));
                completeButton.setTextColor(getResources().getColor(R.color.expenses_ff7f00));
            } else {
                bottomBar.setBackgroundResource(R.color.expenses_gray);
                completeButton.setEnabled(false);
                completeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_btn_gray_coner_press));
                completeButton.setTextColor(getResources().getColor(R.color.expenses_dadada));
            }
        }
        if (descView != null) {
            String desc = "";
            // The count text is the size followed by the individual and crm_product strings, so 3
            // selections start with "3" and an empty selection shows 0.
            desc += selectedItems.size() + getString(R.string.individual) + getString(R.string.crm_product);
            descView.setText(desc);
        }

    }

    private void distinct(List<CrmProductLineVo> list) {
        //返回
        Intent data = new Intent();
        // The cast to ArrayList holds because parseIntentExtras leaves selectedItems as an
        // ArrayList, whether it comes from getParcelableArrayListExtra or is newly created.
        data.putExtra("extra_data", (ArrayList) list);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results leave the selection untouched.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 4101: {
                if (data != null) {
                    // A returned line that is not yet selected is added, and both the list and the
                    // footer are refreshed. One already present is ignored, so picking the same
                    // product twice keeps a single entry.
                    CrmProductLineVo f = data.getParcelableExtra("SINGLE_SELECT_PRODUCT");
                    if (!selectedItems.contains(f)) {
                        selectedItems.add(f);
                        notifyDataChanged();
                        updateBottomState();
                    }

                }
            }
            break;
            default:

        }
    }


    /*************************************** 数据 *********************************************************************/

    @Override
    public long getItemId2(int position) {
        // A line without a product gets -1, the same stand-in used by toServerKey.
        CrmProductLineVo line = (CrmProductLineVo) getItem2(position);
        return line.product != null ? line.product.serverId : -1;
    }


    @Override
    protected View createItemView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
        // Rows are recycled. The holder is stored in the view's tag on first inflation and reused
        // afterwards, so the text, the tick and the click listener are all set again on each bind.
        ListItemHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.crm_product_list_item_select, null);
            holder = new ListItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ListItemHolder) convertView.getTag();
        }

        // This price text has no per-item suffix when unit is null, unlike the dialog subtitle.
        // For example, price 990 becomes 9.9 before formatTwoDecimals and is then followed by the
        // unit_yuan string.
        final CrmProductLineVo item = (CrmProductLineVo) getDataList().get(position);
        if (item != null && item.product != null) {
            holder.nameView.setText(item.product.pdName);
            String amountStr = "";
            if (item.unit == null) {
                try {
                    amountStr = NumberUtils.formatTwoDecimals(NumberUtils.divide2(item.product.price, 100.0)) + getString(R.string.unit_yuan);
                    holder.descView.setText(amountStr);
                } catch (WrappedException e) {

                }
            } else {
                try {
                    amountStr = NumberUtils.formatTwoDecimals(NumberUtils.divide2(item.product.price, 100.0)) + getString(R.string.unit_yuan) + "/" + item.unit.name;
                    holder.descView.setText(amountStr);
                } catch (WrappedException e) {

                }
            }

            // The tick is recomputed from selectedItems on every bind, because a recycled view
            // still holds the previous row's checked state.
            if (CollectionUtils.isNotEmpty(selectedItems)) {
                if (selectedItems.contains(item)) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
            } else {
                holder.checkBox.setChecked(false);
            }

            // A new listener on each bind captures this row's item, so a recycled checkbox edits
            // the line it now shows. The CheckBox has already toggled itself when onClick runs, so
            // isChecked gives the new state.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v instanceof CheckBox) {
                        if (((CheckBox) v).isChecked()) {
                            if (!selectedItems.contains(item)) {
                                selectedItems.add(item);
                            }
                        } else {
                            if (selectedItems.contains(item)) {
                                selectedItems.remove(item);
                            }
                        }
                        updateBottomState();
                    }
                }
            });



        }

        return convertView;
    }

    @Override
    public void onItemClick(AdapterView av, View view, int pos, long id) {
        // The list header count is subtracted from the position to get the data index; anything
        // negative or out of range is ignored.
        int real = pos - getListHeaderCount();
        if (real < 0) {
            return;
        }
        if (!CollectionUtils.isValidIndex(getDataList(), real)) {
            return;
        }
        final CrmProductLineVo item = (CrmProductLineVo) getDataList().get(real);
        // The row's checkbox is flipped in code, and selectedItems then follows its new state the
        // same way the checkbox's own listener does.
        CheckBox ck = (CheckBox) view.findViewById(R.id.check_choose);
        ck.setChecked(!ck.isChecked());
        if (ck.isChecked()) {
            if (!selectedItems.contains(item)) {
                selectedItems.add(item);
            }
        } else {
            if (selectedItems.contains(item)) {
                selectedItems.remove(item);
            }
        }
        updateBottomState();
    }


    @Override
    protected boolean isLocalEnabled() {
        return true;
    }

    @Override
    protected boolean isNetEnabled() {
        return true;
    }


    protected Object toServerKey(@NonNull CrmProductLineVo value) {
        // Returns a Long serverId for lines with a product and Integer -1 otherwise. Both are
        // Numbers, so a page ending at serverId 42 makes the next page load from 42.
        return value.product != null ? (Object) Long.valueOf(value.product.serverId) : Integer.valueOf(-1);
    }

    @Override
    protected BaseListTemplateNetActivity<CrmProductLineVo>.TaskResult newPageResult(Object lastKey) {
        // The first page (lastKey null) starts from 0, and later pages start from the last key's
        // long value, 15 lines each time. The cache's error, error code and data list go straight
        // into TaskResult.
        OnReturnResultWithCode rr = null;
        if (lastKey == null) {
            rr = CrmProductLineCache.loadProductLines(15, 0L, false);
        } else {
            rr = CrmProductLineCache.loadProductLines(15, ((Number) lastKey).longValue(), false);
        }
        return new TaskResult(rr.error, rr.errorCode, rr.dataList, null);
    }


    @Override
    protected String getEmptyListText() {
        return getString(R.string.crm_product_list_look_nono);
    }



    /**
     * Caches a row's child views, found once by id at inflation, so later binds skip the lookups.
     */
    public static class ListItemHolder {
        public View itemView;
        public CheckBox checkBox;
        public TextView nameView;
        public TextView descView;
        public View divider;

        public ListItemHolder(View itemView) {
            this.itemView = itemView;
            checkBox = (CheckBox) itemView.findViewById(R.id.check_choose);
            nameView = (TextView) itemView.findViewById(R.id.tv_product_name);
            descView = (TextView) itemView.findViewById(R.id.tv_product_desc);
            divider = itemView.findViewById(R.id.iv_divider);
        }
    }
}
