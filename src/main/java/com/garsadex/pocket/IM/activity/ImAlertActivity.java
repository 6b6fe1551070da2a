/*
 * Base class for the chat screens: it adds a tinted status bar, a title setter and two hooks
 * (audio mode and unread badge) to an activity with an image cache that takes loader results. The
 * status bar helper exists only for subclasses that implement StatusBarSupport.Tintable on a
 * device where StatusBarTint.isSupported() holds. applyAudioMode runs once at the end of onCreate.
 */
package com.garsadex.pocket.IM.activity;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.common.statusbar.StatusBarTint;
import com.garsadex.pocket.ui.common.StatusBarSupport;
import com.garsadex.procuratorate.R;

/**
 * 聊天界面的基类：图片缓存、数据加载回调、沉浸式状态栏、标题文字和未读数角标。
 */
public abstract class ImAlertActivity extends BaseImageCacheActivity implements LoaderManager.LoaderCallbacks<Object> {

    private StatusBarTint statusBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both conditions must hold, so getStatusBar returns null on other screens and devices,
        // and callers have to check for that.
        if (isStatusBarEnabled() && StatusBarTint.isSupported()) {
            statusBar = new StatusBarTint(this);
        }
        // Runs after super.onCreate, so an override can already use the activity's context and
        // window.
        applyAudioMode();
    }

    /**
     * 按听筒/扬声器模式设置语音播放的音频通道；创建界面时调用，默认不做处理
     */
    public void applyAudioMode() {
    }

    /**
     * 声明了可着色的界面才使用沉浸式状态栏
     */
    public boolean isStatusBarEnabled() {
        return this instanceof StatusBarSupport.Tintable;
    }

    /**
     * Null unless onCreate created the tint helper.
     */
    public StatusBarTint getStatusBar() {
        return statusBar;
    }

    /**
     * 设置标题栏中间的文字
     */
    public void setTitleText(String text) {
        // Looked up on every call; if the content view has no such view, for example before
        // setContentView, the call does nothing.
        TextView title = (TextView) findViewById(R.id.txt_title_center);
        if (title != null) {
            title.setText(text);
        }
    }

    /**
     * 其他会话的未读消息数，显示在返回按钮上；默认不显示
     */
    public void setUnreadBadge(int num) {
    }
}
