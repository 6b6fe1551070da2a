/*
 * Wraps Gson parsing and serialization so that failures are logged instead of thrown. The parse
 * methods return null on any exception, and toJson returns an empty string. Every method except
 * parseJsonWithGson uses one shared static Gson.
 */
package com.garsadex.pocket.common;

import android.util.Log;

import com.google.gson.Gson;
import com.garsadex.pocket.log.AppLogger;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;

public class GsonUtils {
	
	private static Gson gson = new Gson();


	
	/**
	 * Uses the caller-supplied Gson instead of the shared one; the failing JSON text is included
	 * in the log.
	 */
	public static <T> T parseJsonWithGson(Gson gson,String json,Class<T> clzz){
        T t=null;
        try{
            t= gson.fromJson(json, clzz);
        }catch(Exception e){
            AppLogger.error("GsonUtils",Log.getStackTraceString(e)+",json="+json);
        }
        return t;
    }

    public static <T> T parseJson(String json,Class<T> clzz){
        T t=null;
        try{
            t= gson.fromJson(json, clzz);
        }catch(Exception e){
            AppLogger.error("GsonUtils",Log.getStackTraceString(e)+",json="+json);
        }
        return t;
    }

    /**
     * typeToken must describe a list type, such as one built with Gson's TypeToken; unlike the
     * object parsers, this one leaves the JSON text out of the log.
     */
    public static <T> List<T> parseJsonList(String json, Type typeToken){
        List<T> list = null;

        try {
            list = gson.fromJson(json, typeToken);
        } catch (Exception e) {
            AppLogger.error("GsonUtils", Log.getStackTraceString(e));
        }

        return list;
    }
    public static <T> List<T> parseJsonArray(String json, Class<T[]> arrayClass){
        List<T> list = null;

        try {
            T[] array = gson.fromJson(json, arrayClass);
            if (array!=null){
                // Arrays.asList returns a fixed-size list backed by the array, so adding or
                // removing elements throws.
                list= Arrays.asList(array);
            }
        } catch (Exception e) {
            AppLogger.error("GsonUtils", Log.getStackTraceString(e));
        }

        return list;
    }

    public static  String toJson(Object obj) {
        String ret = "";
        try {
            ret = gson.toJson(obj);
        } catch (Exception e) {
            AppLogger.error("GsonUtils", Log.getStackTraceString(e));
        }
        return ret;
    }
}
