package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_CustmAttrType
{
    // 基本信息
    @ProtoEnum(0)
    CM_CUSTM_NAME,        //客户名称 公司名称
    @ProtoEnum(1)
    CM_CUSTM_TYPE,        //客户分类 客户类型
    @ProtoEnum(2)
    CM_CUSTM_ADDR,        //公司地址
    @ProtoEnum(3)
    CM_CUSTM_MAP,         //地图

    // 联系人信息
    @ProtoEnum(4)
    CM_CONTACT_NAME,        //姓名
    @ProtoEnum(5)
    CM_CONTACT_MOBILE,      //手机号
    @ProtoEnum(6)
    CM_CONTACT_PHONE,       //公司电话
    @ProtoEnum(7)
    CM_CONTACT_TITLE,       //联系人职务
    @ProtoEnum(8)
    CM_CONTACT_MAIL,        //电子邮件
    @ProtoEnum(9)
    CM_CONTACT_IM,          //IM帐号
    @ProtoEnum(10)
    CM_CONTACT_FAX,         //传真
    @ProtoEnum(11)
    CM_CONTACT_NOTE,          //备注
    @ProtoEnum(12)
    CM_CUSTM_NO,               //客户编号
    @ProtoEnum(13)
    CM_CUSTM_WEBSITE,         //网站
    @ProtoEnum(14)
    CM_CUSTM_INTRODUCTION,     //公司介绍 公司简介
    @ProtoEnum(15)
    CM_CONTACT_WECHAT,      //微信
    @ProtoEnum(16)
    CM_CONTACT_WEIBO,         //微博
    @ProtoEnum(17)
    CM_CONTACT_GENDER,          //性别
    @ProtoEnum(18)
    CM_CONTACT_BIRTHDAY,        //生日
    @ProtoEnum(19)
    CM_CONTACT_HOBBY,           //爱好
    @ProtoEnum(20)
    CM_CONTACT_ADDRESS,         //地址
    ;
}
