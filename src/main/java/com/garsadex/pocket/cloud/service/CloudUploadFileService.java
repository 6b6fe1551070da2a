/*
 * Holds an UploadFileService for each instance and passes callback removal for one or several
 * uploads straight through to it.
 */
package com.garsadex.pocket.cloud.service;

import com.garsadex.pocket.cloud.service.helper.CloudHelper;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.utils.filenet.service.UploadFileService;
import com.garsadex.pocket.utils.filenet.service.helper.FileNetHelper;
import com.garsadex.pocket.utils.filenet.upload.UploadInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 云盘上传原始服务
 * 
 * 
 */
public class CloudUploadFileService {

    /** 一个帮助类 */
    private static FileNetHelper fileNetHelper = new CloudHelper();

    /**
     * Static, so this map and the one below are shared by every instance of the class.
     */
    private static final ConcurrentHashMap<Long, ArrayList<Object>> callbacksByUser = new ConcurrentHashMap<Long, ArrayList<Object>>();

    private static final ConcurrentHashMap<String, Object> hashcodeMap = new ConcurrentHashMap<String, Object>();

    /**
     * Created per instance, unlike the static maps, so each service object has its own
     * UploadFileService.
     */
    private UploadFileService uploadFileService = new UploadFileService();

    /**
     * Both overloads only delegate to uploadFileService.
     */
    public void removeCallback(UploadInfo uploadInfo, Callback callback) {
	uploadFileService.removeCallback(uploadInfo, callback);
    }

    public void removeCallback(List<UploadInfo> uploadInfoList, List<Callback> callbackList) {
	uploadFileService.removeCallback(uploadInfoList, callbackList);
    }

}
