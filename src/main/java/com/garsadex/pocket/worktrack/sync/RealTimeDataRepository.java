package com.garsadex.pocket.worktrack.sync;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.callback.CancelableResult;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.common.service.net.NetTask;
import com.garsadex.pocket.common.service.net.NetTask.ResultProcessor;
import com.garsadex.pocket.protobuf.PB_Person;
import com.garsadex.pocket.protobuf.worktrack.PB_WtSearchReq;
import com.garsadex.pocket.protobuf.worktrack.PB_WtSearchRsp;
import com.garsadex.pocket.roster.net.ContactNet;
import com.garsadex.pocket.roster.pojo.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * 外勤轨迹实时数据：人员搜索与各列表的分页游标。
 */
public class RealTimeDataRepository {
    private static final short SERVER = 87;

    /** 正在进行的搜索的关键字，reset 或新关键字后旧结果作废 */
    private static String searchingKeyword;

    /** 清空内存中的状态（切换账号、清除本地数据后） */
    public static synchronized void reset(Object reason) {
        searchingKeyword = null;
    }

    /** 人员列表默认查看的时刻：当前服务器时间 */
    public static Long defaultTime() {
        return ApplicationUtils.getCurrentTime();
    }

    /**
     * 在可查看位置的人员中搜索。回调 CancelableResult：contacts 为本页人员，requestId 为下一页游标（-1 表示没有更多）。
     */
    public static void searchRoster(final String keyword, long cursor, int count, Callback callback) {
        synchronized (RealTimeDataRepository.class) {
            searchingKeyword = keyword;
        }
        PB_WtSearchReq req = new PB_WtSearchReq();
        req.keyword = keyword;
        req.start_id = cursor;
        req.count = count;
        new NetTask<PB_WtSearchReq, PB_WtSearchRsp>("searchRoster")
                .setRequest(req)
                .setCommand(SERVER, ProtocolCodes.WT_SEARCH, PB_WtSearchRsp.class)
                .addResultProcessor(new ResultProcessor<PB_WtSearchRsp>() {
                    @Override
                    public Object process(PB_WtSearchRsp rsp, Object last, Callback uiCallback) {
                        CancelableResult<Contact> result = new CancelableResult<Contact>();
                        List<Contact> contacts = new ArrayList<Contact>();
                        if (rsp.users != null) {
                            ContactNet net = new ContactNet();
                            for (PB_Person p : rsp.users) {
                                contacts.add(net.toContact(p));
                            }
                        }
                        result.contacts = contacts;
                        result.requestId = rsp.next_id == null ? -1L : rsp.next_id;
                        synchronized (RealTimeDataRepository.class) {
                            result.setCancelled(keyword == null ? searchingKeyword != null : !keyword.equals(searchingKeyword));
                        }
                        CallbackUtils.notifyData(uiCallback, result);
                        return null;
                    }
                })
                .execute(callback);
    }
}
