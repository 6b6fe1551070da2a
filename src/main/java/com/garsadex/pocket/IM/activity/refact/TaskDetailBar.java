/*
 * Drives a collapsible detail strip on a chat screen. It parses a JSON detail string, fills a
 * title and subtitle, and makes the strip open a workflow approval or mission screen when tapped.
 * showDetail picks the layout from the keys present: processId, taskInstId and taskOrigin for a
 * workflow, taskid for a mission, and otherwise a plain fallback showing a fixed string.
 * showDetail also sets a title-bar click handler that expands, collapses or re-runs the detail.
 * expandDetail and collapseDetail slide the container along translationY and rotate the arrow;
 * isCollapsing blocks repeated collapses, and isDetailLoaded tells the title click whether to
 * expand or call showDetail again.
 */
package com.garsadex.pocket.IM.activity.refact;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.IM.ChatNavigator.ChatSourceType;
import com.garsadex.pocket.notify.richtext.RichTextCodec;
import com.garsadex.procuratorate.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskDetailBar {

    private Activity activity;
    private TextView tvTitle;           // 标题
    private TextView tvSubtitle;           // 标题
    private TextView tvBadge;           // 小红点
    private LinearLayout detailContainer;     // 内容容器
    private RelativeLayout titleBar;
    private ImageView arrowView;

    /**
     * Set to WORKFLOW or MISSION by showDetail. The plain fallback leaves the previous value
     * unchanged.
     */
    private ChatSourceType detailType;

    /**
     * Becomes true only in bindWorkflowClick. Mission and plain details leave it false, so a tap
     * on the title bar while collapsed re-runs showDetail instead of just expanding.
     */
    private boolean isDetailLoaded;


    /**
     * True from the start of a collapse until expandDetail runs. While true, further collapse
     * calls return immediately.
     */
    private boolean isCollapsing;

    /**
     * @param animate 动画类型
     */
    public void showDetail(final String detail, boolean animate) {

        // 获取组件
        activity.findViewById(R.id.check_detail);

        try {
            // A string that is not a JSON object throws here and is only printed. Nothing is
            // displayed, yet the title-bar click handler below is still installed.
            JSONObject detailObj = new JSONObject(detail);

            // All three keys must be present for the workflow layout; a detail with only some of
            // them and no taskid falls to the plain fallback.
            if (detailObj.has("processId") && detailObj.has("taskInstId")
                    && detailObj.has("taskOrigin")) {

                showWorkflowDetail(detailObj, animate);

                detailType = ChatSourceType.WORKFLOW;

            } else if (detailObj.has("taskid")) {

                showMissionDetail(detailObj, animate);

                detailType = ChatSourceType.MISSION;

            }else {

                showPlainDetail(detail, animate);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Each call replaces the title-bar listener, which keeps the latest detail string for a
        // later reload.
        titleBar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // INVISIBLE is the collapsed state; it is set at the end of the collapse
                // animation.
                if (detailContainer.getVisibility() == View.INVISIBLE) {
                    if (isDetailLoaded) {
                        expandDetail();
                    } else {
                        showDetail(detail, true);
                    }

                } else {
                    Log.i("Mission", "onClick");
                    collapseDetail();
                }

            }
        });
    }

    public void showPlainDetail(final String detail, boolean animate) {

        // 显示标题
        {
            tvTitle.setSingleLine(false);
            tvTitle.setMaxLines(2);

            tvSubtitle.setVisibility(View.GONE);

            // 显示展开按钮
            arrowView.setVisibility(View.VISIBLE);

            // 调整内容区域
            {
                // A container that has no measured height yet is simply made visible without
                // sliding; otherwise expandDetail animates it in.
                int detailHeight = detailContainer.getHeight();
                if (animate) {
                    if (detailHeight == 0) {
                        detailContainer.setVisibility(View.VISIBLE);
                    } else {
                        expandDetail();
                    }
                } else {
                    // Without animation, only the arrow turns to 180 degrees and the container's
                    // visibility is left as it is.
                    com.nineoldandroids.view.ViewPropertyAnimator.animate(arrowView).rotation(180f);
                }
            }

            isDetailLoaded = false;
            // The plain fallback shows a fixed string resource instead of any part of the detail.
            tvTitle.setText(R.string.version_is_old);
            if (tvBadge != null) {
                tvBadge.setVisibility(View.GONE);
            }

        }
    }

    public void showWorkflowDetail(JSONObject detailObj, boolean animate) throws JSONException {

        isDetailLoaded = false;
        // A missing or non-array "info" throws a JSONException, which showDetail catches, so
        // nothing after this point runs.
        JSONArray info = detailObj.getJSONArray("info");
        // With an empty info array, the text and arrow are left unchanged, but the click binding
        // below still happens.
        if (info.length() <= 0) {

            // 啥也不干
        } else {
            // One entry becomes a two-line title with no subtitle; two entries become title and
            // subtitle; with three or more, only the first two are used.
            if (info.length() == 1) {
                String infoStr = info.getString(0);
                if (infoStr == null) {
                    infoStr = "";
                }
                tvTitle.setSingleLine(false);
                tvTitle.setMaxLines(2);
                tvTitle.setText(RichTextCodec.toPlainText(infoStr));

                tvSubtitle.setVisibility(View.GONE);

            } else if (info.length() == 2) {
                String name = info.getString(0);
                if (name == null) {
                    name = "";
                }
                tvTitle.setText(RichTextCodec.toPlainText(name));

                String content = info.getString(1);
                content = RichTextCodec.toPlainText(content);

                tvSubtitle.setText(content);
            } else {
                String name = info.getString(0);
                if (name == null) {
                    name = "";
                }
                String content = info.getString(1);
                if(content == null) {
                    content = "";
                }

                tvTitle.setText(RichTextCodec.toPlainText(name));
                tvSubtitle.setText(RichTextCodec.toPlainText(content));
            }

            // 显示展开按钮
            arrowView.setVisibility(View.VISIBLE);

            // 调整内容区域
            {
                int detailHeight = detailContainer.getHeight();
                if (animate) {
                    if (detailHeight == 0) {
                        detailContainer.setVisibility(View.VISIBLE);
                    } else {
                        expandDetail();

                    }
                } else {
                    com.nineoldandroids.view.ViewPropertyAnimator.animate(arrowView).rotation(180f);
                }
            }

        }
        // Binding the click also marks the detail as loaded, even when info was empty.
        bindWorkflowClick(detailObj);

    }

    public void showMissionDetail(JSONObject detailObj, boolean animate) throws JSONException {
        isDetailLoaded = false;
        long taskId = 0;
        String name = "";
        String content = "";
        // Missing keys keep their defaults: taskId 0 and empty strings. The title reads "name :
        // content", for example "Review : draft".
        if (detailObj.has("taskid")) {
            taskId = detailObj.getLong("taskid");
        }

        if (detailObj.has("name")) {
            name = detailObj.getString("name");
        }
        if(detailObj.has("content")) {
            content = detailObj.getString("content");
        }

        tvTitle.setText(RichTextCodec.toPlainText(name + " : " + content));
        tvTitle.setSingleLine(false);
        tvTitle.setMaxLines(2);
        tvSubtitle.setVisibility(View.GONE);

        // 显示展开按钮
        arrowView.setVisibility(View.VISIBLE);

        // 调整内容区域
        {
            int detailHeight = detailContainer.getHeight();
            if (animate) {
                if (detailHeight == 0) {
                    detailContainer.setVisibility(View.VISIBLE);
                } else {
                    expandDetail();
                }
            } else {
                com.nineoldandroids.view.ViewPropertyAnimator.animate(arrowView).rotation(180f);
            }

        }
        // The listener needs a final copy of the parsed id.
        final long taskIdFinal = taskId;
        detailContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppRouter.MissionIntents.startMissionDetails(activity, taskIdFinal, MoaChatActivity.class, MoaChatActivity.class, false);
            }
        });
    }

    public void expandDetail() {
        isCollapsing = false;

        // If the container is already visible, the only effect is clearing isCollapsing.
        if (detailContainer.getVisibility() != View.VISIBLE) {
            detailContainer.setVisibility(View.VISIBLE);
            // 箭头翻转动画
            com.nineoldandroids.view.ViewPropertyAnimator.animate(arrowView).rotation(0f);

            // The container slides from one full height above its resting place down to 0 while
            // the arrow turns back to 0 degrees.
            float[] values = {-detailContainer.getHeight(), 0};
            com.nineoldandroids.animation.ObjectAnimator anim = com.nineoldandroids.animation.ObjectAnimator.ofFloat(detailContainer, "translationY", values);
            anim.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                }

                @Override
                public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {
                }

                @Override
                public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                }

                @Override
                public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
                }
            });
            anim.start();
        }

    }


    public void collapseDetail() {

        Log.i("Mission", "dismissDetailTitle");

        if (isCollapsing) {
            return;
        }
        isCollapsing = true;


        // If the container is already INVISIBLE, nothing animates, and isCollapsing stays true
        // until expandDetail clears it.
        if (detailContainer.getVisibility() != View.INVISIBLE) {

            try {
                // onCollapseDone runs on a new background thread as soon as the collapse starts,
                // not after the animation ends, so an override must not touch views. An
                // OutOfMemoryError while creating the thread is swallowed and the animation still
                // runs.
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        onCollapseDone();
                    }
                });
                t.start();
            }catch (OutOfMemoryError e) {
                ;
            }
            com.nineoldandroids.view.ViewPropertyAnimator.animate(arrowView).rotation(180f);

            // Slides the container up by its own height, the reverse of expandDetail.
            float[] values = {0, -detailContainer.getHeight()};
            com.nineoldandroids.animation.ObjectAnimator anim = com.nineoldandroids.animation.ObjectAnimator.ofFloat(detailContainer, "translationY", values);
            anim.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                }

                @Override
                public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {
                }

                @Override
                public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                    // INVISIBLE rather than GONE keeps the container's layout space, and it is the
                    // state the title click checks for.
                    detailContainer.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {

                }
            });
            anim.start();
        }

    }

    /**
     * Hook for subclasses, called from the background thread started in collapseDetail.
     */
    public void onCollapseDone() {

    }

    public void bindWorkflowClick(JSONObject detailObj) throws JSONException {

        // showDetail has already checked that these three keys exist before this method is
        // reached.
        final String processId = detailObj.getString("processId");
        final String taskOrigin = detailObj.getString("taskOrigin");
        final String taskInstId = detailObj.getString("taskInstId");
        detailContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppRouter.WorkflowIntents.startApprovalActivity(activity, processId, taskInstId, taskOrigin, true, "enter_from_assist");

            }
        });
        // After this, a tap on the collapsed title bar only expands the strip instead of
        // re-running showDetail.
        isDetailLoaded = true;
    }
}
