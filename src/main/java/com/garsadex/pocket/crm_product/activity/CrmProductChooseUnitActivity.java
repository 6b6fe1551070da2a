/*
 * Lets the user pick one CrmProductUnit from a list and hands it back to the caller as the
 * "unit_vo" result extra, with the unit passed in under the same extra shown checked. Each time
 * the screen starts, units are read from local storage first and shown at once. A network sync
 * then follows and replaces them when it returns a non-empty list. Both results are ignored once
 * the activity is finishing or destroyed. A footer row that opens unit settings appears only after
 * a background privilege check succeeds, and a retry view reruns both the check and the load.
 */
package com.garsadex.pocket.crm_product.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garsadex.pocket.acl.service.PrivilegeChecker;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.crm_product.CrmProductNavigator;
import com.garsadex.pocket.crm_product.pojo.CrmProductUnit;
import com.garsadex.pocket.crm_product.service.CrmProductSyncService;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.ui.widget.CusListView;
import com.garsadex.pocket.uin.common.PullListView;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Selection ends in one of two ways. Tapping a row returns that unit at once, while going back
 * returns the incoming unit, but only if it is still among the loaded units.
 */
public class CrmProductChooseUnitActivity extends BaseFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private CusListView listView;
    private UnitAdapter adapter;
	private Context context;
    private TextView tryLoadView;
    private View footerView;

	/**
	 * Shared by the adapter and both load handlers. Each successful load replaces the whole list
	 * and never merges into it, so the list holds only the latest non-empty source.
	 */
	private List<CrmProductUnit> units = new ArrayList<CrmProductUnit>();
    /**
     * Starts as the unit passed by the caller and may be null. Rows are matched against it by id.
     */
    private CrmProductUnit selectedUnit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

    /**
     * If the caller passed no "unit_vo" extra, selectedUnit stays null and no row is checked.
     */
    private void readExtras() {
        Intent intent = getIntent();
        selectedUnit = intent.getParcelableExtra("unit_vo");
    }

    private void init() {
        PrivilegeChecker.hasPrivilege();
        context = this;

        // Extras are read before the views are built, so the first adapter pass already knows the
        // selected unit.
        readExtras();
        initViews();
    }

    /**
     * onStart runs again whenever the screen returns to the foreground, for example after the
     * settings screen opened from the footer, so the units reload each time rather than once in
     * onCreate.
     */
    @Override
    protected void onStart() {
        super.onStart();
        loadUnits();
    }

    private void initViews() {
		setContentView(R.layout.activity_crm_product_choose_unit);
		// 加载标题栏相关视图、事件的init
        TitleBar.create(this, this, this, this, R.string.crm_product_choose_unit, this, ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER);

        PullListView pullListView = (PullListView) findViewById(R.id.listView);
        pullListView.setPullLoadEnabled(false);
        pullListView.setPullRefreshEnabled(false);

        listView = (CusListView) pullListView.getRefreshableView();
        listView.setBackgroundResource(R.color.activity_bg2);
        //先设定为不可见, 由权限检查结果决定是否显示, 避免listview初始化时可以看到footer
        footerView = LayoutInflater.from(this).inflate(R.layout.layout_crm_product_choose_unit_footer, null);
        footerView.setVisibility(View.GONE);
        listView.addFooterView(footerView);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrmProductNavigator.openUnitSetting(CrmProductChooseUnitActivity.this, 100);
            }
        });

        tryLoadView = (TextView) findViewById(R.id.try_load);
        tryLoadView.setOnClickListener(this);

        adapter = new UnitAdapter();
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        listView.setOnItemClickListener(this);

        // Runs after the footer is attached to the list, so the privilege result only has to
        // toggle its visibility.
        updateFooterVisibility();
	}

    /**
     * The privilege check runs off the UI thread, and the footer is shown or hidden afterwards in
     * onPostExecute on the UI thread.
     */
    private void updateFooterVisibility() {
        new BackgroundTask2<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                return PrivilegeChecker.hasPrivilege();
            }

            @Override
            protected void onPostExecute(Boolean hasPrivilege) {
                super.onPostExecute(hasPrivilege);
                if (hasPrivilege) {
                    footerView.setVisibility(View.VISIBLE);
                } else {
                    footerView.setVisibility(View.GONE);
                }
            }
        }.execute();
    }

    /**
     * First of two load stages. It reads locally stored units, and handleUnitsLoaded then starts
     * the network stage on every outcome: error, empty or null.
     */
    private void loadUnits() {
        new BackgroundTask2<Object, Void, Callback.CallbackInfo<CrmProductUnit>>(){
            @Override
            protected Callback.CallbackInfo<CrmProductUnit> doInBackground(Object... params) {
                return CrmProductSyncService.getUnitLocal();
            }

            @Override
            protected void onPostExecute(Callback.CallbackInfo<CrmProductUnit> res) {
                // A result that arrives after the user has left is ignored, so neither the list
                // nor the network stage is touched.
                if (!isActivityDestroyed() && !isFinishing()) {
                    handleUnitsLoaded(res);
                }
            }
        }.execute();
    }

    /**
     * Second stage: a synchronous network fetch run in the background. Its result can only replace
     * the list, so a failed or empty sync leaves the local units on screen.
     */
    private void loadFallbackUnits() {
        new BackgroundTask2<Object, Void, Callback.CallbackInfo<CrmProductUnit>>() {
            @Override
            protected Callback.CallbackInfo<CrmProductUnit> doInBackground(Object... params) {
                return CrmProductSyncService.getUnitNetSync();
            }

            @Override
            protected void onPostExecute(Callback.CallbackInfo<CrmProductUnit> res) {
                if (!isActivityDestroyed() && !isFinishing()) {
                    handleFallbackUnits(res);
                }
            }
        }.execute();
    }

    private void handleUnitsLoaded(Callback.CallbackInfo<CrmProductUnit> res) {
        // This repeats the check in onPostExecute so the method stays guarded if it is called
        // from elsewhere.
        if (isFinishing() || isActivityDestroyed()) {
            return;
        }

        // Example: the local read returns 3 units, so the list shows them in state 1003, and the
        // sync then returns 5, which replace them. If the sync errors instead, the 3 units remain.
        if (res != null) { // 先处理本地数据
            if (!res.error) {
                List<CrmProductUnit> data = res.dataList;
                if (CollectionUtils.isNotEmpty(data)) {
                    onRefresh();
                    units.clear();
                    units.addAll(data);
                    adapter.notifyDataSetChanged();
                    setViewState(1003);
                    // 触发网络同步获取数据
                    loadFallbackUnits();
                } else {
                    showError("");
                    // 触发网络同步获取数据
                    loadFallbackUnits();
                }
            } else {
                showError("");
                // 触发网络同步获取数据
                loadFallbackUnits();
            }
        } else { // 不处理本地数据
            // 触发网络同步获取数据
            loadFallbackUnits();
        }
    }

    private void handleFallbackUnits(Callback.CallbackInfo<CrmProductUnit> res) {
        if (isFinishing() || isActivityDestroyed()) {
            return;
        }

        // onRefresh runs on every network result, even an error or an empty list. On the local
        // path it runs only when there is data.
        onRefresh();
        if (res != null) {
            if (!res.error) {
                List<CrmProductUnit> data = res.dataList;
                if (CollectionUtils.isNotEmpty(data)) {
                    units.clear();
                    units.addAll(data);
                    adapter.notifyDataSetChanged();
                    setViewState(1003);
                }
            }
        }
    }

	@Override
	public void onClick(View v) {
		// Tapping the title bar's left view goes through onBackPressed, so it returns the same
		// result as the system back key.
		switch (v.getId()) {
			case R.id.view_title_left:
				onBackPressed();
				break;
            case R.id.try_load:
                // Hidden before reloading so it cannot be tapped again while the privilege check
                // and both load stages rerun.
                tryLoadView.setVisibility(View.GONE);
                updateFooterVisibility();
                loadUnits();
                break;
			default:
				break;
		}
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();

        // If the incoming unit's id matches none of the loaded units, or the list is empty, the
        // selection is dropped, and the caller gets RESULT_OK with no extra.
        if (!isSelectedUnitListed()) {
            selectedUnit = null;
        }

        if (selectedUnit != null) {
		    intent.putExtra("unit_vo", selectedUnit);
        }
		// RESULT_OK is sent even when no unit is attached, so callers must check for the extra
		// rather than rely on the result code.
		setResult(RESULT_OK, intent);
		finish();
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The footer is part of the list view, so a tap on it can arrive here with position equal
        // to units.size(). This guard keeps that tap from indexing past the list.
        if (position < units.size()) {
            selectedUnit = units.get(position);
            adapter.notifyDataSetChanged();
            Intent intent = new Intent();
            intent.putExtra("unit_vo", units.get(position));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private boolean isSelectedUnitListed() {
        // Returns false early for an empty list or a null selection, so the loop runs only when
        // both exist.
        if (!CollectionUtils.isNotEmpty(units) || selectedUnit == null) {
            return false;
        }
        for (CrmProductUnit unit : units) {
            if (unit.id == selectedUnit.id) {
                return true;
            }
        }
        return false;
    }

    // 1001: 显示重试, 1002: 无数据, 1003: 显示列表
    private void setViewState(int state) {
        switch (state) {
            case 1001:
                tryLoadView.setEnabled(true);
                listView.setVisibility(View.GONE);
                tryLoadView.setVisibility(View.VISIBLE);
                tryLoadView.setText(getString(R.string.touch_the_screen_to_retry));
                // The retry state hides the footer whatever the privilege check returned.
                footerView.setVisibility(View.GONE);
                break;
            case 1002:
                listView.setVisibility(View.GONE);
                // Disabled so that tapping the no-data text does not start a reload through
                // onClick.
                tryLoadView.setEnabled(false);
                tryLoadView.setText(getString(R.string.no_data));
                break;
            case 1003:
                listView.setVisibility(View.VISIBLE);
                tryLoadView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Reads units and selectedUnit straight from the activity, so any change to either must be
     * followed by notifyDataSetChanged.
     */
    class UnitAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return units.size();
        }

        @Override
        public Object getItem(int position) {
            return units.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are list positions, not unit ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.view_crm_product_slect_unit, parent, false);
                vh = new ViewHolder(convertView);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            final CrmProductUnit unit = units.get(position);
            vh.itemForm.setName(unit.name);
            // Uses the same id match as isSelectedUnitListed. The selected row shows the arrow
            // with a check icon.
            if (selectedUnit != null && selectedUnit.id == unit.id) {
                vh.itemForm.setArrowVisible(true);
                vh.itemForm.setExtraIcon(R.drawable.list_item_check);
            } else {
                vh.itemForm.setArrowVisible(false);
            }

            // Example: with 4 units, only position 3 drops the divider indent. Both branches set
            // the indent, so a recycled row never keeps an old value.
            if (position == units.size() - 1) { //最后一个item不留缩进
                vh.itemForm.setBottomDividerIndent(false);
            } else {
                vh.itemForm.setBottomDividerIndent(true);
            }
            return convertView;
        }

    }

    /**
     * Stored in the row's tag so that recycled rows skip the findViewById lookup.
     */
    class ViewHolder {
        private TextImageNormalForm itemForm;

        public ViewHolder(View convertView) {
            itemForm = (TextImageNormalForm) convertView.findViewById(R.id.text_form);
        }
    }
}
