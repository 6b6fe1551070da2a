/*
 * A BaseFragment whose content is always a pull-to-refresh list with empty, retry and loading
 * hints for items of type T. In onResume2 the base setup runs first. The list views are then bound
 * through a ListViewBinder, an adapter is made (from createAdapter or the inner
 * FragmentListAdapter), and a ListController is built over both with this fragment as its state
 * listener, followed by onListReady. FragmentListAdapter hands item ids, view types and row views
 * to overridable fragment methods, so a subclass usually implements only createItemView.
 */
package com.garsadex.pocket.uin.common.fragment.activitylike;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garsadex.pocket.base.BaseListAdapter;
import com.garsadex.pocket.logics.listui.view.holder.ListViewBinder;
import com.garsadex.pocket.logics.list.ListController;
import com.garsadex.pocket.logics.list.ListStateListener;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 列表fragment基类
 * <p/>
 * 备注： android.support.v4.app.Fragment
 */
public abstract class BaseListFragment<T> extends BaseFragment implements AdapterView.OnItemClickListener, ListStateListener<T> {

    private ListViewBinder listHelper;

    private ListController<T> listController;

    private View floatRoot;

    /**
     * Null until onResume2; after that it holds createAdapter's result or the default adapter.
     */
    protected BaseListAdapter<T> adapter;

    public ListController<T> getListController() {
        return listController;
    }

    /**
     * Final, so every list fragment uses this layout, whose view ids onResume2 looks up.
     */
    @Override
    public final int getLayoutRes() {
        return R.layout.view_floating_free_pull_listview_with_empty_hint_and_loading;
    }

    @Override
    public void onResume2() {
        // super runs initContent, initViews and initData before any list objects exist, so those
        // hooks must not use listController, adapter or the list views.
        super.onResume2();

        floatRoot = getContentView().findViewById(R.id.fl_root_of_float_free_pull_listview_with_empty_hint_and_loading);

        // keys: 1 list, 2 empty hint, 3 retry hint, 4 loading indicator
        Map<Integer, Integer> viewInfo = new HashMap<>();
        viewInfo.put(1, R.id.list_view);
        viewInfo.put(2, R.id.tv_empty_view_for_list);
        viewInfo.put(3, R.id.tv_touch_to_retry_for_list);
        viewInfo.put(4, R.id.progressBar);
        // init() returns the binder itself; its listView, emptyView and retryView fields are used
        // just below.
        listHelper = new ListViewBinder(getContext(), this, floatRoot, viewInfo).init();
        listHelper.listView.setOnItemClickListener(this);

        int colorForNoData = getResources().getColor(R.color.no_data_text_for_list);
        listHelper.emptyView.setTextColor(colorForNoData);
        listHelper.retryView.setTextColor(colorForNoData);

        adapter = createAdapter();
        // A null from createAdapter falls back to a FragmentListAdapter over a new empty list,
        // which builds its rows through createItemView.
        if (adapter == null) {
            adapter = new FragmentListAdapter(getContext(), new ArrayList<T>());
        }
        listController = new ListController<>(getContext(), this, adapter, listHelper).init();
        // The fragment registers as the controller's refresh listener, so onPullDown and onPullUp
        // receive the list's pull events.
        listController.addRefreshListener((ListStateListener) this);

        onListReady();
    }

    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();
        // Requires onResume2 to have run, since listController is created there.
        listController.setEmptyText(getEmptyHintText());
    }

    /**
     * 获取空布局的显示文字
     */
    protected String getEmptyHintText() {
        return getEmptyText();
    }

    /**
     * 创建列表前获取的adapter，返回null时使用默认adapter
     */
    protected BaseListAdapter<T> createAdapter() {
        return null;
    }

    /**
     * 列表创建完成的回调方法，使用时重写
     */
    public void onListReady() {

    }

    @Override
    public void onPullDown(ListController<T> listController) {

    }

    @Override
    public void onPullUp(ListController<T> listController) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }


    /**
     * The default id is the position, so an item's id changes whenever it moves.
     */
    public long getItemIdForPosition(int position) {
        return position;
    }

    public int getViewTypeTotal() {
        return 1;
    }

    /**
     * The values returned must lie between 0 and getViewTypeTotal() - 1, as Android's ListAdapter
     * contract requires.
     */
    public int getItemViewTypeAt(int position) {
        return 0;
    }


    /**
     * @param position    数据索引
     * @param convertView 视图缓存View
     * @param parent      父View
     * @param inflater    节约一个LayoutInflater
     * @return View 用于在列表中显示
     */
    protected abstract View createItemView(int position, View convertView, ViewGroup parent, LayoutInflater inflater);


    protected class FragmentListAdapter extends BaseListAdapter<T> {

        private LayoutInflater inflater;

        public FragmentListAdapter(Context context, List<T> items) {
            super(context, items);
            // The inflater comes from the fragment's context; the context argument only goes to
            // the superclass.
            if (inflater == null) {
                inflater = LayoutInflater.from(BaseListFragment.this.getContext());
            }
        }

        @Override
        public int getCount() {
            return super.getCount();
        }

        @Override
        public T getItem(int position) {
            return super.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return getItemIdForPosition(position);
        }

        @Override
        public int getViewTypeCount() {
            return getViewTypeTotal();
        }

        @Override
        public int getItemViewType(int position) {
            return getItemViewTypeAt(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView may be a recycled row of the same view type and is passed to
            // createItemView unchanged.
            return createItemView(position, convertView, parent, inflater);
        }
    }
}
