package com.garsadex.pocket.utils;

import android.os.AsyncTask;

import com.garsadex.pocket.log.AppLogger;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

/**
 * AsyncTask whose subclasses name their hooks freely: the work is done by doInBackground or by
 * whichever background hook the subclass declares (runInBackground, loadInBackground, fetchData...),
 * and the result goes to onPostExecute or to the result hook it declares (onResult, handleResult,
 * onLoaded...). A hook is found by its name on the subclass.
 */
public abstract class BackgroundTask2<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private static final String TAG = "BackgroundTask2";

    private static final List<String> BACKGROUND_HOOKS = Arrays.asList("runInBackground", "loadInBackground",
            "fetchInBackground", "fetchData", "queryBindData", "loadResult", "loadDayData", "loadPage", "loadCatalogs",
            "loadList", "loadAdmin", "loadSetting", "loadDeletedOrders", "loadApp", "runBatch", "fetchBindData",
            "fetchProducts", "fetchUnits", "fetchClasses", "fetchPayList", "b", "loadDetail", "work",
            "fetchPurchaseLines", "loadAdvert", "loadBindData", "loadStaff", "loadReportBindData", "runCheck",
            "parseResponse", "parseWorkFlowData", "doInBackgroundTask", "loadRecords");

    private static final List<String> RESULT_HOOKS = Arrays.asList("onResult", "handleResult", "onLoaded",
            "deliverResult", "onBindDataLoaded", "onTaskFinished", "showAdmin", "onCatalogsResult", "onSettingLoaded",
            "onOrdersLoaded", "showApp", "onTaskResult", "handleBindDataResult", "showBindDataResult", "onTaskDone",
            "handleProductsLoaded", "handleUnitsLoaded", "onFinished", "onPayListLoaded", "a", "onPostExecuteTask",
            "onAdvertLoaded", "updateView", "afterExecute");

    private static final List<String> PRE_HOOKS = Arrays.asList("onStart", "beforeExecute", "onPreExecuteTask");

    @Override
    @SuppressWarnings("unchecked")
    protected Result doInBackground(Params... params) {
        Method hook = findHook(BACKGROUND_HOOKS, 1);
        if (hook == null) {
            AppLogger.error(TAG, getClass().getName() + " has no background hook");
            return null;
        }
        Class<?> type = hook.getParameterTypes()[0];
        Object arg = params;
        if (type.isArray() && params != null && !type.isInstance(params)) {
            Object copy = Array.newInstance(type.getComponentType(), params.length);
            System.arraycopy(params, 0, copy, 0, params.length);
            arg = copy;
        }
        return (Result) invoke(hook, arg);
    }

    @Override
    protected void onPreExecute() {
        Method hook = findHook(PRE_HOOKS, 0);
        if (hook != null) {
            invoke(hook);
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        // A subclass that overrides onPostExecute handles the result itself (its super call is the no-op of AsyncTask).
        Method hook = overrides("onPostExecute") ? null : findHook(RESULT_HOOKS, 1);
        if (hook != null) {
            invoke(hook, result);
        }
    }

    @Override
    protected void onProgressUpdate(Progress... values) {
        progressFromObjects(values);
    }

    /** Progress hook receiving the published values. */
    protected void progressFromObjects(Object[] values) {
    }

    /** Hands values to onProgressUpdate on the main thread. */
    @SuppressWarnings("unchecked")
    public void publish(Progress... values) {
        publishProgress(values);
    }

    @SuppressWarnings("unchecked")
    public void publishResult(Progress... values) {
        publishProgress(values);
    }

    /** Hands one result (such as a page of cached rows) to onProgressUpdate on the main thread. */
    @SuppressWarnings("unchecked")
    public void postResult(Object result) {
        publishProgress((Progress[]) new Object[] { result });
    }

    /** Runs the task on the shared thread pool. */
    public void executeTask(Params... params) {
        executeOnExecutor(THREAD_POOL_EXECUTOR, params);
    }

    @SuppressWarnings("unchecked")
    public void startTask() {
        executeOnExecutor(THREAD_POOL_EXECUTOR);
    }

    // hooks that subclasses override by name
    protected Result runInBackground(Params... params) { return null; }
    protected Result runBatch(Params... params) { return null; }
    protected Result loadResult(Params... params) { return null; }
    protected Result b(Params... params) { return null; }
    protected Result work(Params... params) { return null; }
    protected Result loadAdvert(Params... params) { return null; }
    protected Result doInBackgroundTask(Params... params) { return null; }
    protected void onResult(Result result) { }
    protected void deliverResult(Result result) { }
    protected void onTaskFinished(Result result) { }
    protected void onTaskResult(Result result) { }
    protected void onTaskDone(Result result) { }
    protected void onFinished(Result result) { }
    protected void a(Result result) { }
    protected void onPostExecuteTask(Result result) { }
    protected void onAdvertLoaded(Result result) { }
    protected void afterExecute(Result result) { }
    protected void onStart() { }
    protected void beforeExecute() { }
    protected void onPreExecuteTask() { }

    /** The first hook of the names declared by a subclass (nearest class first). */
    private Method findHook(List<String> names, int paramCount) {
        for (Class<?> c = getClass(); c != null && c != BackgroundTask2.class; c = c.getSuperclass()) {
            for (String name : names) {
                for (Method m : c.getDeclaredMethods()) {
                    if (m.getName().equals(name) && m.getParameterTypes().length == paramCount && !m.isBridge()) {
                        m.setAccessible(true);
                        return m;
                    }
                }
            }
        }
        return null;
    }

    private boolean overrides(String name) {
        for (Class<?> c = getClass(); c != null && c != BackgroundTask2.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    private Object invoke(Method m, Object... args) {
        try {
            return m.invoke(this, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            if (cause instanceof Error) throw (Error) cause;
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
