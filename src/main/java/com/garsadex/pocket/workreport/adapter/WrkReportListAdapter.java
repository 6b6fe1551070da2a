/*
 * Binds each work report row through a WrkReportItemController kept in the row's ViewHolder. On
 * first inflation it finds every child view, creates the controller with the image loaders current
 * at that moment, switches it to summary mode and hands it the holder. Later binds reuse the
 * holder and pass in the latest bind-data parameter and the report. Reports whose send failed show
 * a bar whose retry and delete buttons forward that report to the OnItemActionListener.
 */
package com.garsadex.pocket.workreport.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.common.pojo.SendStatus;
import com.garsadex.pocket.ui.common.AnnexView;
import com.garsadex.pocket.ui.common.ContactTextView;
import com.garsadex.pocket.uin.widget.FlexiblePictureLayout;
import com.garsadex.pocket.workreport.activity.WrkReportItemController;
import com.garsadex.pocket.workreport.vo.WrkReportVo;
import com.garsadex.pocket.workreport.wedgit.FlexboxLayoutView;
import com.garsadex.pocket.workreport.wedgit.MyFormMultiContentView;
import com.garsadex.procuratorate.R;

import java.util.List;

/**
 * 工作汇报列表: 每行由 WrkReportItemController 填充; 发送失败的汇报显示"重发""删除".
 */
public class WrkReportListAdapter extends WrkReportBaseAdapter {

    /**
     * Receives the retry and delete taps from failed rows. While no listener is set, those taps do
     * nothing.
     */
    public interface OnItemActionListener {
        void onRetry(WrkReportVo vo);

        void onDelete(WrkReportVo vo);
    }

    /** 一行的各个 view, 由 WrkReportItemController.bindViewsFromHolder 使用 */
    public static class ViewHolder {
        public ImageView topLine, headImage, bottomLine, attitudeImage;
        public ContactTextView userName;
        public TextView subText, dateText, contentText, legworkNumber;
        public MyFormMultiContentView multiContentView;
        public FlexiblePictureLayout pictureLayout;
        public LinearLayout extraLayout;
        public FrameLayout lookContainer, commentContainer, repostContainer;
        public TextView lookButton, commentButton, repostButton;
        public AnnexView attachView;
        public FlexboxLayoutView bindDataLayout;
        /**
         * These fields are package-private so that ReportListAdapter, in the same package, can
         * reach the controller through the row's tag.
         */
        View failedBar;
        TextView retryButton, deleteButton;
        WrkReportItemController controller;
    }

    private final LayoutInflater inflater;
    private OnItemActionListener itemActionListener;

    public WrkReportListAdapter(Activity activity, List<WrkReportVo> reports) {
        super(activity, reports);
        this.inflater = LayoutInflater.from(activity);
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        this.itemActionListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The row is inflated without attaching it; the list view adds it itself.
            convertView = inflater.inflate(R.layout.item_wrkreport_list, parent, false);
            holder = new ViewHolder();
            holder.topLine = (ImageView) convertView.findViewById(R.id.img_line_top);
            holder.headImage = (ImageView) convertView.findViewById(R.id.img_head);
            holder.userName = (ContactTextView) convertView.findViewById(R.id.txt_user_name);
            holder.subText = (TextView) convertView.findViewById(R.id.txt_sub_text);
            holder.dateText = (TextView) convertView.findViewById(R.id.txt_date);
            holder.contentText = (TextView) convertView.findViewById(R.id.txt_wrkreport_content);
            holder.multiContentView = (MyFormMultiContentView) convertView.findViewById(R.id.myform_multi_content_view);
            holder.legworkNumber = (TextView) convertView.findViewById(R.id.txt_legwrk_number);
            holder.bottomLine = (ImageView) convertView.findViewById(R.id.img_line_bottom);
            holder.pictureLayout = (FlexiblePictureLayout) convertView.findViewById(R.id.gl_photo_container);
            holder.attitudeImage = (ImageView) convertView.findViewById(R.id.img_attitude_container);
            holder.extraLayout = (LinearLayout) convertView.findViewById(R.id.ll_extra);
            holder.lookContainer = (FrameLayout) convertView.findViewById(R.id.frame_look_container);
            holder.commentContainer = (FrameLayout) convertView.findViewById(R.id.frame_comment_container);
            holder.repostContainer = (FrameLayout) convertView.findViewById(R.id.frame_repost_container);
            holder.lookButton = (TextView) convertView.findViewById(R.id.btn_look);
            holder.commentButton = (TextView) convertView.findViewById(R.id.btn_comment);
            holder.repostButton = (TextView) convertView.findViewById(R.id.btn_repost);
            holder.attachView = (AnnexView) convertView.findViewById(R.id.attach_view);
            holder.bindDataLayout = (FlexboxLayoutView) convertView.findViewById(R.id.fbl_workreport_binddata);
            holder.failedBar = convertView.findViewById(R.id.ll_send_failed);
            holder.retryButton = (TextView) convertView.findViewById(R.id.txt_retry);
            holder.deleteButton = (TextView) convertView.findViewById(R.id.txt_delete);
            // The loaders are captured here, once per inflated row. Calls to setImageCache or
            // setImageWorker made after rows exist therefore do not reach those rows.
            holder.controller = new WrkReportItemController(imageCache, imageWorker);
            holder.controller.setSummaryOnly(true);
            // The controller takes its views from the holder, so every field above has to be found
            // before this call.
            holder.controller.bindViewsFromHolder(holder);
            // The tag lets later getView calls, and ReportListAdapter, find the holder of a reused
            // row.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final WrkReportVo vo = getItem(position);
        // Unlike the loaders, this parameter is set on every bind, so setBindDataParam reaches
        // rows already on screen.
        holder.controller.setBindDataParam(bindDataParam);
        holder.controller.bindReport(vo);

        // A null report is treated as not failed, which hides the bar and clears both listeners.
        boolean failed = vo != null && vo.sendStatus == SendStatus.FAILURE;
        holder.failedBar.setVisibility(failed ? View.VISIBLE : View.GONE);
        // The listeners are set or cleared on every bind. Otherwise a recycled row could keep a
        // listener that holds the report it showed before.
        holder.retryButton.setOnClickListener(failed ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so one set after the row was bound still
                // receives the tap.
                if (itemActionListener != null) {
                    itemActionListener.onRetry(vo);
                }
            }
        } : null);
        holder.deleteButton.setOnClickListener(failed ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemActionListener != null) {
                    itemActionListener.onDelete(vo);
                }
            }
        } : null);
        return convertView;
    }
}
