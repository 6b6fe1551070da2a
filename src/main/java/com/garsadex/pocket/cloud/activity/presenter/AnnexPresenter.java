package com.garsadex.pocket.cloud.activity.presenter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.garsadex.pocket.cloud.vo.CloudLineVo;
import com.garsadex.pocket.common.vo.AnnexViewItemVo;
import com.garsadex.pocket.common.vo.AnnexViewItemVo.Status;
import com.garsadex.pocket.ui.common.FileDetailActivity.Source;
import com.garsadex.procuratorate.R;

/**
 * Holds the attachment shown on the file detail screen, where it came from, and the state of its
 * action buttons (open, download, copy, share, move to folder).
 */
public class AnnexPresenter {

    private Activity activity;
    private AnnexViewItemVo annex;
    private final Source source;
    private View openView, downloadView, copyView, shareView, folderView;

    public AnnexPresenter(Activity activity, AnnexViewItemVo annex, Source source) {
        this.activity = activity;
        this.annex = annex;
        this.source = source;
    }

    public AnnexViewItemVo getAnnex() {
        return annex;
    }

    public void setAnnex(AnnexViewItemVo annex) {
        this.annex = annex;
    }

    public Source getSource() {
        return source;
    }

    /** Attaches the presenter to the action buttons of the host's content view. */
    public void setListener(Activity host) {
        this.activity = host;
        openView = host.findViewById(R.id.btn_file_open);
        downloadView = host.findViewById(R.id.btn_file_download);
        copyView = host.findViewById(R.id.btn_file_copy);
        shareView = host.findViewById(R.id.btn_file_share);
        folderView = host.findViewById(R.id.btn_file_folder);
    }

    public void setClickListeners(View.OnClickListener open, View.OnClickListener download, View.OnClickListener copy,
            View.OnClickListener share, View.OnClickListener folder) {
        setClick(openView, open);
        setClick(downloadView, download);
        setClick(copyView, copy);
        setClick(shareView, share);
        setClick(folderView, folder);
    }

    private static void setClick(View v, View.OnClickListener l) {
        if (v != null) {
            v.setOnClickListener(l);
        }
    }

    /** Sets the buttons for the file; while a download runs they are disabled. */
    public void bind(boolean pattern, CloudLineVo cloudFile, boolean inProgress) {
        updateButtons(!inProgress, cloudFile, !inProgress && CloudConfigPresenter.canShare(pattern, cloudFile));
    }

    /**
     * Enables or disables open, download and copy; share shows only when allowed, and the folder
     * (move) button only for a file from the cloud.
     */
    public void updateButtons(boolean enabled, CloudLineVo cloudFile, boolean canShare) {
        setEnabled(openView, enabled);
        setEnabled(downloadView, enabled || canPause(annex));
        setEnabled(copyView, enabled);
        if (shareView != null) {
            shareView.setVisibility(canShare ? View.VISIBLE : View.GONE);
        }
        if (folderView != null) {
            folderView.setVisibility(source == Source.CLOUD && cloudFile != null ? View.VISIBLE : View.GONE);
            folderView.setEnabled(enabled);
        }
    }

    private static void setEnabled(View v, boolean enabled) {
        if (v != null) {
            v.setEnabled(enabled);
        }
    }

    /** Not downloaded yet, or the last download failed or was paused. */
    public static boolean canStartDownload(AnnexViewItemVo vo) {
        return vo != null && (vo.status == null || vo.status == Status.DEFAULT || vo.status == Status.FAIL || vo.status == Status.PAUSE);
    }

    /** A download is queued or running. */
    public static boolean canPause(AnnexViewItemVo vo) {
        return vo != null && (vo.status == Status.ACTIVE || vo.status == Status.DOWNLOADING);
    }

    /** A file stored on the server (known by its hash) and not busy downloading can be copied. */
    public static boolean canCopy(AnnexViewItemVo vo) {
        return vo != null && !TextUtils.isEmpty(vo.hashCode) && !canPause(vo);
    }

    /** A file without a server hash, but with an id, can only be moved. */
    public static boolean canMove(AnnexViewItemVo vo) {
        return vo != null && TextUtils.isEmpty(vo.hashCode) && !TextUtils.isEmpty(vo.id) && !canPause(vo);
    }
}
