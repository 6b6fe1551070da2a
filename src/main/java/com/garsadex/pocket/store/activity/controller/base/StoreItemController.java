package com.garsadex.pocket.store.activity.controller.base;

import android.content.Intent;
import android.view.View;

import com.garsadex.pocket.common.pojo.StoreAttachment;
import com.garsadex.pocket.store.entity.Product;
import com.garsadex.pocket.store.entity.ServerItemInfo;
import com.garsadex.pocket.store.widget.StoreDetailTextView;

import java.util.List;

/**
 * 视图的创建和控制逻辑 主要提供服务有效区域的处理
 * 
 */
public interface StoreItemController {
	/**
	 * 页面标题
	 * 
	 * @return
	 */
	public int getTitleRes();

	/**
	 * 创建第二个服务View 在创建view的时候会顺便绑定点击事件等逻辑
	 * 
	 * @return
	 */
	public View createView();

	/**
	 * 绑定数据
	 * 
	 * @param view
	 *            创建的view
	 * @param serverItemInfo
	 *            服务信息 包含了有效期 还有可续费人数
	 * @param isStaffVisible
	 *            是否能看到权限
	 */
	public void updateView(View view, ServerItemInfo serverItemInfo, boolean isStaffVisible);

	/**
	 * 绑定到详情控件
	 * 
	 * @param detailView
	 */
	void bindDetail(StoreDetailTextView detailView, Product product,boolean isPackage);

	/**
	 * 是否可见
	 */
	public boolean isAvailable();

	/**
	 * 页面的跳转返回结果
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data);
	/**
	 * 同步信息（目前同步到生意界面）
	 * @param intent
	 */
	public void handleIntent(Intent intent);
	/**
	 * 外层绑定的附件管理类数据
	 *
	 */
	public List<StoreAttachment> getAttachments(Product product);
	
}
