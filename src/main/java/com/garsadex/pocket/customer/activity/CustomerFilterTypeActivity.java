/*
 * Lets the user pick customer types and an optional nearby radius, then runs a customer search and
 * opens the filtered result screen. Types load asynchronously into the shared items list, which
 * the inner adapter shows below a header holding the nearby switch and distance row. The
 * "unlimited" entry at index 0 and the specific types exclude each other, and this is kept by
 * setItemChecked, selectUnlimited and onTouch. Confirming goes confirmFilter, then startSearch,
 * then searchCustomers (after a location fix arrives if nearby is on), then AppRouter. The flags
 * loading and waitingForLocation tie the location listener to a pending search; the client is
 * registered in onStart and stopped in onStop.
 */
package com.garsadex.pocket.customer.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CompletionCallback;
import com.garsadex.pocket.common.pojo.MapPosition;
import com.garsadex.pocket.common.util.DialogUtils;
import com.garsadex.pocket.customer.net.CustomerLineResult;
import com.garsadex.pocket.customer.pojo.CustomerType;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.pocket.location.AddressResolver;
import com.garsadex.pocket.location.LocationPointInfo;
import com.garsadex.pocket.location.GarsadexLocationClient;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.widget.WheelDialog;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity itself is the click, touch, row-click, checked-change and wheel-confirm listener
 * for its title bar, header and list rows.
 */
