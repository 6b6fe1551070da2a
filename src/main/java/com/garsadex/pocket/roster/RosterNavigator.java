/*
 * Static helpers that open the person, team and structure screens, each packing its ids into
 * Intent extras and launching through AppRouter. The three person variants share one guard order:
 * a null context does nothing, and a non-positive contactId opens DeletePersionActivity instead of
 * the detail screen.
 */
package com.garsadex.pocket.roster;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.roster.activity.CoStructActivity;
import com.garsadex.pocket.roster.activity.DeletePersionActivity;
import com.garsadex.pocket.roster.activity.PersonDetailActivity;
import com.garsadex.pocket.roster.activity.team.TeamDetailActivity;

public class RosterNavigator {

    /**
     * 显示通讯录/人员详情
     */
    public static void openPersonDetail(Context ctx, long contactId) {
        if (ctx == null) {
            return;
        }
        // Ids of zero or below are treated as no contact, e.g. contactId 0 routes to
        // DeletePersionActivity with no extras.
        if (contactId <= 0) {
            AppRouter.startIntent(ctx, new Intent(ctx, DeletePersionActivity.class));
            return;
        }
        Intent intent = new Intent(ctx, PersonDetailActivity.class);
        intent.putExtra("contactId", contactId);
        AppRouter.startIntent(ctx, intent);
    }

    public static void openPersonDetailHideIm(Context ctx, long contactId, boolean hide) {
        if (ctx == null) {
            return;
        }
        if (contactId <= 0) {
            AppRouter.startIntent(ctx, new Intent(ctx, DeletePersionActivity.class));
            return;
        }
        Intent intent = new Intent(ctx, PersonDetailActivity.class);
        intent.putExtra("contactId", contactId);
        // Same as openPersonDetail but adds the hide_take_im flag alongside contactId.
        intent.putExtra("hide_take_im", hide);
        AppRouter.startIntent(ctx, intent);
    }

    public static void openPersonDetailForResult(Activity ctx, long contactId,int requestCode) {
        if (ctx == null) {
            return;
        }
        // The fallback screen is started with startIntent, not for a result, so requestCode is
        // only used on the positive-id path.
        if (contactId <= 0) {
            AppRouter.startIntent((Context) ctx, new Intent(ctx, DeletePersionActivity.class));
            return;
        }
        Intent intent = new Intent(ctx, PersonDetailActivity.class);
        intent.putExtra("contactId", contactId);
        AppRouter.startIntentForResult(ctx, intent,requestCode);
    }

    /**
     * 打开内部群组/团队详情
     */
    public static void openTeamDetail(FragmentActivity ctx, long serverId) {
        // No null or id check here; serverId goes straight into extra_team_group_id.
        Intent intent = new Intent(ctx, TeamDetailActivity.class);
        intent.putExtra("extra_team_group_id", serverId);
        AppRouter.startIntent((Context) ctx, intent);
    }

    /**
     * 内部群组详情
     */
    public static void openCoStruct(FragmentActivity ctx, String name, int depth) {
        Intent intent = new Intent(ctx, CoStructActivity.class);
        // serverid is always 1L and chooseType always empty; only the name and depth vary per
        // call.
        intent.putExtra("serverid", 1L);
        intent.putExtra("groupname", name);
        intent.putExtra("type", depth);
        intent.putExtra("chooseType", "");
        AppRouter.startIntent((Context) ctx, intent);
    }
}
