/*
 * Builds the screen model of a customer sea from a CustmSea. It parses the sea's JSON id and rule
 * columns and resolves the ids into Contact and Group objects through ContactService and
 * RosterGroupService. fetchLatest makes the asynchronous PublicSeaApi list call blocking with a
 * latch. It saves a changed sea through CustmSeaDao and rebuilds the model with fromSea. The
 * Parcelable support writes and reads the fields in one fixed order, so writeToParcel and the
 * Parcel constructor must change together.
 */
package com.garsadex.pocket.custmsea.vo;

import com.garsadex.pocket.common.interfaces.Enabled;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.reflect.TypeToken;
import com.garsadex.pocket.common.GsonUtils;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.custmsea.api.PublicSeaApi;
import com.garsadex.pocket.custmsea.dao.CustmSeaDao;
import com.garsadex.pocket.custmsea.proto.CSTimerRule;
import com.garsadex.pocket.custmsea.proto.CustmSea;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.protobuf.publicsea.PB_CustmPublicSeaGetListReq;
import com.garsadex.pocket.protobuf.publicsea.PB_CustmPublicSeaGetListRsp;
import com.garsadex.pocket.roster.dao.GroupDao.RosterGroupService;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.service.ContactService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A customer sea with its member ids, groups, managers and rules decoded from the sea's JSON
 * columns, as the detail and edit screens show it.
 */
public class CustmSeaInfoVo implements Parcelable, Enabled {
    private static final String TAG = "CustmSeaInfoVo";
    /**
     * This is how long fetchLatest waits for the server. If no answer arrives by then, the call
     * ends as an error result.
     */
    private static final long FETCH_TIMEOUT_SECONDS = 30;

    public CustmSea custmSea;
    /** The sea belongs to every member: no contact or group list is set. */
    public boolean isAll;
    public List<Contact> contacts;
    public List<Group> groups;
    public List<Contact> managers;
    public List<Long> managerIds;
    public List<CSTimerRule> timerRules;
    public List<CSTimerRule> remindRules;

    /** A sea to show. */
    @Override
    public boolean isEnabled() {
        return custmSea != null;
    }

    public CustmSeaInfoVo() {
    }

    /**
     * A null item gives null. Otherwise the sea carried by the item is decoded as fromSea does.
     */
    public static CustmSeaInfoVo fromItem(CustmSeaItemVo item) {
        return item != null ? fromSea(item.data) : null;
    }

    public static CustmSeaInfoVo fromSea(CustmSea sea) {
        if (sea == null) {
            return null;
        }
        CustmSeaInfoVo vo = new CustmSeaInfoVo();
        vo.custmSea = sea;
        List<Long> pids = parseIds(sea.jsonPids);
        List<Long> gids = parseIds(sea.jsonGids);
        // isAll is true when both id lists are empty, including when their JSON columns are null
        // or do not parse.
        vo.isAll = pids.isEmpty() && gids.isEmpty();
        vo.contacts = ContactService.queryContacts(pids);
        vo.groups = new ArrayList<Group>();
        // The group lookup is skipped when there are no group ids. If the lookup fails, it is
        // logged and groups stays an empty list.
        if (!gids.isEmpty()) {
            try {
                vo.groups = RosterGroupService.queryGroups(gids);
            } catch (Exception e) {
                AppLogger.error(TAG, "query groups: " + e);
            }
        }
        // The raw manager ids are kept alongside the resolved contacts, and both are parceled.
        vo.managerIds = parseIds(sea.jsonManagers);
        vo.managers = ContactService.queryContacts(vo.managerIds);
        vo.timerRules = parseRules(sea.jsonAutorecyclings);
        vo.remindRules = parseRules(sea.jsonReminders);
        return vo;
    }

