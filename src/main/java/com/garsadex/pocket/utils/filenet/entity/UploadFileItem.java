package com.garsadex.pocket.utils.filenet.entity;

import com.garsadex.pocket.utils.filenet.upload.UploadInfo;

/**
 * One file to upload, as {@link UploadInfo} describes it.
 */
public class UploadFileItem extends UploadInfo {

    private static final long serialVersionUID = 1L;
}
