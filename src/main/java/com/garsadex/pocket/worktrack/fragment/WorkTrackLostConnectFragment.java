/*
 * List screen for the users loaded with repository code 2, built on a base list fragment with
 * local and network load hooks. createLoadResult reads the cache and posts a first page early when
 * it has users. createNetLoadResult fetches from the network, passing along the items found in the
 * cache, and posts either that data or an error result. On error it can post the earlier local
 * result again instead. Both paths push tab counts to the host activity on the UI thread.
 */
package com.garsadex.pocket.worktrack.fragment;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.ImageWorker2;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.uin.common.fragment.BaseListTemplateLocalAndNetFragment;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.worktrack.activity.RealtimeLocationActivity;
import com.garsadex.pocket.worktrack.sync.RealTimeDataRepository;
import com.garsadex.pocket.worktrack.util.WorkTrackViewUtils;
import com.garsadex.pocket.worktrack.vo.WtUserPointVo;
import com.garsadex.pocket.worktrack.vo.WtUserRealTimeVo;
import com.garsadex.procuratorate.R;

/**
 * 实时定位,失联员工列表
 *
 */
public class WorkTrackLostConnectFragment extends
        BaseListTemplateLocalAndNetFragment<WtUserPointVo> implements
        Refreshable {
    /**
     * 头像下载加载器
     */
    public ImageWorker imageFetcher;

    @Override
    protected void initData() {
        super.initData();

        // Created after base initialisation and then handed to every row the controller builds.
        imageFetcher = new ImageWorker2(getActivity()).getImageFetcher();
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent,
                     LayoutInflater inflater) {
        // Rows come from the shared lost-connect controller, built from the current item list.
        return WorkTrackViewUtils.WorkTrackLostConnectListController
                .getView(getActivity(), getItems(), position, convertView, parent,
                        inflater, imageFetcher, 0);
    }

    @Override
    protected LocalAndNetLoadResult createLoadResult(int offset,
                                                     @Nullable Object arg, BackgroundTask2 task) {
        CallbackInfo<WtUserRealTimeVo> info = RealTimeDataRepository.loadLocalData(2);
        // A result with no items is prepared first, so an empty cache still returns a result.
        LocalAndNetLoadResult pageRet = new LocalAndNetLoadResult(info.error,
                info.errorCode, null, false);
        if (info != null) {
            WtUserRealTimeVo vo = info.data;
            if (vo != null) {
                pageRet = new LocalAndNetLoadResult(info.error,
                        info.errorCode, vo.users, vo.hasMore, false);
                // Only on the first page, and only when the cache has users, is the result posted
                // at once through the task.
                if (offset == 0 && CollectionUtils.isNotEmpty(vo.users))
                    task.postResult(pageRet);
                if (vo.topCount != null)
                    showTopCount(vo.topCount);
            }
        }
        return pageRet;
    }

    @Override
    protected LocalAndNetLoadResult createNetLoadResult(int offset,
                                                     @Nullable Object arg, BackgroundTask2 task,
                                                     LocalAndNetLoadResult result) {
        LocalAndNetLoadResult pageRet = null;
        // Gives the repository code 2 and the cached items, or null when there was no local
        // result.
        CallbackInfo<WtUserRealTimeVo> info = RealTimeDataRepository.loadNetData(2,
                result == null ? null : result.items);
        if (info != null) {
            WtUserRealTimeVo user = info.data;
            if (info.error) {
                // On a network error, a local result marked skipped is posted again instead of an
                // error page, and pageRet stays null.
                if (result != null && result.skipped) {
                    task.postResult(result);
                } else {
                    pageRet = new LocalAndNetLoadResult(info.error,
                            info.errorCode, null, true);
                    task.postResult(pageRet);
                }
            } else {
                // On success a missing payload still posts a result, with null items.
                pageRet = new LocalAndNetLoadResult(info.error,
                        info.errorCode, user == null ? null : user.users, true);
                task.postResult(pageRet);
            }
            // Counts are pushed whenever the payload has them, even after an error.
            if (user != null && user.topCount != null) {
                showTopCount(user.topCount);
            }
        }
        return pageRet;
    }

    @Override
    protected boolean hasLocalData() {
        return false;
    }

    @Override
    protected boolean hasNetData() {
        return true;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.work_track_staff_list_lostconnect_empty_tips);
    }

    @Override
    protected boolean isSameItem(@NonNull WtUserPointVo item1,
                                 @NonNull WtUserPointVo item2) {
        // Matching relies entirely on WtUserPointVo.equals.
        if (item1.equals(item2))
            return true;
        return false;
    }

    @Override
    protected Object getItemKey(@NonNull WtUserPointVo item) {
        return null;
    }

    private void showTopCount(final WtUserRealTimeVo.TopCount topCount) {
        // Returns early when detached, then posts to the UI thread, where the type test guards the
        // cast because the host may have changed by then.
        if (getActivity() == null || getActivity().isFinishing())
            return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RealtimeLocationActivity activity = null;
                if (topCount != null
                        && getActivity() instanceof RealtimeLocationActivity) {
                    activity = (RealtimeLocationActivity) getActivity();
                    activity.updateTabCounts(topCount);
                }
            }
        });
    }

    @Override
    public void refresh() {
        // Restarts the base fragment's load cycle.
        startLoad();
    }
}
