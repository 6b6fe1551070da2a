package com.garsadex.pocket;

import android.content.Context;

import java.util.ArrayList;

/**
 * 模块入口：订阅号内置模块和图片查看；跳转沿用 ActivityRouter / IntentManager 的方法。
 */
public class ModuleRouter {

    /** 订阅号中的记录动态页 */
    public static final ActivityRouter.ModuleLauncher subscribeEntry = ActivityRouter.moduleLauncher;

    /** 图片查看 */
    public static final ImageViewer imageViewer = new ImageViewer();

    public static class ImageViewer {

        /** 查看 hashCodes 中的图片，从 position 开始 */
        public void show(Context context, ArrayList<String> hashCodes, boolean cb, int position) {
            IntentManager.MiscIntents.startImageShow(context, hashCodes, cb, position);
        }
    }
}
