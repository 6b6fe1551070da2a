/*
 * Connects a subscription screen to its push settings and loaders for one subscribe id. The
 * constructor records whether the push switch should show, which happens only when system is 0.
 * initPresenter maps the subscribe id to a public account id through ImConfig.typeToServerId and
 * builds a PushPresenter bound to the activity's window. It then shows the switch checked or hides
 * it. setSwitchChecked needs initPresenter to have run first, since pushPresenter is only assigned
 * there.
 */
package com.garsadex.pocket.subscribe.presenter;

import android.view.View;

import com.garsadex.pocket.IM.presenter.PushPresenter;
import com.garsadex.pocket.action.ImConfig;
import com.garsadex.pocket.common.loader.BaseLoader;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.callback.AddMembersTask;
import com.garsadex.pocket.subscribe.func.SubscribeDetailActivity;

import java.util.HashSet;
import java.util.Set;

/**
 * 订阅公共账号时的控制器
 * 处理订阅、屏蔽选项与loader初始化
 */
public class PublicAccountPresenter {

    private final String TAG = "PublicAccountPresenter";

    private SubscribeDetailActivity activity;

    private long subscribeSId;

    private PushPresenter pushPresenter;

    //是否显示屏蔽选项
    private boolean showSwitch = false;

    public PublicAccountPresenter(SubscribeDetailActivity activity, long subscribeSId, int system) {
        this.activity = activity;
        this.subscribeSId = subscribeSId;
        //system为0时显示屏蔽选项
        if (system == 0) {
            showSwitch = true;
        }
    }

    /**
     * 初始化并加载展示
     */
    public void initPresenter() {
        Long PublicSId = ImConfig.typeToServerId.get(subscribeSId);
        if (PublicSId == null) {
            AppLogger.warn(TAG, "subSId = " + subscribeSId + " haven't mapping PublicSId");
            // An unmapped id is logged and falls back to 0 instead of stopping the setup.
            PublicSId = 0l;
        }
        pushPresenter = new PushPresenter(activity, PublicSId);
        //绑定到当前窗口
        pushPresenter.bindView(activity.getWindow());
        //根据是否显示屏蔽选项，设置选择器状态
        if (showSwitch) {
            pushPresenter.getPushView().setVisibility(View.VISIBLE);
            pushPresenter.getPushView().setChecked(true);
        } else {
            pushPresenter.getPushView().setVisibility(View.GONE);
        }
    }

    /**
     * 改变选择器状态
     */
    public void setSwitchChecked(boolean isChecked) {
        pushPresenter.getPushView().setChecked(isChecked);
    }

    /**
     * 获取公共账号Id
     */
    public long mapToPublicAccountId(long subSId) {
        // Negative ids and unmapped ids both return 0 after a warning, so 0 means no account was
        // found.
        if (subSId < 0) {
            AppLogger.warn(TAG, "subSId = " + subSId);
            return 0;
        }
        Long PublicSId = ImConfig.typeToServerId.get(subSId);
        if (PublicSId == null) {
            AppLogger.warn(TAG, "subSId = " + subSId + " 没有映射的公共账号Id");
            return 0;
        }
        return PublicSId;
    }

    /**
     * 订阅公共账号
     *
     * @param publicAccountSId 公共账号Id
     */
    public void subscribePublicAccount(long publicAccountSId) {
        // Only negative ids are rejected; 0 passes this check and is added like any other id.
        if (publicAccountSId < 0) {
            AppLogger.warn(TAG, "publicAccountSId = " + publicAccountSId);
            return;
        }
        // addMembers is given a set, so the single id is wrapped in one.
        Set<Long> ids = new HashSet<>();
        ids.add(publicAccountSId);
        new AddMembersTask().addMembers(ids, false);
    }

    /**
     * 根据type类型初始化loader
     * @param type loader类型
     */
    public void initLoaderByType(int type) {
        // The type doubles as the loader id, and the activity receives the callbacks; types other
        // than 2 and 3 start no loader. initLoader reuses an existing loader with the same id
        // instead of restarting it.
        if (type == 2) {
            activity.getSupportLoaderManager().initLoader(2,
                    BaseLoader.createBundle(subscribeSId, false, 0, this), activity);
        } else if (type == 3) {
            activity.getSupportLoaderManager().initLoader(3,
                    BaseLoader.createBundle(subscribeSId, false, 0, this), activity);
        }
    }
}
