/*
 * Wraps the SMS-related DomainSmsApi calls so each can run either on the caller's thread or on a
 * BackgroundTask. Each public method puts one API call in a Runnable and hands it to
 * runMaybeAsync, which picks the thread from the inThread flag. requestCustomerTrail always runs
 * in the background. It also puts a wrapper around the caller's callback that turns raw records
 * into CustomerBrief objects before delivering them.
 */
package com.garsadex.pocket.customer.service;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.customer.net.DomainSmsApi;
import com.garsadex.pocket.customer.pojo.CustomerBrief;
import com.garsadex.pocket.customer.pojo.CustomerBriefRecord;
import com.garsadex.pocket.utils.BackgroundTask;

import java.util.List;

/**
 * 封装Customer相关网络请求, 可在线程中执行
 */
public class CustomerNetExecutor {

    /**
     * Checks the send prerequisite; the API result goes straight to callback.
     */
    public static void dispatchRequest(final Callback callback, boolean inThread) {

        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                DomainSmsApi.checkSendPrerequisite(callback);
            }
        };

        runMaybeAsync(runnable, callback, inThread);
    }

    /**
     * Queries the remaining send count and passes the result to callback.
     */
    public static void dispatchBatchRequest(final Callback callback, boolean inThread) {

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                DomainSmsApi.getRemainCount(callback);
            }
        };

        runMaybeAsync(runnable, callback, inThread);
    }

    /**
     * Looks up keywords for the given string and passes the result to callback.
     */
    public static void dispatchKeyedRequest(final String keyword, final Callback callback, boolean inThread) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                DomainSmsApi.findKeyWords(keyword, callback);
            }
        };

        runMaybeAsync(runnable, callback, inThread);
    }

    /**
     * 在线程中请求, 并将回调结果转换为 CustomerBrief 后再交给 callback.
     */
    public static void requestCustomerTrail(final long customerId, final int cityId, final Callback callback) {

        // Copies error, errorCode and total unchanged, then converts the single record and the
        // record list before delivering to the caller's callback.
        final Callback wrapper = new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {

                CallbackInfo<CustomerBrief> customerInfo = new CallbackInfo<CustomerBrief>();
                customerInfo.error = info.error;
                customerInfo.errorCode = info.errorCode;
                customerInfo.total = info.total;

                // Assumes data holds a CustomerBriefRecord (or null) and dataList a list of them;
                // any other type fails the cast.
                CustomerBriefRecord data = (CustomerBriefRecord) info.data;

                customerInfo.data = CustomerBrief.CustomerBriefFactory.fromRow(data);
                customerInfo.dataList = CustomerBrief.CustomerBriefFactory.fromRows((List<CustomerBriefRecord>) info.dataList);

                callback.deliver(customerInfo);
            }
        };

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                DomainSmsApi.getSendList(customerId, cityId, wrapper);
            }
        };
        // Always runs in the background, and the wrapper, not the original callback, is handed to
        // the task.
        runMaybeAsync(runnable, wrapper, true);
    }

    /**
     * When inThread is true the runnable runs inside a BackgroundTask submitted with the callback;
     * otherwise it runs at once on the calling thread.
     */
    private static void runMaybeAsync(final Runnable runnable, Callback callback, boolean inThread) {
        if (inThread) {
            new BackgroundTask() {
                @Override
                public void run() {
                    runnable.run();
                }
            }.submit(callback);
        } else {
            runnable.run();
        }

    }


}
