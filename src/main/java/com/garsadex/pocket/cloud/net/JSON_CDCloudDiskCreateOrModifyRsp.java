/*
 * Response to a create-or-modify call, with a result code, the saved records and the failed
 * records.
 */
package com.garsadex.pocket.cloud.net;

import java.util.List;

public class JSON_CDCloudDiskCreateOrModifyRsp {
    // 操作结果,0代表成功，非0代表失败
    public Integer result;

    // 创建或修改成功后的云盘信息，假live时，仅对应id
    public List<JSON_CloudDisk> cds;

    // 失败的记录
    public List<JSON_CDFail> fails;
}
