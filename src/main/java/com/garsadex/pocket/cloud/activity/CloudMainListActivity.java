/*
 * Runs the cloud-drive browser: a stack of list levels, each a CloudLineVo, whose children are
 * cached in childCache and filled by presenter4 through the CloudLineView callbacks (setItems,
 * bindDataNet, showFiles, updateFileStatus). The base list activity calls the Parcelable hooks,
 * which cast to CloudLineVo and route into resumeItem, bindItemView, paging and retry logic.
 * Adding photos or files happens in picker screens that save local Cloud records and return their
 * local ids; onActivityResult turns those into UploadInfo maps for startUploads. Each upload is
 * tracked by an UploadCallback in uploadCallbacks and uploadInfos, which moves the row's progress.
 * The static instance and pendingOperation let other screens, such as MoveCallback, queue list
 * edits that are applied when this level resumes.
 */
package com.garsadex.pocket.cloud.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garsadex.moa.MOA_JNI;
import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.IM.activity.ImJsonParser.ImPictureOrFile;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.acl.activity.CloudPermissionRecordActivity;
import com.garsadex.pocket.acl.pojo.PrivilegeType;
import com.garsadex.pocket.acl.service.PrivilegeChecker;
import com.garsadex.pocket.action.MimeTypes;
import com.garsadex.pocket.app.settings.AppCenterService;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.cloud.CloudManger;
import com.garsadex.pocket.cloud.FilterFileConfigure;
import com.garsadex.pocket.cloud.activity.base.CloudListAbsActivity;
import com.garsadex.pocket.cloud.activity.presenter.CloudConfigPresenter;
import com.garsadex.pocket.cloud.activity.presenter.CloudListPresenter;
import com.garsadex.pocket.cloud.activity.presenter.CloudListPresenterImpl;
import com.garsadex.pocket.cloud.activity.view.CloudLineView;
import com.garsadex.pocket.cloud.net.JSON_PermitItem;
import com.garsadex.pocket.cloud.pojo.Cloud;
import com.garsadex.pocket.cloud.pojo.Cloud.CloudType;
import com.garsadex.pocket.cloud.pojo.Cloud.PermitType;
import com.garsadex.pocket.cloud.pojo.Cloud.SharePermit;
import com.garsadex.pocket.cloud.pojo.Cloud.UploadStatus;
import com.garsadex.pocket.cloud.service.CloudService;
import com.garsadex.pocket.cloud.service.CloudUploadFileService2;
import com.garsadex.pocket.cloud.vo.CloudLineVo;
import com.garsadex.pocket.cloud.vo.CloudLineVo.CloudLineVoFactory;
import com.garsadex.pocket.cloud.vo.FileGroupStatus;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.interfaces.RequestSingleCallbackImpl;
import com.garsadex.pocket.common.pojo.Attachment;
import com.garsadex.pocket.common.pojo.RichAttachment;
import com.garsadex.pocket.common.validator.Validator;
import com.garsadex.pocket.common.validator.ValidatorCallback;
import com.garsadex.pocket.file.relation.FileHashRelevanceService;
import com.garsadex.pocket.logging.log;
import com.garsadex.pocket.notepad.activity.CompressMultiplePhotoPicker;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.PidType;
import com.garsadex.pocket.roster.service.DomainService;
import com.garsadex.pocket.common.util.DialogUtils;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.sangforwidget.dialog.MoaSelectDialog;
import com.garsadex.pocket.sangforwidget.dialog.any.base.preset.SingleContentDialogBuilder;
import com.garsadex.pocket.search.SearchLauncher;
import com.garsadex.pocket.search.extras.CloudSearchExtra;
import com.garsadex.pocket.search.module.SearchType;
import com.garsadex.pocket.store.entity.ProductConfig;
import com.garsadex.pocket.ui.common.ConfirmDialog;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseActivity;
import com.garsadex.pocket.uin.common.FilterBar;
import com.garsadex.pocket.uin.common.FreeListView;
import com.garsadex.pocket.uin.common.StringListPopup;
import com.garsadex.pocket.uin.widget.RingProgressbar;
import com.garsadex.pocket.uin.widget.banner.AdvertBanner;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.BackgroundTask;
import com.garsadex.pocket.utils.BitmapUtils;
import com.garsadex.pocket.utils.BitmapUtils.CompResult;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.ProgressDialogUtils;
import com.garsadex.pocket.utils.filenet.upload.FileProcessInfo;
import com.garsadex.pocket.utils.filenet.upload.TransferStatus;
import com.garsadex.pocket.utils.filenet.upload.UploadInfo;
import com.garsadex.procuratorate.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Every level pushed onto the base activity's stack must be a CloudLineVo, because each hook below
 * casts its Parcelable argument to that type. The activity also serves as its own dialog dismiss
 * listener, list view for presenter4, and item listener for the add-menu popup.
 */
