/*
 * Lists the fields an advanced customer search can be limited to, split between customer fields
 * and contact fields such as title, hobby, note, address, birthday, name and communication. Each
 * constant's ProtoEnum number, from 0 to 13, is the value sent on the wire.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

/**
 * 高级搜索查询范围
 */
public enum PB_CustmSearchScope
{

    		@ProtoEnum(0) CSS_DEFAULT,
    		@ProtoEnum(1) CSS_CUSTM_NO,		/* FT_音标查询 */
    		@ProtoEnum(2) CSS_CUSTM_INTRO,		/* 客户简介。*/
    		@ProtoEnum(3) CSS_CONTACT_TITLE,	/* 联系人职务 */
    		@ProtoEnum(4) CSS_CONTACT_HOBBY,	/* 联系人爱好 */
    		@ProtoEnum(5) CSS_CONTACT_NOTE,	/* 联系人备注 */
    		@ProtoEnum(6) CSS_CUSTM_ADDR,		/* 客户地址 */
    		@ProtoEnum(7) CSS_CONTACT_ADDRESS,	/* 联系人地址 */
    		@ProtoEnum(8) CSS_CONTACT_BIRTHDAY,	/* 联系人生日 */
    		@ProtoEnum(9) CSS_CUSTM_SELF_DEFINE,	/* 客户自定义字段 */
    		@ProtoEnum(10) CSS_CONTACT_SELF_DEFINE,	/* 联系人自定义字段 */
    		@ProtoEnum(11) CSS_CUSTM_NAME,		/* FT_音标查询 */
    		@ProtoEnum(12) CSS_CONTACT_NAME,	/* 联系人名字 */
    		@ProtoEnum(13) CSS_CONTACT_COMMUNICATION,	/* 联系人通信方式 */

    ;
}
