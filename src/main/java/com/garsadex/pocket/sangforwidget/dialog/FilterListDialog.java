/*
 * Builds a PocketDialog with a one-line title and a pull-to-refresh list run by a ListController,
 * and with no button area. The title view and the controller are created inside the PocketDialog
 * constructor through the beforeInflate, applyLayoutParams, bindTitle and bindContent hooks, so
 * they exist once construction returns. Pull gestures and hint clicks from the controller go to
 * optional listeners, and most public setters pass straight to the controller.
 */
package com.garsadex.pocket.sangforwidget.dialog;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseListAdapter;
import com.garsadex.pocket.logics.listui.view.holder.ListViewBinder;
import com.garsadex.pocket.logics.list.ListController;
import com.garsadex.pocket.logics.list.ListStateListener;
import com.garsadex.procuratorate.R;

/**
 * 筛选列表样式的弹层
 * <p/>
 * 1.固定的标题
 * <p/>
 * 2.列表
 */
public class FilterListDialog<T> extends PocketDialog {
    /**
     * 列表控制器
     */
    ListController<T> list;
    /**
     * 弹层标题
     */
    private TextView titleView;
    /**
     * Set in beforeInflate, which the superclass constructor calls. Like list and titleView, this
     * field has no initializer, because Java runs field initializers after super() returns and an
     * initializer would overwrite the hook's value.
     */
    private SizeAdjuster sizeAdjuster;
    /**
     * Null until setListStateListener is called; the pull callbacks check for null and otherwise
     * do nothing.
     */
    private OnListStateListener listStateListener;
    /**
     * Optional; while it is null, clicks on the list's hint view are ignored.
     */
    private OnHintClickListener hintClickListener;


    public FilterListDialog(Context context) {
        super(context);
    }

    @Override
    protected void beforeInflate() {
        super.beforeInflate();
        // Created here because PocketDialog calls beforeInflate before applyLayoutParams, which
        // uses this object later in the same constructor.
        sizeAdjuster = new SizeAdjuster(0.6f);
    }

    @Override
    protected void applyLayoutParams(WindowManager.LayoutParams windowParams, DisplayMetrics metrics) {
        // Sets the base content margins first, then lets the SizeAdjuster change the window size
        // from the screen metrics.
        super.applyLayoutParams(windowParams, metrics);
        sizeAdjuster.apply(windowParams, metrics);
    }

    @Override
    protected Integer getTitleLayoutId() {
        return R.layout.view_title_filter_dialog;
    }


    @Override
    protected void bindTitle(View titleView) {
        // The parameter is the title container, because PocketDialog inflates with attachToRoot
        // true, so the text view is looked up inside it.
        this.titleView = (TextView) titleView.findViewById(R.id.tv_title_of_single_dialog);
    }

    @Override
    protected Integer getContentLayoutId() {
        return R.layout.view_floating_free_pull_listview_with_empty_hint_and_loading;
    }

    @Override
    protected void bindContent(View contentView) {
        // The controller is built on the binder, so the binder has to be initialised first.
        ListViewBinder lvBinder = new ListViewBinder(context, this, contentView, null).init();
        list = new ListController<T>(context, this, null, lvBinder);
        // Pull down maps to onRefresh and pull up to onLoadMore. The outside listener is read when
        // the gesture happens, so it can be set after construction.
        list.addRefreshListener(new ListStateListener<T>() {
            @Override
            public void onPullDown(ListController<T> controller) {
                if (listStateListener != null) {
                    listStateListener.onRefresh();
                }
            }

            @Override
            public void onPullUp(ListController<T> controller) {
                if (listStateListener != null) {
                    listStateListener.onLoadMore();
                }
            }
        });
        list.setOnHintClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hintClickListener != null) {
                    hintClickListener.onHintClick();
                }
            }
        });
    }

    public ListController<T> getList() {
        return list;
    }

    public ListController<T> getListView() {
        return list;
    }

    /**
     * Returning null makes PocketDialog skip the button area, so bindButtons is never called for
     * this dialog.
     */
    @Override
    protected Integer getButtonLayoutId() {
        return null;
    }

    @Override
    protected void bindButtons(View buttonView) {

    }

    @Override
    protected TextView getTitleView() {
        return titleView;
    }

    public void setPageSize(int pageSize) {
        list.setPageSize(pageSize);
    }

    public void setRefreshable(boolean refreshable) {
        list.setPullRefreshEnabled(refreshable);
    }

    public void setLoadMoreEnabled(boolean enable) {
        list.setLoadMoreEnabled(enable);
    }

    public void setLoading(boolean flag) {
        if (flag) {
            list.showLoading();
        } else {
            list.hideLoading();
        }
    }

    /**
     * Has the same effect as setAdapter: the adapter is handed to the controller.
     */
    public void setDataListener(BaseListAdapter<T> dataListener) {
        list.setAdapter(dataListener);
    }

    public void setAdapter(BaseListAdapter<T> adapter) {
        list.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        list.setOnItemClickListener(listener);
    }

    public void setListStateListener(OnListStateListener stateListener) {
        listStateListener = stateListener;
    }

    public void setHintClickListener(OnHintClickListener hintClickListener) {
        this.hintClickListener = hintClickListener;
    }

    public void refresh() {
        list.refresh(true);
    }

    public void loadMore() {
        list.loadMore();
    }

    public void setEmptyEnabled(boolean flag) {
        list.setEmptyHintEnabled(flag);
    }

    public void setPullEnabled(boolean flag) {
        list.setPullEnabled(flag);
    }

    public void setEmptyHintRes(int hintResId) {
        list.setEmptyTextRes(hintResId);
    }

    /**
     * Pull-gesture callbacks: onRefresh on pull down and onLoadMore on pull up.
     */
    public interface OnListStateListener {
        /**
         * 页面刷新
         */
        void onRefresh();

        void onLoadMore();
    }

    public interface OnHintClickListener {

        void onHintClick();
    }
}
