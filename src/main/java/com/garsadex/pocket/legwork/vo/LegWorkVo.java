/*
 * Turns stored LegWork records into display objects. buildBase copies the record's own fields and
 * parses its rich attachments into text, pictures, voice and a logged position, then convert or
 * convertList add the creator contact and the linked customer. convert resolves one record through
 * ContactService and CustomerService. convertList first collects every creator and customer id,
 * loads them into two EntityCaches, then fills each record from those caches. Instances sort
 * newest workTime first and compare equal by local or server id.
 */
package com.garsadex.pocket.legwork.vo;

import android.text.TextUtils;

import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.IM.activity.ImJsonParser.ImPictureOrFile;
import com.garsadex.pocket.IM.activity.ImJsonParser.ImText;
import com.garsadex.pocket.IM.activity.ImJsonParser.ImVoiceOrMedia;
import com.garsadex.pocket.common.EntityCache;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.common.pojo.MapPosition;
import com.garsadex.pocket.common.pojo.RichAttachment;
import com.garsadex.pocket.common.pojo.SendStatus;
import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.pocket.legwork.pojo.LegWork;
import com.garsadex.pocket.legwork.pojo.LocationMode;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.service.ContactService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 工作UI性展示性VO
 */
public class LegWorkVo implements Comparable {

    /**Long类型时间*/
    public long workTime;
    /**服务器id*/
    public long serverId;
    /**本地id*/
    public int localId;
    /**分页列表的翻页键（服务器列表中为外勤时间）*/
    public long pageKey;
    /**外勤内容其他*/
    public List<Long> extraIds;
    /**位置*/
    public MapPosition position;
    /**签出时间*/
    public long signOutTime;
    /**签出地址*/
    public MapPosition signOutPosition;
    /**签到地址*/
    public MapPosition startPosition;
    /** 文本内容  */
    public ImText textContent;
    /**图片*/
    public List<ImPictureOrFile> pictures;
    /**语音*/
    public ImVoiceOrMedia voice;
    /**
     * Copied from the record's dataType; for DRAFT records buildBase also sets locationMode.
     */
    public LegWork.WorkType dataType;//是否草稿
    public SendStatus sendStatus;
    /**是否使用了短信邮寄*/
    public boolean smsSent;
    /**回复条数*/
    public int replyCount;
    /**创建人id*/
    public long creatorId;
    /**创建人联系人*/
    public Contact creator;

    /**关联的客户id*/
    public long customerId;
    /**
     * Set to the customer's name when one is found; convertList sets "" for a missing customer,
     * while convert leaves it null.
     */
    public String customerName;
    /**关联的客户中人信息*/
    public List<Customer.CusContact> customerContacts;
    /**客户是否删除的标记*/
    public boolean customerDeleted;
    /**位置刷新模块*/
    public LocationMode locationMode;

    @Override
    public String toString() {
        return "legwrk[ localid:"+localId+"  serverid"+serverId+" locationmode:"+locationMode+"]";
    }

    @Override
    public int compareTo(Object another) {
        // The cast assumes the argument is a LegWorkVo; any other type throws ClassCastException.
        return compareByTime((LegWorkVo)another);
    }
    @Override
    public boolean equals(Object o) {
        boolean re = false;
        if (o instanceof LegWorkVo){
            LegWorkVo s = (LegWorkVo)o;
            // The local id decides only when both sides have one; otherwise the server id does. So
            // a record with localId 0 and serverId 42 equals one with localId 5 and serverId 42.
            if(s.localId!=0&&localId!=0){
                re = (s.localId ==  localId);
            }else{
                re = (s.serverId ==  serverId);
            }

        } else {
            re = super.equals(o);
        }
        return re;
    }

