/*
 * Builds one request for the contact advanced search, where each attribute can be matched or
 * explicitly excluded. Most criteria come in pairs: a value field, such as title at tag 4, and an
 * integer no_ field at the next tag whose value 1 tells the server not to search that attribute.
 * Sex, birthday and custom properties follow the same scheme, while follower pids and gids are
 * plain repeated lists with no paired flag. Sorting, paging and the query type sit at tags 34 to
 * 38, after every criterion.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Label.REPEATED;

/**
 * Every field is a nullable boxed type or a list, so an unset criterion is simply left out of the
 * encoded message. custm_name is the only text criterion without a matching no_ flag, and
 * no_selfprops is a repeated integer list rather than a single flag. Paging combines size and
 * skip, for example skip 40 with size 20 asks for the third page of 20 entries. The tags fix the
 * wire format, so reordering or renaming fields is harmless but changing a tag number breaks
 * compatibility with the server.
 */
public final class PB_CustmContactMultiSearchReq extends Message {

    /**
     * 按照名称查找
     */
    @ProtoField(tag = 1, type = STRING)
    public String name;

    /**
     * 不按照名称查找，1表示不对name进行检索
     */
    @ProtoField(tag = 2, type = INT32)
    public Integer no_name;

    /**
     * 按照客户查找
     */
    @ProtoField(tag = 3, type = STRING)
    public String custm_name;

    /**
     * 按照职务查找
     */
    @ProtoField(tag = 4, type = STRING)
    public String title;

    /**
     * 不按照职务查找，1表示不对title进行检索
     */
    @ProtoField(tag = 5, type = INT32)
    public Integer no_title;

    /**
     * 按照手机号查找
     */
    @ProtoField(tag = 6, type = STRING)
    public String mobile;

    /**
     * 不按照手机号查找，1表示不对mobile进行检索
     */
    @ProtoField(tag = 7, type = INT32)
    public Integer no_mobiles;

    /**
     * 按照电话
     */
    @ProtoField(tag = 8, type = STRING)
    public String phone;

    /**
     * 不按照电话查找，1表示不对phone进行检索
     */
    @ProtoField(tag = 9, type = INT32)
    public Integer no_phone;

    /**
     * 按照IM搜索
     */
    @ProtoField(tag = 10, type = STRING)
    public String im;

    /**
     * 不按照IM查找，1表示不对im进行检索
     */
    @ProtoField(tag = 11, type = INT32)
    public Integer no_im;

    /**
     * 按照mail搜索
     */
    @ProtoField(tag = 12, type = STRING)
    public String mail;

    /**
     * 不按照mail查找，1表示不对mail进行检索
     */
    @ProtoField(tag = 13, type = INT32)
    public Integer no_mail;

    /**
     * 按照fax搜索
     */
    @ProtoField(tag = 14, type = STRING)
    public String fax;

    /**
     * 不按照fax查找，1表示不对fax进行检索
     */
    @ProtoField(tag = 15, type = INT32)
    public Integer no_fax;

    /**
     * 按照note搜索
     */
    @ProtoField(tag = 16, type = STRING)
    public String note;

    /**
     * 不按照note查找，1表示不对note进行检索
     */
    @ProtoField(tag = 17, type = INT32)
    public Integer no_note;

    /**
     * 按照address搜索
     */
    @ProtoField(tag = 18, type = STRING)
    public String addr;

    /**
     * 不按照address查找，1表示不对address进行检索
     */
    @ProtoField(tag = 19, type = INT32)
    public Integer no_addr;

    /**
     * 按照hobby搜索
     */
    @ProtoField(tag = 20, type = STRING)
    public String hobby;

    /**
     * 不按照hobby查找，1表示不对hobby进行检索
     */
    @ProtoField(tag = 21, type = INT32)
    public Integer no_hobby;

    /**
     * 按照wechat搜索
     */
    @ProtoField(tag = 22, type = STRING)
    public String wechat;

    /**
     * 不按照wechat查找，1表示不对wechat进行检索
     */
    @ProtoField(tag = 23, type = INT32)
    public Integer no_wechat;

    /**
     * 按照weibo搜索
     */
    @ProtoField(tag = 24, type = STRING)
    public String weibo;

    /**
     * 不按照weibo查找，1表示不对weibo进行检索
     */
    @ProtoField(tag = 25, type = INT32)
    public Integer no_weibo;

    /**
     * 按照sex搜索(1为男，2为女)
     */
    @ProtoField(tag = 26, type = INT32)
    public Integer sex;

    /**
     * 不按照sex查找，1表示不对sex进行检索
     */
    @ProtoField(tag = 27, type = INT32)
    public Integer no_sex;

    /**
     * 按照生日搜索
     */
    @ProtoField(tag = 28)
    public PB_CustmSearchTime birth;

    /**
     * 不按照生日查找，1表示不对birth进行检索
     */
    @ProtoField(tag = 29, type = INT32)
    public Integer no_birth;

    /**
     * 按照联系人跟进人pid搜索
     */
    @ProtoField(label = REPEATED, tag = 30, type = INT64)
    public List<Long> follower_pids;

    /**
     * 按照联系人跟进人gid搜索
     */
    @ProtoField(label = REPEATED, tag = 31, type = INT64)
    public List<Long> follower_gids;

    /**
     * 按照自定义属性搜索
     */
    @ProtoField(label = REPEATED, tag = 32)
    public List<PB_CustmSearchSelfProp> selfprops;

    /**
     * 按照自定义属性搜索的特殊项，1表示不搜索自定义属性prop_id
     */
    @ProtoField(label = REPEATED, tag = 33, type = INT32)
    public List<Integer> no_selfprops;

    /**
     * 排序的条件,0表示client ctime 1表示客户更新时间
     */
    @ProtoField(tag = 34, type = INT32)
    public Integer sorttype;

    /**
     * 分页所用的起始地址
     */
    @ProtoField(tag = 35, type = INT32)
    public Integer prop_id;

    /**
     * 分页条件，请求的数据条数
     */
    @ProtoField(tag = 36, type = INT32)
    public Integer size;

    /**
     * 跳过的数据条数
     */
    @ProtoField(tag = 37, type = INT32)
    public Integer skip;

    /**
     * 查询类型，类型定义见枚举PB_CustmSearchType
     */
    @ProtoField(tag = 38, type = INT32)
    public Integer type;

}
