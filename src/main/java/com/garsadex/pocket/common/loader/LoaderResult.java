/*
 * Carries one load outcome: an error flag, an error code and the typed results.
 */
package com.garsadex.pocket.common.loader;

/**
 * 列表结果;
 */
public class LoaderResult<T> {


    public boolean error;
    public int errorCode;
    public T results;
    
    @Override
    public String toString() {
        return " \nerror:" + error + " \nerrorcode:" + errorCode + " \nresults:" + results;
    }
}