    /**
     * Orders by descending workTime, with unset (zero) times last: times 0, 100, 200 sort as 200,
     * 100, 0. A null argument returns 1, and equal times return 0.
     */
    public int compareByTime(LegWorkVo oth) {
        int re = 0;
        if (this == oth) {
            re = 0;
        } else {
            if (oth == null) {
                re = 1;
            }else if(workTime ==0&&oth.workTime!=0){
                re=1;
            }else if(workTime!=0&&oth.workTime==0){
                re=-1;
            }else if(this.workTime>oth.workTime){
                re = -1;
            }else if(this.workTime<oth.workTime){
                re = 1;//时间大的排在前面
            }
        }
        return re;
    }



    /**
     * Both public entry points pass every record through buildBase first, then add creator and
     * customer details on top.
     */
    public static class Factory {
        public static List<LegWorkVo> convertList(List<LegWork> legWorks) {
            List<LegWorkVo> legWorkVos = null;
            if (legWorks == null) {
                legWorkVos = null;
            } else {
                legWorkVos = new ArrayList<LegWorkVo>();
                // The first pass gathers ids into sets so each cache is built once for the whole
                // list instead of one lookup per record; duplicate ids collapse.
                Set<Long> customerIds = new HashSet<Long>();
                Set<Long> creatorIds = new HashSet<Long>();
                for (LegWork w : legWorks) {
                    // 客户不为空时  添加到集合中
                    if (w.customerId>0) {
                        customerIds.add(w.customerId);
                    }
                    // 创建人不为空时
                    if (!TextUtils.isEmpty(w.createdBy)) {
                        // A createdBy that is not a number is printed and skipped, which leaves
                        // that creator out of the cache.
                        try {
                            long creator = Long.valueOf(w.createdBy);
                            if (creator > 0) {
                                creatorIds.add(creator);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                EntityCache<Contact> contactCache = new EntityCache<Contact>(Contact.class, creatorIds);
                EntityCache<Customer> customerCache = new EntityCache<Customer>(Customer.class, customerIds);

                for (LegWork k : legWorks) {

                    LegWorkVo legWorkVo = buildBase(k);

                    // 创建人赋值
                    if (!TextUtils.isEmpty(k.createdBy)) {
                        try {
                            // creatorId keeps the parsed value even when it is zero or negative;
                            // only positive ids are looked up, matching the ids put in the cache.
                            legWorkVo.creatorId = Long.valueOf(k.createdBy);
                            if (legWorkVo.creatorId > 0) {
                                legWorkVo.creator = contactCache.getActive(legWorkVo.creatorId);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // 客户赋值
                    if (k.customerId>0 ) {
                        Customer c = customerCache.getAny(k.customerId);
                        legWorkVo.customerId = k.customerId;
                        if (c != null) {
                            legWorkVo.customerName = c.name;
                            // The customer's position fills in only when no legworkLog attachment
                            // already set one in buildBase.
                            if (legWorkVo.position==null){
                                legWorkVo.position=c.position;//使用客户信息
                            }
                            // A customer flagged isDelete YES still supplies its name, position
                            // and contacts, and also marks customerDeleted.
                            if(c.isDelete!=null&&c.isDelete== IsDelete.YES){
                                legWorkVo.customerDeleted = true;
                            }
                            legWorkVo.customerContacts=c.contacts;
                        } else {
                            legWorkVo.customerName = "";
                        }
                    } else {
                        // -1 marks "no linked customer" for any customerId of zero or less.
                        legWorkVo.customerId = -1;
                    }


                    legWorkVos.add(legWorkVo);
                }
            }
            return legWorkVos;
        }

        public static LegWorkVo convert(LegWork legWork) {
            // Unlike convertList, each call queries the services directly, so it suits a single
            // record. legWork must be non-null because buildBase reads it at once.
            LegWorkVo legWorkVo = buildBase(legWork);

            // 创建人赋值
            if (!TextUtils.isEmpty(legWork.createdBy)) {
                try {
                    // Any parsed id, including zero or negative, is looked up and stored as
                    // creatorId. A non-numeric createdBy leaves both creator and creatorId unset.
                    long creator = Long.valueOf(legWork.createdBy);
                    Contact c = ContactService.getContact(creator);
                    legWorkVo.creator = c;
                    legWorkVo.creatorId = creator;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // 客户赋值
            if (legWork.customerId>0) {
                Customer c = CustomerService.queryCustomer(legWork.customerId);
                legWorkVo.customerId = legWork.customerId;
                if (c != null) {
                    legWorkVo.customerName = c.name;
                    if (legWorkVo.position==null){//未有地址则使用客户地址
                        legWorkVo.position=c.position;
                    }
                    if (c.isDelete!=null&&c.isDelete== IsDelete.YES){
                        legWorkVo.customerDeleted = true;
                    }
                    legWorkVo.customerContacts=c.contacts;
                }
            } else {
                legWorkVo.customerId = -1;
            }
            return legWorkVo;
        }

        /**
         *对简介属性进行赋值操作，忽略需关联查询的客户和创建人信息
         */
        private static LegWorkVo buildBase(LegWork work){
            // Fills only the record's own fields and leaves creator and customer to the callers,
            // which rely on the position set here to decide on the customer fallback.
            LegWorkVo legWorkVo=new LegWorkVo();

            legWorkVo.localId = work.id;
            legWorkVo.serverId = work.serverId;

            // 定位时间
            legWorkVo.workTime = work.lwtime;
            // 地址
            legWorkVo.startPosition = work.position;
            legWorkVo.signOutTime = work.signOutTime;
            legWorkVo.signOutPosition = work.signOutPosition;

            // locationMode is set only for drafts: locationTimes 1 gives locationTime 1, while 0
            // and every other value give 0. Non-drafts keep it null.
            if(work.dataType== LegWork.WorkType.DRAFT){

                LocationMode locationMode = null ;
                if(work.locationTimes==0){
                    locationMode=new LocationMode();
                    locationMode.locationTime=0;
                }  else if(work.locationTimes==1){
                    locationMode=new LocationMode();
                    locationMode.locationTime=1;
                } else{
                        locationMode = new LocationMode();
                        locationMode.locationTime=0;//default
                }
                legWorkVo.locationMode=locationMode;

            }
            List<RichAttachment> attachments=work.attachments;
            if(attachments!=null){

                for (RichAttachment rich:attachments){
                    // The null check on typeInfo is needed because a switch on a null String
                    // throws NullPointerException; unknown types fall through untouched.
                    if(rich.typeInfo!=null&&rich.value!=null){// validate datatype
                        switch (rich.typeInfo){
                            case "text":
                                ImText text = ImText.parse(new String(rich.value));
                                // Only one text is kept, so a later text attachment replaces an
                                // earlier one; voice behaves the same way.
                                legWorkVo.textContent=text;
                                break;
                            case "picture":
                                ImPictureOrFile im = ImPictureOrFile.parse(new String(rich.value));
                                // The list is created on the first picture attachment even if
                                // parsing fails, so pictures may be an empty list rather than
                                // null.
                                if ( legWorkVo.pictures== null) {
                                    legWorkVo.pictures = new ArrayList<ImPictureOrFile>();
                                }
                                if (im != null) {
                                    legWorkVo.pictures.add(im);
                                }
                                break;
                            case "voice":
                                ImVoiceOrMedia media = ImVoiceOrMedia.parse(new String(rich.value));
                                legWorkVo.voice=media;
                                break;
                            case "legworkLog":
                                ImJsonParser.LegworkLogEntity entity=ImJsonParser.LegworkLogEntity.parseJson(new String(rich.value));
                                if(entity!=null){
                                    // The logged location becomes position, overriding any earlier
                                    // legworkLog and preventing the customer position fallback.
                                    MapPosition p = new MapPosition(entity.latitude,entity.longtitude,entity.address);
                                    legWorkVo.position=p;
                                }
                                break;
                        }
                    }

                }

            }
            legWorkVo.dataType=work.dataType;
            legWorkVo.sendStatus=work.sendStatus;
            legWorkVo.extraIds=work.lookIdList;
            legWorkVo.replyCount=work.replyCount;
            // Any smsUid of zero or below counts as no SMS sent.
            legWorkVo.smsSent=work.smsUid > 0;
            return legWorkVo;
        }

    }
}
