/*
 * Extends the base fragment activity with an image loader whose fetcher is created in onCreate and
 * paused and resumed with the activity lifecycle. It also offers a helper that checks a menu
 * privilege on a background task and then shows or hides the title bar's right item 1.
 */
package com.garsadex.pocket.base;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garsadex.pocket.acl.pojo.PrivilegeType;
import com.garsadex.pocket.acl.service.PrivilegeChecker;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.ImageWorker2;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.BackgroundTask2;

/**
 * 带图片加载工作类的Activity基类
 */
public class BaseImageCacheActivity extends BaseFragmentActivity {
    protected Gson gson = new Gson();
    protected ImageWorker imageCache;
    protected ImageWorker2 imageCacheLoader;
    protected int imageCacheSize;

    /**
     * A null title bar skips the check entirely. Otherwise the privilege lookup runs off the UI
     * thread, and any exception is logged and counted as no privilege, so the item is hidden.
     */
    protected void checkAclAndUpdateView(final PrivilegeType aclMenuPrivilege, final TitleBar titleBar) {
        if (null == titleBar) return;
        new BackgroundTask2() {

            @Override
            protected Object doInBackground(Object[] params) {
                return runCheck(params);
            }

            @Override
            protected void onPostExecute(Object result) {
                handleResult((Boolean) result);
            }

            /**
             * 后台线程中判断权限
             */
            protected Boolean runCheck(Object[] params) {
                Boolean result = false;
                try {
                    result = PrivilegeChecker.hasPrivilege(aclMenuPrivilege);
                } catch (Exception e) {
                    AppLogger.error("exception", e);
                }
                return result;
            }

            /**
             * 判断结果显示界面
             */
            protected void handleResult(Boolean result) {
                // The view is left untouched if the activity finished or was destroyed while the
                // check was running.
                if (isFinishing() || isActivityDestroyed()) return;
                if (result) {
                    titleBar.showRightItem(1);
                    View titleRightButton = titleBar.getRightView(1);
                    // The text color is changed only when the right view is a TextView.
                    if (titleRightButton != null && titleRightButton instanceof TextView) {
                        ((TextView)titleRightButton).setTextColor(Color.parseColor("#9D5F5F"));
                    }
                } else {
                    titleBar.hideRightItem(1);
                }
            }
        }.executeTask();
    }
    public ImageWorker getImageCache() {
        return imageCache;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so imageCache is set before the onResume and onPause
        // overrides use it.
        initImageCache();
    }

    /**
     * ImageWorker2 supplies both the fetcher and the image size; subclasses may override this but
     * must still set imageCache, which the lifecycle methods dereference.
     */
    protected void initImageCache() {
        imageCacheLoader = new ImageWorker2(this);

        imageCacheSize = imageCacheLoader.imageSize;
        imageCache = imageCacheLoader.imageFetcher;
    }

    @Override
    protected void onResume() {
        super.onResume();
        imageCache.setPaused(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        imageCache.setPaused(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Android delivers activity results before onResume, so loading is unpaused here already.
        imageCache.setPaused(false);
    }
}