public class CustomerFilterTypeActivity extends BaseFragmentActivity implements
        View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener, WheelDialog.ConfirmListener {

    protected TitleBar titleBar;
    protected ListView listView;
    protected FilterTypeAdapter adapter;
    protected CheckBox nearbySwitch;
    protected RelativeLayout nearbyDistanceLayout;
    protected TextView distanceText;
    protected TextView customerTypeText;
    protected View divider;
    /**
     * Set by any checkbox other than the nearby switch in onCheckedChanged.
     */
    private boolean dirty;
    protected FrameLayout rootLayout;
    protected TextView retryText;

    protected LayoutInflater inflater;

    /**
     * Same list object the adapter holds, so changes here show after notifyDataSetChanged; once
     * loaded, index 0 is the unlimited entry.
     */
    protected List<FilterItem> items = new ArrayList<FilterItem>();

    protected GarsadexLocationClient locationClient;
    /**
     * Stays null until the first usable fix passes through saveLocation; searchCustomers builds
     * its MapPosition from it.
     */
    protected LocationPointInfo lastLocation;

    protected WheelDialog distanceDialog;

    /**
     * True from startSearch until the search callback returns or a failed fix arrives while
     * searching.
     */
    private boolean loading;

    /**
     * Set when a nearby search is requested before any fix exists; saveLocation clears it and runs
     * the search.
     */
    private boolean waitingForLocation;

    /**
     * Built on the first confirm with GPS off and reshown on later ones, so the dialog and its
     * listener exist only once.
     */
    private MoaAlertDialog locationAlert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_custm_type);
        initViews();
        initLocationClient();
        loadCustomerTypes();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration comes before requestLocation, which sets the listener and interval on the
        // registered client.
        resumeLocation();
        requestLocation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing the listener first means no fix reaches this activity after it stops.
        stopLocation();
    }


    private void showRetry() {
        retryText.setVisibility(View.VISIBLE);
    }

    private void hideRetry() {
        retryText.setVisibility(View.GONE);
    }

    protected void loadCustomerTypes() {
        // onComplete hides the list and sets an opaque background; deliver fills the list on
        // success or shows the retry text when no data list comes back.
        CustomerService.loadCustomerTypesAsync(new CompletionCallback() {
            @Override
            public void onComplete() {
                listView.setVisibility(View.GONE);
                rootLayout.setBackgroundColor(Color.WHITE);
                showError("");
            }

            @Override
            public <T> void deliver(final Callback.CallbackInfo<T> info) {
                if (info.error) {
                    // Errors only toast; the list and retry text are left as they are.
                    new ErrorMessages().showErrorToast(CustomerFilterTypeActivity.this, info.errorCode);
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The callback can land after the user has left, so the views are not
                            // touched then.
                            if (isFinishing() || isActivityDestroyed()) return;
                            onRefresh();
                            if (info.dataList != null) {
                                List types = info.dataList;
                                // Appends to the list the adapter already holds.
                                items.addAll(toFilterItems(types));
                                showTypeSection();
                                adapter.notifyDataSetChanged();
                                // Masking off the alpha byte gives 0x00FFFFFF, a fully transparent
                                // white, so the root stops painting a white background behind the
                                // shown list.
                                rootLayout.setBackgroundColor(Color.WHITE & 0xFFFFFF);
                                listView.setVisibility(View.VISIBLE);
                            } else {
                                showRetry();
                            }
                        }
                    });

                }
            }

            // Puts the unlimited entry first, selected, with typeIndex -1; each type follows
            // unselected. A null or empty list yields just that one entry, e.g. two types give
            // three items.
            List<FilterItem> toFilterItems(List<CustomerType> list) {
                List<FilterItem> result = new ArrayList<FilterItem>();
                FilterItem unlimited = new FilterItem();
                unlimited.typeIndex = -1;
                unlimited.name = getString(R.string.unlimited);
                unlimited.selected = true;
                result.add(unlimited);
                if (list != null && list.size() > 0) {
                    for (CustomerType type : list) {
                        result.add(new FilterItem(type.name, type.index));
                    }
                }
                return result;
            }
        });
    }

    protected void initLocationClient() {
        locationClient = GarsadexLocationClient.getInstance(this);
    }

    protected void resumeLocation() {
        if (locationClient != null) {
            // Called from onStart and again by the listener after repeated failures.
            locationClient.register(this);
        }
    }

    protected void stopLocation() {
        if (locationClient != null) {
            locationClient.setListener(null);
            locationClient.stop();
        }
    }

    /**
     * 注册定位监听，定位间隔2秒
     */
    protected void requestLocation() {
        locationClient.setListener(locationListener);
        locationClient.setInterval(2000L);
    }

    /**
     * Bad fixes (null, unsuccessful, or exactly 0,0) are counted; usable ones go through
     * handleLocation to saveLocation.
     */
    private GarsadexLocationClient.LocationListener locationListener = new GarsadexLocationClient.LocationListener() {
        private int failCount;

        @Override
        public void onLocationChanged(LocationPointInfo location) {
            if (location == null || !location.success || (location.longitude == 0d && location.latitude == 0d)) {
                // On the sixth counted failure the client is unregistered and set up again; the
                // counter is reset only here, so failures count across good fixes in between.
                if (++failCount > 5) {
                    locationClient.unregister(CustomerFilterTypeActivity.this);
                    failCount = 0;
                    resumeLocation();
                    requestLocation();
                }
                // A search waiting on location is given up: loading ends and waitingForLocation is
                // cleared, so no search runs for this confirm.
                if (loading) {
                    onRefresh();
                    loading = false;
                    waitingForLocation = false;
                }

                if (location != null) {
                    // The failed fix's poiName is shown as the toast text.
                    Toast.makeText(CustomerFilterTypeActivity.this, location.poiName, Toast.LENGTH_LONG).show();
                }
            } else {
                handleLocation(location);
            }
        }

        /**
         * 定位完成后，保存位置信息
         */
        private void saveLocation(LocationPointInfo n) {
            lastLocation = n;
            // This is where a search deferred by startSearch continues.
            if (waitingForLocation) {
                waitingForLocation = false;
                searchCustomers();
            }
        }

        /**
         * 地址为空时根据经纬度反解出地址，否则直接使用返回的地址
         */
        private void handleLocation(final LocationPointInfo location) {
            // The resolver is asynchronous, so saveLocation, and any waiting search, runs only
            // once the address comes back.
            if (TextUtils.isEmpty(location.shortAddress)) {
                AddressResolver resolver = new AddressResolver(location.latitude, location.longitude);
                resolver.resolve(CustomerFilterTypeActivity.this, new AddressResolver.AddressCallback() {
                    @Override
                    public void onAddressResolved(String address) {
                        location.shortAddress = address;
                        saveLocation(location);
                    }
                });
            } else {
                saveLocation(location);
            }
        }
    };

    protected void initViews() {
        titleBar = TitleBar.create(this, this, CustomerFilterTypeActivity.this, CustomerFilterTypeActivity.this, R.string.filter_type,
                CustomerFilterTypeActivity.this, TextView.class, R.string.title_cancel, TitleBar.LEFT_MARKER, TextView.class, R.string.confirm);
        rootLayout = (FrameLayout) findViewById(R.id.fl_root);
        retryText = (TextView) findViewById(R.id.tv_touch_to_retry);
        retryText.setOnClickListener(this);
        // The layout's ListView uses the platform list id.
        listView = (ListView) findViewById(android.R.id.list);
        listView.setOnItemClickListener(this);
        adapter = new FilterTypeAdapter(this, items);
        adapter.setClickListener(this);
        adapter.setTouchListener(this);
        adapter.setCheckedListener(this);
        // initHeader assigns nearbySwitch, so it must run before the listener is set below; adding
        // the header before setAdapter also keeps older platform versions working.
        initHeader();
        listView.setAdapter(adapter);
        nearbySwitch.setOnCheckedChangeListener(this);
    }

    /**
     * Radius in kilometres, 1 to 10; the initial header text hardcodes the same 2, so change both
     * together.
     */
    private int distanceKm = 2;

    private void initHeader() {
        if (inflater == null)
            inflater = LayoutInflater.from(this);
        // The header sits in the ListView, not in the adapter, so ListView positions are one
        // higher than items indexes; row handlers use the checkbox tag instead.
        View header = inflater.inflate(R.layout.header_filter_custm_type, null, false);
        nearbySwitch = (CheckBox) header.findViewById(R.id.cb_nearby_onoff);
        nearbySwitch.requestFocus();
        nearbySwitch.requestFocusFromTouch();
        nearbyDistanceLayout = (RelativeLayout) header.findViewById(R.id.rl_distance_for_nearby);
        distanceText = (TextView) header.findViewById(R.id.tv_distance_for_nearby);
        distanceText.setOnClickListener(this);
        // Matches the default distanceKm of 2.
        distanceText.setText(getString(R.string.distance_template, 2));
        customerTypeText = (TextView) header.findViewById(R.id.tv_custm_type);
        divider = header.findViewById(R.id.divider_top);
        // Passing false makes the header unselectable, so onItemClick is not meant to see it.
        listView.addHeaderView(header, null, false);
    }

    protected void showTypeSection() {
        customerTypeText.setVisibility(View.VISIBLE);
        divider.setVisibility(View.VISIBLE);
    }

    @Override
    public void finish() {
        super.finish();
        ActivityUtils.onActivityFinish(this);
    }

    @Override
    public boolean confirm(Context context, WheelDialog dialog, int... values) {
        // Wheel index 0 to 9 maps to 1 to 10 km; picking index 4 gives 5 km and the text "5" is
        // formatted in.
        distanceKm = values[0] + 1;
        distanceText.setText(getString(R.string.distance_template, distanceKm));
        return true;
    }


    private void showDistanceDialog() {
        if (distanceDialog == null) {
            // Ten labels, one per kilometre from 1 to 10, matching the index-plus-one mapping in
            // confirm.
            String[] ni = new String[10];
            for (int i = 0; i < ni.length; i++) {
                ni[i] = getString(R.string.near_n_km, i + 1);
            }
            // Built once and reused; the wheel has a single column.
            distanceDialog = new WheelDialog(this, new Object[][]{ni});
            distanceDialog.setConfirmListener(this);
            distanceDialog.setTitle(R.string.select_nearby_distance);
            distanceDialog.setCanceledOnTouchOutside(false);
            distanceDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // Runs on every show so the wheel starts at the current radius, e.g. 2 km
                    // selects index 1.
                    distanceDialog.setCurrentItems(new int[]{distanceKm - 1});
                }
            });
        }
        distanceDialog.show();
    }

    /**
     * Skips the unlimited entry, so with only unlimited selected the result is empty.
     */
    private List<CustomerType> collectSelectedTypes() {
        List<CustomerType> types = new ArrayList<CustomerType>();
        for (FilterItem item : items) {
            if (item.selected && item.typeIndex != -1) {
                CustomerType type = new CustomerType();
                type.name = item.name;
                type.index = item.typeIndex;
                types.add(type);
            }
        }
        return types;
    }

    /**
     * 可能需要定位
     */
    protected void startSearch() {
        // Progress is shown before a possible wait for location; the search callback or a failed
        // fix ends it.
        showProgress(R.string.loading_now);
        loading = true;
        // With nearby off, or a fix already saved, the search runs at once.
        if (nearbySwitch.isChecked() && lastLocation == null) {
            //等待定位信息，拿到定位信息后在回调中继续
            waitingForLocation = true;
        } else {
            //啥都不用等,直接进行操作
            searchCustomers();
        }
    }


    private void searchCustomers() {
        final List<CustomerType> types = collectSelectedTypes();
        //如果不加入附近,则无位置信息
        final MapPosition mapPosition = nearbySwitch.isChecked() && lastLocation != null ? new MapPosition(lastLocation.latitude, lastLocation.longitude, lastLocation.shortAddress) : null;

        // The radius is passed as distanceKm times 1000, e.g. 2 km becomes 2000, i.e. metres.
        CustomerService.syncCustomerTypes(types, 0L, 30, mapPosition, distanceKm * 1000, new Callback() {

            @Override
            public <T> void deliver(Callback.CallbackInfo<T> info) {
                int totalCount = 0;
                ArrayList lines = null;
                // Progress and loading end before the error check, so both outcomes finish the
                // loading state.
                onRefresh();
                loading = false;
                if (info.error) {
                    new ErrorMessages().showErrorToast(CustomerFilterTypeActivity.this, info.errorCode);
                } else {
                    // When data is null the result screen still opens, with null lines and a count
                    // of 0.
                    if (info.data != null) {
                        CustomerLineResult result = (CustomerLineResult) info.data;
                        totalCount = result.count;
                        // Copies the result's lines into a new ArrayList for the router call.
                        lines = new ArrayList(result.lines);
                    }
                    final ArrayList linesFinal = lines;
                    final int countFinal = totalCount;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Navigation runs on the UI thread because deliver may not be called
                            // there.
                            AppRouter.CustomerIntents.startCustomerFiltered(
                                    CustomerFilterTypeActivity.this,
                                    mapPosition,
                                    distanceKm, (ArrayList<CustomerType>) types, linesFinal, countFinal, nearbySwitch.isChecked());
                        }
                    });
                }
            }
        });
    }

    private void confirmFilter() {
        //检查Gps是否已打开
        if (nearbySwitch.isChecked() && !ActivityUtils.isGpsEnabled(this)) {
            if (locationAlert == null) {
                locationAlert = DialogUtils.showGpsHintDialog(this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //确定部分开始搜索.
                        startSearch();
                    }
                });
            } else {
                locationAlert.show();
            }
        } else {
            startSearch();
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.view_title_left:
                finish();
                break;
            case R.id.view_title_right:
                confirmFilter();
                break;
            case R.id.tv_touch_to_retry:
                hideRetry();
                loadCustomerTypes();
                break;
            case R.id.tv_distance_for_nearby:
                showDistanceDialog();
                break;
            default:
                // The default branch handles row checkboxes, whose tag holds the items index set
                // in getView.
                if (!(v instanceof CheckBox)) break;
                CheckBox checkBox = (CheckBox) v;
                Object tag = checkBox.getTag();
                if (tag == null || !(tag instanceof Integer)) break;
                int index = (Integer) tag;
                FilterItem item = items.get(index);
                // Checking unlimited clears every type; unchecking it cannot reach here by touch
                // because onTouch consumes that touch.
                if (item.typeIndex == -1 && checkBox.isChecked()) {
                    selectUnlimited();
                } else {
                    //除过"无限时",都可直接操作
                    if (item.typeIndex != -1) {
                        // Only type entries change directly; for unlimited the redraw below puts
                        // the box back to the model state.
                        setItemChecked(index, checkBox.isChecked());
                    }
                }
                // Redraws from items so every box shows the model state, including changes to
                // other rows.
                adapter.notifyDataSetChanged();
                break;
        }

    }

    /**
     * Checking a type clears unlimited; unchecking one reselects unlimited only if nothing else is
     * left. E.g. only A selected, uncheck A: the loop finds none, so index 0 is selected again.
     * Relies on unlimited being at index 0.
     */
    protected void setItemChecked(int index, boolean checked) {
        items.get(index).selected = checked;
        if (!checked) {
            boolean clear = false;
            for (FilterItem item : items) {
                // The loop covers index 0 too, but on this path unlimited was already cleared when
                // any type was checked.
                clear |= item.selected;
            }
            if (!clear) {
                items.get(0).selected = true;
            } else {
                items.get(0).selected = false;
            }
        } else {
            items.get(0).selected = false;
        }
    }


    /**
     * Unlimited is found by typeIndex -1, not by position.
     */
    protected void selectUnlimited() {
        for (FilterItem item_ : items) {
            if (item_.typeIndex == -1) {
                item_.selected = true;
            } else {
                item_.selected = false;
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        //检查附近客户的勾选与非勾选
        int id = buttonView.getId();
        if (id == R.id.cb_nearby_onoff) {
            // Shows the distance row only while nearby is on.
            if (isChecked) {
                nearbyDistanceLayout.setVisibility(View.VISIBLE);
            } else {
                nearbyDistanceLayout.setVisibility(View.GONE);
            }
        } else {
            // Row boxes reach here also when getView calls setChecked on a changed state, not only
            // on taps.
            if (!dirty) dirty = true;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v instanceof CheckBox) {
            CheckBox checkBox = (CheckBox) v;
            Object tag = checkBox.getTag();
            if (tag != null && tag instanceof Integer) {
                int index = (Integer) tag;
                FilterItem item = items.get(index);
                // Consuming the touch on a checked unlimited box keeps it from being unchecked, so
                // unlimited is cleared only by choosing a type.
                if (item.typeIndex == -1 && checkBox.isChecked()) return true;
            }
        }

        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object tag = view.getTag();
        if (tag == null || !(tag instanceof FilterTypeAdapter.ViewHolder)) return;
        CheckBox checkBox = ((FilterTypeAdapter.ViewHolder) tag).checkBox;
        tag = checkBox.getTag();
        if (tag == null || !(tag instanceof Integer)) return;
        int index = (Integer) tag;
        FilterItem item = items.get(index);
        // The box state is read before any change, so !isChecked is the state the tap asks for;
        // tapping a checked unlimited row does nothing.
        if (item.typeIndex == -1 && !checkBox.isChecked()) {
            selectUnlimited();
        } else {
            //除过"无限时",都可直接操作
            if (item.typeIndex != -1) {
                setItemChecked(index, !checkBox.isChecked());
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * typeIndex -1 marks the unlimited entry; otherwise it holds the CustomerType index, and it is
     * copied back in collectSelectedTypes.
     */
    protected class FilterItem {
        public String name;
        public int typeIndex;
        public boolean selected;

        public FilterItem(String name, int index) {
            this.name = name;
            this.typeIndex = index;
        }

        public FilterItem() {
        }
    }

    /**
     * Binds each FilterItem to a row with a name and checkbox; the listeners are set before rows
     * are built and attached to each new row once.
     */
    private class FilterTypeAdapter extends BaseAdapter {
        protected Context context;
        protected List<FilterItem> items;

        private View.OnClickListener clickListener;
        private View.OnTouchListener touchListener;
        private CompoundButton.OnCheckedChangeListener checkedListener;

        public FilterTypeAdapter(Context _context, List<FilterItem> _items) {
            context = _context;
            items = _items;
            layoutInflater = LayoutInflater.from(context);
        }

        private LayoutInflater layoutInflater;

        public void setClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        public void setTouchListener(View.OnTouchListener touchListener) {
            this.touchListener = touchListener;
        }

        public void setCheckedListener(CompoundButton.OnCheckedChangeListener checkedListener) {
            this.checkedListener = checkedListener;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, which matches the checkbox tags.
            return position;
        }

        protected class ViewHolder {
            public TextView nameText;
            public CheckBox checkBox;
            public View indentDivider;
        }

        /**
         * Shared by all rows, computed on the first pre-draw.
         */
        private int touchExtent;

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            if (view == null) {
                holder = new ViewHolder();
                // Listeners and the touch delegate are set up only when a row is first built;
                // recycled rows keep them.
                view = layoutInflater.inflate(R.layout.item_filter_custm_type, null, false);
                holder.nameText = (TextView) view.findViewById(R.id.tv_name);
                holder.checkBox = (CheckBox) view.findViewById(R.id.cb_checked);
                holder.indentDivider = view.findViewById(R.id.view_indent_divider);
                holder.checkBox.setOnClickListener(clickListener);
                holder.checkBox.setOnTouchListener(touchListener);
                holder.checkBox.setOnCheckedChangeListener(checkedListener);
                final ViewHolder finalHolder = holder;
                holder.checkBox.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Removed first so the delegate is set once, from the first measured
                        // layout.
                        finalHolder.checkBox.getViewTreeObserver().removeOnPreDrawListener(this);
                        if (touchExtent <= 0) {
                            //17 dip
                            touchExtent = (int) (17 * context.getResources().getDisplayMetrics().density);
                        }
                        ViewGroup parent = (ViewGroup) finalHolder.checkBox.getParent();
                        int left = finalHolder.checkBox.getLeft();
                        int right = finalHolder.checkBox.getRight();
                        int height = parent.getHeight();
                        // Widens the checkbox hit area by touchExtent left and right and to the
                        // full row height; returning false skips this one draw pass.
                        parent.setTouchDelegate(new TouchDelegate(new Rect(left - touchExtent, 0, right + touchExtent, height), finalHolder.checkBox));
                        return false;
                    }
                });
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            FilterItem item = (FilterItem) getItem(position);

            holder.nameText.setText(item.name);
            // Row state always comes from the model, which is why handlers call
            // notifyDataSetChanged after changing items.
            holder.checkBox.setChecked(item.selected);

            //最后一个不显示Indent分隔线
            if (position >= getCount() - 1) {
                holder.indentDivider.setVisibility(View.GONE);
            } else {
                holder.indentDivider.setVisibility(View.VISIBLE);
            }
            // Re-tagged on every bind, so a recycled row reports its current items index.
            holder.checkBox.setTag(position);

            return view;
        }


    }


}
