/*
 * An ImageView that also carries a proof image file and a hash string, which callers set and read.
 * The class never loads the file into the view or checks the hash against it.
 */
package com.garsadex.pocket.workflow.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.File;

/**
 * 证明人图片组件
 * <p>
 *
 */
public class ProveImageView extends ImageView {

    /**
     * 图片文件
     */
    protected File imageFile;

    /**
     * 文件HashCode
     */
    protected String imageHashCode;

    public ProveImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ProveImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProveImageView(Context context) {
        super(context);
    }

    public File getProveImageFile() {
        return imageFile;
    }

    /**
     * Storing a file does not change the displayed image.
     */
    public void setProveImageFile(File imageFile) {
        this.imageFile = imageFile;
    }

    public String getProveImageHashCode() {
        return imageHashCode;
    }

    public void setProveImageHashCode(String imageHashCode) {
        this.imageHashCode = imageHashCode;
    }
}
