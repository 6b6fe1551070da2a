/*
 * Builds the help-and-feedback screen from JSON files bundled in the app's assets. loadHelpItems
 * reads the asset named by the intent option's subtitle, or the default home file, and parses it
 * into sections. renderHelpLayout then turns those sections into title rows, tappable link rows
 * and two-column app grids inside a given LinearLayout. A link without a URL reopens the help
 * screen with the link's subtitle, and that subtitle becomes the next asset file name, so pages
 * chain through the assets. findAppDesc supplies the grid descriptions, preferring the caller's
 * built-in app list over the static resource table.
 */
package com.garsadex.pocket.mine.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.garsadex.pocket.ActivityLauncher;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.app.pojo.App;
import com.garsadex.pocket.app.common.AppResources;
import com.garsadex.pocket.common.listener.TouchFeedbackListener;
import com.garsadex.pocket.common.pojo.ConfigureModule;
import com.garsadex.pocket.mine.activity.HelpAndFeedBackActivity;
import com.garsadex.pocket.mine.model.HelpAndFeedBackSection;
import com.garsadex.pocket.mine.wedgit.HelpAndFeedbackDialog;
import com.garsadex.pocket.roster.pojo.PidType;
import com.garsadex.pocket.store.service.StoreModuleService;
import com.garsadex.pocket.ui.common.WebBrowserActivity;
import com.garsadex.pocket.uin.widget.LeftFreeTextImageNormalForm;
import com.garsadex.pocket.uin.widget.OrangeClassifyTitle;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.List;

public class HelpAndFeedBackHelper {

