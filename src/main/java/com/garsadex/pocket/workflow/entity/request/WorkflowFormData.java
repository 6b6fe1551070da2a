/*
 * Serializable set of fields that every form carries: a type code, maps of form content and extras
 * with Object values, and a list of pictures.
 */
package com.garsadex.pocket.workflow.entity.request;

import com.garsadex.pocket.notepad.activity.TransTypeJsonParser;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 每个表单都要带上的字段
 * 
 */
public class WorkflowFormData implements Serializable {

    /**
     * A fixed serialVersionUID keeps stored instances readable across compatible class changes.
     */
    private static final long serialVersionUID = -2022146202946766301L;

    public int type;

    /**
     * 表单内容数据
     */
    public Map<String, Object> formData;

    /**
     * 扩展字段
     */
    public Map<String, Object> extras;

    public List<TransTypeJsonParser.TransTypePicture> pictures;
}
