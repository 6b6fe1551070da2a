/*
 * Draws an expense's approval history as a timeline, one ApprovalInfo per row. getView picks one
 * of three row layouts from stepType: a start node for firstApply, an end node for jump, and a
 * content card for every other type, which bindApprovalInfo fills with avatar, step label, time,
 * status and reason. setStatus and setPaid must be called before the list draws: when status is 3,
 * row 0 is turned into an end node with a paid or unpaid badge. Rows are reused through
 * convertView, so each branch resets the visibility of all three layouts and the badge.
 */
package com.garsadex.pocket.expenses.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseListAdapter;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.ImageWorker2;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.expenses.vo.ExpenseDetailVo.ApprovalInfo;
import com.garsadex.pocket.roster.RosterNavigator;
import com.garsadex.pocket.workflow.widget.ApprovalHeaderView;
import com.garsadex.procuratorate.R;

import java.util.List;

/**
 * 审批流时间线
 */
public class ApprovalTimelineAdapter extends BaseListAdapter<ApprovalInfo> {
    /**
     * Avatar fetcher; displayImageInView also receives the row position, the row view and the
     * parent list.
     */
    private ImageWorker imageLoader3;
    /**
     * Chooses the badge text and background when row 0 is shown as the end node; it is only read
     * when status is 3.
     */
    private boolean paid = false;
    /**
     * Process status; in getView only the value 3 changes the rendering.
     */
    private int status = 0;

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public ApprovalTimelineAdapter(Context context, List<ApprovalInfo> items2) {
        super(context, items2);
        imageLoader3 = new ImageWorker2(context).getImageFetcher();
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows instead of an exception.
        return items2 != null ? items2.size() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused row keeps its earlier views and text, so the code below re-sets visibility and
        // content on every call.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.expenses_timeline_item2, null);
        }
        ApprovalInfo info = items2.get(position);

        RelativeLayout rl_start_layout = (RelativeLayout) convertView.findViewById(R.id.rl_start_layout);
        RelativeLayout rl_end_layout = (RelativeLayout) convertView.findViewById(R.id.rl_end_layout);
        RelativeLayout rl_content_layout = (RelativeLayout) convertView.findViewById(R.id.rl_content_layout);

        // The stepType string picks the layout; equals on the literal means a null or unknown type
        // falls to the last branch and is drawn like a processed step.
        if ("firstApply".equals(info.stepType)) {
            // 开始
            rl_start_layout.setVisibility(View.VISIBLE);
            rl_end_layout.setVisibility(View.GONE);
            rl_content_layout.setVisibility(View.GONE);

            TextView tv_start_name = (TextView) convertView.findViewById(R.id.tv_start_name);
            tv_start_name.setText(info.getStepLabel(context));
        } else if ("jump".equals(info.stepType)) {
            // 结束
            rl_start_layout.setVisibility(View.GONE);
            rl_end_layout.setVisibility(View.VISIBLE);
            rl_content_layout.setVisibility(View.GONE);

            TextView tv_end_name = (TextView) convertView.findViewById(R.id.tv_end_name);
            tv_end_name.setText(info.getStepLabel(context));
        } else if ("currentProcessing".equals(info.stepType)) {
            // 当前审批步骤
            rl_start_layout.setVisibility(View.GONE);
            rl_end_layout.setVisibility(View.GONE);
            rl_content_layout.setVisibility(View.VISIBLE);

            // Bound the same way as a processed step; bindApprovalInfo tells them apart only by
            // the text colour of the status.
            bindApprovalInfo(info, convertView, parent, position);
        } else {
            // 已处理的审批步骤
            rl_start_layout.setVisibility(View.GONE);
            rl_end_layout.setVisibility(View.GONE);
            rl_content_layout.setVisibility(View.VISIBLE);
            bindApprovalInfo(info, convertView, parent, position);
        }

