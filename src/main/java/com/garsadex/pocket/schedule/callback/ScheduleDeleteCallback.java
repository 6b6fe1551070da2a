/*
 * Handles the server reply to a batch schedule delete. It works out which requested server ids
 * count as deleted, removes those rows locally and passes that list to the wrapped callback.
 * Errors pass through, and a missing response is reported as a stream error.
 */
package com.garsadex.pocket.schedule.callback;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.callback.NoopCallback;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.protobuf.PB_SdDeleteRsp;
import com.garsadex.pocket.schedule.dao.ScheduleDaoImpl;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 日程删除回调
 */
public class ScheduleDeleteCallback extends NoopCallback {

    final String tag = "ScheduleDeleteCallback";

    public Callback callback;
    public List<Long> ids;

    public ScheduleDeleteCallback(Callback callback, List<Long> ids){
        this.callback = callback;
        // A copy is kept so the caller's list can change without affecting the index pairing used
        // in deliver; a null list throws here.
        this.ids = new ArrayList<Long>(ids);
    }

    @Override
    public <T> void deliver(Callback.CallbackInfo<T> callbackInfo) {
        if(callbackInfo.error){
            callback.deliver(callbackInfo);
        }else{
            PB_SdDeleteRsp response = (PB_SdDeleteRsp) callbackInfo.data;
            if(response == null) {
                CallbackUtils.moaResultByteArrayInputStreamErrorCallback(callback);
            } else{
                List<Long> successIds = new ArrayList<Long>();
                // A null or non-negative overall result means every id succeeded. A negative one
                // triggers the per-id check, and if detail_results is null, nothing is deleted and
                // an empty list is reported as success.
                if (response.result != null && response.result < 0 ){
                    //如果有错误码进一步判断错误详情
                    List<Integer> results = response.detail_results;
                    if (results != null){
                        StringBuilder sb = new StringBuilder("serverIds");
                        for (Integer integer : results){
                            if (integer != null){
                                sb.append(integer).append(",");
                            }
                        }
                            AppLogger.error(tag, sb.toString());
                        // detail_results pairs with ids by position, so on a size mismatch deliver
                        // logs and returns without calling the callback.
                        if (ids != null && results.size() != ids.size()){
                            AppLogger.error(tag, "error: data size not equals");
                            return;
                        }
                        // Example: ids [10, 11, 12] with results [0, ALREADY_DELETED, another
                        // negative code] gives successIds [10, 11]; an id already gone on the
                        // server still counts as deleted.
                        for (int i = 0; i < results.size(); i++) {
                            Integer res = results.get(i);
                            if (res == null || res >= 0) {
                                //操作成功
                                successIds.add(ids.get(i));
                            } else {
                                //操作失败, 检查错误码
                                if (res == ErrorCodes.ALREADY_DELETED) {
                                    successIds.add(ids.get(i));
                                } else {
                                    AppLogger.error(tag, "Unknow error res = " + res);
                                }
                            }
                        }

                    }
                }else {
                    successIds.addAll(ids);
                }

                //对successIds进行处理
                try {
                    // Only ids judged successful are removed locally and reported; a SQLException
                    // reports a SQL error instead.
                    ScheduleDaoImpl.instance.deleteByServerIds(successIds);
                    CallbackUtils.successCallback(callback, successIds);
                } catch (SQLException e) {
                    e.printStackTrace();
                    CallbackUtils.sqlExceptionErrorCallback(callback);
                }
            }
        }
    }

}
