/*
 * Shows a cloud-drive file row. initViews hides the section header and the right-hand container.
 * Binding highlights the file name, then picks an icon (an image thumbnail or a type icon) and
 * shows a lock icon for files that are not shared. A click opens images in the image viewer and
 * every other type in the file detail screen. The viewer's gallery comes from imageUrls, which the
 * caller must fill through addImageUrls before the click, so that the viewer can page through all
 * the images.
 */
package com.garsadex.pocket.search.viewholders;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.pocket.IntentManager;
import com.garsadex.pocket.action.MimeTypes;
import com.garsadex.pocket.action.MimeTypes.FileType;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.cloud.activity.presenter.CloudConfigPresenter;
import com.garsadex.pocket.notify.richtext.RichTextCodec;
import com.garsadex.pocket.search.vo.SearchCloudLineVo;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.ClipboardUtils;
import com.garsadex.procuratorate.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 快盘
 * 
 */
public class CloudSearchViewHolder extends BaseSearchViewHolder<SearchCloudLineVo> {

    public ImageView fileIcon;

    public TextView fileNameText;

    ImageView shareLockIcon;

    public CloudSearchViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void initViews(View itemView) {
        // 区间视图隐藏
        itemView.findViewById(R.id.section_view).setVisibility(View.GONE);
        // 最右边的容器隐藏
        itemView.findViewById(R.id.right_container).setVisibility(View.GONE);
        fileIcon = (ImageView) itemView.findViewById(R.id.img_file_type);
        fileNameText = (TextView) itemView.findViewById(R.id.txt_file_name);
        shareLockIcon = (ImageView) itemView.findViewById(R.id.img_share_lock);

    }

    /**
     * Shared gallery list, appended to and never cleared here; openFile looks up the clicked
     * image's position in it.
     */
    public ArrayList<String> imageUrls = new ArrayList<String>();

    public void addImageUrls(List<String> imageUrls) {
        // A null argument only reassigns the local parameter, so addAll adds nothing and the list
        // is left unchanged.
        if (imageUrls == null) {
            imageUrls = new ArrayList<String>();
        }
        this.imageUrls.addAll(imageUrls);
    }

    public void bindName(SearchCloudLineVo t, String keyword) {
        // Calls super explicitly because this class's bindClickListener routes to bindName, so
        // calling it here would recurse without end.
        super.bindClickListener(t, keyword);

        String content = RichTextCodec.escape(t.name);
        ClipboardUtils.highlight(fileNameText, content, keyword);

    }

    @Override
    public void bindAvatar(SearchCloudLineVo t, String keyword, ImageWorker imageWorker) {
        // The base bindAvatar calls the overridden bindClickListener, so the name is also bound by
        // this call.
        super.bindAvatar(t, keyword, imageWorker);

        // The icon is only set when there is an attachment item; IMG rows load a small thumbnail
        // from the attachment value, and other types use the icon for their type.
        if (t.annexViewItem != null) {
            switch (t.cloudType) {
                case IMG:
                    imageWorker.displayImage(PictureInfo.newImageSmall(t.annexViewItem.value, false), fileIcon);
                    break;

                default:
                    fileIcon.setImageResource(MimeTypes.getFileIconRes(t.cloudType));
                    break;
            }
        }

        // 判断文件是否是共享的
        if (CloudConfigPresenter.isShared(t.flagged, t.cloudLine)) {
            // INVISIBLE rather than GONE keeps the icon's space, so the layout does not shift
            // between shared and unshared rows.
            shareLockIcon.setVisibility(View.INVISIBLE);
        } else {
            shareLockIcon.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onItemClick(SearchCloudLineVo t, String keyword) {
        openFile(t, keyword);
    }

    public void openFile(SearchCloudLineVo t, String keyword) {
        if (t.cloudType == FileType.IMG) {
            if (t.annexViewItem != null) {
                // 图片应该跳转到imageShow
                String imageUrl = t.annexViewItem.value;
                // For example, with imageUrls [a, b, c] and a clicked url of b the index is 1; a
                // url missing from the list gives -1, which is mapped to 0 below.
                int index = imageUrls.indexOf(imageUrl);

                // 查看缓存文件是否存在
                File imageFile = ImageWorker.getOriginalFileByKey(t.annexViewItem.value);

                // 如果不存在，不能跳转
                if (t.serverId > 0 || (imageFile != null && imageFile.exists())) {
                    IntentManager.MiscIntents.startImageShow(itemView.getContext(), imageUrls, true, index == -1 ? 0
                            : index);

                    // After the viewer starts, the hosting search screen is closed, but only when
                    // the context is an Activity.
                    if (itemView.getContext() instanceof Activity) {
                        ActivityUtils.finishWithAnimation((Activity) (itemView.getContext()));
                    }
                }
            }
        } else if (t.cloudType == FileType.VIDEO) {
            // Video and the default branch make the same call, so every non-image type lands on
            // the file detail screen.
            IntentManager.startCloudFileDetail(itemView.getContext(), t.cloudLine, t.annexViewItem);

        } else {
            IntentManager.startCloudFileDetail(itemView.getContext(), t.cloudLine, t.annexViewItem);
        }
    }

    @Override
    public void bindClickListener(SearchCloudLineVo t, String keyword) {
        // All binding for this row goes through bindName, which sets the click listener through
        // the base implementation.
        bindName(t, keyword);
    }
}
