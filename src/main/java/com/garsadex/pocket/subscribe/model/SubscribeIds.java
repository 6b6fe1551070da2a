/*
 * Holds a fixed in-memory table of subscription ids and the public account sid that each one maps
 * to, plus helpers that check, open or translate those ids. The static block fills both the
 * subscribeIds set and the private map with the same fourteen keys, 1 through 14. Every mapped
 * value is distinct, so a lookup in either direction gives at most one answer. openSubscribe
 * dispatches an id to a SubscribeIntentManager screen, while the two sid methods convert between
 * subscription ids and public account sids, logging and returning -1 when nothing matches.
 */
package com.garsadex.pocket.subscribe.model;

import android.app.Activity;

import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.subscribe.SubscribeIntentManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class SubscribeIds {

    /**
     * Public and not final, so other code can change this set after the static block has filled
     * it.
     */
    public static HashSet<Long> subscribeIds = new HashSet<Long>();

    private final static HashMap<Long, Long> publicAccountSids = new HashMap<Long, Long>();

    static {
        subscribeIds.add(1L);
        subscribeIds.add(2L);
        subscribeIds.add(4L);
        subscribeIds.add(5L);
        subscribeIds.add(6L);
        subscribeIds.add(7L);
        subscribeIds.add(8L);
        subscribeIds.add(9L);
        subscribeIds.add(10L);
        subscribeIds.add(3L);
        subscribeIds.add(11L);
        subscribeIds.add(12L);
        subscribeIds.add(13L);
        subscribeIds.add(14L);

        publicAccountSids.put(1L, 1204792L);
        publicAccountSids.put(2L, 1204793L);
        publicAccountSids.put(4L, 1442328L);
        publicAccountSids.put(5L, 1913742L);
        publicAccountSids.put(6L, 2297988L);
        publicAccountSids.put(7L, 2297990L);
        publicAccountSids.put(8L, 590800L);
        publicAccountSids.put(9L, 645983L);
        publicAccountSids.put(10L, 1055495L);
        publicAccountSids.put(3L, 1204790L);
        publicAccountSids.put(11L, 3013225L);
        publicAccountSids.put(12L, 3100148L);
        publicAccountSids.put(13L, 3100149L);
        publicAccountSids.put(14L, 4004932L);

    }

    public static boolean isSpecialSubscribe(long id) {
        // Ids 4, 6, 8 and 9 count as special, and openSubscribe returns false for each of them.
        return (id == 6 || id == 8 || id == 9 || id == 4);
    }

    /**
     * 打开对应的订阅号
     *
     * @return true：打开订阅号界面
     */
    public static boolean openSubscribe(final Activity activity, long id, String name) {
        // Ids 1, 2, 3, 5, 7, 10, 11, 12 and 13 open a screen, and 7 and 10 open theirs without the
        // id or name; any other id, including 14, opens nothing and returns false.
        if (id == 1) {
            SubscribeIntentManager.openComRecordNews(activity, id, name);
            return true;
        } else if (id == 2) {
            SubscribeIntentManager.openComRecordNewsTypeOne(activity, id, name);
            return true;
        } else if (id == 5) {
            SubscribeIntentManager.openWageMainList(activity, id, name);
            return true;
        } else if (id == 7) {
            SubscribeIntentManager.openServiceChat(activity);
            return true;
        } else if (id == 10) {
            SubscribeIntentManager.openUnReadComment(activity);
            return true;
        } else if (id == 3) {
            SubscribeIntentManager.openCusAnalysis(activity, id, name);
            return true;
        } else if (id == 11) {
            SubscribeIntentManager.openAttendanceAnalysis(activity, id, name);
            return true;
        } else if (id == 12) {
            SubscribeIntentManager.openLegWorkReport(activity, id, name);
            return true;
        } else if (id == 13) {
            SubscribeIntentManager.openWrkReportReport(activity, id, name);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 通过订阅号subSId，获取公共账号publicAccountSid
     */
    public static long getPublicAccountSid(long subSId) {
        // A non-positive id and a missing key both return -1, so only the log tells them apart.
        if (subSId <= 0) {
            AppLogger.info("error", "error: subSId = " + subSId);
            return -1;
        }

        Long publicAccountSid = publicAccountSids.get(subSId);
        if (publicAccountSid == null) {
            AppLogger.info("error", "error: subSId = " + subSId + " 没有找到相应的公共账号");
            return -1;
        } else {
            return publicAccountSid;
        }
    }

    /**
     * 通过公共账号publicAccountSid，获取订阅号subSId；
     */
    public static long getSubscribeSid(long publicAccountSid) {
        if (publicAccountSid <= 0) {
            AppLogger.info("error", "error: publicAccountSid = " + publicAccountSid);
            return -1;
        }

        // The reverse lookup is a linear scan; because all values are distinct, iteration order
        // cannot change the result, so for example 1204790 always returns 3.
        Set<Long> set = publicAccountSids.keySet();
        for (Long sid : set) {
            // Unboxing cannot meet null, because every key being iterated has a non-null value.
            long pulicAccountSid = publicAccountSids.get(sid);
            if (pulicAccountSid == publicAccountSid) {
                return sid;
            }
        }
        AppLogger.info("error", "error: publicAccountSid = " + publicAccountSid + " 没有找到相应的订阅号");
        return -1;
    }

}
