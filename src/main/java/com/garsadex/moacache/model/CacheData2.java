/*
 * Holds one cached value with its timestamp and a hit counter. The counter starts at one on
 * construction, and each update or get adds one.
 */
package com.garsadex.moacache.model;

/**
 * api缓存end的数据格式
 *
 */

public class CacheData2<T>{

    public T data;
    public long time;
    public int hit;
    private static final byte[] EMPTY = new byte[]{0,0,0,0};

    public CacheData2(T data, long dataT) {
        this.data = data;
        this.time = dataT;
        hit = 1;
    }

    public void update(T data,long dataT){
        this.data = data;
        this.time = dataT;
        hit++;
    }

    public T get(long now) {
        hit ++;
        // A null data field gives null; otherwise the data is returned unless it is the very same
        // array object as EMPTY.
        return data==null ? null : (EMPTY.equals(data) ? null : data);
    }

    @Override
    public String toString() {
        return "CacheData{" +
                "data=" + data +
                ", dataT=" + time +
                ", hit=" + hit +
                '}';
    }
}
