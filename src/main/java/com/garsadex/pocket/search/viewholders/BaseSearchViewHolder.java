/*
 * Base class for the search result rows, built on RecyclerView.ViewHolder. The constructor calls
 * initViews so a subclass finds its views before any binding. bind first calls bindClickListener,
 * then bindGroupAvatar, which falls through to bindAvatar, which calls bindClickListener again, so
 * a subclass that overrides bindClickListener to fill its texts gets them filled from either entry
 * point. The default bindClickListener attaches a click handler that routes to onItemClick.
 * notifyAction passes an int code to the optional actionListener.
 */
package com.garsadex.pocket.search.viewholders;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.log.AppLogger;

/**
 * 封装一些基本的操作
 */
public abstract class BaseSearchViewHolder<T> extends RecyclerView.ViewHolder {

    public BaseSearchViewHolder(View itemView) {
        super(itemView);
        // This runs while the superclass constructor is still executing, before subclass field
        // initializers, so initViews must not depend on them, and a subclass field with an
        // initializer would overwrite whatever initViews assigned.
        initViews(itemView);
    }

    /**
     * 初始化item里面的view
     * 
     * @param itemView
     */
    protected abstract void initViews(View itemView);

    /**
     * 设置监听器
     * 
     * @param t
     * @param keyword
     */
    public void bindClickListener(final T t, final String keyword) {
        // Each bind replaces the listener, so a recycled row always opens the item it was last
        // bound to; t and keyword are captured by the anonymous class.
        itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Any exception from a subclass onItemClick is printed and logged here instead of
                // propagating out of the click callback.
                try {
                    onItemClick(t, keyword);
                } catch (Exception e) {
                    e.printStackTrace();
                    AppLogger.error("BaseSearchViewHolder", "itemClick 点击崩溃:" + Log.getStackTraceString(e));
                }
            }
        });
    }

    /**
     * 绑定信息
     * 
     * @param t
     * @param keyword
     */
    public void bindAvatar(T t, String keyword, ImageWorker imageWorker) {
        // bindClickListener is overridable, so subclasses that override it turn this call into
        // their own text binding.
        bindClickListener(t, keyword);
    }

    /**
     * 绑定群组信息
     * 
     * @param t
     * @param keyword
     * @param imageWorker
     * @param groupImageWorker
     */
    public void bindGroupAvatar(T t, String keyword, ImageWorker imageWorker, ImageWorker groupImageWorker) {
        // By default the group image worker is unused and binding goes through the single-avatar
        // path.
        bindAvatar(t, keyword, imageWorker);
    }

    /**
     * The default limit is 0, and the highlight methods below do nothing in this class, so only
     * subclasses give them behaviour.
     */
    public int getTextLimit(TextView textView) {
        return 0;
    }

    public void applyHighlight(TextView textView, int limit, String content, String keyword) {

    }

    public void applyHighlightColor(TextView textView, int limit, String content, String keyword, int maxLines) {

    }

    public void applyHighlightSuffix(TextView textView, int limit, String content, String keyword, int maxLines,
            String suffix) {

    }

    /**
     * 处理点击事件
     * 
     * @param t
     * @param keyword
     */
    public void onItemClick(T t, String keyword) {

    }

    // ---- the forms the subclasses and the screen use ----

    /** Binds a whole line: texts first, then the avatar (and group avatar). */
    public void bind(T t, String keyword, ImageWorker imageWorker, ImageWorker groupImageWorker) {
        // Texts and the click handler are bound before avatars, and bindGroupAvatar reaches
        // bindAvatar, which binds them a second time.
        bindClickListener(t, keyword);
        bindGroupAvatar(t, keyword, imageWorker, groupImageWorker);
    }

    public void showToast(int resId) {
        // Uses the row's own context, so it can be called from any bound holder without an
        // Activity reference.
        android.widget.Toast.makeText(itemView.getContext(), resId, android.widget.Toast.LENGTH_SHORT).show();
    }

    // /////////////////////////////////////////////////////
    // Action

    public OnActionListener actionListener;

    public void notifyAction(int what) {
        // Without a listener the action code is silently dropped.
        if (actionListener != null) {
            actionListener.onAction(what);
        }
    }

    public interface OnActionListener {
        void onAction(int what);
    }
}
