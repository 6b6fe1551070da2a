package com.garsadex.pocket.webapp.caller;

/**
 * 需要Native回调的类型，H5调用Native的方法完成后需要返回数据给H5
 */
public enum NativeCallbackType {
    /** 选择联系人 */
    SELECT_PERSON,
    /** 拍摄照片 */
    TAKE_PHOTO,
    /** 选择照片 */
    SELECT_PHOTO,
    /** 展示照片 */
    SHOW_PHOTO,
    /** 语音录制 */
    VOICE_RECORD,
    /** 扫一扫 */
    BAR_CODE_SCAN,
    /** 展示地图 */
    SHOW_MAP,
}
