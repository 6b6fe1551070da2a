/*
 * Runs the payslip requests of WageProtoNet with the device id and server id from
 * ApplicationUtils. fetchWages is synchronous and turns the list reply into WageVo objects through
 * toVos. verifyWagePassword and fetchWageDetail run their request in a BackgroundTask and return
 * at once. The password reply goes to the caller's callback, and the read-mark reply goes to a
 * WageStateCallback.
 */
package com.garsadex.pocket.subscribe.model;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.protobuf.PB_SalaryDetailGetListRsp;
import com.garsadex.pocket.protobuf.PB_SalaryItem;
import com.garsadex.pocket.requestfailed.pojo.FailedRequest;
import com.garsadex.pocket.subscribe.callback.WageStateCallback;
import com.garsadex.pocket.subscribe.vo.WageVo;
import com.garsadex.pocket.utils.BackgroundTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 工资条: 列表、密码校验和标记已读. 列表先取到, 密码在打开工资条之前校验(见 WageMainListActivity).
 */
public class WageModel {

    /** 取工资条列表的一页(同步, 在后台线程调用); dataList 为 WageVo */
    public static Callback.CallbackInfo fetchWages(int lastId, int count) {
        // The result is returned right after getList returns, so it holds data only if the
        // callback has already run on this thread by then. The ticket is passed as null.
        final Callback.CallbackInfo<WageVo> result = new Callback.CallbackInfo<WageVo>();
        WageProtoNet.getList(ApplicationUtils.getDid(), ApplicationUtils.getServerId(), null, lastId, count,
                new Callback() {
                    @Override
                    public <T> void deliver(CallbackInfo<T> info) {
                        // error and errorCode are copied in every case; dataList is set only for a
                        // successful PB_SalaryDetailGetListRsp.
                        result.error = info.error;
                        result.errorCode = info.errorCode;
                        if (!info.error && info.data instanceof PB_SalaryDetailGetListRsp) {
                            result.dataList = toVos(((PB_SalaryDetailGetListRsp) info.data).salary_list);
                        }
                    }
                });
        return result;
    }

    /** 校验工资条密码 */
    public static void verifyWagePassword(final String pwd, final Callback callback) {
        new BackgroundTask() {
            @Override
            protected void run() {
                WageProtoNet.checkPassword(ApplicationUtils.getDid(), ApplicationUtils.getServerId(),
                        ApplicationUtils.getAccount(), pwd, new Callback() {
                            @Override
                            public <T> void deliver(CallbackInfo<T> info) {
                                // A null callback just drops the reply.
                                if (callback != null) {
                                    callback.deliver(info);
                                }
                            }
                        });
            }
        }.start();
    }

    /** 打开工资条: 在服务端标记已读, 失败时进入重试队列 */
    public static void fetchWageDetail(final long id, String detailKey, String detailParam) {
        new BackgroundTask() {
            @Override
            protected void run() {
                // The same id is the record marked as read and the id given to WageStateCallback,
                // together with ProtocolCodes.sp and the UPDATE type.
                WageProtoNet.setReadStatus(ApplicationUtils.getDid(), ApplicationUtils.getServerId(), id,
                        new WageStateCallback(ProtocolCodes.sp, FailedRequest.OperateDetailType.UPDATE, id));
            }
        }.start();
    }

    private static List<WageVo> toVos(List<PB_SalaryDetailGetListRsp.PB_SalaryList> list) {
        List<WageVo> vos = new ArrayList<WageVo>();
        // A missing salary_list gives an empty list, not null.
        if (list == null) {
            return vos;
        }
        for (PB_SalaryDetailGetListRsp.PB_SalaryList s : list) {
            WageVo vo = new WageVo();
            vo.id = s.id == null ? 0 : s.id;
            vo.title = s.title;
            // text and title both take the payslip title.
            vo.text = s.title;
            // Read only when read_status is exactly 1: null or 2 gives false.
            vo.isRead = s.read_status != null && s.read_status == 1;
            // The numeric send ids become strings for the detail request, for example 42 becomes
            // "42"; when absent they stay null.
            vo.detailKey = s.send_id == null ? null : String.valueOf(s.send_id);
            vo.detailParam = s.send_pid == null ? null : String.valueOf(s.send_pid);
            if (s.salary_items != null) {
                for (PB_SalaryItem item : s.salary_items) {
                    // Each salary item becomes one name/value row, in reply order.
                    vo.itemList.add(new WageVo.WageItemVo(item.salary_key, item.salary_value));
                }
            }
            vos.add(vo);
        }
        return vos;
    }
}
