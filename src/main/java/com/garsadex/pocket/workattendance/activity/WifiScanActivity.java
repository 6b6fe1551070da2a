/*
 * Lets the user tick Wi-Fi networks in a list that is rebuilt from repeated scans, and returns the
 * ticked ones as the activity result. onCreate reads the passed-in and old network lists from the
 * intent, then starts a Timer task that shows the scanning hint, asks WifiManager to scan and
 * calls presenter.refresh on the UI thread every seven seconds. The presenter is built with this
 * activity as its WifiListener; onWifiScanned and onNoWifiScanned rebuild wifiInfoHolder, push it
 * to the adapter and copy it back into selectedWifis. Because selectedWifis then holds the rows in
 * adapter order, onItemClick can index it by row position. finish hands back the selected entries
 * under the same "wifi_name" key it was launched with.
 */
package com.garsadex.pocket.workattendance.activity;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.vo.WifiInfo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.IntentUtils;
import com.garsadex.pocket.utils.WifiUtils;
import com.garsadex.pocket.workattendance.api.presenter.WifiMergePresenter;
import com.garsadex.pocket.workattendance.listener.WifiListener;
import com.garsadex.pocket.workattendance.wedgit.commonUtil.WifiInfoHolder;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * wifi名字录入页面
 */
public class WifiScanActivity extends BaseFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener, WifiListener {

    private ListView listView;
    private View noDataView;
    private TextView goConnectView;

    private TextView wifiHintView;
    private ProgressBar progressBar;
    private ScrollView scrollView;

    /**
     * Taken from the application context in initViews; the scan task skips startScan while this is
     * null.
     */
    private WifiManager wifiManager;
    /**
     * Starts as the "wifi_name" extra; after each callback it holds the displayed rows in adapter
     * order, and onItemClick indexes it by row position.
     */
    private ArrayList<WifiInfo> selectedWifis = new ArrayList<WifiInfo>();
    /**
     * Kept across scans, so passed-in networks stay in the list even when a scan no longer sees
     * them; onItemClick copies the tick state into matching entries.
     */
    private ArrayList<WifiInfo> adjustWifis = new ArrayList<WifiInfo>();
    /**
     * Set from the "old_wifi_name" extra. onNoWifiScanned shows the empty view only when both this list
     * and selectedWifis are empty.
     */
    private ArrayList<WifiInfo> oldWifis = new ArrayList<WifiInfo>();
    /**
     * Cleared and refilled in each callback; finish converts its selected entries with
     * toParcelable.
     */
    private WifiInfoHolder wifiInfoHolder = new WifiInfoHolder();

    /**
     * A single Timer thread runs every scan. cancelScanTask stops the task, but this Timer object
     * stays alive until onDestroy.
     */
    private Timer timer = new Timer();
    /**
     * The periodic scan task currently scheduled on timer; startScanTimer replaces it.
     */
    private TimerTask scanTask;
    private WifiMergePresenter presenter;

