/*
 * An ImageView that also carries a File and a hash-code string for the image it shows. Callers set
 * and read both through the accessors; the view itself never uses them.
 */
package com.garsadex.pocket.workreport.wedgit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.File;

public class ImageBarItemView extends ImageView {

    /**
     * Set only through setProveImageFile, and null until then.
     */
    protected File proveImageFile;

    protected String proveImageHashCode;

    public ImageBarItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ImageBarItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageBarItemView(Context context) {
        super(context);
    }

    public File getProveImageFile() {
        return proveImageFile;
    }

    public void setProveImageFile(File proveImageFile) {
        this.proveImageFile = proveImageFile;
    }

    public String getProveImageHashCode() {
        return proveImageHashCode;
    }

    public void setProveImageHashCode(String proveImageHashCode) {
        this.proveImageHashCode = proveImageHashCode;
    }
}
