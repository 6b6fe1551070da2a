/*
 * Stores the homepage sections for the current company and user in shared preferences as JSON,
 * together with a version number. loadItems first syncs, sending the stored version and storing
 * any homepage the server returns, then reads whatever is stored. syncHomepage writes the new
 * items locally at once, then sends them on a single background thread with the stored version and
 * saves the version the server replies with.
 */
package com.garsadex.pocket.mine.data;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.GsonUtils;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.mine.vo.HomepageVo;
import com.garsadex.pocket.mine.vo.WebItemVo;
import com.garsadex.pocket.protobuf.PB_DcHomePage;
import com.garsadex.pocket.protobuf.PB_DcSyncHpReq;
import com.garsadex.pocket.protobuf.PB_DcSyncHpRsp;
import com.garsadex.pocket.protobuf.PB_DcUpdateHpReq;
import com.garsadex.pocket.protobuf.PB_DcUpdateHpRsp;
import com.garsadex.pocket.utils.net.request.ProtoRequest2;
import com.garsadex.pocket.utils.prefs.PreferenceStore;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 企业主页的内容 (WebItemVo 列表): 修改 (PB_DcUpdateHp) 发往服务端, 读时先同步 (PB_DcSyncHp),
 * 同步下来的内容与版本按企业和用户存在本地; 同步不成时读本地.
 */
public final class HomepageRepository {

    private static final String TAG = "HomepageRepository";
    private static final String PREFS_NAME = "mine_homepage";
    /**
     * Both requests use the category derived from the sync code as their server type.
     */
    private static final short SERVER_TYPE = (short) ProtocolCodes.toCategory(ProtocolCodes.DC_SYNC_HP);
    /**
     * A single thread, so updates are sent in the order they are queued.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private HomepageRepository() {
    }

    /** 保存编辑后的主页, 在后台发往服务端. hasPhoto 为内容中带有已上传的图片. */
    public static void syncHomepage(final HomepageVo homepage, final boolean hasPhoto) {
        // A null homepage or a null item list saves and sends an empty list.
        final List<WebItemVo> items = homepage == null || homepage.items == null
                ? new ArrayList<WebItemVo>() : homepage.items;
        // Written before the request, so local reads show the edit even if the update fails, until
        // a sync stores the server's copy.
        prefs().putString(key(), GsonUtils.toJson(items));
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                new ProtoRequest2<PB_DcUpdateHpRsp>() {
                    @Override
                    public com.squareup.wire.Message buildRequest() {
                        PB_DcUpdateHpReq req = new PB_DcUpdateHpReq();
                        req.hp = HomepageVo.HomepageVoConverter.toPb(new HomepageVo(items));
                        // Sends the version stored last, or 0 if none.
                        req.hp.version = prefs().getInt(versionKey(), 0);
                        return req;
                    }

                    @Override
                    public void onResponse(PB_DcUpdateHpRsp rsp) throws IOException {
                        // Only a null reply or a negative result is a failure, and it is only
                        // logged; a missing result counts as success, and the reply's version then
                        // replaces the stored one.
                        if (rsp == null || rsp.result != null && rsp.result < 0) {
                            AppLogger.warn(TAG, "homepage not updated: " + (rsp == null ? null : rsp.result));
                        } else if (rsp.version != null) {
                            prefs().putInt(versionKey(), rsp.version);
                        }
                    }
                }.send(SERVER_TYPE, ProtocolCodes.DC_UPDATE_HP, new Callback() {
                    @Override
                    public <T> void deliver(CallbackInfo<T> info) {
                        // Request failures are only logged; the local copy keeps the edit.
                        AppLogger.warn(TAG, "homepage update failed: " + info.errorCode + " hasPhoto=" + hasPhoto);
                    }
                });
            }
        });
    }

    /** 主页内容: 先向服务端同步 (在调用线程上), 没有时为空列表. */
    public static List<WebItemVo> loadItems() {
        // The sync is started on the caller's thread, and the stored JSON is read only after send
        // returns.
        new ProtoRequest2<PB_DcSyncHpRsp>() {
            @Override
            public com.squareup.wire.Message buildRequest() {
                PB_DcSyncHpReq req = new PB_DcSyncHpReq();
                req.version = prefs().getInt(versionKey(), 0);
                return req;
            }

            @Override
            public void onResponse(PB_DcSyncHpRsp rsp) throws IOException {
                // A null reply, a negative result or a reply without hp all leave storage
                // unchanged, so the earlier local copy is returned.
                PB_DcHomePage hp = rsp == null || rsp.result != null && rsp.result < 0 ? null : rsp.hp;
                if (hp != null) {
                    prefs().putString(key(), GsonUtils.toJson(WebItemVo.WebItemConverter.toVoList(hp.hp_items)));
                    // A missing version is stored as 0, so the next sync sends 0.
                    prefs().putInt(versionKey(), hp.version == null ? 0 : hp.version);
                }
            }
        }.send(SERVER_TYPE, ProtocolCodes.DC_SYNC_HP, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                AppLogger.warn(TAG, "homepage sync failed: " + info.errorCode);
            }
        });
        // Missing JSON or a null parse result yields an empty list, so this method never returns
        // null.
        String json = prefs().getString(key());
        List<WebItemVo> items = json == null ? null
                : GsonUtils.<WebItemVo>parseJsonList(json, new TypeToken<List<WebItemVo>>() {
                }.getType());
        return items == null ? new ArrayList<WebItemVo>() : items;
    }

    private static PreferenceStore prefs() {
        // Creates a new store object on each call, always over the same preferences name.
        return new PreferenceStore(MoaApplication.getInstance2(), PREFS_NAME);
    }

    private static String key() {
        // The key holds both the company id and the user id, so each account and company pair
        // reads its own copy; e.g. company 7 and user 42 give homepage_7_42.
        return "homepage_" + MoaApplication.getInstance2().getCurrentDid() + "_" + MoaApplication.getInstance2().getCurrentUserId();
    }

    private static String versionKey() {
        return "homepage_version_" + MoaApplication.getInstance2().getCurrentDid() + "_" + MoaApplication.getInstance2().getCurrentUserId();
    }
}
