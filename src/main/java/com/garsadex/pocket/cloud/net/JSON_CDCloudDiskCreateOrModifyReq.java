/*
 * Request body carrying the cloud disk records to create or modify in one call.
 */
package com.garsadex.pocket.cloud.net;

import java.util.List;

public class JSON_CDCloudDiskCreateOrModifyReq {
    /**
     * 云盘信息-文件夹/文件，假ive时，仅对应id
     */
    public List<JSON_CloudDisk> cds;
}