public class CloudMainListActivity extends CloudListAbsActivity implements DialogInterface.OnDismissListener, CloudLineView, Callback,
        StringListPopup.ItemSelectListener {
    /**
     * Set in onCreate and cleared in finish, so code outside the activity can reach the live list
     * screen while it exists.
     */
    public static CloudMainListActivity instance;
    /**
     * Written by other screens, for example MoveCallback after a move, and consumed once by
     * applyPendingOperation when the current level is resumed again; it is reset to null after
     * every application.
     */
    public static PendingOperation pendingOperation;

    // 上传回调对应的本地 id
    private Map<Callback, Integer> uploadCallbacks = new LinkedHashMap<Callback, Integer>();
    /**
     * Kept in step with uploadCallbacks: both maps use the same UploadCallback instance as key,
     * get entries together in startUploads, resendUpload and uploadPendingItems, lose them
     * together on SUCCESS or FAILED, and are both cleared in stopItem.
     */
    private Map<Callback, UploadInfo> uploadInfos = new LinkedHashMap<Callback, UploadInfo>();

    // 发起上传后置位,下次切换到该层级时不重新加载
    private boolean refreshFlag;

    /**
     * Group chosen by onNewIntent with status 0; setItems scrolls the share-folder list to it once
     * it loads and then drops it.
     */
    CloudLineVo pendingSelectVo;

    // 当前所在界面
    private CloudLineVo currentVo;

    /**
     * Supplied by presenter4 through setParentVo; getCurrentParentId uses its serverId as the
     * upload and new-folder parent only while the company root (serverId 1) is shown.
     */
    private CloudLineVo currentParentVo;

    /**
     * Shared by showAddMenu, which builds it once with this activity as listener, and
     * showItemMenu, which replaces it with a popup carrying its own listener.
     */
    private StringListPopup menuDialog;
    /**
     * Built lazily by showNewDirDialog and reused; onDismiss and a successful create both clear
     * its text so the next use starts empty.
     */
    private SingleContentDialogBuilder newDirDialog;

    /**
     * Created in setupTopLayout; setupFragment shows it only for ordinary folders, and it carries
     * the sort face (index 1) and the search face (index 2).
     */
    FilterBar filterBar;

    // 文件夹名字校验器
    private Validator nameValidator;
    /**
     * Initialised in initPresenter and used by bindItemView to inflate rows, so rows cannot be
     * bound before initPresenter has run.
     */
    private LayoutInflater inflater;
    /**
     * Holds the last background deletion started by deleteRemote; a new call replaces the
     * reference without waiting for the previous task.
     */
    private BackgroundTask<Integer, Void, CallbackInfo<Void>> deleteTask;

    /**
     * Loads folder contents and owns the sort order, while the inherited presenter field handles
     * configuration, permissions and step recording.
     */
    private CloudListPresenter presenter4;

    /**
     * Last task started by startUploads: it reads freshly saved local rows off the main thread,
     * then inserts them and starts their uploads on completion.
     */
    private BackgroundTask<Iterable<Integer>, Void, List<CloudLineVo>> uploadTask;

    /**
     * Set by backToItem after the left level's cache is dropped, so the next resumeItem scans the
     * current list for rows still waiting to upload.
     */
    private boolean needRefreshOnResume;
    /**
     * Set by onNewIntent when a status extra arrives; while true, resumeItem ignores cached
     * children and the early returns, forcing a reload, and it is reset at the end of resumeItem.
     */
    boolean skipCache = false;

    /**
     * Maps each level to its child rows using CloudLineVo equals and hashCode, so an equal level
     * object finds the same list. It is created in initPresenter, emptied on sort change and
     * pruned in backToItem and updateFileGroupCache.
     */
    private LinkedHashMap<CloudLineVo, List<CloudLineVo>> childCache;

    private boolean loadedFlag;
    /**
     * Local ids that uploadPendingItems must skip; startUploads installs a fresh set, and
     * resumeItem and setItems clear it and set it back to null once their own upload scan is done.
     */
    private Set<Integer> pendingKeys;

    public CloudLineVo getCurrentVo() {
        return currentVo;
    }

    /**
     * Carries a list edit between screens: type 1 or 3 replaces rows equal to those in items, type
     * 2 removes rows whose serverId is in ids.
     */
    public static class PendingOperation {
        public List<CloudLineVo> items;
        public int type;
        public List<Long> ids;
    }

    /**
     * Row holder stored as the tag of each file row. fileContainer is tagged with the row's
     * localId so findItemView can locate it, and UploadCallback reads this holder from the tag of
     * that container's parent to move the progress ring directly.
     */
    public static class ItemViewHolder {
        public RelativeLayout sectionView;
        public TextView sectionName;
        public TextView fileNameText;
        public ImageView fileTypeIcon;
        public ImageView controlIcon;
        public TextView deleteText;
        public TextView resendText;
        public LinearLayout failContainer;
        public RingProgressbar progressBar;
        public ImageView lineImage;
        public ImageView shareLockIcon;
        public ViewGroup fileContainer;
        public Integer position;

    }

    /**
     * Serializable wrapper that carries the target folder id into the photo picker and back to
     * PhotoPickCallback.process as its data argument.
     */
    public static class ParentHolder implements Serializable {
        public long parentId;

        public ParentHolder(long parentId) {
            this.parentId = parentId;
        }
    }

    /**
     * Static so it keeps no reference to this activity; it runs inside the photo picker, saves one
     * local record per compressed image there, and sends the results back as an activity result.
     */
    private static class PhotoPickCallback implements CompressMultiplePhotoPicker.CompressAction {

        /**
         * Uses only the first CompResult of each array, saves a local Cloud row per image under
         * the ParentHolder's folder and records the new local id in cloudId. Images whose save
         * fails are replaced by null so onProcessed can count them. For three images where the
         * second save fails, the list becomes [A, null, C] and is then reversed to [C, null, A].
         */
        @Override
        public Object process(CompressMultiplePhotoPicker selfRef, List<CompResult[]> imgFiles, boolean isOri, Serializable data) {
            List<CompResult> cmpImages = null;
            if (imgFiles != null) {
                List<CompResult> rSize = new ArrayList<CompResult>();
                for (CompResult[] res : imgFiles) {
                    rSize.add(res[0]);
                }
                ParentHolder ph = (ParentHolder) data;
                cmpImages = new ArrayList<CompResult>(rSize);
                for (int i = 0; i < cmpImages.size(); i++) {
                    CompResult cr = cmpImages.get(i);
                    if (cr != null) {
                        Cloud node = new Cloud();
                        node.parentId = ph.parentId;
                        // The display name is normalised and then cut to 200 characters, the same
                        // cap the folder-name validator enforces.
                        node.name = CloudService.formatName(cr.name);
                        node.name = CloudService.limitLength(node.name, 200);
                        node.cloudType = CloudType.FILE;
                        node.filePath = cr.file.getAbsolutePath();
                        node.hashcode = cr.key;
                        node.status = UploadStatus.UPLOADING;
                        node.createdTime = ApplicationUtils.getCurrentTime();
                        Attachment attachment = new Attachment();
                        attachment.attachType = Attachment.ATTACH_TYPE_FILE;
                        attachment.attachName = cr.name;
                        attachment.attachSize = cr.length;
                        ImPictureOrFile pv = new ImPictureOrFile();
                        pv.setWidth(cr.imageSize.width);
                        pv.setHeight(cr.imageSize.height);
                        pv.setFileKey(cr.key);
                        pv.setSize(cr.length);
                        if (isOri) {
                            pv.flag = 1;
                        }
                        // The same ImPictureOrFile text is stored both as attachment bytes and in
                        // expand; buildUploadInfo later parses expand back with Gson when an
                        // upload is retried or resumed.
                        attachment.attachValue = pv.toString().getBytes();
                        attachment.attachInfo = "picture".getBytes();
                        node.expand = pv.toString();
                        node.attachment = attachment;
                        // The returned data is the new local id; cloudId is filled from it before
                        // the error check, and handlePhotoResult later parses it with
                        // Integer.parseInt.
                        CallbackInfo newCb = CloudService.createOrModifyCloudLocal(node);
                        cr.cloudId = String.valueOf(newCb.data);
                        if (newCb.error) {
                            // 本地保存失败的图片置空,稍后统计失败数量
                            cmpImages.set(i, null);
                        }

                    }
                }
                // The reversal flips the order of the saved images before they are handed back
                // through the result intent.
                Collections.reverse(cmpImages);
            }
            return cmpImages;
        }

        /**
         * Runs after process. A null or non-list result shows a failure toast and leaves the
         * picker open. Otherwise it counts null entries as failed saves, reports that count, and
         * returns the whole list, with the quality flag (1 for original, 0 otherwise), as a
         * RESULT_OK result that onActivityResult receives under request code 10001.
         */
        @SuppressWarnings("unchecked")
        @Override
        public void onProcessed(CompressMultiplePhotoPicker selfRef, Object ret, boolean isOri) {
            selfRef.onRefresh();
            if (ret == null || !(ret instanceof List<?>)) {
                selfRef.showCenterToastById(R.string.action_fail);
                log.info("CloudMainListActivity", "afterBusiness: result = " + ret);
            } else {
                List<CompResult> result = (List<CompResult>) ret;

                int failCount = 0;
                for (CompResult r : result) {
                    if (r == null) {
                        failCount++;
                    }
                }
                if (failCount > 0) {
                    selfRef.showCenterToast(selfRef.getString(R.string.n_of_the_photo_cannot_be_uploaded, failCount));
                }
                Intent i = new Intent();
                // Null entries travel in the extra as well; handlePhotoResult skips them when it
                // builds UploadInfo objects.
                i.putParcelableArrayListExtra("extra_photo_comp_result", new ArrayList<CompResult>(
                        result));
                i.putExtra("extra_photo_quality", isOri ? 1 : 0);
                selfRef.setResult(RESULT_OK, i);
                selfRef.finish();
            }
        }
    }

    /**
     * Minimal upload description passed from the file chooser back to this activity; id is the
     * local Cloud id that startUploads uses as the map key.
     */
    public static class SimpleUploadInfo implements Parcelable {

        public int id;
        public String hashcode;
        public String filePath;
        public int uploadType = 0;
        public long size;

        public static final Parcelable.Creator<SimpleUploadInfo> CREATOR = new Parcelable.Creator<SimpleUploadInfo>() {

            @Override
            public SimpleUploadInfo createFromParcel(Parcel source) {
                return new SimpleUploadInfo(source);
            }

            @Override
            public SimpleUploadInfo[] newArray(int size) {
                return new SimpleUploadInfo[size];
            }
        };

        public SimpleUploadInfo() {

        }

        /**
         * Reads fields in exactly the order writeToParcel writes them (id, hashcode, filePath,
         * uploadType, size); changing one side without the other scrambles every field after the
         * change.
         */
        public SimpleUploadInfo(Parcel in) {
            id = in.readInt();
            hashcode = in.readString();
            filePath = in.readString();
            uploadType = in.readInt();
            size = in.readLong();

        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(hashcode);
            dest.writeString(filePath);
            dest.writeInt(uploadType);
            dest.writeLong(size);

        }

    }

    /**
     * File-chooser action parcelled into the chooser screen, carrying only parentId. Its
     * background step saves local records for the chosen files, and its post step returns them as
     * UPLOADINFOS to this activity.
     */
    public static class FileUploadAction implements Parcelable, FileChooseActivity.ChooseAction {
        Long parentId;

        public FileUploadAction(Long parentId) {
            this.parentId = parentId;
        }

        /**
         * getParams supplies a one-element Long array that is cast back here; handleFiles then
         * ignores that argument and uses the parentId field.
         */
        @SuppressWarnings("unchecked")
        @Override
        public Object doInBackground(BaseActivity selfRef, List files, Object[] exParams) {
            return handleFiles(selfRef, files, (Long[]) exParams);
        }

        /**
         * 后台业务逻辑
         */
        public ArrayList<SimpleUploadInfo> handleFiles(BaseActivity selfRef, List<File> files, Long... parentId) {
            return createUploadInfos(files);
        }

        /**
         * Files whose local record cannot be saved are skipped, so the returned list can be
         * shorter than the input or empty. Each kept entry gets uploadType 1 and the file's byte
         * length.
         */
        public ArrayList<SimpleUploadInfo> createUploadInfos(List<File> files) {
            ArrayList<SimpleUploadInfo> infos = new ArrayList<SimpleUploadInfo>();
            for (File f : files) {
                Cloud node = createCloudFromFile(f);
                if (node != null) {
                    SimpleUploadInfo info = new SimpleUploadInfo();
                    info.hashcode = node.hashcode;
                    info.filePath = node.filePath;
                    info.uploadType = 1;
                    info.size = f.length();
                    info.id = node.id;
                    infos.add(info);
                }
            }
            return infos;
        }

        /**
         * 显示处理框
         */
        @Override
        public void onPreExecute(BaseActivity selfRef) {
            // Shows a "handling files" progress while the hashing and saving runs in the
            // background.
            selfRef.showProgress(R.string.files_handling);
        }

        /**
         * 返回结果给调用的 Activity
         */
        @SuppressWarnings("unchecked")
        @Override
        public void onPostExecute(BaseActivity selfRef, Object data) {
            finishWithUploads(selfRef, (ArrayList<SimpleUploadInfo>) data);
        }

        /**
         * 上传数据
         */
        public void finishWithUploads(BaseActivity activity, ArrayList<SimpleUploadInfo> uploadInfos) {
            // Does nothing once the chooser is finishing. A non-empty list is returned as
            // RESULT_OK under the UPLOADINFOS key that handleUploadResult reads; an empty one
            // shows an error toast and keeps the chooser open.
            if (null == activity || activity.isFinishing()) {
                return;
            }
            activity.onRefresh();
            if (CollectionUtils.isNotEmpty(uploadInfos)) {
                Intent data = new Intent();
                data.putParcelableArrayListExtra("UPLOADINFOS", uploadInfos);
                activity.setResult(RESULT_OK, data);
                activity.finish();
            } else {
                new ErrorMessages().showErrorToast(activity, 12);
                log.info("FileUploadAction", "uploadInfos is empty ");
            }
        }

        /**
         * 创建上传文件
         */
        public Cloud createCloudFromFile(File file) {
            // Hashes the file with the native MOA_JNI helper, records a hash-to-path relation, and
            // decodes only the image bounds, so non-images keep width and height unset when no
            // positive size comes back. attachInfo is "picture" only for the IMG MIME type. If the
            // local save reports an error the method returns null, otherwise the node with its new
            // local id.
            String filePath = file.getPath();
            Cloud node = null;
            node = new Cloud();
            node.parentId = parentId;
            node.name = CloudService.formatName(file.getName());
            node.name = CloudService.limitLength(node.name, 200);
            MimeTypes.FileType fileType = MimeTypes.getFileType(file.getName());
            node.cloudType = CloudType.FILE;
            node.filePath = filePath;
            node.hashcode = new MOA_JNI().getFileHash(filePath);

            new FileHashRelevanceService().saveFile(node.hashcode, filePath, RichAttachment.RichAttachmentType.FILE);
            log.info("CloudMainListActivity", "[拷贝到] 添加文件关联 hashcode:" + node.hashcode + " filePath:" + filePath);
            node.status = UploadStatus.UPLOADING;
            node.createdTime = ApplicationUtils.getCurrentTime();
            Attachment attachment = new Attachment();
            attachment.attachType = Attachment.ATTACH_TYPE_FILE;
            attachment.attachName = node.name;
            attachment.attachSize = file.length();
            ImPictureOrFile pv = new ImPictureOrFile();
            pv.setFileKey(node.hashcode);
            pv.setSize(file.length());
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapUtils.decodeFile(file.getAbsolutePath(), options);
            if (options.outWidth > 0) {
                pv.setWidth(options.outWidth);
            }
            if (options.outHeight > 0) {
                pv.setHeight(options.outHeight);
            }
            // Unlike the photo path, where flag is set only for original quality, files from the
            // chooser always get flag 1.
            pv.flag = 1;
            attachment.attachValue = pv.toString().getBytes();
            if (fileType == MimeTypes.FileType.IMG) {
                attachment.attachInfo = "picture".getBytes();
            } else {
                attachment.attachInfo = "file".getBytes();
            }
            node.expand = pv.toString();
            node.attachment = attachment;
            CallbackInfo newCb = CloudService.createOrModifyCloudLocal(node);
            if (newCb.error) {
                log.info("CloudMainListActivity", "createOrModifyCloudLocal error: " + newCb);
                node = null;
            } else {
                node.id = (Integer) newCb.data;
            }
            return node;
        }

        public Long[] getParamArray() {
            return new Long[] { parentId };
        }

        /**
         * Returns the same single-parentId array that doInBackground casts as Long[].
         */
        @Override
        public Object[] getParams() {
            return getParamArray();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Only parentId is parcelled; the Parcel constructor reads it back with readLong in
            // the same position.
            dest.writeLong(parentId);

        }

        public static final Parcelable.Creator<FileUploadAction> CREATOR = new Parcelable.Creator<FileUploadAction>() {

            @Override
            public FileUploadAction createFromParcel(Parcel source) {
                return new FileUploadAction(source);
            }

            @Override
            public FileUploadAction[] newArray(int size) {
                return new FileUploadAction[size];
            }
        };

        protected FileUploadAction(Parcel in) {
            parentId = in.readLong();

        }
    }

    /**
     * Chooses one of three row layouts: CD_FILEGROUP rows use the group layout,
     * FAKE_CD_FILEGROUP_DIR rows use the fixed share-folder layout, and every other type uses the
     * file layout. This must stay consistent with resolveViewTypeCount returning 3.
     */
    protected int resolveItemViewType(int position, CloudLineVo vo) {
        CloudLineVo node = getChildAt(position, vo);
        if (node.cloudType == CloudType.CD_FILEGROUP) {// 企业文件分组
            return LayoutType.FILE_GROUP_LAYOUT.ordinal();
        } else if (node.cloudType == CloudType.FAKE_CD_FILEGROUP_DIR) {
            return LayoutType.FAKE_FILE_FROUP_DIR_LAYOUT.ordinal();
        } else {
            return LayoutType.FILE_LAYOUT.ordinal();
        }
    }

    /**
     * Each adapter hook below only casts the base class's Parcelable level to CloudLineVo and
     * forwards to a method of this class, so all list behaviour is defined further down.
     */
    @Override
    protected int getViewTypeCount3(Parcelable parent) {
        return resolveViewTypeCount((CloudLineVo) parent);
    }

    @Override
    protected int getItemViewType3(int position, Parcelable parent) {
        return resolveItemViewType(position, (CloudLineVo) parent);
    }

    @Override
    protected long getItemId3(int position, Parcelable parent) {
        return resolveItemId(position, (CloudLineVo) parent);
    }

    @Override
    protected Parcelable getItem3(int position, Parcelable parent) {
        return getChildAt(position, (CloudLineVo) parent);
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent, Parcelable parent2) {
        return bindItemView(position, convertView, parent, (CloudLineVo) parent2);
    }

    @Override
    protected int getItemCount(Parcelable parent) {
        return getChildCount((CloudLineVo) parent);
    }

    @Override
    protected void onPullUpRefresh(Parcelable item) {
        loadNextPage((CloudLineVo) item);
    }

    @Override
    protected void onPullDownRefresh(Parcelable item) {
        refreshItem((CloudLineVo) item);
    }

    @Override
    protected void onItemClicked(AdapterView parent, int position, Parcelable item) {
        handleItemClick(parent, position, (CloudLineVo) item);
    }

    @Override
    protected void onItemStop(Parcelable item) {
        stopItem((CloudLineVo) item);
    }

    @Override
    protected void onItemResume(Parcelable item) {
        resumeItem((CloudLineVo) item);
    }

    @Override
    protected void onBackToItem(Parcelable item) {
        backToItem((CloudLineVo) item);
    }

    @Override
    protected void onItemStart(Parcelable item) {
        startItem((CloudLineVo) item);
    }

    @Override
    protected void retry(Parcelable item) {
        retry((CloudLineVo) item);
    }

    /**
     * 生命周期
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registers the static instance. The title bar is only tinted when the base class has
        // created it.
        super.onCreate(savedInstanceState);
        log.info("CloudMainListActivity", "进入云盘主列表界面");
        if (titleBar != null) {
            titleBar.setLeftTextColor(1, Color.parseColor("#9D5F5F"));
        }
        instance = this;
        loadedFlag = true;
    }

    /**
     * 获取当前填充项
     */
    private List<CloudLineVo> getCurrentList() {
        // Returns the live child list of currentVo from the cache, creating it if missing, so
        // callers edit the cache directly and then call notifyDataChanged.
        return getChildList(currentVo);
    }

    /**
     * 获取缓存数据
     */
    private List<CloudLineVo> getChildList(CloudLineVo parentItem) {
        // Never returns null: a missing entry is created as an empty list and stored, so a simple
        // read adds a key to childCache.
        List<CloudLineVo> ret = childCache.get(parentItem);
        if (ret == null) {
            ret = new ArrayList<CloudLineVo>();
            childCache.put(parentItem, ret);
        }
        return ret;
    }

    /**
     * childCache and presenter4 are created here and must exist before any row is bound. If the
     * product configuration is not loaded yet it is requested, and onProductConfigLoaded or
     * onProductConfigFailed then pushes the root level.
     */
    @Override
    public void initPresenter() {
        super.initPresenter();
        inflater = LayoutInflater.from(this);
        presenter4 = new CloudListPresenterImpl(this, this);
        childCache = new LinkedHashMap<CloudLineVo, List<CloudLineVo>>();
        if (!presenter.isConfigLoaded()) {
            presenter.loadConfig(this, this);
        }
    }

    /**
     * 生命周期
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the current level is saved; cached children are not, so after a restore the level's
        // contents are fetched again.
        super.onSaveInstanceState(outState);
        if (outState != null && currentVo != null) {
            outState.putParcelable("STATE_CUR_PAGE", currentVo);
        }
    }

    /**
     * 生命周期
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            currentVo = (CloudLineVo) savedInstanceState.getParcelable("STATE_CUR_PAGE");
        }
    }

    /**
     * presenter4 is also released in finish, so either path stops its work.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter4 != null) {
            presenter4.release();
        }
    }

    /**
     * 生命周期
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Called when a level becomes visible. After an upload start (refreshFlag) it returns early
     * unless the activity was restored, so rows being uploaded are not overwritten by a reload. If
     * the same level is already current it applies any pendingOperation, starts waiting uploads
     * and again returns unless restored. Otherwise it shows cached children or asks presenter4 to
     * load them.
     */
    protected void resumeItem(CloudLineVo item) {
        if (item != null) {
            super.onItemResume(item);
            log.info("CloudMainListActivity", "fragment切换,当前层级：" + currentVo + " 目标层级：" + item);
            // The fake share-folder level turns scroll loading off; every other level turns it on.
            if (item.cloudType == CloudType.FAKE_CD_FILEGROUP_DIR) {
                getCurrentFragment().getPullListView().setScrollLoadEnabled(false);
            } else {
                getCurrentFragment().getPullListView().setScrollLoadEnabled(true);
            }
            // skipCache set by onNewIntent bypasses this shortcut so a level reached through a new
            // intent is reloaded.
            if (refreshFlag && !skipCache) {
                refreshFlag = false;
                if (pendingKeys != null) {
                    pendingKeys.clear();
                    pendingKeys = null;
                }
                if (!restored) {
                    return;
                }
            }
            updateTitleBar(item);
            setupFragment(item, findCurrentFragment());
            if (currentVo != null && currentVo.equals(item) && !skipCache) {
                applyPendingOperation();
                uploadPendingItems(null);
                if (pendingKeys != null) {
                    pendingKeys.clear();
                    pendingKeys = null;
                }
                if (!restored) {
                    return;
                }
            }
            restored = false;
            setEmptyVisible(false);
            // The list is read before currentVo changes, so it belongs to the level being entered,
            // not the one being left.
            List<CloudLineVo> list = childCache.get(item);

            // Set by backToItem: once returned to a level, rows in it that still have serverId 0
            // and no callback get their uploads restarted.
            if (needRefreshOnResume) {
                uploadPendingItems(null);
                if (pendingKeys != null) {
                    pendingKeys.clear();
                    pendingKeys = null;
                }
            }
            currentVo = item;
            // Cached children are shown as they are, unless skipCache asks for a reload.
            if (CollectionUtils.isNotEmpty(list) && !skipCache) {
                if (CollectionUtils.isNotEmpty(list)) {
                    log.info("CloudMainListActivity", "获取缓存:" + item + " 获取结果:" + list.size());
                }
                notifyDataChanged();
            } else {
                // serverId 1 is the company root and -1 the share folder; all other ids load as a
                // normal folder from the first page (lastId 0). The 200 ms post delays the
                // share-folder and folder loads.
                if (item.serverId == 1L) {
                    presenter4.loadCompanyRoot(false, 0L, presenter.isFileGroupEnabled());
                } else if (item.serverId == -1L) {
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            presenter4.loadShareFolder(false, 0L, false);

                        }
                    }, 200);
                } else {
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            loadFolder(item.serverId, false, CloudType.ALL, 0L, true, false);

                        }
                    }, 200);
                }
            }
            // Both flags apply to a single resume and are reset here whichever branch ran.
            needRefreshOnResume = false;
            skipCache = false;
        }
    }

    /**
     * Exposes the current level's cached children to presenter4 and the base class.
     */
    @Override
    public List<CloudLineVo> getDataList() {
        return getCurrentList();
    }

    /**
     * Sorting is used only when presenter4 holds a non-negative order and the folder is not the
     * company root. For example order 0 in folder 57 goes to loadFolderSorted, while order -1 or
     * folder 1 goes to loadFolder.
     */
    private void loadFolder(final long folderId, final boolean checkLocal, final CloudType cloudType, final long lastId, final boolean checkNet,
            final boolean isPullDown) {
        if (presenter4.getOrder() >= 0 && folderId != 1L) {
            presenter4.loadFolderSorted(folderId, checkLocal, cloudType, lastId, checkNet, isPullDown);
        } else {
            presenter4.loadFolder(folderId, checkLocal, cloudType, lastId, checkNet, isPullDown);
        }
    }

    /**
     * Right item 1 starts hidden here; updateTitleBar decides per level whether it reappears.
     */
    @Override
    protected void initTitleBar() {
        super.initTitleBar();

        if (titleBar != null) {
            titleBar.setCenterItemResource(66);
            titleBar.hideRightItem(1);
        }
    }

    /**
     * 新的intent
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Any status other than -1 sets skipCache so the next resume reloads. Status 0 remembers a
        // group to select later, 1 makes the given group the current level, 2 and 3 pop back to
        // level 1, and any other value changes nothing more.
        final int flag = intent.getIntExtra("EXTRA_STATUS", -1);
        if (flag != -1) {
            skipCache = true;
        }
        switch (flag) {
        case 0:
            pendingSelectVo = (CloudLineVo) intent.getParcelableExtra("FILE_GROUP");
            break;
        case 1:
            setCurrentItem((CloudLineVo) intent.getParcelableExtra("FILE_GROUP"));
            currentVo = (CloudLineVo) getCurrentItem();
            break;
        case 2:
        case 3:
            popToLevel(1);
            break;
        }
    }

    /**
     * The filter bar must be created here, before setupFragment and updateOrderFilter touch it.
     */
    @Override
    protected void setupTopLayout(FrameLayout topFrame) {
        super.setupTopLayout(topFrame);
        filterBar = createFilterBar((ViewGroup) topFrame);
        topFrame.addView(filterBar);
    }

    /**
     * The bar starts hidden, and setupFragment shows it on ordinary folders. Picking entry 0 or 1
     * of the order array gives order 0 or 1; any other position gives -1. Either way the choice is
     * handed to onOrderSelected on face 1.
     */
    protected void setupFilterBar(FilterBar filterBar) {
        filterBar.setVisibility(View.GONE);
        filterBar.setBackgroundColor(0xfffafafa);
        filterBar.setLeftBtnShow(true);
        filterBar.clearFaces();
        filterBar.clearFaces();

        filterBar.setSingleSelectItemDecorator(new FilterBar.OnSingleItemDecorator() {

            @Override
            public boolean decorateItem(ImageView icon, int type, int position, int whichText) {
                return false;
            }
        });

        final String[] itemArray = getResources().getStringArray(R.array.cloud_file_order_arrays);

        filterBar.setCheckController(new FilterBar.CheckController());
        filterBar.setOnSingleItemSelectListener(new FilterBar.OnFilterItemListener() {

            @Override
            public int onItemSelected(int position, int type) {
                int order = -1;
                switch (position) {
                case 0:
                    order = 0;
                    break;
                case 1:
                    order = 1;
                    break;
                }
                onOrderSelected(order, itemArray[position], 1);
                return 0;
            }
        });

        // The sort face's options are the order strings, pre-selected at presenter4's current
        // order; retry and reload have nothing to do.
        filterBar.addSingleFace(new FilterBar.FilterEventListener() {
            @Override
            public void retry(FilterBar.FilterOptionsHolder holder, int type) {

            }

            @Override
            public void onReload(FilterBar.FilterOptionsHolder holder, int type) {

            }

            @Override
            public void onLoad(FilterBar.FilterOptionsHolder holder, int type) {
                List<Object> arrayList = new ArrayList<Object>(itemArray.length);
                for (String s : itemArray) {
                    arrayList.add(s);
                }
                holder.setOptions(arrayList, presenter4.getOrder(), type);
            }
        }, 1);

        // Syncs the face text and selection with the order presenter4 already holds.
        updateOrderFilter();

    }

    @Override
    protected String getEmptyText() {
        return getString(R.string.none_file);
    }

    /**
     * 标题栏按钮
     */
    @Override
    protected Object[] getTitleBarButtons() {
        // The base title bar builds its buttons from this array of view classes, resources and a
        // left marker.
        return new Object[] { ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER, ImageButton.class,
                R.drawable.title_add, TextView.class, R.string.privilege, };
    }

    protected void startItem(CloudLineVo item) {

    }

    /**
     * The root gets a search header plus the list advert banner and no filter bar, the fake share
     * folder gets only the search header, and ordinary folders show the filter bar. The header
     * helpers add nothing when a header already exists.
     */
    public void setupFragment(CloudLineVo group, CloudItemFragment<CloudLineVo> fragment) {
        if (group.isRoot()) {
            filterBar.setVisibility(View.GONE);
            addSearchHeaderWithBanner(fragment);
        } else if (group.cloudType == CloudType.FAKE_CD_FILEGROUP_DIR) {
            addSearchHeader(fragment);
            filterBar.setVisibility(View.GONE);
        } else {
            filterBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Configures the right-hand title buttons and the centre title for a level. Without file
     * groups, only the company root shows right item 1, and only for an admin contact or a holder
     * of the cloud-disk management privilege. With file groups, the buttons depend on whether the
     * level is the root, the share folder, a group or domain folder, or a personal folder.
     */
    public void updateTitleBar(CloudLineVo vo) {
        Contact u = MoaApplication.getInstance2().getCurrentContact();

        if (!presenter.isFileGroupEnabled()) {
            if ((u != null && u.pidType == PidType.ADMIN) || PrivilegeChecker.hasPrivilege(PrivilegeType.PRVLG_MNG_CLOUDDISK)) {
                if (vo.serverId == 1L) {
                    titleBar.showRightItem(1);
                } else {
                    titleBar.hideRightItem(1);
                }
            } else {
                titleBar.hideRightItem(1);
            }
        } else if (vo.serverId == 1L) {
            // At the company root with file groups enabled, the second button is hidden and the
            // first becomes an add button that opens the add menu.
            titleBar.hideRightItem(1);
            titleBar.setRightItemClickListener(1, null);
            ImageButton imgBtn = new ImageButton(CloudMainListActivity.this);
            imgBtn.setImageResource(R.drawable.title_add);
            titleBar.replaceItem(R.id.view_title_right, imgBtn, null);
            titleBar.setRightItemClickListener(0, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showAddMenu();
                }
            });
        } else if (-1L == vo.serverId) {
            // In the share folder the first button becomes a text button that starts creating a
            // file group.
            titleBar.hideRightItem(1);
            titleBar.setRightItemClickListener(1, null);

            // 共享文件区域：显示右上角新建分组
            titleBar.showRightItem(0);
            TextView createGroup = new TextView(this);
            createGroup.setText(R.string.title_create_file_group);
            titleBar.replaceItem(R.id.view_title_right, createGroup, null);
            titleBar.setRightItemClickListener(0, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    CloudManger.startCreateFileGroup(CloudMainListActivity.this);
                }
            });
        } else if (vo.permitType == PermitType.CD_GROUP || vo.permitType == PermitType.DOMAIN) {
            // Group and domain folders get an add button and a chat-style button. Group settings
            // are offered only on first-level folders, whose parentId is 1.
            ImageButton imgBtn = new ImageButton(CloudMainListActivity.this);
            imgBtn.setImageResource(R.drawable.title_add);
            titleBar.replaceItem(R.id.view_title_right, imgBtn, null);

            ImageButton imgBtn2 = new ImageButton(CloudMainListActivity.this);
            imgBtn2.setImageResource(R.drawable.im_person_chat);
            titleBar.replaceItem(R.id.view_title_right2, imgBtn2, null);

            if (vo.parentId == 1L) {
                // 一级目录
                titleBar.showRightItem(1);
                titleBar.setRightItemClickListener(1, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        CloudManger.startGroupSetting(CloudMainListActivity.this, vo);
                    }

                });

            } else {
                // 二级目录
                titleBar.hideRightItem(1);
                titleBar.setRightItemClickListener(1, null);
            }

            // 具有相应权限,才能点击新建功能
            long pid = 0;
            // A groupId of 0 is looked up as group 2, so the permission check always has a group
            // to look up.
            if (vo.groupId == 0) {
                pid = 2L;
            } else {
                pid = vo.groupId;
            }
            final CloudLineVo lineVo = presenter.findLineVo(pid);

            // The add button appears only when canCreateDir allows it for the looked-up group, and
            // it opens showItemMenu for that group.
            if (CloudConfigPresenter.canCreateDir(ApplicationUtils.getServerId(), lineVo)
                    || CloudConfigPresenter.canCreateDir(ApplicationUtils.getServerId(), lineVo)) {
                titleBar.showRightItem(0);
                titleBar.setRightItemClickListener(0, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showItemMenu(lineVo, ApplicationUtils.getServerId());
                    }
                });
            } else {
                titleBar.hideRightItem(0);
                titleBar.setRightItemClickListener(0, null);
            }

        } else if (vo.permitType == PermitType.PERSON) {
            // Personal folders get an add button that opens the general add menu, with the second
            // button hidden.
            titleBar.hideRightItem(1);
            ImageButton imgBtn = new ImageButton(CloudMainListActivity.this);
            imgBtn.setImageResource(R.drawable.title_add);
            titleBar.replaceItem(R.id.view_title_right, imgBtn, null);
            titleBar.showRightItem(0);
            titleBar.setRightItemClickListener(0, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showAddMenu();
                }
            });
        }

        // The company root shows the domain-formatted company name, the share folder a fixed
        // label, the root id 1 the application name, and any other level its own name.
        if (titleBar != null) {
            if (CloudService.isCompanyRoot(vo)) {
                titleBar.setCenterTextValue(getString(R.string.root_company_file_name, DomainService.getDomainType()));
            } else if (vo.serverId == -1L) {
                titleBar.setCenterTextValue(getString(R.string.file_of_share_dir));
            } else {
                titleBar.setCenterTextValue(vo.serverId == 1L ? AppCenterService.getAppName((short) 66) : vo.name);
            }
        }
    }

    /**
     * Applies the queued edit to the current level. Types 1 and 3 replace each equal row in place,
     * type 2 removes rows whose serverId is listed; the operation is discarded afterwards whatever
     * its type. For example, type 2 with ids [42] removes the row whose serverId is 42 and
     * refreshes the empty view.
     */
    public void applyPendingOperation() {
        if (pendingOperation != null) {
            switch (pendingOperation.type) {
            case 1:
            case 3:
                if (CollectionUtils.isNotEmpty(pendingOperation.items)) {
                    int position = 0;
                    List<CloudLineVo> children = getCurrentList();
                    for (CloudLineVo vo : pendingOperation.items) {
                        if (children.contains(vo)) {
                            position = children.indexOf(vo);
                            children.set(position, vo);
                        }
                    }
                    notifyDataChanged();
                    updateEmptyVisible();
                }
                break;
            case 2:
                if (CollectionUtils.isNotEmpty(pendingOperation.ids)) {
                    Iterator<CloudLineVo> it = getCurrentList().iterator();
                    while (it.hasNext()) {
                        CloudLineVo vo = it.next();
                        if (pendingOperation.ids.contains(vo.serverId)) {
                            it.remove();
                        }
                    }
                    notifyDataChanged();
                    updateEmptyVisible();
                }
                break;
            }
            pendingOperation = null;
        }
    }

    /**
     * 生命周期
     */
    protected void stopItem(CloudLineVo item) {
        // Unhooks every registered callback from the upload service and clears both maps. The
        // parent id given matches getCurrentParentId's rule at the company root and is the stopped
        // level's own serverId elsewhere. A later uploadPendingItems can then register the
        // remaining rows again.
        super.onItemStop(item);
        Set<Map.Entry<Callback, UploadInfo>> entrySet = uploadInfos.entrySet();
        CloudUploadFileService2 uploadFileService = new CloudUploadFileService2();
        for (Map.Entry<Callback, UploadInfo> entry : entrySet) {
            uploadFileService.removeCallback(isDataLoaded() ? getCurrentParentId() : item.serverId, entry.getValue(), entry.getKey());
        }
        uploadInfos.clear();
        uploadCallbacks.clear();
    }

    /**
     * 生命周期
     */
    @Override
    public void onBackPressed() {
        // A drop-down left open by the filter bar is closed after the base back handling.
        super.onBackPressed();
        if (filterBar.isDropDownShowing()) {
            filterBar.dismissPopup();
        }
    }

    /**
     * 生命周期
     */
    protected void backToItem(CloudLineVo item) {
        // The cache of the level being left is dropped so entering it again triggers a fresh load,
        // and needRefreshOnResume asks the next resumeItem to restart waiting uploads.
        super.onBackToItem(item);
        setRetryVisible(false);
        childCache.remove(currentVo);
        notifyDataChanged();
        log.info("CloudMainListActivity", "删除缓存:" + currentVo);
        needRefreshOnResume = true;
    }

    /**
     * The add menu opens only after checkFolderAccess accepts the current level.
     */
    @Override
    protected void onTitleRightClick() {
        super.onTitleRightClick();
        if (filterBar.isDropDownShowing()) {
            filterBar.dismissPopup();
        }

        CloudActivityUtils.checkFolderAccess(this, currentVo, new RequestSingleCallbackImpl() {

            @Override
            public void onResult(CallbackInfo<?> info) {
                showAddMenu();
            }
        });

    }

    /**
     * The header-count check keeps revisits from stacking another search bar and banner. The
     * search starts from getSearchParentId so results are scoped to the shown level.
     */
    protected void addSearchHeaderWithBanner(CloudItemFragment<CloudLineVo> item) {
        FreeListView listView = item.getListView();
        if (listView.getHeaderViewsCountFake() <= 0) {
            View searchBar = getLayoutInflater().inflate(R.layout.view_searchbar, null, false);
            searchBar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    SearchLauncher.startSearch(CloudMainListActivity.this, SearchType.CLOUD, new CloudSearchExtra(getSearchParentId()));
                }
            });
            listView.appendHeader(searchBar);
            AdvertBanner.showListAdvert(this, item.getPullListView().getRefreshableView(), item.getAdapter(), "cloud");
        }
    }

    protected void addSearchHeader(CloudItemFragment<CloudLineVo> item) {
        FreeListView listView = item.getListView();
        if (listView.getHeaderViewsCountFake() <= 0) {
            View searchBar = getLayoutInflater().inflate(R.layout.view_searchbar, null, false);
            searchBar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    SearchLauncher.startSearch(CloudMainListActivity.this, SearchType.CLOUD, new CloudSearchExtra(getSearchParentId()));
                }
            });
            listView.appendHeader(searchBar);
        }
    }

    /**
     * The search face is added at index 2 before setupFilterBar adds the sort face at index 1.
     * Inflating with root but without attaching gives the bar layout parameters, and
     * setupTopLayout attaches it.
     */
    protected FilterBar createFilterBar(ViewGroup root) {
        View cancelTextView = getLayoutInflater().inflate(R.layout.view_custm_search, null);
        TextView tvSearch = (TextView) cancelTextView.findViewById(R.id.tv_search);
        tvSearch.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.filter_bar_face_text_size_when_4));
        filterBar = (FilterBar) getLayoutInflater().inflate(R.layout.widget_filterbar, root, false);
        filterBar.setFaceInnerMargin(getResources().getDimensionPixelSize(R.dimen.filter_bar_inner_margin_when_has_4_items));
        filterBar.setFaceSidePadding(getResources().getDimensionPixelSize(R.dimen.filter_bar_item_side_padding_when_has_4_items));
        filterBar.setFaceTextSize(getResources().getDimensionPixelSize(R.dimen.filter_bar_face_text_size_when_4));
        filterBar.addCustomFace(cancelTextView, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (filterBar != null && filterBar.isDropDownShowing()) {
                    filterBar.dismissPopup();
                }
                SearchLauncher.startSearch(CloudMainListActivity.this, SearchType.CLOUD, new CloudSearchExtra(getSearchParentId()));
            }
        }, 2);
        setupFilterBar(filterBar);
        return filterBar;
    }

    /**
     * Maps presenter4's order to a face index: 0 and 1 map to themselves and anything else gives
     * -1 with the generic "order rule" prompt. For example, order -1 shows index -1 and the prompt
     * text.
     */
    public void updateOrderFilter() {
        int currentOrder = presenter4.getOrder();
        String[] itemArray = getResources().getStringArray(R.array.cloud_file_order_arrays);
        String text = null;
        int index = -1;
        switch (currentOrder) {
        case 0:
            index = 0;
            break;
        case 1:
            index = 1;
            break;
        }
        text = index < 0 ? getString(R.string.tip_order_rule) : itemArray[index];

        if (filterBar != null) {
            filterBar.setSelectedIndex(index, 1);
            filterBar.setFaceText(text, 1);
        }
    }

    /**
     * 切换排序
     */
    public void onOrderSelected(int orderType, String orderName, int type) {
        // The face text changes immediately. When presenter4 accepts the new order, every cached
        // level is cleared because all lists depend on the order, scroll loading is paused, and
        // the current level reloads from the first page.
        if (filterBar != null) {
            filterBar.setFaceText(orderName, type);
        }
        if (presenter4.changeOrder(orderType)) {
            childCache.clear();
            notifyDataChanged();
            setItemScrollLoad(false, getCurrentItem());
            loadFolder(((CloudLineVo) getCurrentItem()).serverId, false, CloudType.ALL, 0L, true, false);
        }
    }

    /**
     * 增加子项
     */
    public void showAddMenu() {
        // The popup is built only when menuDialog is empty and then reused, anchored under the
        // first right title item.
        if (menuDialog == null) {
            menuDialog = new StringListPopup(CloudMainListActivity.this, R.array.cloud_main_list_menu);
            menuDialog.setItemSelectListener(this);
        }
        menuDialog.showDropDownAt(titleBar.getRightView(0));
    }

    /**
     * 只针对分组
     */
    public void showItemMenu(final CloudLineVo lineVo, long userId) {
        // Builds the upload-and-new-folder menu for a group when canCreateDir allows it, then
        // shows whatever popup menuDialog holds under the first right title item.
        if (CloudConfigPresenter.canCreateDir(userId, lineVo)) {
            menuDialog = new StringListPopup(CloudMainListActivity.this, R.array.cloud_main_list_menu);
            menuDialog.setItemSelectListener(new StringListPopup.ItemSelectListener() {

                @Override
                public void onItemSelected(int position, String itemText) {
                    switch (position) {
                    case 0:
                        launchPhotoPicker();
                        break;
                    case 1:
                        launchFileChooser();
                        break;
                    case 2:
                        showNewDirDialog();
                        break;
                    }
                    menuDialog.dismiss();
                }
            });
        } else if (CloudConfigPresenter.canCreateDir(userId, lineVo)) {
            menuDialog = new StringListPopup(CloudMainListActivity.this, R.array.cloud_main_list_menu_not_upload);
            menuDialog.setItemSelectListener(new StringListPopup.ItemSelectListener() {

                @Override
                public void onItemSelected(int position, String itemText) {
                    switch (position) {
                    case 0:
                        launchPhotoPicker();
                        break;
                    case 1:
                        launchFileChooser();
                        break;
                    }
                    menuDialog.dismiss();
                }
            });
        }
        menuDialog.showDropDownAt(titleBar.getRightView(0));
    }

    /**
     * The second right title button opens the permission record screen; every other click goes to
     * the base activity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.view_title_right2:
            startActivity(new Intent(this, CloudPermissionRecordActivity.class));
            break;

        default:
            super.onClick(v);
            break;
        }
    }

    /**
     * Folders and groups are recorded as a step and entered as a new level. Images open the image
     * viewer over all image rows that have a picture. Other files open the detail screen only once
     * they have a server id, so rows still uploading do nothing.
     */
    protected void handleItemClick(AdapterView<?> parent, int position, CloudLineVo parentVo) {
        List<CloudLineVo> currentlist = getChildList(parentVo);
        // 进入文件夹,或打开文件
        if (CollectionUtils.isValidIndex(position, currentlist)) {
            CloudLineVo lineVo = currentlist.get(position);
            if (lineVo.cloudType == CloudType.DIR || lineVo.cloudType == CloudType.FAKE_CD_FILEGROUP_DIR
                    || lineVo.cloudType == CloudType.CD_FILEGROUP) {
                Log.i("CloudMainListActivity", "start step info");
                presenter.recordStep(lineVo);
                enterItem(lineVo);
            } else if (lineVo.fileType == MimeTypes.FileType.IMG) {
                ArrayList<String> thumbUrlArray = new ArrayList<String>();
                int thumbIndex = 0;
                String thumbUrl = null;
                // For rows [image A, document, image B], a click on B builds the URL list [A, B]
                // and indexOf gives 1.
                for (int i = 0; i < currentlist.size(); i++) {
                    CloudLineVo fi = currentlist.get(i);
                    if (fi.fileType == MimeTypes.FileType.IMG && fi.picture != null) {
                        thumbUrlArray.add(fi.picture.value);
                    }
                }
                if (lineVo.picture != null) {
                    thumbUrl = lineVo.picture.value;
                    thumbIndex = thumbUrlArray.indexOf(thumbUrl);
                }
                File file;
                file = ImageWorker.getOriginalFileByKey(lineVo.hashcode);
                // An image that is not on the server yet can only be shown from its original local
                // file, so a missing file produces a toast instead.
                if (lineVo.serverId <= 0 && (file == null || !file.exists())) {
                    Toast.makeText(this, R.string.file_not_exist, Toast.LENGTH_SHORT).show();
                } else {
                    // indexOf returns -1 when the clicked image's URL is not in the list, and the
                    // viewer then starts at 0.
                    AppRouter.MiscIntents.startImageShow(this, thumbUrlArray, true, thumbIndex != -1 ? thumbIndex : 0);
                    ActivityUtils.applyTransition(this);
                }
            } else {
                // 不是正在上传的文件才进入预览界面
                if (lineVo.serverId > 0) {
                    AppRouter.startCloudFileDetail(this, lineVo, presenter.isFileGroupEnabled(), lineVo.picture);
                }
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (presenter4 != null) {
            presenter4.release();
        }
        instance = null;
    }

    /**
     * Reads the cache without creating an entry, so a level with nothing cached reports 0 rows.
     */
    protected int getChildCount(CloudLineVo parent) {
        List<CloudLineVo> ret = childCache.get(parent);
        return ret == null ? 0 : ret.size();

    }

    /**
     * Returns null when the level has no list or the position is past its end.
     */
    protected CloudLineVo getChildAt(int position, CloudLineVo parent) {
        List<CloudLineVo> ret = childCache.get(parent);
        return ret == null || position >= ret.size() ? null : ret.get(position);
    }

    /**
     * Every row reports id 0.
     */
    protected long resolveItemId(int position, CloudLineVo parent) {
        return 0;
    }

    /**
     * Three view types: file rows, file-group rows and the fake share-folder row, matching
     * resolveItemViewType.
     */
    protected int resolveViewTypeCount(CloudLineVo parent) {
        return 3;
    }

    /**
     * 开始填充视图
     */
    protected View bindItemView(int position, View convertView, ViewGroup parent, final CloudLineVo parentLevel) {
        // Inflates or reuses a holder for the row's layout type and fills it from the cached child
        // at that position. For file rows, the state shown (domain root, uploading, failed or
        // uploaded) decides which controls are visible.
        int type = resolveItemViewType(position, parentLevel);
        if (type == LayoutType.FILE_LAYOUT.ordinal()) {
            ItemViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.new_item_cloud_list, parent, false);
                holder = new ItemViewHolder();
                holder.sectionView = (RelativeLayout) convertView.findViewById(R.id.section_view);
                holder.fileContainer = (ViewGroup) convertView.findViewById(R.id.file_container);
                holder.sectionName = (TextView) convertView.findViewById(R.id.section_name);
                holder.fileNameText = (TextView) convertView.findViewById(R.id.txt_file_name);
                holder.fileTypeIcon = (ImageView) convertView.findViewById(R.id.img_file_type);
                holder.controlIcon = (ImageView) convertView.findViewById(R.id.img_controll);
                holder.deleteText = (TextView) convertView.findViewById(R.id.txt_delete);
                holder.resendText = (TextView) convertView.findViewById(R.id.txt_resend);
                holder.progressBar = (RingProgressbar) convertView.findViewById(R.id.progressBar);
                holder.failContainer = (LinearLayout) convertView.findViewById(R.id.fail_container);
                holder.lineImage = (ImageView) convertView.findViewById(R.id.img_line);
                holder.shareLockIcon = (ImageView) convertView.findViewById(R.id.img_share_lock);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }

            final CloudLineVo item = getChildAt(position, parentLevel);
            // The localId tag is how findItemView finds this row when an upload callback reports
            // progress.
            holder.fileContainer.setTag(item.localId);
            holder.position = position;
            holder.lineImage.setVisibility(View.VISIBLE);
            // At the company root a "my files" section header appears above the first row only
            // when that row has DOMAIN permission, and its divider is hidden.
            if (currentVo.serverId == 1L) {
                if (position == 0 && item.permitType == PermitType.DOMAIN) {
                    holder.sectionView.setVisibility(View.VISIBLE);
                    holder.sectionName.setText(R.string.mine_file);
                    holder.lineImage.setVisibility(View.GONE);
                } else {
                    holder.sectionView.setVisibility(View.GONE);
                    holder.lineImage.setVisibility(View.VISIBLE);
                }
            } else {
                holder.sectionView.setVisibility(View.GONE);
                holder.lineImage.setVisibility(View.VISIBLE);
            }

            // 文件名字处理
            if (CloudService.isCompanyRoot(item)) {
                holder.fileNameText.setText(getString(R.string.root_company_file_name, DomainService.getDomainType()));
            } else {
                holder.fileNameText.setText(item.name);
            }

            // Domain-root rows have no menu, progress, failure controls or share lock.
            if (isDomainRoot(item)) {
                holder.fileContainer.setSelected(false);
                holder.controlIcon.setVisibility(View.GONE);
                holder.controlIcon.setOnClickListener(null);
                holder.failContainer.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                holder.shareLockIcon.setVisibility(View.INVISIBLE);
            } else if (item.serverId <= 0) {// 上传文件
                holder.shareLockIcon.setVisibility(View.INVISIBLE);
                holder.controlIcon.setVisibility(View.GONE);
                // Failed uploads show delete and resend actions: delete removes the local record,
                // resend retries from the local file.
                if (item.progress == -1.0) {// 上传失败
                    // 显示删除和重传按钮
                    holder.fileContainer.setSelected(true);
                    holder.failContainer.setVisibility(View.VISIBLE);
                    holder.deleteText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteRemote(item);
                        }
                    });
                    holder.resendText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            resendUpload(item);
                        }
                    });
                    holder.progressBar.setVisibility(View.GONE);
                } else {// 上传中
                    holder.fileContainer.setSelected(false);
                    holder.failContainer.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                    // progress is a fraction, so 0.42 becomes 42. The ring only moves forward, or
                    // resets on 0: at 50 a report of 42 is ignored, while 0 clears it.
                    int progress = (int) (item.progress * 100);
                    int current = holder.progressBar.getProgress();
                    if (progress == 0 || progress > current) {
                        holder.progressBar.setProgress(progress);
                    }
                }

            } else {
                // Uploaded rows show the menu only to the owner or an admin, and show the lock
                // icon when the item is not shared.
                holder.fileContainer.setSelected(false);
                holder.failContainer.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                holder.progressBar.setProgress(0);

                if (presenter.isOwnerOrAdmin(item)) {
                    holder.controlIcon.setVisibility(View.VISIBLE);
                    holder.controlIcon.setImageResource(R.drawable.cloud_menu);
                    holder.controlIcon.setOnClickListener(new MenuClickListener(item));
                } else {
                    holder.controlIcon.setVisibility(View.GONE);
                }

                if (CloudConfigPresenter.isShared(presenter.isFileGroupEnabled(), item)) {
                    holder.shareLockIcon.setVisibility(View.INVISIBLE);
                } else {
                    holder.shareLockIcon.setVisibility(View.VISIBLE);
                }

            }
            // Files with a picture and a known type show an image thumbnail for IMG and a MIME
            // icon otherwise; everything else shows the company or folder icon.
            if (item.picture != null && item.cloudType == CloudType.FILE && item.fileType != null) {
                switch (item.fileType) {
                case IMG:
                    PictureInfo pi = PictureInfo.newImageSmall(item.picture.value, false);
                    imageCache.displayImage(pi, holder.fileTypeIcon);
                    break;
                default:
                    holder.fileTypeIcon.setImageResource(MimeTypes.getFileIconRes(item.fileType));
                    break;
                }
            } else {
                holder.fileTypeIcon.setImageResource(isDomainRoot(item) ? R.drawable.company_file : R.drawable.icon_dir);
            }
        } else if (type == LayoutType.FILE_GROUP_LAYOUT.ordinal()) {
            ViewHolder holder = null;
            if (null == convertView) {
                convertView = inflater.inflate(R.layout.item_file_group_layout, parent, false);
                holder = new ViewHolder();
                holder.iconView = (ImageView) convertView.findViewById(R.id.img_file_type);
                holder.titleView = (TextView) convertView.findViewById(R.id.tx_file_group_name);
                holder.detailView = (TextView) convertView.findViewById(R.id.tx_number);
                convertView.setTag(holder);
            }
            final CloudLineVo item = getChildAt(position, parentLevel);
            // Reused views take their holder from the tag, because the inflate branch only runs
            // for a new view.
            if (null == holder)
                holder = (ViewHolder) convertView.getTag();
            // 文件夹分组名
            holder.titleView.setText(item.name);

            // 获取分组权限
            JSON_PermitItem permit = item.permit;
            // 可见数量
            StringBuilder result = new StringBuilder("");
            // The company root reads "all groups". Otherwise department and staff counts are
            // joined, so 3 gids and 2 pids give the department text, "、", then the staff text; no
            // permit or empty lists leave the detail blank.
            if (CloudService.isCompanyRoot(item)) {
                holder.titleView.setText(getString(R.string.root_company_file_name, DomainService.getDomainType()));
                result = new StringBuilder(getString(R.string.all_groups));
            } else if (permit != null) {
                if (CollectionUtils.isNotEmpty(permit.gids)) {// 具有部门查看权限
                    result.append(getString(R.string.number_of_department_can_see, permit.gids.size()));
                    if (CollectionUtils.isNotEmpty(permit.pids)) {
                        result.append("、");
                        result.append((getString(R.string.number_of_staff_can_see, permit.pids.size())));
                    }
                } else if (CollectionUtils.isNotEmpty(permit.pids)) {// 只有人员查看
                    result.append(getString(R.string.number_of_staff_can_see, permit.pids.size()));
                }
            }
            holder.detailView.setText(result.toString());
        } else {// 假的门户分组
            ItemViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.new_item_cloud_list, parent, false);
                holder = new ItemViewHolder();
                holder.sectionView = (RelativeLayout) convertView.findViewById(R.id.section_view);
                holder.fileContainer = (ViewGroup) convertView.findViewById(R.id.file_container);
                holder.sectionName = (TextView) convertView.findViewById(R.id.section_name);
                holder.fileNameText = (TextView) convertView.findViewById(R.id.txt_file_name);
                holder.fileTypeIcon = (ImageView) convertView.findViewById(R.id.img_file_type);
                holder.controlIcon = (ImageView) convertView.findViewById(R.id.img_controll);
                holder.deleteText = (TextView) convertView.findViewById(R.id.txt_delete);
                holder.resendText = (TextView) convertView.findViewById(R.id.txt_resend);
                holder.progressBar = (RingProgressbar) convertView.findViewById(R.id.progressBar);
                holder.failContainer = (LinearLayout) convertView.findViewById(R.id.fail_container);
                holder.lineImage = (ImageView) convertView.findViewById(R.id.img_line);
                holder.shareLockIcon = (ImageView) convertView.findViewById(R.id.img_share_lock);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }

            // The fake share-folder row always looks the same: "my files" header, company icon,
            // share-folder label and no controls.
            holder.sectionView.setVisibility(View.VISIBLE);
            holder.sectionName.setText(R.string.mine_file);
            holder.lineImage.setVisibility(View.GONE);

            holder.fileContainer.setSelected(false);
            holder.controlIcon.setVisibility(View.GONE);
            holder.controlIcon.setOnClickListener(null);
            holder.failContainer.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
            holder.shareLockIcon.setVisibility(View.INVISIBLE);
            holder.fileTypeIcon.setImageResource(R.drawable.company_file);
            holder.fileNameText.setText(R.string.file_of_share_dir);
        }
        return convertView;
    }

    /**
     * Pairs one new UploadCallback with each local id, then reads those rows from local storage
     * off the main thread. On completion it inserts them into the current list and starts one
     * batch upload. refreshFlag keeps the next resume from reloading over the new rows.
     */
    private void startUploads(LinkedHashMap<Integer, UploadInfo> pendingInfos) {
        final Map<Callback, Integer> newCallbacks = new LinkedHashMap<Callback, Integer>();
        final Map<Callback, UploadInfo> newInfos = new LinkedHashMap<Callback, UploadInfo>();
        // A fresh, empty set replaces any previous one; resumeItem and setItems clear it after
        // their own upload scans.
        pendingKeys = new HashSet<Integer>();
        final Set<Integer> uploadCloudIds = new HashSet<Integer>();
        uploadCloudIds.addAll(pendingInfos.keySet());
        for (Map.Entry<Integer, UploadInfo> entry : pendingInfos.entrySet()) {
            UploadCallback callback = new UploadCallback();
            newCallbacks.put(callback, entry.getKey());
            newInfos.put(callback, entry.getValue());
        }
        // 先从本地读出待上传的记录加入列表,再开始上传
        uploadTask = new BackgroundTask<Iterable<Integer>, Void, List<CloudLineVo>>() {
            @Override
            protected List<CloudLineVo> doInBackground(Iterable<Integer>... params) {
                CallbackInfo cb = CloudService.queryLocalByIds(params[0]);
                List<CloudLineVo> ret = null;
                if (cb != null && cb.dataList != null) {
                    ret = cb.dataList;
                    for (CloudLineVo lineVo : ret) {
                        // justUploaded lets loadNextPage know the last row is not server data, so
                        // paging is not started from it.
                        lineVo.justUploaded = true;
                    }
                }
                return ret;

            }

            @Override
            protected void onPostExecute(List<CloudLineVo> result) {
                super.onPostExecute(result);
                if (isRetryVisible()) {
                    setRetryVisible(false);
                }
                // Runs before the new rows are inserted and their callbacks registered, so it only
                // restarts rows already in the list; the new rows are uploaded by the batch below.
                uploadPendingItems(null);
                if (result != null) {
                    List<CloudLineVo> foldContent = childCache.get(currentVo);
                    // At the company root a non-empty list keeps its first row in place and the
                    // new rows go in at index 1; otherwise they go to the top.
                    if (isDataLoaded() && CollectionUtils.isNotEmpty(foldContent)) {
                        foldContent.addAll(1, result);
                    } else {
                        foldContent.addAll(0, result);
                    }
                    notifyDataChanged();

                }
                updateEmptyVisible();
                CloudUploadFileService2 uploadFileService = new CloudUploadFileService2();
                // Callbacks are registered before uploadBatch starts, so the first progress report
                // already finds its local id.
                uploadCallbacks.putAll(newCallbacks);
                uploadInfos.putAll(newInfos);
                uploadFileService.uploadBatch(getCurrentParentId(), new ArrayList<UploadInfo>(newInfos.values()), new ArrayList<Callback>(
                        newInfos.keySet()));
            }
        };
        uploadTask.execute(new Iterable[] { uploadCloudIds });
        refreshFlag = true;
    }

    /*
     * 处理图片收回
     */
    @SuppressWarnings("unchecked")
    protected void handlePhotoResult(Intent data) {
        // Null entries, from images whose local save failed, are skipped. Each UploadInfo is keyed
        // by the local id parsed from cloudId, in result order.
        List<CompResult> result = data.getParcelableArrayListExtra("extra_photo_comp_result");
        if (result == null || result.size() <= 0) {
            return;
        }
        LinkedHashMap<Integer, UploadInfo> uploadInfos = new LinkedHashMap<Integer, UploadInfo>();
        for (CompResult cr : result) {
            if (cr != null) {
                UploadInfo info = new UploadInfo();
                info.key = cr.key;
                info.path = cr.file.getAbsolutePath();
                info.reportType = 1;
                info.height = cr.imageSize.height;
                info.width = cr.imageSize.width;
                info.size = cr.length;
                uploadInfos.put(Integer.parseInt(cr.cloudId), info);
            }
        }
        startUploads(uploadInfos);
    }

    /**
     * 处理结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-OK results go to the base class. Request 10001 is the photo picker from
        // launchPhotoPicker, and 2 brings UPLOADINFOS from the file chooser.
        if (resultCode != RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
        // 选图压缩后返回
        case 10001: {
            if (data != null) {
                handlePhotoResult(data);
            } else {
                log.info("CloudMainListActivity", "intent of onActivityResult is null");
            }
            break;
        }
        case 2: {
            handleUploadResult(data);
            break;
        }
        default:
            super.onActivityResult(requestCode, resultCode, data);
            break;
        }
    }

    @Override
    public <T> void deliver(CallbackInfo<T> info) {

    }

    /**
     * Owners and admins get a menu of rename, share, delete and, when sharing can be changed, a
     * share toggle whose label depends on the current share state. Others get the basic menu, with
     * each action gated by checkFolderAccess on the current level.
     */
    public void showFileMenu(final CloudLineVo item) {
        // 判断权限,是否是本人,或者管理员
        if (presenter.isOwnerOrAdmin(item)) {
            String[] menuItems = null;
            if (CloudConfigPresenter.canChangeShare(item, presenter.isFileGroupEnabled())) {
                // 拥有分享权限
                if (item.sharePermit != SharePermit.SHAREABLE) {
                    menuItems = getResources().getStringArray(R.array.file_not_share_menu_items);
                } else {
                    menuItems = getResources().getStringArray(R.array.file_shareabble_menu_items);
                }
            } else {
                menuItems = getResources().getStringArray(R.array.file_menu_items);
            }
            String title = item.name;
            // The title drops everything from the first dot, so "report.v2.pdf" becomes "report".
            if (title.contains(".")) {
                int end = title.indexOf(".");
                title = title.substring(0, end);
            }

            ConfirmDialog.show(this, title, menuItems, new MoaSelectDialog.OnItemSelectListener() {

                @Override
                public void onItemSelected(int position, String itemText) {
                    switch (position) {
                    case 0:
                        CloudActivityUtils.showRenameDialog(CloudMainListActivity.this, item, new RequestSingleCallbackImpl() {

                            @Override
                            public void onResult(CallbackInfo<?> info) {
                                // A renamed item replaces the row equal to it; errors go through
                                // handleError, which can remove a deleted or moved row.
                                if (info.error) {
                                    handleError(info, item);
                                } else {
                                    Cloud newCloud = ((Cloud) info.data);
                                    log.info("CloudMainListActivity", "[云盘] 重命名 结果:" + newCloud);
                                    if (newCloud != null) {
                                        CloudLineVo newVo = CloudLineVoFactory.fromCloud(newCloud);
                                        log.info("CloudMainListActivity", "[云盘] 转化:" + newVo);
                                        List<CloudLineVo> children = getCurrentList();
                                        if (children.contains(newVo)) {
                                            log.info("CloudMainListActivity", "[云盘] 列表包含数据:" + newVo);
                                            int position = children.indexOf(newVo);
                                            children.set(position, newVo);
                                        }
                                        notifyDataChanged();
                                    }
                                }
                            }
                        });

                        break;
                    case 1:
                        shareVo(item);

                        break;
                    case 2:
                        deleteVo(item);

                        break;
                    case 3:// 加入共享区域
                        // A row that is not shareable is unlocked to SHAREABLE, and a shareable
                        // one is locked to NOT_SHARE.
                        setShareLock(item, item.sharePermit != SharePermit.SHAREABLE);
                        break;
                    }
                }
            });
        } else {
            String[] menuItems = null;
            // Without owner or admin rights the basic menu has no share-toggle entry.
            menuItems = getResources().getStringArray(R.array.file_menu_items);
            String title = item.name;
            if (title.contains(".")) {
                int end = title.indexOf(".");
                title = title.substring(0, end);
            }

            ConfirmDialog.show(this, title, menuItems, new MoaSelectDialog.OnItemSelectListener() {

                @Override
                public void onItemSelected(int position, String itemText) {
                    switch (position) {
                    case 0:
                        CloudActivityUtils.checkFolderAccess(CloudMainListActivity.this, currentVo, new Callback() {

                            @Override
                            public <T> void deliver(CallbackInfo<T> info) {
                                CloudActivityUtils.showRenameDialog(CloudMainListActivity.this, item, new RequestSingleCallbackImpl() {
                                    @Override
                                    public void onResult(CallbackInfo<?> info) {
                                        if (info.error) {
                                            handleError(info, item);
                                        } else {
                                            Cloud newCloud = ((Cloud) info.data);
                                            log.info("CloudMainListActivity", "[云盘] 重命名 结果:" + newCloud);
                                            if (newCloud != null) {
                                                CloudLineVo newVo = CloudLineVoFactory.fromCloud(newCloud);
                                                log.info("CloudMainListActivity", "[云盘] 转化:" + newVo);
                                                List<CloudLineVo> children = getCurrentList();
                                                if (children.contains(newVo)) {
                                                    log.info("CloudMainListActivity", "[云盘] 列表包含数据:" + newVo);
                                                    int position = children.indexOf(newVo);
                                                    children.set(position, newVo);
                                                }

                                                notifyDataChanged();
                                            }
                                        }
                                    }
                                });
                            }
                        });

                        break;
                    case 1:
                        CloudActivityUtils.checkFolderAccess(CloudMainListActivity.this, currentVo, new Callback() {

                            @Override
                            public <T> void deliver(CallbackInfo<T> info) {
                                shareVo(item);
                            }
                        });
                        break;
                    case 2:
                        CloudActivityUtils.checkFolderAccess(CloudMainListActivity.this, currentVo, new Callback() {

                            @Override
                            public <T> void deliver(CallbackInfo<T> info) {
                                deleteVo(item);
                            }
                        });
                        break;
                    }
                }
            });
        }
    }

    /**
     * Converts each SimpleUploadInfo into an UploadInfo keyed by its local id, keeping its
     * uploadType, and starts them; an empty or missing list shows "file not found".
     */
    public void handleUploadResult(Intent data) {
        List<SimpleUploadInfo> fileResult = data.getParcelableArrayListExtra("UPLOADINFOS");
        if (fileResult != null && fileResult.size() > 0) {
            LinkedHashMap<Integer, UploadInfo> uploadInfos = new LinkedHashMap<Integer, UploadInfo>(fileResult.size());
            for (SimpleUploadInfo cr : fileResult) {
                UploadInfo info = new UploadInfo();
                info.key = cr.hashcode;
                info.path = cr.filePath;
                info.reportType = cr.uploadType;
                info.size = cr.size;
                uploadInfos.put(cr.id, info);
            }
            startUploads(uploadInfos);
        } else {
            showCenterToastById(R.string.file_no_found);
        }
    }

    /**
     * A missing or moved item is removed from the current list with the same "has been deleted"
     * toast, a permission error or duplicate name gets its own message, and any other code is
     * mapped through ErrorMessages.
     */
    public void handleError(CallbackInfo<?> info, CloudLineVo item) {
        if (info.errorCode == ErrorCodes.CLOUD_NOT_EXIST) {
            // 已经删除
            showCenterToastById(item.cloudType == CloudType.FILE ? R.string.file_has_delete : R.string.dir_has_delete);
            getCurrentList().remove(item);
            updateEmptyVisible();
            notifyDataChanged();
        } else if (info.errorCode == ErrorCodes.CLOUD_MOVED) {
            // 已经移动
            getCurrentList().remove(item);
            showCenterToastById(item.cloudType == CloudType.FILE ? R.string.file_has_delete : R.string.dir_has_delete);
            updateEmptyVisible();
            notifyDataChanged();
        } else if (info.errorCode == ErrorCodes.NO_PERMISSION) {
            showCenterToastById(R.string.error_no_permit_err);
        } else if (info.errorCode == ErrorCodes.NAME_REPEATED) {
            showCenterToastById(R.string.error_cloud_repeated_name);
        } else {
            String message = new ErrorMessages().getErrorMessage(this, info.errorCode);
            showCenterToast(message);
        }
        return;
    }

    /**
     * Positions follow the order of the menu array: 0 picks photos, 1 picks files, 2 creates a
     * folder.
     */
    @Override
    public void onItemSelected(int position, String itemText) {
        switch (position) {
        case 0:
            launchPhotoPicker();
            break;
        case 1:
            launchFileChooser();
            break;
        case 2:
            showNewDirDialog();
            break;
        }
        menuDialog.dismiss();
    }

    /**
     * The chooser receives a FileUploadAction carrying the current parent id, and its saved files
     * come back through onActivityResult.
     */
    public void launchFileChooser() {
        CloudManger.startFileChooser(this, 20, 2, new FilterFileConfigure(), new FileUploadAction(
                getCurrentParentId()));
    }

    /**
     * The request code 10001 matches the photo branch in onActivityResult, and ParentHolder
     * carries the parent id to PhotoPickCallback.
     */
    protected void launchPhotoPicker() {
        AppRouter.PhotoPickerIntents.startCompressMultiplePhoto(this, 20, true, new PhotoPickCallback(),
                new ParentHolder(getCurrentParentId()), 10001);
    }

    protected Cloud buildDirCloud(String dirName) {
        Cloud nDir = new Cloud();
        nDir.name = dirName;
        nDir.cloudType = CloudType.DIR;
        nDir.parentId = getCurrentParentId();
        return nDir;
    }

    /**
     * Inside a folder the parent is the folder's own serverId. At the company root it is
     * currentParentVo's id, and 0 when that is unknown or no level is shown. For example, folder
     * 57 gives 57, the root with parent vo 9 gives 9, and the root without one gives 0, which the
     * name validator rejects.
     */
    protected long getCurrentParentId() {
        long parentId = 0;
        if (currentVo != null) {
            if (currentVo.serverId == 1L) {
                if (currentParentVo != null) {
                    parentId = currentParentVo.serverId;
                }
            } else {
                parentId = currentVo.serverId;
            }
        }
        return parentId;
    }

    /**
     * The server request is sent only after checkFolderAccess accepts the current level.
     */
    private void createDir(final Cloud nDir) {
        CloudActivityUtils.checkFolderAccess(this, currentVo, new Callback() {

            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                onDirCreated(nDir);
            }
        });
    }

    /**
     * If the retry view is showing, the last load failed, so the level is reloaded instead of
     * patched. Otherwise the new row goes in at index 1 at a non-empty company root and at index 0
     * elsewhere.
     */
    protected void addCloudItem(Cloud nDir) {
        if (nDir != null) {
            CloudLineVo newVo = CloudLineVoFactory.fromCloud(nDir);
            if (isRetryVisible()) {
                CloudLineVo current = (CloudLineVo) getCurrentItem();
                if (current != null) {
                    // 再次获取,更新列表
                    if (current.serverId == 1L) {
                        presenter4.loadCompanyRoot(false, 0L, presenter.isFileGroupEnabled());
                    } else if (current.serverId == -1L) {
                        presenter4.loadShareFolder(false, 0L, false);
                    } else {
                        loadFolder(current.serverId, false, CloudType.ALL, 0L, true, false);
                    }
                }
            } else {
                List<CloudLineVo> children = getCurrentList();
                if (currentVo.serverId == 1L) {
                    if (CollectionUtils.isNotEmpty(children)) {
                        // 第一个是自己的,不能动
                        children.add(1, newVo);
                    } else {
                        children.add(0, newVo);
                    }
                } else {
                    children.add(0, newVo);
                }
                notifyDataChanged();
                updateEmptyVisible();

            }
        }
    }

    /**
     * The server callback is moved onto the main thread and ignored once the activity is finishing
     * or destroyed. A duplicate name gets its own toast, and success inserts the row and clears
     * and closes the dialog.
     */
    private void onDirCreated(final Cloud nDir) {
        showProgress(R.string.creating_now);
        CloudService.createCloud(nDir, new Callback() {

            @Override
            public <T> void deliver(final CallbackInfo<T> info) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (!isFinishing() && !isActivityDestroyed()) {
                            onRefresh();
                            if (info.error) {
                                // 失败
                                if (info.errorCode == ErrorCodes.NAME_REPEATED) {
                                    showCenterToastById(R.string.dir_already_exists);
                                } else {
                                    new ErrorMessages().showErrorToast(CloudMainListActivity.this, info.errorCode);
                                }
                            } else {
                                addCloudItem((Cloud) info.data);
                                newDirDialog.getContentPart().clear();
                                newDirDialog.dismiss();
                            }
                        }
                    }
                });

            }
        });
    }

    /**
     * Each instance tracks one upload and is the key into uploadCallbacks and uploadInfos. Error
     * deliveries are ignored, and status reports are handled on the main thread.
     */
    private class UploadCallback implements Callback {
        @SuppressWarnings("unchecked")
        @Override
        public <T> void deliver(final CallbackInfo<T> info) {
            if (!info.error) {
                final UploadCallback callback = this;
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        FileProcessInfo p = (FileProcessInfo) info.data;
                        if (p != null) {

                            Integer id = null;
                            ItemViewHolder holder = null;
                            if (uploadCallbacks != null) {
                                id = uploadCallbacks.get(callback);
                                // findItemView returns the container tagged with the local id; the
                                // holder sits on that container's parent view.
                                View view = findItemView(id);
                                if (view != null) {
                                    ViewGroup container = (ViewGroup) view.getParent();
                                    if (container != null) {
                                        holder = (ItemViewHolder) container.getTag();
                                    }

                                }
                            }
                            // On success each Cloud in the first payload list is matched to a
                            // cached row by local id and its server fields are copied in. The row
                            // then has a server id and is shown as uploaded, and the callback
                            // leaves both maps.
                            if (p.status == TransferStatus.SUCCESS) {
                                CloudLineVo vo = null;
                                if (id != null) {
                                    vo = findByLocalId(id);
                                } else {
                                    log.info("UploadCallback", "id == null  " + p.status);
                                }

                                if (vo != null) {
                                    // 重新设置一次缓存
                                    List<List<Cloud>> rList = (List<List<Cloud>>) p.payload;
                                    if (rList != null && rList.size() > 0) {
                                        List<Cloud> information = rList.get(0);
                                        if (information != null && information.size() > 0) {
                                            for (Cloud info : information) {
                                                // 文件信息
                                                if (info != null) {
                                                    // Matching runs on the ids inside the payload, so
                                                    // more than one row can be updated from a single
                                                    // report.
                                                    CloudLineVo targetVoCache = findByLocalId(info.id);
                                                    if (targetVoCache != null) {
                                                        CloudLineVo.copy(targetVoCache, CloudLineVoFactory.fromCloud(info));
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    log.info("UploadCallback", "vo == null  " + p.status);
                                }
                                notifyDataChanged();
                                uploadCallbacks.remove(callback);
                                uploadInfos.remove(callback);
                                return;
                            } else if (p.status == TransferStatus.FAILED) {
                                // A failed upload sets progress to -1, which bindItemView shows as
                                // the delete/resend state, and drops the callback.
                                CloudLineVo vo = null;
                                if (id != null) {
                                    vo = findByLocalId(id);
                                } else {
                                    log.info("UploadCallback", "id == null  " + p.status);
                                }

                                if (vo != null) {
                                    vo.progress = -1;
                                } else {
                                    log.info("UploadCallback", "vo == null  " + p.status);
                                }
                                notifyDataChanged();
                                uploadCallbacks.remove(callback);
                                uploadInfos.remove(callback);
                                return;
                            } else if (p.status == TransferStatus.PAUSE) {
                                // A pause resets both the visible ring and the row's stored
                                // progress to 0 but keeps the callback registered.
                                if (holder != null && holder.position != null) {
                                    holder.progressBar.setProgress(0);
                                } else {
                                    log.info("UploadCallback", "holder == null || holder.position == null  " + p.status);
                                }

                                CloudLineVo targetVo = null;
                                if (id != null) {
                                    targetVo = findByLocalId(id);
                                } else {
                                    log.info("UploadCallback", "id == null  " + p.status);
                                }

                                if (targetVo != null) {
                                    targetVo.progress = 0;
                                } else {
                                    log.info("UploadCallback", "vo == null  " + p.status);
                                }
                                notifyDataChanged();
                            } else if (p.status == TransferStatus.PROCESS) {
                                // Progress moves the ring directly without re-binding the list,
                                // using the same forward-only rule as bindItemView.
                                if (holder != null) {
                                    int progress = (int) (p.progress * 100);
                                    int current = holder.progressBar.getProgress();
                                    if (progress == 0 || progress > current) {
                                        holder.progressBar.setProgress(progress);

                                    }
                                }
                                CloudLineVo vo = null;
                                if (id != null) {
                                    vo = findByLocalId(id);
                                } else {
                                    log.info("UploadCallback", "id == null  " + p.status);
                                }

                                if (vo != null) {
                                    // A full refresh happens only when leaving the failed state
                                    // (old value -1), because only then does the row layout
                                    // change.
                                    double oldp = vo.progress;
                                    vo.progress = p.progress;
                                    if (oldp == -1) {
                                        notifyDataChanged();
                                    }
                                } else {
                                    log.info("UploadCallback", "vo == null  " + p.status);
                                }
                            }
                        }
                    }
                });

            }
        }
    }

    /**
     * Opens showFileMenu for the row it was bound to.
     */
    private class MenuClickListener implements View.OnClickListener {
        private CloudLineVo item;

        public MenuClickListener(CloudLineVo item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            showFileMenu(item);

        }
    }

    /**
     * Checks run in order: non-empty, at most 200 characters, then none of / \ : < > * ? |. For
     * example, "a/b" passes the first two and fails the third. A valid name builds the folder and
     * is refused with a "data wrong" message when the parent id is not positive.
     */
    private void setupNameValidator() {
        List<Validator.Validation> validations = new ArrayList<Validator.Validation>();
        validations.add(new Validator.Validation(".{1,}", getString(R.string.please_enter_dir_name)));
        validations.add(new Validator.Validation("(.|\\s){1,200}", getString(R.string.dir_name_cannot_excceed_200_words)));
        validations.add(new Validator.Validation("[^/\\\\:<>\\*\\?\\|]+", getString(R.string.file_or_dir_error_alert)));
        nameValidator = new Validator(validations, new ValidatorCallback() {

            @Override
            public void onValid(String text) {
                Cloud nDir = buildDirCloud(text);
                if (nDir.parentId <= 0) {
                    DialogUtils.showMessage(CloudMainListActivity.this, R.string.data_wrong);
                } else {
                    createDir(nDir);
                }
            }

            @Override
            public void onInvalid(String result) {
                showCenterToast(result);
            }
        });
    }

    private void showNewDirDialog() {

        // The dialog is built once and reused. Its OK button checks the directory chain before
        // validating the name.
        if (newDirDialog == null) {
            newDirDialog = new SingleContentDialogBuilder(this, false).finishSelf();

            newDirDialog.getContentPart().setMaxBytes(200);
            newDirDialog.getButtonPart().setNegativeVisible(true);
            newDirDialog.getButtonPart().setRightClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    LinkedList dirChain = getDirChain();
                    if (dirChain == null) {
                        new MoaAlertDialog.Builder(CloudMainListActivity.this, MoaAlertDialog.ButtonStyle.ONE)
                                .setMessage(getString(R.string.data_missed_and_retry))
                                .setPositiveListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View view) {
                                        finish();
                                    }
                                });
                    } else if ((isInDomainFolder() && (dirChain.size() - 1 >= 20))
                            || (!isInDomainFolder() && (dirChain.size() >= 20))) {// 云盘路径最多为20层
                        // The drive allows at most 20 levels. In a domain folder the chain counts
                        // one extra entry, so a chain of size 20 is still allowed there but
                        // blocked elsewhere.
                        showCenterToastById(R.string.dir_hierarchy_limit);
                    } else {
                        // The validator is built on first use and then reused.
                        if (nameValidator == null) {
                            setupNameValidator();
                        }
                        nameValidator.setInput(newDirDialog.getContentPart().getValue());
                        nameValidator.validate();
                    }
                }
            });

            newDirDialog.getTitlePart().setTitle(R.string.new_dir);
            newDirDialog.getContentPart().setHint(getString(R.string.enter_dir_name_hint));

            newDirDialog.setOnDismissListener(this);
        }
        newDirDialog.getContentPart().setFocus(true);
        newDirDialog.show();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (newDirDialog != null) {
            newDirDialog.getContentPart().clear();
        }
    }

    /**
     * A null path counts as missing.
     */
    protected boolean fileExists(String filePath) {
        if (filePath == null)
            return false;
        else
            return new File(filePath).exists();
    }

    /**
     * A null row fails with a toast. A row whose local file is gone offers only removal of its
     * local record. Otherwise the UploadInfo is rebuilt from the row's expand JSON, progress is
     * reset, and a new callback is registered and started.
     */
    public void resendUpload(final CloudLineVo resendVo) {
        if (resendVo == null) {
            showCenterToastById(R.string.action_fail);
            log.info("CloudMainListActivity", "resendVo == null");
        } else if (!fileExists(resendVo.filePath)) {// 上传的目标文件是否存在
            MoaAlertDialog dialog = new MoaAlertDialog.Builder(CloudMainListActivity.this, MoaAlertDialog.ButtonStyle.ONE)
                    .setMessage(getString(R.string.file_does_not_exist))
                    .setPositiveListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            deleteRemote(resendVo);
                        }
                    })
                    .create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.showDialog();
        } else {
            Gson gson = new Gson();
            UploadInfo uploadInfo = buildUploadInfo(gson, resendVo);
            if (uploadInfo != null) {
                resendVo.progress = 0;
                notifyDataChanged();
                UploadCallback callback = new UploadCallback();
                uploadCallbacks.put(callback, resendVo.localId);
                uploadInfos.put(callback, uploadInfo);
                CloudUploadFileService2 uploadFileService = new CloudUploadFileService2();
                uploadFileService.upload(getCurrentParentId(), uploadInfo, callback);
            } else {
                showCenterToastById(R.string.action_fail);
                log.info("CloudMainListActivity", "uploadInfo == null");
            }
        }
    }

    /**
     * After confirmation the row is removed both on success and when the server reports it no
     * longer exists; other errors only show a message.
     */
    public void deleteVo(final CloudLineVo item) {
        CloudActivityUtils.confirmDelete(this, item, true, new Callback() {

            @Override
            public <T> void deliver(final CallbackInfo<T> info) {
                CloudMainListActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        List<CloudLineVo> children = getCurrentList();
                        if (info.error) {
                            if (info.errorCode == ErrorCodes.CLOUD_NOT_EXIST) {
                                // 已经删除,列表移除
                                children.remove(item);
                                updateEmptyVisible();
                                notifyDataChanged();
                                notifyDataChanged();
                            } else {
                                String message = new ErrorMessages().getErrorMessage(CloudMainListActivity.this, info.errorCode);
                                showCenterToast(message);
                            }
                        } else {
                            // 删除成功的情况
                            children.remove(item);
                            updateEmptyVisible();
                            notifyDataChanged();
                        }
                    }
                });
            }
        });
    }

    /**
     * At the company root a list holding only the domain-root row counts as empty, so [domain
     * root] shows the empty view and [domain root, folder] does not. Elsewhere only an empty list
     * does.
     */
    public void updateEmptyVisible() {
        List<CloudLineVo> children = getCurrentList();
        if (currentVo.serverId == 1L) {
            if (CollectionUtils.isNotEmpty(children)) {
                setEmptyVisible(children.size()==1&&isDomainRoot(children.get(0)));
            } else {
                setEmptyVisible(true);
            }
        } else {
            setEmptyVisible(!CollectionUtils.isNotEmpty(children));
        }
        log.info("CloudMainListActivity", "添加缓存:" + currentVo + " 添加内容:" + children.size());
    }

    /**
     * Deletes the row's local record by localId in the background, then removes the row from the
     * current list, or shows the error code as a toast.
     */
    public void deleteRemote(final CloudLineVo item) {
        deleteTask = new BackgroundTask<Integer, Void, CallbackInfo<Void>>() {
            @Override
            protected CallbackInfo<Void> doInBackground(Integer... params) {
                return CloudService.deleteLocalCloud(params[0]);
            }

            @Override
            protected void onPostExecute(CallbackInfo<Void> result) {
                super.onPostExecute(result);
                if (result.error) {
                    new ErrorMessages().showErrorToast(CloudMainListActivity.this, result.errorCode);
                } else {
                    // 从本地缓存列表中移除
                    getCurrentList().remove(item);
                    notifyDataChanged();
                }
            }
        };
        deleteTask.execute(item.localId);
    }

    /**
     * 分享
     */
    public void shareVo(final CloudLineVo curr) {
        // Passes the item's ids, share target, type and permission to the shared share flow.
        CloudActivityUtils.share(presenter.isFileGroupEnabled(), CloudMainListActivity.this, curr.serverId, curr.parentId,
                CloudService.getShareTarget(curr), curr.cloudType, curr.permitType);
    }

    /**
     * isShare true prompts to unlock and sets SHAREABLE, false prompts to lock and sets NOT_SHARE.
     * The server result goes to RenameCallback, which replaces the row or handles the error.
     */
    public void setShareLock(final CloudLineVo curr, boolean isShare) {
        int message;
        SharePermit sharePermit;
        if (!isShare) {
            message = R.string.promot_file_lock_share_warning;
            sharePermit = SharePermit.NOT_SHARE;
        } else {
            message = R.string.promot_file_unlock_share;
            sharePermit = SharePermit.SHAREABLE;
        }
        ConfirmDialog.show(this, message, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CloudService.updateSharePermit(curr.serverId, curr.sharePermit, sharePermit, new RenameCallback(CloudMainListActivity.this, curr));
            }
        });
    }

    @Override
    public void showLoading() {
        showProgressMessage("");
    }

    @Override
    public void onProductConfigLoaded(ProductConfig config) {
        dismissLoadingSafely();
        pushItem(CloudLineVoFactory.createRoot(), false);
    }

    @Override
    public void onProductConfigFailed(int code) {
        dismissLoadingSafely();
        pushItem(CloudLineVoFactory.createRoot(), false);
    }

    /**
     * The JSON in expand is the ImPictureOrFile text written when the local record was saved; it
     * supplies size and any image dimensions. reportType is set to 1.
     */
    protected UploadInfo buildUploadInfo(Gson gson, CloudLineVo pendingVo) {
        ImPictureOrFile imPicture = gson.fromJson(pendingVo.expand, ImPictureOrFile.class);
        UploadInfo info = new UploadInfo();
        info.key = pendingVo.hashcode;
        info.path = pendingVo.filePath;
        info.reportType = 1;
        info.height = imPicture.getHeight();
        info.width = imPicture.getWidth();
        info.size = imPicture.getSize();
        return info;
    }

    /**
     * Picks rows whose serverId is exactly 0 that are neither listed in pendingKeys nor already
     * tracked by a callback, registers a callback for each and uploads them in one batch. Passing
     * null scans the current list.
     */
    private void uploadPendingItems(List<CloudLineVo> itemList) {
        List<CloudLineVo> list = getCurrentList();
        List<CloudLineVo> pendingUploads = itemList != null ? itemList : list;
        Gson gson = new Gson();
        Map<Callback, UploadInfo> pendingList = new LinkedHashMap<Callback, UploadInfo>();
        for (CloudLineVo item : pendingUploads) {
            UploadInfo info;
            if (item.serverId == 0 && (pendingKeys == null || !pendingKeys.contains(item.localId)) && !uploadCallbacks.containsValue(item.localId)) {
                info = buildUploadInfo(gson, item);
                UploadCallback callback = new UploadCallback();
                uploadCallbacks.put(callback, item.localId);
                uploadInfos.put(callback, info);
                pendingList.put(callback, info);
            }
        }
        if (pendingList.size() > 0) {
            CloudUploadFileService2 uploadFileService = new CloudUploadFileService2();
            Collection<UploadInfo> uploadInfos = pendingList.values();
            uploadFileService.uploadBatch(getCurrentParentId(), new ArrayList<UploadInfo>(uploadInfos), new ArrayList<Callback>(
                    pendingList.keySet()));
        }
    }

    @Override
    public void setItems(long parentId, List<CloudLineVo> result) {
        log.info("CloudMainListActivity", "界面:" + parentId + " bindDataLocal加载完成。" + result.size());
        // Results for a level other than the current one are ignored. The existing list object is
        // refilled, so references to it stay valid.
        if (parentId == currentVo.serverId) {

            // 缓存更新
            List<CloudLineVo> cache = getCurrentList();
            cache.clear();
            cache.addAll(result);
            childCache.put(currentVo, cache);
            notifyDataChanged();
            log.info("CloudMainListActivity", "添加缓存:" + currentVo + " bindDataLocal:" + cache);
            // The rows just loaded are scanned for ones still waiting to upload, and pendingKeys
            // is then discarded.
            uploadPendingItems(cache);
            if (pendingKeys != null) {
                pendingKeys.clear();
                pendingKeys = null;
            }
            // 如果为共享文件
            if (parentId == -1L) {
                // In the share folder a group remembered from onNewIntent is selected once,
                // falling back to the top when it is not in the list.
                if (pendingSelectVo != null) {
                    int index = cache.indexOf(pendingSelectVo);
                    getCurrentFragment().getListView().setSelection(index < 0 ? 0 : index);
                    pendingSelectVo = null;
                }
                setItemScrollLoad(true, getCurrentItem());
            }
        }
    }

    @Override
    public void bindDataNet(long parentId, List<CloudLineVo> result, List<CloudLineVo> oldData) {
        log.info("CloudMainListActivity", "界面:" + parentId + " bindDataNet。" + result.size());
        if (parentId == currentVo.serverId) {
            // Network results replace the current level's rows, end both pull states and decide
            // whether more pages exist.
            setRetryVisible(false);
            List<CloudLineVo> cache = getCurrentList();
            cache.clear();
            cache.addAll(result);
            childCache.put(currentVo, cache);
            log.info("CloudMainListActivity", "添加缓存:" + currentVo + " 添加内容:" + cache.size());
            notifyDataChanged();
            updateEmptyVisible();
            finishPullUp(currentVo);
            finishPullDown(currentVo);
            if (currentVo.cloudType == CloudType.FAKE_CD_FILEGROUP_DIR) {
                // 门户
                setItemScrollLoad(true, currentVo);
            } else {
                // A page of fewer than 15 rows passes true, the same value loadNextPage uses when
                // paging stops. For example, 12 rows pass true and 15 pass false; the fake share
                // folder always passes true.
                setItemScrollLoad(result == null || result.size() < 15 ? true : false, currentVo);
            }
        }
    }

    @Override
    public void showFiles(long curSubjectId, long pageId, List<CloudLineVo> result, int remoteErrorCode) {
        log.info("CloudMainListActivity", "界面:" + curSubjectId + " 分页:" + pageId + " bindDataPages。" + result.size());
        List<CloudLineVo> cache = getCurrentList();
        // A page is appended only when the list is empty or its last row belongs to the requested
        // folder, so a page for a folder that is no longer shown is dropped.
        if (!CollectionUtils.isNotEmpty(cache) || curSubjectId == cache.get(cache.size() - 1).parentId) {
            if (remoteErrorCode != 0) {
                new ErrorMessages().showErrorToast(this, remoteErrorCode);
            }
            // 更新缓存
            cache.addAll(result);
            childCache.put(currentVo, cache);
            finishPullUp(currentVo);
            log.info("CloudMainListActivity", "添加缓存:" + currentVo + " 添加内容:" + cache.size());
            // Passes true only for a short page without an error, so a failed page leaves paging
            // on for another try.
            setItemScrollLoad((result == null || result.size() < 15) && remoteErrorCode == 0, currentVo);
        }
    }

    @Override
    public void updateFileStatus(long parentId, long oldMaxId, int remoteErrorCode) {
        if (parentId == currentVo.serverId) {
            log.info("CloudMainListActivity", "界面:" + parentId + " 分页:" + oldMaxId + " loadDataError。 " + remoteErrorCode);
            // oldMaxId 0 or less means the first page failed: retry appears only if nothing is
            // cached, and the root's add button is hidden. A later page failing only shows a
            // toast.
            if (oldMaxId <= 0) {
                setRetryVisible(!CollectionUtils.isNotEmpty(getCurrentList()));
                if (currentVo.serverId == 1L && titleBar != null) {
                    titleBar.hideRightItem(0);
                }
            } else {
                new ErrorMessages().showErrorToast(this, remoteErrorCode);
            }
            finishPullDown(currentVo);
        }
    }

    @Override
    public void setParentVo(CloudLineVo parentVo) {
        this.currentParentVo = parentVo;
    }

    @Override
    public void onLoadFinished() {
        finishPullDown(currentVo);
    }

    /**
     * Reloads with the same branch choice as resumeItem, then hides the retry view.
     */
    protected void retry(CloudLineVo parent) {
        log.info("CloudMainListActivity", "加载失败后,点击重试:" + parent);
        // 重新加载
        if (parent.serverId == 1L) {
            presenter4.loadCompanyRoot(false, 0L, presenter.isFileGroupEnabled());
        } else if (parent.serverId == -1L) {
            presenter4.loadShareFolder(false, 0L, false);
        } else {
            loadFolder(parent.serverId, false, CloudType.ALL, 0L, true, false);
        }
        setRetryVisible(false);
    }

    /**
     * Folders reload with isPullDown true, and scroll loading is paused until the reply sets it
     * again.
     */
    protected void refreshItem(CloudLineVo parent) {
        log.info("CloudMainListActivity", "开始下拉刷新:" + parent);
        setItemScrollLoad(false, parent);
        if (parent.serverId == 1L) {
            presenter4.loadCompanyRoot(false, 0L, presenter.isFileGroupEnabled());
        } else if (parent.serverId == -1L) {
            presenter4.loadShareFolder(false, 0L, false);
        } else {
            loadFolder(parent.serverId, false, CloudType.ALL, 0L, true, true);
        }
    }

    /**
     * The next page is keyed from the last row's parentId with lastId 1 and no network check. If
     * that row was just uploaded, paging ends immediately; an empty list just ends the pull.
     */
    protected void loadNextPage(CloudLineVo parent) {
        List<CloudLineVo> cache = getCurrentList();
        if (CollectionUtils.isNotEmpty(cache)) {
            CloudLineVo last = cache.get(cache.size() - 1);
            log.info("CloudMainListActivity", "开始分页加载:" + parent);
            if (last.justUploaded) {
                // 最后一条为刚上传的数据
                log.info("CloudMainListActivity", "最后一条数据是刚上传的数据,上拉不加载数据.");
                finishPullUp(parent);
                setItemScrollLoad(true, parent);
            } else {
                loadFolder(last.parentId, false, CloudType.ALL, 1L, false, false);
            }
        } else {
            finishPullUp(parent);
        }
    }

    @Override
    protected boolean isDataLoaded() {
        return currentVo != null && currentVo.serverId == 1L;
    }

    /**
     * True when the current level has DOMAIN permission, which shifts the folder-depth limit in
     * showNewDirDialog.
     */
    protected boolean isInDomainFolder() {
        return currentVo != null && currentVo.permitType == PermitType.DOMAIN;
    }

    /**
     * Searches only the current level, so rows of other cached levels are not found.
     */
    protected CloudLineVo findByLocalId(int key) {
        List<CloudLineVo> ret = getCurrentList();
        if (ret != null) {
            for (CloudLineVo item : ret) {
                if (key == item.localId) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * When a group changes, any cached share-folder list is dropped unless it is on screen. The
     * current level is dropped and replaced by the updated group when their server ids match.
     */
    @Override
    public void updateFileGroupCache(CloudLineVo groupLineVo, @FileGroupStatus.UpdateStatus int status) {
        super.updateFileGroupCache(groupLineVo, status);
        if (groupLineVo != null) {
            if (childCache != null) {
                Set<CloudLineVo> set = childCache.keySet();
                CloudLineVo share = null;
                for (CloudLineVo vo : set) {
                    if (vo.serverId == -1L) {
                        share = vo;
                        break;
                    }
                }
                if (share != null && ((CloudLineVo) getCurrentItem()).serverId != -1L) {
                    childCache.remove(share);
                }
            }
            CloudLineVo lineVo = (CloudLineVo) getCurrentItem();
            if (lineVo != null && lineVo.serverId == groupLineVo.serverId && childCache != null) {
                childCache.remove(lineVo);
            }
            if (lineVo != null && lineVo.serverId == groupLineVo.serverId) {
                setCurrentItem(groupLineVo);
                currentVo = (CloudLineVo) getCurrentItem();
            }
            notifyDataChanged();
        }
    }

    public long getSearchParentId() {
        CloudLineVo item = getCurrentVo();
        if (item == null)
            return 1L;
        // At the company root, search starts from the parent of the first PERSON row, otherwise 1;
        // the share folder also uses 1, and any other level its own id.
        if (item.serverId == 1L) {
            List<CloudLineVo> currList = getCurrentList();
            for (CloudLineVo vo : currList) {
                if (vo.permitType == PermitType.PERSON) {
                    return vo.parentId;
                }
            }
            return 1L;
        } else if (item.serverId == -1L) {
            return 1L;
        } else {
            return currentVo.serverId;
        }
    }

    /**
     * 重命名回调
     */
    public static class RenameCallback extends RequestSingleCallbackImpl {

        /**
         * Holds the activity and the row being changed; also used by setShareLock, because both
         * results return an updated Cloud.
         */
        CloudMainListActivity activity;
        CloudLineVo target;

        public RenameCallback(CloudMainListActivity activity, CloudLineVo item) {
            this.activity = activity;
            this.target = item;
        }

        @Override
        public void onResult(final CallbackInfo<?> info) {
            // Results arriving after the activity has started finishing are dropped. Errors go
            // through handleError on the main thread.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            if (info.error) {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        activity.handleError(info, target);
                    }
                });
            } else {
                // A returned Cloud replaces the row equal to it in the current list.
                Cloud newCloud = null;
                if (info.data != null) {
                    newCloud = (Cloud) info.data;
                }
                if (newCloud != null) {
                    log.info("CloudMainListActivity", "[云盘] 重命名 结果:" + newCloud);
                    CloudLineVo newVo = CloudLineVoFactory.fromCloud(newCloud);
                    log.info("CloudMainListActivity", "[云盘] 转化:" + newVo);
                    List<CloudLineVo> children = activity.getCurrentList();
                    if (children.contains(newVo)) {
                        log.info("CloudMainListActivity", "[云盘] 列表包含数据:" + newVo);
                        int position = children.indexOf(newVo);
                        children.set(position, newVo);
                    }
                    activity.notifyDataChanged();
                }

            }
        }
    }

    // 移动完成回调
    public static class MoveCallback extends CloudChooseConfigure.ChooseCallback {

        /**
         * sourceId is the item being moved and targetParentId its original parent; cloudType
         * chooses between the file and folder wording in error messages.
         */
        private long sourceId;
        private long targetParentId;
        public long targetId = 0;
        private CloudType cloudType;

        public MoveCallback(long sourceId, long parentId, long targetId, CloudType type) {
            this.sourceId = sourceId;
            targetParentId = parentId;
            this.targetId = targetId;
            cloudType = type;
        }

        /**
         * Moves the source into the first chosen folder. On success, or when the source is already
         * moved or gone, and the destination differs from the original parent, a type-2
         * pendingOperation removing sourceId is queued. For example, moving item 42 from folder 9
         * to 11 queues removal of 42, while choosing 9 again queues nothing.
         */
        @Override
        public void onChoose(final BaseFragmentActivity aty, CloudChooseConfigure configure, final List<CloudLineVo> vos) {
            if (CollectionUtils.isNotEmpty(vos)) {
                ProgressDialogUtils.createProgress(aty, R.string.moveing);
                CloudService.moveCloud(sourceId, targetParentId, vos.get(0).serverId, new RequestSingleCallbackImpl() {

                    @Override
                    public void onResult(CallbackInfo<?> info) {
                        ProgressDialogUtils.dismissProgress();
                        if (!info.error || info.errorCode == ErrorCodes.CLOUD_MOVED || info.errorCode == ErrorCodes.CLOUD_NOT_EXIST) {
                            if (targetParentId != vos.get(0).serverId) {
                                pendingOperation = new PendingOperation();
                                pendingOperation.type = 2;
                                List<Long> ids = new ArrayList<Long>();
                                ids.add(sourceId);
                                pendingOperation.ids = ids;
                            }
                        }
                        MoveCallback.this.handleResult(aty, info);
                    }
                });
            }
        }

        /**
         * Success closes the choosing screen so the list underneath can apply the queued removal
         * when it resumes.
         */
        public void handleResult(BaseFragmentActivity aty, CallbackInfo info) {
            if (info.error) {
                showError(aty, info);
            } else {
                aty.finish();
            }
        }

        /**
         * A duplicate name, a moved item and other codes only show a message. A missing item also
         * returns to the main list.
         */
        public void showError(BaseFragmentActivity aty, CallbackInfo<?> info) {
            if (info.errorCode == ErrorCodes.NAME_REPEATED) {
                aty.showCenterToastById(R.string.error_cloud_the_dir_repeate_name);
            } else if (info.errorCode == ErrorCodes.CLOUD_NOT_EXIST) {
                aty.showCenterToastById(cloudType != CloudType.DIR ? R.string.file_has_delete : R.string.dir_has_delete);
                // 文件已经删除,回到首页
                Intent i = new Intent(aty, CloudMainListActivity.class);
                // CLEAR_TOP with SINGLE_TOP brings back the existing list activity through
                // onNewIntent; without a status extra the flag is -1, so its cache is not
                // bypassed.
                i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                aty.startActivity(i);
                aty.finish();
            } else if (info.errorCode == ErrorCodes.CLOUD_MOVED) {
                aty.showCenterToastById(cloudType != CloudType.DIR ? R.string.file_has_delete : R.string.dir_has_delete);
            } else {
                aty.showCenterToast(new ErrorMessages().getErrorMessage(aty, info.errorCode));
            }
        }
    }
}
