/*
 * Shows a single tips line and can colour consecutive runs of its current text. The text is set
 * through setText, and setSegmentColors then rebuilds it as spanned text. The view is found in
 * initLayout, so every method needs that to have run.
 */
package com.garsadex.pocket.uin.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.garsadex.procuratorate.R;

public class TopTipsView extends DiyWidget {

    private TextView tipsView;

    public TopTipsView(Context context) {
        super(context);
    }

    public TopTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopTipsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TopTipsView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    protected int getLayout() {
        return R.layout.diy_top_tips_view;
    }

    @Override
    protected void initLayout(View root) {
        super.initLayout(root);
        tipsView = (TextView) root.findViewById(R.id.tv_top_tips);
    }

    public void setText(String txt) {
        tipsView.setText(txt);
    }

    public void setText(int txtResId) {
        tipsView.setText(txtResId);
    }


    /**
     * Only call this after setText, because it styles whatever text is shown now, and a later
     * setText discards the colours. Runs are laid end to end. For example, with the text "Hello
     * world", colors {A, B} and lengths {5, 6}, A covers 0–5 and B covers 5–11. Only the first
     * min(colors.length, lengths.length) pairs are used. Null or empty arrays leave the text
     * unchanged. setSpan rejects a range that runs past the end of the text, so the lengths must
     * not add up to more than the text length.
     */
    public void setSegmentColors(int[] colors, int[] lengths) {
        if (colors != null && colors.length > 0 && lengths != null && lengths.length > 0) {
            SpannableStringBuilder ssb = new SpannableStringBuilder(tipsView.getText());
            int start = 0;
            int count = Math.min(colors.length, lengths.length);
            for (int i = 0; i < count; i++) {
                ForegroundColorSpan span = new ForegroundColorSpan(colors[i]);
                int end = start + lengths[i];
                // The exclusive-exclusive flag keeps the colour from spreading to characters
                // inserted at either edge of a run.
                ssb.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = end;
            }
            tipsView.setText(ssb);
        }
    }
}
