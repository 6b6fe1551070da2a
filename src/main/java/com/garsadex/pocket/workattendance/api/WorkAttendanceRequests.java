/*
 * Wraps four attendance queries so that each runs its AttendanceRequest call inside a
 * BackgroundTask2 and turns the Callback delivery into a typed LoadCallback. A reply with no error
 * flag and error code 0 passes on its data, or null when none came back. Anything else calls
 * onError with the error code and an empty message. The summary and detail queries also attach a
 * Contact to each returned sign entry through ContactService, one lookup per entry. With a null
 * LoadCallback the result is dropped.
 */
package com.garsadex.pocket.workattendance.api;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.store.callback.LoadCallback;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.pocket.workattendance.net.AttendanceRequest;
import com.garsadex.pocket.workattendance.net.WorkAttendanceSumSignResponse;
import com.garsadex.pocket.workattendance.pojo.MyHisDate;
import com.garsadex.pocket.workattendance.pojo.PersonReportSummary;
import com.garsadex.pocket.workattendance.pojo.WaDetailSummary;
import com.garsadex.pocket.workattendance.pojo.WaGetStdPosition;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WorkAttendanceRequests {

    private static final String TAG = WorkAttendanceRequests.class
            .getSimpleName();

    /**
     * Loads the contact for one server id, then queries it using a separate set holding the same
     * id. Returns the first match, or null when the query yields nothing.
     */
    private static Contact findContact(long serverId) {

        Set<Long> c = new HashSet<Long>();
        c.add(serverId);
        Set<Long> c2 = new HashSet<Long>();
        c2.addAll(c);
        ContactService.loadContacts(c);
        List<Contact> conList = ContactService.queryContacts(c2);
        if (conList != null && conList.size() > 0) {
            return conList.get(0);
        }

        return null;
    }

    public static void loadSumSigns(final List<Long> receivers, final long time,
                                    final LoadCallback<List<PersonReportSummary>> callback) {
        new BackgroundTask2<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                AttendanceRequest.getSumSigns(receivers, time, new Callback() {
                    @Override
                    public <T> void deliver(CallbackInfo<T> info) {
                        // With no callback the response is not inspected at all, so no contacts
                        // are looked up either.
                        if (callback != null) {

                            // Success needs both no error flag and error code 0. For example,
                            // error false with code 5 still goes to onError(5, "").
                            if (!info.error && info.errorCode == 0) {
                                if (info.dataList != null) {

                                    List<T> dataList = info.dataList;
                                    if (dataList != null && dataList.size() > 0) {
                                        // Only the first summary in the list gets contacts
                                        // attached, and the whole list is then passed on as it is.
                                        PersonReportSummary sum = (PersonReportSummary) dataList.get(0);

                                        if (sum.normalSigns != null) {
                                            for (WorkAttendanceSumSignResponse response : sum.normalSigns) {
                                                response.contact = findContact(response.id);
                                            }
                                        }
                                        if (sum.extraSigns != null) {
                                            for (WorkAttendanceSumSignResponse response : sum.extraSigns) {
                                                // Extra sign entries carry the contact on their
                                                // notSignDetail, which is skipped when absent.
                                                if (response.notSignDetail != null) {
                                                    response.notSignDetail.contact = findContact(response.notSignDetail.id);
                                                }
                                            }
                                        }
                                    }

                                    // An empty but non-null list is passed through as an empty
                                    // list, not as null.
                                    callback.onSuccess((List<PersonReportSummary>) dataList);
                                } else {
                                    callback.onSuccess(null);
                                }
                            } else {
                                callback.onError(info.errorCode, "");
                            }
                        }

                    }
                });
                return null;
            }
        }.execute();
    }

    public static void loadHisDates(final long uid, final int year, final long time,
                                    final LoadCallback<List<MyHisDate>> callback) {
        new BackgroundTask2<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                AttendanceRequest.getHisDates(uid, year, time, new Callback() {
                    @Override
                    public <T> void deliver(CallbackInfo<T> info) {
                        if (callback != null) {

                            if (!info.error && info.errorCode == 0) {
                                if (info.dataList != null) {
                                    List<T> dataList = info.dataList;
                                    // The list is cast without checking element types, so it
                                    // depends on the request delivering MyHisDate items.
                                    callback.onSuccess((List<MyHisDate>) dataList);
                                } else {
                                    callback.onSuccess(null);
                                }
                            } else {
                                callback.onError(info.errorCode, "");
                            }
                        }

                    }
                });
                return null;
            }
        }.execute();
    }

    public static void loadStdPosition(final long uid, final int time,
                                       final LoadCallback<WaGetStdPosition> callback) {
        new BackgroundTask2<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                AttendanceRequest.getStdPosition(uid, time, new Callback() {
                    @Override
                    public <T> void deliver(CallbackInfo<T> info) {
                        if (callback != null) {

                            if (!info.error && info.errorCode == 0) {
                                if (info.data != null) {
                                    // This is a single-object result, so it reads info.data rather
                                    // than dataList.
                                    callback.onSuccess((WaGetStdPosition) info.data);
                                } else {
                                    callback.onSuccess(null);
                                }
                            } else {
                                callback.onError(info.errorCode, "");
                            }
                        }

                    }
                });
                return null;
            }
        }.execute();
    }

    /**
     * startTime and endTime go to getSignDetail unchanged, with no range check here.
     */
    public static void loadSignDetail(final long uid, final long startTime,
                                      final long endTime, final LoadCallback<WaDetailSummary> callback) {
        new BackgroundTask2<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                AttendanceRequest.getSignDetail(uid, startTime, endTime, new Callback() {
                    @Override
                    public <T> void deliver(CallbackInfo<T> info) {
                        if (callback != null) {

                            if (!info.error && info.errorCode == 0) {
                                if (info.data != null) {
                                    // Each entry in the detail's sign list gets its contact looked
                                    // up before the callback fires.
                                    WaDetailSummary summary = (WaDetailSummary) info.data;

                                    if (summary.signList != null) {
                                        for (WorkAttendanceSumSignResponse response : summary.signList) {
                                            response.contact = findContact(response.id);
                                        }
                                    }

                                    callback.onSuccess(summary);
                                } else {
                                    callback.onSuccess(null);
                                }
                            } else {
                                callback.onError(info.errorCode, "");
                            }
                        }

                    }
                });
                return null;
            }
        }.execute();
    }

}
