/*
 * Builds read-only rows for a communication record list from two sources, ComRecord talk records
 * and LegWork check-ins, and passes them between Android components as Parcelables. The list
 * factory first collects every creator, customer and sales opportunity id. It passes each id set
 * to one EntityCache per kind, then fills one row per record and per check-in and sorts the rows
 * newest first through compareTo. Equality depends on line type: two draft check-ins match by
 * local recordId, and every other pair matches by serverId plus line type. sendToIm turns one row
 * into a chat message and opens the forward-to-chat screen.
 */
package com.garsadex.pocket.legwork.vo;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.IM.activity.ImMessageBuilder;
import com.garsadex.pocket.IM.pojo.IMBaseChatMessage;
import com.garsadex.pocket.IM.pojo.IMContentType;
import com.garsadex.pocket.common.EntityCache;
import com.garsadex.pocket.common.pojo.Attachment;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.common.pojo.MapPosition;
import com.garsadex.pocket.common.pojo.RichAttachment;
import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.pocket.legwork.permission2.ComRecordFetcher;
import com.garsadex.pocket.legwork.pojo.ComRecord;
import com.garsadex.pocket.legwork.pojo.LegWork;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.salesopp.pojo.SalesOpp;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 沟通记录列表里的cell对应的vo，仅仅用来显示。数据来源于{@link ComRecord} 或者 {@link LegWork} 工作签到
 */
public class ComRecordLineVo implements Parcelable, Comparable {

    /**
     * Local id taken from getId(); it is the only key equals uses when both rows are draft
     * check-ins.
     */
    public int recordId;
    public long serverId;
    /**
     * TALK for ComRecord rows, and LEGWORK or LEGWORK_DRAFT for check-ins. It is parcelled by enum
     * name, and null is written as an empty string.
     */
    public ComRecordFetcher.LineType lineType;
    public Contact contact;
    /**
     * For check-ins this holds LegWork.lwtime, so both kinds sort on one clock; zero sorts after
     * every nonzero time.
     */
    public long createdTime;
    // 关联的id列表
    public List<Long> relatedIds = new ArrayList<>();

    //签到签退信息
    public MapPosition signInPosition;
    public long signOutTime;
    public MapPosition signOutPosition;

    /**
     * For check-ins this comes from the last "text" attachment that parses.
     */
    public String content;
    public List<ImJsonParser.ImPictureOrFile> pictures;
    public ImJsonParser.ImVoiceOrMedia voice;
    public int replyCount;
    /**
     * Parsed from the creator string; it stays 0 when that string is not a number.
     */
    public long creatorId;
    /**
     * Only ever switched to true, when the cached customer has isDelete YES.
     */
    public boolean customerDeleted;

    public long customerId;
    /**
     * Set to "" when a customer id is present but the cache returns no customer.
     */
    public String customerName;
    public MapPosition customerPosition;
    public List<Customer.CusContact> customerContacts;

    public long salesOppId;
    public String salesOppContent;
    /**
     * Only ever switched to true, when the cached sales opportunity has isDelete YES.
     */
    public boolean salesOppDeleted;

    /**
     * True when the source's smsUid is positive.
     */
    public boolean hasSms;

    /** 点赞人的id，只在界面上计数 */
    public List<Long> likes;

    /**
     * Used by the factory methods, which fill the public fields directly.
     */
    public ComRecordLineVo() {

    }

    /**
     * Casts blindly, so comparing with any other type throws ClassCastException; Collections.sort
     * in the factory relies on this ordering.
     */
    @Override
    public int compareTo(@NonNull Object another) {
        ComRecordLineVo anotherVo = (ComRecordLineVo) another;
        return compareByTime(anotherVo);
    }

