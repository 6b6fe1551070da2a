/*
 * Extends the subscription row with detail fields: push display text, unsubscribe description and
 * parsed pictures. The factory fills the shared row fields through copyFrom and then replaces
 * description with longDesc, so the detail shows the long description where the row shows
 * shortDesc. A null Subscribe yields null.
 */
package com.garsadex.pocket.subscribe.vo;

import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.common.vo.VoHelper;
import com.garsadex.pocket.subscribe.model.Subscribe;

import java.util.List;

public class SubscribeDetailVo extends SubscribeLineVo {
    public String pushDisplay;
    public String unsubscribeDesc;
    public List<ImJsonParser.ImPictureOrFile> pictures;

    @Override
    public String toString() {
        return "SubscribeDetailVo{" +
                "id=" + subscribeId +
                ", name='" + name + '\'' +
                ", status=" + status +
                '}';
    }

    public static class SubscribeDetailFactory {
        public static SubscribeDetailVo fromSubscribe(Subscribe subscribe) {
            SubscribeDetailVo vo;

            if (subscribe == null) {
                vo = null;
            } else {
                vo = new SubscribeDetailVo();
                copyFrom(subscribe, vo);
                vo.description = subscribe.longDesc;
                vo.pictures = VoHelper.parsePictures(subscribe.pictures);
                vo.pushDisplay = subscribe.pushDisplay;
                vo.unsubscribeDesc = subscribe.unsubscribeDesc;
            }

            return vo;
        }
    }
}
