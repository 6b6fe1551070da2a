/*
 * A dialog built on PocketDialog that supplies a layout id for each of its title, content and
 * button areas. Each matching bind method looks up the views inside that inflated area. Both
 * buttons close the dialog first and then pass the click to an optional OnClick callback, so
 * callers only react to the choice and never dismiss the dialog themselves.
 */
package com.garsadex.pocket.worktrack.wedgit;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.sangforwidget.dialog.PocketDialog;
import com.garsadex.procuratorate.R;

/**
 * 此类已经不使用
 */
@Deprecated
public class WorkTrackDialog extends PocketDialog {

    private TextView contactNameView;
    private TextView contactPartView;
    private ImageView headerImage;
    private TextView staffNameView;
    private LinearLayout contentLayout;

    // 两个按钮的点击监听事件
    private OnClick yesClickListener;
    private OnClick noClickListener;

    /**
     * 按钮点击的接口类
     */
    public interface OnClick {
        /**
         * Receives the view of the button that was tapped, and is called only after the dialog has
         * been dismissed.
         */
        public void onClick(View view);
    }

    /**
     * Protected, so instances come only from subclasses or from classes in this package.
     */
    protected WorkTrackDialog() {
        super(null);
    }

    @Override
    protected Integer getTitleLayoutId() {
        return R.layout.layout_work_track_dialog_title;
    }

    @Override
    protected void bindTitle(View titleView) {
        titleView.setBackgroundColor(getContext().getResources().getColor(R.color.transparent_80));
        contactNameView = (TextView) titleView.findViewById(R.id.tv_work_track_dialog_contact_name);
        contactPartView = (TextView) titleView.findViewById(R.id.tv_work_track_dialog_contact_part);
        headerImage = (ImageView) titleView.findViewById(R.id.iv_user_header);

    }

    /**
     * Returns null instead of a TextView; the header views are found in bindTitle from the custom
     * title layout.
     */
    @Override
    protected TextView getTitleView() {
        return null;
    }

    @Override
    protected Integer getContentLayoutId() {
        return R.layout.layout_work_track_dialog_content;
    }

    @Override
    protected void bindContent(View contentView) {
        contentLayout = (LinearLayout) contentView.findViewById(R.id.ll_work_track_dialog_content);
        staffNameView = (TextView) contentView.findViewById(R.id.tv_staff_name);

    }

    @Override
    protected Integer getButtonLayoutId() {
        return R.layout.layout_work_track_dialog_button;
    }

    @Override
    protected void bindButtons(View btnView) {

        Button yesBtn = (Button) btnView.findViewById(R.id.btn_yes);
        // The no button is cast only to TextView, so its layout may use any text view, while the
        // yes button must be a Button.
        TextView noBtn = (TextView) btnView.findViewById(R.id.btn_no);

        yesBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismiss runs before the callback, and a null listener makes the tap a plain
                // close.
                dismiss();
                if (yesClickListener != null) {
                    yesClickListener.onClick(v);
                }
            }
        });

        noBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                if (noClickListener != null) {
                    noClickListener.onClick(v);
                }
            }
        });
    }

}
