/*
 * Holds an ordered list of TransTypePicture records built from camera results, IM picture or file
 * entries, or attachments. The add methods create the list lazily, so pictures may be null, and
 * size, equals and the other helpers treat null as empty. Deleting cached files and clearing
 * entries are separate steps: clear leaves files on disk, and deleteCachedFiles leaves entries in
 * the list.
 */
package com.garsadex.pocket.photo;

import com.google.gson.Gson;
import com.garsadex.pocket.IM.activity.ImJsonParser.ImPictureOrFile;
import com.garsadex.pocket.IM.activity.transform.AttachmentConverter;
import com.garsadex.pocket.common.pojo.Attachment;
import com.garsadex.pocket.notepad.activity.TransTypeJsonParser;
import com.garsadex.pocket.notepad.activity.TransTypeJsonParser.TransTypePicture;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片列表
 *
 */
public class PictureList implements Serializable {

    public List<TransTypePicture> pictures; // 图片列表

    /**
     * Copies only the key, width, height, size and flag. No cached path is set, so such pictures
     * must be loaded by fileKey.
     */
    public void addPictureOrFile(ImPictureOrFile imFile) {
        if (imFile == null) {
            return;
        }
        TransTypePicture tpic = new TransTypePicture();
        tpic.setFileKey(imFile.getFileKey());
        tpic.setWidth(imFile.getWidth());
        tpic.setHeight(imFile.getHeight());
        tpic.setSize(imFile.getSize());
        tpic.setFlag(imFile.flag);
        addPicture(tpic);
    }

    /**
     * 添加图片
     */
    public void addPicture(TransTypePicture photo) {
        if (pictures == null) {
            pictures = new ArrayList<TransTypeJsonParser.TransTypePicture>();
        }
        pictures.add(photo);
    }

    /**
     * The local list is created even when other is null or empty, so after this call pictures is
     * never null. Entries already present, as judged by TransTypePicture.equals, are skipped.
     */
    public void addAll(PictureList other) {
        if (pictures == null) {
            pictures = new ArrayList<TransTypePicture>();
        }

        if (other == null || other.pictures == null) {
            return;
        }

        for (TransTypePicture pic : other.pictures) {

            if (!pictures.contains(pic)) {
                pictures.add(pic);
            }
        }
    }

    public void removeAt(int idx) {
        if (pictures == null) {
            return;
        }
        // Indexes at or beyond size are ignored; idx must not be negative, because List.remove
        // rejects it with IndexOutOfBoundsException.
        if (idx < pictures.size()) {
            pictures.remove(idx);
        }
    }

    public int size() {
        return pictures == null ? 0 : pictures.size();
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o != null && o instanceof PictureList) {
            PictureList target = (PictureList) o;

            // Null and empty lists count as equal, so null against an empty list gives true;
            // otherwise List.equals compares entries in order.
            if ((pictures == null && target.pictures == null)
                    || (pictures == null && target.pictures != null && target.pictures.size() == 0)
                    || (pictures != null && target.pictures == null && pictures.size() == 0)
                    || (pictures != null && pictures.equals(target.pictures))
                    || (target.pictures != null && target.pictures.equals(pictures))) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 删除缓存文件。<br>
     * <font color=red>注意：在使用这个方法，要注意缓存文件是否被多个引用， 如果被多个引用，则删除后会影响其它图片的显示。</font>
     */
    public void deleteCachedFiles() {
        if (pictures != null) {
            for (TransTypePicture pic : pictures) {
                String rawPath = pic.getCachedPath();
                // Both the full cached file and the thumbnail are removed when present; the
                // entries and their paths stay in the list.
                if(rawPath != null) {
                    File file = new File(rawPath);
                    if(file.exists()) {
                        file.delete();
                    }
                }

                String thumbPath = pic.getThumbCachedPath();
                if(thumbPath != null) {
                    File file = new File(thumbPath);
                    if(file.exists()) {
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * 清除内部的所有图片
     */
    public void clear() {
        if (pictures != null) {
            pictures.clear();
        }
    }

    /**
     * 把attachment 转换为 PictureList 中使用的 pictures，转换后没有缓存文件路径，加载时需使用fileKey
     */
    public static PictureList fromAttachments(List<Attachment> attachments) {
        // Returns null for a null input. Otherwise it returns a list whose pictures is non-null,
        // and empty when nothing converts.
        PictureList result = null;
        if (attachments == null) {
            return result;
        }
        result = new PictureList();
        result.pictures = new ArrayList<TransTypePicture>();
        // A new Gson is handed to the converter on each call.
        Gson gson = new Gson();
        List<ImPictureOrFile> picOrFiles = AttachmentConverter.parseAttachmentList(attachments, gson);
        if (picOrFiles != null) {
            for (ImPictureOrFile pic : picOrFiles) {
                result.addPictureOrFile(pic);
            }
        }
        return result;
    }
}