    private WifiInfoAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_wifi);
        // The presenter, the views and the intent data must all exist before startScanTimer,
        // because its first run fires with no delay and touches the hint view, the presenter and,
        // through the callbacks, selectedWifis and adjustWifis.
        initPresenter();
        initViews();
        initData();
        startScanTimer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes on every resume, which includes returning from the Wi-Fi settings opened by
        // the go_connect button.
        presenter.refresh();
        // Returns the page to the top 200 ms after resuming, posted through a Handler on the main
        // thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        }, 200L);
    }

    private void initData() {
        // getParcelableArrayListExtra returns null when the extra is absent. onWifiScanned and
        // onNoWifiScanned then call size() and addAll on it without a null check.
        selectedWifis = getIntent().getParcelableArrayListExtra("wifi_name");
        oldWifis = getIntent().getParcelableArrayListExtra("old_wifi_name");

        // adjustWifis is a separate list holding the same entries, so clearing selectedWifis in
        // the callbacks leaves it intact.
        if (CollectionUtils.isNotEmpty(selectedWifis)) {
            adjustWifis.addAll(selectedWifis);
        }
    }

    private void startScanTimer() {
        // Cancels any earlier task first, so calling this again does not leave two scan loops on
        // the same Timer.
        cancelScanTask();
        scanTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask.run executes on the Timer's background thread, so view changes are
                // posted with runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The scanning hint and spinner appear only while Wi-Fi is on;
                        // onWifiScanned hides the spinner again.
                        if (WifiUtils.isWifiEnabled(WifiScanActivity.this)) {
                            wifiHintView.setText(R.string.scan_wifi);
                            progressBar.setVisibility(View.VISIBLE);
                        }
                    }
                });
                if (wifiManager != null) {
                    wifiManager.startScan();
                }
                // 需要运行在主线程中
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        presenter.refresh();
                    }
                });
            }
        };
        // First run at once, then every 7000 ms; Timer.schedule with a period uses fixed-delay
        // timing, so a late run pushes the later ones back.
        timer.schedule(scanTask, 0, 7 * 1000L);
    }

    private void initViews() {
        // 给titlebar添加标题和左右显示
        TitleBar.create(this, this, this, this, R.string.choose_wifi, this, ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER);

        listView = (ListView) findViewById(android.R.id.list);
        goConnectView = (TextView) findViewById(R.id.go_connect);
        noDataView = findViewById(R.id.no_data);

        wifiHintView=(TextView) findViewById(R.id.wifi_hint);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        scrollView = (ScrollView) findViewById(R.id.scroll);
        adapter = new WifiInfoAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        goConnectView.setOnClickListener(this);

        // Uses the application context rather than this activity to get the Wi-Fi system service.
        wifiManager = (WifiManager) MoaApplication.getInstance2().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    private void initPresenter() {
        presenter = new WifiMergePresenter(this);
    }

    private void cancelScanTask() {
        if (scanTask != null && !scanTask.cancel()) {
            scanTask.cancel();
        }
    }

    @Override
    public void onWifiScanned(List<WifiInfo> newWifis) {
        // 扫描到wifi 隐藏无数据视图
        wifiHintView.setVisibility(View.VISIBLE);
        noDataView.setVisibility(View.GONE);
        wifiHintView.setText(R.string.scan_wifi);

        AppLogger.info("WifiScanActivity", "old size:" + selectedWifis.size());

        // 将扫描到的Wifi和已添加的Wifi合并
        List<WifiInfo> newWifiList = presenter.merge(selectedWifis, newWifis);
        // The scan-merge result is passed as the third argument here; onNoWifiScanned passes the
        // previous rows instead.
        ArrayList<WifiInfo> rest = presenter.mergeWithOld(adjustWifis, oldWifis, newWifiList);

        // Only the scan-merge result is sorted, in WifiInfo's natural order; rest and adjustWifis
        // are appended after it in their own order.
        Collections.sort(newWifiList);
        wifiInfoHolder.clear();
        wifiInfoHolder.addAll(newWifiList);

        // Entries are layered in three steps: the sorted scan result, then rest, then adjustWifis,
        // each of the last two first run through mergeInto against what the holder already
        // contains.
        wifiInfoHolder.mergeInto(rest);
        wifiInfoHolder.addAll(rest);

        wifiInfoHolder.mergeInto(adjustWifis);
        wifiInfoHolder.addAll(adjustWifis);

        adapter.setWifiInfos(wifiInfoHolder.getAll());
        AppLogger.info("WifiScanActivity", "new size:" + wifiInfoHolder.getAll().size());
        // Replacing selectedWifis with the holder's contents makes the next merge start from what
        // is displayed and keeps row positions in line with the adapter.
        selectedWifis.clear();
        selectedWifis.addAll(wifiInfoHolder.getAll());

        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onNoWifiScanned() {
        progressBar.setVisibility(View.GONE);

        if (!CollectionUtils.isNotEmpty(selectedWifis)&&!CollectionUtils.isNotEmpty(oldWifis)) {
            wifiHintView.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
            adapter.getWifiInfos().clear();
            adapter.notifyDataSetChanged();
        } else {
            // With no scan result but known networks, the last rows stay on screen and the hint
            // changes to the scan-closed text.
            wifiHintView.setVisibility(View.VISIBLE);
            wifiHintView.setText(R.string.close_scan_wifi);
            noDataView.setVisibility(View.GONE);

            // The previous rows stand in for scan results, so the layering below follows
            // onWifiScanned without new networks.
            List<WifiInfo> eh = new ArrayList<WifiInfo>();
            eh.addAll(selectedWifis);

            wifiInfoHolder.clear();
            wifiInfoHolder.addAll(eh);

            ArrayList<WifiInfo> ahh = presenter.mergeWithOld(adjustWifis, oldWifis, selectedWifis);
            wifiInfoHolder.mergeInto(ahh);
            wifiInfoHolder.addAll(ahh);

            wifiInfoHolder.mergeInto(adjustWifis);
            wifiInfoHolder.addAll(adjustWifis);

            adapter.setWifiInfos(wifiInfoHolder.getAll());
            selectedWifis.clear();
            selectedWifis.addAll(wifiInfoHolder.getAll());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Title-bar back button; finish is overridden, so this still returns the ticked
            // networks.
            case R.id.view_title_left:
                finish();
                break;
            case R.id.go_connect:
                // Opens Wi-Fi settings through IntentUtils; onResume then calls refresh again when
                // the user comes back.
                IntentUtils.openWifiSettings(this, false);
                break;
            default:
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row position is valid for selectedWifis because the callbacks copy the adapter's rows
        // into it in the same order.
        if (CollectionUtils.isValidIndex(position, selectedWifis)) {
            WifiInfo wifiInfo = selectedWifis.get(position);
            wifiInfo.isSelected = !wifiInfo.isSelected;
            adapter.notifyDataSetChanged();
            // contains and indexOf use WifiInfo.equals, so an equal entry in adjustWifis or
            // oldWifis gets the same flag and the next rebuild keeps the tick.
            if (adjustWifis.contains(wifiInfo)) {
                adjustWifis.get(adjustWifis.indexOf(wifiInfo)).isSelected = wifiInfo.isSelected;
            }
            if (oldWifis.contains(wifiInfo)) {
                oldWifis.get(oldWifis.indexOf(wifiInfo)).isSelected = wifiInfo.isSelected;
            }
        }
    }

    @Override
    public void finish() {
        Intent intent = new Intent();
        // Only entries flagged selected in the adapter's list are returned, under the same key the
        // list arrived with.
        intent.putParcelableArrayListExtra("wifi_name", wifiInfoHolder.toParcelable(presenter.filterSelected(adapter.getWifiInfos())));
        setResult(RESULT_OK, intent);
        // Stops further scan runs before closing; the Timer thread itself ends in onDestroy.
        cancelScanTask();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        cancelScanTask();
        // Ends the Timer thread; the Timer cannot schedule any task after this.
        timer.cancel();
        super.onDestroy();
    }

    /**
     * Holds its own list, refilled by setWifiInfos; onNoWifiScanned clears that list directly
     * through getWifiInfos.
     */
    private class WifiInfoAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        List<WifiInfo> wifiInfos = new ArrayList<WifiInfo>();

        public WifiInfoAdapter(Context ctx) {
            inflater = LayoutInflater.from(ctx);
        }

        /**
         * A null or empty argument leaves the adapter empty rather than keeping the old rows.
         */
        public void setWifiInfos(List<WifiInfo> wifiInfoList) {
            wifiInfos.clear();
            if (CollectionUtils.isNotEmpty(wifiInfoList)) {
                wifiInfos.addAll(wifiInfoList);
            }
            notifyDataSetChanged();
        }

        public List<WifiInfo> getWifiInfos() {
            return wifiInfos;
        }

        @Override

        public int getCount() {
            return wifiInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Inflates a fresh row when there is no recycled view or it has no holder tag.
            if (convertView == null || convertView.getTag() == null) {
                convertView = inflater.inflate(R.layout.item_wifi_info, null);
                holder = new ViewHolder();
                holder.nameView = (TextImageNormalForm) convertView.findViewById(R.id.wifi_info);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            WifiInfo wifiInfo = wifiInfos.get(position);
            // Every row except the first gets a top divider.
            holder.nameView.showTopDivider(position != 0);
            holder.nameView.setTag(position);
            if (wifiInfo != null) {
                // The orange picture marks a ticked network; unticked ones show the uncheck icon.
                holder.nameView.setExtraIcon(wifiInfo.isSelected ? R.drawable.picture_selected_orange : R.drawable.uncheck);
                if (!TextUtils.isEmpty(wifiInfo.ssid)) {
                    holder.nameView.setName(wifiInfo.ssid);
                }
            } else {
                holder.nameView.setTag(null);
            }

            return convertView;
        }
    }

    /**
     * Caches the name widget of a row so recycled views skip findViewById.
     */
    class ViewHolder {
        public TextImageNormalForm nameView;
    }
}
