/*
 * Keeps an app-wide instance field and an initialization flag with plain accessors; nothing here
 * assigns instance.
 */
package com.garsadex.pocket;

import android.app.Application;

/**
 * moa相关的application类
 */
public class BaseMoaApplication extends Application {

    // 静态单例
    protected static BaseMoaApplication instance    = null;

    /** 应用程序初始化是否完成 */
    protected boolean                   initialized = false;

    /**
     * Returns null unless a subclass has stored itself in instance.
     */
    public static BaseMoaApplication getInstance() {
        return instance;
    }

    public boolean getInitialized() {
        return initialized;
    }

    public void setInitialized(boolean init) {
        this.initialized = init;
    }

    public StringBuilder createBuilder() {
        return new StringBuilder("");
    }

}
