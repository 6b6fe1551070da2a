/*
 * Multi-select customer chooser built on the base choose screen. The chosen customers live in one
 * insertion-ordered map keyed by id, seeded from the param's initial customers. List taps toggle
 * entries, search results are merged in, and the chosen-customers dialog removes entries. After
 * each change the list adapter is notified and the bottom bar's count and buttons are refreshed.
 * The Complete button returns both the ids and the customers to the caller.
 */
package com.garsadex.pocket.customer.activity.choose;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseListAdapter;
import com.garsadex.pocket.customer.adapter.CustomerMultiSelectAdapter;
import com.garsadex.pocket.customer.vo.CustomerLineVo;
import com.garsadex.pocket.customer.wedget.CustmSelectBar;
import com.garsadex.pocket.sangforwidget.dialog.SelectMultiDialog;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

public class CustmMultipleChooseActivity extends CustmBaseChooseActivity {
    private CustomerMultiSelectAdapter multiSelectAdapter;

    private CustmSelectBar selectBar;
    /**
     * Keyed by customer id, so each customer appears once; insertion order decides the order in
     * the dialog and in the returned lists.
     */
    private LinkedHashMap<Long, CustomerLineVo> selected = new LinkedHashMap<Long, CustomerLineVo>();

    private SelectMultiDialog<CustomerLineVo> multiDialog;

    @Override
    protected BaseListAdapter createAdapter() {
        return buildAdapter();
    }

    @Override
    protected Intent parseIntentExtras(Intent intent) {
        super.parseIntentExtras(intent);

        // Null entries are skipped. For a repeated id, the later customer replaces the earlier one
        // but keeps the first one's position.
        if(param != null && CollectionUtils.isNotEmpty(param.initialCustomers)) {
            for (CustomerLineVo customerLineVo : param.initialCustomers) {
                if(customerLineVo != null) {
                    selected.put(customerLineVo.id, customerLineVo);
                }
            }
        }
        return intent;

    }

    @Override
    public void onResume2() {
        super.onResume2();
        // The bar must exist before updateSelectBar runs, because that method dereferences
        // selectBar.
        addSelectBar();
        updateSelectBar();
    }

    @Override
    protected View createItemView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
        return null;
    }

    protected CustomerMultiSelectAdapter buildAdapter() {
        super.createAdapter();

        multiSelectAdapter = new CustomerMultiSelectAdapter(this, new ArrayList<CustomerLineVo>());
        multiSelectAdapter.setSelectedIds(selected.keySet());

        // The ids of param.checkedCustomers become the adapter's enabled ids, with null entries
        // skipped; when that list is null, setEnabledIds is never called.
        if(param != null && param.checkedCustomers != null){
            List<Long> availableIds = new ArrayList<Long>();
            for (CustomerLineVo custmLine : param.checkedCustomers) {
                if(custmLine != null){
                    availableIds.add(custmLine.id);
                }
            }
            multiSelectAdapter.setEnabledIds(availableIds);
        }

        return multiSelectAdapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Adapter positions exclude header rows such as the search bar, so with one header a tap
        // at position 3 maps to adapter item 2; taps on headers are ignored.
        int headerCount = ((ListView) parent).getHeaderViewsCount();
        if((position >= headerCount)) {
            CustomerLineVo toSelect = multiSelectAdapter.getItem(position - headerCount);
            // remove returns null only when the id was absent, so this toggles: a present id is
            // dropped and an absent one is added.
            if(selected.remove(toSelect.id) == null) {
                selected.put(toSelect.id, toSelect);
            }

            multiSelectAdapter.notifyDataSetChanged();
            updateSelectBar();
        }
    }

    @Override
    public Object[] getTitleArgs() {
        return new Object[]{TextView.class, R.string.title_cancel, TitleBar.LEFT_MARKER};
    }

    private void addSelectBar() {
        View bottomView = LayoutInflater.from(this).inflate(R.layout.widget_custm_select_bar, getFooterLayout(), false);
        selectBar = (CustmSelectBar) bottomView.findViewById(R.id.csb_custm_select_bar);
        selectBar.setCompleteOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                completeSelection();
            }
        });
        selectBar.setCustmOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectedDialog();
            }
        });

        addViewOnBottom(bottomView, null);
    }

    private void showSelectedDialog() {
        // The copy serves as the dialog's row list, while selected.values() is a view backed by
        // the map, so any removal through it drops the customer from selected.
        List<CustomerLineVo> list = new ArrayList<CustomerLineVo>(selected.values());

        multiDialog = new SelectMultiDialog<CustomerLineVo>(this,
                list, selected.values()) {
            @Nullable
            @Override
            public String getItemTitle(Object item, View view) {
                return ((CustomerLineVo) item).name;
            }

            @Nullable
            @Override
            public String getItemSubtitle(Object item, View view) {
                // Hides the subtitle view and supplies no subtitle text.
                if (!(view.getVisibility() == View.GONE))
                    view.setVisibility(View.GONE);

                return null;
            }
        };

        multiDialog.setTitle(getString(R.string.custms_selected_count, list.size()));
        multiDialog.setEnabledItems(param != null ? param.checkedCustomers : null);
        multiDialog.setOnItemCheckListener(new SelectMultiDialog.OnItemCheckListener() {
            @Override
            public void onItemChecked(View view, int position, BaseAdapter baseAdapter, Collection items, Collection checked) {
                // Only an uncheck has an effect: the row leaves the dialog list and the customer
                // leaves the checked collection, then both lists, the title count and the bar are
                // refreshed.
                if (!((CheckBox) view).isChecked()) {
                    Object removed = ((List) items).remove(position);
                    if (removed != null)
                        checked.remove(removed);

                    baseAdapter.notifyDataSetChanged();
                    multiSelectAdapter.notifyDataSetChanged();

                    multiDialog.setTitle(getString(R.string.custms_selected_count, checked.size()));

                    updateSelectBar();
                }

                if (checked.isEmpty())
                    multiDialog.dismiss();
            }
        });

        multiDialog.setOnCloseClick(new SelectMultiDialog.OnCloseClick() {
            @Override
            public void onClick(View v) {
                multiDialog.dismiss();
            }
        });

        multiDialog.show();
    }

    private void updateSelectBar() {
        // The count shows the map size, and both Complete and the count control are enabled only
        // when at least one customer is chosen.
        selectBar.setCount(selected == null ? 0 : selected.size());
        selectBar.setCompleteEnable(selected != null && !selected.isEmpty());
        selectBar.setCountEnable(selected != null && !selected.isEmpty());
    }

    private void completeSelection() {
        Intent data = new Intent();
        // Ids and customers are written as two parallel lists in the same insertion order; the
        // customer list uses the key the base screen reads back.
        data.putExtra("extra_customer_sids_selected", new ArrayList<Long>(selected.keySet()));
        data.putParcelableArrayListExtra("extra_customer_vos_selected", new ArrayList<CustomerLineVo>(selected.values()));
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onCustomersChosen(List<CustomerLineVo> customers) {
        if(CollectionUtils.isNotEmpty(customers)) {
            for (CustomerLineVo customerLineVo : customers) {
                // Merged by id, so an already chosen customer is replaced rather than duplicated;
                // an empty or null list changes nothing.
                selected.put(customerLineVo.id, customerLineVo);
            }

            multiSelectAdapter.notifyDataSetChanged();
            updateSelectBar();
        }
    }
}
