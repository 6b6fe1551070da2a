/*
 * Event carrying an integer action, an integer type and an optional payload of any type; the
 * shorter constructors chain down to the three-argument one.
 */
package com.garsadex.pocket.worktrack.event;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/*
* 数据改变事件
* */
public class WtDataChangeEvent<T> {

    public int action;
    public int type;
    public T data;

    /**
     * Uses type 16, and through the two-argument form a null payload.
     */
    public WtDataChangeEvent(int action) {
        this(action, 16);
    }

    public WtDataChangeEvent(int action,int type) {
        this(action,type,null);
    }

    public WtDataChangeEvent(int action, int type, T data) {
        this.action = action;
        this.type = type;
        this.data = data;
    }

    /**
     * SOURCE retention: these markers are dropped at compile time, so nothing checks the int
     * fields at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CHANGE_TYPE {}

    @Retention(RetentionPolicy.SOURCE)
    public @interface CHANGE_ACTION {}
}
