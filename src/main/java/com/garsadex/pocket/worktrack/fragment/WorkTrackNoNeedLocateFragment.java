/*
 * List screen for the users loaded with repository code 0, built on the same base list fragment
 * with the same local-then-network hooks as the lost-connect list. The cache hook posts a first
 * page early when it has users. The network hook passes along the items found in the cache, posts
 * the result, and on error may post the earlier local result again. Tab counts go to the host
 * activity on the UI thread. Tapping a row opens that contact's person detail page.
 */
package com.garsadex.pocket.worktrack.fragment;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.ImageWorker2;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.common.util.FastClickUtils;
import com.garsadex.pocket.roster.RosterNavigator;
import com.garsadex.pocket.roster.pojo.Contact;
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
 * 实时定位,无需定位员工列表
 *
 */
public class WorkTrackNoNeedLocateFragment extends
        BaseListTemplateLocalAndNetFragment<WtUserPointVo> implements Refreshable {
    /**
     * 图片加载框架
     */
    public ImageWorker imageFetcher;

    @Override
    protected void initData() {
        super.initData();
        // Created after base initialisation and passed to each row the controller builds.
        imageFetcher = new ImageWorker2(getActivity()).getImageFetcher();
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
        // Rows come from the shared no-need-locate controller, built from the current items.
        return WorkTrackViewUtils.WorkTrackNoNeedLocateListController.getView(getActivity(), getItems(), position, convertView, parent, inflater, imageFetcher, 0);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The base click handling runs first; taps that FastClickUtils reports as too fast are
        // then ignored.
        super.onItemClick(parent, view, position, id);
        if (!FastClickUtils.isFastClick()) {
            // List positions count header views, so they are subtracted. For example, with one
            // header a tap at position 3 gives item index 2, and a tap on the header gives -1,
            // which is skipped.
            int finalPos = position - getHeaderViewsCount();
            if (finalPos >= 0 && CollectionUtils.isValidIndex(getItems(), finalPos)) {
                WtUserPointVo point = (WtUserPointVo) getItem(finalPos);
                if (point != null) {
                    Contact contact = point.contact;
                    // A contact that is not deleted opens by its server id; otherwise the detail
                    // page opens with -1.
                    if (contact.isDelete == IsDelete.NO)
                        RosterNavigator.openPersonDetail((Context) getActivity(), contact.serverId);
                    else
                        RosterNavigator.openPersonDetail((Context) getActivity(), -1L);
                }
            }
        }
    }

    @Override
    protected LocalAndNetLoadResult createLoadResult(int offset, @Nullable Object arg, BackgroundTask2 task) {
        CallbackInfo<WtUserRealTimeVo> info = RealTimeDataRepository.loadLocalData(0);
        // A result with no items is prepared first, so an empty cache still returns a result.
        LocalAndNetLoadResult pageRet = new LocalAndNetLoadResult(info.error, info.errorCode, null, false);
        WtUserRealTimeVo vo = info.data;
        if (vo != null) {
            pageRet = new LocalAndNetLoadResult(info.error, info.errorCode, vo.users, vo.hasMore, false);
            // Only on the first page, and only when the cache has users, is the result posted at
            // once.
            if (offset == 0 && CollectionUtils.isNotEmpty(vo.users))
                task.postResult(pageRet);
            // info.data is the same object as vo here.
            if (info.data.topCount != null) {
                showTopCount(vo.topCount);
            }
        }
        return pageRet;
    }

    @Override
    protected LocalAndNetLoadResult createNetLoadResult(int offset, @Nullable Object arg, BackgroundTask2 task, LocalAndNetLoadResult result) {
        LocalAndNetLoadResult pageRet = null;
        // Gives the repository code 0 and the cached items, or null when there was no local
        // result.
        CallbackInfo<WtUserRealTimeVo> info = RealTimeDataRepository.loadNetData(0, result == null ? null : result.items);
        if (info != null) {
            if (info.error) {
                // On a network error, a local result marked skipped is posted again and pageRet
                // stays null; otherwise an error result with no items is posted.
                if (result != null && result.skipped) {
                    task.postResult(result);
                } else {
                    pageRet = new LocalAndNetLoadResult(info.error, info.errorCode, null, true);
                    task.postResult(pageRet);
                }
            } else if (info.data != null) {
                pageRet = new LocalAndNetLoadResult(info.error, info.errorCode, info.data.users, true);
                task.postResult(pageRet);
            }
            // Counts are pushed whenever the payload has them, even after an error.
            if (info.data != null && info.data.topCount != null) {
                showTopCount(info.data.topCount);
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
        return getString(R.string.work_track_staff_list_noneedlocation_empty_tips);
    }

    @Override
    protected boolean isSameItem(@NonNull WtUserPointVo item1, @NonNull WtUserPointVo item2) {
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
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RealtimeLocationActivity activity = null;
                if (topCount != null && getActivity() instanceof RealtimeLocationActivity) {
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
