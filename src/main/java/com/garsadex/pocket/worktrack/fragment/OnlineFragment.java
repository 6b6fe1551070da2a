/*
 * Shows real-time users on a map and in a list, loading with repository code 1. refresh calls
 * requestData. On first use, that reads the local cache in a background task and shows it in
 * locked mode, then always calls fetchUserList for network data, passing the cached users along.
 * The network reply arrives through a callback and is applied on the UI thread, where it replaces
 * realTimeVo. The loading and hasLoaded flags decide whether a load starts and whether the loading
 * dialog appears. The root view is cached across view recreation, EventBus registration is paired
 * with onDestroyView, and the map's lifecycle is forwarded from the fragment's callbacks.
 */
package com.garsadex.pocket.worktrack.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.pocket.worktrack.activity.RealtimeLocationActivity;
import com.garsadex.pocket.worktrack.event.WtUserPointEvent;
import com.garsadex.pocket.worktrack.sync.RealTimeDataRepository;
import com.garsadex.pocket.worktrack.vo.WtUserPointVo;
import com.garsadex.pocket.worktrack.vo.WtUserRealTimeVo;
import com.garsadex.pocket.worktrack.wedgit.WtOnlineMapView;
import com.garsadex.pocket.worktrack.wedgit.WtOnlineUsersView;
import com.garsadex.procuratorate.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 实时定位,在线
 */
