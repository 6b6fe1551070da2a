/*
 * Adds a read-point time to the record-fetch result; its toString shows only that time, not the
 * inherited lists.
 */
package com.garsadex.pocket.subscribe.model.response;

/**
 * 获取消息返回的结果
 *
 */
public class ComRecordReadPointResponse extends GetComRecordResponse
{

    public long readPointTime;

    @Override
    public String toString()
    {
        return "CrGetComRecordResponse{" + "readPointTime=" + readPointTime + "}";
    }

}
