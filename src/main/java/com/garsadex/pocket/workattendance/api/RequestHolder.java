/*
 * Generic holder that timestamps incoming requests and keeps only the latest two. A consumer can
 * take the oldest one while it is at most ten seconds old, or remove the oldest one whatever its
 * age. The three methods lock on the holder itself.
 */
package com.garsadex.pocket.workattendance.api;

import com.garsadex.pocket.log.AppLogger;

import java.util.ArrayList;
import java.util.Iterator;

/**
 *  存储最近的请求，如果超过10秒，就返回null
 */
public class RequestHolder<R> {

    public ArrayList<TimedRequest> requests;

    public RequestHolder() {
        requests = new ArrayList<RequestHolder.TimedRequest>();
    }

    public void addRequest(R req) {
        synchronized (this) {
            if (req != null) {
                // When more than one entry is held, the oldest is dropped before appending, so at
                // most two remain. With requests from 0 s and 4 s held, adding a third drops the 0
                // s one.
                if (requests.size() > 1) {
                    requests.remove(0);
                }
                TimedRequest uploadRequest = new TimedRequest();
                uploadRequest.request = req;
                uploadRequest.time = System.currentTimeMillis();
                requests.add(uploadRequest);
            }
        }
    }

    public R getValidRequest() {
        synchronized (this) {
            if (requests.size() <= 0) {
                return null;
            }
            long currentTime = System.currentTimeMillis();
            Iterator<RequestHolder.TimedRequest> iterator = requests.iterator();
            // 只检查最早的一条请求，过期则移除并返回null
            if (iterator.hasNext()) {
                TimedRequest nextReq = iterator.next();
                AppLogger.debug("auto_sign_in", "getValidReq:" + nextReq.toString());
                // The window is inclusive. A request added at 1000 ms is still returned at 11000
                // ms and removed at 11001 ms. A hit does not remove the entry, so repeated calls
                // can return the same request.
                if ((nextReq.time + 10 * 1000) >= currentTime) {
                    AppLogger.debug("auto_sign_in", "req valid!");
                    return (R) nextReq.request;
                } else {
                    AppLogger.debug("auto_sign_in", "req overtime!");
                    iterator.remove();
                }
            }
            return null;
        }
    }

    /**
     * Removes and returns the oldest entry, whatever its age.
     */
    public R pollOldestRequest() {
        synchronized (this) {
            if (requests.size() <= 0) {
                return null;
            }
            Iterator<RequestHolder.TimedRequest> iterator = requests.iterator();
            // The loop body returns on its first pass, so exactly one entry is removed per call.
            while (iterator.hasNext()) {
                TimedRequest nextReq = iterator.next();
                R lastReq = (R) nextReq.request;
                AppLogger.debug("auto_sign_in", "getLastReq:" + nextReq.toString());
                iterator.remove();

                return lastReq;
            }
            return null;
        }
    }

    /**
     * The list holds this type raw, so the casts to R in the getters are unchecked.
     */
    public static class TimedRequest<R> {
        public R request;
        public long time;

        @Override
        public String toString() {
            StringBuffer buffer = new StringBuffer();
            buffer.append(", time: ").append(time);
            if (request != null) {
                buffer.append(", req: ").append(request.toString());
            }

            return buffer.toString();
        }
    }
}
