/*
 * Reads subscriptions from the local store through SubscribeDao and syncs them with the server
 * through SubscribeProtocol. The local queries turn SQLException into an error flag with
 * DATABASE_ERROR, or into an empty list. The server fetches pass a callback that counts down a
 * CountDownLatch, then block in await for up to WAIT_SECONDS. List replies go through
 * RecordListCallback, which saves them locally before the caller's callback sees them.
 * fetchSubscribes, fetchDetail and changeSubscription are static synchronized, so they share the
 * class lock and never run at the same time.
 */
package com.garsadex.pocket.subscribe.model;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.datarefresh.timing.DataRefreshService;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.subscribe.model.response.SubscribeGetListResponse;
import com.garsadex.pocket.subscribe.vo.SubscribeDetailVo;
import com.garsadex.pocket.subscribe.vo.SubscribeLineRspVo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 订阅号的本地与服务器访问. The methods returning CallbackInfo block and must run off the UI thread.
 */
public class SubscribeApi {

    private static final String TAG = "SubscribeApi";

    /** Server sync of the subscription list is allowed once every 12 hours. */
    private static final long REFRESH_INTERVAL = 12 * 60 * 60 * 1000L;

    /**
     * Upper bound for await: when no reply arrives within 30 seconds, a blocking fetch returns
     * with SERVER_NO_RESPONSE_OR_NET_ERROR.
     */
    private static final long WAIT_SECONDS = 30;

    public static boolean isRefreshAllowed() {
        // A new DataRefreshService is built on each call, and the decision is left to
        // shouldRefreshTimedFirst with the 12-hour interval.
        return new DataRefreshService().shouldRefreshTimedFirst(REFRESH_INTERVAL);
    }

    /**
     * The local copies sent with a list request, so the server only returns what changed.
     * all: every local subscribe; otherwise only the subscribed ones (status 1).
     */
    public static List<Subscribe> createRecordQuery(boolean all) {
        try {
            return all ? SubscribeDao.instance.queryAll() : SubscribeDao.instance.queryByStatus(true);
        } catch (SQLException e) {
            AppLogger.error(TAG, e);
            // A database failure yields an empty list rather than null, so callers can pass or
            // iterate the result without a check.
            return new ArrayList<Subscribe>();
        }
    }

    /**
     * Local list of the given type (0 = all), split into subscribed (status 1) and not subscribed.
     */
    public static Callback.CallbackInfo queryLocalSubscribes(int type) {
        Callback.CallbackInfo<SubscribeLineRspVo> info = new Callback.CallbackInfo<SubscribeLineRspVo>();
        try {
            List<Subscribe> subscribes = new ArrayList<Subscribe>();
            List<Subscribe> unsubscribes = new ArrayList<Subscribe>();
            // Any status other than 1 goes to the second list: stored statuses 1, 2 and 0 give one
            // subscribed and two unsubscribed entries.
            for (Subscribe subscribe : SubscribeDao.instance.queryByType(type)) {
                if (subscribe.status == 1) {
                    subscribes.add(subscribe);
                } else {
                    unsubscribes.add(subscribe);
                }
            }
            info.data = SubscribeLineRspVo.SubscribeLineRspFactory.build(subscribes, unsubscribes);
        } catch (SQLException e) {
            AppLogger.error(TAG, e);
            // data stays null here, so callers must look at error before data.
            info.error = true;
            info.errorCode = ErrorCodes.DATABASE_ERROR;
        }
        return info;
    }

    /**
     * Local detail of one subscribe; data stays null when it is not stored.
     */
    public static Callback.CallbackInfo getDetail(long subscribeId) {
        Callback.CallbackInfo<SubscribeDetailVo> info = new Callback.CallbackInfo<SubscribeDetailVo>();
        try {
            info.data = SubscribeDetailVo.SubscribeDetailFactory.fromSubscribe(SubscribeDao.instance.getSubscribe(subscribeId));
        } catch (SQLException e) {
            AppLogger.error(TAG, e);
            info.error = true;
            info.errorCode = ErrorCodes.DATABASE_ERROR;
        }
        return info;
    }

