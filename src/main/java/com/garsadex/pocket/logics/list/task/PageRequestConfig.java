package com.garsadex.pocket.logics.list.task;

import android.content.Context;

import com.garsadex.pocket.logics.BaseLogic;
import com.garsadex.pocket.logics.LogicListener;
import com.garsadex.pocket.logics.list.ListController;

/**
 * 分页条数配置。With a bound list, a reload asks for at least as many items as the list shows,
 * so the user keeps the pages already loaded.
 */
public class PageRequestConfig extends BaseLogic {

    private int pageSize = 10;

    private ListController<?> list;

    public PageRequestConfig(Context context, LogicListener listener) {
        super(context, listener);
    }

    @Override
    public BaseLogic configure() {
        return init();
    }

    public PageRequestConfig init() {
        super.configure();
        return this;
    }

    public PageRequestConfig setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    public PageRequestConfig bindList(ListController<?> list) {
        this.list = list;
        return this;
    }

    public int getFirstPageSize() {
        return pageSize;
    }

    /**
     * @param page 0 for a reload from the first page, 1 for the next page
     */
    public int getPageSize(int page) {
        if (page == 0 && list != null) {
            return Math.max(pageSize, list.getCount());
        }
        return pageSize;
    }
}
