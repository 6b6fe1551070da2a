/*
 * Lets the user pick one customer type from a list whose first row is a synthetic "none" entry
 * with index -1, and returns the choice to the caller. onCreate reads the current type name,
 * builds the adapter over the shared types list, then starts loading. Both CustomerService calls
 * refill that same list in place and notify the adapter. The adapter ticks row 0 when no name is
 * selected, and otherwise the row whose name equals it. Tapping a row returns the type, or nothing
 * for "none", and closes the screen.
 */
package com.garsadex.pocket.customer.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.CompletionCallback;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.SendingListener;
import com.garsadex.pocket.customer.pojo.CustomerType;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.PullListView;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

public class CustomerSelectTypeActivity extends BaseFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * 客户类型适配器
     */
    protected CustomerTypeAdapter typeAdapter;

    protected TitleBar titleBar;

    private PullListView pullListView;

    private ListView listView;

    /**
     * The currently chosen type's name. An empty value or null means "none".
     */
    protected String checkedTypeName;

    /**
     * The adapter holds this same list object. Loads clear and refill it instead of replacing it,
     * so the adapter sees the new data.
     */
    protected List<CustomerType> types = new ArrayList<CustomerType>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_custm_type);
        // readExtras must run before initViews so the adapter receives checkedTypeName as its
        // selection.
        readExtras();
        initViews();
        loadTypes();
    }

    protected void readExtras() {
        checkedTypeName = getIntent().getStringExtra("extra_check_index");
    }

    /**
     * 创建标题栏
     */
    protected void createTitleBar() {
        titleBar = TitleBar.create(this, this,
                this, this, R.string.customer_type_setting, this, TextView.class, R.string.cancel);
    }

    private void initViews() {
        createTitleBar();
        pullListView = (PullListView) findViewById(R.id.list_view);
        // Pull-to-refresh and paging are turned off because the list is loaded once.
        pullListView.setPullRefreshEnabled(false);
        pullListView.setPullLoadEnabled(false);
        pullListView.setScrollLoadEnabled(false);
        listView = pullListView.getRefreshableView();

        typeAdapter = new CustomerTypeAdapter(this, types);
        typeAdapter.setSelectedName(checkedTypeName);
        listView.setAdapter(typeAdapter);
        typeAdapter.notifyDataSetChanged();
        listView.setOnItemClickListener(this);
    }

    private void loadTypes() {
        // Two loads start here. Whichever delivers later overwrites the list, and each rebuilds
        // the "none" row at the top. This callback's onComplete calls showError("").
        CustomerService.loadCustomerTypesAsync(new CompletionCallback() {

            @Override
            public void onComplete() {
                showError("");
            }

            @Override
            public <T> void deliver(final Callback.CallbackInfo<T> info) {
                // On error the list keeps its earlier content. Data is applied only while the
                // activity is neither finishing nor destroyed.
                if (info.error) {
                    new ErrorMessages().showErrorToast(CustomerSelectTypeActivity.this, info.errorCode);
                } else if (!isFinishing() && !isActivityDestroyed()) {
                    runOnUiThread(new Runnable() {
                        @SuppressWarnings("unchecked")
                        @Override
                        public void run() {
                            onRefresh();
                            if (info.dataList != null) {
                                List<CustomerType> types = (List<CustomerType>) info.dataList;
                                CustomerSelectTypeActivity.this.types.clear();
                                // Row 0 must be the "none" entry because the adapter's tick logic
                                // treats position 0 specially. For example, server types [A, B]
                                // become [none, A, B].
                                CustomerType type = new CustomerType();
                                type.index = -1;
                                type.name = getString(R.string.none);
                                CustomerSelectTypeActivity.this.types.add(type);
                                CustomerSelectTypeActivity.this.types.addAll(types);
                                typeAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }
        });

        CustomerService.fetchCustomerTypes(new SendingListener() {
            @Override
            public <T> void deliver(final SendingListener.SendingInfo<T> info) {
                if (info.error) {
                    new ErrorMessages().showErrorToast(CustomerSelectTypeActivity.this, info.errorCode);
                } else {
                    runOnUiThread(new Runnable() {
                        @SuppressWarnings("unchecked")
                        @Override
                        public void run() {
                            // For the local channel, null data shows the error state and stops.
                            // For any other channel, the refresh state ends first and null data
                            // leaves the list unchanged.
                            if (info.channel == SendingListener.SendingChannel.LOCALE) {
                                if (info.dataList == null) {
                                    showError("");
                                    return;
                                }
                                List<CustomerType> types = (List<CustomerType>) info.dataList;
                                CustomerSelectTypeActivity.this.types.clear();
                                CustomerType type = new CustomerType();
                                type.index = -1;
                                type.name = getString(R.string.none);
                                CustomerSelectTypeActivity.this.types.add(type);
                                CustomerSelectTypeActivity.this.types.addAll(types);
                                typeAdapter.notifyDataSetChanged();
                            } else {
                                onRefresh();
                                if (info.dataList != null) {
                                    List<CustomerType> types = (List<CustomerType>) info.dataList;
                                    CustomerSelectTypeActivity.this.types.clear();
                                    CustomerType type = new CustomerType();
                                    type.index = -1;
                                    type.name = getString(R.string.none);
                                    CustomerSelectTypeActivity.this.types.add(type);
                                    CustomerSelectTypeActivity.this.types.addAll(types);
                                    typeAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int delIds, long id) {
        // The click position indexes the types list directly, and that list includes the "none"
        // row at 0.
        CustomerType type = types.get(delIds);
        Intent intent = new Intent();
        // For the "none" row both the name and the type are null, so the caller receives no type.
        String typeName = type.index == -1 ? null : type.name;
        CustomerType customerType = type.index != -1 ? type : null;
        intent.putExtra("extra_custm_type_selected", typeName);
        intent.putExtra("extra_custm_type_selected", (Parcelable) customerType);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_title_left:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 客户类型适配器
     */
    protected class CustomerTypeAdapter extends BaseAdapter {

        /**
         * Text colours for the ticked row and for all other rows.
         */
        private int selectedColor = Color.parseColor("#FF6000");
        private int normalColor = Color.parseColor("#333333");

        private Context context;
        private List<CustomerType> types;
        private String selectedName;
        private LayoutInflater inflater;

        public CustomerTypeAdapter(Context context, List<CustomerType> types) {
            this.context = context;
            this.types = types;
            inflater = LayoutInflater.from(context);
        }

        /**
         * Only stores the name; the caller must notify the adapter to redraw the ticks.
         */
        public void setSelectedName(String name) {
            selectedName = name;
        }

        @Override
        public int getCount() {
            return types.size();
        }

        @Override
        public Object getItem(int delIds) {
            return types.get(delIds);
        }

        @Override
        public long getItemId(int delIds) {
            return delIds;
        }

        @Override
        public View getView(int delIds, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Reuses recycled row views, keeping their child views in a ViewHolder tag so they are
            // looked up only once per inflated row.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_custm_type, parent, false);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_type);
                holder.checkView = (ImageView) convertView.findViewById(R.id.iv_check);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            CustomerType item = (CustomerType) getItem(delIds);
            holder.nameView.setText(item.name);

            // 是否该显示勾
            boolean needShowCheckView = false;
            // Row 0 is ticked when selectedName is null or empty. Other rows need an exact name
            // match, so selectedName "VIP" ticks only the row named "VIP".
            if (delIds == 0) {
                needShowCheckView = TextUtils.isEmpty(selectedName);
            } else {
                needShowCheckView = item.name.equals(selectedName);
            }
            if (needShowCheckView) {
                holder.checkView.setVisibility(View.VISIBLE);
                holder.nameView.setTextColor(selectedColor);
            } else {
                holder.checkView.setVisibility(View.GONE);
                holder.nameView.setTextColor(normalColor);
            }
            return convertView;
        }

        private class ViewHolder {
            public TextView nameView;
            public ImageView checkView;
        }
    }
}
