/*
 * Starts the search screens with Intents. The search type is passed as its enum name under
 * "target_search", along with an optional Parcelable or a set of Long values as an extra. The
 * message list for ManyMsgActivity instead goes through the SearchCache singleton, which that
 * activity copies out and empties when it starts. The landscape variant opens a separate subclass
 * of SearchMainActivity with the same extras.
 */
package com.garsadex.pocket.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.garsadex.pocket.common.SearchCache;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.search.activity.ManyMsgActivity;
import com.garsadex.pocket.search.activity.SearchMainActivity;
import com.garsadex.pocket.search.activity.SearchMainLandSpaceActivity;
import com.garsadex.pocket.search.module.SearchType;
import com.garsadex.pocket.search.vo.SearchImLineVo;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public class SearchLauncher {
    public static void showManyMessages(Context context, ArrayList<SearchImLineVo> list, String keyword) {
        Intent intent = new Intent(context, ManyMsgActivity.class);
        intent.putExtra("keyword", keyword);
        // The list goes into the shared cache rather than the Intent, and it must be set before
        // startActivity because ManyMsgActivity copies it out in readIntent.
        SearchCache.getInstance().setImLines(list);
        context.startActivity(intent);
    }

    public static void startSearch(Context context, @NonNull SearchType searchType, Parcelable parcelable) {
        // A null type is logged and no screen opens, since searchType.name() below would throw on
        // it.
        if (searchType == null) {
            AppLogger.error("SearchIntentManager", "进入全局搜索指定模块异常:" + searchType);
            return;
        }
        Intent intent = new Intent(context, SearchMainActivity.class);
        intent.putExtra("target_search", searchType.name());
        intent.putExtra("extra_param_extra", parcelable);
        context.startActivity(intent);
    }

    /**
     * Uses the same extras as startSearch, and the request code i is returned to the caller's
     * onActivityResult.
     */
    public static void startSearchForResult(Activity activity, @NonNull SearchType searchType, Parcelable parcelable, int i) {
        if (searchType == null) {
            AppLogger.error("SearchIntentManager", "进入全局搜索指定模块异常:" + searchType);
            return;
        }
        Intent intent = new Intent(activity, SearchMainActivity.class);
        intent.putExtra("target_search", searchType.name());
        intent.putExtra("extra_param_extra", parcelable);
        activity.startActivityForResult(intent, i);
    }

    /**
     * A null activity makes this do nothing. The set of Long values goes under "intent_for_result"
     * as a Serializable extra, and no Parcelable extra is added.
     */
    public static void startAtMemberSearch(Activity activity, LinkedHashSet<Long> linkedHashSet, int i) {
        if (activity != null) {
            SearchType searchType = SearchType.AT_MEMBER;
            Intent intent = new Intent(activity, SearchMainActivity.class);
            intent.putExtra("target_search", searchType.name());
            intent.putExtra("intent_for_result", linkedHashSet);
            activity.startActivityForResult(intent, i);
        }
    }

    public static void startLandscapeSearch(Activity activity, @NonNull SearchType searchType, Parcelable parcelable, int i) {
        if (searchType == null) {
            AppLogger.error("SearchIntentManager", "进入全局搜索指定模块异常:" + searchType);
            return;
        }
        Intent intent = new Intent(activity, SearchMainLandSpaceActivity.class);
        intent.putExtra("target_search", searchType.name());
        intent.putExtra("extra_param_extra", parcelable);
        activity.startActivityForResult(intent, i);
    }
}
