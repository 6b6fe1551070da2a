package com.garsadex.pocket.file.pojo;

/**
 * 文件上传信息
 *
 */
public class FileUploadInfo {

    //文件的hash
    public String hash;

    //上传签名
    public String token;

    public int sysType;

    //上传站点tcp端口号
    public int port = 0;

    //使用ssl加密
    public int ssl = 0;

}
