/*
 * Built by finishChoose and posted to EventBus when a confirmed choice has EXTRA_POST_EVENT set.
 * The constructor fills every field from its three arguments. activity, host and source are the
 * same activity; data, param and payload are the same value; result and listener share one
 * ChooserResult; factory wraps the holder.
 */
package com.garsadex.pocket.roster.activity.chooser.event;

import android.app.Activity;
import android.os.Bundle;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;

/**
 * 选人界面点了确定：选择结果在共享的选择状态里，订阅方处理后调用 result.close()/complete() 关闭选人界面。
 * 同一内容以调用方使用的各个名字给出。
 */
public class ChooserEvent<T> {

    /** 关闭选人界面 */
    public static class ChooserResult {
        private final Activity activity;

        public ChooserResult(Activity activity) {
            this.activity = activity;
        }

        /** 清空选择状态并关闭选人界面 */
        public void close() {
            // Shared state is reset before finishing, so a subscriber must read the choice before
            // calling close.
            ChooserParamHolder.resetAll();
            // Skipped when the activity is already finishing, so a second close only resets state
            // again.
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /** 本次选择的参数 */
    public static class Factory {
        public ChooserParamHolder holder;

        public Factory(ChooserParamHolder holder) {
            this.holder = holder;
        }

        /** 清空选择状态 */
        public void reset() {
            ChooserParamHolder.resetAll();
        }
    }

    /** 选人界面 */
    public final BaseFragmentActivity activity;
    public final BaseFragmentActivity host;
    /** 选择参数 */
    public final T data;
    public final T param;
    public final T payload;
    public final ChooserResult result;
    public final ChooserResult listener;
    public final Factory factory;
    public final Object source;
    public final Bundle extras;

    public ChooserEvent(BaseFragmentActivity activity, T data, ChooserParamHolder holder) {
        this.activity = activity;
        this.host = activity;
        this.data = data;
        this.param = data;
        this.payload = data;
        this.result = new ChooserResult(activity);
        this.listener = result;
        this.factory = new Factory(holder);
        this.source = activity;
        // Never null: a new empty Bundle is used when the holder has none, and it is not stored
        // back in the holder.
        this.extras = holder != null && holder.extras != null ? holder.extras : new Bundle();
    }
}
