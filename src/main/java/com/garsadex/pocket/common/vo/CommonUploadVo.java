package com.garsadex.pocket.common.vo;

import java.io.Serializable;

/**
 * Base of the records that are sent through the common sender once their files are uploaded
 * (FileNetService hands them to DataSender.sendCommonVo).
 */
public class CommonUploadVo implements Serializable {

    private static final long serialVersionUID = 1L;
}
