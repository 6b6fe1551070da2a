/*
 * Base screen that sets a layout, builds a title bar and wraps the list in a PullListStateView,
 * sending item clicks and pull gestures to hooks that subclasses can override. onCreate sets the
 * content view, then creates the title bar, then creates the list controller and attaches its
 * listeners. Here the refresh, load-more, retry and item-click hooks do nothing, and the adapter
 * and header hooks return null. onClick closes the screen only when the left title button is
 * tapped.
 */
package com.garsadex.pocket.subscribe.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garsadex.pocket.subscribe.controller.PullListStateView;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseNoStatusActivity;
import com.garsadex.procuratorate.R;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase;

/**
 * 该类实现标题栏创建的代码
 */
public class BaseListActivity extends BaseNoStatusActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, PullListStateView.ListHost {
    // 标题栏
    protected TitleBar titleBar;

    // 列表控制器
    public PullListStateView listController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initTitleBar();

        listController = new PullListStateView(this);
        // 点击与刷新、加载历史监听器
        listController.setOnItemClickListener((AdapterView.OnItemClickListener) this);
        // Pulling down calls onRefreshData and pulling up calls onLoadMoreData; both are empty
        // here, so nothing loads unless a subclass overrides them.
        listController.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            // 下拉刷新

            public void onPullDownToRefresh(PullToRefreshBase base) {
                onRefreshData();
            }

            // 上拉加载历史
            public void onPullUpToRefresh(PullToRefreshBase base) {
                onLoadMoreData();
            }
        });
    }

    /**
     * Subclasses may return another layout; it is set before the title bar and list controller are
     * created.
     */
    public int getLayoutId() {
        return R.layout.activity_cus_analysis;
    }

    public void onRefreshData() {

    }

    public void onLoadMoreData() {

    }

    @Override
    public void onRetry() {

    }

    @Override
    public BaseAdapter createAdapter() {
        return null;
    }

    @Override
    public View createHeaderView(LayoutInflater inflater, ViewGroup root) {
        return null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    public PullListStateView getListController() {
        return listController;
    }

    // 清理控制器中所有的状态view
    public void clearController() {
        // Does nothing while listController has not been created yet.
        if (listController != null) {
            listController.showContent();
        }
    }

    public TitleBar getTitleBar() {
        return titleBar;
    }

    public void initTitleBar() {
        titleBar = TitleBar.create(this,
                this,
                this,
                this,
                R.string.title_null,
                this,
                ImageButton.class,
                R.drawable.new_back_btn,
                TitleBar.LEFT_MARKER,
                ImageButton.class,
                R.drawable.v3__mine_setting_common,
                TextView.class,
                R.string.title_null);
    }

    @Override
    public void onClick(View view) {
        // Only the left title button is handled, and it closes the activity; any other id has no
        // effect.
        switch (view.getId()) {
            case R.id.view_title_left:
                finish();
                break;
            default:
                break;
        }
    }
}
