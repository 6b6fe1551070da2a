/*
 * View object for one work report, built from a stored WrkReport by WrkReportConverter and passed
 * between Android components as a Parcelable. Sorting puts failed unuploaded reports first, then
 * other unuploaded ones, each by newest createdTime, then uploaded ones by descending serverId.
 * Equality uses serverId when both sides have one, else localId. fromReports resolves creators for
 * a whole list through one EntityCache, while fromReport can look up a single creator itself.
 */
package com.garsadex.pocket.workreport.vo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.garsadex.pocket.IM.activity.ImJsonParser.ImPictureOrFile;
import com.garsadex.pocket.common.EntityCache;
import com.garsadex.pocket.common.pojo.Attachment;
import com.garsadex.pocket.common.pojo.SendStatus;
import com.garsadex.pocket.common.vo.AnnexViewItemVo;
import com.garsadex.pocket.roster.dao.ContactDaoImpl;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.workflow.custom.item.ItemField;
import com.garsadex.pocket.workreport.pojo.FormData;
import com.garsadex.pocket.workreport.pojo.WrkReport;
import com.garsadex.pocket.workreport.pojo.WrkReport.ReportType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WrkReportVo implements Parcelable, Comparable {
    /**
     * Local database id; equals falls back to it when either serverId is 0.
     */
    public int localId;
    /**
     * Zero means the report has no server copy yet; sorting and equals both depend on that.
     */
    public long serverId;
    public long createdById;
    public Contact creator;
    public long reportDate;
    public String content;
    public int commentNum;
    public int visitCustomerNum; // 客户拜访人数
    public SendStatus sendStatus;
    public List<ImPictureOrFile> pictures;
    public List<AnnexViewItemVo> annexes;
    public ReportType reportType;
    public long departId;
    public int version;      // 版本号
    public List<Long> relatedIds; // 共享人id列表
    public long errCode;     //发送失败时错误码
    public long createdTime;  // 创建时间
    public List<ItemField> formFields;
    public WrkReportBindDataVo bindData;
    // 3个标志只取接收的
    public boolean recvedTypeAll; //查看接受的全部
    public boolean recvedTypeUnreplied;//查看接收的未点评
    public boolean recvedTypeReplied; // 查看接收的已点评

    

    /**
     * Casts without checking, so comparing with anything but a WrkReportVo throws
     * ClassCastException.
     */
    @Override
    public int compareTo(Object another) {

        return compareForSort((WrkReportVo) another);
    }    
    /**
     * Starts relatedIds and formFields as empty lists; fromReport later replaces relatedIds with
     * the stored report's list.
     */
    public WrkReportVo(){
    	this.relatedIds = new ArrayList<Long>();
        this.formFields = new ArrayList<ItemField>();
    }
    /**
     * Returns -1 when this report sorts before another; a null another sorts after this.
     */
    public int compareForSort(WrkReportVo another) {
        int i = 0;

        if (this == null && another != null) {
            i = 1;
        } else if (this != null && another == null) {
            i = -1;
        } else if (this == null && another == null) {
            i = 0;
        } else {

            // 未上传到服务端的失败报告排在前面
            int thisTier = this.sortTier();
            int anotherTier = another.sortTier();
            // Different tiers order by tier alone: a failed unuploaded report (0) precedes a
            // pending one (1), which precedes any uploaded one (2).
            if (thisTier != anotherTier) {
                i = thisTier < anotherTier ? -1 : 1;
            } else if (thisTier == 2){ // 服务端id大据在前
                if (this.serverId == another.serverId) {
                    i = 0;
                } else if (this.serverId > another.serverId) {
                    i = -1;
                } else {
                    i = 1;
                }
            } else {
                // //发送时间大据在前
                if (this.createdTime == another.createdTime) {
                    // Same-tier unuploaded reports compare by createdTime, later first; equal
                    // times return 0.
                    i = 0;
                } else if (this.createdTime > another.createdTime) {
                    i = -1;
                } else {
                    i = 1;
                }
            }
        }
        return i;
    }

    /**
     * Ranks a report for sorting: 0 for a FAILURE report with no serverId, 1 for any other report
     * with no serverId, 2 once serverId is set.
     */
    private int sortTier() {
        if (this.sendStatus == SendStatus.FAILURE && this.serverId == 0) {
            return 0;
        }
        return this.serverId == 0 ? 1 : 2;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof WrkReportVo) {
            WrkReportVo another = (WrkReportVo) obj;
            // Matches by serverId when both are nonzero, otherwise by localId when both are
            // nonzero; serverId 7 against 0 with localIds 3 and 3 is equal, while a report with
            // both ids 0 is not equal even to itself.
            if (another.serverId != 0 && this.serverId != 0) {
                return another.serverId == serverId;
            } else if (another.localId != 0 && this.localId != 0) {
                return another.localId == localId;
            } else {
                return false;
            }
        } else {
            // Non-WrkReportVo arguments fall back to identity comparison.
            return super.equals(obj);
        }
    }
    
	@Override
	public String toString(){
		return "[localid:"+localId+"  sendstatus:"+sendStatus+"  serverid:"+serverId+"]";
	}
	
    // //////////////////////////parcel
    public WrkReportVo(Parcel in) {
        // Fresh lists are needed because readList adds into the list it is given; the reads below
        // must follow writeToParcel's order exactly, including recvedTypeReplied before
        // recvedTypeUnreplied.
        this.relatedIds = new ArrayList<Long>();
        this.formFields = new ArrayList<ItemField>();
        localId = in.readInt();
        serverId = in.readLong();
        createdById = in.readLong();
        creator = in.readParcelable(Contact.class.getClassLoader());
        reportDate = in.readLong();
        content = in.readString();
        commentNum = in.readInt();
        visitCustomerNum = in.readInt();
        // An empty string is read back as a null sendStatus, matching how writeToParcel writes
        // null; any other text must be a SendStatus constant name or valueOf throws.
        String status = in.readString();
        if(!TextUtils.isEmpty(status)){
        	sendStatus = SendStatus.valueOf(status);
        }
        pictures = in.readArrayList(ImPictureOrFile.class.getClassLoader());
        annexes = in.readArrayList(AnnexViewItemVo.class.getClassLoader());
        // reportType uses the same empty-string convention.
        String type = in.readString();
        if(!TextUtils.isEmpty(type)){
        	reportType = ReportType.valueOf(type);
        }
        departId = in.readLong();
        version = in.readInt();
        in.readList(this.relatedIds, Long.class.getClassLoader());
        createdTime = in.readLong();
        in.readList(this.formFields,ItemField.class.getClassLoader());
        bindData = in.readParcelable(WrkReportBindDataVo.class.getClassLoader());
        recvedTypeAll = in.readInt() != 0;
        recvedTypeReplied = in.readInt() != 0;
        recvedTypeUnreplied = in.readInt() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(localId);
        dest.writeLong(serverId);
        dest.writeLong(createdById);
        dest.writeParcelable(creator, flags);
        dest.writeLong(reportDate);
        dest.writeString(content);
        dest.writeInt(commentNum);
        dest.writeInt(visitCustomerNum);
        // Null enums are written as empty strings because the reader maps empty back to null.
        String sendStatusName =sendStatus ==null?"":sendStatus.name();
		dest.writeString(sendStatusName);
        dest.writeList(pictures);
        dest.writeList(annexes);
        String type = reportType == null ?"" :reportType.name();
        dest.writeString(type);
        dest.writeLong(departId);
        dest.writeInt(version);
        dest.writeList(this.relatedIds);
        dest.writeLong(this.createdTime);
        dest.writeList(this.formFields);
        // bindData is nested as a Parcelable and read back with its own class loader.
        dest.writeParcelable(this.bindData, flags);
        dest.writeInt(recvedTypeAll ? 1 : 0);
        dest.writeInt(recvedTypeReplied ? 1 : 0);
        dest.writeInt(recvedTypeUnreplied ? 1 : 0);
    }

    public static final Creator<WrkReportVo> CREATOR = new Creator<WrkReportVo>() {
        @Override
        public WrkReportVo createFromParcel(Parcel in) {
            return new WrkReportVo(in);
        }

        @Override
        public WrkReportVo[] newArray(int size) {
            return new WrkReportVo[size];
        }
    };

    /**
     * Converts stored WrkReport rows into view objects.
     */
    public static class WrkReportConverter {
        
        /**
         * Returns an empty list for null or empty input; otherwise keeps input order and drops any
         * report that fromReport turns into null.
         */
        public static List<WrkReportVo> fromReports(List<WrkReport> reports){
        	List<WrkReportVo> vos = new ArrayList<WrkReportVo>();
        	if (reports != null && reports.size() > 0) {
				// Collects every parseable creator id first so a single EntityCache is built for
				// all of them.
				Set<Long> cIds = new HashSet<Long>();
        		for (WrkReport r : reports) {
        			if (!TextUtils.isEmpty(r.createdBy)) {
						try {
							cIds.add(Long.valueOf(r.createdBy));
						} catch (Exception e) {
							e.printStackTrace();
						}
        			}
        		}
        		
				EntityCache<Contact> cCache = new EntityCache<Contact>(Contact.class, cIds);
        		for (WrkReport r : reports) {
        			// Passes false so no per-report contact lookup happens; the creator comes from
        			// the shared cache, keyed by createdById, which is 0 if createdBy was
        			// unparseable.
        			WrkReportVo rv = fromReport(r,false);
        			if (rv != null) {
        				rv.creator = cCache.getActive(rv.createdById);
        				vos.add(rv);
        			}
				}
        	}
			return vos;
        }
        /**
         * Copies one WrkReport into a new view object and returns null for null input; getCreator
         * true also loads the creator through ContactDaoImpl.
         */
        public static WrkReportVo fromReport(WrkReport report,boolean getCreator) {
            if (report == null) {
                return null;
            }
            WrkReportVo vo = new WrkReportVo();
            vo.departId = report.departId;
            if (!TextUtils.isEmpty(report.createdBy)) {
                // A non-numeric createdBy is skipped and leaves createdById as 0.
                try {
                    vo.createdById = Long.parseLong(report.createdBy);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            vo.serverId = report.serverId;
            vo.commentNum = report.commentNum;
            vo.errCode = report.errCode;
            vo.version = report.version;
            // 设置附件
            vo.annexes = AnnexViewItemVo.AnnexConverter.fromAttachments(report.attachments);
            // 设置附件的图片
            List<ImPictureOrFile> ps = new ArrayList<ImPictureOrFile>();
            // Only attachments whose attachInfo text equals picture are parsed from attachValue
            // into pictures; a null attachment list leaves pictures empty.
            if (report.attachments != null) {
                for (Attachment a : report.attachments) {
                    if (new String(a.attachInfo).equals("picture")) {
                        ps.add(ImPictureOrFile.parse(new String(a.attachValue)));
                    }
                }
            }
            // Any lookup failure is silently ignored and leaves creator null.
            if(getCreator){
            	try {
					vo.creator = new ContactDaoImpl().getContact(vo.createdById);
				} catch (Exception e) {
				}
            }
            vo.pictures = ps;
            vo.sendStatus = report.sendStatus;
            vo.content = report.content;
            vo.reportDate = report.reportDate;
            vo.reportType = report.reportType;
            vo.visitCustomerNum = report.visitCustomerNum;
            vo.localId = report.id;
            vo.createdTime = report.createdTime;
            // relatedIds takes the stored report's list object, replacing the empty list from the
            // constructor.
            vo.relatedIds = report.lookIds;
            // formFields stays the constructor's empty list when formDataList is null; a field
            // that fails conversion or converts to null is skipped.
            if (report.formDataList != null) {
                vo.formFields = new ArrayList<ItemField>();
                for (FormData fieldData : report.formDataList) {
                    try {
                        ItemField field = fieldData.contentToItemField();
                        if (field != null) {
                            vo.formFields.add(field);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            //绑定数据
            vo.bindData = new WrkReportBindDataVo();
            // bindData carries the report's serverId, and the counter names differ: newCusvisCount
            // comes from newLegworkCount and newSalefollowCount from newSalesOppTalkCount.
            vo.bindData.serverId = vo.serverId;
            vo.bindData.newCustomerCount = report.newCustomerCount;
            vo.bindData.newCustalkCount = report.newCustomerTalkCount;
            vo.bindData.newCusvisCount = report.newLegworkCount;
            vo.bindData.newSaleOppCount = report.newSalesOppCount;
            vo.bindData.newSalefollowCount = report.newSalesOppTalkCount;
            vo.bindData.newOrderCount = report.newOrderCount;
            vo.bindData.newBpCount = report.newBpcount;
            // The three received-view flags are copied as stored.
            vo.recvedTypeAll = report.recvedTypeAll;
            vo.recvedTypeReplied = report.recvedTypeReplied;
            vo.recvedTypeUnreplied = report.recvedTypeUnreplied;
            return vo;
        }


    }
}
