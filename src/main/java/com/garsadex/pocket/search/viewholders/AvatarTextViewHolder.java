/*
 * Base for search rows with an avatar, a main line and a sub line. initViews stores the three
 * views in public fields, and the highlight methods pass a view, a width limit and the keyword to
 * ClipboardUtils. Subclasses add the data binding and may override getMaxLength to change what
 * applyHighlightColor and applyHighlightSuffix pass.
 */
package com.garsadex.pocket.search.viewholders;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.pocket.utils.ClipboardUtils;
import com.garsadex.pocket.utils.DensityUtils;
import com.garsadex.procuratorate.R;

/**
 * 头像+文字的ViewHolder基类
 *
 */
public abstract class AvatarTextViewHolder<T> extends BaseSearchViewHolder<T> {

    public ImageView avatarImage;
    public TextView mainText;
    public TextView subText;

    public AvatarTextViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void initViews(View v) {
        avatarImage = (ImageView) v.findViewById(R.id.img_avatar);
        mainText = (TextView) v.findViewById(R.id.txt_main);
        subText = (TextView) v.findViewById(R.id.txt_sub);
    }

    @Override
    public int getTextLimit(TextView tv) {
        Resources res = tv.getResources();
        // The limit in pixels is the screen width minus 89 dp. If dpToPx gives 267 for 89 dp, a
        // 1080-pixel screen yields 813.
        return res.getDisplayMetrics().widthPixels - DensityUtils.dpToPx(res, (77 + 12));
    }

    @Override
    public void applyHighlight(TextView textView, int limit, String content, String keyword) {
        ClipboardUtils.highlight(textView, limit, content, keyword, 1, 6);
    }

    @Override
    public void applyHighlightColor(TextView textView, int limit, String content, String keyword, int maxLines) {
        ClipboardUtils.highlight(textView, limit, content, keyword, maxLines, getMaxLength());
    }

    @Override
    public void applyHighlightSuffix(TextView textView, int limit, String content, String keyword, int maxLines, String suffix) {
        ClipboardUtils.highlightWithSuffix(textView, limit, content, keyword, maxLines, getMaxLength(), suffix);
    }

    /**
     * Overriding this changes both applyHighlightColor and applyHighlightSuffix. It does not
     * change applyHighlight, which passes its own fixed 1 and 6.
     */
    public int getMaxLength() {
        return 10;
    }
}