        TextView tv_is_pay = (TextView) convertView.findViewById(R.id.tv_is_pay);
        // Runs after the stepType branches and overrides them for row 0: the end layout is shown
        // with the expenses_apply_end label, while rl_content_layout keeps whatever visibility the
        // branch above gave it.
        if (position == 0 && status == 3) {
            // 状态为3时，首项显示结束节点和支付状态
            rl_start_layout.setVisibility(View.GONE);
            rl_end_layout.setVisibility(View.VISIBLE);
            TextView tv_end_name = (TextView) convertView.findViewById(R.id.tv_end_name);
            tv_end_name.setText(R.string.expenses_apply_end);

            tv_is_pay.setVisibility(View.VISIBLE);
            if (paid) {
                tv_is_pay.setBackgroundResource(R.drawable.pay_bg2);
                tv_is_pay.setText(getStringRes(R.string.pay_state2));
            } else {
                tv_is_pay.setBackgroundResource(R.drawable.pay_bg1);
                tv_is_pay.setText(getStringRes(R.string.pay_state1));
            }
        } else {
            // Null-checked before hiding the badge on every row that is not the status-3 end node.
            if (tv_is_pay != null) {
                tv_is_pay.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Fills the content card: tap action and avatar from createBy, then step label, time, status
     * with its icon and colour, and the reason. Used for every step type except firstApply and
     * jump.
     */
    private void bindApprovalInfo(ApprovalInfo approvalInfo, View v, ViewGroup parent, final int position) {
        ImageView iv_img_head = (ImageView) v.findViewById(R.id.iv_img_head);

        try {


            // A creator makes the avatar open their detail page; without one the listener left
            // from a reused row is cleared.
            if (approvalInfo.createBy != null) {
                final long serverId = approvalInfo.createBy.serverId;
                iv_img_head.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        RosterNavigator.openPersonDetail(context,
                                serverId);
                    }
                });
            } else {
                iv_img_head.setOnClickListener(null);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

        if (approvalInfo.createBy != null) {
            // A deleted creator shows the default avatar; the picture is only loaded for a contact
            // not marked deleted.
            if (approvalInfo.createBy.isDelete() == IsDelete.YES) {
                imageLoader3.setDefaultImage(iv_img_head);
            } else {

                PictureInfo info = PictureInfo.newContactSmall(approvalInfo.createBy.thumbLabel);
                imageLoader3.displayImageInView(info, approvalInfo.createBy.name, iv_img_head, position, v, parent, approvalInfo.createBy.thumbLabel);
            }
        } else {
            PictureInfo info = PictureInfo.newContactSmall(approvalInfo.date);
            // With no creator, a sys_rej step shows the system icon with no tap action and any
            // other step shows the default avatar.
            if ("sys_rej".equals(approvalInfo.stepType)) {
                iv_img_head.setImageResource(R.drawable.sys);
                iv_img_head.setOnClickListener(null);
            } else {
                imageLoader3.setDefaultImage(iv_img_head);
            }
        }

        TextView tv_task_name = (TextView) v.findViewById(R.id.tv_task_name);
        TextView tv_opreator_name = (TextView) v.findViewById(R.id.tv_opreator_name);
        TextView tv_opreator_time = (TextView) v.findViewById(R.id.tv_opreator_time);
        TextView tv_task_content = (TextView) v.findViewById(R.id.tv_task_content);


        // 任务名称
        String stepLabel = approvalInfo.getStepLabel(context);

        // All three "apply start" labels show as expenses_apply_start2; any other label is shown
        // as it is.
        if (getStringRes(R.string.workflow_apply_start).equals(stepLabel)
                || getStringRes(R.string.expenses_apply_start).equals(stepLabel)
                || getStringRes(R.string.expenses_apply_start2).equals(stepLabel)) {
            tv_task_name.setText(R.string.expenses_apply_start2);
        } else {
            tv_task_name.setText(stepLabel);
        }
        // 时间
        if (approvalInfo.approvalId > 0) {
            // 将时间再加8小时显示
            tv_opreator_time.setText(ApprovalHeaderView.formatDateTime(approvalInfo.approvalId + 8 * 3600 * 1000));
        } else {
            tv_opreator_time.setText("");
        }


        // The operator-name view holds the status text, with the status icon drawn to its left.
        tv_opreator_name.setText(approvalInfo.getStatusText(context));
        tv_opreator_name.setCompoundDrawablesWithIntrinsicBounds(approvalInfo.getStatusIcon(), 0, 0, 0);
        // 当前指向
        try {
            // Only the step being processed is drawn in workflow_orange2; every other step uses
            // workflow_333333.
            if ("currentProcessing".equals(approvalInfo.stepType)) {
                tv_opreator_name.setTextColor(context.getResources().getColor(R.color.workflow_orange2));
            } else {
                tv_opreator_name.setTextColor(context.getResources().getColor(R.color.workflow_333333));
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        // 任务描述
        if (!TextUtils.isEmpty(approvalInfo.getReasonText(context))) {
            // Shown only when getReasonText is non-empty; otherwise the view is hidden so the card
            // has no empty reason line.
            tv_task_content.setVisibility(View.VISIBLE);
            tv_task_content.setText(approvalInfo.getReasonText(context));
        } else {
            tv_task_content.setVisibility(View.GONE);

        }

    }

}
