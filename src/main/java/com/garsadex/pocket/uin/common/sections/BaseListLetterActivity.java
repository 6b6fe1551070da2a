/*
 * Base list screen: onCreate sets a shared layout holding a pull-to-refresh list, a side letter
 * bar and a bottom frame, and stores them in protected fields for subclasses. Subclasses can place
 * views in the bottom frame through addBottomView. They can also run the inner DataRefreshTask,
 * which loads a DataRefresh on a background thread and passes it on the main thread to
 * onDataRefreshed, which does nothing here and is meant to be overridden. The view fields are set
 * only once onCreate has called setContentView.
 */
package com.garsadex.pocket.uin.common.sections;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garsadex.moalib.SideBar;
import com.garsadex.pocket.base.BaseUmengStatisActivity;
import com.garsadex.pocket.common.adapters.SectionIndexAdapter;
import com.garsadex.pocket.datarefresh.pojo.DataRefresh;
import com.garsadex.pocket.datarefresh.timing.DataRefreshService;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.FloatingFreeListView;
import com.garsadex.pocket.uin.common.FloatingFreePullListView;
import com.garsadex.procuratorate.R;

public class BaseListLetterActivity extends BaseUmengStatisActivity implements View.OnClickListener {
    /** 数据列表 */
    protected FloatingFreePullListView pullListView;
    protected FloatingFreeListView listView;
    /** 字母锁定bar*/
    protected SideBar sideBar;
    /** 泊和头部导航栏TitleBar的帮助类 */
    protected TitleBar helper;
    /** inflater*/
    protected LayoutInflater inflater;
    /** 数据列表的适配器 */
    protected SectionIndexAdapter<?> adapter;
    private FrameLayout bottomContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_list);

        pullListView = (FloatingFreePullListView) findViewById(R.id.pull);
        // The inner list is taken from the pull view rather than looked up by id, so both fields
        // refer to the same list. This line must come after pullListView is found.
        listView = pullListView.getRefreshableView();
        sideBar = (SideBar) findViewById(R.id.sideBar);
        
        inflater = LayoutInflater.from(this);
        bottomContainer = (FrameLayout) findViewById(R.id.fl_bottom);
    }
    
    /**
     * With null params, the view's own layout params are reused when they are already FrameLayout
     * params; otherwise the view gets full width and content height. bottomContainer is set in
     * onCreate, so this must not be called before then.
     */
    protected void addBottomView(View view, FrameLayout.LayoutParams params) {
        if(params == null) {
            final ViewGroup.LayoutParams viewParams = view.getLayoutParams();
            params = viewParams instanceof FrameLayout.LayoutParams ?
                    (FrameLayout.LayoutParams) viewParams :
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        bottomContainer.addView(view, params);
    }
    
    protected ViewGroup getBottomContainer() {
        return bottomContainer;
    }

    /************************** 在这里面统一实现数据加载异步任务 **************************/
    public class DataRefreshTask extends AsyncTask<Integer, Void, DataRefresh> {

        /**
         * Each task instance creates its own DataRefreshService.
         */
        DataRefreshService dataSource = new DataRefreshService();

        @Override
        protected DataRefresh doInBackground(Integer... params) {
            return loadData(params);
        }

        @Override
        protected void onPostExecute(DataRefresh result) {
            deliverResult(result);
        }

        /**
         * Only the first argument is used, passed to findRefresh together with 0L. Executing the
         * task with no arguments makes params[0] throw inside the background thread.
         */
        protected DataRefresh loadData(Integer... params) {
            return dataSource.findRefresh(0L, params[0]);
        }

        /**
         * Runs on the main thread through onPostExecute. A task subclass can override loadData or
         * deliverResult to change where data comes from or where it goes.
         */
        protected void deliverResult(DataRefresh result) {
            onDataRefreshed(result);
        }

    }

    /**
     * Called with whatever loadData returned. Subclasses override it to show the refreshed data.
     */
    public void onDataRefreshed(DataRefresh obj) {}

    @Override
    public void onClick(View v) {
        /** 此处用来做平台的按钮点击事件 */

    }

    @Override
    public String getPageName() {
        return null;
    }
}