    /**
     * Fetches the list of the given type from the server, stores it, and returns it as a
     * SubscribeLineRspVo. localSubs null sends no local copies, so the whole list comes back.
     */
    public static synchronized Callback.CallbackInfo fetchSubscribes(List<Subscribe> localSubs, int type) {
        final Callback.CallbackInfo<SubscribeLineRspVo> result = new Callback.CallbackInfo<SubscribeLineRspVo>();
        final CountDownLatch latch = new CountDownLatch(1);
        // The caller's callback is wrapped in RecordListCallback, so the reply is already saved
        // locally when the inner deliver builds the result.
        SubscribeProtocol.fetchRecordList(localSubs, 1, type, new RecordListCallback(new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                // A reply that is neither an error nor a SubscribeGetListResponse leaves the
                // result with no error and null data.
                if (info.error) {
                    result.error = true;
                    result.errorCode = info.errorCode;
                } else if (info.data instanceof SubscribeGetListResponse) {
                    SubscribeGetListResponse response = (SubscribeGetListResponse) info.data;
                    result.data = SubscribeLineRspVo.SubscribeLineRspFactory.build(response.subscribes, response.unsubscribes);
                }
                // The latch is counted down in every branch; a branch that skipped this would make
                // await wait the full 30 seconds and report a timeout.
                latch.countDown();
            }
        }));
        await(latch, result);
        return result;
    }

    /**
     * Sets the subscription state on the server (1 subscribe, 2 cancel) and then locally. Locked with
     * the fetches, so a fetch's answer that was asked for before the change is stored before it, not over it.
     */
    public static synchronized void changeSubscription(final long subscribeId, final int type, final Callback callback) {
        try {
            // On success with type 1, the subscribe time is taken from the reply when it is a
            // Long, otherwise from the device clock; any other type is stored as the status.
            // Database failures are only logged, and the callback still gets the server's info.
            SubscribeProtocol.setRecordStatus(subscribeId, type, new Callback() {
                @Override
                public <T> void deliver(CallbackInfo<T> info) {
                    if (!info.error) {
                        try {
                            if (type == 1) {
                                long time = info.data instanceof Long ? (Long) info.data : System.currentTimeMillis();
                                SubscribeDao.instance.updateSubscribeTime(subscribeId, time);
                            } else {
                                SubscribeDao.instance.updateStatus(subscribeId, type);
                            }
                        } catch (SQLException e) {
                            AppLogger.error(TAG, e);
                        }
                    }
                    if (callback != null) {
                        callback.deliver(info);
                    }
                }
            });
        } catch (Exception e) {
            // An exception while issuing the request reaches the same callback, as a network
            // error.
            AppLogger.error(TAG, e);
            Callback.CallbackInfo info = new Callback.CallbackInfo();
            info.error = true;
            info.errorCode = ErrorCodes.SERVER_NO_RESPONSE_OR_NET_ERROR;
            if (callback != null) {
                callback.deliver(info);
            }
        }
    }

    /**
     * Fetches one subscribe from the server and stores it; blocks until the reply.
     */
    public static synchronized Callback.CallbackInfo fetchDetail(long subscribeId) {
        final Callback.CallbackInfo<SubscribeDetailVo> result = new Callback.CallbackInfo<SubscribeDetailVo>();
        final CountDownLatch latch = new CountDownLatch(1);
        // The stored copy is sent as the query when there is one; if it is missing, or the read
        // fails, a bare Subscribe carrying only the id is sent.
        Subscribe query = null;
        try {
            query = SubscribeDao.instance.getSubscribe(subscribeId);
        } catch (SQLException e) {
            AppLogger.error(TAG, e);
        }
        if (query == null) {
            query = new Subscribe();
            query.subscribeId = subscribeId;
        }
        try {
            SubscribeProtocol.fetchRecords(query, new Callback() {
                @Override
                public <T> void deliver(CallbackInfo<T> info) {
                    if (info.error) {
                        result.error = true;
                        result.errorCode = info.errorCode;
                    } else if (info.data instanceof Subscribe) {
                        Subscribe subscribe = (Subscribe) info.data;
                        try {
                            // A failed save is only logged, and the fetched detail is still
                            // returned to the caller.
                            SubscribeDao.instance.save(subscribe, subscribe.subscribeId);
                        } catch (SQLException e) {
                            AppLogger.error(TAG, e);
                        }
                        result.data = SubscribeDetailVo.SubscribeDetailFactory.fromSubscribe(subscribe);
                    }
                    latch.countDown();
                }
            });
        } catch (Exception e) {
            AppLogger.error(TAG, e);
            result.error = true;
            result.errorCode = ErrorCodes.SERVER_NO_RESPONSE_OR_NET_ERROR;
            // Returns at once after a send failure instead of waiting out the 30 seconds on the
            // latch.
            return result;
        }
        await(latch, result);
        return result;
    }

    /**
     * A timeout and an interrupt are reported with the same code, so callers cannot tell them
     * apart.
     */
    private static void await(CountDownLatch latch, Callback.CallbackInfo result) {
        try {
            if (!latch.await(WAIT_SECONDS, TimeUnit.SECONDS)) {
                result.error = true;
                result.errorCode = ErrorCodes.SERVER_NO_RESPONSE_OR_NET_ERROR;
            }
        } catch (InterruptedException e) {
            result.error = true;
            result.errorCode = ErrorCodes.SERVER_NO_RESPONSE_OR_NET_ERROR;
        }
    }

    /**
     * Stores a list reply (subscribed and unsubscribed saved, deleted ids removed) before passing
     * it on to the wrapped callback.
     */
    public static class RecordListCallback implements Callback {
        /**
         * May be null; the reply is then only stored.
         */
        private final Callback next;

        public RecordListCallback(Callback next) {
            this.next = next;
        }

        @Override
        public <T> void deliver(CallbackInfo<T> info) {
            if (!info.error && info.data instanceof SubscribeGetListResponse) {
                SubscribeGetListResponse response = (SubscribeGetListResponse) info.data;
                try {
                    // Subscribed and unsubscribed entries are saved in one saveAll call; a null
                    // list is skipped rather than failing.
                    List<Subscribe> all = new ArrayList<Subscribe>();
                    if (response.subscribes != null) {
                        all.addAll(response.subscribes);
                    }
                    if (response.unsubscribes != null) {
                        all.addAll(response.unsubscribes);
                    }
                    SubscribeDao.instance.saveAll(all);
                    // The deletes run after the save, so an id that appears in both a list and
                    // delIds ends up removed.
                    if (response.delIds != null && !response.delIds.isEmpty()) {
                        SubscribeDao.instance.deleteByIds(response.delIds);
                    }
                } catch (SQLException e) {
                    AppLogger.error(TAG, e);
                }
            }
            if (next != null) {
                // Forwarded even on an error or a failed save, so a caller waiting on a latch is
                // always released.
                next.deliver(info);
            }
        }
    }
}