    /**
     * Asks the server whether the sea changed since the given copy (blocking, run it off the main
     * thread). The answer holds the newest info, the given one when nothing changed, or an error.
     */
    public static CallbackInfo<CustmSeaInfoVo> fetchLatest(CustmSeaInfoVo current) {
        final CallbackInfo<CustmSeaInfoVo> result = new CallbackInfo<CustmSeaInfoVo>();
        // An empty or sea-less model gives an error with errorCode left at its default and no
        // request sent.
        if (current == null || current.custmSea == null) {
            result.error = true;
            return result;
        }
        final long seaId = current.custmSea.sId;
        PB_CustmPublicSeaGetListReq req = new PB_CustmPublicSeaGetListReq();
        PB_CustmPublicSeaGetListReq.PB_LocalPs local = new PB_CustmPublicSeaGetListReq.PB_LocalPs();
        local.psid = seaId;
        // The local version goes with the sea id, so the server can reply with an update only when
        // its copy is newer.
        local.version = (long) current.custmSea.version;
        req.pss = Collections.singletonList(local);
        // The latch holds this thread until the callback fires. The one-slot array carries the
        // reply out of the anonymous class, which can only use final locals.
        final CountDownLatch latch = new CountDownLatch(1);
        final CallbackInfo<?>[] answer = new CallbackInfo<?>[1];
        try {
            PublicSeaApi.getPublicSeaList(req, new Callback() {
                @Override
                public <T> void deliver(CallbackInfo<T> info) {
                    answer[0] = info;
                    latch.countDown();
                }
            });
            // The await result is not checked. A timeout or interruption leaves answer[0] null,
            // which is turned into an error below.
            latch.await(FETCH_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (Exception e) {
            AppLogger.error(TAG, "fetchLatest " + seaId + ": " + e);
        }
        CallbackInfo<?> info = answer[0];
        if (info == null || info.error || !(info.data instanceof PB_CustmPublicSeaGetListRsp)) {
            result.error = true;
            // An error code of 0 is used when no reply arrived at all.
            result.errorCode = info != null ? info.errorCode : 0;
            return result;
        }
        PB_CustmPublicSeaGetListRsp rsp = (PB_CustmPublicSeaGetListRsp) info.data;
        // If the server lists this sea among deleted ones, the result is an error with the
        // server's result code, or 0 when it has none.
        if (rsp.dels != null && rsp.dels.contains(seaId)) {
            result.error = true;
            result.errorCode = rsp.result != null ? rsp.result : 0;
            return result;
        }
        // By default the caller gets back the same object it passed in, meaning nothing changed.
        result.data = current;
        if (rsp.update != null) {
            for (com.garsadex.pocket.protobuf.publicsea.PB_CustmPublicSea pb : rsp.update) {
                // pb.id is unboxed for the comparison only after the null check, so an update
                // without an id is skipped.
                if (pb.id != null && pb.id == seaId) {
                    CustmSea sea = CustmSea.fromPb(pb);
                    try {
                        // A failed local save is only logged; the rebuilt model is still returned
                        // from the server's copy.
                        CustmSeaDao.INSTANCE.batchInsertOrUpdate(Collections.singletonList(sea));
                    } catch (Exception e) {
                        AppLogger.error(TAG, "save sea " + seaId + ": " + e);
                    }
                    result.data = fromSea(sea);
                }
            }
        }
        return result;
    }

    /**
     * A null column, or a null result from parseJsonList, gives a new empty list, so callers can
     * use isEmpty safely.
     */
    private static List<Long> parseIds(String json) {
        List<Long> ids = null;
        if (json != null) {
            ids = GsonUtils.parseJsonList(json, new TypeToken<List<Long>>() {
            }.getType());
        }
        return ids != null ? ids : new ArrayList<Long>();
    }

    /**
     * Follows the same null-to-empty rule as parseIds, for the timer and reminder rule columns.
     */
    private static List<CSTimerRule> parseRules(String json) {
        List<CSTimerRule> rules = null;
        if (json != null) {
            rules = GsonUtils.parseJsonList(json, new TypeToken<List<CSTimerRule>>() {
            }.getType());
        }
        return rules != null ? rules : new ArrayList<CSTimerRule>();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in CustmSeaInfoVo(Parcel), field for
        // field.
        dest.writeParcelable(custmSea, flags);
        dest.writeByte(isAll ? (byte) 1 : (byte) 0);
        dest.writeTypedList(contacts);
        dest.writeTypedList(groups);
        dest.writeTypedList(managers);
        dest.writeList(managerIds);
        dest.writeTypedList(timerRules);
        dest.writeTypedList(remindRules);
    }

    protected CustmSeaInfoVo(Parcel in) {
        custmSea = in.readParcelable(CustmSea.class.getClassLoader());
        isAll = in.readByte() != 0;
        contacts = in.createTypedArrayList(Contact.CREATOR);
        groups = in.createTypedArrayList(Group.CREATOR);
        managers = in.createTypedArrayList(Contact.CREATOR);
        // readList fills an existing list, so managerIds is created before reading, unlike the
        // typed lists that createTypedArrayList builds itself.
        managerIds = new ArrayList<Long>();
        in.readList(managerIds, Long.class.getClassLoader());
        timerRules = in.createTypedArrayList(CSTimerRule.CREATOR);
        remindRules = in.createTypedArrayList(CSTimerRule.CREATOR);
    }

    /**
     * Android uses this creator to rebuild the model from a Parcel through the protected Parcel
     * constructor.
     */
    public static final Parcelable.Creator<CustmSeaInfoVo> CREATOR = new Parcelable.Creator<CustmSeaInfoVo>() {
        @Override
        public CustmSeaInfoVo createFromParcel(Parcel source) {
            return new CustmSeaInfoVo(source);
        }

        @Override
        public CustmSeaInfoVo[] newArray(int size) {
            return new CustmSeaInfoVo[size];
        }
    };
}