    /**
     * Returns the parsed sections, or null when the asset cannot be opened, cannot be read, or is
     * not valid JSON for a section list. Once the stream has been opened, the finally block closes
     * it on every path.
     */
    public static List<HelpAndFeedBackSection> loadHelpItems(Context context, HelpAndFeedBackActivity.IntentOption option) {

        InputStream is = null;
        try {
            AssetManager assManager = context.getAssets();
            String fileNaneDefault = "help_and_feedback_home.json";
            try {
                // A non-empty subtitle is used directly as an asset path, so a link's subtitle
                // must name a JSON file in assets.
                if (option != null && !TextUtils.isEmpty(option.subtitle)) {
                    is = assManager.open(option.subtitle);
                } else {
                    is = assManager.open(fileNaneDefault);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Returning here still runs the finally block, but the stream is still null, so no
                // close is attempted.
                return null;
            }

            // Lines are appended without separators, which is harmless for JSON because newlines
            // only act as whitespace between tokens.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String tmp;
            while ((tmp = reader.readLine()) != null) {
                sb.append(tmp);
            }

            // Stays null if Gson rejects the text, so a malformed file gives null just like a
            // missing one.
            List<HelpAndFeedBackSection> list = null;
            try {
                Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the generic element type, which Gson
                // needs in order to build HelpAndFeedBackSection objects instead of maps.
                Type type = new TypeToken<List<HelpAndFeedBackSection>>() {
                }.getType();
                list = gson.fromJson(sb.toString(), type);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            return list;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 显示帮助栏目的item
     */
    public static void renderHelpLayout(final Activity activity, boolean isBoss, LinearLayout layout, List<HelpAndFeedBackSection> list, final List<App> listForRend, final HelpAndFeedBackActivity.IntentOption option) {
        // Clearing first lets the same layout be rendered again without duplicating rows. option
        // and list must be non-null, since both are dereferenced without checks.
        layout.removeAllViews();
        PidType pType = MoaApplication.getInstance2().getCurrentContact().pidType;
        // An admin contact is treated as a boss whatever the caller passed, which unlocks both the
        // admin-only sections and the type 87 apps below.
        if (pType != null && ((pType == PidType.ADMIN))) {
            isBoss = true;
        }
        for (HelpAndFeedBackSection section : list) {
            // Sections marked extra are hidden unless the option asks for them.
            if (!option.showExtra && section.isExtra())
                continue;

            // 判断栏目权限
            if ((isBoss && section.isAdminOnly()) || !section.isAdminOnly()) {
                // Remembered so that the first row can add a top margin when no title view sits
                // above it.
                boolean titleNotEmpty = false;
                if (!TextUtils.isEmpty(section.getTitle())) {
                    titleNotEmpty = true;
                    OrangeClassifyTitle titleView = new OrangeClassifyTitle(activity);
                    titleView.setText(section.getTitle());
                    titleView.showTopDivider(false);
                    layout.addView(titleView);
                }
                // 栏目下有内容
                if (section.isLinkSection()) {
                    // 判断item中有可显示内容
                    if (CollectionUtils.isNotEmpty(section.getLinks())) {
                        // Links are separated by indented bottom dividers. The first link adds a
                        // full-width top divider, and the last link's bottom divider is full
                        // width, closing the group.
                        for (int i = 0; i < section.getLinks().size(); i++) {
                            final HelpAndFeedBackSection.HelpAndFeedBackLink link = section.getLinks().get(i);
                            LeftFreeTextImageNormalForm leftFreeTextImageNormalForm = new LeftFreeTextImageNormalForm(activity);
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            leftFreeTextImageNormalForm.showBottomDivider(true);
                            leftFreeTextImageNormalForm.setBottomDividerIndent(true);
                            leftFreeTextImageNormalForm.setName(link.getName());
                            leftFreeTextImageNormalForm.setNameTextColor((activity.getResources().getColor(R.color.app_help_and_feedback_item_name)));
                            leftFreeTextImageNormalForm.setNameTextSize(activity.getResources().getDimensionPixelOffset(R.dimen.app_help_and_feedback_item_name));
                            if (i == 0) {
                                leftFreeTextImageNormalForm.showTopDivider(true);
                                leftFreeTextImageNormalForm.setTopDividerIndent(false);
                                if (!titleNotEmpty) {
                                    layoutParams.setMargins(0, activity.getResources().getDimensionPixelOffset(R.dimen.public_form_margin_7), 0, 0);
                                }
                            }
                            if (i == section.getLinks().size() - 1) {
                                leftFreeTextImageNormalForm.setBottomDividerIndent(false);
                            }
                            layout.addView(leftFreeTextImageNormalForm, layoutParams);
                            leftFreeTextImageNormalForm.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // A URL opens the in-app browser. Otherwise the link leads to
                                    // a nested help page whose asset file is the link's subtitle,
                                    // while showExtra, showFeedback and the title carry over from
                                    // the current option.
                                    if (!TextUtils.isEmpty(link.getUrl())) {
                                        Intent intent = new Intent(activity,
                                                WebBrowserActivity.class);
                                        intent.putExtra("extra_url",
                                                link.getUrl());
                                        activity.startActivity(intent);
                                    } else {
                                        ActivityLauncher.startHelpAndFeedBack(activity, new HelpAndFeedBackActivity.IntentOptionBuilder().setShowExtra(option.showExtra)
                                                .setShowFeedback(option.showFeedback).setTitle(option.title).setSubtitle(link.getSubtitle()).build());
                                    }
                                }
                            });
                        }
                    }
                }
                // 栏目下没有子内容 为应用
                else {
                    if (CollectionUtils.isNotEmpty(section.getApps())) {
                        LayoutInflater inflater = LayoutInflater.from(activity);
                        // Conditional apps whose requirement fails are removed from the section's
                        // own list, so the change persists in the passed-in data. Decrementing i
                        // after a removal re-examines the item that shifted into that slot. Type
                        // 87 needs the boss flag, type 80 needs the DC_PLAN_WORK module, and any
                        // other conditional type is always removed because show stays false.
                        for (int i = 0; i < section.getApps().size(); i++) {
                            final HelpAndFeedBackSection.HelpAndFeedBackApp app = section.getApps().get(i);
                            // conditional apps stay only when their requirement is met
                            if (app.isConditional()) {
                                boolean show = false;
                                switch (app.getServerType()) {
                                    case 87:
                                        if (isBoss) {
                                            show = true;
                                        }
                                        break;
                                    case 80:
                                        if (StoreModuleService.isModuleEnabled(ConfigureModule.DC_PLAN_WORK)) {
                                            show = true;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                if (!show) {
                                    section.getApps().remove(i);
                                    i--;
                                }
                            }
                        }

                        // Lays out the remaining apps two per row. With five apps, rows start at i
                        // = 0, 2 and 4, and the last row fills only its left cell.
                        for (int i = 0; i < section.getApps().size(); i += 2) {
                            View view = inflater.inflate(R.layout.view_help_and_feedback_grid_row, null);
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            if (i == 0) {
                                if (!titleNotEmpty) {
                                    layoutParams.setMargins(0, activity.getResources().getDimensionPixelOffset(R.dimen.public_form_margin_7), 0, 0);
                                }
                            } else {
                                // Only the first row keeps its top line.
                                view.findViewById(R.id.top_line).setVisibility(View.GONE);
                            }

                            HelpAndFeedBackSection.HelpAndFeedBackApp appItem = section.getApps().get(i);
                            TextView appName = (TextView) view.findViewById(R.id.left_app_name);
                            TextView appInfo = (TextView) view.findViewById(R.id.left_app_info);
                            appName.setText(appItem.getName());
                            appInfo.setText(findAppDesc(listForRend, appItem.getServerType()));
                            View leftObjView = view.findViewById(R.id.left);
                            leftObjView.setOnTouchListener(new TouchFeedbackListener());
                            final HelpAndFeedBackSection.HelpAndFeedBackApp finalAppItem = appItem;
                            // isBoss is reassigned above, so it is not effectively final; this
                            // copy lets the anonymous listener capture it.
                            final boolean finalIsBoss = isBoss;
                            leftObjView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    HelpAndFeedbackDialog helpAndFeedbackDialog = new HelpAndFeedbackDialog(activity);
                                    helpAndFeedbackDialog.setData(finalAppItem, finalIsBoss);
                                    helpAndFeedbackDialog.show();
                                }
                            });
                            // The right cell is filled only when an app exists at i + 1. With an
                            // odd count, the last row's right cell gets no name, description or
                            // click handler.
                            if (i + 1 < section.getApps().size()) {
                                appItem = section.getApps().get(i + 1);
                                final HelpAndFeedBackSection.HelpAndFeedBackApp finalRightAppItem = appItem;
                                appName = (TextView) view.findViewById(R.id.right_app_name);
                                appInfo = (TextView) view.findViewById(R.id.right_app_info);
                                appName.setText(appItem.getName());
                                appInfo.setText(findAppDesc(listForRend, appItem.getServerType()));
                                View rightObjView = view.findViewById(R.id.right);
                                rightObjView.setOnTouchListener(new TouchFeedbackListener());
                                final boolean finalIsBoss1 = isBoss;
                                rightObjView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        HelpAndFeedbackDialog helpAndFeedbackDialog = new HelpAndFeedbackDialog(activity);
                                        helpAndFeedbackDialog.setData(finalRightAppItem, finalIsBoss1);
                                        helpAndFeedbackDialog.show();
                                    }
                                });
                            }

                            // The last row gets the full-width bottom line and every other row
                            // gets the short one. With five apps, i = 4 gives 6 >= 5 (long), while
                            // i = 2 gives 4 < 5 (short).
                            if (i + 2 >= section.getApps().size()) {
                                view.findViewById(R.id.bottom_long_line).setVisibility(View.VISIBLE);
                                view.findViewById(R.id.bottom_short_line).setVisibility(View.GONE);
                            } else {
                                view.findViewById(R.id.bottom_long_line).setVisibility(View.GONE);
                                view.findViewById(R.id.bottom_short_line).setVisibility(View.VISIBLE);
                            }
                            layout.addView(view, layoutParams);

                        }
                    }
                }
            }

        }
    }

    /**
     * Returns the description of the first built-in app in listForRend whose server type matches.
     * It falls back to AppResources when the list is empty or has no match.
     */
    private static String findAppDesc(List<App> listForRend, int serverType) {
        if (CollectionUtils.isNotEmpty(listForRend)) {
            for (App app : listForRend) {
                if (app != null
                        && app.appType == App.AppType.BUILTIN
                        && app.builtInAppInfo != null
                        && app.builtInAppInfo.servertype == serverType) {
                    return app.appDesc;
                }
            }
        }
        return AppResources.getAppDesc(serverType);
    }
}
