/*
 * Recomputes the untreated work attendance counts on a background job. It tallies the WA and WA
 * draft entries among the loaded untreated items, then stores both counts and the newest WA
 * receive time. It then compares the current WA server ids with an id list saved earlier as JSON
 * under "untreat_wa_json" to decide whether to raise the read flag.
 */
package com.garsadex.pocket.workattendance.api;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.garsadex.pocket.IM.activity.message.MsgItemVo;
import com.garsadex.pocket.IM.activity.untreatevent.UnTreatCountCache;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.job.AsyncJob;
import com.garsadex.pocket.log.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class UntreatedWaUpdater {

    public void refresh() {
        new AsyncJob() {

            @SuppressWarnings("unchecked")
            @Override
            public void run() {

                long waTime = 0;
                int waCount = 0;
                int waDraftCount = 0;
                ArrayList<String> waServerIds = new ArrayList<String>();

                List<MsgItemVo> untreatItems = AttendanceDataLoader.loadUntreatItems();

                if (untreatItems != null) {


                    for (MsgItemVo vo : untreatItems) {
                        // Items without a message type are skipped, and types other than WA and
                        // WA_DRAFT are not counted.
                        if (vo.msgType == null) {
                            continue;
                        }

                        switch (vo.msgType) {
                            case NOTIFY:
                                break;
                            case WA:
                                waCount++;
                                // Server ids are turned into strings so they can be compared with
                                // the stored JSON string list.
                                waServerIds.add(String.valueOf(vo.serverId));
                                if (vo.receiveTime > waTime) {
                                    waTime = vo.receiveTime;
                                }
                                break;
                            case WA_DRAFT:
                                waDraftCount++;
                                break;
                            default:
                                break;
                        }
                    }
                }

                WaCounter waCounter = new WaCounter();
                waCounter.saveCount(waCount);
                WaDraftCounter draftCounter = new WaDraftCounter();
                draftCounter.saveCount(waDraftCount);

                AppLogger.info("count", " waCount = " + waCount + ", waDraftCount = " + waDraftCount);
                // With no WA items the stored time is reset to 0 rather than keeping an older
                // value.
                if (waCount != 0) {
                    waCounter.storeLong(waTime);
                } else {
                    waCounter.storeLong(0);
                }


                String json = MoaApplication.getInstance2().getKvStore().getString("untreat_wa_json");
                List<String> oldData;
                if (TextUtils.isEmpty(json)) {
                    oldData = new ArrayList<String>();
                } else {
                    // Malformed JSON is logged and treated as an empty list.
                    try {
                        oldData = new Gson().fromJson(json, new TypeToken<List<String>>() {
                        }.getType());
                    } catch (JsonSyntaxException e) {
                        oldData = new ArrayList<String>();
                        AppLogger.error("exception", e);
                    }
                }
                // The flag is raised when at least one current WA id is missing from the stored
                // list, and an empty stored list raises it for any current id. For example, stored
                // ["11","12"] and current ["12","13"] leave ["13"] and raise it, while current
                // ["12"] leaves nothing.
                if (oldData.size() <= 0 && waServerIds.size() > 0) {
                    UnTreatCountCache.readFlagDefaultTrue();
                } else if (waServerIds.size() > 0) {
                    waServerIds.removeAll(oldData);
                    if (waServerIds.size() > 0) {
                        UnTreatCountCache.readFlagDefaultTrue();
                    }
                }

            }

        }.start();
    }

}
