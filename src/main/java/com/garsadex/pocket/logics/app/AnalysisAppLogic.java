/*
 * Adjusts the app list according to whether a customer permission query reports any ids. start
 * asks a PermissionLogic for PERMISSION_CUSTOMER, and the result arrives in onFinished, which sets
 * analysisEnabled and calls notifyListener so the owning group reruns processApps. processApps
 * drops servertype 152 apps while analysis is off and renames the servertype 85 app to one of two
 * string resources.
 */
package com.garsadex.pocket.logics.app;

import android.content.Context;

import com.garsadex.pocket.app.notifier.AppNotifier;
import com.garsadex.pocket.app.pojo.App;
import com.garsadex.pocket.legwork.pojo.LegWorkPermission;
import com.garsadex.pocket.logics.BaseLogic;
import com.garsadex.pocket.logics.LogicListener;
import com.garsadex.pocket.logics.permission.PermissionLogic;
import com.garsadex.pocket.legwork.permission.model.LegWorkPermissionResult;
import com.garsadex.pocket.utils.CollectionUtils2;
import com.garsadex.pocket.utils.FilterUtils.Filter2;
import com.garsadex.procuratorate.R;

import java.util.List;

/**
 * <br/> Description: 业务分析应用项逻辑
 *
 */
public class AnalysisAppLogic extends AppListLogic implements AppNotifier, PermissionLogic.PermissionCallback {

	/**
	 * 权限查询逻辑，仅供内部使用
	 */
	private PermissionLogic analysisLogic;
	
	/** 分析模块是否被激活 */
	private boolean analysisEnabled;
	
	/** 
	 * 配置当前业务逻辑，可以覆写此方法以便提供额外业务逻辑的配置
	 * @see {@link com.garsadex.pocket.logics.BaseLogic#configure()}
	 * @see {@link #chainAnalysis()}
	 * */
	@Override
	public BaseLogic configure() {
		// chainAnalysis calls super.chain, which reaches BaseLogic.configure through super, so
		// routing both configure and chain here does not loop.
		return chainAnalysis();
	}
	
	@Override
	public AppListLogic chain() {
		return chainAnalysis();
	}
	
	/**
	 * @param context
	 * @param listener
	 * @see {@link BaseLogic#BaseLogic(Context, LogicListener)}
	 */
	public AnalysisAppLogic(Context context, LogicListener listener,
			AppListHolder holder) {
		super(context, listener, holder);
	}
	/** 配置当前业务逻辑 */
	public AnalysisAppLogic chainAnalysis() {
		super.chain();
		return this;
	}

	@Override
	public void start() {
		// The PermissionLogic is built once and reused; later start calls only issue a new load.
		if (analysisLogic == null) {
			analysisLogic = new PermissionLogic(context, listener).setup().setListener((PermissionLogic.PermissionCallback) this);
		}
		analysisLogic.loadPermission(LegWorkPermission.PermissionType.PERMISSION_CUSTOMER, false);
	}

	@Override
	protected void processApps(List<App> apps) {
		if (apps != null) {
			// 分析未激活时移除servertype为152的应用项
			if (!analysisEnabled) {
				CollectionUtils2.remove(apps, new Filter2<App>() {

					@Override
					public boolean matches(App a) {
						return a.builtInAppInfo != null && a.builtInAppInfo.servertype == 152;
					}
					
				});
			}
			// 获取servertype为85的应用项实体
			App app = CollectionUtils2.find(apps, new Filter2<App>() {

				@Override
				public boolean matches(App a) {
					return a.builtInAppInfo != null && a.builtInAppInfo.servertype == 85;
				}
				
			});
			// 修改应用项名称
			if (app != null) {
				// With analysis on, the app is named app_name_monthly_analysis; with it off,
				// app_name_crm_analysis.
				app.appName = 
						context.getString(analysisEnabled ? R.string.app_name_monthly_analysis : R.string.app_name_crm_analysis);
			}
		}
	}
	@Override
	public void onFinished(LegWorkPermissionResult result) {
		// A null result, or one without ids, counts as disabled; until a result arrives the flag
		// is false, so servertype 152 apps are removed.
		analysisEnabled = result != null && result.hasIds();
		notifyListener();
	}

	@Override
	public boolean isEnabled() {
		return analysisEnabled;
	}
}