    /**
     * Orders newest first, with zero times last. Example: 2000 against 1000 gives -1, so 2000
     * comes first; 0 against 1000 gives 1; equal times or the same object give 0.
     */
    public int compareByTime(@NonNull ComRecordLineVo another) {
        int result = 0;
        if (this != another) {
            long thisTime = createdTime;
            long thatTime = another.createdTime;
            if (thisTime == 0 && thatTime != 0) {
                result = 1;
            } else if (thisTime != 0 && thatTime == 0) {
                result = -1;
            } else if (thisTime > thatTime) {
                result = -1;
            } else if (thisTime < thatTime) {
                result = 1;
            }
        }
        return result;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side corrupts
     * every later field.
     */
    public ComRecordLineVo(Parcel source) {
        this.recordId = source.readInt();
        this.serverId = source.readLong();
        final String typeName = source.readString();
        // The empty string stands for a null lineType, so lineType stays null here.
        if (!TextUtils.isEmpty(typeName)) {
            // valueOf throws IllegalArgumentException if the name matches no LineType constant.
            this.lineType = ComRecordFetcher.LineType.valueOf(typeName);
        }
        this.contact = source.readParcelable(Contact.class.getClassLoader());
        this.createdTime = source.readLong();

        this.signInPosition = (MapPosition) source.readSerializable();
        this.signOutTime = source.readLong();
        this.signOutPosition = (MapPosition) source.readSerializable();

        this.content = source.readString();
        this.pictures = source.readArrayList(ImJsonParser.ImPictureOrFile.class.getClassLoader());
        try {
            this.voice = source.readParcelable(ImJsonParser.ImVoiceOrMedia.class.getClassLoader());
        } catch (Exception e) {
            e.printStackTrace();
        }
        //noinspection unchecked
        this.relatedIds = source.readArrayList(null);
        this.replyCount = source.readInt();
        this.hasSms = source.readByte() != 0;
    }

    /**
     * A talk record and a check-in with the same serverId are not equal, because lineType must
     * match too.
     */
    @Override
    public boolean equals(Object obj) {
        boolean b;
        if (obj instanceof ComRecordLineVo) {
            ComRecordLineVo vo = (ComRecordLineVo) obj;
            if (vo.lineType == ComRecordFetcher.LineType.LEGWORK_DRAFT && lineType == ComRecordFetcher.LineType.LEGWORK_DRAFT) {
                b = vo.recordId == recordId;
            } else {
                b = (vo.serverId == serverId) && (vo.lineType == lineType);
            }
        } else {
            b = super.equals(obj);
        }
        return b;
    }

    @Override
    public String toString() {
        return "[ serverid:" + serverId + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor field for field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.recordId);
        dest.writeLong(this.serverId);
        dest.writeString(this.lineType == null ? "" : this.lineType.name());
        dest.writeParcelable(this.contact, flags);
        dest.writeLong(this.createdTime);

        dest.writeSerializable(this.signInPosition);
        dest.writeLong(this.signOutTime);
        dest.writeSerializable(this.signOutPosition);

        dest.writeString(this.content);
        dest.writeList(this.pictures);
        dest.writeParcelable(this.voice, flags);
        dest.writeList(this.relatedIds);
        dest.writeInt(this.replyCount);
        dest.writeByte(this.hasSms ? (byte) 1 : (byte) 0);
    }

    public static final Parcelable.Creator<ComRecordLineVo> CREATOR = new Creator<ComRecordLineVo>() {
        @Override
        public ComRecordLineVo createFromParcel(Parcel source) {
            return new ComRecordLineVo(source);
        }

        @Override
        public ComRecordLineVo[] newArray(int size) {
            return new ComRecordLineVo[size];
        }
    };

