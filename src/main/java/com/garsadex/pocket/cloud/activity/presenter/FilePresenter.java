package com.garsadex.pocket.cloud.activity.presenter;

import java.io.File;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.garsadex.pocket.cloud.vo.CloudLineVo;
import com.garsadex.pocket.common.vo.AnnexViewItemVo;
import com.garsadex.pocket.download.DownloadUtils;
import com.garsadex.pocket.download.service.DownloadManager;
import com.garsadex.pocket.download.service.DownloadService;

/**
 * Downloads one attachment (by its hash) for a viewer screen and reports the download to its
 * FileView. Files of pattern mode go to their own cache directory.
 */
public class FilePresenter {

    /** Sub-directory of the download directory for files of pattern mode. */
    public static final String PATTERN_DIR = "pattern";

    public interface FileView {
        void onDownloadStart();

        void onDownloadPaused();

        void onDownloadFinished();

        void onDownloadFailed(String message);

        void onDownloadCancelled();

        void onProgress(int percent, long total, long current);

        /** Name the file is saved under, from the attachment name. */
        String convertName(String name);
    }

    private final DownloadManager downloader;
    private FileView view;
    private AnnexViewItemVo annex;
    private CloudLineVo cloudLine;
    private boolean pattern;

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (view == null || annex == null || !(msg.obj instanceof DownloadService.DownloadServiceParam)) {
                return;
            }
            DownloadService.DownloadServiceParam param = (DownloadService.DownloadServiceParam) msg.obj;
            Object[] params = param.getParams();
            // Other files' messages share the downloader handler.
            if (params == null || params.length == 0 || !annex.hashCode.equals(params[0])) {
                return;
            }
            switch (param.getType()) {
            case ADD:
            case START:
                view.onDownloadStart();
                break;
            case LOADING:
                long total = (Long) params[1];
                long current = (Long) params[2];
                view.onProgress(total > 0 ? (int) (100d * current / total) : 0, total, current);
                break;
            case STOP:
                view.onDownloadPaused();
                break;
            case FAILURE:
                view.onDownloadFailed(params.length > 1 ? (String) params[1] : null);
                break;
            case SUCCESS:
                view.onDownloadFinished();
                break;
            default:
                break;
            }
        }
    };

    public FilePresenter(Context context) {
        downloader = DownloadManager.getInstance(context);
    }

    public void setView(FileView view) {
        this.view = view;
    }

    public void setAnnex(AnnexViewItemVo annex) {
        this.annex = annex;
    }

    public AnnexViewItemVo getFileVo() {
        return annex;
    }

    public void setCloudLine(CloudLineVo cloudLine) {
        this.cloudLine = cloudLine;
    }

    public CloudLineVo getCloudLine() {
        return cloudLine;
    }

    private String fileName() {
        if (annex == null || TextUtils.isEmpty(annex.name)) {
            return null;
        }
        return view != null ? view.convertName(annex.name) : annex.name;
    }

    /** Local copy of a normal download, or null when there is no storage or no name. */
    public File getCacheFile() {
        String name = fileName();
        return name == null ? null : DownloadUtils.getDownloadFile(name);
    }

    /** Local copy of a pattern mode download. */
    public File getPatternCacheFile() {
        String name = fileName();
        File dir = DownloadUtils.getDownloadDir();
        return name == null || dir == null ? null : new File(new File(dir, PATTERN_DIR), name);
    }

    /** The file of the last started download. */
    public File getDownloadedFile() {
        return pattern ? getPatternCacheFile() : getCacheFile();
    }

    public void download() {
        start(false);
    }

    public void downloadPattern() {
        start(true);
    }

    private void start(boolean pattern) {
        String name = fileName();
        if (annex == null || TextUtils.isEmpty(annex.hashCode) || name == null) {
            if (view != null) {
                view.onDownloadFailed(null);
            }
            return;
        }
        this.pattern = pattern;
        downloader.setHandler(handler);
        if (pattern) {
            downloader.startDownloadInDirByHash(annex.hashCode, null, PATTERN_DIR, name);
        } else {
            downloader.resumeOrStartDownload(annex.hashCode, name);
        }
    }

    /** Stops a running download of this file and detaches the view. */
    public void release() {
        if (annex != null && !TextUtils.isEmpty(annex.hashCode) && downloader.isDownloading(annex.hashCode)) {
            downloader.pauseDownload(annex.hashCode);
            if (view != null) {
                view.onDownloadCancelled();
            }
        }
        view = null;
    }
}
