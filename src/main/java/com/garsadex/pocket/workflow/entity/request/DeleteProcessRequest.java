/*
 * Request body that lists the process items to delete, each given by a numeric id and a type
 * string.
 */
package com.garsadex.pocket.workflow.entity.request;

import java.util.ArrayList;
import java.util.List;

/**
 * 删除流程任务的请求参数
 *
 */
public class DeleteProcessRequest extends BaseRequest{

    public static class DataItem {
        public long id;
        public String type;
    }

    /**
     * Starts as an empty list, so callers can add items without a null check.
     */
    public List<DataItem> data = new ArrayList<>();
}
