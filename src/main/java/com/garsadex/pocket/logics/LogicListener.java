package com.garsadex.pocket.logics;

/**
 * <br/> Description: 业务逻辑事件回调接口
 *
 */
public interface LogicListener {

}
