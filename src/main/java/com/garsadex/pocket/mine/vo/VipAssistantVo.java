/*
 * Converts the PB_DcVipAssistant protocol message into a Gson-annotated value object holding a VIP
 * assistant's contact details. fromPb copies the name, takes the first QQ number and parses the
 * photo attachment. It then uses findPhoneNumber to pick the work phone (type 0) and the home
 * phone (type 1) out of the phone list.
 */
package com.garsadex.pocket.mine.vo;

import com.google.gson.annotations.SerializedName;
import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.IM.activity.transform.AttachmentConverter;
import com.garsadex.pocket.protobuf.PB_DcVipAssistant;
import com.garsadex.pocket.protobuf.PB_Phone;
import com.garsadex.pocket.utils.CollectionUtils;

import java.util.List;

/**
 * vip 助手 vo
 */
public class VipAssistantVo {

    /**
     * id
     */
    @SerializedName("id")
    public long id;

    /**
     * 名字
     */
    @SerializedName("name")
    public String name;

    /**
     * 工作电话
     */
    @SerializedName("workPhone")
    public String workPhone;

    /**
     * 家庭电话
     */
    @SerializedName("homePhone")
    public String homePhone;

    /**
     * Q号
     */
    @SerializedName("qqNumber")
    public String qqNumber;

    /**
     * 头像
     */
    @SerializedName("image")
    public ImJsonParser.ImPictureOrFile image;


    /**
     * 协议转换为vo
     */
    public static VipAssistantVo fromPb(PB_DcVipAssistant assitant) {
        // A null message gives a null VO rather than an empty one.
        if (assitant == null) {
            return null;
        }
        VipAssistantVo vo = new VipAssistantVo();
        vo.name = assitant.name;
        if (CollectionUtils.isNotEmpty(assitant.qq)) {
            vo.qqNumber = assitant.qq.get(0);
        }
        // A missing id leaves the default of 0.
        if (assitant.id != null) {
            vo.id = assitant.id;
        }
        vo.image = AttachmentConverter.parsePbAttachment(assitant.photo);
        vo.workPhone = findPhoneNumber(assitant.phones, 0);
        vo.homePhone = findPhoneNumber(assitant.phones, 1);


        return vo;
    }

    /**
     * 从电话列表中取指定类型电话
     */
    private static String findPhoneNumber(List<PB_Phone> phones, int type) {
        // Returns the number of the first phone whose type matches and whose phone field is set.
        // Entries without a type are skipped, and null comes back when nothing matches or the list
        // is empty.
        if (CollectionUtils.isNotEmpty(phones)) {
            for (PB_Phone phone : phones) {
                if (phone.type != null && phone.type == type && phone.phone != null) {
                    return phone.phone.number;
                }
            }
        }
        return null;
    }
}