public class OnlineFragment extends Fragment implements View.OnClickListener,
        Refreshable {

    private static OnlineFragment sInstance = null;
    private View rootView;// 缓存Fragment view

    private AMap aMap;

    private WtOnlineMapView mapView;// mapView控件
    private WtOnlineUsersView usersView;
    private RelativeLayout contentLayout;
    private TextView emptyHint; // 无对人员提示
    private TextView emptyBgTip;

    private ImageView refreshButton;
    private ImageView magnifyButton;
    private ImageView narrowButton;

    /**
     * Last good data, from the cache or the network. It is null until the first load, and while it
     * is non-null requestData never rereads the cache.
     */
    private WtUserRealTimeVo realTimeVo = null;

    /**
     * loading is set when a load starts and cleared only in the network callback. hasLoaded turns
     * true at the first network reply and from then on suppresses the loading dialog.
     */
    private boolean loading = false;
    private boolean hasLoaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reuses the cached view so the map and its markers survive view recreation. Only the
        // first inflation finds the widgets, wires the listeners and creates the map.
        View view = rootView;
        if (view == null) {
            Log.i("sys", "MF onCreateView() null");
            view = inflater.inflate(R.layout.fragment_online, null);

            contentLayout = (RelativeLayout) view
                    .findViewById(R.id.rl_content_layout);
            emptyBgTip = (TextView) view.findViewById(R.id.empty_bg_tip);
            emptyHint = (TextView) view.findViewById(R.id.tv_empty_hint);
            usersView = (WtOnlineUsersView) view
                    .findViewById(R.id.wtOnlineUsersView);
            refreshButton = (ImageView) view.findViewById(R.id.iv_refresh);
            refreshButton.setOnClickListener(this);
            magnifyButton = (ImageView) view.findViewById(R.id.iv_magnify);
            narrowButton = (ImageView) view.findViewById(R.id.iv_narrow);
            narrowButton.setOnClickListener(this);
            magnifyButton.setOnClickListener(this);
            emptyBgTip.setOnClickListener(this);
            mapView = (WtOnlineMapView) view.findViewById(R.id.wtOnlineMapView);
            // Forwards creation to the map view; resume, pause, save and destroy are forwarded
            // later from this fragment's matching callbacks.
            mapView.onCreate(savedInstanceState);

            if (aMap == null) {
                aMap = mapView.getMap();

            }


        } else {
            // 将缓存的view从原父布局中移除
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
        // Registers on every onCreateView, including when the cached view is reused, and
        // onDestroyView always unregisters, so the two calls stay paired.
        EventBus.getDefault().register(this);
        rootView = view;
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    private RealtimeLocationActivity getLocationActivity() {
        // Unchecked cast: callers here assume the host is RealtimeLocationActivity, unlike
        // syncTopCount, which tests the type first.
        return (RealtimeLocationActivity) getActivity();
    }

    /**
     * 外部刷新接口
     */
    @Override
    public void refresh() {
        requestData();
    }

    /**
     * 请求数据
     */
    private void requestData() {
        // The cache read starts only when no load is running and nothing is cached yet. If a load
        // is running with no users yet, this only shows the dialog again, and only before the
        // first network reply. Once realTimeVo holds data and loading is false, the call does
        // nothing; the refresh button and retry tip call fetchUserList directly.
        if (!loading && realTimeVo == null) {
            loading = true;
            loadRealTimeData();
        } else if (loading && (realTimeVo == null || realTimeVo.users == null)) {
            if (!hasLoaded)
                getLocationActivity().showLoading("");
        }
    }

    private void loadRealTimeData() {
        // fetchData runs in doInBackground, and its result reaches onResult through onPostExecute.
        new BackgroundTask2() {

            @Override
            protected Object doInBackground(Object[] params) {
                return fetchData(params);
            }

            @Override
            protected void onPostExecute(Object result) {
                onResult((CallbackInfo<WtUserRealTimeVo>) result);
            }

            protected CallbackInfo<WtUserRealTimeVo> fetchData(Object[] arg0) {
                CallbackInfo<WtUserRealTimeVo> ret = null;
                // Any exception is swallowed and gives null, which onResult treats as an empty
                // cache while still going on to the network fetch.
                try {
                    ret = RealTimeDataRepository.loadLocalData(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return ret;
            }

            protected void onResult(CallbackInfo<WtUserRealTimeVo> ret) {
                // Skips all UI work once the fragment is detached or the host is finishing.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                if (ret != null) {
                    realTimeVo = ret.data;
                    // With lock set to true, an empty cache leaves the screen as it is instead of
                    // flashing the empty hint before the network answers.
                    showData(realTimeVo, true);
                }
                // The network fetch follows the cache step every time, whether or not the cache
                // had data.
                fetchUserList();
            }
        }.execute(new Object[0]);
    }

    private void fetchUserList() {
        // Shows the dialog only when there are no users to display and no network reply has come
        // yet.
        if ((realTimeVo == null || realTimeVo.users == null) && !hasLoaded) {
            getLocationActivity().showLoading("");
        }

        // Passes the cached users, or null, to the repository. The reply comes through deliver,
        // which posts to the UI thread before touching any view.
        RealTimeDataRepository.loadNetDataAsync(1, realTimeVo == null ? null : realTimeVo.users, new Callback() {
            @Override
            public <T> void deliver(final CallbackInfo<T> info) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Clears the dialog and the loading flag on both success and error, so a
                        // later requestData can start again only while realTimeVo is still null.
                        getLocationActivity().dismissProgressDialog();
                        loading = false;
                        hasLoaded = true;
                        WtUserRealTimeVo vo = (WtUserRealTimeVo) info.data;
                        // On error the retry tip replaces the user list, and realTimeVo keeps its
                        // earlier value.
                        if (info.error) {
                            getLocationActivity().showToast(new ErrorMessages().resolveErrorString(getActivity(), info.errorCode));
                            emptyBgTip.setVisibility(View.VISIBLE);
                            usersView.setVisibility(View.GONE);
                        } else {
                            emptyBgTip.setVisibility(View.GONE);
                            // A null success payload keeps the old realTimeVo but still calls
                            // showData(null, false), which shows the empty hint and resets the
                            // map.
                            if (vo != null)
                                realTimeVo = vo;
                            showData(vo, false);
                        }
                    }
                });
            }


        });
    }

    // 显示实时数据;lock为true时,无数据不更新界面
    private void showData(WtUserRealTimeVo vo, boolean lock) {
        if (vo != null) {
            // Tab counts update whenever a payload exists, even one with no users.
            getLocationActivity().updateTabCounts(vo.topCount);
        }
        // Example: with an empty users list and lock false, the empty hint shows, all markers are
        // cleared and the camera returns to its default place. With lock true, nothing changes.
        if (vo == null || vo.users == null || vo.users.size() <= 0) {
            // 没有数据
            if (!lock) {
                emptyHint.setVisibility(View.VISIBLE);
                usersView.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                mapView.updateUserMarkers(null);
                mapView.moveToDefaultLocation();
            }
            return;
        }

        contentLayout.setVisibility(View.VISIBLE);
        usersView.setVisibility(View.VISIBLE);
        emptyHint.setVisibility(View.GONE);
        // Reads realTimeVo, not vo; on both calling paths it was just set to the same object, so
        // this repeats the count update above.
        syncTopCount();
        // 地图上显示位置信息
        mapView.updateUserMarkers(vo);
        usersView.bindUsers(vo);
    }

    @Subscribe
    public void onEventMainThread(final WtUserPointEvent event) {  // 显示某个人的信息
        AppLogger.info("OnlineFragment", "======PurchaseLineVo==>onEventMainThread======");
        if (event == null)
            return;
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                WtUserPointVo vo = event.getPoint();
                if (mapView != null) {
                    mapView.focusUserMarker(vo);  //焦点移到该人员的位置上
                }
            }
        });
    }

    public void syncTopCount() {
        // The instanceof test also fails when detached, since getActivity is then null, so no cast
        // is attempted.
        if (getActivity() instanceof RealtimeLocationActivity) {
            RealtimeLocationActivity realtimeLocationActivity = (RealtimeLocationActivity) getActivity();
            if (realTimeVo != null) {
                realtimeLocationActivity.updateTabCounts(realTimeVo.topCount);
            }
        }
    }

    @Override
    public void onClick(View v) {
        RealtimeLocationActivity activity = null;
        switch (v.getId()) {
            // Retry from the error tip: resets both flags as if no reply had come, so the dialog
            // and the empty handling behave as on a first load.
            case R.id.empty_bg_tip:
                loading = true;
                hasLoaded = false;
                activity = getLocationActivity();
                activity.showLoading("");
                emptyBgTip.setVisibility(View.GONE);
                fetchUserList();
                break;
            // Manual refresh goes to the network only; the cache step is skipped and the flags are
            // left as they are.
            case R.id.iv_refresh:
                activity = getLocationActivity();
                activity.showLoadingRes(R.string.load_now);
                fetchUserList();
                break;
            case R.id.iv_magnify:
                // Moves the camera one zoom step in or out, without animation.
                mapView.getMap().moveCamera(CameraUpdateFactory.zoomIn());
                break;
            case R.id.iv_narrow:
                mapView.getMap().moveCamera(CameraUpdateFactory.zoomOut());
                break;
            default:
                break;

        }
    }

    @Override
    public void onResume() {
        Log.i("sys", "mf onResume");
        super.onResume();
        // mapView is null only before the first onCreateView; after that the cached view keeps it
        // set.
        if (mapView != null)
            mapView.onResume();
    }

    @Override
    public void onPause() {
        Log.i("sys", "mf onPause");
        super.onPause();
        if (mapView != null)
            mapView.onPause();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.i("sys", "mf onSaveInstanceState");
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onDestroy() {
        Log.i("sys", "mf onDestroy");
        super.onDestroy();

        // The map is destroyed here rather than in onDestroyView because the cached view and its
        // map outlive each view destruction.
        if (mapView != null) {
            mapView.onDestroy();
        }
    }
}
