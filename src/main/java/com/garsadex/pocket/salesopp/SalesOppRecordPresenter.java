/*
 * Runs record lookups and remote calls for a communication-record detail screen off the main
 * thread and hands results back through SalesOppRecordCallback. Each public method starts its own
 * plain thread, and every result is posted through a main-looper Handler, so the callback methods
 * always run on the UI thread. refreshRecord chooses an opportunity or a customer branch from the
 * fetched record, falling back to the ids passed in. The presenter keeps no reference to the
 * threads it starts, so a call cannot be cancelled.
 */
package com.garsadex.pocket.salesopp;

import android.os.Handler;
import android.os.Looper;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.customer.dao.CustomerDaoImpl;
import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.pocket.legwork.permission.ComRecordDaoFactory;
import com.garsadex.pocket.legwork.permission2.ComRecordFetcher;
import com.garsadex.pocket.legwork.pojo.ComRecord;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.salesopp.callback.SalesOppRecordCallback;
import com.garsadex.pocket.salesopp.pojo.SalesOpp;
import com.garsadex.pocket.salesopp.reply.SalesStageService;

import java.sql.SQLException;

/**
 * 沟通记录详情的数据: 本地缓存的记录, 从服务端刷新 (连同所属商机或客户), 删除.
 * 请求在后台线程上执行, 结果在主线程上交给 SalesOppRecordCallback.
 */
public class SalesOppRecordPresenter {

    private static final String TAG = "SalesOppRecordPresenter";

    private final SalesOppRecordCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public SalesOppRecordPresenter(SalesOppRecordCallback callback) {
        this.callback = callback;
    }

    private void background(Runnable task) {
        // A new thread is started for each call and named with TAG, so two calls run in parallel
        // and their results may arrive in either order.
        new Thread(task, TAG).start();
    }

    /** 本地缓存的记录, 有时交给 onRecordReceived */
    public void loadCachedRecord(long customerServerId, long salesOppServerId, final long recordServerId) {
        background(new Runnable() {
            @Override
            public void run() {
                try {
                    final ComRecord record = ComRecordDaoFactory.INSTANCE.queryByServerId(recordServerId);
                    // A missing record or a SQLException leads to no callback at all, so the
                    // caller only hears about cache hits.
                    if (record != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onRecordReceived(record);
                            }
                        });
                    }
                } catch (SQLException e) {
                    AppLogger.error(TAG, "load cached record " + recordServerId, e);
                }
            }
        });
    }

    /**
     * 从服务端取记录; 属于商机 (salesOppServerId > 0) 时连同本地商机交给 onSalesOppRecordLoaded,
     * 否则连同本地客户交给 onCustomerRecordLoaded. 失败时 record 为 null, errorCode 为错误码.
     */
    public void refreshRecord(final long customerServerId, final long salesOppServerId, final long recordServerId) {
        background(new Runnable() {
            @Override
            public void run() {
                // deliver runs on whatever thread fetch uses to call it; the local opportunity and
                // customer lookups happen there, and only the final callbacks are posted to the UI
                // thread.
                ComRecordFetcher.fetch(customerServerId, recordServerId, new Callback() {
                    @Override
                    public <T> void deliver(CallbackInfo<T> info) {
                        // A record is passed on only for a successful result whose data is a
                        // ComRecord; a success carrying other data gives a null record and error
                        // code 0.
                        final ComRecord record = !info.error && info.data instanceof ComRecord
                                ? (ComRecord) info.data : null;
                        final int errorCode = info.error ? info.errorCode : 0;
                        // The fetched record's own opportunity id wins: record id 42 with argument
                        // 0 takes the opportunity branch for 42, while a failed fetch with
                        // argument 7 takes it for 7 with a null record.
                        long oppId = record != null && record.salesOppServerId > 0
                                ? record.salesOppServerId : salesOppServerId;
                        if (oppId > 0) {
                            final SalesOpp opp = SalesStageService.getLocalOpp(oppId);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onSalesOppRecordLoaded(record, opp, errorCode);
                                }
                            });
                        } else {
                            // The customer id follows the same fallback: the record's
                            // customerServerId when a record was fetched, otherwise the id passed
                            // in.
                            long customerId = record != null ? record.customerServerId : customerServerId;
                            final Customer customer = findCustomer(customerId);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onCustomerRecordLoaded(record, customer, errorCode);
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    private static Customer findCustomer(long customerId) {
        // Ids of zero or below skip the database and give a null customer, as does a SQLException,
        // which is only logged.
        if (customerId <= 0) {
            return null;
        }
        try {
            return new CustomerDaoImpl().findById(customerId);
        } catch (SQLException e) {
            AppLogger.error(TAG, "find customer " + customerId, e);
            return null;
        }
    }

    /** 删除记录, 结果交给 onDeleteResult */
    public void deleteRecord(final long customerServerId, final long recordServerId) {
        background(new Runnable() {
            @Override
            public void run() {
                ComRecordFetcher.deleteRecord(ComRecordFetcher.LineType.TALK, customerServerId, recordServerId,
                        new Callback() {
                            @Override
                            public <T> void deliver(final CallbackInfo<T> info) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The error code and flag are forwarded unchanged;
                                        // deciding what they mean is left to the callback.
                                        callback.onDeleteResult(info.errorCode, info.error);
                                    }
                                });
                            }
                        });
            }
        });
    }
}