    /**
     * 发送给chat转发
     */
    public static void sendToIm(Context context, ComRecordLineVo line) {
        if (context == null || line == null) {
            return;
        }
        ArrayList<IMBaseChatMessage> msgs = new ArrayList<IMBaseChatMessage>();
        if (line.lineType == ComRecordFetcher.LineType.LEGWORK) {
            // 构建工作签到数据
            ImJsonParser.ImLegWrk legworkData = new ImJsonParser.ImLegWrk();
            legworkData.legWorkSid = line.serverId;
            // The name stays empty when the row has no contact.
            String strName = "";
            if (line.contact != null) {
                strName = line.contact.name;
            }

            String time = TimeUtils.formatTime(line.createdTime);
            String content = context.getString(R.string.transform_legwrk, strName, time);
            legworkData.content = content;
            IMBaseChatMessage chatMsg = ImMessageBuilder.buildLegWrkMessage(legworkData);
            msgs.add(chatMsg);
            // 跳转到chat
            AppRouter.ChatIntents.startTransformChat(context, msgs);
        } else {// 沟通记录
            // 构建沟通记录数据
            JsonObject jsonData = new JsonObject();
            jsonData.addProperty("communicationSid", line.serverId);
            // The date stays empty unless createdTime is positive.
            String strDate = "";
            if (line.createdTime > 0) {
                strDate = TimeUtils.formatDate(new Date(line.createdTime));
            }
            String strCom = context.getString(R.string.comrecord_customer);
            if (line.contact != null) {
                strCom = line.contact.getName() + strCom;
            }
            // Produces, for example, "<name><suffix string>(<date>)", or just the suffix and "()"
            // when contact and time are missing.
            String content = strCom + "(" + strDate + ")";
            jsonData.addProperty("content", content);
            jsonData.addProperty("type", "customer");
            IMBaseChatMessage chatMsg = ImMessageBuilder.buildTypedMessage(jsonData.toString(), IMContentType.COM_RECORD);
            msgs.add(chatMsg);
            // 跳转到chat
            AppRouter.ChatIntents.startTransformChat(context, msgs);
        }
    }

