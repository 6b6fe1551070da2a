package com.garsadex.pocket.store.activity.controller.productused;

/**
* 已购产品V
*/
public interface ProductUsedView {
    /**
     * @return 判断当前是否是可编辑状态
     */
	public boolean isEditable();

    /**
     * @return 当前是否可操作（同 isEditable）
     */
	public boolean isEnabled();
}
