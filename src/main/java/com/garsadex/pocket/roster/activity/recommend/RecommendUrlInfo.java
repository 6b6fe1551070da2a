/*
 * Holds the share link or message for one invitation channel, paired with a RecommendWay and an
 * optional title. Entries are converted from protobuf messages, or generated locally from the
 * device id and the current contact's server id. The wire codes 1 to 7 are mapped to and from the
 * enum by parsePBWayEnum and reversPBWayEnum.
 */
package com.garsadex.pocket.roster.activity.recommend;

import android.content.res.Resources;
import android.util.Base64;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.protobuf.PB_RecommendUrlInfo;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐url
 */
public class RecommendUrlInfo {
    
    /**
     * Declared in wire-code order, SMS being code 1 through QZONE being code 7.
     */
    public static enum RecommendWay{
        SMS,FRIENDS,BLOG,FACE,QQ,CIRCLE_FRIENDS,QZONE
    }
    
    /**
     * Query carried in each generated link: device id, contact server id and the channel's wire
     * code. It is Base64-encoded before going into DEFAULT_DOMAIN.
     */
    private static final String PATTERN = "did=%s&pid=%s&way=%s";

    /**
     * The single %s receives the encoded query.
     */
    private static final String DEFAULT_DOMAIN = "http://www.invite.example/function/index.html?value=%s&";

    private static final String TEST_DOMAIN = "https://203.0.113.243";

    
    /** 方式 */
    private RecommendWay way;
    /** 链接 */
    private String url;

     public String title;
    
    public RecommendWay getWay() {
        return way;
    }

    public void setWay(RecommendWay way) {
        this.way = way;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
    
    /**
     * The protobuf info field becomes url; an unknown way code leaves way null.
     */
    public static RecommendUrlInfo convertPBRecommendUrlInfo(PB_RecommendUrlInfo info){
        RecommendUrlInfo urlInfo = new RecommendUrlInfo();
        
        urlInfo.setUrl(info.info);
        urlInfo.setWay(parsePBWayEnum(info.way));
        urlInfo.title = info.title;
        
        return urlInfo;
    }
    
    /**
     * A null input gives an empty list; the order of the input is kept.
     */
    public static List<RecommendUrlInfo> convertPBRecommendUrlInfoBatch(List<PB_RecommendUrlInfo> infoList){
        List<RecommendUrlInfo> list = new ArrayList<RecommendUrlInfo>();
        if(infoList != null){
            for(PB_RecommendUrlInfo info:infoList){
                list.add(convertPBRecommendUrlInfo(info));
            }
        }
        
        return list;
    }
    
	/**
	 * build default url infos
	 * 
	 * @return url infos
	 */
    public static List<RecommendUrlInfo> buildDefaultUrlInfos(){
        // Both resources and a current contact are required, otherwise the returned list is empty.
        Resources resources = MoaApplication.getInstance2().getResources();
        List<RecommendUrlInfo> urlInfos = new ArrayList<RecommendUrlInfo>();
        Contact contact = MoaApplication.getInstance2().getCurrentContact();
        if(resources != null && contact != null){
            // One entry per wire code 1 to 7, in that order. For i = 2 the query is built with
            // way=2 and the entry's way is FRIENDS.
            for(int i = 1;i <= 7;i++){
                try {
                    RecommendUrlInfo urlInfo = new RecommendUrlInfo();
                    
                    urlInfo.setWay(parsePBWayEnum(i));
                    
                    String res = String.format(PATTERN, ApplicationUtils.getDid(),contact.serverId,i+"");
                    String tempTitle = "";
                    String recommendMessage = "";

					// Android's Base64 with only URL_SAFE uses - and _ instead of + and /, keeps =
					// padding, and wraps with newlines, including one at the end. The newline
					// stripping below removes them from the final text.
					res = new String(Base64.encode(res.getBytes(), Base64.URL_SAFE));
					res = String.format(DEFAULT_DOMAIN, res);
					
					
					// Each channel wraps the link in its own string resource. Face-to-face (case
					// 4) uses the bare link, and only the WeChat, QQ and QZone cases set a title.
					switch (i) {
					case 1: // 短信
						recommendMessage = resources.getString(R.string.recommend_sms_invite, res);
						break;
					case 2: // 微信
						tempTitle = resources.getString(R.string.recommend_wechat_qq_invite_title);
						recommendMessage = resources.getString(R.string.recommend_wechat_qq_invite, res);
						break;
					case 3: // 微博
						recommendMessage = resources.getString(R.string.recommend_weibo_invite, res);
						break;
					case 4: // 面对面
						recommendMessage = res;
						break;
					case 5: // QQ
						tempTitle = resources.getString(R.string.recommend_wechat_qq_invite_title);
						recommendMessage = resources.getString(R.string.recommend_wechat_qq_invite, res);
						break;
					case 6: // 朋友圈
						recommendMessage = resources.getString(R.string.recommend_statement_invite, res);
						break;
					case 7: // QQ空间
						tempTitle = resources.getString(R.string.recommend_qzone_invite_title);
						recommendMessage = resources.getString(R.string.recommend_qzone_invite, res);
						break;

					default:
						break;
					}
                    
                        // Removes every newline, including those Base64 put inside the link, so
                        // title and message stay on one line.
                        if(tempTitle != null){
                            tempTitle = tempTitle.replace("\n", "");
                        }
                        if(recommendMessage != null){
                            recommendMessage = recommendMessage.replace("\n", "");
                        }
                        urlInfo.setUrl(recommendMessage);
                        urlInfo.title = tempTitle;
                        
                        urlInfos.add(urlInfo);
                    

                } catch (Exception e) {
                    // A failure while building one channel drops only that entry; the loop goes on
                    // with the next code.
                    e.printStackTrace();
                }
            }
        }
        
        return urlInfos;
    }
    
    /**
     * Any code outside 1 to 7 returns null.
     */
    public static RecommendWay parsePBWayEnum(int pb_way){
        RecommendWay way = null;
        
        switch (pb_way) {
        case 1:
            way = RecommendWay.SMS;
            break;
        case 2:
            way = RecommendWay.FRIENDS;
            break;
        case 3:
            way = RecommendWay.BLOG;
            break;
        case 4:
            way = RecommendWay.FACE;
            break;
        case 5:
            way = RecommendWay.QQ;
            break;
        case 6:
            way = RecommendWay.CIRCLE_FRIENDS;
            break;
        case 7:
            way = RecommendWay.QZONE;
            break;
        default:
            break;
        }
        
        return way;
    }
    
    /**
     * Inverse of parsePBWayEnum; a null way gives -1.
     */
    public static int reversPBWayEnum(RecommendWay way){
        int result = -1;
        
        if(way != null){
            switch (way) {
            case SMS:
                result = 1;
                break;
            case FRIENDS:
                result = 2;
                break;
            case BLOG:
                result = 3;
                break;
            case FACE:
                result = 4;
                break;
            case QQ:
                result = 5;
                break;
            case CIRCLE_FRIENDS:
                result = 6;
                break;
            case QZONE:
                result = 7;
                break;
            default:
                break;
            }
        }
        
        return result;
    }
    

}
