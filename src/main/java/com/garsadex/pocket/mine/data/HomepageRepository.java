package com.garsadex.pocket.mine.data;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.GsonUtils;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.mine.vo.HomepageVo;
import com.garsadex.pocket.mine.vo.WebItemVo;
import com.garsadex.pocket.utils.prefs.PreferenceStore;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 企业主页的内容 (WebItemVo 列表), 按企业保存在本地.
 * <p>
 * 主页的同步与修改 (PB_DcSyncHp / PB_DcUpdateHp) 在协议码表中没有协议码, 不能发往服务端:
 * 编辑后 (图片上传完, 由 DataSender 交来) 只存本地, 主页界面读本地.
 */
public final class HomepageRepository {

    private static final String TAG = "HomepageRepository";
    private static final String PREFS_NAME = "mine_homepage";

    private HomepageRepository() {
    }

    /** 保存编辑后的主页. hasPhoto 为内容中带有已上传的图片. */
    public static void syncHomepage(HomepageVo homepage, boolean hasPhoto) {
        List<WebItemVo> items = homepage == null || homepage.items == null
                ? new ArrayList<WebItemVo>() : homepage.items;
        prefs().putString(key(), GsonUtils.toJson(items));
        AppLogger.warn(TAG, "homepage update has no protocol code; saved locally, items=" + items.size()
                + " hasPhoto=" + hasPhoto);
    }

    /** 本地保存的主页内容, 没有时为空列表. */
    public static List<WebItemVo> loadItems() {
        String json = prefs().getString(key());
        List<WebItemVo> items = json == null ? null
                : GsonUtils.<WebItemVo>parseJsonList(json, new TypeToken<List<WebItemVo>>() {
                }.getType());
        return items == null ? new ArrayList<WebItemVo>() : items;
    }

    private static PreferenceStore prefs() {
        return new PreferenceStore(MoaApplication.getInstance2(), PREFS_NAME);
    }

    private static String key() {
        return "homepage_" + MoaApplication.getInstance2().getCurrentDid();
    }
}
