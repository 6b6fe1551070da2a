/*
 * Base for logics that filter or edit a list of App objects and report when their own input is
 * ready. Subclasses implement start to fetch data and processApps to change the list, then call
 * notifyListener. notifyListener tells the single OnFinishedListener and then the LogicListener.
 */
package com.garsadex.pocket.logics.app;

import android.content.Context;

import com.garsadex.pocket.app.pojo.App;
import com.garsadex.pocket.logics.BaseLogic;
import com.garsadex.pocket.logics.LogicListener;

import java.util.List;

/**
 * <br/> Description: 应用列表的业务逻辑基类，继承此类的子类说明其是生成App项实体的逻辑
 *
 */
public abstract class AppListLogic extends BaseLogic {

	protected AppListHolder holder;
	
	/** 配置当前逻辑 */
	public AppListLogic chain() {
		super.configure();
		return this;
	}
	
	@Override
	public BaseLogic configure() {
		return chain();
	}
	
	/**
	 * @param context
	 * @param listener
	 * @see {@link BaseLogic#BaseLogic(Context, LogicListener)}
	 */
	public AppListLogic(Context context, LogicListener listener, AppListHolder holder) {
		super(context, listener);
		this.holder = holder;
	}
	
	/**
	 * Only one finish listener is held; setListener overwrites it.
	 */
	private OnFinishedListener listener2;
	
	/** 设置应用项计算完毕之后的回调 */
	public AppListLogic setListener(OnFinishedListener listener) {
		listener2 = listener;
		return this;
	}
	
	/** 应用项计算完毕回调，仅供业务逻辑子类内部调用以通知其所依赖的结果 */
	protected void notifyListener() {
		if (listener2 != null) {
			// The finish listener is told first, so a group has already re-filtered its apps
			// before onDataChanged fires with true.
			listener2.onFinished(this);
		}
		if (listener != null) {
			listener.onDataChanged(this, true);
		}
	}
	
	/** 应用填充业务子类执行返回的结果 */
	public void loadApps(List<App> apps) {
		// 应用实体处理
		processApps(apps);
	}
	
	/** 通知所有依赖此业务逻辑子类的业务逻辑，应用列表已填充完成 */
	public static interface OnFinishedListener {
		public void onFinished(AppListLogic logic);
	}
	
	/** 填充/修改应用实体列表 */
	protected abstract void processApps(List<App> apps);
	
	/** 触发app项实体计算操作 */
	public abstract void start();
	
}
