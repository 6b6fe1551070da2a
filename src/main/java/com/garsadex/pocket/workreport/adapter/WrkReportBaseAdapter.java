/*
 * Base adapter for the work report lists. It keeps the activity, the report list, two image
 * loaders and the bind-data display parameter for subclasses to read while building rows. It
 * answers count, item and id straight from the list.
 */
package com.garsadex.pocket.workreport.adapter;

import android.app.Activity;
import android.widget.BaseAdapter;

import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.workreport.service.model.WrkGetReportBindDataParamContoller;
import com.garsadex.pocket.workreport.vo.WrkReportVo;

import java.util.List;

/**
 * 工作汇报列表的 adapter 基类: 数据、头像与图片加载器、聚合数据的参数.
 */
public abstract class WrkReportBaseAdapter extends BaseAdapter {
    protected final Activity activity;
    protected final List<WrkReportVo> reports;
    /** 头像加载器 */
    protected ImageWorker imageCache;
    /** 图片加载器 */
    protected ImageWorker imageWorker;
    protected WrkGetReportBindDataParamContoller bindDataParam;

    public WrkReportBaseAdapter(Activity activity, List<WrkReportVo> reports) {
        this.activity = activity;
        // The list is held by reference, not copied, so changes the caller makes to it appear
        // after notifyDataSetChanged.
        this.reports = reports;
    }

    public void setImageCache(ImageWorker imageCache) {
        // Subclasses read the loaders when they create row views, so the loaders need to be set
        // before the list first draws.
        this.imageCache = imageCache;
    }

    public void setImageWorker(ImageWorker imageWorker) {
        this.imageWorker = imageWorker;
    }

    /** 聚合数据的显示参数; 设置后刷新列表 */
    public void setBindDataParam(WrkGetReportBindDataParamContoller bindDataParam) {
        this.bindDataParam = bindDataParam;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty. getItem has no such guard.
        return reports == null ? 0 : reports.size();
    }

    @Override
    public WrkReportVo getItem(int position) {
        return reports.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