    public static class ComRecordLineVoFactory {
        /**
         * Converts one record, or returns null for null input. It builds a one-off EntityCache
         * holding only the creator id and does not fill customer or sales opportunity fields.
         */
        public static ComRecordLineVo fromRecord(ComRecord cr) {
            if (cr == null) {
                return null;
            }
            ComRecordLineVo vo = new ComRecordLineVo();
            vo.recordId = cr.getId();
            vo.serverId = cr.getServerId();
            vo.createdTime = cr.getCreatedTime();
            vo.content = cr.getContent();
            vo.lineType = ComRecordFetcher.LineType.TALK;
            try {
                Set<Long> mentPids = new HashSet<Long>();
                // A non-numeric creator string throws NumberFormatException, which is logged, and
                // contact stays null.
                vo.creatorId = Long.valueOf(cr.getCreatedBy());
                if (vo.creatorId > 0) {
                    mentPids.add(vo.creatorId);
                    vo.contact = new EntityCache<Contact>(Contact.class, mentPids).getActive(vo.creatorId);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (cr.getAttachments() != null) {
                for (Attachment attach : cr.getAttachments()) {
                    // The attachment bytes are decoded with the platform default charset; only
                    // "picture" attachments that parse are kept, and pictures stays null when
                    // there are none.
                    String type = new String(attach.attachInfo);
                    if (type.equals("picture")) {
                        ImJsonParser.ImPictureOrFile picture = ImJsonParser.ImPictureOrFile.parse(new String(attach.attachValue));
                        if (picture != null) {
                            if (vo.pictures == null) {
                                vo.pictures = new ArrayList<ImJsonParser.ImPictureOrFile>();
                            }
                            vo.pictures.add(picture);
                        }
                    }
                }
            }
            vo.replyCount = cr.replyCount;
            // The record's list is assigned by reference, not copied.
            vo.relatedIds = cr.lookIdList;
            vo.hasSms = cr.smsUid > 0;
            return vo;
        }

        @NonNull
        public static List<ComRecordLineVo> fromRecordsAndLegWorks(List<ComRecord> crs, List<LegWork> works) {
            List<ComRecordLineVo> result = new ArrayList<ComRecordLineVo>();
            Set<Long> mentPids = new HashSet<Long>();
            Set<Long> customerIds = new HashSet<Long>();
            Set<Long> salesOppIds = new HashSet<Long>();
            if (CollectionUtils.isNotEmpty(crs)) {
                for (ComRecord cr : crs) {
                    try {
                        long createdBy = Long.valueOf(cr.getCreatedBy());
                        if (createdBy > 0) {
                            mentPids.add(createdBy);
                        }
                        if (cr.customerServerId > 0) {
                            customerIds.add(cr.customerServerId);
                        }
                        if (cr.salesOppServerId > 0) {
                            salesOppIds.add(cr.salesOppServerId);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (CollectionUtils.isNotEmpty(works)) {
                for (LegWork work : works) {
                    try {
                        long createdBy = Long.valueOf(work.getCreatedBy());
                        if (createdBy > 0) {
                            mentPids.add(createdBy);
                        }
                        if (work.customerId > 0) {
                            customerIds.add(work.customerId);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
            // One cache per entity kind, built from the deduplicated id sets so every row can look
            // up its entities in a single cache.
            EntityCache<Contact> contactsCache = new EntityCache<Contact>(Contact.class, mentPids);
            EntityCache<Customer> customersCache = new EntityCache<Customer>(Customer.class, customerIds);
            // Declared with a raw type, so getAny results are cast to SalesOpp below.
            EntityCache salesOppCache = new EntityCache(SalesOpp.class, salesOppIds);

            if (CollectionUtils.isNotEmpty(crs)) {
                for (ComRecord cr : crs) {
                    ComRecordLineVo vo = new ComRecordLineVo();
                    vo.recordId = cr.getId();
                    vo.serverId = cr.getServerId();
                    vo.createdTime = cr.getCreatedTime();
                    vo.content = cr.getContent();
                    vo.lineType = ComRecordFetcher.LineType.TALK;
                    try {
                        vo.creatorId = Long.valueOf(cr.getCreatedBy());
                        if (vo.creatorId > 0) {
                            // The creator is looked up with getActive, while customers and sales
                            // opportunities use getAny.
                            vo.contact = contactsCache.getActive(vo.creatorId);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    if (cr.getAttachments() != null) {
                        for (Attachment attach : cr.getAttachments()) {
                            String type = new String(attach.attachInfo);
                            if (type.equals("picture")) {
                                ImJsonParser.ImPictureOrFile picture = ImJsonParser.ImPictureOrFile.parse(new String(attach.attachValue));
                                if (picture != null) {
                                    if (vo.pictures == null) {
                                        vo.pictures = new ArrayList<ImJsonParser.ImPictureOrFile>();
                                    }
                                    vo.pictures.add(picture);
                                }
                            }
                        }
                    }
                    vo.replyCount = cr.replyCount;
                    vo.relatedIds = cr.lookIdList;

                    // A row with a customer id always gets a non-null customerName, even when the
                    // customer is not in the cache.
                    if (cr.customerServerId > 0) {
                        Customer customer = customersCache.getAny(cr.customerServerId);
                        vo.customerId = cr.customerServerId;
                        if (customer != null) {
                            vo.customerName = customer.name;
                            vo.customerPosition = customer.position;
                            if (customer.isDelete != null && customer.isDelete == IsDelete.YES) {
                                vo.customerDeleted = true;
                            }
                            vo.customerContacts = customer.contacts;
                        } else {
                            vo.customerName = "";
                        }
                    }
                    // Follows the same rule as customers: salesOppContent is "" when the id is set
                    // but not cached.
                    if (cr.salesOppServerId > 0) {
                        SalesOpp salesOpp = (SalesOpp) salesOppCache.getAny(cr.salesOppServerId);
                        vo.salesOppId = cr.salesOppServerId;
                        if (salesOpp != null) {
                            vo.salesOppContent = salesOpp.content;
                            if (salesOpp.isDelete != null && salesOpp.isDelete == IsDelete.YES) {
                                vo.salesOppDeleted = true;
                            }
                        } else {
                            vo.salesOppContent = "";
                        }
                    }
                    vo.hasSms = cr.smsUid > 0;
                    result.add(vo);
                }
            }
            // Check-ins are appended after talk records. Collections.sort is stable, so rows with
            // equal times keep talk records before check-ins.
            if (CollectionUtils.isNotEmpty(works)) {
                for (LegWork work : works) {
                    addLegWork(result, contactsCache, customersCache, work);
                }
            }

            Collections.sort(result);
            return result;
        }

        /**
         * Appends one check-in row using the shared caches. It never sets sales opportunity
         * fields.
         */
        private static void addLegWork(List<ComRecordLineVo> result, EntityCache<Contact> contactsCache,
                                       EntityCache<Customer> customersCache, LegWork work) {
            ComRecordLineVo vo = new ComRecordLineVo();
            vo.recordId = work.getId();
            vo.serverId = work.serverId;
            vo.createdTime = work.lwtime;
            vo.signInPosition = work.position;
            vo.signOutTime = work.signOutTime;
            vo.signOutPosition = work.signOutPosition;
            vo.replyCount = work.replyCount;
            vo.relatedIds = work.lookIdList;

            // Drafts get LEGWORK_DRAFT, which switches equals to compare local recordId.
            if (work.dataType == LegWork.WorkType.DRAFT) {
                vo.lineType = ComRecordFetcher.LineType.LEGWORK_DRAFT;
            } else {
                vo.lineType = ComRecordFetcher.LineType.LEGWORK;
            }
            try {
                vo.creatorId = Long.valueOf(work.getCreatedBy());
                if (vo.creatorId > 0) {
                    vo.contact = contactsCache.getActive(vo.creatorId);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }


            // Only "text", "picture", "voice" and "legworkLog" attachments are read; other types
            // and null entries are skipped. Later text and voice attachments overwrite earlier
            // ones, and pictures accumulate in order.
            List<RichAttachment> attachList = work.attachments;
            // 只处理文本、图片、语音和签到位置
            if (attachList != null) {
                for (RichAttachment attach : attachList) {
                    if (attach == null || attach.typeInfo == null) {
                        continue;
                    }
                    switch (attach.typeInfo) {
                        case "text": {
                            String json = new String(attach.value);
                            ImJsonParser.ImText textData = ImJsonParser.ImText.parse(json);
                            if (textData != null) {
                                vo.content = textData.getText();
                            }
                            break;
                        }
                        case "picture": {
                            String json = new String(attach.value);
                            ImJsonParser.ImPictureOrFile picture = ImJsonParser.ImPictureOrFile.parse(json);
                            if (vo.pictures == null) {
                                vo.pictures = new ArrayList<ImJsonParser.ImPictureOrFile>();
                            }
                            vo.pictures.add(picture);
                            break;
                        }
                        case "voice": {
                            String json = new String(attach.value);
                            vo.voice = ImJsonParser.ImVoiceOrMedia.parse(json);
                            break;
                        }
                        case "legworkLog": {
                            String json = new String(attach.value);
                            ImJsonParser.LegworkLogEntity logEntity = ImJsonParser.LegworkLogEntity.parseJson(json);
                            if (logEntity != null) {
                                // The log's latitude, longitude and address become the customer
                                // position used for this row.
                                MapPosition customerPosition = new MapPosition(logEntity.latitude, logEntity.longtitude, logEntity.address);
                                vo.customerPosition = customerPosition;
                            }
                            break;
                        }
                    }
                }
            }

            if (work.customerId > 0) {
                Customer customer = customersCache.getAny(work.customerId);
                vo.customerId = work.customerId;
                if (customer != null) {
                    vo.customerName = customer.name;
                    // The cached customer position is used only when no legworkLog attachment
                    // supplied one.
                    if (vo.customerPosition == null) {
                        vo.customerPosition = customer.position;
                    }
                    if (customer.isDelete != null && customer.isDelete == IsDelete.YES) {
                        vo.customerDeleted = true;
                    }
                    vo.customerContacts = customer.contacts;
                } else {
                    vo.customerName = "";
                }
            }
            vo.hasSms = work.smsUid > 0;
            result.add(vo);
        }


    }
}
